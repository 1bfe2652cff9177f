/*
 * Shows one web page in a WebView with JavaScript enabled. The "type" extra, which defaults to
 * TermsOfService, chooses both the toolbar title and the address. For OutSide the address is
 * whatever MyApp holds. For every other type, DataFunction.setURL(type) sets the address and
 * getURL reads it back. onResume may restart the app first, and Up ends the screen through
 * onBackPressed.
 */
package com.lorrilor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrilor.custom_enum.WebPageType;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

/**
 * Web page screen: the bundled page for the WebPageType in extra "type", or for OutSide the
 * address kept in MyApp.
 */
public class TERMS_OF_SERVICE_Activity extends AppCompatActivity {
    private Func mFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
        mFunc = FuncManager.getInstance().getFunc(this);
        // With no extra the screen shows the terms of service.
        int type = getIntent().getIntExtra("type", WebPageType.TermsOfService.getValue());

        // Example: type 1 takes title index 0, and type 2 takes index 1.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // web_page_titles holds one title per WebPageType value, starting at 1.
        toolbar.setTitle(getResources().getStringArray(R.array.web_page_titles)[type - 1]);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFunc.changleToolbarTitleTextStyle(toolbar);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks loading inside this WebView instead of passing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        if (type == WebPageType.OutSide.getValue()) {
            webView.loadUrl(((MyApp) getApplication()).getOutside_url());
        } else {
            DataFunction dataFunction = new DataFunction(this);
            // The address is set and read back through the same DataFunction instance, so the two
            // calls must stay together in this order.
            dataFunction.setURL(type);
            webView.loadUrl(dataFunction.getURL());
        }
    }

    @Override
    protected void onResume() {
        if (((MyApp) getApplication()).checkNeedRebot(this)) {
            mFunc.restartAPP(this);
        }
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
