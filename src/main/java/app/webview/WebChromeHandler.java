/*
 * Handles WebView browser-side events. Console messages go to logcat, at error level for ERROR
 * messages and info level otherwise. JavaScript alert and confirm calls become native
 * AlertDialogs. Page-load progress is logged and passed on to the optional PageListener.
 */
package app.webview;

import listener.PageListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebChromeHandler extends WebChromeClient {
	public final String tag = WebChromeHandler.class.getSimpleName();
	public Activity activity;
	public WebView webView;
	public PageListener progressListener;
	
	public WebChromeHandler(final Activity activity, final WebView webView, final PageListener progressListener) {
		this.activity = activity;
		this.webView = webView;
		this.progressListener = progressListener;
	}
	
	@Override
	public boolean onConsoleMessage(final ConsoleMessage cm) {
		if(cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) Log.e("console", "[" + cm.sourceId() + ":" + cm.lineNumber() + "](" + cm.messageLevel() + ")" + cm.message());
		else Log.i("console", "[" + cm.sourceId() + ":" + cm.lineNumber() + "](" + cm.messageLevel() + ")" + cm.message());
		
		// Returning true marks the message as handled by this client.
		return true;
	}
	
	@Override
	public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
		// Every way out of the dialog resolves the JsResult: OK confirms it, and a back press or
		// outside tap cancels it, so the waiting page script always resumes.
		new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
			.setCancelable(true)
			.setOnCancelListener(dialog -> result.cancel())
			.create()
			.show();
		return true;
	}
	
	@Override
	public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
		// OK confirms, so the page's confirm() gets true. The Cancel button or dismissing the
		// dialog cancels, so it gets false.
		new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
			.setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
			.setOnCancelListener(dialog -> result.cancel())
			.create()
			.show();
		return true;
	}
	
	@Override
	public void onProgressChanged(final WebView view, final int progress) {
		super.onProgressChanged(view, progress);
		
		// Logs the id of the view being reported alongside the id of the stored webView, so the
		// log shows which view is progressing.
		Log.i(tag, "onProgressChanged[" + view.getId() + "][" + webView.getId() + "]:" + progress + " page=>" + view.getOriginalUrl());
		if(progressListener != null) progressListener.onProgressChanged(view, progress);
	}
}
