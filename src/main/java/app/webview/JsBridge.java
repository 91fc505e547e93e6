/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface, and each one
 * forwards to the WebAppListener held in actions. When actions is null, the void methods do
 * nothing and the Boolean methods return null.
 */
package app.webview;

import android.webkit.JavascriptInterface;

import kr.co.cytavo.daily.english.es.object.QRObject;

import listener.WebAppListener;

public final class JsBridge {
	public WebAppListener actions;
	
	public JsBridge(final WebAppListener actions) {
		this.actions = actions;
	}
	
	@JavascriptInterface
	public final void closeMenuWebView() {
		if(actions != null) actions.onCloseMenuWebView();
	}
	
	@JavascriptInterface
	public final Boolean showLoadingImage() {
		if(actions != null) return actions.onShowLoadingImage();
		
		// With no listener set, the result is null rather than false.
		return null;
	}
	
	@JavascriptInterface
	public final Boolean hideLoadingImage(final long delay) {
		if(actions != null) return actions.onHideLoadingImage(delay);
		
		return null;
	}
	
	@JavascriptInterface
	public final void callQRScanner() {
		if(actions != null) actions.onCallQRScanner();
	}
	
	@JavascriptInterface
	public final void showPlayWebView(final String qrCode, final String objectType, final String menuID) {
		// Bundles the three page-supplied strings into a QRObject in constructor order (qrCode,
		// objectType, menuID) before forwarding.
		if(actions != null) actions.onShowPlayWebView(new QRObject(qrCode, objectType, menuID));
	}
	
	@JavascriptInterface
	public final void closePlayWebView() {
		if(actions != null) actions.onClosePlayWebView();
	}
	
	@JavascriptInterface
	public final Boolean playFinished(final long delay) {
		if(actions != null) return actions.onPlayFinished(delay);
		
		return null;
	}
	
	@JavascriptInterface
	public final void showMenuWebView(final int level, final String step) {
		if(actions != null) actions.onShowMenuWebView(level, step);
	}
}
