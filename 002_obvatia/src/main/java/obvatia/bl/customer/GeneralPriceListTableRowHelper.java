package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.dto.customer.DTOGeneralPriceList;

/**
 * General Price List Table Row Helper of the customer domain, as its callers use it.
 */
public class GeneralPriceListTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public GeneralPriceListTableRowHelper() {
	}

	public Object getValueAtColumn(DTOGeneralPriceList dtoGeneralPriceList, int number) {
		return null; // GENERATED: needs its rule
	}
}
