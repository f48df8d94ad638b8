package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Abstract Transfer Procedures of the customer domain, as its callers use it.
 */
public class AbstractTransferProcedures implements Serializable {

	private static final long serialVersionUID = 1L;


	public AbstractTransferProcedures() {
	}
}
