package com.drarimex.wlp.ideal.idealconnector.remote;

/**
 * Address of one send: the URL and the timeout in seconds taken from the request or the sender
 * config.
 */
public class NetAddress {

    private String url = null;
    private int timeout;

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("NetAddress URL: ");
        b.append(this.url);
        b.append("\ntimeout: ");
        b.append(this.timeout);
        return b.toString();
    }
}
