/*
 * Watches the contacts table and passes each change on to every listener added through
 * addContactsChangeListener. Registration happens in the constructor, so both register and new
 * start observing at once, and unregister stops it. Listeners are only ever added, never removed.
 */
package com.galtanex.drawerapp.broadcastReceiver;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of {@link ContentObserver} to notify registered listeners of changes to
 * the contacts data
 */
public class ContactContentObserver extends ContentObserver {


    private static final String TAG = ContactContentObserver.class.getSimpleName();

    /**
     * The listers interested in receiving updates from the observer
     */
    private List<ContactsChangeListener> listeners = new ArrayList<ContactsChangeListener>();
    private Context ctx;

    public ContactContentObserver(Context context) {
        // new Handler() binds to the calling thread's Looper, so construction needs a thread that
        // has one, and onChange runs on that thread.
        super(new Handler());
        // Kept as the application context so unregister can reach the content resolver without
        // holding the caller's context.
        ctx = context.getApplicationContext();
        // Passing false means changes to URIs below the contacts URI are not delivered.
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                false, this);
    }

    public static ContactContentObserver register(Context context) {
        Log.d(TAG, "register");
        return new ContactContentObserver(context);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.i(TAG, "Contacts change");
        for (ContactsChangeListener c : listeners) {
            c.onContactsChange();
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    public void unregister() {
        Log.d(TAG, "unregister");
        ctx.getContentResolver().unregisterContentObserver(this);
    }

    public void addContactsChangeListener(ContactsChangeListener c) {
        this.listeners.add(c);
    }


    public interface ContactsChangeListener {
        public void onContactsChange();
    }
}
