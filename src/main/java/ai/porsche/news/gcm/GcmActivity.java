/*
 * Registers the device for Google Cloud Messaging and reports the registration id to the backend.
 * On create it checks Play services, then reads a cached id from the private "GCM" preferences; a
 * missing id, or one stored under another versionCode, starts a background registration. The
 * preferences hold the id, the versionCode it was saved with and a "saved_to_server" flag, which
 * sendRegistrationIdToBackend reads before posting and its response listener sets. After a new
 * registration the flag is cleared before the post, and the id is stored after it.
 */
package ai.porsche.news.gcm;

import ai.porsche.news.R;
import ai.porsche.news.remoting.request.GcmRequest;
import ai.porsche.news.remoting.response.GcmResponse;
import ai.porsche.news.util.PrefUtils;
import ai.porsche.news.util.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;

import ngl.remoting.GsonRequest;
import ngl.remoting.VolleySingleton;

public class GcmActivity extends AppCompatActivity {

    protected static String TAG = "GcmHelper";
    protected final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    protected GoogleCloudMessaging gcm;
    /**
     * Current registration id; "" when none is cached, written by the background task and read by
     * the main-thread callbacks.
     */
    protected String regid;
    protected Context mContext;
    protected RequestQueue requestQueue;
    protected boolean requestRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        requestQueue = VolleySingleton.getInstance().mRequestQueue;

        boolean gcmOK = true;
        // Without usable Play services no GCM work happens; a recoverable problem also shows the
        // platform's error dialog.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            }
            gcmOK = false;
        }
        if (gcmOK) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(mContext);
            // getRegistrationId returns either the stored id or "", never null, so empty means a
            // fresh registration is needed.
            if (regid.isEmpty())
                registerInBackground();
            else
                sendRegistrationIdToBackend();
        }
    }


    /**
     * Gives "" when no id is stored or its saved version differs, e.g. saved under versionCode 3
     * while the app is at 4.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // a stored id is only valid for the app version it was registered with
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
    }

    /**
     * Looks up the running package by its own name and wraps the checked NameNotFoundException in
     * a RuntimeException, so callers need no handler.
     */
    static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * gcm.register blocks on network I/O, so it runs in doInBackground; the result reaches the
     * main thread only through onPostExecute.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    regid = gcm.register(SENDER_ID);
                } catch (IOException ex) {
                    // regid keeps its old value, which can be the empty string.
                }
                return null;
            }

            // Runs on the main thread after registration; a failed one sends and stores nothing.
            protected void onPostExecute(Object msg) {
                if (TextUtils.isEmpty(regid)) {
                    return;
                }
                // A new id is not on the server yet, whatever an earlier id's flag says.
                getGCMPreferences(mContext).edit().putBoolean("saved_to_server", false).apply();
                // apply() updates the in-memory preferences at once, so the flag read inside
                // sendRegistrationIdToBackend already sees false and the post goes out.
                sendRegistrationIdToBackend();
                // The post uses the regid field, not the stored value, so storing after queuing
                // the request does not change what is sent.
                storeRegistrationId(mContext, regid);
            }
        }.execute(null, null, null);
    }

    /**
     * Saving the current versionCode with the id lets getRegistrationId accept it on later
     * launches until the version changes; commit writes synchronously.
     */
    private static void storeRegistrationId(Context context, String regid) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regid);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Posts regid and the user token to the ADD_GCM_ID url unless the server flag is already true;
     * with no network it only shows a toast and leaves the flag false, so a later call tries
     * again.
     */
    final void sendRegistrationIdToBackend()
    {
        if (!getGCMPreferences(mContext).getBoolean("saved_to_server", false))
        {
            final String user_token = PrefUtils.getUserToken(this);
            final String gcmId = regid;
            GcmRequest gcmRequest = new GcmRequest(gcmId, user_token);
            if (!Utils.networkConnected(mContext)) {
                Toast.makeText(mContext, R.string.check_network_settings, Toast.LENGTH_SHORT).show();
            } else {
                String url = mContext.getResources().getString(R.string.ADD_GCM_ID);
                if (!requestRunning) {
                    requestRunning = true;
                    // getParams wraps the GcmRequest JSON under the single form key "request".
                    HashMap<String, String> postParams = gcmRequest.getParams();
                    requestRunning = false;
                    GsonRequest<GcmResponse> gcmIdResponseGsonRequest =
                            new GsonRequest<>(url, GcmResponse.class, postParams,
                                    new Response.Listener<GcmResponse>() {
                                        @Override
                                        public void onResponse(GcmResponse response) {
                                            // Only a body code of 200 marks the id as saved; any
                                            // other code keeps the flag false, so the next call
                                            // sends again.
                                            switch (response.getCode()) {
                                                case 200:
                                                    getGCMPreferences(mContext).edit().putBoolean("saved_to_server", true).apply();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A transport error only shows a toast; the flag stays
                                            // false.
                                            Toast.makeText(mContext, "error saving GCM ID", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                    gcmIdResponseGsonRequest.setShouldCache(false);
                    // The queue is the shared VolleySingleton queue taken in onCreate.
                    requestQueue.add(gcmIdResponseGsonRequest);
                }
            }

        }
    }

}
