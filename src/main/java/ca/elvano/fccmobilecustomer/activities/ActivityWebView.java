/*
 * Shows one web page whose address comes from the KEY_URL intent extra; a non-empty KEY_TITLE
 * extra replaces the screen title. The page loads during onCreate in a WebView that has a plain
 * WebViewClient, so links open in place, and JavaScript enabled. The toolbar up arrow and the back
 * key both step back through the WebView history first, and close the activity only when there is
 * no earlier page.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ca.elvano.fccmobilecustomer.R;

import com.google.common.base.Strings;

public class ActivityWebView extends Activity_Base {

    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Set from the intent in onCreate before startWebView reads it.
     */
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra(KEY_URL);
        final String title = getIntent().getStringExtra(KEY_TITLE);

        if(!Strings.isNullOrEmpty(title)) {
            setTitle(title);
        }

        //layout
        setContentView(R.layout.activity_web_view);
        Log.d(TAG, "url: " + url);

        // Must run after setContentView, because startWebView looks up R.id.webView in that
        // layout.
        startWebView();

        //toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void startWebView() {

        webView = (WebView)findViewById(R.id.webView);

        //client
        webView.setWebViewClient(new WebViewClient());

        //enable javascript
        webView.getSettings().setJavaScriptEnabled(true);

        //url to load
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity stays open while the WebView has
        // history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
