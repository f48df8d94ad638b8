/*
 * Declares a prototype-scoped generator that passes 9 and 0 to its base constructor and generates
 * nothing of its own.
 */
package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineLossCharge_oldPLPCforUS extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineLossCharge_oldPLPCforUS() {
		super(9, 0);
	}
}
