package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * Client Finishing Method of the pwb domain, as its callers use it.
 */
public class ClientFinishingMethod extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private long clientID;
	private String code;
	private char dbFlag = ' ';
	private int washType;
	private String sortAddress;

	public ClientFinishingMethod(long id) {
		super(id);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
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

	public void setWashType(int washType) {
		this.washType = washType;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}
}
