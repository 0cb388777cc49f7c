/*
 * Downloads a JSON document over HTTP on a background thread, then on the main thread parses it
 * into AppInfo entries and hands them to the calling activity through AppListCallback. For the
 * main list, readApps also stores the raw JSON in preferences and copies the links into
 * AppConfig's static fields before parsing; a more-apps list is only parsed. A network error, a
 * non-200 status or malformed JSON all reach the callback as a null list.
 */
package loader;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import config.AppConfig;
import model.AppInfo;

/**
 * Fetches a promoted-app list from the promotion server. The answer has the form
 * {"ac_link": ..., "privacy_link": ..., "data": [{"app_name": ..., "package_name": ...}, ...]}.
 */
public class AppDataLoader {
    private static final String TAG = "AppDataLoader";

    /**
     * The moreApps flag is passed back unchanged, so one activity can tell which of its two
     * requests finished.
     */
    public interface AppListCallback {
        void onAppsLoaded(ArrayList<AppInfo> list, boolean moreApps);
    }

    /**
     * Keeps the server's order; an empty array gives an empty list, not null. An entry missing
     * app_name or package_name throws, which readApps turns into a null list, so one bad entry
     * loses the whole list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray jsonArray) throws JSONException {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            apps.add(new AppInfo(app.getString("app_name"), app.getString("package_name")));
        }
        return apps;
    }

    /**
     * Fetches the address off the main thread and hands the list to the activity, which must be
     * an AppListCallback, on the main thread; on any failure it hands null. The main list
     * (moreApps false) is also saved as "splash_json" for offline starts, and its links are taken
     * into AppConfig.
     */
    public void loadApps(final Activity activity, final String address, final boolean moreApps) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when fetch throws, which readApps passes on as a null list.
                String body = null;
                try {
                    body = fetch(address);
                } catch (IOException e) {
                    Log.i(TAG, "loadApps: " + e);
                }
                // Copied into a final local so the anonymous Runnable below can capture it.
                final String json = body;
                // Parsing, the preference write and the callback all run on the main thread; an
                // activity that does not implement AppListCallback causes a ClassCastException
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((AppListCallback) activity).onAppsLoaded(readApps(activity, json, moreApps), moreApps);
                    }
                });
            }
        }).start();
    }

    private ArrayList<AppInfo> readApps(Activity activity, String json, boolean moreApps) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The save and the link updates happen before "data" is read, so a document with a
            // missing or broken "data" array is still saved and its links still applied, even
            // though the callback gets null.
            if (!moreApps) {
                AppConfig.saveString(activity, "splash_json", json);
                // optString gives an empty string for a missing key, so an absent or empty link
                // leaves the previous AppConfig value in place.
                if (!jsonObject.optString("ac_link").isEmpty()) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }
                if (!jsonObject.optString("privacy_link").isEmpty()) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }
            }
            // getJSONArray throws JSONException when "data" is missing or not an array.
            return parseApps(jsonObject.getJSONArray("data"));
        } catch (JSONException e) {
            Log.i(TAG, "readApps: " + e);
            return null;
        }
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each limit is 10 seconds: one for connecting, one for each wait on read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200 becomes an IOException, so loadApps delivers null for it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs whether reading succeeds or throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
