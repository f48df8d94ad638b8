/*
 * Serializable record of one inventory transaction for a wearer: names, wearer number and remarks,
 * department, function, lock, reason and reference texts, bank and admin, and an untyped list of
 * inventories. Only the wearer number can be changed on an existing instance; every other field
 * has just a getter.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class InvTransXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private String admin;
	private String bank;
	private int code;
	private long deptID;
	private String emblemName;
	private String firstName;
	private String fullName;
	private long funcID;
	/**
	 * The getter returns this list itself, so additions by callers show up in this object.
	 */
	private ArrayList inventories;
	private String lock;
	private long lockID;
	private String reasonCode;
	private String ref;
	private String rem;
	/**
	 * wearerID and wearerNr are separate longs; the setter changes only wearerNr.
	 */
	private long wearerID;
	private long wearerNr;
	private String wearerRem;

	public InvTransXML() {
	}

	public String getAdmin() {
		return admin;
	}

	public String getBank() {
		return bank;
	}

	public int getCode() {
		return code;
	}

	public long getDeptID() {
		return deptID;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getFullName() {
		return fullName;
	}

	public long getFuncID() {
		return funcID;
	}

	public ArrayList getInventories() {
		return inventories;
	}

	public String getLock() {
		return lock;
	}

	public long getLockID() {
		return lockID;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public String getRef() {
		return ref;
	}

	public String getRem() {
		return rem;
	}

	public long getWearerID() {
		return wearerID;
	}

	public long getWearerNr() {
		return wearerNr;
	}

	public void setWearerNr(long wearerNr) {
		this.wearerNr = wearerNr;
	}

	public String getWearerRem() {
		return wearerRem;
	}
}
