/*
 * Holds a batch job of a plant and plant department: its batch number and year, its creation date,
 * a latest delivery date, an integer status and the workstation it is used at. The workstation
 * appears both as a Workstation object and as a string. BatchJobContent entries reach their job
 * through a direct reference to an object of this class.
 */
package obvatia.bl.scan;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;

public class BatchJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Batch number as a long, with the year kept in its own field.
	 */
	private long batchnumber;
	private Date creationDate;
	private Date maxDeliveryDate;
	private Plant plant;
	private PlantDepartment plantDepartment;
	/**
	 * Integer status code whose values are not defined in this class.
	 */
	private int status;
	/**
	 * Workstation given as text, set separately from the Workstation reference below; nothing
	 * keeps the two consistent.
	 */
	private String useAtWorkstation;
	private Workstation workstation;
	private int year;

	public BatchJob() {
	}

	public BatchJob(long id) {
		super(id);
	}

	public long getBatchnumber() {
		return batchnumber;
	}

	public void setBatchnumber(long batchnumber) {
		this.batchnumber = batchnumber;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getMaxDeliveryDate() {
		return maxDeliveryDate;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUseAtWorkstation() {
		return useAtWorkstation;
	}

	public void setUseAtWorkstation(String useAtWorkstation) {
		this.useAtWorkstation = useAtWorkstation;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public Plant getPlant() {
		return plant;
	}

	public int getYear() {
		return year;
	}
}
