/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

public class AdResponse {
    /** No ad is ever returned. */
    public boolean isEmpty() {
        return true;
    }
}
