/*
 * Persistent multi-read exception reason, built from a known ID and carrying a factory description
 * that stays null until set.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class MultiReadExceptionReason extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String factoryDescription;

	public MultiReadExceptionReason(long id) {
		super(id);
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}
}
