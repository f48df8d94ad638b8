/*
 * Starts a GreenMail SMTPS server on this machine before each test and stops it after, then drives
 * MailSender against it. One test sends a message with a copy recipient and two attachments and
 * inspects what arrived; the other stops the server first and expects the send to fail.
 */
package javamail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import javax.mail.Address;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;

/** Sends the e-mail as ApplicationJavaMail does, over SSL to a GreenMail server on this machine. */
class ApplicationJavaMailTest {

	private GreenMail greenMail;

	@TempDir
	File dir;

	@BeforeEach
	void startServer() {
		// Makes JavaMail accept the certificate that the server on localhost presents for SMTPS.
		System.setProperty("mail.smtps.ssl.trust", "localhost");
		// Port 0 lets the system choose a free port; the tests read the real one back through
		// getSmtps().getPort().
		ServerSetup smtps = new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTPS);
		// a loaded build machine may take longer than the default two seconds to open the port
		smtps.setServerStartupTimeout(20000);
		greenMail = new GreenMail(smtps);
		greenMail.start();
		// The login and password given here are the ones the sender helper uses, so the
		// authentication succeeds.
		greenMail.setUser("sender@mail.example", "testuser", "secret");
	}

	@AfterEach
	void stopServer() {
		greenMail.stop();
	}

	private MailSender sender(int port) {
		MailSender mail = new MailSender();
		mail.setUserName("testuser");
		mail.setPassword("secret");
		mail.setSmtpServer("localhost");
		mail.setMailPort(port);
		return mail;
	}

	@Test
	void deliversTheMailWithBothAttachmentsToRecipientAndCopy() throws Exception {
		File first = new File(dir, "testfile1.txt");
		File second = new File(dir, "testfile2.txt");
		Files.writeString(first.toPath(), "one");
		Files.writeString(second.toPath(), "two");

		sender(greenMail.getSmtps().getPort()).sendEmail(new String[] { "recipient@mail.example" },
				new String[] { "copy@mail.example" }, null, "sender@mail.example", "test subject", "content",
				new String[] { first.getPath(), second.getPath() });

		MimeMessage[] received = greenMail.getReceivedMessages();
		// GreenMail keeps one received message per recipient, so the To and the Cc address give
		// two.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("test subject", message.getSubject());
		Address[] cc = message.getRecipients(MimeMessage.RecipientType.CC);
		assertEquals("copy@mail.example", cc[0].toString());
		Multipart parts = (Multipart) message.getContent();
		// Three parts are the text plus the two files, and the files sit at 1 and 2 in the order
		// they were passed.
		assertEquals(3, parts.getCount());
		assertEquals("testfile1.txt", parts.getBodyPart(1).getFileName());
		assertEquals("testfile2.txt", parts.getBodyPart(2).getFileName());
	}

	@Test
	void anUnreachableServerEndsInSendEmailException() {
		int closedPort = greenMail.getSmtps().getPort();
		// Stopping the server leaves the port closed, so the connection attempt of the send fails.
		greenMail.stop();
		assertThrows(SendEmailException.class, () -> sender(closedPort).sendEmail("recipient@mail.example",
				"sender@mail.example", "test subject", "content"));
	}
}
