/*
 * Maps each card brand to a security-code length, a help text and two CSS style-class names, one
 * for a dark icon and one for a light icon. Each constant overrides all four abstract methods, so
 * a new brand must implement all four. UNKNOWN reuses the Visa icon classes.
 */
package uk.co.pelmedor.desktop.crmshell.model;

public enum CreditCardType {

    /**
     * Fallback for an unrecognised brand; its help text names no position on the card.
     */
    UNKNOWN {
        @Override
        public int getSecurityCodeDigits() {
            // No real code has this many digits, so a check for an exact length against this value
            // never matches, while an upper-bound check never rejects.
            return Integer.MAX_VALUE;
        }

        @Override
        public String getSecurityCodeHelp() {
            return "Security code on your card.";
        }

        @Override
        public String getDarkIconClass() {
            return "visa-dark-icon";
        }

        @Override
        public String getLightIconClass() {
            return "visa-light-icon";
        }
    },

    VISA {
        @Override
        public int getSecurityCodeDigits() {
            return 3;
        }

        @Override
        public String getSecurityCodeHelp() {
            return "The last 3 digits on the back.";
        }

        @Override
        public String getDarkIconClass() {
            return "visa-dark-icon";
        }

        @Override
        public String getLightIconClass() {
            return "visa-light-icon";
        }
    },

    /**
     * The only brand here with a 4-digit code on the front; every other known brand uses 3 digits
     * on the back.
     */
    AMERICAN_EXPRESS {
        @Override
        public int getSecurityCodeDigits() {
            return 4;
        }

        @Override
        public String getSecurityCodeHelp() {
            return "The 4 digits on the front.";
        }

        @Override
        public String getDarkIconClass() {
            return "amex-dark-icon";
        }

        @Override
        public String getLightIconClass() {
            return "amex-light-icon";
        }
    },

    MASTER_CARD {
        @Override
        public int getSecurityCodeDigits() {
            return 3;
        }

        @Override
        public String getSecurityCodeHelp() {
            return "The last 3 digits on the back.";
        }

        @Override
        public String getDarkIconClass() {
            return "master-dark-icon";
        }

        @Override
        public String getLightIconClass() {
            return "master-light-icon";
        }
    },

    DINERS {
        @Override
        public int getSecurityCodeDigits() {
            return 3;
        }

        @Override
        public String getSecurityCodeHelp() {
            return "The last 3 digits on the back.";
        }

        @Override
        public String getDarkIconClass() {
            return "diners-dark-icon";
        }

        @Override
        public String getLightIconClass() {
            return "diners-light-icon";
        }
    },

    DISCOVER {
        @Override
        public int getSecurityCodeDigits() {
            return 3;
        }

        @Override
        public String getSecurityCodeHelp() {
            return "The last 3 digits on the back.";
        }

        @Override
        public String getDarkIconClass() {
            return "discover-dark-icon";
        }

        @Override
        public String getLightIconClass() {
            return "discover-light-icon";
        }
    };

    /**
     * Expected number of security-code digits: 3 or 4 for the known brands, Integer.MAX_VALUE for
     * UNKNOWN.
     */
    public abstract int getSecurityCodeDigits();

    public abstract String getSecurityCodeHelp();

    /**
     * Returns a style-class name rather than an image; UNKNOWN and VISA return the same pair of
     * names.
     */
    public abstract String getDarkIconClass();

    public abstract String getLightIconClass();


}
