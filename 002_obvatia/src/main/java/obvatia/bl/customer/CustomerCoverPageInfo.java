package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Customer Cover Page Info of the customer domain, as its callers use it.
 */
public class CustomerCoverPageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public CustomerCoverPageInfo() {
	}

	public char getDBFlag() {
		return dbFlag;
	}
}
