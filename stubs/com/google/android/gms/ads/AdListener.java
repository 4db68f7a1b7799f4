// A plain stand-in for the ad SDK's AdListener (an ad service, not rebuilt here): the activities
// subclass it, and since the stand-in never shows an ad, no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
