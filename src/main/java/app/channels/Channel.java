package app.channels;

/**
 * The channel a ChannelCoroutine is built over and closes: both its send and receive sides.
 */
public interface Channel extends SendChannel, ReceiveChannel {
}
