package obvatia.mail;

/**
 * Thrown by {@link MailSender} when an e-mail cannot be built or delivered.
 */
public class SendEmailException extends Exception {

	private static final long serialVersionUID = 1L;

	public SendEmailException(String message, Throwable cause) {
		super(message, cause);
	}
}
