/*
 * Carries the result of scanning one unique residential item as a flat set of values: its own IDs,
 * the batch and master batch it is in, the client delivery note, the client and customer with
 * address, the department and room, the product, product group, size and finishing method, the
 * route, sorting hints, the current status and stay, flags, an image count and a warning text.
 * Most values are numbers and strings rather than linked objects. Fields are filled one by one
 * through the setters, and several have no getter in this class.
 */
package obvatia.bl.pwb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class URIScanInfo implements Serializable {

	/**
	 * Fixed at 1, so Java serialization does not reject a stream written by a different shape of
	 * this class; fields added since then read back as their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive flags and numbers start as false or 0 and strings as null, so a value left unset
	 * cannot be told from a real false or zero.
	 */
	private boolean assigned;
	private String batchCode;
	private String batchColorDescription;
	/**
	 * The batch colour is held three ways, as description, hexa string and number; they are set
	 * independently and nothing here keeps them consistent.
	 */
	private String batchColorHexa;
	private int batchColorNumber;
	/**
	 * Batch date, week and year are separate fields and are not derived from one another here.
	 */
	private Date batchDate;
	private String batchDayDescription;
	/**
	 * Three batch references are kept: this batch, the inscan batch and the master batch, each set
	 * by its own setter.
	 */
	private long batchID;
	private long batchNumber;
	private String batchProductionCode;
	private int batchWeek;
	private int batchYear;
	private int boxNumber;
	/**
	 * Number and sequence number of the client delivery note; both are primitive, so without a
	 * note they read 0 unless set.
	 */
	private long clientDelNoteNumber;
	private int clientDelNoteSeqNumber;
	/**
	 * Client and customer each come with an ID, a number and a name, all set separately.
	 */
	private long clientID;
	private String clientName;
	private long clientNumber;
	private int clientPresortNumber;
	/**
	 * The customer address is split into city, street and ZIP strings, each null until set.
	 */
	private String customerAddressCity;
	private String customerAddressStreet;
	private String customerAddressZIP;
	private long customerID;
	private String customerName;
	private long customerNumber;
	private String departmentDescription;
	private int departmentNo;
	private String finishingMethodCode;
	private String finishingMethodDescr;
	private long finishingMethodID;
	/**
	 * Flag taken over from the finishing method for printing a sticker at outscan; false here may
	 * also mean it was never set.
	 */
	private boolean finishingMethodPrintStickerAtOutscan;
	/**
	 * Raw list of the item's flags; the element type is not checked, and the list is kept as
	 * passed, not copied.
	 */
	private ArrayList flags;
	private long id;
	private long inscanBatchID;
	private long masterBatchID;
	private long masterBatchNumber;
	private String productCode;
	private String productDescription;
	private String productGroupCode;
	private String productGroupDescription;
	private long productID;
	private boolean rescanned;
	/**
	 * Room number is a String, so room codes with letters or leading zeros are kept as written.
	 */
	private String roomNo;
	private String routeDescription;
	/**
	 * Route number and description are plain values, not a Route object.
	 */
	private int routeNumber;
	private String sizeCode;
	private String sizeDescription;
	private long sizeID;
	/**
	 * Sorting hints come as an int, two strings and a colour string; only sortingInfo1 can be read
	 * back through a getter here.
	 */
	private int sortingInfo;
	private String sortingInfo1;
	private String sortingInfo2;
	private String sortingInfoColor;
	private String statusDescription;
	/**
	 * The stay is given by number, description and change date, the date being a java.util.Date.
	 */
	private Date stayChangeDate;
	private String stayDescription;
	private int stayNr;
	private String uriPrimaryID;
	/**
	 * Free warning text for the scan; null when no warning is set.
	 */
	private String warning;
	private int noOfImages;

	public URIScanInfo() {
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	public void setBatchCode(String batchCode) {
		this.batchCode = batchCode;
	}

	public void setBatchColorDescription(String batchColorDescription) {
		this.batchColorDescription = batchColorDescription;
	}

	public void setBatchColorHexa(String batchColorHexa) {
		this.batchColorHexa = batchColorHexa;
	}

	public void setBatchColorNumber(int batchColorNumber) {
		this.batchColorNumber = batchColorNumber;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public void setBatchDayDescription(String batchDayDescription) {
		this.batchDayDescription = batchDayDescription;
	}

	public void setBatchID(long batchID) {
		this.batchID = batchID;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public void setBatchProductionCode(String batchProductionCode) {
		this.batchProductionCode = batchProductionCode;
	}

	public void setBatchWeek(int batchWeek) {
		this.batchWeek = batchWeek;
	}

	public void setBatchYear(int batchYear) {
		this.batchYear = batchYear;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public void setClientDelNoteNumber(long clientDelNoteNumber) {
		this.clientDelNoteNumber = clientDelNoteNumber;
	}

	public void setClientDelNoteSeqNumber(int clientDelNoteSeqNumber) {
		this.clientDelNoteSeqNumber = clientDelNoteSeqNumber;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public void setClientPresortNumber(int clientPresortNumber) {
		this.clientPresortNumber = clientPresortNumber;
	}

	public String getCustomerAddressCity() {
		return customerAddressCity;
	}

	public void setCustomerAddressCity(String customerAddressCity) {
		this.customerAddressCity = customerAddressCity;
	}

	public String getCustomerAddressStreet() {
		return customerAddressStreet;
	}

	public void setCustomerAddressStreet(String customerAddressStreet) {
		this.customerAddressStreet = customerAddressStreet;
	}

	public String getCustomerAddressZIP() {
		return customerAddressZIP;
	}

	public void setCustomerAddressZIP(String customerAddressZIP) {
		this.customerAddressZIP = customerAddressZIP;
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

	public String getDepartmentDescription() {
		return departmentDescription;
	}

	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}

	public int getDepartmentNo() {
		return departmentNo;
	}

	public void setDepartmentNo(int departmentNo) {
		this.departmentNo = departmentNo;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setFinishingMethodDescr(String finishingMethodDescr) {
		this.finishingMethodDescr = finishingMethodDescr;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setFinishingMethodPrintStickerAtOutscan(boolean finishingMethodPrintStickerAtOutscan) {
		this.finishingMethodPrintStickerAtOutscan = finishingMethodPrintStickerAtOutscan;
	}

	public void setFlags(ArrayList flags) {
		this.flags = flags;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInscanBatchID(long inscanBatchID) {
		this.inscanBatchID = inscanBatchID;
	}

	public void setMasterBatchID(long masterBatchID) {
		this.masterBatchID = masterBatchID;
	}

	public void setMasterBatchNumber(long masterBatchNumber) {
		this.masterBatchNumber = masterBatchNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductGroupCode() {
		return productGroupCode;
	}

	public void setProductGroupCode(String productGroupCode) {
		this.productGroupCode = productGroupCode;
	}

	public String getProductGroupDescription() {
		return productGroupDescription;
	}

	public void setProductGroupDescription(String productGroupDescription) {
		this.productGroupDescription = productGroupDescription;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setRescanned(boolean rescanned) {
		this.rescanned = rescanned;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public void setSortingInfo(int sortingInfo) {
		this.sortingInfo = sortingInfo;
	}

	public String getSortingInfo1() {
		return sortingInfo1;
	}

	public void setSortingInfo1(String sortingInfo1) {
		this.sortingInfo1 = sortingInfo1;
	}

	public void setSortingInfo2(String sortingInfo2) {
		this.sortingInfo2 = sortingInfo2;
	}

	public void setSortingInfoColor(String sortingInfoColor) {
		this.sortingInfoColor = sortingInfoColor;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public void setStayChangeDate(Date stayChangeDate) {
		this.stayChangeDate = stayChangeDate;
	}

	public void setStayDescription(String stayDescription) {
		this.stayDescription = stayDescription;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public String getUriPrimaryID() {
		return uriPrimaryID;
	}

	public void setUriPrimaryID(String uriPrimaryID) {
		this.uriPrimaryID = uriPrimaryID;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public void setNoOfImages(int noOfImages) {
		this.noOfImages = noOfImages;
	}
}
