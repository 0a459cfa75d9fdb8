/*
 * Package-private callback interface with two no-argument methods, one for view and one for
 * cancel.
 */
package com.soltarix.android.irigrecorder;

interface CustomDialogListener {
	public void onCustomDialogListenerView();

	public void onCustomDialogListenerCancel();

}
