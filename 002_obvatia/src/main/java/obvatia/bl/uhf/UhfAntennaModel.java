/*
 * Names an antenna model and keeps its gain as a double; UhfAntennaConfiguration points to one
 * such model per antenna.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UhfAntennaModel extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double gain;
	private String name;

	public UhfAntennaModel() {
	}

	public double getGain() {
		return gain;
	}

	public String getName() {
		return name;
	}

	public void setGain(double gain) {
		this.gain = gain;
	}

	public void setName(String name) {
		this.name = name;
	}
}
