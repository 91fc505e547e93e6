package app.channels;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

public final class ChannelCoroutine extends ChannelCoroutineBase implements ChannelCoroutineApi {
    public ChannelCoroutine(CoroutineContext coroutineContext, Channel channel) {
        super(coroutineContext, channel, true, true);
    }

    @Override
    public void onCancelled(Throwable cause, boolean handled) {
        // A failure the channel accepts as its close cause, or one already marked handled, is not
        // passed on; only the rest reach handleCoroutineException with this context.
        if (getChannel().close(cause) || handled) {
            return;
        }
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), cause);
    }


    @Override
    public void onCompleted(Unit unit) {
        closeChannel(unit);
    }

    public void closeChannel(Unit unit) {
        // Bit 1 of the mask replaces the cause with null, so normal completion closes the channel
        // without a cause; the unit value is ignored.
        SendChannel.SendChannelDefaults.close(getChannel(), null, 1, null);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }
}
