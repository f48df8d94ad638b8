/*
 * Builds a per-item flag by copying a Flag's ID, its code and the settings listed in the copying
 * constructor into a new object, then adds a start date and free text. Because the class extends
 * Flag, the result can be used wherever a Flag is expected. It also holds an owning unique item
 * ID, an action string and a treatment type, which are not taken from the source flag.
 */
package obvatia.bl.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.TreatmentType;

/**
 * A flag that a unique item carries from its start date on, with a free text. Its ID is the ID of
 * the flag; the flag's code, descriptions and settings come with it.
 */
public class UniqueItemFlag extends Flag implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String action;
	private Language allDescriptions;
	private String freeText;
	private java.sql.Date startDate;
	private TreatmentType treatmentType;
	private long uniqueItemID;

	public UniqueItemFlag(long id) {
		super(id);
	}

	/**
	 * Accepts any object as free text and stores its toString() form, or null when the object is
	 * null; for example, an Integer 42 becomes the text "42".
	 */
	public UniqueItemFlag(Flag flag, java.sql.Date startDate, Object freeText) {
		this(flag, startDate, freeText == null ? null : freeText.toString());
	}

	/** the flag from the start date on, with the free text */
	public UniqueItemFlag(Flag flag, java.sql.Date startDate, String freeText) {
		// The source flag must not be null: its ID is read first, and a null flag throws
		// NullPointerException.
		super(flag.getID(), flag.getCode());
		// This class's setAllDescriptions stores the source flag's Language object by reference in
		// its own field, so both objects refer to the same descriptions.
		setAllDescriptions(flag.getAllDescriptions());
		setAllFlagOptions(flag.getAllFlagOptions());
		setAssignFlagCancelScan(flag.isAssignFlagCancelScan());
		setAttachedAutoFlag(flag.getAttachedAutoFlag());
		setAutoFlag(flag.isAutoFlag());
		setAutoNotSelectableFlag(flag.isAutoNotSelectableFlag());
		setColor(flag.getColor());
		setDefaultReasonCode(flag.getDefaultReasonCode());
		setExportGDCode(flag.getExportGDCode());
		setExportToGarmentDispenser(flag.isExportToGarmentDispenser());
		setExportToPDA(flag.isExportToPDA());
		setFlagType(flag.getFlagType());
		setIncludeInCompletnessCheck(flag.isIncludeInCompletnessCheck());
		setPrintOnWashList(flag.isPrintOnWashList());
		setPriority(flag.getPriority());
		setProhibitDelivery(flag.isProhibitDelivery());
		setRecallItemsFromGD(flag.isRecallItemsFromGD());
		setShowAlways(flag.isShowAlways());
		setSortAddress(flag.getSortAddress());
		setSound(flag.getSound());
		setTransfer(flag.getTransfer());
		setUseInWebApplication(flag.isUseInWebApplication());
		setUsedForGarmentRepair(flag.isUsedForGarmentRepair());
		// The start date and free text are assigned directly after the Flag settings have been
		// copied.
		this.startDate = startDate;
		this.freeText = freeText;
	}

	public String getAction() {
		return action;
	}

	public void setAllDescriptions(Language allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}
}
