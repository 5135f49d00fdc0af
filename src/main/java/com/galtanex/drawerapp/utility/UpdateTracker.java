/*
 * Checks a remote endpoint for a newer app version on a background thread and acts on the answer
 * on the main thread. doInBackground builds the request URL from a stored override or a string
 * resource plus the installed version code and a firstrun or update type, then turns the response
 * body into a key-value map. onPostExecute compares the server version with the last version it
 * stored and with the installed one, and on a newer version stores it, posts a notification, plays
 * a sound and tells the state listener. Finally the availability listener, when set, receives both
 * versions through getDetailsMap, even when the check failed.
 */
package com.galtanex.drawerapp.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.activity.SwipeOpenActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Task for checking for application updates, 
 * runs in the background and shows up information 
 * based on the update availability of the application
 *
 */
public class UpdateTracker extends AsyncTask<Void, Void, Map<String, String>> {
	
	/**
	 * Set only by the UpdateStateListener constructor; told whether a newer version was found.
	 */
	private UpdateStateListener mUpdateStateListener;
	private Context mContext;
	/**
	 * Fixed notification id, so a later update notification replaces the earlier one.
	 */
	private int NOTIFICATION_TAG_TWO = 112;
	
	/**
	 * Simple interface for update state 
	 */
	public interface UpdateStateListener {
		
		public void noUpdateAvailable();
		
		public void updateAvailable();
	}
	
	/**
	 * Receives the outcome of every check: the server version and the installed version, both
	 * as digits without dots, or "" for a side that could not be read. Never null.
	 */
	public interface UpdateAvailabilityListener {
		void onUpdateFinished(Map<String, String> detailsMap);
	}

	/**
	 * Keys of the map handed to UpdateAvailabilityListener.
	 */
	public static class UpdateConstants {
		public static final String PREF_VERSION_KEY_EXTERNAL = "version";
		public static final String PREF_APP_VERSION_KEY_EXTERNAL = "app_version";
	}

	/**
	 * Set only by the UpdateAvailabilityListener constructor; the Context-only constructor leaves
	 * both listeners null, so a check then only stores values and notifies.
	 */
	private UpdateAvailabilityListener mUpdateAvailabilityListener;

	public UpdateTracker(Context mContext, UpdateAvailabilityListener mUpdateAvailabilityListener) {
		this.mContext = mContext;
		this.mUpdateAvailabilityListener = mUpdateAvailabilityListener;
	}

	public UpdateTracker(Context mContext) {
		this.mContext = mContext;
	}
	
	public UpdateTracker(Context mContext, UpdateStateListener mUpdateStateListener) {
		this.mContext 				= mContext;
		this.mUpdateStateListener 	= mUpdateStateListener;
	}
	
