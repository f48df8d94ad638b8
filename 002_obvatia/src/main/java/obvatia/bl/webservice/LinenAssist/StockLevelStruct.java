package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;

/**
 * Stock Level Struct of the LinenAssist domain, as its callers use it.
 */
public class StockLevelStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private long countSeq;
	private int dayNumber;
	private String fmCode;
	private String fmDescription;
	private int normStockAmount;
	private long plpdID;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;
	private long statusCode;

	public StockLevelStruct() {
	}

	public void setCountSeq(long countSeq) {
		this.countSeq = countSeq;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public void setFMCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public void setFMDescription(String fmDescription) {
		this.fmDescription = fmDescription;
	}

	public void setNormStockAmount(int normStockAmount) {
		this.normStockAmount = normStockAmount;
	}

	public void setPlpdID(long plpdID) {
		this.plpdID = plpdID;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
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
