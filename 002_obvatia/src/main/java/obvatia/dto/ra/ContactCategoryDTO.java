package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Contact Category DTO of the ra domain, as its callers use it.
 */
public class ContactCategoryDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContactCategoryDTO() {
	}
}
