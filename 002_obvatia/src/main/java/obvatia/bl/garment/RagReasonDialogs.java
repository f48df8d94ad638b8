/*
 * Persistent pairing of a Dialogs entry with a RagReason plus a selectable flag; it holds plain
 * fields with getters and setters and makes no checks, so each field may stay null or false.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.scan.RagReason;

public class RagReasonDialogs extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	private RagReason ragReason;
	private boolean selectable;

	public RagReasonDialogs() {
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public RagReason getRagReason() {
		return ragReason;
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

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}
}
