/*
 * Binds a WebViewActivity's web view and its loading and error layers from a source view, and
 * sends clicks on the retry, cancel and close buttons to the activity's onClickView. The three
 * button views are kept in fields so unbind can detach their listeners. unbind may run only once;
 * afterwards the binding holds no views, and the buttons no longer forward clicks to the activity.
 */
package kr.co.cytavo.daily.english.es.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.cytavo.daily.english.es.R;

public final class WebViewActivity_ViewBinding implements Unbinder {
    public WebViewActivity target;
    public View retryButtonView;
    public View cancelButtonView;
    public View closeButtonView;


    public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
        this.target = target;
        target._WebViewBaseLayout = (FrameLayout) Utils.findRequiredViewAsType(source, R.id.webViewLayer, "field '_WebViewBaseLayout'", FrameLayout.class);
        // The web view comes from the mainWebView id; each of these lookups fails construction if
        // its id is absent or holds another view type.
        target._WebView = (WebView) Utils.findRequiredViewAsType(source, R.id.mainWebView, "field '_WebView'", WebView.class);
        target._LoadingLayout = (FrameLayout) Utils.findRequiredViewAsType(source, R.id.loadingLayer, "field '_LoadingLayout'", FrameLayout.class);
        target._LoadingImage = (ImageView) Utils.findRequiredViewAsType(source, R.id.loadingImg, "field '_LoadingImage'", ImageView.class);
        target._ErrorLayout = (FrameLayout) Utils.findRequiredViewAsType(source, R.id.errorLayer, "field '_ErrorLayout'", FrameLayout.class);
        target._ErrorLoadingLayout = (FrameLayout) Utils.findRequiredViewAsType(source, R.id.errorLayerLoading, "field '_ErrorLoadingLayout'", FrameLayout.class);

        // All three buttons call the same onClickView with the clicked view, so the activity tells
        // them apart by that view; the debouncing listener ignores clicks that come in quick
        // succession.
        View retryButton = Utils.findRequiredView(source, R.id.retryButton, "method 'onClickView'");
        this.retryButtonView = retryButton;
        retryButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        View cancelButton = Utils.findRequiredView(source, R.id.cancelButton, "method 'onClickView'");
        this.cancelButtonView = cancelButton;
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        View closeButton = Utils.findRequiredView(source, R.id.closeButton, "method 'onClickView'");
        this.closeButtonView = closeButton;
        closeButton.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Fails on a second call, because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        // Clearing each listener drops the reference to target that the anonymous listener
        // captured at construction, which nulling the field above does not do.
        retryButtonView.setOnClickListener(null);
        retryButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
