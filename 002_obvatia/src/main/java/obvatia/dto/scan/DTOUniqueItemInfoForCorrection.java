/*
 * Exposes a unique item's id, its primary id string and a scannedCorrection flag through getters
 * only, so the values arrive by deserialization or reflection and read 0, null and false until
 * then.
 */
package obvatia.dto.scan;

import java.io.Serializable;

public class DTOUniqueItemInfoForCorrection implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String primaryId;
	private boolean scannedCorrection;

	public DTOUniqueItemInfoForCorrection() {
	}

	public long getID() {
		return id;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public boolean isScannedCorrection() {
		return scannedCorrection;
	}
}
