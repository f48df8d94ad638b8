package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Statement Fee of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineStatementFee extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineStatementFee() {
		super(0, 0);
	}
}
