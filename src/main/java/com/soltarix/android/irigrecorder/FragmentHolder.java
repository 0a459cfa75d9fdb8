package com.soltarix.android.irigrecorder;

/**
 * Holds one MenuFragment reference and has no behaviour of its own.
 */
final class FragmentHolder {
	MenuFragment fragment;

	FragmentHolder(MenuFragment fragment) {
		this.fragment = fragment;
	}
}
