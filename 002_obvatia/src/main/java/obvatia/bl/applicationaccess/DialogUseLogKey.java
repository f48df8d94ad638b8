package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * What identifies the open instances of a dialog in the server's dialog use map: the plant, the
 * workstation, the system user and the dialog.
 */
public class DialogUseLogKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long plantID;
	private final long workstationID;
	private final long systemUserID;
	private final long dialogID;

	public DialogUseLogKey(long plantID, long workstationID, long systemUserID, long dialogID) {
		this.plantID = plantID;
		this.workstationID = workstationID;
		this.systemUserID = systemUserID;
		this.dialogID = dialogID;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DialogUseLogKey))
			return false;
		DialogUseLogKey other = (DialogUseLogKey) obj;
		return plantID == other.plantID && workstationID == other.workstationID && systemUserID == other.systemUserID
				&& dialogID == other.dialogID;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(plantID, workstationID, systemUserID, dialogID);
	}

	@Override
	public String toString() {
		return "[plant " + plantID + ", workstation " + workstationID + ", user " + systemUserID + ", dialog " + dialogID + "]";
	}
}
