// Stand-in for the channel library's ChannalInfo (com.vivounion.ic.channelunit.item): the channel
// read from an apk, or the exception that stopped the read.
package com.vivounion.ic.channelunit.item;

public class ChannalInfo {

    private final String channel;
    public Exception mException;

    public ChannalInfo(String channel, Exception exception) {
        this.channel = channel;
        this.mException = exception;
    }

    public boolean isRight() {
        return mException == null && channel != null && !channel.isEmpty();
    }

    public String getChannel() {
        return channel;
    }
}
