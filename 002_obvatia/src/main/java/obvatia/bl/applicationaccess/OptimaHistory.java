package obvatia.bl.applicationaccess;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

public class OptimaHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the quantities per plant department, by the digit 1 to 8 of its code (slot 0 to 7) */
	private final double[] plantDeptQty = new double[8];

	private java.sql.Date deliveryDate;
	private PlantDepartment plantDepartment;
	private long poolInscanNumber;
	private double quantity;
	private Workstation workstation;

	public OptimaHistory() {
	}

	public OptimaHistory(long id) {
		super(id);
	}

	public java.sql.Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.util.Date deliveryDate) {
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Date(deliveryDate.getTime());
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	/** @return the quantity of the plant department of the given slot (0 to 7) */
	public double getPlantDeptQty(int index) {
		return plantDeptQty[index];
	}

	/** sets the quantity of the plant department of the given slot (0 to 7) */
	public void setPlantDeptQty(int index, double quantity) {
		plantDeptQty[index] = quantity;
	}

	public void setPoolInscanNumber(long poolInscanNumber) {
		this.poolInscanNumber = poolInscanNumber;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
