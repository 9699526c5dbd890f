/*
 * Shows the privacy policy in a WebView under a colored toolbar whose back arrow closes the
 * screen. onCreate styles the status bar and toolbar, turns on JavaScript, zoom and wide-viewport
 * layout, clears the cache and loads the policy address. A chrome client drives the progress bar,
 * and a view client keeps followed links inside the same WebView. showPage reuses the toolbar and
 * WebView to show another server page.
 */
package com.lorrilix.bollywoodfilms.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.utils.ApiConstants;
import com.lorrilix.bollywoodfilms.utils.AppConstants;

public class PrivacyActivity extends AppCompatActivity {
    private WebView packWebView;
    private Toolbar toolbar;
    ProgressBar bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bar = (ProgressBar) findViewById(R.id.bar);
        // Styling is skipped when the layout has no toolbar, but the WebView setup below still
        // runs.
        if (toolbar != null) {
            // setStatusBarColor exists only from Lollipop on. It takes effect only when system bar
            // backgrounds are drawn and translucent status is cleared, which is why both flags are
            // set first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.tab_tv_guide_dark));
            }
            toolbar.setBackgroundColor(getResources().getColor(R.color.tab_tv_guide));
            toolbar.setTitle(getResources().getString(R.string.privacy_policy));
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
            toolbar.setNavigationIcon(R.drawable.back1);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        packWebView = (WebView) findViewById(R.id.PackWeb);
        packWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        packWebView.getSettings().setJavaScriptEnabled(true);
        packWebView.getSettings().setLoadWithOverviewMode(true);
        packWebView.getSettings().setUseWideViewPort(true);
        packWebView.getSettings().setBuiltInZoomControls(true);
        packWebView.getSettings().setSupportZoom(true);
        // Passing true also clears disk files, so each visit fetches the policy again instead of
        // showing a stored copy.
        packWebView.clearCache(true);
        try {
            packWebView.loadUrl(AppConstants.URL_PRIVACY_POLICY);
            packWebView.setWebViewClient(new RealWebViewClient());
            packWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // WebView reports 0 to 100, while Activity.setProgress expects 0 to 10000,
                    // hence the factor of 100. For example, 45 becomes 4500.
                    setProgress(progress * 100);
                    // The bar is made visible on every update and hidden only once progress
                    // reaches 100.
                    bar.setVisibility(View.VISIBLE);
                    if (progress == 100) {
                        bar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows another of the server's pages in this screen, under its own title.
     */
    protected void showPage(int title, String page) {
        // Uses toolbar and packWebView from onCreate, so it must run after onCreate and only when
        // the layout has a toolbar. For example, page "terms" loads BASE_URL + "page/terms".
        toolbar.setTitle(getString(title));
        packWebView.loadUrl(ApiConstants.BASE_URL + "page/" + page);
    }

    private class RealWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
