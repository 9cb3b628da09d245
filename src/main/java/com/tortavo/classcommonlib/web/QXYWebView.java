/*
 * Full-screen dialog wrapping a WebView under a back button. show(url) loads the link and opens
 * the dialog. Back, by key or button, first steps back through the page history and only then
 * dismisses and calls onBack.
 */
package com.tortavo.classcommonlib.web;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 全屏网页：打开链接，返回键或“返回”按钮关闭并回调 onBack。
 */
public class QXYWebView extends Dialog {
    public interface OnQXYWebViewListener {
        public void onBack();
    }

    private OnQXYWebViewListener onQXYWebViewListener;
    private final WebView webView;

    public QXYWebView(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Button backBtn = new Button(context);
        backBtn.setText("返回");
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(backBtn);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the button through onBackPressed so it and the back key behave the same.
                onBackPressed();
            }
        });
    }

    public void setOnQXYWebViewListener(OnQXYWebViewListener listener) {
        this.onQXYWebViewListener = listener;
    }

    public void show(String url) {
        webView.loadUrl(url);
        show();
    }

    @Override
    public void onBackPressed() {
        // After opening page A and following a link to B, the first back returns to A and the
        // second closes the dialog.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Dismissed before the listener is called, so onBack runs with the dialog already closing.
        dismiss();
        if (onQXYWebViewListener != null) {
            onQXYWebViewListener.onBack();
        }
    }
}
