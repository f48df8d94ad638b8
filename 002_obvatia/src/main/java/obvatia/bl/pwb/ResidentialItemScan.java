/*
 * Holds one scan record of a unique residential item: what was scanned, where, when, by whom and
 * under which transaction type. The four-argument constructor fills it from an item, the user
 * session, a route and a transaction type, taking the item's current state and today's week
 * numbers. Every other field is set one at a time through setters.
 * ResidentialDeliveryScanningProcess.processURIForRewashRepair gets such a scan from the item,
 * clears its batch and delivery note fields, and hands it to the data layer to be created.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.UserSession;
import obvatia.util.ABSUtil;

public class ResidentialItemScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allFlags;
	private Batch batch;
	/**
	 * Boxed Long, so null can mean that no batch number is recorded; the four-argument constructor
	 * leaves it null.
	 */
	private Long batchNumber;
	private BusinessUnit businessUnit;
	private Client client;
	private ClientDeliveryNoteLine clientDeliveryNoteLine;
	/**
	 * Boxed Long like batchNumber, so null can mean no note number; processURIForRewashRepair also
	 * sets it to null explicitly before the scan is created.
	 */
	private Long clientDeliveryNoteNumber;
	private Customer customer;
	/**
	 * Day within the week as ABSUtil.getABSDayOfWeek numbers it, taken from the same date as week
	 * and year.
	 */
	private int dayNo;
	private DepartmentRoom departmentRoom;
	/**
	 * Primitive, so it stays 0 when the session has no user profile or the profile has no
	 * employee.
	 */
	private long employeeNumber;
	private FinishingMethod finishingMethod;
	private String primaryID;
	private Product product;
	private Route route;
	/**
	 * Code of the session's workstation; null when the session has no workstation.
	 */
	private String scanStation;
	/**
	 * Declared as java.util.Date; the constructor stores a java.sql.Timestamp, and
	 * setScanTimestamp accepts any Date.
	 */
	private Date scanTimestamp;
	private SizeDefinition sizeDefinition;
	private Status status;
	private Stay stay;
	private TransactionType transactionType;
	private UniqueResidentialItem uniqueResidentialItem;
	private int week;
	private int year;

	public ResidentialItemScan() {
	}

	public ResidentialItemScan(long id) {
		super(id);
	}

	/**
	 * A scan of the item now, by the user and at the workstation of the session: the item's
	 * client, customer, room, product, size, finishing method, status and stay are copied.
	 */
	public ResidentialItemScan(UserSession userSession, UniqueResidentialItemProduct item, Route route, TransactionType transactionType) {
		// One date drives year, week and day, so those three always describe the same day; it is
		// read from the clock apart from scanTimestamp on the next line.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		this.scanTimestamp = new Timestamp(System.currentTimeMillis());
		this.uniqueResidentialItem = item;
		this.businessUnit = item.getBusinessunit();
		this.primaryID = item.getPrimaryid();
		this.client = item.getClient();
		// Without a client, customer and department room stay null.
		if (client != null) {
			this.customer = client.getCustomer();
			// Only a ClientResident carries a department room; for any other client the room stays
			// null.
			if (client instanceof ClientResident)
				this.departmentRoom = ((ClientResident) client).getDepartmentRoom();
		}
		this.product = item.getProduct();
		this.sizeDefinition = item.getSizeDefinition();
		this.finishingMethod = item.getFinishingMethod();
		this.status = item.getStatus();
		this.stay = item.getStay();
		if (userSession.getWorkstation() != null)
			this.scanStation = userSession.getWorkstation().getCode();
		// Both levels are checked, since either the profile or its employee may be absent.
		if (userSession.getSysUserProfile() != null && userSession.getSysUserProfile().getEmployee() != null)
			this.employeeNumber = userSession.getSysUserProfile().getEmployee().getEmployeeNumber();
		// The route is stored as the caller passes it and is not taken from the item.
		this.route = route;
		this.year = ABSUtil.getYearNumberOfWeek(today);
		this.week = ABSUtil.getWeekNumber(today);
		this.dayNo = ABSUtil.getABSDayOfWeek(today);
		// Batch, batch number, delivery note line, note number and flags are not set by this
		// constructor and stay null.
		this.transactionType = transactionType;
	}

	public void setAllFlags(ArrayList allFlags) {
		this.allFlags = allFlags;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public void setBatchNumber(Long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public void setClientDeliveryNoteLine(ClientDeliveryNoteLine clientDeliveryNoteLine) {
		this.clientDeliveryNoteLine = clientDeliveryNoteLine;
	}

	public void setClientDeliveryNoteNumber(Long clientDeliveryNoteNumber) {
		this.clientDeliveryNoteNumber = clientDeliveryNoteNumber;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDayNo(int dayNo) {
		this.dayNo = dayNo;
	}

	public void setDepartmentRoom(DepartmentRoom departmentRoom) {
		this.departmentRoom = departmentRoom;
	}

	public void setEmployeeNumber(long employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public Date getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Date scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public Batch getBatch() {
		return batch;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public ClientDeliveryNoteLine getClientDeliveryNoteLine() {
		return clientDeliveryNoteLine;
	}

	public Long getClientDeliveryNoteNumber() {
		return clientDeliveryNoteNumber;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public String getScanStation() {
		return scanStation;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Client getClient() {
		return client;
	}

	public Status getStatus() {
		return status;
	}
}
