/*
 * Presents a start hub where taps on six rows open the main screen, a saved-creations screen, an
 * external more-apps link, the store rating page, a privacy web page, or an image share. A
 * horizontal list shows promoted apps. When online, loadContent fetches them through
 * AppDataLoader, and the results reach onAppsLoaded and are cached in static AppConfig lists; when
 * offline, the list is rebuilt from a saved splash JSON. Every onResume requests a fresh
 * interstitial and registers a connectivity receiver, which onPause unregisters, so those two
 * calls must stay paired. Back opens the exit screen with request code 3, and a RESULT_OK from it
 * is passed on as this activity's own result before finishing.
 */
package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import adapter.AppListAdapter2;
import config.AppConfig;
import decoder.StringDecoder;
import loader.AppDataLoader;
import mobi.almenex.voicecallchanger.tool.AppContent.activity.MainActivity;
import mobi.almenex.voicecallchanger.tool.R;
import mobi.almenex.voicecallchanger.tool.SplashExit.Receiver.NetworkChangeReceiver;
import model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the loader callback for app lists and as the one click listener for all six menu rows,
 * dispatching on the view id.
 */
public class SecondSplashActivity extends AppCompatActivity implements AppDataLoader.AppListCallback, View.OnClickListener {
    private AppDataLoader dataLoader;
    private AppConfig config;
    private AppListAdapter2 adapter;
    private LinearLayout startLayout;
    private LinearLayout creationLayout;
    private LinearLayout moreLayout;
    private LinearLayout rateLayout;
    private LinearLayout privacyLayout;
    private LinearLayout shareLayout;
    /**
     * Holds the attachment URI built by the latest shareApp call.
     */
    private Uri uri;
    /**
     * Replaced on every resume and set to null once the ad closes or fails, so showInterstitial
     * must check for null before use.
     */
    private InterstitialAd interstitialAd;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;

