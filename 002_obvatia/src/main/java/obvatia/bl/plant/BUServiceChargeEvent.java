/*
 * Serializable event that carries one RepairType, held in a single field that stays null until
 * setVariableService is called.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import obvatia.bl.scan.RepairType;

public class BUServiceChargeEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private RepairType variableService;

	public BUServiceChargeEvent() {
	}

	public RepairType getVariableService() {
		return variableService;
	}

	public void setVariableService(RepairType variableService) {
		this.variableService = variableService;
	}
}
