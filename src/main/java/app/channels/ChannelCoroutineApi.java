package app.channels;

import i7.h0_2;

/**
 * One type carrying both the h0_2 contract and the SendChannel operations.
 */
public interface ChannelCoroutineApi extends h0_2, SendChannel {
}
