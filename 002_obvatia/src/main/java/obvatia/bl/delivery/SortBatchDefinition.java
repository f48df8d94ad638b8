/*
 * Holds the settings of a sort batch definition for a plant: batch number, day, description,
 * colour, and the bypass-sorting and shared-buffer-rail flags. Route, RouteStop and SortBatch each
 * refer to one; nothing here computes or validates a value, and each field is returned as last
 * set.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;

public class SortBatchDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, whereas SortBatch keeps its batch number as a long.
	 */
	private int batchNumber;
	private boolean byPasssorting;
	private String color;
	private Day day;
	private String description;
	private Plant plant;
	private boolean sharedBufferRail;

	public SortBatchDefinition() {
	}

	public SortBatchDefinition(long id) {
		super(id);
	}

	public int getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(int batchNumber) {
		this.batchNumber = batchNumber;
	}

	public boolean isByPasssorting() {
		return byPasssorting;
	}

	public void setByPasssorting(boolean byPasssorting) {
		this.byPasssorting = byPasssorting;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isSharedBufferRail() {
		return sharedBufferRail;
	}

	public void setSharedBufferRail(boolean sharedBufferRail) {
		this.sharedBufferRail = sharedBufferRail;
	}
}
