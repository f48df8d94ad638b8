/*
 * Cost price list with a code, description, currency, active flag, price and service types, and
 * its detail lines. The three business-unit links are typed as Object, so any value is accepted
 * and readers must cast what they get. The details list and each CostPriceListDetail's
 * costPriceList field are set independently, and setting one does not update the other.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;

public class CostPriceList extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private ArrayList costPriceListDetails;
	private Currency currency;
	private String description;
	/**
	 * Held as Object; the stored type depends on the caller, and getInternalProcessBu returns it
	 * without any check.
	 */
	private Object internalProcessBu;
	private Object invoiceBu;
	/**
	 * pricetype and serviceType are plain int codes, 0 until set; no range is checked.
	 */
	private int pricetype;
	private Object processBu;
	private int serviceType;

	public CostPriceList() {
	}

	public CostPriceList(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return code;
	}

	public ArrayList getCostPriceListDetails() {
		return costPriceListDetails;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public Object getInternalProcessBu() {
		return internalProcessBu;
	}

	public void setInternalProcessBu(Object internalProcessBu) {
		this.internalProcessBu = internalProcessBu;
	}

	public Object getInvoiceBu() {
		return invoiceBu;
	}

	public void setInvoiceBu(Object invoiceBu) {
		this.invoiceBu = invoiceBu;
	}

	public int getPricetype() {
		return pricetype;
	}

	public void setPricetype(int pricetype) {
		this.pricetype = pricetype;
	}

	public Object getProcessBu() {
		return processBu;
	}

	public void setProcessBu(Object processBu) {
		this.processBu = processBu;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCostPriceListDetails(ArrayList costPriceListDetails) {
		this.costPriceListDetails = costPriceListDetails;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
}
