/*
 * Adds a factory description and a legacy code to the described persistent base. The no-argument
 * constructor leaves the id to the base class, and the other passes the given id up.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObjectDesc;

public class TransactionType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String factoryDescription;
	private String legacyCode;

	public TransactionType() {
	}

	public TransactionType(long id) {
		super(id);
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}
}
