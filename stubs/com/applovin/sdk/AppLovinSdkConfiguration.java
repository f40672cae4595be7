// Stand-in for AppLovin's SDK configuration handed to the init listener; the project reads
// nothing from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
