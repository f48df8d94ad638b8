package obvatia.bl.garment;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.scan.UniqueItemPool;

/**
 * Stock Transfer Unique Item of the garment domain, as its callers use it.
 */
public class StockTransferUniqueItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long systemUserID;

	private String primaryId;
	private StockTransferHeader stockTransferHeader;
	private StockTransferLine stockTransferLine;
	private Timestamp timestamp;
	private UniqueItemPool uniqueItemLink;

	public StockTransferUniqueItem() {
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public void setStockTransferHeader(StockTransferHeader stockTransferHeader) {
		this.stockTransferHeader = stockTransferHeader;
	}

	public StockTransferLine getStockTransferLine() {
		return stockTransferLine;
	}

	public void setStockTransferLine(StockTransferLine stockTransferLine) {
		this.stockTransferLine = stockTransferLine;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public void setUniqueItemLink(UniqueItemPool uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}
}
