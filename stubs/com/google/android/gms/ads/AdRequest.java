// A plain stand-in for the ad SDK's AdRequest (an ad service, not rebuilt here): a request holds
// nothing, since no ad server is called.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
