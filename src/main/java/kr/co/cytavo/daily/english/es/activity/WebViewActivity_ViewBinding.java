package kr.co.cytavo.daily.english.es.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import d1.b_2;
import d1.d_2;

import kr.co.cytavo.daily.english.es.R;

/**
 * Fills six layout fields of WebViewActivity and gives three buttons listeners that all forward to
 * onClickView.
 */
public final class WebViewActivity_ViewBinding implements Unbinder {
    public WebViewActivity target;
    public View retryButtonView;
    public View cancelButtonView;
    public View closeButtonView;


    public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
        this.target = target;
        target._WebViewBaseLayout = (FrameLayout) d_2.d(source, R.id.webViewLayer, "field '_WebViewBaseLayout'", FrameLayout.class);
        // This screen binds mainWebView, while QRWebViewActivity binds playWebView to the same
        // field name.
        target._WebView = (WebView) d_2.d(source, R.id.mainWebView, "field '_WebView'", WebView.class);
        target._LoadingLayout = (FrameLayout) d_2.d(source, R.id.loadingLayer, "field '_LoadingLayout'", FrameLayout.class);
        target._LoadingImage = (ImageView) d_2.d(source, R.id.loadingImg, "field '_LoadingImage'", ImageView.class);
        target._ErrorLayout = (FrameLayout) d_2.d(source, R.id.errorLayer, "field '_ErrorLayout'", FrameLayout.class);
        target._ErrorLoadingLayout = (FrameLayout) d_2.d(source, R.id.errorLayerLoading, "field '_ErrorLoadingLayout'", FrameLayout.class);

        // Retry, cancel and close share one handler, so onClickView must tell them apart by the
        // view it is given.
        View retryButton = d_2.c(source, R.id.retryButton, "method 'onClickView'");
        this.retryButtonView = retryButton;
        retryButton.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClickView(v);
            }
        });
        View cancelButton = d_2.c(source, R.id.cancelButton, "method 'onClickView'");
        this.cancelButtonView = cancelButton;
        cancelButton.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClickView(v);
            }
        });
        View closeButton = d_2.c(source, R.id.closeButton, "method 'onClickView'");
        this.closeButtonView = closeButton;
        closeButton.setOnClickListener(new b_2() {

            @Override
            public void b(View v) {
                target.onClickView(v);
            }
        });
    }
}
