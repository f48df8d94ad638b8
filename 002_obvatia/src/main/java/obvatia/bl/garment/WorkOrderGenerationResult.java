/*
 * Carries a generation run's work orders; WorkOrderGenerator sets an empty list and adds at most
 * one order, none when no inventory line needs anything.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import java.util.List;

public class WorkOrderGenerationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<WorkOrder> workOrderList;

	public WorkOrderGenerationResult() {
	}

	public List<WorkOrder> getWorkOrderList() {
		return workOrderList;
	}

	public void setWorkOrderList(List<WorkOrder> workOrderList) {
		this.workOrderList = workOrderList;
	}
}
