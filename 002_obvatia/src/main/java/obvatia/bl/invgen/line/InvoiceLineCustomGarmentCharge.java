package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Custom Garment Charge of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineCustomGarmentCharge extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineCustomGarmentCharge() {
		super(0, 0);
	}
}
