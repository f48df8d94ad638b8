package obvatia.bl.scan;

import obvatia.bl.POCodeDescription;
import obvatia.bl.plant.Plant;

public class ProductionProcessBuffer extends POCodeDescription {

	private static final long serialVersionUID = 1L;


	public ProductionProcessBuffer() {
	}

	public ProductionProcessBuffer(long id) {
		super(id, null, null);
	}

	/** the plant whose buffers its grid lists (ProductionProcessBufferTable, by plant_id) */
	private Plant plant;

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	/** an active buffer is offered to the workstations of its plant (JWorkstation lists the active ones) */
	private boolean active = true;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
