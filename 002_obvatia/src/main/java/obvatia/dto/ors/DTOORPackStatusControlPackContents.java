/*
 * Holds one item line of an OR pack's contents for a status view. Product, size, finishing method,
 * status and stay each appear as code and description, with a finishing method colour. It also
 * holds ID code, lot, position, row and sequence numbers, non-unique quantity, remark, last scan
 * date, return date, timestamp, system user and unique item ID. Values are stored and returned as
 * given, with no copying or checks.
 */
package obvatia.dto.ors;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

public class DTOORPackStatusControlPackContents implements Serializable {

	private static final long serialVersionUID = 1L;

	private String finishingMethodCode;
	private String finishingMethodColor;
	private String finishingMethodDesc;
	private String idCode;
	private Date lastScanDate;
	/**
	 * lotNumber, positionNumber, quantityNonUnique, rowNumber, sequenceNumber and systemUser are
	 * Object-typed, so readers must cast them and be ready for null.
	 */
	private Object lotNumber;
	private Object positionNumber;
	private String productCode;
	private String productDesc;
	private Object quantityNonUnique;
	private String remark;
	/**
	 * Has a getter but no setter in this class, so on a new instance getReturnDate yields null.
	 */
	private java.sql.Date returnDate;
	private Object rowNumber;
	private Object sequenceNumber;
	private String sizeCode;
	private String sizeDesc;
	private String statusCode;
	private String statusDesc;
	private String stayCode;
	private String stayDesc;
	private Object systemUser;
	/**
	 * java.sql.Timestamp keeps a nanosecond part beyond the millisecond precision of the
	 * java.util.Date in lastScanDate.
	 */
	private Timestamp timestamp;
	/**
	 * A long that reads 0 on a new instance until setUpucUniqueItemID is called.
	 */
	private long upucUniqueItemID;

	public DTOORPackStatusControlPackContents() {
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public String getFinishingMethodColor() {
		return finishingMethodColor;
	}

	public String getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	/**
	 * The accessor pair uses IDCode while the field is idCode; bean tools deriving names from
	 * getIDCode keep the two leading capitals and see a property named IDCode.
	 */
	public String getIDCode() {
		return idCode;
	}

	public Date getLastScanDate() {
		return lastScanDate;
	}

	public Object getLotNumber() {
		return lotNumber;
	}

	public Object getPositionNumber() {
		return positionNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public Object getQuantityNonUnique() {
		return quantityNonUnique;
	}

	public String getRemark() {
		return remark;
	}

	public java.sql.Date getReturnDate() {
		return returnDate;
	}

	public Object getRowNumber() {
		return rowNumber;
	}

	public Object getSequenceNumber() {
		return sequenceNumber;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getStayCode() {
		return stayCode;
	}

	public String getStayDesc() {
		return stayDesc;
	}

	public Object getSystemUser() {
		return systemUser;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public long getUpucUniqueItemID() {
		return upucUniqueItemID;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public void setFinishingMethodColor(String finishingMethodColor) {
		this.finishingMethodColor = finishingMethodColor;
	}

	public void setFinishingMethodDesc(String finishingMethodDesc) {
		this.finishingMethodDesc = finishingMethodDesc;
	}

	public void setIDCode(String idCode) {
		this.idCode = idCode;
	}

	/**
	 * Stores the Date reference without copying, so later changes the caller makes to that object
	 * show through getLastScanDate.
	 */
	public void setLastScanDate(Date lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public void setLotNumber(Object lotNumber) {
		this.lotNumber = lotNumber;
	}

	public void setPositionNumber(Object positionNumber) {
		this.positionNumber = positionNumber;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setQuantityNonUnique(Object quantityNonUnique) {
		this.quantityNonUnique = quantityNonUnique;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRowNumber(Object rowNumber) {
		this.rowNumber = rowNumber;
	}

	public void setSequenceNumber(Object sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public void setStayCode(String stayCode) {
		this.stayCode = stayCode;
	}

	public void setStayDesc(String stayDesc) {
		this.stayDesc = stayDesc;
	}

	public void setSystemUser(Object systemUser) {
		this.systemUser = systemUser;
	}

	/**
	 * Stores the Timestamp reference without copying, so later changes the caller makes to that
	 * object, including its nanoseconds, appear here too.
	 */
	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUpucUniqueItemID(long upucUniqueItemID) {
		this.upucUniqueItemID = upucUniqueItemID;
	}
}
