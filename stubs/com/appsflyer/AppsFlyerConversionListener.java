/*
 * Stand-in for the AppsFlyer SDK's conversion listener type; the stand-in never calls it.
 */
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
