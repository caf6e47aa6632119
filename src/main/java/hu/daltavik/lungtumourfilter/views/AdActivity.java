package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.AdManager;

/**
 * Shows the next ad, then goes on to the screen in next, which the caller sets before starting
 * this one.
 */
public class AdActivity extends BaseActivity {

    public static Intent next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad);
        super.onCreate(savedInstanceState);

        WebView webView = findViewById(R.id.ad_web_view);
        // Keeps the ad page and the pages it leads to inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AdManager.getInstance().getAdURL());
    }

    @SuppressWarnings("UnusedParameters")
    public void step(View view) {
        startActivity(next);
        finish();
    }
}
