package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Replace of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineReplace extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineReplace() {
		super(0, 0);
	}
}
