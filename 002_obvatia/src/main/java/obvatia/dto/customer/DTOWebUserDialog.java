package obvatia.dto.customer;

import java.io.Serializable;

/**
 * DTOWeb User Dialog of the customer domain, as its callers use it.
 */
public class DTOWebUserDialog implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOWebUserDialog() {
	}

	public static Object createWebUserDialog(DTOWebUserDialog dtoWebUserDialog) {
		return null; // GENERATED: needs its rule
	}
}
