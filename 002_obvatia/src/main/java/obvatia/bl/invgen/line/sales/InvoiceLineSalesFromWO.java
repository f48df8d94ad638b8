package obvatia.bl.invgen.line.sales;

import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Sales From WO of the sales domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineSalesFromWO extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineSalesFromWO() {
		super(5, 0);
	}
}
