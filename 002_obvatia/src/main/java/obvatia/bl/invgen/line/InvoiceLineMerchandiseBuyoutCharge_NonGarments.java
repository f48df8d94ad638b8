package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Merchandise Buyout Charge_Non Garments of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineMerchandiseBuyoutCharge_NonGarments extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineMerchandiseBuyoutCharge_NonGarments() {
		super(0, 0);
	}
}
