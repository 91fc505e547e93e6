package app.channels;

import kotlinx.coroutines.CoroutineScope;

/**
 * One type carrying both the CoroutineScope contract and the SendChannel operations.
 */
public interface ChannelCoroutineApi extends CoroutineScope, SendChannel {
}
