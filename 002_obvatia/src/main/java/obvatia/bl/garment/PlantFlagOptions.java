/*
 * Holds per-plant boolean options for one dialog as a persistent object, with the plant kept as a
 * bare ID rather than an object reference.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

public class PlantFlagOptions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A reference to the dialog object; setting it changes nothing in that object.
	 */
	private Dialogs dialogs;
	/**
	 * All five flags start false with either constructor and change only through their own
	 * setters; none depends on another.
	 */
	private boolean remove;
	private boolean show;
	private boolean selectable;
	private boolean confirm;
	private boolean askAccept;
	/**
	 * A bare number, not a loaded plant, and zero until setPlantID is called.
	 */
	private long plantID;

	public PlantFlagOptions() {
	}

	public PlantFlagOptions(long id) {
		super(id);
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public boolean isRemove() {
		return remove;
	}

	public boolean isShow() {
		return show;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public boolean isAskAccept() {
		return askAccept;
	}

	public void setAskAccept(boolean askAccept) {
		this.askAccept = askAccept;
	}

	/** the plant the options hold for; the object's ID is the flag's */
	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}
}
