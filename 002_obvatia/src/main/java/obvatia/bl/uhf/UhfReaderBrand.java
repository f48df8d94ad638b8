/*
 * Carries only a name beyond PersistentObject; UhfReaderModel refers to one brand through its
 * uhfBrand field.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A brand of UHF readers.
 */
public class UhfReaderBrand extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;

	public UhfReaderBrand() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