	@Override
	protected Map<String, String> doInBackground(Void... params) {
        Log.d("OverlayActivity", "[UpdateTracker] doInBackground");
        try {

            // Stored versions are compared as integers with dots removed, e.g. 1.2.3 becomes 123;
            // nothing stored yet, or 0, makes this a firstrun request.
            int LAST_FOUND_UPDATE = Integer.parseInt(DataStoreUtil.getValue("LAST_FOUND_UPDATE", "0").replace(".", ""));
            URL mURL;
            String mUpdateType = LAST_FOUND_UPDATE <= 0 ? "firstrun" : "update";
            try {
                // A stored UPDATE_URL replaces the resource URL together with its ?v= part; &type=
                // is appended either way.
                mURL = new URL(
                        DataStoreUtil.getValue(
                                "UPDATE_URL",
                                mContext.getString(R.string.version_update_url)
                                        + "?v="
                                        + mContext.getPackageManager()
                                        .getPackageInfo(mContext.getPackageName(), 0).versionCode
                        ) + "&type=" + mUpdateType
                );
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Without the installed version code, the resource URL is used with no parameters.
                mURL = new URL(mContext.getString(R.string.version_update_url));
            }
            Log.i("Update URL", mURL.getHost() + "::::" + mURL);

            URLConnection mConnection = mURL.openConnection();
            StringBuffer mStringBuffer;
            // Response lines are joined with no separators; the reader is closed in finally even
            // when reading throws.
            BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
            try {
                String mStringLine = "";
                mStringBuffer = new StringBuffer();

                while ((mStringLine = mBufferedReader.readLine()) != null) {
                    mStringBuffer.append(mStringLine);
                }
            } finally {
                mBufferedReader.close();
            }
            return Utils.jsonToMap(mStringBuffer.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
		// Null signals a failed check: onPostExecute then only reports empty versions to the
		// availability listener.
		return null;
	}
	
	private int getNotificationIcon() {
        Log.d("OverlayActivity", "[UpdateTracker] getNotificationIcon");
        return R.drawable.ic_app_icon;
	}

	@Override
	protected void onPostExecute(Map<String, String> responseMap) {
        Log.d("OverlayActivity", "[UpdateTracker] onPostExecute");
        super.onPostExecute(responseMap);
		try {
			if (responseMap != null) {
				String versionCode 		 = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);

				// With nothing stored, the installed version code is used as the last found
				// version.
				int LAST_FOUND_UPDATE 	 = Integer.parseInt(String.valueOf(DataStoreUtil.getValue("LAST_FOUND_UPDATE", versionCode)).replace(".", ""));
				int FOUND_UPDATE		 = Integer.parseInt(responseMap.get("version").replace(".", ""));
				int CURRENT_VERSION_CODE = Integer.parseInt(versionCode);
				// Both checks must pass: the server version must exceed the one last stored, so
				// the same version notifies only once, and must exceed the installed code; e.g.
				// stored 1.9 (19), server 2.0 (20), installed 18 notifies, and the next check with
				// server 2.0 does not.
				if (LAST_FOUND_UPDATE 	 < FOUND_UPDATE &&
						CURRENT_VERSION_CODE < FOUND_UPDATE) {
                    Log.d("OverlayActivity", "[UpdateTracker] onPostExecute-->if last update was either 0 or less then now available");

					DataStoreUtil.putValue("UPDATE_WAS_AVAILABLE", true);
					// If available update is greater then installed app version
					DataStoreUtil.putValue("LAST_FOUND_UPDATE", responseMap.get("version"));
					DataStoreUtil.putValue("LAST_FOUND_UPDATE_CHANGE_LOG", responseMap.get("changelog"));
                    DataStoreUtil.putValue("UPDATE_TYPE", responseMap.get("type"));

					NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder notifyBuilder = Utils.createNotificationBuilder(mContext, 
												R.string.update_available,
												getNotificationIcon(),
												R.string.app_name,
												mContext.getString(R.string.update_available) + " (" + responseMap.get("version") + responseMap.get("type") + ")",
												false
											);

					notifyBuilder.setAutoCancel(true);
					Intent intents = new Intent(mContext, SwipeOpenActivity.class);
					intents.setAction(Utils.getPackageName(mContext)+".QUICK_ABOUT_UPDATE");

					// FLAG_UPDATE_CURRENT with request code 0 reuses any matching pending intent
					// and updates its extras.
					notifyBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT));
					mNotifyManager.notify(NOTIFICATION_TAG_TWO, notifyBuilder.build());
					
					Log.d("SwipeWindowService", "[SERVICE] onCreate---SOUND5");
		        	Utils.playDefaultNotificationSound(mContext);

			        if (mUpdateStateListener != null) {
			        	mUpdateStateListener.updateAvailable();
			        }
				} else if (Integer.parseInt(DataStoreUtil.getValue("LAST_FOUND_UPDATE", "0").replace(".", "")) <= 0) {
                    Log.d("OverlayActivity", "[UpdateTracker] onPostExecute-->New setup, latest update");

					if (mUpdateStateListener != null) {
						mUpdateStateListener.noUpdateAvailable();
					}

					DataStoreUtil.putValue("LAST_FOUND_UPDATE", responseMap.get("version"));
					DataStoreUtil.putValue("LAST_FOUND_UPDATE_CHANGE_LOG", responseMap.get("changelog"));
                    DataStoreUtil.putValue("UPDATE_TYPE", responseMap.get("type"));

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mUpdateAvailabilityListener != null) {
			mUpdateAvailabilityListener.onUpdateFinished(getDetailsMap(responseMap));
		}
	}

	/**
	 * Reads the server version from responseMap only when both the map and its version entry
	 * exist; the installed code comes from PackageManager, and a lookup failure leaves that entry
	 * as the empty string.
	 */
	private Map<String, String> getDetailsMap(Map<String, String> responseMap) {
		Map<String, String> details = new HashMap<>();
		String found = responseMap == null || responseMap.get("version") == null ? "" : responseMap.get("version").replace(".", "");
		String installed = "";
		try {
			installed = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		details.put(UpdateConstants.PREF_VERSION_KEY_EXTERNAL, found);
		details.put(UpdateConstants.PREF_APP_VERSION_KEY_EXTERNAL, installed);
		return details;
	}
}
