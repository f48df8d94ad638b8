package obvatia.bl.invgen.line;

import java.util.ArrayList;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Special Charge of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineSpecialCharge extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineSpecialCharge() {
		super(16, 0);
	}

	public ArrayList attachSpecialChargesToInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, boolean flag) {
		return null; // GENERATED: needs its rule
	}

	public String createSPECIALInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, CostCenter costCenter, ArrayList arrayList, InvoiceHeader invoiceHeader, ArrayList arrayList2) {
		return null; // GENERATED: needs its rule
	}

	public void doGenerateResidentialClientInvoiceLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) {
		// GENERATED: needs its rule
	}

	public void doGenerateResidetialCustomerLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
