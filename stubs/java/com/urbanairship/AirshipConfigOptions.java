/* Stand-in for the Urban Airship push service, which can't be had: it keeps the push settings and sends nothing. */
package com.urbanairship;

/** The app's keys for the push service. */
public class AirshipConfigOptions {
    public String productionAppKey;
    public String productionAppSecret;
}
