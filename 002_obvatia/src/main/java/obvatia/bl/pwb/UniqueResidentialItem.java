/*
 * Holds one unique residential item as stored: its IDs, the client and business units it belongs
 * to, department and room text, its current and previous status and stay, the dates of its last
 * scans, change, repair, rewash and print, its counters, price, flags and the note of its last
 * outscan. Setters for date fields take any java.util.Date and store a new java.sql.Date or
 * Timestamp with the same milliseconds, or null for null. ResidentialDeliveryScanningProcess reads
 * and writes the last outscan note, and moves the stay into the previous-stay field when it takes
 * an item back.
 */
package obvatia.bl.pwb;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;

public class UniqueResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allUniqueResidentialItemFlags;
	private BusinessUnit businessunit;
	private Client client;
	private ClientDeliveryNoteLineScan clientDeliveryNoteLineScan;
	private String depDescription;
	private int depNumber;
	private String depRoomNumber;
	private BusinessUnit internalProcessingBusinessUnit;
	private java.sql.Date lastChangeDate;
	/**
	 * Unlike the other date fields, lastChangeTimestamp is stored as the very Date object passed,
	 * with no conversion or copy.
	 */
	private Date lastChangeTimestamp;
	private Timestamp lastInScanDate;
	private Timestamp lastOutScanDate;
	/**
	 * Note of the last outscan: getURIForScan fills it, and takeBackFromOutscanNote loads it when
	 * null and leaves the item alone when it is still null or the note has a closing date.
	 */
	private ClientDeliveryNote lastOutscanDelNote;
	private java.sql.Date lastRepairDate;
	private java.sql.Date lastRewashDate;
	private Status lastStatus;
	/**
	 * Previous stay: takeBackFromOutscanNote copies the current stay here before it sets the new
	 * one, so swapping those two steps would store the new stay twice.
	 */
	private Stay lastStay;
	/**
	 * Time the stay last changed; takeBackFromOutscanNote sets it to now together with the new
	 * stay.
	 */
	private Timestamp lastStayDate;
	/**
	 * Counters are ints starting at 0; nothing in this class increments them or limits their
	 * range.
	 */
	private int numberOfImages;
	private int numberOfRepairs;
	private int numberOfRewashes;
	private int numberOfWashes;
	/**
	 * Price as a double, so amounts are held in binary floating point.
	 */
	private double price;
	private String primaryid;
	private java.sql.Date printDate;
	private String remark;
	private String secondaryid;
	private int sequenceNumber;
	private Status status;
	private Timestamp statusChangeDate;
	private Stay stay;

	public UniqueResidentialItem() {
	}

	public UniqueResidentialItem(long id) {
		super(id);
	}

	public ArrayList getAllUniqueResidentialItemFlags() {
		return allUniqueResidentialItemFlags;
	}

	public void setAllUniqueResidentialItemFlags(ArrayList allUniqueResidentialItemFlags) {
		this.allUniqueResidentialItemFlags = allUniqueResidentialItemFlags;
	}

	public BusinessUnit getBusinessunit() {
		return businessunit;
	}

	public void setBusinessunit(BusinessUnit businessunit) {
		this.businessunit = businessunit;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public ClientDeliveryNoteLineScan getClientDeliveryNoteLineScan() {
		return clientDeliveryNoteLineScan;
	}

	public void setClientDeliveryNoteLineScan(ClientDeliveryNoteLineScan clientDeliveryNoteLineScan) {
		this.clientDeliveryNoteLineScan = clientDeliveryNoteLineScan;
	}

	public String getDepDescription() {
		return depDescription;
	}

	public void setDepDescription(String depDescription) {
		this.depDescription = depDescription;
	}

	public int getDepNumber() {
		return depNumber;
	}

	public void setDepNumber(int depNumber) {
		this.depNumber = depNumber;
	}

	public String getDepRoomNumber() {
		return depRoomNumber;
	}

	public void setDepRoomNumber(String depRoomNumber) {
		this.depRoomNumber = depRoomNumber;
	}

	public BusinessUnit getInternalProcessingBusinessUnit() {
		return internalProcessingBusinessUnit;
	}

	public void setInternalProcessingBusinessUnit(BusinessUnit internalProcessingBusinessUnit) {
		this.internalProcessingBusinessUnit = internalProcessingBusinessUnit;
	}

	public java.sql.Date getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(Date lastChangeDate) {
		// java.sql.Date keeps the full milliseconds of the value given; the time of day is not cut
		// off, and only its toString shows the date alone. takeBackFromOutscanNote passes a
		// java.sql.Date of now, which is copied into a new one.
		this.lastChangeDate = lastChangeDate == null ? null : new java.sql.Date(lastChangeDate.getTime());
	}

	public Date getLastChangeTimestamp() {
		return lastChangeTimestamp;
	}

	public void setLastChangeTimestamp(Date lastChangeTimestamp) {
		this.lastChangeTimestamp = lastChangeTimestamp;
	}

	public Timestamp getLastInScanDate() {
		return lastInScanDate;
	}

	public void setLastInScanDate(Date lastInScanDate) {
		// Sub-millisecond precision is lost here: a Timestamp with nanos 123456789 gives a getTime
		// ending in .123 seconds, and the new Timestamp holds nanos 123000000.
		this.lastInScanDate = lastInScanDate == null ? null : new Timestamp(lastInScanDate.getTime());
	}

	public Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Date lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate == null ? null : new Timestamp(lastOutScanDate.getTime());
	}

	public ClientDeliveryNote getLastOutscanDelNote() {
		return lastOutscanDelNote;
	}

	public void setLastOutscanDelNote(ClientDeliveryNote lastOutscanDelNote) {
		// No conversion here: the note is stored as passed, and null clears it so that the next
		// take-back looks it up again.
		this.lastOutscanDelNote = lastOutscanDelNote;
	}

	public java.sql.Date getLastRepairDate() {
		return lastRepairDate;
	}

	public void setLastRepairDate(Date lastRepairDate) {
		this.lastRepairDate = lastRepairDate == null ? null : new java.sql.Date(lastRepairDate.getTime());
	}

	public java.sql.Date getLastRewashDate() {
		return lastRewashDate;
	}

	public void setLastRewashDate(Date lastRewashDate) {
		this.lastRewashDate = lastRewashDate == null ? null : new java.sql.Date(lastRewashDate.getTime());
	}

	public Status getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(Status lastStatus) {
		this.lastStatus = lastStatus;
	}

	public Stay getLastStay() {
		return lastStay;
	}

	public void setLastStay(Stay lastStay) {
		this.lastStay = lastStay;
	}

	public Timestamp getLastStayDate() {
		return lastStayDate;
	}

	public void setLastStayDate(Date lastStayDate) {
		this.lastStayDate = lastStayDate == null ? null : new Timestamp(lastStayDate.getTime());
	}

	public int getNumberOfImages() {
		return numberOfImages;
	}

	public void setNumberOfImages(int numberOfImages) {
		this.numberOfImages = numberOfImages;
	}

	public int getNumberOfRepairs() {
		return numberOfRepairs;
	}

	public void setNumberOfRepairs(int numberOfRepairs) {
		this.numberOfRepairs = numberOfRepairs;
	}

	public int getNumberOfRewashes() {
		return numberOfRewashes;
	}

	public void setNumberOfRewashes(int numberOfRewashes) {
		this.numberOfRewashes = numberOfRewashes;
	}

	public int getNumberOfWashes() {
		return numberOfWashes;
	}

	public void setNumberOfWashes(int numberOfWashes) {
		this.numberOfWashes = numberOfWashes;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPrimaryid() {
		return primaryid;
	}

	public void setPrimaryid(String primaryid) {
		this.primaryid = primaryid;
	}

	public java.sql.Date getPrintDate() {
		return printDate;
	}

	public void setPrintDate(Date printDate) {
		// A null clears the print date; any other Date is copied into a new java.sql.Date, so
		// later changes to the caller's object do not reach this field.
		this.printDate = printDate == null ? null : new java.sql.Date(printDate.getTime());
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSecondaryid() {
		return secondaryid;
	}

	public void setSecondaryid(String secondaryid) {
		this.secondaryid = secondaryid;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Timestamp getStatusChangeDate() {
		return statusChangeDate;
	}

	public void setStatusChangeDate(Date statusChangeDate) {
		this.statusChangeDate = statusChangeDate == null ? null : new Timestamp(statusChangeDate.getTime());
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		// Setting the stay alone does not record the previous stay or its date; callers set
		// lastStay and lastStayDate themselves, as takeBackFromOutscanNote does.
		this.stay = stay;
	}
}
