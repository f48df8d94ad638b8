/*
 * Persistent pairing of a Dialogs entry with a ReasonCode plus a selectable flag; fields are set
 * only through setters, with no checks, so each starts as null or false.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

public class ReasonCodeDialogs extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	private ReasonCode reasonCode;
	private boolean selectable;

	public ReasonCodeDialogs() {
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}
}
