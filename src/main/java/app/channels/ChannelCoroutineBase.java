/*
 * Runs a coroutine with no result over a Channel fixed at construction. trySend, isClosedForSend,
 * invokeOnClose, close and send all forward to that channel unchanged, so the coroutine's body
 * sends straight into it. The constructor's context and flags go to AbstractCoroutine.
 */
package app.channels;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.AbstractCoroutine;

/**
 * A coroutine that owns a channel: its send side is the channel's.
 */
public class ChannelCoroutineBase extends AbstractCoroutine<Unit> {
    private final Channel channel;

    public ChannelCoroutineBase(CoroutineContext parentContext, Channel channel, boolean initParentJob, boolean active) {
        super(parentContext, initParentJob, active);
        this.channel = channel;
    }

    public final Channel getChannel() {
        return channel;
    }

    public Object trySend(Object element) {
        return channel.trySend(element);
    }

    public boolean isClosedForSend() {
        return channel.isClosedForSend();
    }

    public void invokeOnClose(Function1 handler) {
        channel.invokeOnClose(handler);
    }

    public boolean close(Throwable cause) {
        return channel.close(cause);
    }

    /**
     * The continuation is passed through, so whatever the channel's send returns comes back here
     * unchanged.
     */
    public Object send(Object element, Continuation continuation) {
        return channel.send(element, continuation);
    }
}
