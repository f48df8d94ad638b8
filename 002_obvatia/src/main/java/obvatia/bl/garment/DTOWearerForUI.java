/*
 * Pairs a Wearer with one boolean status flag for display, as a serializable holder filled through
 * its two setters.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class DTOWearerForUI implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean statusInCircForUI;

	private Wearer wearer;

	public DTOWearerForUI() {
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public void setStatusInCircForUI(boolean statusInCircForUI) {
		this.statusInCircForUI = statusInCircForUI;
	}
}
