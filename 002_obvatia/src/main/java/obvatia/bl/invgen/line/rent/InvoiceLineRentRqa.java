package obvatia.bl.invgen.line.rent;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Rent Rqa of the rent domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentRqa extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRentRqa() {
	}

	public void createRENTInAdvanceCorrectionInvoiceLinesFromRQA(SelectionCriteria selectionCriteria, InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer, InvoiceHeader invoiceHeader2, HashMap hashMap, ArrayList arrayList, boolean flag, Date date, Object value) {
		// GENERATED: needs its rule
	}
}
