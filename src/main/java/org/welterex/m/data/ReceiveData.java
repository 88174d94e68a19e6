/*
 * Holds the common server reply (api, result code and a list of strings), with a reader for one
 * list item that checks bounds.
 */
package org.welterex.m.data;

/** The server's common answer: a result code, an optional api value and a list of values. */
public class ReceiveData {
    private String api;
    private String result;
    private String[] info;

    public ReceiveData(String api, String result, String[] info) {
        this.api = api;
        this.result = result;
        this.info = info;
    }

    public String getApi() {
        return api;
    }

    public String getResult() {
        return result;
    }

    public String[] getInfo() {
        return info;
    }

    /** The i-th value, or null when the answer has fewer. */
    public String getInfo(int i) {
        // With two values, getInfo(1) gives the second and getInfo(2) gives null. A null info also
        // gives null.
        return info != null && i < info.length ? info[i] : null;
    }
}
