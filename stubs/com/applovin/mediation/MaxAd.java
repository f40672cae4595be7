// Stand-in for AppLovin MAX's ad: the unit and format it was made for. No network serves it, so
// it names the stand-in as its network, has no placement (none is given to showAd) and earns 0.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public String getPlacement() {
        return null;
    }

    public double getRevenue() {
        return 0.0;
    }
}
