/*
 * Supplies a gallery with a fixed sequence of quick-start images, one per position, in the order
 * of the imageIds array. The constructor reads the theme's gallery item background into
 * styleResourceId. getView creates a new full-size ImageView for each position and does not reuse
 * the view passed in.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.soltarix.android.irigrecorder.R;
import com.soltarix.android.irigrecorder.StyleableIds;

public final class QuickStartGalleryAdapter extends BaseAdapter {
	
	private Context context;
	int styleResourceId;
	private Integer[] imageIds = {
			R.drawable.irra_qsg_02,
			R.drawable.irra_qsg_03,
			R.drawable.irra_qsg_04,
			R.drawable.irra_qsg_05,
			R.drawable.irra_qsg_06,
			R.drawable.irra_qsg_07,
			R.drawable.irra_qsg_08,
			R.drawable.irra_qsg_09,
			R.drawable.irra_qsg_10,
			R.drawable.irra_qsg_11,
			R.drawable.irra_qsg_12
	};

	public QuickStartGalleryAdapter(Context context) {
		this.context = context;
    	
        TypedArray styledAttributes = this.context.obtainStyledAttributes(StyleableIds.QuickStartGallery);
        // Falls back to 0 when the theme does not define the attribute; recycle must come after
        // getResourceId because it releases the TypedArray.
        styleResourceId = styledAttributes.getResourceId(StyleableIds.QuickStartGallery_android_galleryItemBackground, 0);
        styledAttributes.recycle();
	}

	@Override
	public final int getCount() {
		return imageIds.length;
	}

	@Override
	public final Object getItem(int position) {
		// The position serves as both item and id, since the adapter holds no data beyond the
		// drawable ids.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
	    ImageView imageView = new ImageView(context);
	    imageView.setImageResource(imageIds[position]);
	    imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
	    return imageView;
	}

}
