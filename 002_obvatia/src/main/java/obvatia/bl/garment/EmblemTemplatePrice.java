/*
 * A GenericPrice tied to a whole EmblemTemplate rather than to one of its lines.
 */
package obvatia.bl.garment;

import java.util.Date;

import obvatia.bl.customer.GenericPrice;

/**
 * A price of an emblem template from its start date.
 */
public class EmblemTemplatePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private EmblemTemplate emblemTemplate;

	public EmblemTemplatePrice() {
	}

	public EmblemTemplatePrice(long id) {
		super(id);
	}

	/**
	 * Sets the same fields as the line price constructor. The template is only referenced, and the
	 * template's own data is not changed.
	 */
	public EmblemTemplatePrice(long id, double price, Date startDate, EmblemTemplate emblemTemplate, char dbFlag) {
		super(id);
		setPrice(price);
		setStartDate(startDate);
		this.emblemTemplate = emblemTemplate;
		setDbFlag(dbFlag);
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}
}
