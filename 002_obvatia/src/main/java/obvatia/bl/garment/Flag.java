/*
 * A described flag definition held as a persistent child. It carries a code, colour, sound,
 * priority and type, plus switches for where the flag applies: automatic assignment, wash lists,
 * delivery blocking, exports to a garment dispenser or PDA, the web application, garment repair
 * and completeness checks. A flag may hold a default reason code and an attached automatic flag,
 * and it keeps its flag options as an untyped list. The class only stores these values, so no rule
 * between the switches is enforced here.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.scan.AutomaticFlag;

public class Flag extends PersistentObjectDesc implements IPOChild, IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw list with no element type, held as given and null until setAllFlagOptions is called.
	 */
	private ArrayList allFlagOptions;
	private boolean assignFlagCancelScan;
	private AutomaticFlag attachedAutoFlag;
	private boolean autoFlag;
	private boolean autoNotSelectableFlag;
	private boolean clientFlag;
	private String code;
	private String color;
	/**
	 * Starts as a single blank until a caller sets another state.
	 */
	private char dbFlag = ' ';
	/**
	 * Null unless set; nothing here checks that the reason code fits the flag.
	 */
	private ReasonCode defaultReasonCode;
	private String exportGDCode;
	private boolean exportToGarmentDispenser;
	private boolean exportToPDA;
	/**
	 * Type and priority are shorts, so they hold values from -32768 to 32767. An int outside that
	 * range needs a cast, and the cast wraps it.
	 */
	private short flagType;
	/**
	 * A single boolean on the flag, so it reflects only the plant for which a caller last set it.
	 */
	private boolean hasSpecificPlantFlagOptionsForCurrentPlant;
	private boolean includeInCompletnessCheck;
	private boolean printOnWashList;
	private short priority;
	private boolean prohibitDelivery;
	private boolean recallItemsFromGD;
	private boolean showAlways;
	/**
	 * A plain string with no format check here.
	 */
	private String sortAddress;
	private Sound sound;
	/**
	 * A plain int with no range check here.
	 */
	private int transfer;
	private boolean useInWebApplication;
	private boolean usedForGarmentRepair;

	/**
	 * Every switch starts false, the numbers start at 0, and code, colour, sound and the other
	 * references start null.
	 */
	public Flag() {
	}

	public Flag(long id) {
		super(id);
	}

	/**
	 * Sets only the ID and code; everything else keeps the defaults of the no-argument
	 * constructor.
	 */
	public Flag(long id, String code) {
		super(id);
		this.code = code;
	}

	public ArrayList getAllFlagOptions() {
		return allFlagOptions;
	}

	public void setAllFlagOptions(ArrayList allFlagOptions) {
		this.allFlagOptions = allFlagOptions;
	}

	public boolean isAssignFlagCancelScan() {
		return assignFlagCancelScan;
	}

	public void setAssignFlagCancelScan(boolean assignFlagCancelScan) {
		this.assignFlagCancelScan = assignFlagCancelScan;
	}

	public AutomaticFlag getAttachedAutoFlag() {
		return attachedAutoFlag;
	}

	public void setAttachedAutoFlag(AutomaticFlag attachedAutoFlag) {
		this.attachedAutoFlag = attachedAutoFlag;
	}

	public boolean isAutoFlag() {
		return autoFlag;
	}

	public void setAutoFlag(boolean autoFlag) {
		this.autoFlag = autoFlag;
	}

	public boolean isAutoNotSelectableFlag() {
		return autoNotSelectableFlag;
	}

	public void setAutoNotSelectableFlag(boolean autoNotSelectableFlag) {
		this.autoNotSelectableFlag = autoNotSelectableFlag;
	}

	public void setClientFlag(boolean clientFlag) {
		this.clientFlag = clientFlag;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public ReasonCode getDefaultReasonCode() {
		return defaultReasonCode;
	}

	public void setDefaultReasonCode(ReasonCode defaultReasonCode) {
		this.defaultReasonCode = defaultReasonCode;
	}

	public String getExportGDCode() {
		return exportGDCode;
	}

	public void setExportGDCode(String exportGDCode) {
		this.exportGDCode = exportGDCode;
	}

	public boolean isExportToGarmentDispenser() {
		return exportToGarmentDispenser;
	}

	public void setExportToGarmentDispenser(boolean exportToGarmentDispenser) {
		this.exportToGarmentDispenser = exportToGarmentDispenser;
	}

	public boolean isExportToPDA() {
		return exportToPDA;
	}

	public void setExportToPDA(boolean exportToPDA) {
		this.exportToPDA = exportToPDA;
	}

	public short getFlagType() {
		return flagType;
	}

	public void setFlagType(short flagType) {
		this.flagType = flagType;
	}

	public boolean isHasSpecificPlantFlagOptionsForCurrentPlant() {
		return hasSpecificPlantFlagOptionsForCurrentPlant;
	}

	public void setHasSpecificPlantFlagOptionsForCurrentPlant(boolean hasSpecificPlantFlagOptionsForCurrentPlant) {
		this.hasSpecificPlantFlagOptionsForCurrentPlant = hasSpecificPlantFlagOptionsForCurrentPlant;
	}

	public boolean isIncludeInCompletnessCheck() {
		return includeInCompletnessCheck;
	}

	public void setIncludeInCompletnessCheck(boolean includeInCompletnessCheck) {
		this.includeInCompletnessCheck = includeInCompletnessCheck;
	}

	public boolean isPrintOnWashList() {
		return printOnWashList;
	}

	public void setPrintOnWashList(boolean printOnWashList) {
		this.printOnWashList = printOnWashList;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public boolean isProhibitDelivery() {
		return prohibitDelivery;
	}

	public void setProhibitDelivery(boolean prohibitDelivery) {
		this.prohibitDelivery = prohibitDelivery;
	}

	public boolean isRecallItemsFromGD() {
		return recallItemsFromGD;
	}

	public void setRecallItemsFromGD(boolean recallItemsFromGD) {
		this.recallItemsFromGD = recallItemsFromGD;
	}

	public boolean isShowAlways() {
		return showAlways;
	}

	public void setShowAlways(boolean showAlways) {
		this.showAlways = showAlways;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public Sound getSound() {
		return sound;
	}

	public void setSound(Sound sound) {
		this.sound = sound;
	}

	public int getTransfer() {
		return transfer;
	}

	public void setTransfer(int transfer) {
		this.transfer = transfer;
	}

	public boolean isUseInWebApplication() {
		return useInWebApplication;
	}

	public void setUseInWebApplication(boolean useInWebApplication) {
		this.useInWebApplication = useInWebApplication;
	}

	public boolean isUsedForGarmentRepair() {
		return usedForGarmentRepair;
	}

	public void setUsedForGarmentRepair(boolean usedForGarmentRepair) {
		this.usedForGarmentRepair = usedForGarmentRepair;
	}
}
