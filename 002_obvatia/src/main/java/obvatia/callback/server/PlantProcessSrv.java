package obvatia.callback.server;

import obvatia.forms.PlantProcessUI;

import java.io.Serializable;

/**
 * A change of a running plant process for the consoles of the server window: added, updated or
 * removed.
 */
public class PlantProcessSrv implements Serializable {
	private static final long serialVersionUID = 1L;

	private final PlantProcessUI plantProcessUI;
	private final int change;

	public PlantProcessSrv(PlantProcessUI plantProcessUI, int change) {
		this.plantProcessUI = plantProcessUI;
		this.change = change;
	}

	public PlantProcessUI getPlantProcessUI() {
		return plantProcessUI;
	}

	public boolean isAdded() {
		return change == User.ADDED;
	}

	public boolean isUpdated() {
		return change == User.UPDATED;
	}

	public boolean isRemoved() {
		return change == User.REMOVED;
	}
}
