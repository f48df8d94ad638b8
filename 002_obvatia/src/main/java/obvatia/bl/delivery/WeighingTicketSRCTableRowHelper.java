package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.Language;

/**
 * Weighing Ticket SRCTable Row Helper of the delivery domain, as its callers use it.
 */
public class WeighingTicketSRCTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public WeighingTicketSRCTableRowHelper(Language language) {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
