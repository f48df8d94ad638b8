/*
 * Describes a repair type on top of PersistentObjectDesc: code, legacy code, category, default
 * time, activity, plant settings, flex fields and repair pointer options. getRow1Description and
 * getRow2Description go through descriptionRow, which calls getDescription(Language); that
 * override reads the loaded descriptions in the superclass way, or, when the loaded list holds two
 * lists, from its second list. A row comes back as a new DescriptionObject with a blank flag.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.customer.Language;
import obvatia.bl.product.Activity;

public class RepairType extends PersistentObjectDesc implements IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Activity activity;
	/**
	 * getAllDialogFlexFields returns this list itself, so changes a caller makes to it show up in
	 * this repair type.
	 */
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private boolean autoAddRepairScan;
	private int category;
	private String code;
	/**
	 * defaultFor and selectableFor are ints stored as given; their values are not checked here.
	 */
	private int defaultFor;
	private int defaultTime;
	/**
	 * The plain description returned by getDescription(); it is separate from the per-language
	 * descriptions that getDescription(Language) reads.
	 */
	private String description;
	private String legacyCode;
	private PlantRepairTypeSettings plantRepairTypeSettings;
	private boolean repairPointerSelectable;
	private int repairPointerSequence;
	private int selectableFor;

	public RepairType() {
	}

	public RepairType(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public boolean isAutoAddRepairScan() {
		return autoAddRepairScan;
	}

	public void setAutoAddRepairScan(boolean autoAddRepairScan) {
		this.autoAddRepairScan = autoAddRepairScan;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDefaultFor() {
		return defaultFor;
	}

	public void setDefaultFor(int defaultFor) {
		this.defaultFor = defaultFor;
	}

	public int getDefaultTime() {
		return defaultTime;
	}

	public void setDefaultTime(int defaultTime) {
		this.defaultTime = defaultTime;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The description in the language; where the delegate loaded the codes and descriptions (two lists), it is taken from
	 * the descriptions.
	 */
	@Override
	public DescriptionObject getDescription(Language language) {
		// The loaded descriptions come from the superclass; their shape decides which lookup
		// applies.
		ArrayList all = getAllDescriptions();
		// A first element that is itself an ArrayList marks the two-list form; a null, empty or
		// flat list goes to the superclass lookup instead.
		if (all == null || all.isEmpty() || !(all.get(0) instanceof ArrayList))
			return super.getDescription(language);
		// Only the second list is searched, and entries flagged 'D' are skipped even when their
		// language matches; the first match wins.
		for (Object d : (ArrayList) all.get(1))
			if (((DescriptionObject) d).getDbFlag() != 'D' && ((DescriptionObject) d).isInLanguage(language))
				return (DescriptionObject) d;
		// In the two-list form no superclass fallback happens, so a language without a live entry
		// gives null.
		return null;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public PlantRepairTypeSettings getPlantRepairTypeSettings() {
		return plantRepairTypeSettings;
	}

	public void setPlantRepairTypeSettings(PlantRepairTypeSettings plantRepairTypeSettings) {
		this.plantRepairTypeSettings = plantRepairTypeSettings;
	}

	public boolean isRepairPointerSelectable() {
		return repairPointerSelectable;
	}

	public void setRepairPointerSelectable(boolean repairPointerSelectable) {
		this.repairPointerSelectable = repairPointerSelectable;
	}

	public int getRepairPointerSequence() {
		return repairPointerSequence;
	}

	public void setRepairPointerSequence(int repairPointerSequence) {
		this.repairPointerSequence = repairPointerSequence;
	}

	/**
	 * Row 0: the first line, or the whole description when it has no line list.
	 */
	public DescriptionObject getRow1Description(Language language) {
		return descriptionRow(language, 0);
	}

	/**
	 * Row 1: the second line, or null when there are fewer than two lines.
	 */
	public DescriptionObject getRow2Description(Language language) {
		return descriptionRow(language, 1);
	}

	public int getSelectableFor() {
		return selectableFor;
	}

	public void setSelectableFor(int selectableFor) {
		this.selectableFor = selectableFor;
	}

	/**
	 * Line row (0 or 1) of the description in the language, as a description of its own; a
	 * description without lines counts as its first line only.
	 */
	private DescriptionObject descriptionRow(Language language, int row) {
		DescriptionObject d = getDescription(language);
		// Without a description in the language neither row exists.
		if (d == null) {
			return null;
		}
		ArrayList<String> lines = d.getDescriptionList();
		// With lines ["Patch", "left sleeve"], row 1 gives "left sleeve"; with a null or empty
		// list, row 0 falls back to the whole description and row 1 gives null.
		String line = lines != null && lines.size() > row ? lines.get(row) : row == 0 ? d.getDescription() : null;
		// Wraps the line in a new object with flag ' ', so callers never receive the stored
		// description itself.
		return line == null ? null : new DescriptionObject(' ', language, line);
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}
}
