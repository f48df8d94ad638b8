/*
 * Holds one web menu group as a persistent bean with an active flag, a remark, a sequence number,
 * a db flag and the list of WebMenuDialog entries that belong to it.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObjectDesc;

public class WebMenuGroup extends PersistentObjectDesc implements IPOSequence {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Stored and returned by reference with no copy, so changes through getAllMenuDialogs alter
	 * the group's own list; null until set.
	 */
	private ArrayList<WebMenuDialog> allMenuDialogs;
	private String factoryDescription;
	private String remark;
	/** the place of the group in the web menu, as the groups' table orders them */
	private short sequenceNumber;
	private char dbFlag;

	public WebMenuGroup() {
	}

	public WebMenuGroup(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<WebMenuDialog> getAllMenuDialogs() {
		return allMenuDialogs;
	}

	public void setAllMenuDialogs(ArrayList<WebMenuDialog> allMenuDialogs) {
		this.allMenuDialogs = allMenuDialogs;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
