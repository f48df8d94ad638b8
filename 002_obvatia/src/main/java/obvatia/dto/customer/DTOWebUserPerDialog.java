package obvatia.dto.customer;

import java.io.Serializable;

/**
 * DTOWeb User Per Dialog of the customer domain, as its callers use it.
 */
public class DTOWebUserPerDialog implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOWebUserPerDialog() {
	}
}
