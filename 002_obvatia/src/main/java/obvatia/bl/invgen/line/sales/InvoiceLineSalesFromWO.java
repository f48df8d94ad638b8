package obvatia.bl.invgen.line.sales;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sales lines (type 5) of a route control's (US) invoice from the customer's sales and credit notes
 * (SALES_CREDIT_NOTELINES): the sales rule of the work orders (InvoiceLineSales), which hands the notes on as
 * invoiced.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesFromWO extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineSalesFromWO() {
		super(5, 0);
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		Main.getBean(InvoiceLineSales.class).createSALESInvoiceLinesFromWO(invoiceHeader, CustomerCollection.SALES_CREDIT_NOTELINES);
	}
}
