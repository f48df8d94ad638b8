package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * Order Dead Line of the delivery domain, as its callers use it.
 */
public class OrderDeadLine implements Serializable {

	private static final long serialVersionUID = 1L;


	public OrderDeadLine() {
	}
}
