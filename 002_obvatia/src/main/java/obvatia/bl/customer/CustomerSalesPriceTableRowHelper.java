package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.session.AppServer;

/**
 * Customer Sales Price Table Row Helper of the customer domain, as its callers use it.
 */
public class CustomerSalesPriceTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerSalesPriceTableRowHelper(AppServer appServer, String text, Language language, boolean flag, boolean flag2, boolean flag3) {
	}

	public Object mapObjectToRow(GenericPrice genericPrice) {
		return null; // GENERATED: needs its rule
	}
}
