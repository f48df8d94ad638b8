/*
 * Builds a MIME message and delivers it through a JavaMail transport to the configured server and
 * port, with the configured credentials. The two shorter sendEmail overloads only wrap their
 * arguments into arrays for the full one. Each call builds a new Session from a fresh copy of the
 * system properties, so no setting carries over from one call to the next.
 */
package obvatia.mail;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends e-mails with attachments through an SMTP server. Without STARTTLS the connection is made
 * over SSL (SMTPS) to the server and port given; with STARTTLS a plain connection is upgraded.
 * JavaMail settings given as system properties (mail.*) are taken over.
 */
public class MailSender {

	private String smtpServer;
	/**
	 * The default port, used both as the mail.<protocol>.port property and in the connect call.
	 */
	private int mailPort = 465;
	private String userName;
	private String password;
	private boolean debug;
	private boolean useSTARTTLS;

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setUseSTARTTLS(boolean useSTARTTLS) {
		this.useSTARTTLS = useSTARTTLS;
	}

	/** Sends a message without attachments to one address. */
	public void sendEmail(String to, String from, String subject, String body) throws SendEmailException {
		// The cast to String[] picks the attachment-array overload; a bare null would be ambiguous
		// between the last two overloads.
		sendEmail(new String[] { to }, null, null, from, subject, body, (String[]) null);
	}

	/** Sends a message with one attachment (or none when fileName is null). */
	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body,
			String fileName) throws SendEmailException {
		sendEmail(to, cc, bcc, from, subject, body, fileName == null ? null : new String[] { fileName });
	}

	/** Sends a message with every file of fileNames attached. */
	public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body,
			String[] fileNames) throws SendEmailException {
		// The protocol also forms the property prefix, e.g. without STARTTLS the host goes into
		// mail.smtps.host.
		String protocol = useSTARTTLS ? "smtp" : "smtps";
		Properties props = new Properties();
		// System properties are copied first, so the put calls below override any system values
		// with the same names.
		props.putAll(System.getProperties());
		props.put("mail.transport.protocol", protocol);
		props.put("mail." + protocol + ".host", smtpServer);
		props.put("mail." + protocol + ".port", String.valueOf(mailPort));
		// Authentication is switched on only when a user name is set; a password alone does not
		// enable it.
		props.put("mail." + protocol + ".auth", String.valueOf(userName != null));
		if (useSTARTTLS) {
			props.put("mail.smtp.starttls.enable", "true");
		}
		Session session = Session.getInstance(props);
		session.setDebug(debug);
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, addresses(to));
			message.setRecipients(Message.RecipientType.CC, addresses(cc));
			message.setRecipients(Message.RecipientType.BCC, addresses(bcc));
			message.setSubject(subject);
			message.setSentDate(new Date());
			Multipart content = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			// A null body becomes empty text, so the multipart always starts with a text part.
			text.setText(body == null ? "" : body);
			content.addBodyPart(text);
			if (fileNames != null) {
				for (String fileName : fileNames) {
					MimeBodyPart attachment = new MimeBodyPart();
					attachment.setDataHandler(new DataHandler(new FileDataSource(fileName)));
					// The attachment is named by the last path element only, e.g. "/tmp/r.pdf"
					// becomes "r.pdf".
					attachment.setFileName(new File(fileName).getName());
					content.addBodyPart(attachment);
				}
			}
			message.setContent(content);
			Transport transport = session.getTransport(protocol);
			try {
				transport.connect(smtpServer, mailPort, userName, password);
				// saveChanges updates the message headers from its content before the message is
				// sent.
				message.saveChanges();
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				// The transport is closed even when connect or send throws.
				transport.close();
			}
		} catch (MessagingException e) {
			// Also wraps the AddressException that addresses() throws for a malformed address.
			throw new SendEmailException("Sending e-mail through " + smtpServer + ":" + mailPort + " failed: "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Joins the non-blank entries with commas and parses them in one call; a null array returns
	 * null, which setRecipients takes as removing that header.
	 */
	private static Address[] addresses(String[] list) throws AddressException {
		if (list == null) {
			return null;
		}
		StringBuilder joined = new StringBuilder();
		for (String address : list) {
			if (address != null && address.trim().length() > 0) {
				joined.append(joined.length() > 0 ? "," : "").append(address);
			}
		}
		return InternetAddress.parse(joined.toString());
	}
}
