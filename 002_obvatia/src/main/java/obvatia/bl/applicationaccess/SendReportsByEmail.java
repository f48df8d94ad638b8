package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

/**
 * Sends documents (delivery notes, consignment notes, container usage reports, on-site soil
 * scan lists) by e-mail for a plant: each document waiting to be sent is exported as PDF on the
 * report server and mailed to its contact (else to the To address of the e-mail setting) with the
 * plant's e-mail setting of the document type; then its e-mail status is set (1 sent, 3 failed). With grouping, the documents of one e-mail
 * address go in one mail. Subclasses say which documents wait, how each is exported and how its
 * status is kept.
 */
public abstract class SendReportsByEmail {

	private static final String SPACE = " ";

	/** A document waiting to be sent, with its customer, contact and e-mail address. */
	public static class POEmailEntity implements Serializable {

		private static final long serialVersionUID = 1L;

		private final long id;
		private final long noteNumber;
		private final long customerNumber;
		private final String customerName;
		private final long contactPersonNumber;
		private final String contactPersonName;
		private final String email;
		private final boolean allowEmail;
		private final long linkID;

		public POEmailEntity(long id, long noteNumber, long customerNumber, String customerName, long contactPersonNumber,
				String contactPersonName, String email, boolean allowEmail, long linkID) {
			this.id = id;
			this.noteNumber = noteNumber;
			this.customerNumber = customerNumber;
			this.customerName = customerName;
			this.contactPersonNumber = contactPersonNumber;
			this.contactPersonName = contactPersonName;
			this.email = email;
			this.allowEmail = allowEmail;
			this.linkID = linkID;
		}

		public long getID() {
			return id;
		}

		public long getNoteNumber() {
			return noteNumber;
		}

		public long getCustomerNumber() {
			return customerNumber;
		}

		public String getCustomerName() {
			return customerName;
		}

		public long getContactPersonNumber() {
			return contactPersonNumber;
		}

		public String getContactPersonName() {
			return contactPersonName;
		}

		public String getEmail() {
			return email;
		}

		public boolean isAllowEmail() {
			return allowEmail;
		}

		/** A further id of the document (such as its route control), -1 when it has none. */
		public long getLinkID() {
			return linkID;
		}
	}

	private IPDEmailSetting pdEmailSetting;

	private boolean grouppingUsed;
	private RALogFile logError;
	protected ProxyCallbackProgressListenerWithLogger proxyPL;

	/** With grouping, the documents of one e-mail address are sent in one mail. */
	public void setGrouppingUsed(boolean grouppingUsed) {
		this.grouppingUsed = grouppingUsed;
	}

	/** A route assistant log that also receives the errors. */
	public void setLogError(RALogFile logError) {
		this.logError = logError;
	}

	/** The e-mail setting's document type of the documents. */
	protected abstract int getDocumentType();

	/** The name of the process log. */
	protected abstract String getLogName();

	/** The documents of the plant waiting to be sent; only those of the given ids when not null. */
	protected abstract List<POEmailEntity> getDocumentsToSend(Plant plant, ArrayList<Long> ids) throws Exception;

	/** Exports the document as PDF; returns the file or null when nothing was exported. */
	protected abstract String exportDocument(Plant plant, SendReportsFromServer exporter, POEmailEntity document)
			throws Exception;

	/** Keeps the e-mail status of the document: 1 sent, 3 failed. */
	protected abstract void setEmailStatus(POEmailEntity document, int status) throws ServerArchipelException;

	/** Scheduled run for the plant of the process, logged in its process job. */
	public void sendReportsByEmail(PlantProcess plantProcess, AbsLogProcessJob absLogProcessJob) throws Exception {
		sendReportsByEmail(plantProcess.getPlant(), absLogProcessJob, null);
	}

