package app.channels;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import app.channels.d_2;
import app.channels.e_2;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

public final class ChannelCoroutine extends e_2 implements ChannelCoroutineApi {
    public ChannelCoroutine(CoroutineContext coroutineContext, d_2 channel) {
        super(coroutineContext, channel, true, true);
    }

    @Override
    public void O0(Throwable cause, boolean handled) {
        // A failure the channel accepts as its close cause, or one already marked handled, is not
        // passed on; only the rest reach handleCoroutineException with this context.
        if (R0().close(cause) || handled) {
            return;
        }
        CoroutineExceptionHandlerKt.handleCoroutineException(getContext(), cause);
    }


    @Override
    public void P0(Object unit) {
        closeChannel((Unit) unit);
    }

    public void closeChannel(Unit unit) {
        // Bit 1 of the mask replaces the cause with null, so normal completion closes the channel
        // without a cause; the unit value is ignored.
        SendChannel.SendChannelDefaults.close(R0(), null, 1, null);
    }

    @Override
    public boolean b() {
        return super.b();
    }
}
