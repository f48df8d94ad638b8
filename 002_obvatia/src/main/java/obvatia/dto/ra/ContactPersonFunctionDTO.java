package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Contact Person Function DTO of the ra domain, as its callers use it.
 */
public class ContactPersonFunctionDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContactPersonFunctionDTO() {
	}
}
