/*
 * Product subtype that adds pack-level settings: an assembly LabelLayout, an ExpirationCode, a
 * TreatmentType and an int sterile value. Everything else, including id handling, comes from
 * Product through the id constructor.
 */
package obvatia.bl.ors;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.product.Product;
import obvatia.bl.product.TreatmentType;

public class ProductORPack extends Product {

	private static final long serialVersionUID = 1L;

	private LabelLayout assemlyLabelLayout;
	private ExpirationCode expirationCode;
	/**
	 * Held as an int rather than a boolean; this class gives its values no meaning and stores
	 * whatever is set, 0 by default.
	 */
	private int sterile;
	private TreatmentType treatmentType;

	public ProductORPack(long id) {
		super(id);
	}

	public LabelLayout getAssemlyLabelLayout() {
		return assemlyLabelLayout;
	}

	public ExpirationCode getExpirationCode() {
		return expirationCode;
	}

	public int getSterile() {
		return sterile;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setAssemlyLabelLayout(LabelLayout assemlyLabelLayout) {
		this.assemlyLabelLayout = assemlyLabelLayout;
	}

	public void setExpirationCode(ExpirationCode expirationCode) {
		this.expirationCode = expirationCode;
	}

	public void setSterile(int sterile) {
		this.sterile = sterile;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}
}
