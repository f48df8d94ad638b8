package obvatia.forms;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Opens the default mail program of the workstation with a new message (a mailto: link).
 */
public class ABSDesktopUtils {

	private ABSDesktopUtils() {
	}

	/**
	 * Opens a new message to the addresses, with subject and body.
	 *
	 * @param attachments paths of files to attach; a mailto: link cannot carry them, so any
	 *            attachment makes this fail and the caller offers the files otherwise
	 * @throws Exception when the workstation has no default mail program, or attachments were
	 *             given
	 */
	public static void openEmailClient(List to, List cc, List bcc, String subject, String body, List attachments)
			throws Exception {
		if (attachments != null && !attachments.isEmpty()) {
			throw new UnsupportedOperationException("The default mail program cannot take attachments");
		}
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
			throw new UnsupportedOperationException("There is no default mail program");
		}
		StringBuilder uri = new StringBuilder("mailto:").append(join(to));
		String sep = "?";
		sep = appendParameter(uri, sep, "cc", join(cc));
		sep = appendParameter(uri, sep, "bcc", join(bcc));
		sep = appendParameter(uri, sep, "subject", encode(subject));
		appendParameter(uri, sep, "body", encode(body));
		Desktop.getDesktop().mail(new URI(uri.toString()));
	}

	private static String appendParameter(StringBuilder uri, String sep, String name, String value) {
		if (value == null || value.isEmpty()) {
			return sep;
		}
		uri.append(sep).append(name).append('=').append(value);
		return "&";
	}

	private static String join(List addresses) {
		StringBuilder sb = new StringBuilder();
		if (addresses != null) {
			for (Object a : addresses) {
				if (a != null && !a.toString().trim().isEmpty()) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(encode(a.toString().trim()));
				}
			}
		}
		return sb.toString();
	}

	private static String encode(String text) {
		return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
