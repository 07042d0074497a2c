/* Stand-in for the ad service SDK, which can't be had: ads never fill. */
package com.vervewireless.advert;

/** An ad, as handed to click listeners. */
public class Ad {
}
