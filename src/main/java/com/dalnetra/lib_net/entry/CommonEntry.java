/*
 * Generic wrapper matching the backend's JSON envelope, with a getter and setter for each field so
 * fastjson can fill it. The success flag decides whether RequestObserver passes the object on or
 * builds an error from responseCode and message.
 */
package com.dalnetra.lib_net.entry;

/**
 * 后端返回的统一结构：{"success", "responseCode", "message", "entry"}
 */
public class CommonEntry<T> {
    /**
     * Defaults to false, so a body without a success key counts as a failure.
     */
    private boolean success;
    private int responseCode;
    private String message;
    private T entry;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getEntry() {
        return entry;
    }

    public void setEntry(T entry) {
        this.entry = entry;
    }
}
