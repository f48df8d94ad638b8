/*
 * Links one stock room to one supplier together with a buyer code. It is a persistent child record
 * that also carries a one-character database flag, and the class only stores these values without
 * checking them.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

public class StockRoomSupplier extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String buyercode;
	/**
	 * Starts as a space character; any other value comes only from setDbFlag.
	 */
	private char dbFlag = ' ';
	private StockRoom stockroom;
	private Supplier supplier;

	public StockRoomSupplier() {
	}

	public StockRoomSupplier(long id) {
		super(id);
	}

	public String getBuyercode() {
		return buyercode;
	}

	public void setBuyercode(String buyercode) {
		this.buyercode = buyercode;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
