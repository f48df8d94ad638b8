/*
 * Describes one modification: its code, active state and inactive date, sequence number,
 * executedBy value, a legacy code, two repair types, an unconfirmed flag and several boolean
 * switches. Most members are plain field accessors; the one conversion is setDateInactive, which
 * accepts any java.util.Date and stores it as a java.sql.Date. ModificationsPerGroup extends this
 * class, so every field here also appears on each group entry.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOSequence;
import java.util.Date;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.RepairType;

public class Modification extends PersistentObjectDesc implements IPOActive, IPOCodeMLDescription, IPOSequence {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private char dbFlag = ' ';
	/**
	 * A short holds at most 32767; a caller passing an int must cast, and the cast wraps silently,
	 * so (short) 40000 is stored as -25536.
	 */
	private short sequenceNumber;
	private java.sql.Date dateInactive;
	private int executedBy;
	private String legacyModificationCode;
	private boolean movedFromGroup;
	private RepairType repairType;
	/**
	 * A second repair type held apart from repairType; nothing here relates the two or falls back
	 * from one to the other.
	 */
	private RepairType repairTypeCOG;
	private boolean stockWithStandardSize;
	private Flag unconfirmedFlag;
	private boolean useInWebApplication;

	public Modification() {
	}

	public Modification(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the stored object itself, not a copy, so changes the caller makes to it change this
	 * modification.
	 */
	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.util.Date dateInactive) {
		// Copies the milliseconds into a new java.sql.Date, so later changes to the caller's Date
		// do not reach this field; null stays null. For example a Date whose getTime() is 86400000
		// is stored as java.sql.Date(86400000).
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public String getLegacyModificationCode() {
		return legacyModificationCode;
	}

	public void setLegacyModificationCode(String legacyModificationCode) {
		this.legacyModificationCode = legacyModificationCode;
	}

	public boolean isMovedFromGroup() {
		return movedFromGroup;
	}

	public void setMovedFromGroup(boolean movedFromGroup) {
		this.movedFromGroup = movedFromGroup;
	}

	public RepairType getRepairType() {
		return repairType;
	}

	public void setRepairType(RepairType repairType) {
		this.repairType = repairType;
	}

	public RepairType getRepairTypeCOG() {
		return repairTypeCOG;
	}

	public void setRepairTypeCOG(RepairType repairTypeCOG) {
		this.repairTypeCOG = repairTypeCOG;
	}

	public boolean isStockWithStandardSize() {
		return stockWithStandardSize;
	}

	public void setStockWithStandardSize(boolean stockWithStandardSize) {
		this.stockWithStandardSize = stockWithStandardSize;
	}

	public Flag getUnconfirmedFlag() {
		return unconfirmedFlag;
	}

	public void setUnconfirmedFlag(Flag unconfirmedFlag) {
		this.unconfirmedFlag = unconfirmedFlag;
	}

	public boolean isUseInWebApplication() {
		return useInWebApplication;
	}

	public void setUseInWebApplication(boolean useInWebApplication) {
		this.useInWebApplication = useInWebApplication;
	}
}
