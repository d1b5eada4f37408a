/*
 * Lifecycle a presenter follows: start, attach or detach a view, then destroy.
 */
package com.renrovel.cast.presenter;

public interface Presenter<V extends MvpView> {
  void start();
  void attachView(V mvpView);
  void detachView();
  void destroy();
}
