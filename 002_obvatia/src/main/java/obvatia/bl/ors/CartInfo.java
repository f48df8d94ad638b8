/*
 * Extends Cart with figures shown alongside a cart. These are how many packs are loaded and their
 * volume, and the treatment type's ID, code, colour, description and whether it allows
 * resterilization, held as plain values rather than a treatment type object.
 */
package obvatia.bl.ors;

public class CartInfo extends Cart {

	private static final long serialVersionUID = 1L;

	private int dummyCounterTreatmentType;
	/**
	 * A whole count of packs, while the loaded volume below is a double, so fractional volumes are
	 * kept as they are.
	 */
	private int packsLoadedNo;
	private double packsLoadedVolume;
	private boolean treatmentAllowResterilization;
	private String treatmentTypeCode;
	private String treatmentTypeColor;
	private String treatmentTypeDesc;
	private long treatmentTypeID;

	/**
	 * The only constructor, so every CartInfo is created with an ID and, unlike Cart, has no
	 * no-argument form.
	 */
	public CartInfo(long id) {
		super(id);
	}

	public int getDummyCounterTreatmentType() {
		return dummyCounterTreatmentType;
	}

	public void setDummyCounterTreatmentType(int dummyCounterTreatmentType) {
		this.dummyCounterTreatmentType = dummyCounterTreatmentType;
	}

	public int getPacksLoadedNo() {
		return packsLoadedNo;
	}

	public void setPacksLoadedNo(int packsLoadedNo) {
		this.packsLoadedNo = packsLoadedNo;
	}

	public double getPacksLoadedVolume() {
		return packsLoadedVolume;
	}

	public void setPacksLoadedVolume(double packsLoadedVolume) {
		this.packsLoadedVolume = packsLoadedVolume;
	}

	public boolean isTreatmentAllowResterilization() {
		return treatmentAllowResterilization;
	}

	public void setTreatmentAllowResterilization(boolean treatmentAllowResterilization) {
		this.treatmentAllowResterilization = treatmentAllowResterilization;
	}

	public void setTreatmentTypeCode(String treatmentTypeCode) {
		this.treatmentTypeCode = treatmentTypeCode;
	}

	public String getTreatmentTypeColor() {
		return treatmentTypeColor;
	}

	public void setTreatmentTypeColor(String treatmentTypeColor) {
		this.treatmentTypeColor = treatmentTypeColor;
	}

	public String getTreatmentTypeDesc() {
		return treatmentTypeDesc;
	}

	public void setTreatmentTypeDesc(String treatmentTypeDesc) {
		this.treatmentTypeDesc = treatmentTypeDesc;
	}

	public long getTreatmentTypeID() {
		return treatmentTypeID;
	}

	public void setTreatmentTypeID(long treatmentTypeID) {
		this.treatmentTypeID = treatmentTypeID;
	}
}
