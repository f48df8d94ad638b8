package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.TreatmentType;

/**
 * Unique Item Flag of the scan domain, as its callers use it.
 */
public class UniqueItemFlag extends Flag implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String action;
	private Language allDescriptions;
	private boolean assignFlagCancelScan;
	private String code;
	private char dbFlag = ' ';
	private String exportGDCode;
	private boolean exportToGarmentDispenser;
	private short flagType;
	private String freeText;
	private long id;
	private boolean prohibitDelivery;
	private java.sql.Date startDate;
	private long systemUserID;
	private Timestamp timestamp;
	private TreatmentType treatmentType;
	private long uniqueItemID;

	public UniqueItemFlag(long id) {
		super(id);
	}

	public UniqueItemFlag(Flag flag, java.sql.Date date, Object value) {
	}

	public UniqueItemFlag(Flag flag, java.sql.Date date, String text) {
	}

	public String getAction() {
		return action;
	}

	public void setAllDescriptions(Language allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public boolean isAssignFlagCancelScan() {
		return assignFlagCancelScan;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getExportGDCode() {
		return exportGDCode;
	}

	public boolean isExportToGarmentDispenser() {
		return exportToGarmentDispenser;
	}

	public void setFlagType(short flagType) {
		this.flagType = flagType;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public long getID() {
		return id;
	}

	public boolean isProhibitDelivery() {
		return prohibitDelivery;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}
}
