/*
 * Wraps a single GeneralDiscountList; unlike the PersistentObject subclasses in this package it
 * implements Serializable directly and carries no id.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.customer.GeneralDiscountList;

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
