/*
 * Holds an email template for a plant and document type, with sender and recipient accounts, a
 * delay, a subject and a body. replaceParametersInEmailSubjectAndBody rewrites the subject and
 * body in place, so a second call on the same object finds no placeholders left to fill.
 * IApplicationAccessMgr.existEmailSettingForDocType takes the same plant ID and document type
 * pair.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.Plant;

public class EmailSetting extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String body;
	private int delay;
	private int documentType;
	private String fromAccount;
	private Plant plant;
	private String subject;
	private String toAccount;
	private String toBCC;
	private String toCC;

	public EmailSetting() {
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}

	public String getToBCC() {
		return toBCC;
	}

	public void setToBCC(String toBCC) {
		this.toBCC = toBCC;
	}

	public String getToCC() {
		return toCC;
	}

	public void setToCC(String toCC) {
		this.toCC = toCC;
	}

	/**
	 * Fills the parameters of the subject and the body with the values of an overuse of a packing
	 * note: {NOTENUMBER}, {DELIVERYDATE}, {YEAR}, {WEEK}, {CONTRACTQTY}, {DELIVEREDQTY} and
	 * {OVERUSEQTY}.
	 */
	public void replaceParametersInEmailSubjectAndBody(OveruseHistory overuse, PackingNote packingNote) {
		// Every value is built before any replacement, so a null overuse or packing note throws
		// NullPointerException and leaves subject and body unchanged; String.valueOf writes a null
		// object as the text null.
		String[][] values = { { "{NOTENUMBER}", String.valueOf(packingNote.getNoteNumber()) },
				{ "{DELIVERYDATE}", String.valueOf(packingNote.getDeliveryDate()) },
				{ "{YEAR}", String.valueOf(overuse.getYear()) }, { "{WEEK}", String.valueOf(overuse.getWeek()) },
				{ "{CONTRACTQTY}", String.valueOf(overuse.getContractQty()) },
				{ "{DELIVEREDQTY}", String.valueOf(overuse.getDeliveredQty()) },
				{ "{OVERUSEQTY}", String.valueOf(overuse.getOveruseQty()) } };
		// Pairs are applied in array order with String.replace, which matches literal text, so the
		// braces need no escaping; 'Note {NOTENUMBER} week {WEEK}' with note 512 and week 7
		// becomes 'Note 512 week 7'.
		for (String[] value : values) {
			// A null subject or body is skipped rather than causing an exception.
			if (subject != null)
				subject = subject.replace(value[0], value[1]);
			if (body != null)
				body = body.replace(value[0], value[1]);
		}
	}
}
