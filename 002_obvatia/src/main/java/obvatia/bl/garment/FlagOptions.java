/*
 * A mutable settings bean stored through PersistentObject: five boolean switches start false and
 * the Dialogs reference starts null, and each getter returns exactly what its setter last stored,
 * with nothing checked or derived.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

public class FlagOptions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean askAccept;
	private boolean confirm;
	/**
	 * Null after the no-argument constructor until setDialogs is called, so code that reads it has
	 * to allow for a missing Dialogs.
	 */
	private Dialogs dialogs;
	private boolean remove;
	private boolean selectable;
	private boolean show;

	public FlagOptions() {
	}

	public boolean isAskAccept() {
		return askAccept;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public boolean isRemove() {
		return remove;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public void setAskAccept(boolean askAccept) {
		this.askAccept = askAccept;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
}
