/*
 * Serializable holder that pairs an untyped list of contract transactions with customer, route,
 * stop, product and size IDs, plus the fmid and plpcid IDs and an import flag; only the import
 * flag has a setter.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class InvContractTransPerCustXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private long custID;
	private long fmid;
	private boolean imported;
	/**
	 * Untyped list; its getter hands out this list itself, not a copy, so callers that change it
	 * change this object.
	 */
	private ArrayList invContractTrans;
	private boolean isImported;
	private long plpcid;
	private long prodID;
	private long routeID;
	private long sizeID;
	private long stopID;

	public InvContractTransPerCustXML() {
	}

	public long getCustID() {
		return custID;
	}

	public long getFMID() {
		return fmid;
	}

	public boolean isImported() {
		return imported;
	}

	public ArrayList getInvContractTrans() {
		return invContractTrans;
	}

	public void setIsImported(boolean isImported) {
		this.isImported = isImported;
	}

	public long getPLPCID() {
		return plpcid;
	}

	public long getProdID() {
		return prodID;
	}

	public long getRouteID() {
		return routeID;
	}

	public long getSizeID() {
		return sizeID;
	}

	public long getStopID() {
		return stopID;
	}
}
