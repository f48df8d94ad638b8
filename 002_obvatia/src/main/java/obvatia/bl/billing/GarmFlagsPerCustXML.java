/*
 * A serializable per-customer record with a customer ID, a raw garmFlags list, a route ID and an
 * imported flag. It has no setters for the ID, list or route, so only deserialization or
 * reflection fills them.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

public class GarmFlagsPerCustXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private long custID;
	private ArrayList garmFlags;
	private boolean imported;
	private boolean isImported;
	private long routeID;

	public GarmFlagsPerCustXML() {
	}

	public long getCustID() {
		return custID;
	}

	public ArrayList getGarmFlags() {
		return garmFlags;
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
