/*
 * Carries the settings a mail send needs: the SMTP server name and port, whether to use secure
 * SMTPS, the user name and password, the recipient, and the MailSender to use, plus a check flag.
 * Each setter stores its value unchanged, with no validation.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.mail.MailSender;

public class DTOEmail implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean checkPassed;
	/**
	 * False by default; nothing in this class derives it from the port.
	 */
	private boolean emailViaSecureSMTPs;
	/**
	 * Zero until set; no default port is chosen here.
	 */
	private int mailPort;
	private MailSender mailSender;
	private String mailTo;
	private String mailUserName;
	private String mailUserPass;
	private String smtpServerName;

	public DTOEmail() {
	}

	public void setCheckPassed(boolean checkPassed) {
		this.checkPassed = checkPassed;
	}

	public boolean isEmailViaSecureSMTPs() {
		return emailViaSecureSMTPs;
	}

	public void setEmailViaSecureSMTPs(boolean emailViaSecureSMTPs) {
		this.emailViaSecureSMTPs = emailViaSecureSMTPs;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public MailSender getMailSender() {
		return mailSender;
	}

	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getMailUserName() {
		return mailUserName;
	}

	public void setMailUserName(String mailUserName) {
		this.mailUserName = mailUserName;
	}

	public String getMailUserPass() {
		return mailUserPass;
	}

	public void setMailUserPass(String mailUserPass) {
		this.mailUserPass = mailUserPass;
	}

	public String getSmtpServerName() {
		return smtpServerName;
	}

	public void setSmtpServerName(String smtpServerName) {
		this.smtpServerName = smtpServerName;
	}
}
