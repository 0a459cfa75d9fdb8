/*
 * Drives page loading for a MenuFragment's WebView. While a page loads, the view is hidden and
 * both progress indicators are shown. When loading finishes, script calls initialize the page and
 * inject pricing and purchase data, and then the view is revealed. Load errors and SSL errors
 * replace the content with the fragment's error page. Navigation is offered to the fragment before
 * the default handling.
 */
package com.soltarix.android.irigrecorder;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageWebViewClient extends WebViewClient {
	private MenuFragment fragment;

	PageWebViewClient(MenuFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The order matters: init() runs first, then the price list and purchased items are
		// injected, and populate_page() runs last so it sees that data.
		view.loadUrl("javascript: debug_mode = false; init();");
		view.loadUrl("javascript:  " + ActivityState.getInstance().getHelper().getPriceListForJavascript());
		view.loadUrl("javascript:  " + ActivityState.getInstance().getHelper().getPurchasedItemsForJavascript());
		view.loadUrl("javascript:  populate_page();");

		view.setVisibility(View.VISIBLE);
		fragment.mainProgress.setVisibility(View.GONE);
		fragment.secondaryProgress.setVisibility(View.GONE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Hiding the view until onPageFinished keeps a half-loaded page from showing behind the
		// progress indicators.
		super.onPageStarted(view, url, favicon);
		fragment.mainProgress.setVisibility(View.VISIBLE);
		fragment.secondaryProgress.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
	}

	// Called when the framework encounters an error loading the specified resource.
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.loadData(fragment.errorPageHtml, "text/html; charset=UTF-8", null);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// For all SSL errors, show the error page.
		view.loadData(fragment.errorPageHtml, "text/html; charset=UTF-8", null);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means the fragment consumed the URL, so the WebView does not load it.
		if (fragment.handleUrl(url)) {
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
