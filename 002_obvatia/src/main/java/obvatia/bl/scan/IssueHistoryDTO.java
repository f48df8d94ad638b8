package obvatia.bl.scan;

import java.sql.Timestamp;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

/**
 * Issue History DTO of the scan domain, as its callers use it.
 */
public class IssueHistoryDTO extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Object amount;
	private String buCode;
	private Object buDesc;
	private Date circDate;
	private String costCenterCode;
	private String costCenterDesc;
	private String custName;
	private Object custNo;
	private long primaryID;
	private String prodCode;
	private Object prodDesc;
	private Object qty;
	private ReasonCode reasonCode;
	private Object reasonDesc;
	private Object specialSizeChargePrice;
	private byte specialSizeChargeStatus;
	private String wearerName;
	private Object wearerNo;

	public IssueHistoryDTO(long primaryID, long id2, long id3, Timestamp timestamp, java.sql.Date date, long id4, String text, long id5, String text2, String text3, String text4, String text5, String text6, String text7, int number, int number2, String text8, String text9, double amount, double amount2) {
		this.primaryID = primaryID;
	}

	public Object getAmount() {
		return amount;
	}

	public String getBuCode() {
		return buCode;
	}

	public Object getBuDesc() {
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

	public Object getCustNo() {
		return custNo;
	}

	public long getPrimaryID() {
		return primaryID;
	}

	public String getProdCode() {
		return prodCode;
	}

	public Object getProdDesc() {
		return prodDesc;
	}

	public Object getQty() {
		return qty;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public Object getReasonDesc() {
		return reasonDesc;
	}

	public Object getSpecialSizeChargePrice() {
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

	public Object getWearerNo() {
		return wearerNo;
	}
}
