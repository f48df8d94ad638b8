/*
 * Holds the look of an emblem: a border Color, a text Color, an EmblemFont and an int emblemType
 * with its own description text. Every accessor reads or writes one field.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class EmblemProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Color borderColor;
	/**
	 * emblemType and emblemTypeDescr are set separately, and nothing here keeps the description
	 * matching the number. emblemType reads 0 until set.
	 */
	private int emblemType;
	private String emblemTypeDescr;
	private EmblemFont font;
	private Color textColor;

	public EmblemProduct() {
	}

	public EmblemProduct(long id) {
		super(id);
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public String getEmblemTypeDescr() {
		return emblemTypeDescr;
	}

	public EmblemFont getFont() {
		return font;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void setEmblemTypeDescr(String emblemTypeDescr) {
		this.emblemTypeDescr = emblemTypeDescr;
	}

	public void setFont(EmblemFont font) {
		this.font = font;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
}
