/*
 * Holds one amendment of a contract as a plain data bean: a back-reference to its Contract, a
 * ContractAmendmentType, a pair of active and inactive dates, a description, and a document with
 * its URL. Each accessor reads or writes one field with no checks, so nothing ties dateInactive to
 * dateActive or requires the type or contract to be set.
 */
package obvatia.bl.contract;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ContractAmendment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ContractAmendmentType amendmentType;
	private Contract contract;
	/**
	 * Both dates are java.sql.Date, unlike the java.util.Date fields in ContractBillingComments,
	 * so callers must pass the SQL subtype here.
	 */
	private Date dateActive;
	private Date dateInactive;
	/**
	 * Starts as a single space until setDbFlag replaces it, and the setter accepts any char.
	 */
	private char dbFlag = ' ';
	private String description;
	private String document;
	private String documentURL;

	public ContractAmendment() {
	}

	public ContractAmendment(long id) {
		super(id);
	}

	public ContractAmendmentType getAmendmentType() {
		return amendmentType;
	}

	public void setAmendmentType(ContractAmendmentType amendmentType) {
		this.amendmentType = amendmentType;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public String getDocument() {
		return document;
	}

	public String getDocumentURL() {
		return documentURL;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDocumentURL(String documentURL) {
		this.documentURL = documentURL;
	}

	public void setDocument(String document) {
		this.document = document;
	}
}
