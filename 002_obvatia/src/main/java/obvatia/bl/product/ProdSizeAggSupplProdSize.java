/*
 * Links one product and one size definition to an AggSupplierProductSize as a persistent child
 * record. It only stores and returns these references and a dbFlag that starts as a space.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ProdSizeAggSupplProdSize extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private AggSupplierProductSize aggSupplierProductSize;
	private char dbFlag = ' ';
	private Product product;
	private SizeDefinition size;

	public ProdSizeAggSupplProdSize() {
	}

	/**
	 * Passes the ID to PersistentObject, and the references stay null until their setters are
	 * called.
	 */
	public ProdSizeAggSupplProdSize(long id) {
		super(id);
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}
}
