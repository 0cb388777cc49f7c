/*
 * Holds one SecondSplashActivity and calls its loadContent on every broadcast it receives, without
 * reading the intent; which broadcasts arrive depends on where it is registered.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.almenex.voicecallchanger.tool.SplashExit.activities.SecondSplashActivity;

/**
 * Reloads the home screen's content on each connectivity broadcast, online or offline.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final SecondSplashActivity activity;

    public NetworkChangeReceiver(SecondSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadContent();
    }
}
