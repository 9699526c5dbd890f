/*
 * Loads a pack purchase page, taken from the launching intent's "url" extra, into a full-screen
 * WebView under a custom toolbar. onCreate sets up the window, toolbar and WebView settings, then
 * starts the load. A WebChromeClient mirrors load progress into the activity title and progress,
 * and RealWebViewClient keeps followed links inside the same WebView.
 */
package com.lorrilix.bollywoodfilms.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.utils.AppUtils;

/**
 * Shows the pack purchase page passed in the "url" extra inside a WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PackPurchaseWebViewActivity extends Activity {
    final Activity activity = this;
    private Toolbar toolbar;
    private TextView tv_title;
    private String url;
    private WebView packWebView;

    //region OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws at
        // this call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_webview);
        toolbar = findViewById(R.id.toolbar);
        tv_title = toolbar.findViewById(R.id.tv_screen_title);
        // The launching intent must carry extras; getExtras() returns null without them and this
        // line throws before the page loads.
        url = getIntent().getExtras().getString("url");
        tv_title.setText(R.string.app_name);
        // Status bar colouring needs API 21; on older devices the system default stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
        }
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the soft keyboard first so it does not linger after the activity closes.
                AppUtils.hideKeyBoard(PackPurchaseWebViewActivity.this);
                finish();
            }
        });
        packWebView = findViewById(R.id.PackWeb);
        packWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        packWebView.getSettings().setJavaScriptEnabled(true);
        packWebView.getSettings().setLoadWithOverviewMode(true);
        packWebView.getSettings().setUseWideViewPort(true);
        packWebView.getSettings().setBuiltInZoomControls(true);
        packWebView.getSettings().setSupportZoom(true);
        // Passing true also removes disk-cached files, so each visit fetches the page from the
        // network.
        packWebView.clearCache(true);

        try {
            packWebView.loadUrl(url);
            packWebView.setWebViewClient(new RealWebViewClient());

            packWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    activity.setTitle("Loading...");
                    // Activity progress runs from 0 to 10000, so WebView's 0 to 100 is scaled by
                    // 100; for example 42 becomes 4200. The title reads "Loading..." until
                    // progress reaches 100.
                    activity.setProgress(progress * 100);

                    if (progress == 100) {
                        activity.setTitle(R.string.app_name);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from setting up or starting the load is shown to the user as a toast
            // and logged, and the activity stays open.
            AppUtils.showToast(this, e.getMessage());
            Log.e("Web Error", e.getMessage());
        }

    }
    //endregion

    //region On BackPressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    //endregion

    //region RealWebViewClient
    private class RealWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
    //endregion
}
