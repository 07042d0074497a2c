/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.List;

public interface RegistrationListener {
    void onRegistrationFinished();

    void onRegistrationFailed(VerveError error);

    /** The server offers several editions and none is chosen yet. */
    void onRegistrationLocaleNeeded(List<Locale> locales);
}
