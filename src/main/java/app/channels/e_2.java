package app.channels;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.AbstractCoroutine;

/**
 * A coroutine that owns a channel: its cancellation or failure reaches O0 and its completion P0,
 * and its send side is the channel's.
 */
public class e_2 extends AbstractCoroutine<Unit> {
    private final d_2 channel;

    public e_2(CoroutineContext parentContext, d_2 channel, boolean initParentJob, boolean active) {
        super(parentContext, initParentJob, active);
        this.channel = channel;
    }

    public final d_2 R0() {
        return channel;
    }

    @Override
    protected final void onCancelled(Throwable cause, boolean handled) {
        O0(cause, handled);
    }

    @Override
    protected final void onCompleted(Unit value) {
        P0(value);
    }

    public void O0(Throwable cause, boolean handled) {
    }

    public void P0(Object value) {
    }

    public boolean b() {
        return isActive();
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

    public Object send(Object element, Continuation continuation) {
        return channel.send(element, continuation);
    }
}
