/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** The app's version and its registration with the content server. */
public class ApiInfo {
    private final String applicationVersion;
    private final String registrationId;

    ApiInfo(String applicationVersion, String registrationId) {
        this.applicationVersion = applicationVersion;
        this.registrationId = registrationId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
