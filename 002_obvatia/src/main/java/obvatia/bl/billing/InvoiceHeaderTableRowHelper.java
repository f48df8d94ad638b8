package obvatia.bl.billing;

import java.io.Serializable;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;

/**
 * Invoice Header Table Row Helper of the billing domain, as its callers use it.
 */
public class InvoiceHeaderTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean showPAIDAMOUNT;

	public InvoiceHeaderTableRowHelper(ProxyAppServer proxyAppServer, Language language, boolean showPAIDAMOUNT, Plant plant, boolean flag2, boolean flag3) {
		this.showPAIDAMOUNT = showPAIDAMOUNT;
	}

	public void setShowPAIDAMOUNT(boolean showPAIDAMOUNT) {
		this.showPAIDAMOUNT = showPAIDAMOUNT;
	}

	public Object getValueAtColumn(InvoiceHeader invoiceHeader, int number) {
		return null; // GENERATED: needs its rule
	}
}
