/*
 * Marker type with no members that bounds the view types presenters accept.
 */
package com.renrovel.cast.presenter;

public interface MvpView {
}
