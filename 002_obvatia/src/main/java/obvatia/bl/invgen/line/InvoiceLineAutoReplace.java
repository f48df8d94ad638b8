package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Auto Replace of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineAutoReplace extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineAutoReplace() {
		super(1, 0);
	}
}
