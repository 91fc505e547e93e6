package app.channels;

import i7.g0_2;
import app.channels.d_2;
import app.channels.e_2;
import m6.m_2;
import p6.g_2;

public final class ChannelCoroutine extends e_2 implements ChannelCoroutineApi {
    public ChannelCoroutine(g_2 coroutineContext, d_2 channel) {
        super(coroutineContext, channel, true, true);
    }

    @Override
    public void O0(Throwable cause, boolean handled) {
        // A failure the channel accepts as its close cause, or one already marked handled, is not
        // passed on; only the rest reach g0_2.a with this context.
        if (R0().close(cause) || handled) {
            return;
        }
        g0_2.a(getContext(), cause);
    }


    @Override
    public void P0(Object unit) {
        closeChannel((m_2) unit);
    }

    public void closeChannel(m_2 unit) {
        // Bit 1 of the mask replaces the cause with null, so normal completion closes the channel
        // without a cause; the unit value is ignored.
        SendChannel.SendChannelDefaults.close(R0(), null, 1, null);
    }

    @Override
    public boolean b() {
        return super.b();
    }
}