	/** Sends the documents of the plant waiting to be sent, only those of the ids when given. */
	public void sendReportsByEmail(Plant plant, AbsLogProcessJob absLogProcessJob, ArrayList<Long> ids) throws Exception {
		proxyPL = new ProxyCallbackProgressListenerWithLogger(null, absLogProcessJob, getLogName(), true);
		proxyPL.startProcess();
		try {
			EmailSetting emailSetting = getEmailSetting(plant.getID());
			if (emailSetting == null) {
				error("No e-mail setting of document type " + getDocumentType() + " for plant " + plant.getCode());
				return;
			}
			List<POEmailEntity> documents = getDocumentsToSend(plant, ids);
			if (documents == null || documents.isEmpty()) {
				proxyPL.setMessage("No documents to send");
				return;
			}
			MailSender mailSender = createMailSender(plant);
			SendReportsFromServer exporter = new SendReportsFromServer();
			exporter.initialize(AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH"), 2);

			Map<String, List<POEmailEntity>> mails = new LinkedHashMap<String, List<POEmailEntity>>();
			int total = 0;
			int sent = 0;
			for (POEmailEntity document : documents) {
				total++;
				String address = recipient(document, emailSetting);
				String[] to = EmailInvoicesProcess.getEmailAddresses(address);
				if (!document.isAllowEmail() || to == null || to.length == 0) {
					setEmailStatus(document, 3);
					log(document, "No e-mail address");
					continue;
				}
				String key = grouppingUsed ? address.trim().toLowerCase() : String.valueOf(total);
				List<POEmailEntity> group = mails.get(key);
				if (group == null) {
					group = new ArrayList<POEmailEntity>();
					mails.put(key, group);
				}
				group.add(document);
			}
			for (List<POEmailEntity> group : mails.values()) {
				if (sendOneMail(plant, mailSender, emailSetting, exporter, group)) {
					sent += group.size();
				}
			}
			proxyPL.setMessage("Sent: " + sent + ", not sent: " + (total - sent));
		} finally {
			proxyPL.endProcess();
		}
	}

	private boolean sendOneMail(Plant plant, MailSender mailSender, EmailSetting emailSetting,
			SendReportsFromServer exporter, List<POEmailEntity> group) throws ServerArchipelException {
		try {
			String[] files = new String[group.size()];
			for (int i = 0; i < group.size(); i++) {
				files[i] = exportDocument(plant, exporter, group.get(i));
				if (files[i] == null || !new File(files[i]).exists()) {
					throw new ServerArchipelException("The document " + group.get(i).getNoteNumber() + " could not be exported");
				}
			}
			if (emailSetting.getDelay() != 0) {
				Thread.sleep(emailSetting.getDelay());
			}
			POEmailEntity first = group.get(0);
			mailSender.sendEmail(EmailInvoicesProcess.getEmailAddresses(recipient(first, emailSetting)),
					EmailInvoicesProcess.getEmailAddresses(emailSetting.getToCC()),
					EmailInvoicesProcess.getEmailAddresses(emailSetting.getToBCC()), emailSetting.getFromAccount(),
					emailSetting.getSubject(), emailSetting.getBody(), files);
			for (POEmailEntity document : group) {
				setEmailStatus(document, 1);
				log(document, "sent");
			}
			return true;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			for (POEmailEntity document : group) {
				setEmailStatus(document, 3);
				log(document, "Error: " + e.getMessage());
			}
			return false;
		}
	}

	/** The document's own address, else the To address of the e-mail setting. */
	private static String recipient(POEmailEntity document, EmailSetting emailSetting) {
		String email = document.getEmail();
		return email != null && email.trim().length() > 0 ? email : emailSetting.getToAccount();
	}

	/** The plant's e-mail setting of the document type, when it has exactly one. */
	private EmailSetting getEmailSetting(long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", 1, Long.valueOf(plantID), 9);
		sc.addCondition("documentType", 1, Long.valueOf(getDocumentType()), 9);
		ArrayList settings = pdEmailSetting.getCollection(sc);
		return settings != null && settings.size() == 1 ? (EmailSetting) settings.get(0) : null;
	}

	/** A mail sender with the plant's mail server settings. */
	public static MailSender createMailSender(Plant plant) throws ServerArchipelException {
		MailSender mailSender = new MailSender();
		mailSender.setSmtpServer(AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(AppServer.getInstance().getIntSettingValue(plant, "MAILPORT"));
		mailSender.setUserName(AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME"));
		mailSender.setPassword(AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD"));
		mailSender.setUseSTARTTLS(AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
		return mailSender;
	}

	private void log(POEmailEntity document, String status) {
		String line = ABSUtil.LeftPad("" + document.getNoteNumber(), 14, ' ', true) + SPACE
				+ ABSUtil.RightPad(document.getCustomerNumber() + SPACE + document.getCustomerName(), 35, ' ', true) + SPACE
				+ ABSUtil.RightPad(document.getEmail() == null ? "" : document.getEmail(), 35, ' ', true) + SPACE + status;
		proxyPL.setMessage(line);
		if (logError != null && status.startsWith("Error")) {
			logError.write(line, 3);
		}
	}

	private void error(String message) {
		proxyPL.setErrorMessage(message);
		if (logError != null) {
			logError.write(message, 3);
		}
	}
}
