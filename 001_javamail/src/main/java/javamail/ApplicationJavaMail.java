/*
 * Reads command-line switches that override built-in mail settings, sends one message with a fixed
 * CC address and two fixed file paths through MailSender on port 465, then shows a success or
 * failure dialog listing the values used plus a usage line before exiting. The constructor builds
 * a Frame1, sizes it by packing or validating, and centers it on the screen.
 */
package javamail;

import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * <p>
 * Title: FGA
 * </p>
 * <p>
 * Description: This is a test for FGA javamail implementation
 * </p>
 */
public class ApplicationJavaMail {
	/**
	 * Chooses pack(), which gives components at least their preferred sizes, over validate(); it
	 * is false here, so validate() runs.
	 */
	boolean packFrame = false;

	/**
	 * ApplicationJavaMail init.
	 */
	public ApplicationJavaMail() {
		Frame1 frame = new Frame1();
		// Packing a frame results in frame's components being at least their
		// preferred sizes. Otherwise they might be loaded with valid sizes.
		if (packFrame) {
			frame.pack();
		} else {
			frame.validate();
		}
		// Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		// Clamping keeps the centering offset from going negative: a 1200-wide frame on a
		// 1024-wide screen becomes 1024 wide, so x = (1024 - 1024) / 2 = 0.
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		frame.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}

	/**
	 * Main method for FGA javamail test
	 * 
	 * @param argv
	 *            command line parameters
	 */
	public static void main(String[] argv) {
		try {
			// A failure here only prints a stack trace, and startup goes on with the default look
			// and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String to = "recipient@mail.example";
		String from = "sender@mail.example";
		String userName = "testuser";
		String pass = "YOUR_PASSWORD";
		String smtpServer = "smtp.gmail.com";
		String subject = "test subject";
		String content = "content of FGA test email.\n It works";
		int opt = 0;
		// Each switch is matched case-insensitively and takes the next argument as its value, so
		// "-t a@b -S hi" sets to and subject. A switch given as the last argument ends parsing,
		// and unknown tokens are skipped.
		for (opt = 0; opt < argv.length; opt++) {
			if (argv[opt].equalsIgnoreCase("-From")
					|| argv[opt].equalsIgnoreCase("-F")) {
				if (++opt >= argv.length) break;
				from = argv[opt];
			}
			if (argv[opt].equalsIgnoreCase("-To")
					|| argv[opt].equalsIgnoreCase("-T")) {
				if (++opt >= argv.length) break;
				to = argv[opt];
			}
			if (argv[opt].equalsIgnoreCase("-User")
					|| argv[opt].equalsIgnoreCase("-U")) {
				if (++opt >= argv.length) break;
				userName = argv[opt];
			}
			if (argv[opt].equalsIgnoreCase("-Pass")
					|| argv[opt].equalsIgnoreCase("-P")) {
				if (++opt >= argv.length) break;
				pass = argv[opt];
			}
			if (argv[opt].equalsIgnoreCase("-server")
					|| argv[opt].equalsIgnoreCase("-SMTP")) {
				if (++opt >= argv.length) break;
				smtpServer = argv[opt];
			}
			if (argv[opt].equalsIgnoreCase("-subject")
					|| argv[opt].equalsIgnoreCase("-S")) {
				if (++opt >= argv.length) break;
				subject = argv[opt];
			}
			if (argv[opt].equalsIgnoreCase("-content")
					|| argv[opt].equalsIgnoreCase("-C")) {
				if (++opt >= argv.length) break;
				content = argv[opt];
			}
		}
		// Built before sending, so both the success and the failure dialogs show the settings in
		// effect.
		String params = "You have attempted to send email with parameters\nsmtpServer="
				+ smtpServer
				+ " "
				+ userName
				+ "/"
				+ pass
				+ " to="
				+ to + " from=" + from + "\n subject=" + subject + " content="
				+ content;
		String help = "\nHELP: javaw javamail.ApplicationJavaMail [-F or -From] [-T or -To] [-U or -User] [-P or -Pass] [-SMTP or -server] [-S or -Subject] [-C or -content]";
		try {
			String fileList[] = { "D:\\data\\mail\\testfile1.txt",
					"D:\\data\\mail\\testfile2.txt" };
			MailSender mail = new MailSender();
			mail.setDebug(true);
			mail.setUserName(userName);
			mail.setPassword(pass);
			mail.setSmtpServer(smtpServer);
			// The port is fixed at 465 whatever server is given.
			mail.setMailPort(465);
			String ccList[] = { "copy@mail.example" };
			// Only one To address is sent; the third recipient argument is null, and the two fixed
			// paths go last.
			mail.sendEmail(new String[] { to }, ccList, null, from, subject, content, fileList);
			JOptionPane.showMessageDialog(null, "Success !\n" + params + "\n"
					+ help);
			System.exit(0);
		} catch (SendEmailException e) {
			// Both the localized and the plain message are printed to standard output before the
			// dialog.
			System.out.println("errorMsg = " + e.getLocalizedMessage()
					+ " e.getMessage=" + e.getMessage());
			JOptionPane.showMessageDialog(null, "Failure !\nException:"
					+ e.getMessage() + "\n" + params + "\n" + help);
			System.exit(0);
		}

		// Builds and shows the centered window through the constructor.
		new ApplicationJavaMail();
	}
}
