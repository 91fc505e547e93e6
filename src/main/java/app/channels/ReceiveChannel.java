package app.channels;

import java.util.concurrent.CancellationException;

import app.channels.f_2;
import kotlin.coroutines.Continuation;

public interface ReceiveChannel {

    Object receive(Continuation continuation);

    void cancel(CancellationException cancellationException);

    f_2 iterator();

    /**
     * Unlike receive, this takes no continuation argument and returns directly.
     */
    Object tryReceive();
}
