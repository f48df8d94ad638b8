package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Contact Cause DTO of the ra domain, as its callers use it.
 */
public class ContactCauseDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContactCauseDTO() {
	}
}
