/*
 * Persistent record of one kind of ledger account: an active flag, a code and a factory
 * description, added to what PersistentObjectDesc already carries. It only holds values; nothing
 * here checks or derives one.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class LedgerAccountType extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String factoryDescription;

	public LedgerAccountType() {
	}

	/**
	 * Builds the object for an ID that is already known, passed on to the superclass.
	 */
	public LedgerAccountType(long id) {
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

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}
}
