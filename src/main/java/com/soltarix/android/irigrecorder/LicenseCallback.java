/*
 * Receives the outcomes of a license check for IRRActivity. The no-argument a() calls c() on the
 * activity's licenseChecker, while a(int) and b(int) turn an error code into a dialog shown
 * through IRRActivity.showErrorDialog. Every method does nothing once the activity is finishing,
 * so no dialog is built for a window that is closing.
 */
package com.soltarix.android.irigrecorder;

import android.util.Log;

final class LicenseCallback implements com.b.a.a.a.m {
    final IRRActivity activity;

    LicenseCallback( final IRRActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        if ( !activity.isFinishing() ) {
            // The assert is checked only when assertions are enabled; otherwise a null checker
            // fails at the call below.
            assert activity.licenseChecker != null;
            activity.licenseChecker.c();
        }
    }

    @Override
    public final void a( final int errorCode ) {
        if ( !activity.isFinishing() ) {
            String title;
            String message;
            // Code 561 passes cancelable true, so its dialog gets a Buy Now button next to Quit;
            // 291 and every other code pass false and offer only Quit.
            if ( errorCode == 561 ) {
                title = "iRig Recorder is not licensed yet";
                message = "Possible reasons :\r\n"
                        + "- Failed to contact the license server: make sure you are connected to the internet and try again\r\n"
                        + "- Play Store cache is not up to date : please update the Play Store cache by Settings -> Applications -> Manage Applications -> Google Play Store -> Clear Cache\r\n"
                        + "\r\n"
                        + "After purchase, it can take up to 24 hours before Google activates your license. "
                        + "For questions about payments using Google Wallet, please contact the Google Play help center at https://support.google.com/googleplay.\r\n\r\n"
                        + "If you still see this message after 24 hours of purchase, please contact support@vendor.example.\r\n"
                        + "If you have downloaded this app from somewhere else than Google Play, you are using an illegal version.\r\n"
                        + "We kindly ask you to purchase iRig Recorder from Google Play buy tap the Buy Now button here.\r\n";
                IRRActivity.showErrorDialog( activity, title, message, true );
            } else if ( errorCode == 291 ) {
                title = "Internet Connection not Available ";
                message = "Cannot validate the license.\r\n"
                        + "\r\n"
                        + "This may be because of a network error. Please make sure you are connected to the internet and start iRigRecorder again to validate.";
                IRRActivity.showErrorDialog( activity, title, message, false );
            } else {
                title = "Cannot validate the license.";
                // For any other code the number itself is shown, so 42 gives "Reason 42".
                message = "Reason " + errorCode;
                IRRActivity.showErrorDialog( activity, title, message, false );
            }
        }
    }

    /**
     * Shows the generic dialog with the code for any value, without the special cases of a(int),
     * and logs the code in debug builds.
     */
    @Override
    public final void b( final int errorCode ) {
        if ( !activity.isFinishing() ) {
            final String title = "Cannot validate the license.";
            final String message = "Reason " + errorCode;
            IRRActivity.showErrorDialog( activity, title, message, false );
            if ( BuildConfig.DEBUG ) {
                Log.d( activity.logTag, "errorCode" + errorCode );
            }
        }
    }
}
