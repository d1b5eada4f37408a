package com.renrovel.cast.BLL.Route;

import java.util.ArrayList;
import java.util.List;

import objc.HWGo.Models.jni.Route;

/**
 * Keeps the routes found for the last search and the one being driven, shared by the navigation
 * screen, the dashboard and the music screen through the data context
 * ("CommonDataContextKeyRouteKeeper").
 */
public class RouteKeeper {

    private List<Route> routes = new ArrayList<>();
    private Route currentRoute;

    public List<Route> getRoutes() {
        return routes;
    }

    /** A null list clears the found routes; the current route stays. */
    public void setRoutes(List<Route> routes) {
        this.routes = routes != null ? new ArrayList<>(routes) : new ArrayList<>();
    }

    public Route getCurrentRoute() {
        return currentRoute;
    }

    public void setCurrentRoute(Route currentRoute) {
        this.currentRoute = currentRoute;
    }

    public boolean hasCurrentRoute() {
        return currentRoute != null;
    }

    public void clear() {
        routes = new ArrayList<>();
        currentRoute = null;
    }
}
