/*
 * Mails the queued e-mail documents of one plant, one mail per document. It starts a progress log
 * for the plant process and fetches the plant's documents. It then builds a mail sender from the
 * plant settings, sends each document and records its status before moving to the next. The log is
 * ended in every case.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.dal.applicationaccess.IPDEmailDocument;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Sends the e-mail documents that processes queued for the plant (status 1, such as the overuse
 * notifications of delivery note processing), each with its own addresses, subject and body; the
 * status becomes 2 when sent, 3 when not.
 */
@Service
@Scope("prototype")
public class SendDocumentsByEmail {

	public static final String LOG_NAME = "SendDocumentsByEmail";

	/** Looked up when first used: the injection fills persistence delegates only. */
	private IPDEmailDocument pdEmailDocument;

	public void sendEmail(PlantProcess plantProcess) throws ServerArchipelException {
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(null,
				plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
		proxyPL.startProcess();
		if (pdEmailDocument == null) {
			pdEmailDocument = Main.getBean(IPDEmailDocument.class);
		}
		try {
			ArrayList<EmailDocument> documents = pdEmailDocument.getEmailDocumentsToSend(plantProcess.getPlant().getID());
			// Null and empty lists end the same way, and the finally block still closes the log.
			if (documents == null || documents.isEmpty()) {
				proxyPL.setMessage("No documents to send");
				return;
			}
			MailSender mailSender = SendReportsByEmail.createMailSender(plantProcess.getPlant());
			int sent = 0;
			for (EmailDocument ed : documents) {
				try {
					String[] to = EmailInvoicesProcess.getEmailAddresses(ed.getToAddress());
					// A missing To address is thrown so that the catch below marks the document
					// failed, the same as a send error.
					if (to == null || to.length == 0) {
						throw new ServerArchipelException("No e-mail address");
					}
					mailSender.sendEmail(to, EmailInvoicesProcess.getEmailAddresses(ed.getCcAddress()),
							EmailInvoicesProcess.getEmailAddresses(ed.getBccAddress()), ed.getFromAddress(), ed.getSubject(),
							ed.getBody(), (String) null);
					pdEmailDocument.updateStatus(ed.getID(), 2);
					sent++;
					proxyPL.setMessage(ed.getToAddress() + " " + ed.getSubject() + ": sent");
				} catch (Exception e) {
					// Catching each document separately means one failure leaves the rest of the
					// queue to be sent.
					ExceptionHandlerServer.handleWithLogOnly(e, "");
					pdEmailDocument.updateStatus(ed.getID(), 3);
					proxyPL.setErrorMessage(ed.getToAddress() + " " + ed.getSubject() + ": " + e.getMessage());
				}
			}
			// Example: 5 documents with 3 sent logs "Sent: 3, not sent: 2".
			proxyPL.setMessage("Sent: " + sent + ", not sent: " + (documents.size() - sent));
		} finally {
			proxyPL.endProcess();
		}
	}
}
