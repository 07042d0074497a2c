/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.List;

public interface LocaleListener {
    void onLocalesRecieved(List<Locale> locales);

    void onLocalesFailed(VerveError error);
}
