/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** Changes on the server that the app must act on. */
public interface CapiStatusListener {
    void reregistrationRequired();

    void updateAvailable();

    void hiearachyUpdated();
}
