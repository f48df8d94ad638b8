/*
 * A GenericPrice tied to one EmblemTemplateLine, so a line can keep several prices, each from its
 * own start date.
 */
package obvatia.bl.garment;

import java.util.Date;

import obvatia.bl.customer.GenericPrice;

/**
 * A price of an emblem template line from its start date.
 */
public class EmblemTemplateLinePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private EmblemTemplateLine emblemTemplateLine;

	public EmblemTemplateLinePrice() {
	}

	public EmblemTemplateLinePrice(long id) {
		super(id);
	}

	/**
	 * Fills price, start date and state flag through the GenericPrice setters after the ID is set.
	 * It links the line only by reference and adds this price to none of the line's lists.
	 */
	public EmblemTemplateLinePrice(long id, double price, Date startDate, EmblemTemplateLine emblemTemplateLine, char dbFlag) {
		super(id);
		setPrice(price);
		setStartDate(startDate);
		this.emblemTemplateLine = emblemTemplateLine;
		setDbFlag(dbFlag);
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}
}
