/*
 * Full record of a customer department, built on the link data it inherits (ID, department number,
 * description, customer link). It adds delivery days, delivery point and consumption point
 * details, cost centre, contact person, rooms, distribution points, flex fields and many delivery
 * and batch switches. Besides its accessors, it answers whether it is delivered on a given ABS
 * weekday by scanning its delivery days. It can also produce a lightweight DepartmentLink carrying
 * its number, description and customer link. List fields other than the delivery days start out
 * null until set.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import obvatia.bl.IPOActive;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.DepartmentRoom;

/**
 * Its own number field is separate from the inherited departmentNumber. setNumber does not touch
 * the inherited field, and makeDepartmentLink copies number into the new link's departmentNumber.
 */
public class Department extends DepartmentLink implements IPOActive, IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Starts as an empty list, unlike the other list fields, so isDeliveredOn and
	 * getAllDeliveryDays work on a new department; it becomes null only if null is passed to
	 * setAllDeliveryDays.
	 */
	private ArrayList allDeliveryDays = new ArrayList();
	private ArrayList<DepartmentRoom> allDepartmentRooms;
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	/**
	 * The batch job content ID and its closed and released switches are independent fields;
	 * setting one does not change the others.
	 */
	private long batchJobContentID;
	private boolean bulkDeliveries;
	private boolean closedBatchJobContent;
	private boolean consignmentnoteToEmail;
	private String consumptionPointDesc;
	private long consumptionPointNumber;
	private ContactPerson contactPerson;
	private CostCenter costCenter;
	/**
	 * The full customer; when it is null, makeDepartmentLink falls back on the inherited customer
	 * link instead.
	 */
	private Customer customer;
	private boolean delNoteToEmail;
	/**
	 * Delivery point and consumption point data are held as flat values on the department rather
	 * than as a DeliveryPoint object.
	 */
	private Address deliveryPointAddress;
	private String deliveryPointCode;
	private String deliveryPointDesc;
	/**
	 * Raw map with no declared key or value types; it starts null.
	 */
	private HashMap deliveryUsageDays;
	private String departmentOnAnotherWS;
	private ArrayList<DistributionPoint> distributionPoints;
	private long dummyDistributionPointID;
	private boolean excludeFromBulkDelivery;
	/**
	 * A java.util.Date, unlike the java.sql.Date end dates kept by DistributionPoint.
	 */
	private Date exportDate;
	private String legacyDepartmentCode;
	/**
	 * The number read by getNumber. It is not the inherited departmentNumber that
	 * getDepartmentNumber returns, and the two stay apart unless a caller sets both.
	 */
	private long number;
	private short occupancy;
	private int onlyRentOrSalesItems;
	private PlantDepartment plantDepartment;
	private boolean previousStandardPackAmount;
	private boolean releasedBatchJobContent;
	private String sortAddress;
	private boolean standardPackAmount;

	public Department() {
	}

	public Department(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList getAllDeliveryDays() {
		return allDeliveryDays;
	}

	public void setAllDeliveryDays(ArrayList allDeliveryDays) {
		this.allDeliveryDays = allDeliveryDays;
	}

	public ArrayList<DepartmentRoom> getAllDepartmentRooms() {
		return allDepartmentRooms;
	}

	public void setAllDepartmentRooms(ArrayList<DepartmentRoom> allDepartmentRooms) {
		this.allDepartmentRooms = allDepartmentRooms;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public long getBatchJobContentID() {
		return batchJobContentID;
	}

	public void setBatchJobContentID(long batchJobContentID) {
		this.batchJobContentID = batchJobContentID;
	}

	public boolean isBulkDeliveries() {
		return bulkDeliveries;
	}

	public void setBulkDeliveries(boolean bulkDeliveries) {
		this.bulkDeliveries = bulkDeliveries;
	}

	public boolean isClosedBatchJobContent() {
		return closedBatchJobContent;
	}

	public void setClosedBatchJobContent(boolean closedBatchJobContent) {
		this.closedBatchJobContent = closedBatchJobContent;
	}

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public String getConsumptionPointDesc() {
		return consumptionPointDesc;
	}

	public void setConsumptionPointDesc(String consumptionPointDesc) {
		this.consumptionPointDesc = consumptionPointDesc;
	}

	public long getConsumptionPointNumber() {
		return consumptionPointNumber;
	}

	public void setConsumptionPointNumber(long consumptionPointNumber) {
		this.consumptionPointNumber = consumptionPointNumber;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isDelNoteToEmail() {
		return delNoteToEmail;
	}

	public void setDelNoteToEmail(boolean delNoteToEmail) {
		this.delNoteToEmail = delNoteToEmail;
	}

	/**
	 * Scans allDeliveryDays for a Day whose day number equals absDay, and a null list gives false.
	 * For example, with days numbered 1 and 3, isDeliveredOn(3) is true and isDeliveredOn(2) is
	 * false. Elements that are not Day objects, such as plain Integer day numbers, never match
	 * here, although Day.getNextDeliveryDay accepts them.
	 */
	public boolean isDeliveredOn(int absDay) {
		// the department's delivery days hold one Day per weekday on which it is delivered
		if (allDeliveryDays == null)
			return false;
		for (Object o : allDeliveryDays) {
			// DeliveryDay objects count too, since they extend Day; the byte day number is widened
			// to int before the comparison.
			if (o instanceof Day && ((Day) o).getDayNumber() == absDay)
				return true;
		}
		return false;
	}

	public Address getDeliveryPointAddress() {
		return deliveryPointAddress;
	}

	public void setDeliveryPointAddress(Address deliveryPointAddress) {
		this.deliveryPointAddress = deliveryPointAddress;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	public String getDeliveryPointDesc() {
		return deliveryPointDesc;
	}

	public void setDeliveryPointDesc(String deliveryPointDesc) {
		this.deliveryPointDesc = deliveryPointDesc;
	}

	public HashMap getDeliveryUsageDays() {
		return deliveryUsageDays;
	}

	public void setDeliveryUsageDays(HashMap deliveryUsageDays) {
		this.deliveryUsageDays = deliveryUsageDays;
	}

	public String getDepartmentOnAnotherWS() {
		return departmentOnAnotherWS;
	}

	public void setDepartmentOnAnotherWS(String departmentOnAnotherWS) {
		this.departmentOnAnotherWS = departmentOnAnotherWS;
	}

	public ArrayList<DistributionPoint> getDistributionPoints() {
		return distributionPoints;
	}

	public void setDistributionPoints(ArrayList<DistributionPoint> distributionPoints) {
		this.distributionPoints = distributionPoints;
	}

	/** @return the standard delivery of the department's row in the department switch board (PDDepartment.dynamicGetCollection) */
	public long getDummyDistributionPointID() {
		return dummyDistributionPointID;
	}

	public void setDummyDistributionPointID(long dummyDistributionPointID) {
		this.dummyDistributionPointID = dummyDistributionPointID;
	}

	public boolean isExcludeFromBulkDelivery() {
		return excludeFromBulkDelivery;
	}

	public void setExcludeFromBulkDelivery(boolean excludeFromBulkDelivery) {
		this.excludeFromBulkDelivery = excludeFromBulkDelivery;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public String getLegacyDepartmentCode() {
		return legacyDepartmentCode;
	}

	public void setLegacyDepartmentCode(String legacyDepartmentCode) {
		this.legacyDepartmentCode = legacyDepartmentCode;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public int getOnlyRentOrSalesItems() {
		return onlyRentOrSalesItems;
	}

	public void setOnlyRentOrSalesItems(int onlyRentOrSalesItems) {
		this.onlyRentOrSalesItems = onlyRentOrSalesItems;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public boolean isPreviousStandardPackAmount() {
		return previousStandardPackAmount;
	}

	public void setPreviousStandardPackAmount(boolean previousStandardPackAmount) {
		this.previousStandardPackAmount = previousStandardPackAmount;
	}

	public boolean isReleasedBatchJobContent() {
		return releasedBatchJobContent;
	}

	public void setReleasedBatchJobContent(boolean releasedBatchJobContent) {
		this.releasedBatchJobContent = releasedBatchJobContent;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public boolean isStandardPackAmount() {
		return standardPackAmount;
	}

	public void setStandardPackAmount(boolean standardPackAmount) {
		this.standardPackAmount = standardPackAmount;
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	/** @return the link to this department: its ID, number, description and customer */
	public DepartmentLink makeDepartmentLink() {
		// Creates a new link on every call, so later changes to this department's fields do not
		// reach links already made.
		DepartmentLink link = new DepartmentLink(getID());
		// Copies this department's own number, not the inherited departmentNumber, into the link's
		// department number.
		link.setDepartmentNumber(getNumber());
		link.setDescription(getDescription());
		// Prefers a fresh link from the full customer; without a customer it reuses the inherited
		// customer link, which may itself be null.
		link.setCustomerLink(getCustomer() == null ? getCustomerLink() : getCustomer().makeCustomerLink());
		return link;
	}
}
