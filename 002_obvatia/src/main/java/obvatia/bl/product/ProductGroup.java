/*
 * Holds the settings of one product group: its code and descriptions, an activity, ten turnover
 * groups, default and fixed stock rooms for normal and special items, and plant departments. It
 * also holds tax groups, size groups, special charges, flex fields and a set of yes/no options.
 * Nearly every member reads or replaces one field directly, with no checks and no link kept
 * between fields. The one derived value is the description, which getDescription takes from the
 * superclass's description objects rather than from a field of this class.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.billing.ISpecialCharge;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.PlantDepartment;

public class ProductGroup extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive, IFlexFieldsAwarePO, ISpecialCharge {

	private static final long serialVersionUID = 1L;

	/**
	 * This and the other boolean options start false, and the int settings below start at 0, until
	 * a setter changes them; no setter checks a range.
	 */
	private boolean active;
	private Activity activity;
	/**
	 * One of ten TurnoverGroup references, each null until set and each replaced on its own;
	 * nothing here chooses among them.
	 */
	private TurnoverGroup advanceTurnoverGroup;
	/**
	 * The only list with a declared element type; the setter, further down, stores the caller's
	 * list itself and the getter returns that same list.
	 */
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private boolean allowBundleSort;
	private int calculationType;
	private String code;
	private boolean correctionOverDeliveries;
	private boolean correctionShortages;
	private TurnoverGroup correctionsTurnoverGroup;
	/**
	 * Paired with fixedStockroom, as specialsDefaultStockroom is with specialsFixedStockroom; the
	 * setters keep neither pair in step, so a fixed flag can be true while its stock room is null.
	 */
	private StockRoom defaultStockroom;
	/**
	 * Written only by setDescription; getDescription does not read it, so a value set here is not
	 * what getDescription returns.
	 */
	private String description;
	private boolean fixedStockroom;
	private int fullLoad;
	private boolean insertAllPD;
	/**
	 * Kept apart from code; setting one leaves the other as it was.
	 */
	private String legacyProductGroupCode;
	private TurnoverGroup loanTurnoverGroup;
	private TurnoverGroup lossTurnoverGroup;
	private boolean mountingProduct;
	/**
	 * Separate from soilReceivingPlantDepartment; the two may name the same department or
	 * different ones, and neither setter touches the other.
	 */
	private PlantDepartment plantDepartment;
	private TurnoverGroup rentNotRetTurnoverGroup;
	private TurnoverGroup rentTurnoverGroup;
	private TurnoverGroup replacementTurnoverGroup;
	private TurnoverGroup salesTurnoverGroup;
	private boolean showOnDismountingOrder;
	private boolean showOnMountingOrder;
	private boolean showOnPicklistRsc;
	/**
	 * Raw list, as are specialCharges and taxGroups: no element type is checked on the way in, and
	 * callers that read them must cast each element.
	 */
	private java.util.ArrayList sizeGroups;
	private PlantDepartment soilReceivingPlantDepartment;
	private java.util.ArrayList specialCharges;
	private StockRoom specialsDefaultStockroom;
	private boolean specialsFixedStockroom;
	/**
	 * A second description string, independent of description and of the description objects that
	 * getDescription reads.
	 */
	private String strDescription;
	/**
	 * Held apart from taxGroups; nothing here requires the single group to be one of the list's
	 * entries.
	 */
	private TaxGroup taxGroup;
	private java.util.ArrayList taxGroups;
	private boolean useGradeCategoryDefect;
	private TurnoverGroup washCOGTurnoverGroup;
	private TurnoverGroup washTurnoverGroup;

	/**
	 * Leaves the ID to the superclass default; the other constructor passes an explicit one.
	 */
	public ProductGroup() {
	}

	/**
	 * Passes the ID on to the superclass, which holds it.
	 */
	public ProductGroup(long id) {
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

	public TurnoverGroup getAdvanceTurnoverGroup() {
		return advanceTurnoverGroup;
	}

	public void setAdvanceTurnoverGroup(TurnoverGroup advanceTurnoverGroup) {
		this.advanceTurnoverGroup = advanceTurnoverGroup;
	}

	/**
	 * Returns the stored list itself, null until setAllDialogFlexFields runs, so edits by the
	 * caller change this object's list.
	 */
	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public boolean isAllowBundleSort() {
		return allowBundleSort;
	}

	public void setAllowBundleSort(boolean allowBundleSort) {
		this.allowBundleSort = allowBundleSort;
	}

	public int getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(int calculationType) {
		this.calculationType = calculationType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCorrectionOverDeliveries() {
		return correctionOverDeliveries;
	}

	public void setCorrectionOverDeliveries(boolean correctionOverDeliveries) {
		this.correctionOverDeliveries = correctionOverDeliveries;
	}

	public boolean isCorrectionShortages() {
		return correctionShortages;
	}

	public void setCorrectionShortages(boolean correctionShortages) {
		this.correctionShortages = correctionShortages;
	}

	public TurnoverGroup getCorrectionsTurnoverGroup() {
		return correctionsTurnoverGroup;
	}

	public void setCorrectionsTurnoverGroup(TurnoverGroup correctionsTurnoverGroup) {
		this.correctionsTurnoverGroup = correctionsTurnoverGroup;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	public int getFullLoad() {
		return fullLoad;
	}

	public void setFullLoad(int fullLoad) {
		this.fullLoad = fullLoad;
	}

	public boolean isInsertAllPD() {
		return insertAllPD;
	}

	public String getLegacyProductGroupCode() {
		return legacyProductGroupCode;
	}

	public void setLegacyProductGroupCode(String legacyProductGroupCode) {
		this.legacyProductGroupCode = legacyProductGroupCode;
	}

	public TurnoverGroup getLoanTurnoverGroup() {
		return loanTurnoverGroup;
	}

	public void setLoanTurnoverGroup(TurnoverGroup loanTurnoverGroup) {
		this.loanTurnoverGroup = loanTurnoverGroup;
	}

	public TurnoverGroup getLossTurnoverGroup() {
		return lossTurnoverGroup;
	}

	public void setLossTurnoverGroup(TurnoverGroup lossTurnoverGroup) {
		this.lossTurnoverGroup = lossTurnoverGroup;
	}

	public boolean isMountingProduct() {
		return mountingProduct;
	}

	public void setMountingProduct(boolean mountingProduct) {
		this.mountingProduct = mountingProduct;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public TurnoverGroup getRentNotRetTurnoverGroup() {
		return rentNotRetTurnoverGroup;
	}

	public void setRentNotRetTurnoverGroup(TurnoverGroup rentNotRetTurnoverGroup) {
		this.rentNotRetTurnoverGroup = rentNotRetTurnoverGroup;
	}

	public TurnoverGroup getRentTurnoverGroup() {
		return rentTurnoverGroup;
	}

	public void setRentTurnoverGroup(TurnoverGroup rentTurnoverGroup) {
		this.rentTurnoverGroup = rentTurnoverGroup;
	}

	public TurnoverGroup getReplacementTurnoverGroup() {
		return replacementTurnoverGroup;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup replacementTurnoverGroup) {
		this.replacementTurnoverGroup = replacementTurnoverGroup;
	}

	public TurnoverGroup getSalesTurnoverGroup() {
		return salesTurnoverGroup;
	}

	public void setSalesTurnoverGroup(TurnoverGroup salesTurnoverGroup) {
		this.salesTurnoverGroup = salesTurnoverGroup;
	}

	public boolean isShowOnDismountingOrder() {
		return showOnDismountingOrder;
	}

	public void setShowOnDismountingOrder(boolean showOnDismountingOrder) {
		this.showOnDismountingOrder = showOnDismountingOrder;
	}

	public boolean isShowOnMountingOrder() {
		return showOnMountingOrder;
	}

	public void setShowOnMountingOrder(boolean showOnMountingOrder) {
		this.showOnMountingOrder = showOnMountingOrder;
	}

	public boolean isShowOnPicklistRsc() {
		return showOnPicklistRsc;
	}

	public void setShowOnPicklistRsc(boolean showOnPicklistRsc) {
		this.showOnPicklistRsc = showOnPicklistRsc;
	}

	public java.util.ArrayList getSizeGroups() {
		return sizeGroups;
	}

	public PlantDepartment getSoilReceivingPlantDepartment() {
		return soilReceivingPlantDepartment;
	}

	public void setSoilReceivingPlantDepartment(PlantDepartment soilReceivingPlantDepartment) {
		this.soilReceivingPlantDepartment = soilReceivingPlantDepartment;
	}

	public java.util.ArrayList getSpecialCharges() {
		return specialCharges;
	}

	public StockRoom getSpecialsDefaultStockroom() {
		return specialsDefaultStockroom;
	}

	public void setSpecialsDefaultStockroom(StockRoom specialsDefaultStockroom) {
		this.specialsDefaultStockroom = specialsDefaultStockroom;
	}

	public boolean isSpecialsFixedStockroom() {
		return specialsFixedStockroom;
	}

	public void setSpecialsFixedStockroom(boolean specialsFixedStockroom) {
		this.specialsFixedStockroom = specialsFixedStockroom;
	}

	public String getStrDescription() {
		return strDescription;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public java.util.ArrayList getTaxGroups() {
		return taxGroups;
	}

	public boolean isUseGradeCategoryDefect() {
		return useGradeCategoryDefect;
	}

	public void setUseGradeCategoryDefect(boolean useGradeCategoryDefect) {
		this.useGradeCategoryDefect = useGradeCategoryDefect;
	}

	public TurnoverGroup getWashCOGTurnoverGroup() {
		return washCOGTurnoverGroup;
	}

	public void setWashCOGTurnoverGroup(TurnoverGroup washCOGTurnoverGroup) {
		this.washCOGTurnoverGroup = washCOGTurnoverGroup;
	}

	public TurnoverGroup getWashTurnoverGroup() {
		return washTurnoverGroup;
	}

	public void setWashTurnoverGroup(TurnoverGroup washTurnoverGroup) {
		this.washTurnoverGroup = washTurnoverGroup;
	}

	/**
	 * Setters from here on pair with getters declared above; they too store the given reference or
	 * value unchanged.
	 */
	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	public void setInsertAllPD(boolean insertAllPD) {
		this.insertAllPD = insertAllPD;
	}

	public void setSizeGroups(java.util.ArrayList sizeGroups) {
		this.sizeGroups = sizeGroups;
	}

	public void setSpecialCharges(java.util.ArrayList specialCharges) {
		this.specialCharges = specialCharges;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	public void setTaxGroups(java.util.ArrayList taxGroups) {
		this.taxGroups = taxGroups;
	}

	/** the text of the first description that is not deleted, null without one */
	public String getDescription() {
		// getAllDescriptions is called once for the null test and again for the loop; entries are
		// tried in list order and the first whose flag is not 'D' wins, so flags 'D', 'U' give the
		// second entry's text.
		if (getAllDescriptions() != null)
			for (obvatia.bl.DescriptionObject d : getAllDescriptions())
				if (d.getDbFlag() != 'D')
					return d.getDescription();
		// Reached when the list is null, empty, or holds only entries flagged 'D'.
		return null;
	}
}
