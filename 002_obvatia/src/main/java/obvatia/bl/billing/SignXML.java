/*
 * A serializable pair of a signBmp byte array and a stopID; getSignBmp returns the stored array
 * itself, not a copy.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class SignXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] signBmp;
	private long stopID;

	public SignXML() {
	}

	public byte[] getSignBmp() {
		return signBmp;
	}

	public long getStopID() {
		return stopID;
	}
}
