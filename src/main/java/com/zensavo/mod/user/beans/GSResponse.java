package com.zensavo.mod.user.beans;

/**
 * A successful DCP answer and the item it carries.
 */
public class GSResponse<T> extends GSNetworkResponse {

    private final T item;

    public GSResponse(int httpStatusCode, T item) {
        super(httpStatusCode);
        this.item = item;
    }

    public T getItem() {
        return item;
    }
}
