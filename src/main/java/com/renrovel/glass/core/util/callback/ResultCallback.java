package com.renrovel.glass.core.util.callback;

public interface ResultCallback<T> {

    void onResult(T result);

}
