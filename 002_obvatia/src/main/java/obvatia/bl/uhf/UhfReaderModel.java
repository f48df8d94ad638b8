package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

/**
 * A model of UHF reader of a brand, with the highest receive sensitivity it reaches.
 */
public class UhfReaderModel extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private UhfReaderBrand uhfBrand;
	private int maxSensitivity;

	public UhfReaderModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UhfReaderBrand getUhfBrand() {
		return uhfBrand;
	}

	public void setUhfBrand(UhfReaderBrand uhfBrand) {
		this.uhfBrand = uhfBrand;
	}

	public int getMaxSensitivity() {
		return maxSensitivity;
	}

	public void setMaxSensitivity(int maxSensitivity) {
		this.maxSensitivity = maxSensitivity;
	}
}
