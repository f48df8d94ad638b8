/*
 * Holds a stock contact phrase with its id and sequencenumber for the handheld. This class does
 * not check that sequence numbers are unique or in order.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ContactPhraseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long contactPhrase_ID;
	private int sequencenumber;
	private String phrase;

	public ContactPhraseDTO() {
	}

	public void setContactPhrase_ID(long contactPhrase_ID) {
		this.contactPhrase_ID = contactPhrase_ID;
	}

	public void setSequencenumber(int sequencenumber) {
		this.sequencenumber = sequencenumber;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}
}
