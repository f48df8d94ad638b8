/*
 * Persistent correction type for invoices, with a description from its base class, a code, active
 * and debit flags, a factory description and a sequence number, each with a getter and a setter.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class InvoiceCorrectionType extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private boolean debit;
	private String factoryDescription;
	private int sequenceNumber;

	public InvoiceCorrectionType() {
	}

	/**
	 * Passes the ID to the PersistentObjectDesc constructor; the other fields stay at their
	 * defaults (false, null, 0) until set.
	 */
	public InvoiceCorrectionType(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDebit(boolean debit) {
		this.debit = debit;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isDebit() {
		return debit;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}
}
