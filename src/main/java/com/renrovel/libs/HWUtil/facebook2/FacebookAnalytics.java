package com.renrovel.libs.HWUtil.facebook2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.a.h;
import com.facebook.p;
import com.renrovel.libs.HWUtil.analytics.AnalyticsSink;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Analytics sink that forwards events to the Facebook SDK logger. The logger is created only in
 * start(), so flush and every log method need start() to have run first.
 */
public class FacebookAnalytics implements AnalyticsSink {
    public static final String NAME = "FacebookAnalytics";
    private h logger;
    private Context context;

    /**
     * @param context
     * @param application
     */
    public FacebookAnalytics(Context context, Application application) {
        this.context = context;

        // init
        p.a(this.context.getApplicationContext());

        // The SDK is initialised in the constructor, before start() asks for a logger, so creating
        // the instance must come first.
        h.a(application);
    }

    @Override
    public void start() {
        // init
        logger = h.c(context);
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
        logger.b();
    }

    @Override
    public void logEvent(String s) {
        logger.a(s);
    }

    @Override
    public void logEvent(String s, Bundle bundle) {
        logger.a(s, bundle);
    }

    /**
     * @param decimal
     * @param currency
     */
    public void logPurchase(BigDecimal decimal, Currency currency) {
        logger.a(decimal, currency);
    }

    /**
     * @param decimal
     * @param currency
     * @param bundle
     */
    public void logPurchase(BigDecimal decimal, Currency currency, Bundle bundle) {
        logger.a(decimal, currency, bundle);
    }
}
