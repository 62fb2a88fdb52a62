// Stand-in for the ad service's AdRequest, which is not rebuilt here (see README): a request
// carries nothing, since the stand-in serves a blank ad.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
