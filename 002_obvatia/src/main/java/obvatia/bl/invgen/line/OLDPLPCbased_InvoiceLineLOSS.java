/*
 * Registers a prototype-scoped line generator that passes 9 and 0 to its base constructor and adds
 * no behaviour of its own.
 */
package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class OLDPLPCbased_InvoiceLineLOSS extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public OLDPLPCbased_InvoiceLineLOSS() {
		super(9, 0);
	}
}
