/*
 * These tests drive the home screen (SecondSplashActivity), its exit screen and the web page
 * screen under Robolectric. serve starts a local HttpServer with two JSON pages, one at each path
 * named by APPS and MORE_APPS, and points the promo.server system property at it. setUp clears the
 * AppConfig statics that the screens fill, so every assertion on them reflects the current test's
 * own starts. Work that ends on another thread is awaited with waitFor, which sleeps and idles the
 * main looper in turns. Offline cases null the active network, and saved answers are read and
 * written under the key "splash_json".
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import config.AppConfig;
import mobi.almenex.voicecallchanger.tool.AppContent.activity.MainActivity;
import mobi.almenex.voicecallchanger.tool.R;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /** The hidden names SecondSplashActivity asks for: the main list and the more-apps list. */
    static final String APPS = "A87C6C6444105527694E1C1D65FDF52A3BBF5635FDCBF38D6FE3DEF66A4908164EE9DBA5687A19B1BBD2A5E3F78FEBAD";
    static final String MORE_APPS = "A87C6C6444105527694E1C1D65FDF52A0B13F19CEB536BDD392C31EA301BC949";
    /**
     * Two apps, Alpha and Beta, plus both links. One test compares the saved string to this exact
     * text, so the home screen must store the body as it was served.
     */
    static final String SPLASH_JSON = "{\"ac_link\": \"https://example.com/more\", \"privacy_link\": \"https://example.com/privacy\","
            + " \"data\": [{\"app_name\": \"Alpha\", \"package_name\": \"com.example.alpha\"},"
            + " {\"app_name\": \"Beta\", \"package_name\": \"com.example.beta\"}]}";

    /**
     * Stays null in tests that never call serve, which is why tearDown checks it.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        // FileProvider keeps its roots across tests; each test has a new external storage folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The screens write these static fields on start, and the tests assert on them afterwards,
        // so they start each test empty.
        AppConfig.acLink = null;
        AppConfig.privacyLink = null;
        AppConfig.appList = new ArrayList<>();
        AppConfig.moreAppList = new ArrayList<>();
    }

    @After
    public void tearDown() {
        // Cleared so that a later test that does not serve gets no address pointing at this test's
        // stopped server.
        System.clearProperty("promo.server");
        if (server != null) {
            server.stop(0);
        }
    }

    /** The promotion server's stand-in on loopback. */
    private void serve(String apps, String moreApps) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each pair is a path name and the body served at it, so the main list and the more-apps
        // list come from separate pages.
        for (String[] page : new String[][]{{APPS, apps}, {MORE_APPS, moreApps}}) {
            // Encoded once, outside the handler, so the length sent in the headers matches the
            // bytes written; a positive length makes the response fixed-length.
            byte[] body = page[1].getBytes(StandardCharsets.UTF_8);
            server.createContext("/" + page[0], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        System.setProperty("promo.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 500 rounds of 20 ms, about ten seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Results posted to the main thread from a background thread run only when the looper
            // is idled, for example setting the adapter.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition first met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void goOffline() {
        // With no active network info, the ConnectivityManager reports no connection to the
        // screens started afterwards.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Starts the home screen and sends the connectivity broadcast, as the system does on start. */
    private SecondSplashActivity start() {
        SecondSplashActivity activity = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver and anything it posts before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView apps(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns null when the click started nothing, which the tests use to prove that a button only
     * showed a toast; each call takes the started intent off the queue.
     */
    private static Intent clicked(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlineShowsTheServedAppsAndLinksAndTheExitScreenListsMoreApps() throws Exception {
        serve(SPLASH_JSON, "{\"data\": [{\"app_name\": \"Gamma\", \"package_name\": \"com.example.gamma\"}]}");
        SecondSplashActivity home = start();
        RecyclerView list = apps(home, R.id.rv_splash_apps);
        // Besides two items, two laid-out children are needed so getChildAt(0) finds a tile, and
        // the more-apps page must have been read as well.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && AppConfig.moreAppList.size() == 1 && list.getChildCount() == 2);

        assertEquals(View.VISIBLE, list.getVisibility());
        TextView tile = (TextView) list.getChildAt(0);
        String name = tile.getText().toString();
        tile.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Built from the tile's text, so it holds for whichever app is first: "Alpha" gives
        // com.example.alpha.
        assertEquals("https://play.google.com/store/apps/details?id=com.example." + name.toLowerCase(), store.getDataString());
        // With the ad classes here every native ad load fails; the ad card is expected gone and
        // the banner image shown.
        assertEquals(View.GONE, home.findViewById(R.id.cv_native_ad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_banner).getVisibility());

        assertEquals("https://example.com/more", clicked(home, R.id.ll_More).getDataString());
        Intent privacy = clicked(home, R.id.ll_Privacy);
        // Robolectric records started activities but does not launch them, so the privacy intent
        // is built into a WebActivity by hand.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        // The WebView is taken as the first child of the content frame, so WebActivity must set it
        // directly as its content view.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());

        home.onBackPressed();
        // Back press starts the exit screen for a result instead of finishing the home screen.
        Intent exitIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        RecyclerView more = apps(exit, R.id.rv_exit_apps);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gamma", ((TextView) more.getChildAt(0)).getText().toString());
        exit.findViewById(R.id.btn_exit_yes).performClick();
        assertTrue(exit.isFinishing());
        // The exit screen's result is fed back to the home screen by hand; on it the home screen
        // finishes.
        shadowOf(home).receiveResult(exitIntent, shadowOf(exit).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitScreenNoOnlyClosesItself() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();

        exit.findViewById(R.id.btn_exit_no).performClick();

        assertTrue(exit.isFinishing());
        // RESULT_CANCELED is what an activity reports when it never sets a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
    }

    @Test
    public void offlineTakesTheAppsAndLinksFromTheSavedAnswer() {
        // Three offline starts follow. With nothing saved the list is gone; a saved answer with
        // only ac_link gives the link but no list; the full answer gives two apps and the privacy
        // link.
        goOffline();
        SecondSplashActivity home = start();
        assertEquals(View.GONE, apps(home, R.id.rv_splash_apps).getVisibility());

        AppConfig.saveString(home, "splash_json", "{\"ac_link\": \"https://example.com/more\"}");
        home = start();
        assertEquals(View.GONE, apps(home, R.id.rv_splash_apps).getVisibility());
        assertEquals("https://example.com/more", AppConfig.acLink);

        AppConfig.saveString(home, "splash_json", SPLASH_JSON);
        home = start();
        assertEquals(View.VISIBLE, apps(home, R.id.rv_splash_apps).getVisibility());
        assertEquals(2, apps(home, R.id.rv_splash_apps).getAdapter().getItemCount());
        assertEquals("https://example.com/privacy", AppConfig.privacyLink);
    }

    @Test
    public void savedAnswerFromTheServerServesTheNextOfflineStart() throws Exception {
        serve(SPLASH_JSON, "{\"data\": []}");
        SecondSplashActivity home = start();
        // Waits until the online start has saved the served body.
        waitFor(() -> SPLASH_JSON.equals(AppConfig.getSavedString(home, "splash_json")));
        AppConfig.acLink = null;

        goOffline();
        SecondSplashActivity offline = start();

        assertEquals(2, apps(offline, R.id.rv_splash_apps).getAdapter().getItemCount());
        assertEquals("https://example.com/more", AppConfig.acLink);
    }

    @Test
    public void serverOutOfReachListsNoAppsAndLinksWithoutOneShowToasts() throws Exception {
        // No server is listening, so the fetch fails: the list gets an empty adapter and nothing
        // is saved.
        SecondSplashActivity home = start();
        RecyclerView list = apps(home, R.id.rv_splash_apps);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(AppConfig.getSavedString(home, "splash_json"));

        assertNull(clicked(home, R.id.ll_More));
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        assertNull(clicked(home, R.id.ll_Privacy));
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());

        goOffline();
        home = start();
        // Reset so the toast read below comes from the click and not from the start.
        ShadowToast.reset();
        assertNull(clicked(home, R.id.ll_More));
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());

        // From here on, starting an intent that no activity resolves throws. Rate therefore passes
        // only if it stops at the offline toast before starting anything.
        shadowOf(home.getApplication()).checkActivities(true);
        ShadowToast.reset();
        assertNull(clicked(home, R.id.ll_Rate));
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenTheirScreensAndShareSendsTheBanner() throws Exception {
        SecondSplashActivity home = start();

        assertEquals(MainActivity.class.getName(), clicked(home, R.id.ll_Start).getComponent().getClassName());
        assertEquals(MyCreationActivity.class.getName(), clicked(home, R.id.ll_Creation).getComponent().getClassName());
        // Share starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent send = clicked(home, R.id.ll_Share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri banner = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", banner.getScheme());
        // Reading a byte through the content resolver shows that the banner URI resolves to a
        // non-empty file through FileProvider.
        assertTrue(home.getContentResolver().openInputStream(banner).read() != -1);
    }
}
