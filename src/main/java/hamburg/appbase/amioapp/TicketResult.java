/*
 * Outcome carried by a Ticket; UNSPECIFIED is the default when none is given.
 */
package hamburg.appbase.amioapp;

public enum TicketResult {
	OK, NOT_OK, UNSPECIFIED
}
