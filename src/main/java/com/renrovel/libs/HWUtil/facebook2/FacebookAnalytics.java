/*
 * Forwards analytics events and purchases to the Facebook app events logger. The constructor
 * initializes the SDK with the application context and activates app event tracking. Start then
 * creates the logger that every logging and flush call uses, so start must run before any of them.
 */
package com.renrovel.libs.HWUtil.facebook2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.renrovel.libs.HWUtil.analytics.AnalyticsSink;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookAnalytics implements AnalyticsSink {
    public static final String NAME = "FacebookAnalytics";
    /**
     * Null until start runs; each start call replaces it with a new logger for the stored context.
     */
    private AppEventsLogger logger;
    private Context context;

    /**
     * @param context
     * @param application
     */
    public FacebookAnalytics(Context context, Application application) {
        this.context = context;

        // init
        FacebookSdk.sdkInitialize(this.context.getApplicationContext());

        AppEventsLogger.activateApp(application);
    }

    @Override
    public void start() {
        // init
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void stop() {
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void flush() {
        logger.flush();
    }

    @Override
    public void logEvent(String s) {
        logger.logEvent(s);
    }

    @Override
    public void logEvent(String s, Bundle bundle) {
        logger.logEvent(s, bundle);
    }

    /**
     * @param decimal
     * @param currency
     */
    public void logPurchase(BigDecimal decimal, Currency currency) {
        // Not part of the sink interface, so callers need a FacebookAnalytics reference to record
        // purchases; amount and currency are passed on unchanged.
        logger.logPurchase(decimal, currency);
    }

    /**
     * @param decimal
     * @param currency
     * @param bundle
     */
    public void logPurchase(BigDecimal decimal, Currency currency, Bundle bundle) {
        logger.logPurchase(decimal, currency, bundle);
    }
}
