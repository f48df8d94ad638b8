/*
 * Serializable, read-only record of one inventory product line: pid and sid next to orgPID and
 * orgSID, fid, tid, quantity, price and chg; no setters.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class InvProdXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private int chg;
	private long fid;
	private long orgPID;
	private long orgSID;
	private long pid;
	/**
	 * A primitive double, so an unset price reads as 0.0, never null.
	 */
	private double price;
	private int qty;
	private long sid;
	private long tid;

	public InvProdXML() {
	}

	public int getChg() {
		return chg;
	}

	public long getFID() {
		return fid;
	}

	public long getOrgPID() {
		return orgPID;
	}

	public long getOrgSID() {
		return orgSID;
	}

	public long getPID() {
		return pid;
	}

	public double getPrice() {
		return price;
	}

	public int getQty() {
		return qty;
	}

	public long getSID() {
		return sid;
	}

	public long getTID() {
		return tid;
	}
}
