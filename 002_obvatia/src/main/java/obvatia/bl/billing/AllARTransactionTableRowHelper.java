package obvatia.bl.billing;

import obvatia.util.ITableRowHelper;
import java.util.ArrayList;
import java.io.Serializable;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;

/**
 * All ARTransaction Table Row Helper of the billing domain, as its callers use it.
 */
public class AllARTransactionTableRowHelper implements Serializable, ITableRowHelper {

	private static final long serialVersionUID = 1L;


	public AllARTransactionTableRowHelper(AppServer appServer, Language language) {
	}

	public ArrayList mapObjectToRow(Object object) {
		return null; // GENERATED: needs its rule
	}
}
