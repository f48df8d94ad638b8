/*
 * Flat persistent row for one stock count order as a whole: the customer, department and dpoint it
 * belongs to, the schedule code and description, the delivery date and day, ordering deadlines,
 * contact details, a linked InternetOrder, mobile device info, and several flags and integer
 * codes. Every setter stores its argument unchanged, and nothing ties one field to another, so a
 * caller that changes the delivery date must update deliveryDay as well. The no-argument
 * constructor leaves references null, numbers 0 and flags false.
 */
package obvatia.bl.delivery;

import java.sql.Time;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.dto.DTOCodeDesc;

public class StockCountOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each boolean field here starts false and changes only through its own setter; none is
	 * derived from the others.
	 */
	private boolean abused;
	private boolean compulsoryOrderDate;
	private String contactPersonName;
	private String contactPersonPhone;
	/**
	 * customerID and customerNumber are separate longs. StockCountingService.generateInternetOrder
	 * matches a CUSTOMERNUMBER column apart from CUSTOMER_ID, so one must not be filled with the
	 * other.
	 */
	private long customerID;
	private String customerName;
	private long customerNumber;
	/**
	 * This Date and the deliveryDay text are kept apart, so setting one leaves the other as it
	 * was. The getter and setter pass the same Date object, so changing it outside also changes
	 * this order.
	 */
	private Date deliveryDate;
	private String deliveryDay;
	private String departmentDescription;
	private long departmentNumber;
	private String dpointDescription;
	/**
	 * dpointID and dpointNumber are separate values, with the same split as customerID and
	 * customerNumber.
	 */
	private long dpointID;
	private long dpointNumber;
	/**
	 * Held as java.sql.Time, as orderingDeadline is; nothing checks that this one is later than
	 * that.
	 */
	private Time extendedOrderDeadline;
	/**
	 * Reference to the whole InternetOrder, null until set; nothing here copies its status or
	 * dates into the fields of this row.
	 */
	private InternetOrder internetOrder;
	private DTOCodeDesc mobileDeviceInfo;
	private Time orderingDeadline;
	/**
	 * Exposed as getPDAExportStatus and setPDAExportStatus, so bean tools see the property name
	 * PDAExportStatus, not the field name.
	 */
	private int pdaExportStatus;
	private boolean packOnCountDay;
	private boolean reject;
	private String scheduleCode;
	private String scheduleDescription;
	private boolean shortage;
	/**
	 * An int, not a boolean, so any value passes through unchanged; 0 until set.
	 */
	private int skippedOrder;
	private boolean soiled;
	/**
	 * status and type are bare ints with no constants in this class; both are 0 on a new order.
	 */
	private int status;
	private Date time;
	private int type;

	public StockCountOrder() {
	}

	public StockCountOrder(long id) {
		super(id);
	}

	public boolean isAbused() {
		return abused;
	}

	public void setAbused(boolean abused) {
		this.abused = abused;
	}

	public boolean isCompulsoryOrderDate() {
		return compulsoryOrderDate;
	}

	public void setCompulsoryOrderDate(boolean compulsoryOrderDate) {
		this.compulsoryOrderDate = compulsoryOrderDate;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public String getContactPersonPhone() {
		return contactPersonPhone;
	}

	public void setContactPersonPhone(String contactPersonPhone) {
		this.contactPersonPhone = contactPersonPhone;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDeliveryDay() {
		return deliveryDay;
	}

	public void setDeliveryDay(String deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public String getDpointDescription() {
		return dpointDescription;
	}

	public void setDpointDescription(String dpointDescription) {
		this.dpointDescription = dpointDescription;
	}

	public long getDpointID() {
		return dpointID;
	}

	public void setDpointID(long dpointID) {
		this.dpointID = dpointID;
	}

	public long getDpointNumber() {
		return dpointNumber;
	}

	public void setDpointNumber(long dpointNumber) {
		this.dpointNumber = dpointNumber;
	}

	public Time getExtendedOrderDeadline() {
		return extendedOrderDeadline;
	}

	public void setExtendedOrderDeadline(Time extendedOrderDeadline) {
		this.extendedOrderDeadline = extendedOrderDeadline;
	}

	public InternetOrder getInternetOrder() {
		return internetOrder;
	}

	public void setInternetOrder(InternetOrder internetOrder) {
		this.internetOrder = internetOrder;
	}

	public DTOCodeDesc getMobileDeviceInfo() {
		return mobileDeviceInfo;
	}

	public void setMobileDeviceInfo(DTOCodeDesc mobileDeviceInfo) {
		this.mobileDeviceInfo = mobileDeviceInfo;
	}

	public Time getOrderingDeadline() {
		return orderingDeadline;
	}

	public void setOrderingDeadline(Time orderingDeadline) {
		this.orderingDeadline = orderingDeadline;
	}

	public int getPDAExportStatus() {
		return pdaExportStatus;
	}

	public void setPDAExportStatus(int pdaExportStatus) {
		this.pdaExportStatus = pdaExportStatus;
	}

	public boolean isPackOnCountDay() {
		return packOnCountDay;
	}

	public void setPackOnCountDay(boolean packOnCountDay) {
		this.packOnCountDay = packOnCountDay;
	}

	public boolean isReject() {
		return reject;
	}

	public void setReject(boolean reject) {
		this.reject = reject;
	}

	public String getScheduleCode() {
		return scheduleCode;
	}

	public void setScheduleCode(String scheduleCode) {
		this.scheduleCode = scheduleCode;
	}

	public String getScheduleDescription() {
		return scheduleDescription;
	}

	public void setScheduleDescription(String scheduleDescription) {
		this.scheduleDescription = scheduleDescription;
	}

	public boolean isShortage() {
		return shortage;
	}

	public void setShortage(boolean shortage) {
		this.shortage = shortage;
	}

	public int getSkippedOrder() {
		return skippedOrder;
	}

	public void setSkippedOrder(int skippedOrder) {
		this.skippedOrder = skippedOrder;
	}

	public boolean isSoiled() {
		return soiled;
	}

	public void setSoiled(boolean soiled) {
		this.soiled = soiled;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
