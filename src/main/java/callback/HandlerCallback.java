/*
 * Receives each message that a MainHandler dispatches on the main thread.
 */
package callback;

import android.os.Message;

/**
 * Receives the messages of a MainHandler.
 */
public interface HandlerCallback {
    void handleMessage(Message msg);
}
