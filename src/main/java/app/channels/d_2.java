package app.channels;

/**
 * The channel a ChannelCoroutine is built over and closes: both its send and receive sides.
 */
public interface d_2 extends SendChannel, ReceiveChannel {
}
