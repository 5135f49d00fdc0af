/*
 * Shared fixture for the data-layer tests. start resets the store, opens and clears the database
 * and grants the contacts and storage permissions. It registers the Contacts provider under the
 * contacts authority and nulls the static caches. Tests then add rows to CONTACTS and install
 * packages with installApp. They call settle before reading EntityProviderUtil's lists.
 */
package com.galtanex.drawerapp.utility;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;

import com.galtanex.drawerapp.entity.BaseEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the data-layer tests: a fresh store, an empty database, installed packages, and
 * a contacts provider answering from {@link #CONTACTS}. The app's singletons outlive Robolectric's
 * per-test application, so the contacts cache is dropped here.
 */
public class TestData {

    /** Rows of the contacts provider: id, name. */
    public static final List<Object[]> CONTACTS = new ArrayList<>();

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // The store is reinitialised before the database is opened, and clearDB runs only after
        // openDB on this application.
        DataStoreUtil.reInit(app);
        DBUtil.openDB(app);
        DBUtil.clearDB();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // CONTACTS is static, so rows from an earlier test are removed before the provider is
        // registered again.
        CONTACTS.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContactUtil.mContactUtil = null;
        Utils.SWIPE_SERVICE_CONTEXT = null;
        // Nulling the cached lists means a test sees only what its own loads produce.
        EntityProviderUtil.apps = EntityProviderUtil.contacts = EntityProviderUtil.recentEntities = EntityProviderUtil.frequentApps = null;
        return app;
    }

    /**
     * Registers a package with a fixed label and version name. Showing up as a launcher app also
     * needs an activity with a MAIN/LAUNCHER filter, which callers add themselves.
     */
    public static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the entity loaders have finished. */
    public static void settle() {
        // Polls up to 500 times, 10 ms apart, for about five seconds in all, while any of the four
        // loader tasks is unfinished. Each pass idles the main looper so the tasks' posted results
        // are delivered.
        for (int i = 0; i < 500 && (running(EntityProviderUtil.loadApps) || running(EntityProviderUtil.loadContacts)
                || running(EntityProviderUtil.loadRecentEntities) || running(EntityProviderUtil.loadFrequentApps)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle delivers whatever the last tasks posted, and it also runs when no task was
        // running at all.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean running(AsyncTask<?, ?, ?> task) {
        // A null task was never started, so it counts as not running.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    public static List<String> names(List<BaseEntity> entities) {
        List<String> names = new ArrayList<>();
        for (BaseEntity entity : entities) {
            names.add(entity.getName());
        }
        return names;
    }

    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Without a projection only the _ID column is returned.
            MatrixCursor cursor = new MatrixCursor(projection == null ? new String[]{ContactsContract.Contacts._ID} : projection);
            // Only the contacts URI gets rows. Any other URI gets an empty cursor with the
            // requested columns.
            if (ContactsContract.Contacts.CONTENT_URI.equals(uri)) {
                for (Object[] contact : CONTACTS) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : cursor.getColumnNames()) {
                        // Each requested column gets the id, the name, 1 for has-phone-number, or
                        // null for any other column.
                        row.add(column.equals(ContactsContract.Contacts._ID) ? contact[0]
                                : column.equals(ContactsContract.Contacts.DISPLAY_NAME) ? contact[1]
                                : column.equals(ContactsContract.Contacts.HAS_PHONE_NUMBER) ? 1 : null);
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: no rows are stored and no URI is returned.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
