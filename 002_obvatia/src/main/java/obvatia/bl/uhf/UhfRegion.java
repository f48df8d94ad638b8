/*
 * Describes a UHF region with a name, a maximum power and a flag that disables fixed frequency
 * mode.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UhfRegion extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean disableFixedFreqMode;
	private int maxPower;
	private String name;

	/**
	 * The only constructor, so every region is built with an id that is passed to
	 * PersistentObject.
	 */
	public UhfRegion(long id) {
		super(id);
	}

	public boolean isDisableFixedFreqMode() {
		return disableFixedFreqMode;
	}

	public void setDisableFixedFreqMode(boolean disableFixedFreqMode) {
		this.disableFixedFreqMode = disableFixedFreqMode;
	}

	public int getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(int maxPower) {
		this.maxPower = maxPower;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
