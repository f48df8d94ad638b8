/*
 * A persistent holder for two raw byte arrays, a contact recording and a follow-up recording;
 * Contact refers to it through contactWav, and it can only be built with an ID.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ContactWav extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private byte[] contactWav;
	private byte[] followUpWav;

	public ContactWav(long id) {
		super(id);
	}

	public byte[] getContactWav() {
		return contactWav;
	}

	public void setContactWav(byte[] contactWav) {
		this.contactWav = contactWav;
	}

	public byte[] getFollowUpWav() {
		return followUpWav;
	}
}
