package com.galtanex.drawerapp.utility;

import android.support.v4.app.NotificationCompat;

/**
 * Lets the caller of Utils.showNotification adjust the builder (intents, auto-cancel) before the
 * notification is posted.
 */
public interface OnNotificationCreated {
    void OnBuilderReturned(NotificationCompat.Builder builder);
}