    /**
     * Created anew in each onResume; onPause unregisters whichever instance was registered last.
     */
    private NetworkChangeReceiver broadcastReceiver;
    /**
     * Builds a new interstitial for the resource ad unit and requests it at once; it is only shown
     * later if isLoaded reports true.
     */
    private void loadInterstitial(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Dropping the reference after close keeps the same ad from being shown twice; the
                // next onResume loads a new one.
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // With the field null, showInterstitial does nothing until a later resume loads
                // another ad.
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 matches the exit screen started from onBackPressed; only RESULT_OK from
        // it closes this activity, and any other result leaves it open.
        if (resultCode == RESULT_OK && requestCode == 3) {
            // Forwarding RESULT_OK lets the caller of this activity close as well.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this activity; the exit screen decides, and its answer returns
        // through onActivityResult.
        Intent intent = new Intent(this, ExitActivity.class);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_Creation:
                intent = new Intent(this, MyCreationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_More:
                // Without a connection the link is not opened and a toast is shown instead.
                if (AppConfig.isOnline(this)) {
                    openMoreLink();
                }else {
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_Privacy:
                // Needs both a connection and a privacy link already set in AppConfig, since the
                // web screen is started with no extras.
                if (AppConfig.isOnline(this) && AppConfig.privacyLink != null) {
                    intent = new Intent(this, WebActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(getApplicationContext(),"Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_Rate:
                rateApp();
                break;
            case R.id.ll_Share:
                shareApp();
                break;
            case R.id.ll_Start:
                // The main screen is started before the interstitial is shown, so the ad appears
                // over it; if no ad has loaded, only the main screen opens.
                startActivity(new Intent(this, MainActivity.class));
                showInterstitial();
                break;
        }
    }

    /**
     * Opens AppConfig.acLink in any app handling ACTION_VIEW; a null or empty link, or any
     * exception such as no handler, ends in the same toast.
     */
    private void openMoreLink() {
        try {
            String acLink = AppConfig.acLink;
            if (acLink != null && !acLink.equals("")) {
                final Uri uri = Uri.parse(AppConfig.acLink);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }else {
                Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to come before setContentView, which the platform requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);
        dataLoader = new AppDataLoader();
        config = AppConfig.getInstance(this);
        startLayout = (LinearLayout) findViewById(R.id.ll_Start);
        startLayout.setOnClickListener(this);
        creationLayout = (LinearLayout) findViewById(R.id.ll_Creation);
        creationLayout.setOnClickListener(this);
        moreLayout = (LinearLayout) findViewById(R.id.ll_More);
        moreLayout.setOnClickListener(this);
        rateLayout = (LinearLayout) findViewById(R.id.ll_Rate);
        rateLayout.setOnClickListener(this);
        privacyLayout = (LinearLayout) findViewById(R.id.ll_Privacy);
        privacyLayout.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.ll_Share);
        shareLayout.setOnClickListener(this);
        // Only the layout manager is set here; items are attached later by showApps.
        setupRecyclerView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver field must have been set there
        // before this runs.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new interstitial is requested on each resume, so coming back from another screen gives
        // a fresh ad.
        loadInterstitial(this);
        // Listens for the connectivity change broadcast, handing the receiver this activity as its
        // context.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        broadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Binds a loaded native ad to its view: chooses video, first image or media view for the main
     * area, registers each asset view, fills in text, and hides views whose asset is missing
     * before attaching the ad.
     */
    private void populateNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        VideoController vc = unifiedNativeAd.getVideoController();
        // The end-of-video callback only defers to the base class and adds no behaviour.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
        ImageView mainImageView = unifiedNativeAdView.findViewById(R.id.ad_image);
        // Video ads use the media view and hide the plain image. Without video, a non-empty image
        // list puts the first image in the image view and hides the media view; with no images the
        // media view is still registered.
        if (vc.hasVideoContent()) {
            unifiedNativeAdView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        }else {
            if (unifiedNativeAd.getImages().size() != 0){
                unifiedNativeAdView.setImageView(mainImageView);
                mediaView.setVisibility(View.GONE);
                mainImageView.setImageDrawable(unifiedNativeAd.getImages().get(0).getDrawable());
            }else {
                unifiedNativeAdView.setMediaView(mediaView);
            }
        }
        // Each asset view must be registered on the ad view before its getter is used below, or
        // those getters return null.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        // A missing icon is removed from layout with GONE, while a missing price or store below
        // uses INVISIBLE, which keeps its space.
        if (unifiedNativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }
        if (unifiedNativeAd.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(unifiedNativeAd.getStore());
        }
        // The rating arrives as a Double and is converted to float for the RatingBar.
        if (unifiedNativeAd.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() != null) {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
        }
        unifiedNativeAdView.getAdvertiserView().setVisibility(View.GONE);
        // setNativeAd comes last so the ad view registers the asset views already bound above.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }



    /**
     * Requests the main promoted list; the false flag makes onAppsLoaded store it in
     * AppConfig.appList and show it.
     */
    private void fetchApps() {
        this.dataLoader.loadApps(this, StringDecoder.decode("A87C6C6444105527694E1C1D65FDF52A3BBF5635FDCBF38D6FE3DEF66A4908164EE9DBA5687A19B1BBD2A5E3F78FEBAD"), false);
    }

    /**
     * Requests the second list; the true flag routes the result to AppConfig.moreAppList without
     * showing it.
     */
    private void fetchMoreApps() {
        this.dataLoader.loadApps(this, StringDecoder.decode("A87C6C6444105527694E1C1D65FDF52A0B13F19CEB536BDD392C31EA301BC949"), true);
    }

    /**
     * Shuffles the given list in place, so order changes on each call and a cached list passed in
     * is reordered too; a new adapter replaces any previous one.
     */
    private void showApps(ArrayList<AppInfo> appList) {
        Collections.shuffle(appList);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new AppListAdapter2(this, appList);
        recyclerView.setAdapter(adapter);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_splash_apps);
        recyclerView.setHasFixedSize(true);
        // A grid with a span count of one in horizontal orientation lays the items out as a single
        // scrolling row.
        layoutManager =
                new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @SuppressLint("ResourceType")
    private void shareApp() {
        // The banner resource is written to the external cache as a PNG so it can be attached to
        // the share intent; PNG is lossless, so the quality value of 100 has no effect.
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),R.mipmap.banner);
        // The fixed file name means each share overwrites the previous image.
        File file = new File(this.getExternalCacheDir()+"/"+"image.png");

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            // On a write failure, or with no external cache, nothing is shared.
            e.printStackTrace();
            return;
        }

        // The shared text is the store page URL for this app's package name.
        String textToShare =
                "https://play.google.com/store/apps/details?id="
                        + this.getPackageName();

        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        share.setType("image/*");
        share.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);

        // Below API 23 a plain file URI is passed; from API 23 on, FileProvider builds a content
        // URI with authority packageName + ".provider", and getUriForFile throws if no such
        // provider is configured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(
                    this, this.getPackageName() + ".provider",
                    file
            );
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the target app on every share.
        this.startActivity(Intent.createChooser(share, "Share Image using"));
    }

    private void showInterstitial() {
        // Shows the ad only once it has finished loading; otherwise the tap goes ahead with no ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Receives results for both loader calls; a null list becomes an empty one, so the static
     * lists are not set to null by this callback.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppInfo> list, boolean moreApps) {
        // The more-apps list is only cached for use elsewhere and is not shown here.
        if (moreApps) {
            if (list == null) {
                list = new ArrayList<AppInfo>();
            }
            AppConfig.moreAppList = list;
            return;
        }
        if (list == null) {
            list = new ArrayList<AppInfo>();
        }
        AppConfig.appList = list;
        showApps(AppConfig.appList);
    }

    /**
     * Rebuilds the links and the promoted list from the string saved under "splash_json". A
     * missing or empty string does nothing; a malformed string or a missing "data" array is
     * caught, and links read before that point stay set.
     */
    private void loadSplashJson() {
        String json = AppConfig.getSavedString(SecondSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Blank or absent values leave the existing AppConfig links untouched rather than
                // clearing them, since optString returns an empty string for a missing key.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty array leaves the list view as it is; a parsed list is shown but not
                // stored in AppConfig.appList.
                if (jsonArray.length() != 0) {
                    ArrayList<AppInfo> data = dataLoader.parseApps(jsonArray);
                    showApps(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void rateApp() {
        // The market scheme opens the store app; if nothing handles it, ActivityNotFoundException
        // leads to a toast instead of a crash.
        final Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When online, this starts the main list fetch and the native ad load, and also the more-apps
     * fetch if its cached list is empty. A cached main list is shown at once; otherwise fetchApps
     * is called.
     */
    public void loadContent() {
            if (AppConfig.isOnline(this)) {
                fetchApps();
                loadNativeAd((ImageView) findViewById(R.id.iv_banner), (CardView) findViewById(R.id.cv_native_ad), (LinearLayout) findViewById(R.id.native_ad_container));
                // Both static lists must be non-null here, since size() is called on them
                // directly.
                if (AppConfig.moreAppList.size() <= 0) {
                    fetchMoreApps();
                }
                if (AppConfig.appList.size() > 0) {
                    showApps(AppConfig.appList);
                } else {
                    fetchApps();
                }
                return;
            }
            // Offline: fall back to the stored splash JSON
            loadSplashJson();
    }

    /**
     * Builds an AdLoader for the native ad unit; a loaded ad's inflated view replaces the
     * container's children, and the listener switches between the ad card and the fallback banner
     * image.
     */
    public void loadNativeAd(ImageView imageView, CardView cardView, LinearLayout linearLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.s_ad_unit_admob_med, null);
                populateNativeAd(unifiedNativeAd, adView);
                // Clearing the container first keeps only one ad view in it if another ad loads
                // later.
                linearLayout.removeAllViews();
                linearLayout.addView(adView);
            }
        });

        // Default video options are attached so native ads carrying video can be requested.
        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the card is hidden and the banner image shown in its place; a
                // successful load below does the reverse.
                cardView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                cardView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
        });

        // The request is sent only after the load and listener callbacks have been set on the
        // builder.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

}
