/*
 * Carries one unique residential item for web display as a PersistentObject. It holds the client
 * and customer, the product with its colour, size, finishing and washing process, a flag, price
 * and currency, status, stay and room, wash and rewash counts, weeks in use, a remark and the
 * dates of assignment, scan and the last in and out scans.
 */
package obvatia.dto.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class DTOUniqueResidentialItemWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each of the four dates is stored as the Date reference it was given and is null until set.
	 */
	private Date assignDate;
	private long clientID;
	private String clientName;
	private long clientNumber;
	private String colorDesc;
	/**
	 * The currency is a String kept apart from the double price, so the price carries no unit of
	 * its own.
	 */
	private String currency;
	private long customerID;
	private String finishingMethodDesc;
	private String flagCode;
	private String flagDesc;
	/**
	 * Held as a long number of a client delivery note, not as a reference to the note.
	 */
	private long lastClientDelNoteNumber;
	private Date lastInScanDate;
	private Date lastOutScanDate;
	/**
	 * Washes and rewashes are two separate counters, and weeks in use is a third, and none is
	 * derived from another or from the dates.
	 */
	private int numberOfRewashes;
	private int numberOfWashes;
	private double price;
	private String primaryID;
	private String productCode;
	private String productDesc;
	private String remark;
	private String roomNumber;
	private Date scanDate;
	private String sizeDefinitionDesc;
	private String statusDesc;
	private String stayDesc;
	/**
	 * The stay is held both by ID and by description, and the two are set separately.
	 */
	private long stayID;
	/**
	 * A separate product ID next to the product code and description strings, set on its own.
	 */
	private long uriProductID;
	private String washingProcessDesc;
	private int weeksInUse;

	/**
	 * Only the ID is set here, so the numeric fields stay 0, the counters 0 and the strings and
	 * dates null until their setters run.
	 */
	public DTOUniqueResidentialItemWeb(long id) {
		super(id);
	}

	public Date getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(Date assignDate) {
		this.assignDate = assignDate;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public void setColorDesc(String colorDesc) {
		this.colorDesc = colorDesc;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setFinishingMethodDesc(String finishingMethodDesc) {
		this.finishingMethodDesc = finishingMethodDesc;
	}

	public void setFlagCode(String flagCode) {
		this.flagCode = flagCode;
	}

	public void setFlagDesc(String flagDesc) {
		this.flagDesc = flagDesc;
	}

	public void setLastClientDelNoteNumber(long lastClientDelNoteNumber) {
		this.lastClientDelNoteNumber = lastClientDelNoteNumber;
	}

	public void setLastInScanDate(Date lastInScanDate) {
		this.lastInScanDate = lastInScanDate;
	}

	public void setLastOutScanDate(Date lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public void setNumberOfRewashes(int numberOfRewashes) {
		this.numberOfRewashes = numberOfRewashes;
	}

	public void setNumberOfWashes(int numberOfWashes) {
		this.numberOfWashes = numberOfWashes;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}

	public void setSizeDefinitionDesc(String sizeDefinitionDesc) {
		this.sizeDefinitionDesc = sizeDefinitionDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public void setStayDesc(String stayDesc) {
		this.stayDesc = stayDesc;
	}

	public void setStayID(long stayID) {
		this.stayID = stayID;
	}

	public void setUriProductID(long uriProductID) {
		this.uriProductID = uriProductID;
	}

	public void setWashingProcessDesc(String washingProcessDesc) {
		this.washingProcessDesc = washingProcessDesc;
	}

	public void setWeeksInUse(int weeksInUse) {
		this.weeksInUse = weeksInUse;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getSizeDefinitionDesc() {
		return sizeDefinitionDesc;
	}

	public String getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public Date getLastInScanDate() {
		return lastInScanDate;
	}

	public Date getLastOutScanDate() {
		return lastOutScanDate;
	}
}
