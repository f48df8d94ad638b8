package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import java.io.Serializable;
import obvatia.bl.applicationaccess.Dialogs;

/**
 * Plant Flag Options of the garment domain, as its callers use it.
 */
public class PlantFlagOptions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	private boolean remove;
	private boolean show;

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
}
