package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import model.AppInfo;

/**
 * What the promotion server told the app: the more-apps link, the privacy link and the two app
 * lists, kept for the rest of the process. The server's last answer is also saved in the app's
 * preferences for use offline.
 */
public class AppConfig {
    private static final String PREFERENCES = "app_config";
    private static AppConfig instance;

    /**
     * Null until an answer with a non-empty ac_link has been read; an empty one keeps the previous
     * value.
     */
    public static String acLink;
    public static String privacyLink;
    public static ArrayList<AppInfo> appList = new ArrayList<>();
    public static ArrayList<AppInfo> moreAppList = new ArrayList<>();

    private AppConfig() {
    }

    /**
     * All the data is in static fields, so every caller sees the same values whether or not it
     * holds the instance.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getSavedString(Context context, String key) {
        // Null when the key was never saved, as before the first successful fetch of
        // "splash_json".
        return preferences(context).getString(key, null);
    }

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read in this process sees the new value at
        // once.
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
