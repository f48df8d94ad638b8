package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.TreatmentType;

/**
 * Product ORPack of the ors domain, as its callers use it.
 */
public class ProductORPack extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private LabelLayout assemlyLabelLayout;
	private ExpirationCode expirationCode;
	private int sterile;
	private Supplier supplier;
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

	public Supplier getSupplier() {
		return supplier;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}
}
