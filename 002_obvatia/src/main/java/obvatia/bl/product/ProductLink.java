/*
 * Holds a product link: a code, a legacy product code and the Product it points to, with
 * descriptions kept by the superclass; the only constructor needs an ID, so every instance is
 * created with one.
 */
package obvatia.bl.product;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class ProductLink extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String legacyProductCode;

	private String code;
	/**
	 * Written only by setDescription; getDescription reads the superclass's description objects
	 * instead.
	 */
	private String description;
	private Product product;

	public ProductLink(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setLegacyProductCode(String legacyProductCode) {
		this.legacyProductCode = legacyProductCode;
	}

	/** the text of the first description that is not deleted, null without one */
	public String getDescription() {
		if (getAllDescriptions() != null)
			for (obvatia.bl.DescriptionObject d : getAllDescriptions())
				if (d.getDbFlag() != 'D')
					return d.getDescription();
		return null;
	}
}
