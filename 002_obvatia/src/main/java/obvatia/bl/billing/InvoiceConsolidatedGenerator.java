package obvatia.bl.billing;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Invoice Consolidated Generator of the billing domain, as its callers use it.
 */
@Service
@Scope(value = "prototype")
public class InvoiceConsolidatedGenerator implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the invoice line types of the plant per type number, null when the plant has none */
	private Map<Integer, InvoiceLineType> invoiceLineTypes;


	public InvoiceConsolidatedGenerator() {
	}

	public ArrayList generateInvoices(ProxyCallbackProgressListener proxyCallbackProgressListener, Date date, long id, long id2, long id3, long id4, boolean flag, Date date2, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
		return null; // GENERATED: needs its rule
	}

	/** loads the invoice line types of the plant of the session's business unit */
	public void initializeInvoiceLineTypes() throws ServerArchipelException {
		InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
		invoiceLineTypes = utilityBean.retrievePlantInvoiceLineTypes(utilityBean.getAllPlantInvoiceLineTypes());
	}

	public ArrayList processCustomer(Object value, Customer customer, java.util.Date date, Cluster cluster, Object value2, boolean flag, ArrayList arrayList, boolean flag2, boolean flag3, long id, boolean flag4) {
		return null; // GENERATED: needs its rule
	}

	/** shows the selection of the print run (as BillingMgr hands it over) in the progress window */
	public void writeSelections(ProxyCallbackProgressListener proxyPL, Date invoiceDate, long clusterID, long frequencyID,
			long minCustomerNumber, long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber, Date fromInvoiceDate,
			Date toInvoiceDate) {
		proxyPL.setMessage("Invoice date: " + invoiceDate + ", cluster ID: " + clusterID + ", invoice frequency ID: " + frequencyID);
		proxyPL.setMessage("Customers: " + minCustomerNumber + " - " + maxCustomerNumber + ", invoice numbers: " + fromInvoiceNumber
				+ " - " + toInvoiceNumber + ", invoice dates: " + fromInvoiceDate + " - " + toInvoiceDate);
	}
}
