/*
 * Turns realtime database value changes into stored preferences and system notifications. Each
 * public method returns a new ValueEventListener for one kind of node: an in-app offer, two plain
 * message slots, or a daily status map with update and disable entries. Every listener reads the
 * static context and controller set by the latest getInstance call, so getInstance must run first,
 * and a later call redirects all existing listeners. Each listener compares the incoming value
 * with one saved earlier through DataStoreUtil and only notifies when it differs, so repeated
 * deliveries of the same value stay silent.
 */
package com.galtanex.drawerapp.utility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SettingActivity;

import java.util.Iterator;

public class FirebaseUtil {

    /**
     * Static, so every listener built here posts and cancels through whichever controller the most
     * recent getInstance call supplied; it is null until that first call.
     */
    static FirebaseEventController mEventController;
    /**
     * Shared context for resource strings, preference keys, intents and the sound; like the
     * controller it is null before getInstance and replaced on every call.
     */
    static Context mContext;
    /**
     * Eagerly created single instance; getInstance always returns this same object.
     */
    private static FirebaseUtil ourInstance = new FirebaseUtil();

    private FirebaseUtil() {


    }

    /**
     * Returns the singleton after overwriting both static fields, so the arguments apply to
     * listeners already handed out, not only to ones created afterwards.
     */
    public static FirebaseUtil getInstance(Context context, FirebaseEventController controller) {

        mContext = context;
        mEventController = controller;
        return ourInstance;
    }

    /**
     * Sets the offer flag to false and zeroes the discount slots, so nothing usable is left under
     * those keys.
     */
    final void noOfferAvailable() {
        DataStoreUtil.putValue(mContext.getString(R.string.discount_offer_inapp), false);

        clearAllOfferData();
    }

    /**
     * Writes 0f under the offer key followed by each digit from 0 to 4, for example key+"0"
     * through key+"4"; only these five suffixes are reset.
     */
    private void clearAllOfferData() {
        for (int i = 0; i < 5; i++) {
            DataStoreUtil.putValue(mContext.getString(R.string.discount_offer_inapp) + i, (float) 0);
        }
    }

    /**
     * Clears the old discounts before setting the flag, so discounts from a previous offer do not
     * carry over into the new one.
     */
    final void offerAvailable() {
        clearAllOfferData();
        DataStoreUtil.putValue(mContext.getString(R.string.discount_offer_inapp), true);
    }

