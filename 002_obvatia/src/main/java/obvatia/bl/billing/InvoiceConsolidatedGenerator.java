package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Invoice Consolidated Generator of the billing domain, as its callers use it.
 */
public class InvoiceConsolidatedGenerator implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceConsolidatedGenerator() {
	}

	public ArrayList generateInvoices(ProxyCallbackProgressListener proxyCallbackProgressListener, Date date, long id, long id2, long id3, long id4, boolean flag, Date date2, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
		return null; // GENERATED: needs its rule
	}

	public void initializeInvoiceLineTypes() {
		// GENERATED: needs its rule
	}

	public ArrayList processCustomer(Object value, Customer customer, java.util.Date date, Cluster cluster, Object value2, boolean flag, ArrayList arrayList, boolean flag2, boolean flag3, long id, boolean flag4) {
		return null; // GENERATED: needs its rule
	}

	public void writeSelections(ProxyCallbackProgressListener proxyCallbackProgressListener, Date date, long id, long id2, long id3, long id4, long id5, long id6, Date date2, Date date3) {
		// GENERATED: needs its rule
	}
}
