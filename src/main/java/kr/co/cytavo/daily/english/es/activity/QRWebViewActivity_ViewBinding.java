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
 * Fills six layout fields of QRWebViewActivity and gives three buttons listeners that all forward
 * to onClickView.
 */
public final class QRWebViewActivity_ViewBinding implements Unbinder {
    public QRWebViewActivity target;
    public View retryButtonView;
    public View cancelButtonView;
    public View closeButtonView;

    public QRWebViewActivity_ViewBinding(final QRWebViewActivity target, View source) {
        this.target = target;
        target._WebViewBaseLayout = (FrameLayout) d_2.d(source, R.id.webViewLayer, "field '_WebViewBaseLayout'", FrameLayout.class);
        // This screen binds playWebView, while WebViewActivity binds mainWebView to the same field
        // name.
        target._WebView = (WebView) d_2.d(source, R.id.playWebView, "field '_WebView'", WebView.class);
        target._LoadingLayout = (FrameLayout) d_2.d(source, R.id.loadingLayer, "field '_LoadingLayout'", FrameLayout.class);
        target._LoadingImage = (ImageView) d_2.d(source, R.id.loadingImg, "field '_LoadingImage'", ImageView.class);
        target._ErrorLayout = (FrameLayout) d_2.d(source, R.id.errorLayer, "field '_ErrorLayout'", FrameLayout.class);
        target._ErrorLoadingLayout = (FrameLayout) d_2.d(source, R.id.errorLayerLoading, "field '_ErrorLoadingLayout'", FrameLayout.class);

        // All three buttons share one handler, so onClickView must tell them apart by the view it
        // is given.
        this.retryButtonView = d_2.c(source, R.id.retryButton, "method 'onClickView'");
        retryButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View v) {
                target.onClickView(v);
            }
        });
        // The view is stored on the binding before its listener is set, as with the retry button.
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
