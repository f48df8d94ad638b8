/*
 * Holds one email as plain properties: its addresses, subject, body, source and status, with the
 * customer link, plant and email setting it is tied to. It does not extend PersistentObject and
 * keeps its own long ID, and being Serializable it serializes any linked objects that are set.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;

public class EmailDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until setID is called.
	 */
	private long id;
	/**
	 * Each address field is a single String; nothing here splits or validates several addresses
	 * within it.
	 */
	private String bccAddress;
	private String body;
	private String ccAddress;
	private CustomerLink customerLink;
	private EmailSetting emailSetting;
	private String fromAddress;
	private Plant plant;
	private String source;
	/**
	 * Starts at 0, which is none of the codes in the getStatus comment, so a new document has no
	 * status until setStatus is called.
	 */
	private int status;
	private String subject;
	private String toAddress;

	public EmailDocument() {
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	/** 1 waiting to be sent, 2 sent, 3 failed. */
	public int getStatus() {
		return status;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public void setEmailSetting(EmailSetting emailSetting) {
		this.emailSetting = emailSetting;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Stores any int; values outside 1 to 3 are not rejected here.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public EmailSetting getEmailSetting() {
		return emailSetting;
	}

	public String getSource() {
		return source;
	}
}
