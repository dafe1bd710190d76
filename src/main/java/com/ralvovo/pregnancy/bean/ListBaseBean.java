/*
 * Wraps one page of a paged list: result holds the items of type T, and hasNext, false by default,
 * tells whether another page can be requested.
 */
package com.ralvovo.pregnancy.bean;

import java.io.Serializable;

public class ListBaseBean<T> implements Serializable {
    private T result;
    private boolean hasNext;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
