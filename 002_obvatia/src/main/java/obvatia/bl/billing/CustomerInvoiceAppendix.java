package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Customer Invoice Appendix of the billing domain, as its callers use it.
 */
public class CustomerInvoiceAppendix extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private char dbFlag = ' ';

	public CustomerInvoiceAppendix() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
