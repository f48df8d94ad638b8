/*
 * Holds the business unit and plant department IDs of a batch delivery note for the processing
 * side and the internal side, plus a plant department selection number. The constructor sets every
 * field, and only getters follow.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTOBatchDeliveryNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private long internalBusinessUnitId;
	private long internalPlantDepartmentId;
	private int plantDepartmentSelection;
	private long processingBusinessUnitId;
	private long processingPlantDepartmentId;

	/**
	 * The arguments come processing pair first, then internal pair, then selection. Calls must
	 * keep this order, because IDs of the same type would swap silently.
	 */
	public DTOBatchDeliveryNote(int number, int number2, long processingBusinessUnitId, long processingPlantDepartmentId, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection) {
		this.processingBusinessUnitId = processingBusinessUnitId;
		this.processingPlantDepartmentId = processingPlantDepartmentId;
		this.internalBusinessUnitId = internalBusinessUnitId;
		this.internalPlantDepartmentId = internalPlantDepartmentId;
		this.plantDepartmentSelection = plantDepartmentSelection;
	}

	public long getInternalBusinessUnitId() {
		return internalBusinessUnitId;
	}

	public long getInternalPlantDepartmentId() {
		return internalPlantDepartmentId;
	}

	public int getPlantDepartmentSelection() {
		return plantDepartmentSelection;
	}

	public long getProcessingBusinessUnitId() {
		return processingBusinessUnitId;
	}

	public long getProcessingPlantDepartmentId() {
		return processingPlantDepartmentId;
	}
}
