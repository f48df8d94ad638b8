package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.garment.Flag;

/**
 * Signal Lights Position of the scan domain, as its callers use it.
 */
public class SignalLightsPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	private short position;

	public SignalLightsPosition() {
	}

	public void setPosition(short position) {
		this.position = position;
	}

	public void addEvents(int number) {
		// GENERATED: needs its rule
	}

	public void addFlags(Flag flag) {
		// GENERATED: needs its rule
	}
}
