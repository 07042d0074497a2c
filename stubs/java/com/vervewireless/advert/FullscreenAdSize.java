/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

public enum FullscreenAdSize {
    PHONE("320x480"),
    TABLET("768x1024");

    private final String requestValue;

    FullscreenAdSize(String requestValue) {
        this.requestValue = requestValue;
    }

    public String getAdRequestValue() {
        return requestValue;
    }
}
