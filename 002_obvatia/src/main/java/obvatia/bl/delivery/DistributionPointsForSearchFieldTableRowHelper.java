package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Distribution Points For Search Field Table Row Helper of the delivery domain, as its callers use it.
 */
public class DistributionPointsForSearchFieldTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public DistributionPointsForSearchFieldTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
