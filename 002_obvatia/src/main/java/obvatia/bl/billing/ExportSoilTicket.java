package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.callback.CallbackObject;

/**
 * Export Soil Ticket of the billing domain, as its callers use it.
 */
public class ExportSoilTicket implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportSoilTicket() {
	}

	public void exportSoilTicketsFromRouteControlList(CallbackObject callbackObject, ArrayList arrayList, boolean flag, String text) {
		// GENERATED: needs its rule
	}
}
