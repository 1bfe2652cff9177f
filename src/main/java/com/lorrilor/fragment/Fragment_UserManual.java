/*
 * Shows one of four bundled HTML pages in the platform WebViewFragment's WebView, picking the page
 * from the host SelectLampActivity's web type. onActivityCreated prepares the view and loads the
 * first page. LoadURL reloads later, once that setup has stored the view and the host.
 */
package com.lorrilor.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrilor.SelectLampActivity;

import java.lang.reflect.Field;

public class Fragment_UserManual extends android.webkit.WebViewFragment {

    private WebView webView;
    private SelectLampActivity selectLampActivity;
    private View v;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    static Fragment_UserManual newInstance(String msg) {
        Fragment_UserManual f = new Fragment_UserManual();

        Bundle args = new Bundle();

        return f;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the platform Fragment's private child fragment manager to null. A
        // missing or inaccessible field is ignored.
        try {
            Field childFragmentManager = android.app.Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The WebView exists by this callback. A plain WebViewClient keeps link navigation inside
        // this view instead of handing it to another app.
        webView = getWebView();
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.setWebViewClient(new WebViewClient());

        // The host must be a SelectLampActivity, because its getWebType picks the page.
        selectLampActivity = (SelectLampActivity) getActivity();
        String file = getURL(selectLampActivity.getWebType());
        webView.loadUrl(file);

    }

    /**
     * Reloads using the host's current getWebType. Returns without loading until onActivityCreated
     * has set webView and the host, and ignores any exception from the load.
     */
    public void LoadURL(int type) {
        if (webView == null || selectLampActivity == null) return;
        String file = getURL(selectLampActivity.getWebType());

        if (file == null) return;
        try {
            webView.loadUrl(file);
        } catch (Exception ex) {
        }
    }


    private String getURL(int type) {
        // 1-->TOS , 2-->Privacy, 3-->Know more, 4--> User Manual

        String url = "";

        switch (type) {
            case 1:
                url = "file:///android_asset/html/ap700_phone_terms_service_v1.html";
                break;
            case 2:
                url = "file:///android_asset/html/ap700_phone_privacy_policy.html";
                break;
            case 3:
                url = "file:///android_asset/html/ap700_phone_know_more.html";
                break;
            case 4:
                url = "file:///android_asset/html/ap700_user_manual_phone.html";
                break;
        }
        return url;
    }

}
