package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Contact Phrase DTO of the ra domain, as its callers use it.
 */
public class ContactPhraseDTO implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContactPhraseDTO() {
	}
}
