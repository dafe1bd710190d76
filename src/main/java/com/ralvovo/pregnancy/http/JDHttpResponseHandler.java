package com.ralvovo.pregnancy.http;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.bean.BaseBean;

/**
 * Receives one request's answer on the main thread, parsed with the TypeReference it was given.
 */
public class JDHttpResponseHandler<T> {
    final TypeReference<BaseBean<T>> typeReference;

    public JDHttpResponseHandler(TypeReference<BaseBean<T>> typeReference) {
        this.typeReference = typeReference;
    }

    public void onRequestCallback(BaseBean<T> result) {
    }
}
