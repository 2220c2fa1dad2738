/*
 * Builds the action string for an I/O port pulse by appending symbols in call order. build turns
 * the text into an immutable scheme whose toStringFormat returns it unchanged.
 */
package com.dortedex.lib.vapix3.io;

/**
 * An I/O port action in VAPIX port.cgi form: "/" activates the port, "\" deactivates it and a
 * number waits that many milliseconds, e.g. "/5000\" for a five second pulse.
 */
public class VapixIOPortActionPulseScheme {
    private final String action;

    private VapixIOPortActionPulseScheme(String action) {
        this.action = action;
    }

    public String toStringFormat() {
        return action;
    }

    /**
     * Each call appends to one shared buffer and returns the same builder; build can be called
     * again and sees everything appended so far.
     */
    public static class Builder {
        private final StringBuilder action = new StringBuilder();

        public Builder pulseUp() {
            action.append('/');
            return this;
        }

        public Builder pulseDown() {
            action.append('\\');
            return this;
        }

        /**
         * Appends the decimal digits as given, with no separator or range check, so a negative
         * value also appends its minus sign.
         */
        public Builder delay(int millis) {
            action.append(millis);
            return this;
        }

        public VapixIOPortActionPulseScheme build() {
            return new VapixIOPortActionPulseScheme(action.toString());
        }
    }
}
