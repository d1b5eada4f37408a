package com.lanrovio.lejaproject;

public final class R {
}