    /**
     * Resolves a resource string through the shared context, which throws NullPointerException if
     * getInstance has not been called yet.
     */
    final String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * The expected value is text$$message$$discounts, where the discounts are pack:amount pairs
     * joined by ||.
     */
    public ValueEventListener inAppOfferEventListener() {

        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.i("DataSnapshot2", dataSnapshot.toString());
                // A null value clears the offer and stops. A blank but non-null value also clears
                // it, then falls through; splitting it yields one segment, so no notification is
                // raised.
                if (dataSnapshot.getValue() == null || dataSnapshot.getValue().toString().trim().isEmpty()) {
                    DataStoreUtil.putValue(mContext.getString(R.string.offer_inapp), "");
                    mEventController.cancelNotification(ConstantUtils.NOTIFICATION_THREE_ID);
                    noOfferAvailable();
                    if (dataSnapshot.getValue() == null) {
                        return;
                    }
                }
                // The pack lookup runs with an empty callback. For the third pack the offer text
                // becomes the own-it-all string and last_offer is left untouched, so no
                // notification follows.
                if(ProFeatureUtils.getInstance(mContext, () -> {
                }).getCurrentPack().equals(getString(R.string.label_package_3))){
                    // else for higher pro pack no offer is available
                    DataStoreUtil.putValue(mContext.getString(R.string.offer_inapp), getString(R.string.own_it_all));
                    mEventController.cancelNotification(ConstantUtils.NOTIFICATION_THREE_ID);
                    noOfferAvailable();
                }else {

                    String dataValue = dataSnapshot.getValue().toString();
                    // Example: "Sale$$Half price$$1:0.5||2:0.3" splits into "Sale" (stored as the
                    // offer text), "Half price" (the notification text) and the discount list.
                    String notification[] = dataValue.split("\\$\\$");
                    DataStoreUtil.putValue(mContext.getString(R.string.offer_inapp), notification[0]);

                    // Only a third segment turns the offer on; with two segments the notification
                    // can still be shown while no discount is active.
                    if (notification.length > 2) {
                        offerAvailable();
                        String discountArray[] = notification[2].split("\\|\\|");
                        for (String discount : discountArray) {
                            // A pair like "1:0.5" stores 0.5 under the offer key plus "1". A pair
                            // without a colon is skipped, and a non-numeric amount throws
                            // NumberFormatException after the earlier pairs were already saved.
                            String packValue[] = discount.split("\\:");
                            if (packValue.length > 1) {
                                DataStoreUtil.putValue(mContext.getString(R.string.discount_offer_inapp) + packValue[0], Float.parseFloat(packValue[1]));
                            }
                        }
                    } else {
                        noOfferAvailable();
                    }

                    // The whole raw value, not just the message, is the comparison key, so a
                    // change to the discounts alone also triggers a new notification.
                    if (!DataStoreUtil.getValue(getString(R.string.last_offer), "").equals(dataValue)) {
                        DataStoreUtil.putValue(mContext.getString(R.string.last_offer), dataValue);
                        // A single segment has no message to show, so the offer is cleared
                        // instead.
                        if (notification.length == 1) {
                            noOfferAvailable();
                        } else {
                            NotificationCompat.Builder notificationBuilder = Utils.createNotificationBuilder(mContext, R.string.new_notification, mEventController.getNotificationIconId(), R.string.app_name, notification[1], false);

                            notificationBuilder.setAutoCancel(true);
                            Intent intentAlert = new Intent(mContext, SettingActivity.class);
                            intentAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentAlert.putExtra("intentShowAlert", ConstantUtils.OFFER_ALERT);
                            intentAlert.putExtra("message", notification[1]);

                            // Request code NOTIFICATION_THREE_ID keeps this PendingIntent apart
                            // from the other slots, and FLAG_UPDATE_CURRENT puts the new message
                            // into the extras of any earlier one.
                            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ConstantUtils.NOTIFICATION_THREE_ID, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);

                            notificationBuilder.setContentIntent(pendingIntent);

                            mEventController.notify(ConstantUtils.NOTIFICATION_THREE_ID, notificationBuilder.build());

                            Log.d("SwipeWindowService", "[SERVICE] onCreate---SOUND");
                            Utils.playDefaultNotificationSound(mContext);
                        }
                    }
                }
            }



            // Database errors are ignored, and the stored offer state stays as it was.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
    }

    /**
     * Watches the first plain-message node. A null or blank value cancels notification one; any
     * other new value shows it once with a simple alert.
     */
    public ValueEventListener notificationOneEventListener() {

        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i("DataSnapshot2", dataSnapshot.toString());
                if (dataSnapshot.getValue() == null || dataSnapshot.getValue().toString().trim().isEmpty()) {
                    mEventController.cancelNotification(ConstantUtils.NOTIFICATION_ONE_ID);
                } else {
                    String dataValue = dataSnapshot.getValue().toString();
                    // The last shown text is kept even after a cancel, so the same message
                    // published again later does not notify.
                    if (!DataStoreUtil.getValue(getString(R.string.last_notification1), "").equals(dataValue)) {
                        DataStoreUtil.putValue(mContext.getString(R.string.last_notification1), dataValue);
                        NotificationCompat.Builder notificationBuilder = Utils.createNotificationBuilder(mContext, R.string.new_notification, mEventController.getNotificationIconId(), R.string.app_name, dataValue, false);
                        notificationBuilder.setAutoCancel(true);
                        Intent intentAlert = new Intent(mContext, SettingActivity.class);
                        intentAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentAlert.putExtra("intentShowAlert", ConstantUtils.SIMPLE_ALERT);
                        intentAlert.putExtra("message", dataValue);

                        // NOTIFICATION_ONE_ID serves as both the request code and the notification
                        // id, so this slot replaces only its own earlier notification.
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ConstantUtils.NOTIFICATION_ONE_ID, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);

                        notificationBuilder.setContentIntent(pendingIntent);
                        mEventController.notify(ConstantUtils.NOTIFICATION_ONE_ID, notificationBuilder.build());
                        Log.d("SwipeWindowService", "[SERVICE] onCreate---SOUND1");
                        Utils.playDefaultNotificationSound(mContext);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
    }

    /**
     * Same flow as notification one, but with its own stored key, id and request code constants
     * for the second slot.
     */
    public ValueEventListener notificationTwoEventListener() {

        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.i("DataSnapshot2", dataSnapshot.toString());
                if (dataSnapshot.getValue() == null || dataSnapshot.getValue().toString().trim().isEmpty()) {
                    mEventController.cancelNotification(ConstantUtils.NOTIFICATION_TWO_ID);
                } else {
                    String dataValue = dataSnapshot.getValue().toString();
                    if (!DataStoreUtil.getValue(getString(R.string.last_notification2), "").equals(dataValue)) {
                        DataStoreUtil.putValue(mContext.getString(R.string.last_notification2), dataValue);
                        NotificationCompat.Builder notificationBuilder = Utils.createNotificationBuilder(mContext, R.string.new_notification, mEventController.getNotificationIconId(), R.string.app_name, dataValue, false);
                        notificationBuilder.setAutoCancel(true);
                        Intent intentAlert = new Intent(mContext, SettingActivity.class);
                        intentAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentAlert.putExtra("intentShowAlert", ConstantUtils.SIMPLE_ALERT);
                        intentAlert.putExtra("message", dataValue);

                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ConstantUtils.NOTIFICATION_TWO_ID, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);

                        notificationBuilder.setContentIntent(pendingIntent);
                        mEventController.notify(ConstantUtils.NOTIFICATION_TWO_ID, notificationBuilder.build());
                        Log.d("SwipeWindowService", "[SERVICE] onCreate---SOUND2");
                        Utils.playDefaultNotificationSound(mContext);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
    }

    /**
     * Handles a node whose children are keyed UPDATE or DISABLE; children with other keys or with
     * null values are ignored.
     */
    public ValueEventListener dailyStatusEventListener() {

        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String packValue[];
                // The iterator is taken before the parameter is reused as the loop variable, so
                // reassigning dataSnapshot does not disturb the iteration.
                Iterator<DataSnapshot> alldata = dataSnapshot.getChildren().iterator();
                if (dataSnapshot.getValue() != null) {

                    while (alldata.hasNext()) {
                        dataSnapshot = alldata.next();
                        if (dataSnapshot.getValue() != null) {
                            Log.i("DataSnapshot", dataSnapshot.toString());
                            switch (dataSnapshot.getKey()) {
                                case "UPDATE":
                                    // A new update URL resets LAST_FOUND_UPDATE to "-1" and starts
                                    // an UpdateTracker; an unchanged URL does nothing.
                                    if (!DataStoreUtil.getValue("UPDATE_URL", "").equals(dataSnapshot.getValue().toString())) {

                                        DataStoreUtil.putValue("LAST_FOUND_UPDATE", "-1");
                                        DataStoreUtil.putValue("UPDATE_URL", dataSnapshot.getValue().toString());
                                        UpdateTracker updateTracker = new UpdateTracker(mContext);
                                        updateTracker.execute();

                                    }
                                    break;
                                case "DISABLE":
                                    // The expected value is version$$message, for example
                                    // "1.2.3$$Please update".
                                    packValue = dataSnapshot.getValue().toString().split("\\$\\$");
                                    if (packValue.length >= 2) {
                                        try {
                                            int versioncode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                                            // Both parts are saved before the version check, so
                                            // the same pair arriving again is ignored whichever
                                            // branch ran.
                                            if (!packValue[0].equals(DataStoreUtil.getValue("DISABLE_UPTO_VERSION", "")) || !packValue[1].equals(DataStoreUtil.getValue("DISABLE_MESSAGE", ""))) {
                                                DataStoreUtil.putValue("DISABLE_UPTO_VERSION", packValue[0]);
                                                DataStoreUtil.putValue("DISABLE_MESSAGE", packValue[1]);

                                                // Dots are stripped, so "1.2.3" becomes 123. An
                                                // installed versionCode of 120 posts the disabled
                                                // notification, while 130 cancels it. Text that is
                                                // not digits throws NumberFormatException, which the
                                                // catch below does not cover.
                                                if (versioncode <= Integer.parseInt((packValue[0].replace(".", "")))) {

                                                    NotificationCompat.Builder notificationBuilder = Utils.createNotificationBuilder(mContext, R.string.app_disabled, mEventController.getNotificationIconId(),
                                                            R.string.app_name, packValue[1], false);

                                                    notificationBuilder.setAutoCancel(true);

                                                    Intent intentAlert = new Intent(mContext, SettingActivity.class);
                                                    // This intent has no flags or extras, unlike the
                                                    // intents for the message notifications.
                                                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ConstantUtils.NOTIFICATION_DISABLE, intentAlert, PendingIntent.FLAG_UPDATE_CURRENT);
                                                    notificationBuilder.setContentIntent(pendingIntent);
                                                    mEventController.notify(ConstantUtils.NOTIFICATION_DISABLE, notificationBuilder.build());
                                                    Log.d("SwipeWindowService", "[SERVICE] onCreate---SOUND3");
                                                    Utils.playDefaultNotificationSound(mContext);
                                                } else {
                                                    mEventController.cancelNotification(ConstantUtils.NOTIFICATION_DISABLE);
                                                }
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            // This is reached only when looking up this app's own
                                            // package info fails; the stored values are then left
                                            // unchanged.
                                            e.printStackTrace();
                                        }
                                    }
                                    break;

                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        };
    }

    /**
     * Implemented by the caller to post and cancel notifications by id and to supply the icon
     * resource id passed to each notification builder; every listener here goes through it.
     */
    public interface FirebaseEventController {
        void cancelNotification(int id);

        void notify(int id, Notification notification);

        int getNotificationIconId();
    }

}
