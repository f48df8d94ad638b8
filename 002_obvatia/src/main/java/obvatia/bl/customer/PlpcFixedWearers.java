/*
 * Records, for one ProductListPerCustomer and CostCenter, a fixed number of wearers and of changes
 * over a period from startDate to endDate. It is a persistent child record whose dbFlag starts as
 * a space. It names PersistentObject by its full package name instead of importing it, and all
 * values pass through plain accessors.
 */
package obvatia.bl.customer;

import java.util.Date;

import obvatia.bl.IPOChild;

public class PlpcFixedWearers extends obvatia.bl.PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;
	private char dbFlag = ' ';
	/**
	 * Both dates are java.util.Date references stored without copying; nothing checks that either
	 * is set or that the end is not before the start.
	 */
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

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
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

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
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
