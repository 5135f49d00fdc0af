/*
 * Starts the action a user picks: launching an app, or calling, messaging or emailing a contact.
 * Each choice is recorded in history through DBUtil before its intent is started. Every intent
 * gets FLAG_ACTIVITY_NEW_TASK because the context passed in need not be an activity. Before a
 * contact action starts, removeMainOverlay removes the empty view held by SwipeWindowService, but
 * only when an instance of that service exists.
 */
package com.galtanex.drawerapp.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.services.SwipeWindowService;
import com.galtanex.drawerapp.utility.DBUtil;

public class LaunchController {


    public static void launchApp(Context launchContext, AppEntity appEntity) {
        try {
            // History is written before the lookup, so it is recorded even when the launch fails.
            DBUtil.insertUpdateHistory(appEntity);
            // This returns null for a package that is not installed or has no launcher activity;
            // setFlags then throws NullPointerException, which shows the toast.
            Intent intent = launchContext.getPackageManager().getLaunchIntentForPackage(appEntity.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchContext.startActivity(intent);
        } catch (NullPointerException e) {
            Toast.makeText(launchContext, "This app no longer exist in the phone", Toast.LENGTH_LONG).show();
        }
    }

    public static void dialContact(Context context, ContactEntity contactEntity, String phoneNumber) {
        if(contactEntity != null)
            DBUtil.insertUpdateHistory(contactEntity);
        // A raw # would start a URI fragment, so each one is percent-encoded; "*123#" becomes
        // "*123%23".
        phoneNumber = phoneNumber.replace("#", Uri.encode("#"));
        Log.i("Dialing", phoneNumber + ";");
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        if (phoneNumber.indexOf("#") == phoneNumber.length() - 1) {
            callIntent.setData(Uri.parse("tel:" + phoneNumber.substring(0, phoneNumber.length() - 1) + Uri.encode("#")));
        } else {
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
        }
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The call, and the overlay removal before it, happen only if CALL_PHONE is granted;
        // otherwise nothing is started.
        if (PermissionController.checkPermission(context, Manifest.permission.CALL_PHONE, false)) {
            removeMainOverlay();
            context.startActivity(callIntent);
        }
    }

    public static void removeMainOverlay()
    {
        SwipeWindowService swipeWindowService = SwipeWindowService.getInstance();
        if(swipeWindowService!=null)swipeWindowService.removeEmptyView();
    }

    public static void whatsappContact(Context context, ContactEntity contactEntity, String phoneNumber) {
        DBUtil.insertUpdateHistory(contactEntity);
        // keep the last 10 digits of the number
        String digits = phoneNumber.replaceAll("[\\D]", "");
        // For "+1 (555) 123-4567" the digits are "15551234567" and the last ten give "5551234567";
        // a number with ten or fewer digits is kept whole.
        String toNumber = digits.substring(Math.max(0, digits.length() - 10));

        Uri uri = Uri.parse("smsto:" + toNumber);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // Only this one package may handle the smsto: intent; if it is not installed,
        // startActivity throws ActivityNotFoundException.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra("chat", true);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        removeMainOverlay();
        context.startActivity(sendIntent);
    }

    public static void textContact(Context context, ContactEntity contactEntity, String phoneNumber) {
        if(contactEntity != null)
            DBUtil.insertUpdateHistory(contactEntity);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:" + phoneNumber));
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        removeMainOverlay();
        context.startActivity(smsIntent);
    }

    public static void emailContact(Context context, ContactEntity contactEntity, String emailID) {
        DBUtil.insertUpdateHistory(contactEntity);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailID, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser wraps the mailto intent, so the flag goes on the chooser, which is the
        // intent actually started.
        Intent mailer = Intent.createChooser(emailIntent, context.getString(R.string.label_send_email));
        mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        removeMainOverlay();
        context.startActivity(mailer);
    }
}
