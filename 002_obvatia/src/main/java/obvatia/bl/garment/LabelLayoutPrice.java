package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.IPOChild;

/**
 * Label Layout Price of the garment domain, as its callers use it.
 */
public class LabelLayoutPrice implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private LabelLayout labelLayout;

	public LabelLayoutPrice() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}
}
