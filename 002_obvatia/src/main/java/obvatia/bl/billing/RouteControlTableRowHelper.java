package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.customer.Language;

/**
 * Route Control Table Row Helper of the billing domain, as its callers use it.
 */
public class RouteControlTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public RouteControlTableRowHelper(Language language) {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
