/*
 * Keeps the one view a presenter drives: attachView stores it, detachView and destroy clear it,
 * and isViewAttached reports whether one is set.
 */
package com.renrovel.cast.presenter;

public abstract class BasePresenter<T extends MvpView> implements Presenter<T> {

  protected T view;

  @Override
  public void attachView(T mvpView) {
    this.view = mvpView;
  }

  @Override
  public void detachView() {
    this.view = null;
  }

  public T getView() {
    return view;
  }

  protected boolean isViewAttached() {
    return view != null;
  }

  @Override
  public void destroy() {
    this.view = null;
  }
}
