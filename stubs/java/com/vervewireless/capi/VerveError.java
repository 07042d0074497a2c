/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

/** Why a request failed; the cause names the app's string resource that explains it. */
public class VerveError {

    public enum Cause {
        NetworkError("error_101"),
        RegistrationError("error_102"),
        OopsSomethingWentWrong("error_888");

        private final String errorId;

        Cause(String errorId) {
            this.errorId = errorId;
        }

        public String getErrorId() {
            return errorId;
        }
    }

    private final Cause cause;

    public VerveError(Cause cause) {
        this.cause = cause;
    }

    public Cause getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "VerveError: " + cause;
    }
}
