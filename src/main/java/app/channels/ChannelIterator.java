package app.channels;

/**
 * What ReceiveChannel.iterator() returns.
 */
public interface ChannelIterator {
}
