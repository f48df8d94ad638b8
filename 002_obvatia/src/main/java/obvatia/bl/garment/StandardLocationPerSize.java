/*
 * Pairs a size definition with a dbFlag for one per-size entry. Unlike its neighbours it
 * implements Serializable directly instead of extending PersistentObject, so it has no id
 * constructor.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.product.SizeDefinition;

public class StandardLocationPerSize implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private SizeDefinition sizeDefinition;

	public StandardLocationPerSize() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
