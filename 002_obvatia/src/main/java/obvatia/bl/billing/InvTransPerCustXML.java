/*
 * Serializable holder of one customer's inventory transactions on a route, kept as an untyped
 * list, with an import flag.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class InvTransPerCustXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private long custID;
	private boolean imported;
	private ArrayList invTrans;
	private boolean isImported;
	private long routeID;

	public InvTransPerCustXML() {
	}

	public long getCustID() {
		return custID;
	}

	public boolean isImported() {
		return imported;
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList getInvTrans() {
		return invTrans;
	}

	/**
	 * Writes the imported field, which is the one isImported() returns.
	 */
	public void setIsImported(boolean isImported) {
		this.imported = isImported;
	}

	public long getRouteID() {
		return routeID;
	}
}
