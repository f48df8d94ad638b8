package obvatia.bl.scan;

/**
 * IIssue History of the scan domain, as its callers use it.
 */
public interface IIssueHistory {

	long getID();

	long getInvoiceHeaderID();

	int getIssueStatus();

	void setIssueStatus(int issueStatus);

	byte getSpecialSizeChargeStatus();

	void setSpecialSizeChargeStatus(byte specialSizeChargeStatus);
}
