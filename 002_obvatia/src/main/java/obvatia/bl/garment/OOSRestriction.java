/*
 * Holds an OOS restriction as a described record with a description and a factory description,
 * built like OOSAction but without its ID constants.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class OOSRestriction extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String description;
	private String factoryDescription;

	public OOSRestriction() {
	}

	public OOSRestriction(long id) {
		super(id);
	}

	/** The description in the session's language, as the server read it. */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}
}
