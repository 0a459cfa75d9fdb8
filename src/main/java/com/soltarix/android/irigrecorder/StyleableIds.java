/*
 * Holds attribute index constants and attribute id arrays for custom views. Each Name_attr
 * constant is that attribute's position in the matching array, so ActionsBarView_title = 5 points
 * at R.attr.title, the sixth entry. Reordering an array without changing its constants would make
 * the indices read the wrong attributes.
 */
package com.soltarix.android.irigrecorder;

public final class StyleableIds {
	public static final int QuickStartGallery_android_galleryItemBackground = 0;
	public static final int AudioMeterView_step_thickness = 0;
	public static final int ActionsBarView_left_button_drawable = 0;
	public static final int ActionsBarView_right_button_drawable = 1;
	public static final int ActionsBarView_left_button_onClick = 2;
	public static final int ActionsBarView_right_button_onClick = 3;
	public static final int ActionsBarView_share_current_recording = 4;
	public static final int ActionsBarView_title = 5;
	public static final int[] QuickStartGallery = {
			android.R.attr.galleryItemBackground
	};
	public static final int[] AudioMeterView = {
			R.attr.step_thickness
	};
	public static final int[] ActionsBarView = {
			R.attr.left_button_drawable,
			R.attr.right_button_drawable,
			R.attr.left_button_onClick,
			R.attr.right_button_onClick,
			R.attr.share_current_recording,
			R.attr.title
	};
}
