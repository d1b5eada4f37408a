package com.renrovel.cast.Controllers.navigation;

import android.location.Location;

import com.renrovel.cast.presenter.MvpView;
import com.renrovel.cast.presenter.Presenter;

import java.util.HashMap;
import java.util.List;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGo.Models.jni.Route;

/**
 * The navigation screen's MVP contract: NavigationController is the view, NavigationPresenter
 * the presenter.
 */
public interface NavigationContract {

    /** What the presenter asks of the navigation screen. */
    interface NavigationViewCallbacks extends MvpView {
        void showRouteSelection(List routes, int bestRoute, Location startLocation);

        void showRoute(List routes, Location startLocation);

        void showTrack(HWGeoTrack track, Location startLocation);

        void showAddresses(List addresses);

        void showExtraPanel();

        void hideExtraPanel();

        void showCurrentPositionButton();

        void hideCurrentPositionButton();

        void showHomeButton();

        void showWorkButton();

        void showHomeAddress(List addresses);

        void showWorkAddress(List addresses);

        void hideHomeButton();

        void hideWorkButton();

        void openSearch();

        void onError(Error error);

        void showToast(String text);

        void showToast(int textId);

        void showBackButton();

        void hideBackButton();

        void resetNavigation();

        void onLocationUpdate(Location location);

        void onLocationUpdateSilently(Location location);
    }

    /** What the navigation screen asks of its presenter. */
    interface NavigationActions extends Presenter<NavigationViewCallbacks> {
        boolean isViewAttached();

        void onStart();

        void onStop();

        void loadHomeAndWorkAddresses();

        void handleAddresses(HashMap<String, Object> result);

        void onNavigationActiveChanged(boolean isActive);

        void onLocationUpdate(Location location);

        void onTrackLocation(Location location);

        void onRouteLocation(Location location);

        void clearRoute();

        void onNavigationStopped();

        void stopNavigation();

        void refreshView();

        void toggleVoice();

        boolean isVoiceEnabled();

        boolean hasVoiceSupport();

        void startNavigation(Route route);

        void confirmAddress();

        void dismissRouting();

        void refreshRoute();

        void routeToHome();

        void routeToWork();
    }
}
