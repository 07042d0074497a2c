/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

public class AdError {
    @Override
    public String toString() {
        return "no ad service";
    }
}
