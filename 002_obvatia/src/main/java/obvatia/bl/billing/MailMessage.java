/*
 * Immutable pair of a message text and an error flag, both set only by the constructor, with no
 * setters.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class MailMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean error;
	private String message;

	public MailMessage(String message, boolean error) {
		this.message = message;
		this.error = error;
	}

	public boolean isError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
