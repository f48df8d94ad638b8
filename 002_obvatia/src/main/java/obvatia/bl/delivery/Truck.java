/*
 * Describes a delivery truck as a persistent object: its code and description, plant, default
 * driver, stock room and location, load limits, mileage, service data and a list of safety checks.
 * Only accessors are declared, and no logic links the fields. For example, the next due mileage is
 * never compared with mileage in this class, and no service date is worked out from the last one.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

public class Truck extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw ArrayList whose element type this class does not fix. The setter stores the caller's
	 * list itself and the getter returns that same object, so a change made through either
	 * reference is seen through the other. It is null until set.
	 */
	private ArrayList allSafetyChecks;
	private String code;
	private Employee defaultDriver;
	private String description;
	/**
	 * Date here is java.sql.Date, by the import above, while the two service dates below are
	 * java.util.Date; each setter takes its exact type.
	 */
	private Date lastCheckDate;
	private java.util.Date lastServiceTimestamp;
	private SysUserProfile lastServiceUser;
	/**
	 * Load limits stored as ints that start at 0. Nothing here checks a load against them or
	 * rejects a negative value.
	 */
	private int maxContainers;
	private int maxWeight;
	private double mileage;
	private java.util.Date nextServiceDueDate;
	/**
	 * Kept as a double beside mileage and nextServiceDueDate. Whether service falls due by
	 * distance or by date is not decided in this class.
	 */
	private double nextServiceDueMilage;
	private Plant plant;
	private String serviceRemark;
	private StockRoom stockRoom;
	private StockRoomLocation stockRoomLocation;

	public Truck() {
	}

	public Truck(long id) {
		super(id);
	}

	public ArrayList getAllSafetyChecks() {
		return allSafetyChecks;
	}

	public void setAllSafetyChecks(ArrayList allSafetyChecks) {
		this.allSafetyChecks = allSafetyChecks;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Employee getDefaultDriver() {
		return defaultDriver;
	}

	public void setDefaultDriver(Employee defaultDriver) {
		this.defaultDriver = defaultDriver;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLastCheckDate() {
		return lastCheckDate;
	}

	public void setLastCheckDate(Date lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}

	public java.util.Date getLastServiceTimestamp() {
		return lastServiceTimestamp;
	}

	public void setLastServiceTimestamp(java.util.Date lastServiceTimestamp) {
		this.lastServiceTimestamp = lastServiceTimestamp;
	}

	public SysUserProfile getLastServiceUser() {
		return lastServiceUser;
	}

	public void setLastServiceUser(SysUserProfile lastServiceUser) {
		this.lastServiceUser = lastServiceUser;
	}

	public int getMaxContainers() {
		return maxContainers;
	}

	public void setMaxContainers(int maxContainers) {
		this.maxContainers = maxContainers;
	}

	public int getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(int maxWeight) {
		this.maxWeight = maxWeight;
	}

	public double getMileage() {
		return mileage;
	}

	public java.util.Date getNextServiceDueDate() {
		return nextServiceDueDate;
	}

	public void setNextServiceDueDate(java.util.Date nextServiceDueDate) {
		this.nextServiceDueDate = nextServiceDueDate;
	}

	public double getNextServiceDueMilage() {
		return nextServiceDueMilage;
	}

	public void setNextServiceDueMilage(double nextServiceDueMilage) {
		this.nextServiceDueMilage = nextServiceDueMilage;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getServiceRemark() {
		return serviceRemark;
	}

	public void setServiceRemark(String serviceRemark) {
		this.serviceRemark = serviceRemark;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public StockRoomLocation getStockRoomLocation() {
		return stockRoomLocation;
	}

	public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
		this.stockRoomLocation = stockRoomLocation;
	}
}
