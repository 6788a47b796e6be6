// Stand-in for the IMA (Interactive Media Ads) SDK, which no registry serves: why no ad is shown.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    private final int errorCodeNumber;

    public AdError(int errorCodeNumber, String message) {
        super(message);
        this.errorCodeNumber = errorCodeNumber;
    }

    public int getErrorCodeNumber() {
        return errorCodeNumber;
    }
}
