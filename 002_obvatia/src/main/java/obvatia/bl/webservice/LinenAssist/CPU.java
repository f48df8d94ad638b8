/*
 * A serializable holder of a cpID and an array of PrdU, both readable through getters only.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class CPU implements Serializable {

	private static final long serialVersionUID = 1L;

	private PrdU[] prds;
	private long cpID;

	public CPU() {
	}

	public PrdU[] getPrds() {
		return prds;
	}

	public long getcpID() {
		return cpID;
	}
}
