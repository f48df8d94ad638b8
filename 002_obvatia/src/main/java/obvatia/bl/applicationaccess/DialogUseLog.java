/*
 * Maps one opening of a dialog onto a DialogUseLogKey, so that uses with the same plant,
 * workstation, user and dialog share one key in the dialog use map. The three-argument constructor
 * fills only the references; the timestamps and logged date stay null until set.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import java.util.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * The use of a dialog: which user opened it, on which workstation and plant, when it was opened
 * and when it was closed.
 */
public class DialogUseLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Workstation workstation;
	private Dialogs dialog;
	private Timestamp openTimestamp;
	private Timestamp closeTimestamp;
	private Date loggedDate;

	public DialogUseLog() {
	}

	public DialogUseLog(Plant plant, Workstation workstation, Dialogs dialog) {
		this.plant = plant;
		this.workstation = workstation;
		this.dialog = dialog;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Timestamp getOpenTimestamp() {
		return openTimestamp;
	}

	public void setOpenTimestamp(Timestamp openTimestamp) {
		this.openTimestamp = openTimestamp;
	}

	public Timestamp getCloseTimestamp() {
		return closeTimestamp;
	}

	public void setCloseTimestamp(Timestamp closeTimestamp) {
		this.closeTimestamp = closeTimestamp;
	}

	public Date getLoggedDate() {
		return loggedDate;
	}

	public void setLoggedDate(Date loggedDate) {
		this.loggedDate = loggedDate;
	}

	/** @return the key of this use in the server's dialog use map */
	public DialogUseLogKey toDialogUseLogKey() {
		// A missing plant, workstation or dialog each becomes -1, so two uses that lack the same
		// reference but match otherwise give equal keys. The user part is whatever getSystemUserID
		// returns.
		return new DialogUseLogKey(plant != null ? plant.getID() : -1, workstation != null ? workstation.getID() : -1,
				getSystemUserID(), dialog != null ? dialog.getID() : -1);
	}

	@Override
	public String toString() {
		// Prints the dialog code, or an empty string when no dialog is set, then the key. For
		// example, dialog ID 3 with code ABC, no plant, workstation 5 and user 7 gives "ABC [plant
		// -1, workstation 5, user 7, dialog 3]".
		return (dialog != null ? dialog.getCode() : "") + " " + toDialogUseLogKey();
	}
}
