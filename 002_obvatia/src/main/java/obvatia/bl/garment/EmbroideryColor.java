/*
 * One colour of a line's embroidery, held as a persistent child that points back to its
 * EmblemTemplateLine, with a sequence number for its order and its own state flag.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Color;

public class EmbroideryColor extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Color color;
	/**
	 * Starts as a single blank until a caller sets another state.
	 */
	private char dbFlag = ' ';
	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * Defaults to 0; nothing here checks that the numbers within one line are unique or without
	 * gaps.
	 */
	private int sequenceNumber;

	public EmbroideryColor() {
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
