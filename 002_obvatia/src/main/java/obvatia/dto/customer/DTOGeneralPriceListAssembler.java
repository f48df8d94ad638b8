package obvatia.dto.customer;

import java.io.Serializable;
import obvatia.bl.customer.GeneralPriceList;

/**
 * DTOGeneral Price List Assembler of the customer domain, as its callers use it.
 */
public class DTOGeneralPriceListAssembler implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOGeneralPriceListAssembler() {
	}

	public static DTOGeneralPriceList createDTOGeneralPriceList(GeneralPriceList generalPriceList) {
		return null; // GENERATED: needs its rule
	}
}
