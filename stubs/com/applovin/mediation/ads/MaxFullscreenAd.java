// Stand-in helper shared by MaxInterstitialAd and MaxRewardedAd: one full-screen ad unit, no
// network. A load makes the ad ready; showing a ready ad displays it, and the user watches it to
// the end and closes it. Listener calls come later on the main thread, as the SDK's do.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    private final String tag = getClass().getSimpleName();
    final MaxAd ad;
    MaxAdListener listener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format, Context context) {
        ad = new MaxAd(adUnitId, format);
        Log.i(tag, "created for unit " + adUnitId + " in " + context);
    }

    /**
     * Every load succeeds here, whereas the SDK can call onAdLoadFailed instead; this stub never
     * calls that, nor onAdClicked.
     */
    public void loadAd() {
        Log.i(tag, "loadAd " + ad.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        final boolean shown = ready;
        ready = false;
        Log.i(tag, "showAd " + ad.getAdUnitId() + (shown ? "" : ": no ad loaded"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                listener.onAdDisplayFailed(ad, new MaxError("no ad loaded"));
                return;
            }
            listener.onAdDisplayed(ad);
            onWatched();
            listener.onAdHidden(ad);
        });
    }

    /**
     * Runs between display and hide, once the ad has been watched to the end.
     */
    void onWatched() {
    }
}
