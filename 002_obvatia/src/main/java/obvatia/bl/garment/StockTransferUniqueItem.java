/*
 * Records one uniquely coded item shipped on a stock transfer, by primary ID, with links to the
 * transfer header, the transfer line and the unique item pool entry. The helper looks up such rows
 * by header, primary ID and ACCEPTED 'N', and writes ACCEPTED 'Y' when the item is accepted. This
 * class holds no field for that flag.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemPool;

public class StockTransferUniqueItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String primaryId;
	private StockTransferHeader stockTransferHeader;
	private StockTransferLine stockTransferLine;
	private UniqueItemPool uniqueItemLink;

	public StockTransferUniqueItem() {
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public StockTransferHeader getStockTransferHeader() {
		return stockTransferHeader;
	}

	public UniqueItemPool getUniqueItemLink() {
		return uniqueItemLink;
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

	public void setUniqueItemLink(UniqueItemPool uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}
}
