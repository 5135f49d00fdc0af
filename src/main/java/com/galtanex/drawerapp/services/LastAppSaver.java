/*
 * Calls the service's saveLastApp, then reposts itself on the service handler to run again 500 ms
 * later.
 */
package com.galtanex.drawerapp.services;

class LastAppSaver implements Runnable {

    private final SwipeWindowService service;

    LastAppSaver(SwipeWindowService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.saveLastApp();
        service.handler.postDelayed(this, 500L);
    }
}
