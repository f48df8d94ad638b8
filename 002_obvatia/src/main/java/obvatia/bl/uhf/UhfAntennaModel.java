package obvatia.bl.uhf;

import java.io.Serializable;

/**
 * Uhf Antenna Model of the uhf domain, as its callers use it.
 */
public class UhfAntennaModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object gain;
	private String name;

	public UhfAntennaModel() {
	}

	public Object getGain() {
		return gain;
	}

	public String getName() {
		return name;
	}
}
