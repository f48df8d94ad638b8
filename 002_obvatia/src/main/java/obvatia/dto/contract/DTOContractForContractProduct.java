/*
 * Holds the contract settings that matter when working on a contract product. There are five
 * booleans: automatic sales, internet ordering, merchandise buyout charge, soil count and split
 * invoices per activity. There are also three int settings: charge loss for pool items, charge
 * loss for unique pool days, and customerRelated. Each is set and read through a plain setter and
 * getter, with no checks between fields. The primitives start at false or 0, so those values also
 * stand for "not set".
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class DTOContractForContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean allowAutomaticSales;
	/**
	 * These two ints and customerRelated are codes or counts passed through as they are; nothing
	 * here limits their range.
	 */
	private int chargeLossForPoolItems;
	private int chargeLossForUniquePoolDays;
	private int customerRelated;
	private boolean internetOrdering;
	private boolean merchandiseBuyoutCharge;
	private boolean soilCount;
	private boolean splitInvoicesPerActivity;

	public DTOContractForContractProduct(long id) {
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public int getChargeLossForPoolItems() {
		return chargeLossForPoolItems;
	}

	public void setChargeLossForPoolItems(int chargeLossForPoolItems) {
		this.chargeLossForPoolItems = chargeLossForPoolItems;
	}

	public int getChargeLossForUniquePoolDays() {
		return chargeLossForUniquePoolDays;
	}

	public void setChargeLossForUniquePoolDays(int chargeLossForUniquePoolDays) {
		this.chargeLossForUniquePoolDays = chargeLossForUniquePoolDays;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}
}
