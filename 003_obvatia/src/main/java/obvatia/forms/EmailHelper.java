package obvatia.forms;

import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Opens a new message to a contact in the default mail program of the workstation.
 */
public class EmailHelper {

	private EmailHelper() {
	}

	public static void launchDefaultMail(String email) {
		launchDefaultMail(email, null, null);
	}

	/**
	 * Opens a new message to the address with subject and body; a failure is shown to the user.
	 */
	public static void launchDefaultMail(String email, String subject, String body) {
		try {
			ABSDesktopUtils.openEmailClient(email == null ? new ArrayList() : new ArrayList(Collections.singletonList(email)),
					null, null, subject, body, null);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
}
