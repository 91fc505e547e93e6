package app.channels;

import java.util.concurrent.CancellationException;

import app.channels.f_2;
import p6.d_2;

public interface ReceiveChannel {

    Object receive(d_2 continuation);

    void cancel(CancellationException cancellationException);

    f_2 iterator();

    /**
     * Unlike receive, this takes no continuation argument and returns directly.
     */
    Object tryReceive();
}
