/*
 * Contract for an issue record: the ID and invoice header ID are read-only, while the int issue
 * status and the byte special-size charge status can also be set.
 */
package obvatia.bl.scan;

public interface IIssueHistory {

	long getID();

	long getInvoiceHeaderID();

	int getIssueStatus();

	void setIssueStatus(int issueStatus);

	byte getSpecialSizeChargeStatus();

	void setSpecialSizeChargeStatus(byte specialSizeChargeStatus);
}
