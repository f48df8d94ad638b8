package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Loss Charge_old PLPCfor US of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineLossCharge_oldPLPCforUS extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineLossCharge_oldPLPCforUS() {
		super(9, 0);
	}
}
