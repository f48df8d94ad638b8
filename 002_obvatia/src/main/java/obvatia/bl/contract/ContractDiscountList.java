package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.customer.GeneralDiscountList;

/**
 * Contract Discount List of the contract domain, as its callers use it.
 */
public class ContractDiscountList implements Serializable {

	private static final long serialVersionUID = 1L;

	private GeneralDiscountList generalDiscountList;

	public ContractDiscountList() {
	}

	public GeneralDiscountList getGeneralDiscountList() {
		return generalDiscountList;
	}

	public void setGeneralDiscountList(GeneralDiscountList generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
	}
}
