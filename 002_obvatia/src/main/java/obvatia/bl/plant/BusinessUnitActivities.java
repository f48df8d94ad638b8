/*
 * An activity as held by one business unit. It extends Activity with the unit that has the
 * activity, the unit that invoices it, a link to internal activities, and the dbFlag that IPOChild
 * requires.
 */
package obvatia.bl.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.product.Activity;

public class BusinessUnitActivities extends Activity implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank character; setDbFlag is the only member here that changes it.
	 */
	private char dbFlag = ' ';
	private InternalBUActivities internalBUActivities;
	private BusinessUnit invoicedbyBussinesUnit;
	/** the business unit that has the activity */
	private BusinessUnit businessUnit;

	/**
	 * The only constructor, so every instance is made with an ID that is passed to Activity.
	 */
	public BusinessUnitActivities(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InternalBUActivities getInternalBUActivities() {
		return internalBUActivities;
	}

	public void setInternalBUActivities(InternalBUActivities internalBUActivities) {
		this.internalBUActivities = internalBUActivities;
	}

	public BusinessUnit getInvoicedbyBussinesUnit() {
		return invoicedbyBussinesUnit;
	}

	public void setInvoicedbyBussinesUnit(BusinessUnit invoicedbyBussinesUnit) {
		this.invoicedbyBussinesUnit = invoicedbyBussinesUnit;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}
}
