package com.renrovel.glass.common.util.callback;

public interface VoidCallback {

    void call();

}
