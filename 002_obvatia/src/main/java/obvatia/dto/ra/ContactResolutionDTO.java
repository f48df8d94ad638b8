package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Contact Resolution DTO of the ra domain, as its callers use it.
 */
public class ContactResolutionDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContactResolutionDTO() {
	}
}
