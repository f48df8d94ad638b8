/*
 * A serializable per-customer record with a customer ID, a raw garmToReplaces list, a route ID and
 * an imported flag. Only the flag has a setter; the other fields come from deserialization or
 * reflection.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class GarmToReplacePerCustXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private long custID;
	private ArrayList garmToReplaces;
	private boolean imported;
	private boolean isImported;
	private long routeID;

	public GarmToReplacePerCustXML() {
	}

	public long getCustID() {
		return custID;
	}

	public ArrayList getGarmToReplaces() {
		return garmToReplaces;
	}

	public boolean isImported() {
		return imported;
	}

	/**
	 * Writes the imported field that isImported() reads; the isImported field is not touched.
	 */
	public void setIsImported(boolean isImported) {
		this.imported = isImported;
	}

	public long getRouteID() {
		return routeID;
	}
}
