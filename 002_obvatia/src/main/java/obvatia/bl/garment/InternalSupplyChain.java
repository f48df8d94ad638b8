/*
 * Holds one entry linking a supplier, a stock room, a stock room product and a per-item stock
 * definition, with a sequence number, a definition level, a grade category and a one-character
 * database flag. Every field is read and written through a plain getter and setter, with no
 * checks, and the class works out nothing from them.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOSequence;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

public class InternalSupplyChain extends PersistentObject implements IPOSequence {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space rather than the char default of zero; this class only stores the flag, and
	 * other code gives its values meaning.
	 */
	private char dbFlag = ' ';
	private int definitionLevel;
	private int gradeCategory;
	/**
	 * Kept as a short, so an int must be cast before it is stored, and a value such as 40000 wraps
	 * to -25536.
	 */
	private short sequenceNumber;
	private StockDefinitionPerItem stockDefinitionPerItem;
	private StockRoom stockroom;
	private StockRoomProduct stockroomProduct;
	private Supplier supplier;

	public InternalSupplyChain() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getDefinitionLevel() {
		return definitionLevel;
	}

	public void setDefinitionLevel(int definitionLevel) {
		this.definitionLevel = definitionLevel;
	}

	public int getGradeCategory() {
		return gradeCategory;
	}

	public void setGradeCategory(int gradeCategory) {
		this.gradeCategory = gradeCategory;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public StockRoom getStockroom() {
		return stockroom;
	}

	public void setStockroom(StockRoom stockroom) {
		this.stockroom = stockroom;
	}

	public StockRoomProduct getStockroomProduct() {
		return stockroomProduct;
	}

	public void setStockroomProduct(StockRoomProduct stockroomProduct) {
		this.stockroomProduct = stockroomProduct;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
