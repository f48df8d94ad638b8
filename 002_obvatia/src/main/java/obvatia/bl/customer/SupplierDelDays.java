/*
 * Child record pairing a Supplier with a number of days. The value is stored without checks, so
 * zero or negative days are accepted, and dbFlag starts as a space like the other child records
 * here.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

public class SupplierDelDays extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private int days;
	private char dbFlag = ' ';
	private Supplier supplier;

	public SupplierDelDays() {
	}

	public SupplierDelDays(long id) {
		super(id);
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
