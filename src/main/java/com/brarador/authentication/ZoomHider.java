package com.brarador.authentication;

/**
 * Hides the zoom controls for Honeycomb and later.
 */
class ZoomHider implements Runnable {

    final VNP_AuthenticationActivity activity;

    ZoomHider(VNP_AuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.getSettings().setDisplayZoomControls(false);
    }
}
