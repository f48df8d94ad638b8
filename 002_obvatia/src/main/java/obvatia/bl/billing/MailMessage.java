package obvatia.bl.billing;

import java.io.Serializable;

/**
 * Mail Message of the billing domain, as its callers use it.
 */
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
