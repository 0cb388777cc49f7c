package mobi.almenex.voicecallchanger.tool.SplashExit.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConfig;

/**
 * Shows the privacy policy page whose link came with the promotion server's answer.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain client keeps link taps inside this WebView instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Whatever link the last server answer set. It stays null if no answer had one.
        webView.loadUrl(AppConfig.privacyLink);
    }
}
