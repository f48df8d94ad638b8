/*
 * Mutable bean for one stock level line: a product, an fm and a size, each as code and
 * description, plus a count sequence, a day number, a norm stock amount, a plpdID and a status
 * code. Every field has a plain getter and setter with no validation.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

public class StockLevelStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A long counter with no check; 0 until setCountSeq runs.
	 */
	private long countSeq;
	private int dayNumber;
	private String fmCode;
	private String fmDescription;
	/**
	 * An int, unlike the boxed Double norm quantity on ProductParam, so it is never null and a
	 * missing value reads as 0.
	 */
	private int normStockAmount;
	private long plpdID;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;
	/**
	 * Held as a long, while ContainerStruct keeps its status code as an int; copying this value
	 * there needs a cast that truncates anything beyond the int range.
	 */
	private long statusCode;

	public StockLevelStruct() {
	}

	public long getCountSeq() {
		return countSeq;
	}

	public void setCountSeq(long countSeq) {
		this.countSeq = countSeq;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getFMCode() {
		return fmCode;
	}

	public void setFMCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public String getFMDescription() {
		return fmDescription;
	}

	public void setFMDescription(String fmDescription) {
		this.fmDescription = fmDescription;
	}

	public int getNormStockAmount() {
		return normStockAmount;
	}

	public void setNormStockAmount(int normStockAmount) {
		this.normStockAmount = normStockAmount;
	}

	public long getPlpdID() {
		return plpdID;
	}

	public void setPlpdID(long plpdID) {
		this.plpdID = plpdID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(long statusCode) {
		this.statusCode = statusCode;
	}
}
