package obvatia.bl.customer;

import java.util.Date;

/**
 * Plpc Fixed Wearers of the customer domain, as its callers use it.
 */
public class PlpcFixedWearers extends obvatia.bl.PersistentObject {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;
	private Date endDate;
	private int nrOfChanges;
	private int nrOfWearers;
	private ProductListPerCustomer productListPerCustomer;
	private Date startDate;

	public PlpcFixedWearers() {
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getNrOfChanges() {
		return nrOfChanges;
	}

	public int getNrOfWearers() {
		return nrOfWearers;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setNrOfChanges(int nrOfChanges) {
		this.nrOfChanges = nrOfChanges;
	}

	public void setNrOfWearers(int nrOfWearers) {
		this.nrOfWearers = nrOfWearers;
	}
}
