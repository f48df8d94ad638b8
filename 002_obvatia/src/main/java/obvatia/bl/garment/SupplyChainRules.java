/*
 * Holds one supply chain rule of a stock room for a stock definition per item. It carries the
 * preferred internal and external suppliers, plus integer settings for definition level, specific
 * rule level, grade category, purchasing stock room and fixed internal and external supplier. It
 * is a persistent child record with a one-character database flag and can only be created with an
 * ID.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

public class SupplyChainRules extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private int definitionLevel;
	/**
	 * The fixed supplier settings are ints, not booleans or Supplier links, and are stored as
	 * given; this class does not relate them to the preferred suppliers.
	 */
	private int fixedExternalSupplier;
	private int fixedInternalSupplier;
	private int gradeCategory;
	private Supplier preferredExternalSupplier;
	private Supplier preferredInternalSupplier;
	/**
	 * An int code, not a StockRoom reference like the stockroom field.
	 */
	private int purchasingStockroom;
	private int specificRuleLevel;
	private StockDefinitionPerItem stockDefinitionPerItem;
	private StockRoom stockroom;

	public SupplyChainRules(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setDefinitionLevel(int definitionLevel) {
		this.definitionLevel = definitionLevel;
	}

	public int getFixedExternalSupplier() {
		return fixedExternalSupplier;
	}

	public void setFixedExternalSupplier(int fixedExternalSupplier) {
		this.fixedExternalSupplier = fixedExternalSupplier;
	}

	public int getFixedInternalSupplier() {
		return fixedInternalSupplier;
	}

	public void setFixedInternalSupplier(int fixedInternalSupplier) {
		this.fixedInternalSupplier = fixedInternalSupplier;
	}

	public int getGradeCategory() {
		return gradeCategory;
	}

	public void setGradeCategory(int gradeCategory) {
		this.gradeCategory = gradeCategory;
	}

	public Supplier getPreferredExternalSupplier() {
		return preferredExternalSupplier;
	}

	public void setPreferredExternalSupplier(Supplier preferredExternalSupplier) {
		this.preferredExternalSupplier = preferredExternalSupplier;
	}

	public Supplier getPreferredInternalSupplier() {
		return preferredInternalSupplier;
	}

	public void setPreferredInternalSupplier(Supplier preferredInternalSupplier) {
		this.preferredInternalSupplier = preferredInternalSupplier;
	}

	public int getPurchasingStockroom() {
		return purchasingStockroom;
	}

	public int getSpecificRuleLevel() {
		return specificRuleLevel;
	}

	public void setSpecificRuleLevel(int specificRuleLevel) {
		this.specificRuleLevel = specificRuleLevel;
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

	public void setPurchasingStockroom(int purchasingStockroom) {
		this.purchasingStockroom = purchasingStockroom;
	}
}
