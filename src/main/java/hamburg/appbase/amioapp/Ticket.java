/*
 * Event passed to change listeners. It carries a TicketType, an optional payload whose type
 * depends on the event (such as a profile id String for PROFILE_IMAGE_UPDATED), and a result that
 * defaults to UNSPECIFIED.
 */
package hamburg.appbase.amioapp;

public class Ticket {
	public TicketType type;
	public Object payload = null;
	public TicketResult result = TicketResult.UNSPECIFIED;

	public Ticket(TicketType aType) {
		type = aType;
	}

	public Ticket(TicketType aType, TicketResult aResult) {
		type = aType;
		result = aResult;
	}

	public Ticket(TicketType aType, Object aPayload) {
		type = aType;
		payload = aPayload;
	}

	public Ticket(TicketType aType, Object aPayload, TicketResult aResult) {
		type = aType;
		payload = aPayload;
		result = aResult;
	}

	@Override public String toString() {
		return "Ticket{" + "type=" + type + ", payload=" + payload + ", result=" + result + '}';
	}
}
