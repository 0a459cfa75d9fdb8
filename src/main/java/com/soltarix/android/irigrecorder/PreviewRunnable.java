package com.soltarix.android.irigrecorder;

/**
 * Background step. If optimizeCurrentRecording returns true it posts PreviewDoneRunnable, otherwise it
 * only cancels the progress dialog.
 */
final class PreviewRunnable implements Runnable {

    final RecordingsFragment fragment;

    PreviewRunnable(RecordingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean result = RecordingsFragment.optimizeCurrentRecording(fragment);
        if (result) {
            fragment.rootView.post(new PreviewDoneRunnable(this));
        } else {
            fragment.progressDialog.cancel();
        }
    }
}
