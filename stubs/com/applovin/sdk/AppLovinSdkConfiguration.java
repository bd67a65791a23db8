// Stand-in for AppLovin's AppLovinSdkConfiguration: what an initialized SDK reports (nothing is read).
package com.applovin.sdk;

/**
 * Unlike AppLovin's configuration, this offers no country code or consent state to read.
 */
public class AppLovinSdkConfiguration {
}
