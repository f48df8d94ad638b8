/*
 * Row of an issue-history listing, built in one go from flat column values: customer, wearer,
 * item, product, reason, quantity, issue status, business unit, invoice header and charges. The
 * ID, user and timestamp go to the persistent base class. After construction, only the cost-center
 * code and description, the special size charge status and the issue status can change.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class IssueHistoryDTO extends PersistentObject implements IIssueHistory {

	private static final long serialVersionUID = 1L;

	private double amount;
	private String buCode;
	private String buDesc;
	private Date circDate;
	private String costCenterCode;
	private String costCenterDesc;
	private String custName;
	private Long custNo;
	private String primaryID;
	private String prodCode;
	private String prodDesc;
	private int qty;
	private ReasonCode reasonCode;
	private String reasonDesc;
	private double specialSizeChargePrice;
	private byte specialSizeChargeStatus;
	private String wearerName;
	private Long wearerNo;
	private long invoiceHeaderID;
	private int issueStatus;

	/** One issue history row as the issue history inquiry selects it, in select order. */
	public IssueHistoryDTO(long id, long invoiceHeaderID, long systemUserID, Timestamp timestamp, java.sql.Date circDate,
			long custNo, String custName, long wearerNo, String wearerName, String primaryID, String prodCode, String prodDesc,
			String reasonCodeCode, String reasonDesc, int qty, int issueStatus, String buCode, String buDesc, double amount,
			double specialSizeChargePrice) {
		// The base class takes the ID first; the system user and timestamp are then set through
		// its setters.
		super(id);
		setSystemUserID(systemUserID);
		setTimestamp(timestamp);
		this.invoiceHeaderID = invoiceHeaderID;
		// The java.sql.Date argument is stored in a java.util.Date field, its superclass, so
		// getCircDate hands back the same object under the wider type.
		this.circDate = circDate;
		// Customer and wearer numbers arrive as primitive longs and are boxed, so for rows built
		// here the Long getters never return null.
		this.custNo = Long.valueOf(custNo);
		this.custName = custName;
		this.wearerNo = Long.valueOf(wearerNo);
		this.wearerName = wearerName;
		this.primaryID = primaryID;
		this.prodCode = prodCode;
		this.prodDesc = prodDesc;
		// Only the code string is filled on a fresh ReasonCode; its other fields stay as its
		// no-argument constructor leaves them, and the description travels separately in
		// reasonDesc.
		this.reasonCode = new ReasonCode();
		this.reasonCode.setCode(reasonCodeCode);
		this.reasonDesc = reasonDesc;
		this.qty = qty;
		this.issueStatus = issueStatus;
		this.buCode = buCode;
		this.buDesc = buDesc;
		this.amount = amount;
		// The special size charge status is not a constructor argument, so it stays 0 until its
		// setter is called; the cost-center fields likewise stay null.
		this.specialSizeChargePrice = specialSizeChargePrice;
	}

	public double getAmount() {
		return amount;
	}

	public String getBuCode() {
		return buCode;
	}

	public String getBuDesc() {
		return buDesc;
	}

	public Date getCircDate() {
		return circDate;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public void setCostCenterDesc(String costCenterDesc) {
		this.costCenterDesc = costCenterDesc;
	}

	public String getCustName() {
		return custName;
	}

	public Long getCustNo() {
		return custNo;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public String getProdCode() {
		return prodCode;
	}

	public String getProdDesc() {
		return prodDesc;
	}

	public int getQty() {
		return qty;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	public double getSpecialSizeChargePrice() {
		return specialSizeChargePrice;
	}

	public byte getSpecialSizeChargeStatus() {
		return specialSizeChargeStatus;
	}

	public void setSpecialSizeChargeStatus(byte specialSizeChargeStatus) {
		this.specialSizeChargeStatus = specialSizeChargeStatus;
	}

	public String getWearerName() {
		return wearerName;
	}

	public Long getWearerNo() {
		return wearerNo;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public String getCostCenterDesc() {
		return costCenterDesc;
	}

	public int getIssueStatus() {
		return issueStatus;
	}

	public void setIssueStatus(int issueStatus) {
		this.issueStatus = issueStatus;
	}

	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}
}
