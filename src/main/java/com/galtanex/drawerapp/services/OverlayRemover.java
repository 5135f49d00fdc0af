package com.galtanex.drawerapp.services;

class OverlayRemover implements Runnable {
    final SwipeWindowService service;

    OverlayRemover(SwipeWindowService service) {
        this.service = service;
    }

    public void run() {
        // The wheel is stopped before the view is detached. Clearing the field makes a second run
        // a no-op; a view already gone from the window only clears the field.
        try {
            if (this.service.emptyView != null && this.service.emptyView.isShown()) {
                this.service.emptyView.stopWheel();
                this.service.windowManager.removeViewImmediate(this.service.emptyView);
                this.service.emptyView = null;
            }
            if (this.service.drawOverDownTimer != null) {
                this.service.drawOverDownTimer.onFinish();
            }
        } catch (IllegalArgumentException e) {
            this.service.emptyView = null;
        }
    }
}
