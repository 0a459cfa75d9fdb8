/*
 * Holds the MenuFragment it is created for and declares nothing else.
 */
package com.soltarix.android.irigrecorder;

final class TitleSetterJsBridge {
	MenuFragment fragment;

	TitleSetterJsBridge(MenuFragment fragment) {
		this.fragment = fragment;
	}
}
