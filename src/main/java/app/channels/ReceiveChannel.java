/*
 * Receiving side of a channel: suspending receive, non-suspending tryReceive, cancellation and an
 * iterator over received elements.
 */
package app.channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public interface ReceiveChannel {

    Object receive(Continuation continuation);

    void cancel(CancellationException cancellationException);

    ChannelIterator iterator();

    Object tryReceive();
}
