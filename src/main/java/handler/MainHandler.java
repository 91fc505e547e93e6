/*
 * Delivers messages on the main looper, whatever thread sends them, by passing each one to the
 * HandlerCallback given at construction.
 */
package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import callback.HandlerCallback;

/**
 * A Handler on the main looper that hands each message to its callback.
 */
public final class MainHandler extends Handler {
    private final HandlerCallback callback;

    public MainHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
