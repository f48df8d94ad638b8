package obvatia.dto.ors;

import java.io.Serializable;

/**
 * DTOORPack Status Control Show Orders of the ors domain, as its callers use it.
 */
public class DTOORPackStatusControlShowOrders implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;

	public DTOORPackStatusControlShowOrders() {
	}

	public long getID() {
		return id;
	}
}
