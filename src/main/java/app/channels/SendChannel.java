/*
 * Sending side of a channel, with suspending and non-suspending sends, closing with an optional
 * cause, and a handler run on close.
 */
package app.channels;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface SendChannel {

    Object trySend(Object element);

    boolean isClosedForSend();

    void invokeOnClose(Function1 handler);

    boolean close(Throwable cause);

    Object send(Object element, Continuation continuation);

    abstract class SendChannelDefaults {
        /**
         * Calls channel.close, but when bit 1 of defaultMask is set the given cause is replaced by
         * null, so close(ch, err, 1, null) calls ch.close(null); any non-null marker throws before
         * the channel is touched.
         */
        public static boolean close(SendChannel channel, Throwable cause, int defaultMask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            }
            if ((defaultMask & 1) != 0) {
                cause = null;
            }
            return channel.close(cause);
        }
    }
}
