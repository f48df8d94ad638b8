package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stop XML of the billing domain, as its callers use it.
 */
public class StopXML implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allCalls;
	private ArrayList allInvoices;

	public StopXML() {
	}

	public ArrayList getAllCalls() {
		return allCalls;
	}

	public void setAllCalls(ArrayList allCalls) {
		this.allCalls = allCalls;
	}

	public ArrayList getAllInvoices() {
		return allInvoices;
	}

	public void setAllInvoices(ArrayList allInvoices) {
		this.allInvoices = allInvoices;
	}
}
