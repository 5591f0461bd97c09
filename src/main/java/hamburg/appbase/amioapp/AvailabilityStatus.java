/*
 * Enumerates five availability outcomes, from OK through ERROR to RESET.
 */
package hamburg.appbase.amioapp;

public enum AvailabilityStatus {
    OK,
    MAIL_NOT_AVAILABLE,
    PHONE_NOT_AVAILABLE,
    ERROR,
    RESET
}
