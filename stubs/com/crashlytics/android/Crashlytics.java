package com.crashlytics.android;

/**
 * Stand-in for Crashlytics crash reporting, a service that can't be had here: it reports nothing.
 */
public class Crashlytics {
}
