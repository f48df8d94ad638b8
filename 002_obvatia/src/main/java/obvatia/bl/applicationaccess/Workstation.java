/*
 * Holds the configuration and current state of one workstation as a persistent bean. Fields cover
 * its links to plant, department, business unit, stock room and district, its attached scanners,
 * readers, printers and print servers, socket and PLC endpoints, a current batch, and many flags
 * and int codes for delivery notes, weighing, scanning and printing. Almost every getter and
 * setter returns or stores its field directly; the date setter converts its argument and three
 * sorting numbers take both int and Integer. Lists and references are held as given, not copied.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.WorkstationUHFReader;

/**
 * Beyond plain field access, only the date setter, the boxed delNoteAllowAddProducts getter and
 * the int and Integer overloads for the three sorting numbers do any work.
 */
public class Workstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An int setting that starts at 0 on a new instance; like the other int settings here it is
	 * stored as given, with no range check.
	 */
	private int addOutscans;
	/**
	 * Boolean settings in this class start false; only an explicit setter call turns one on.
	 */
	private boolean allowCopyDeliveryNote;
	private boolean allowFreeOfChargeDeliv;
	private boolean allowScanContainers;
	private boolean autoCloseReportScr;
	private boolean autoPrintCntSticker;
	private boolean automaticAddPrefix;
	/**
	 * References to other persistent objects start null and are stored as given; no setter looks
	 * inside them or checks that they belong to the same plant.
	 */
	private BusinessUnit businessUnit;
	/**
	 * A float, so only about seven significant decimal digits survive; values needing more
	 * precision lose the extra digits when stored.
	 */
	private float cgpBoxVolume;
	private boolean cgpCleanSortScan;
	private District cgpDistrict;
	/**
	 * A byte, so only -128 to 127 fit; (byte) 300 would be stored as 44.
	 */
	private byte cgpHiCare;
	/**
	 * An int count that starts at 0; negative values are not refused.
	 */
	private int cgpHiCareNrOfBoxes;
	private boolean cgpRouteCollection;
	private boolean cgpSealOutscan;
	private boolean cgpSealScan;
	private boolean cgpSoilReceiving;
	/**
	 * Starts at 0, which is also what an unset table number reads as.
	 */
	private int cgpTableNumber;
	/**
	 * The max and min weight levels are two separate doubles, both 0.0 on a new instance; neither
	 * setter compares them, so min may end up above max.
	 */
	private double cgpWeightLevelMax;
	private double cgpWeightLevelMin;
	/**
	 * Another byte setting: values above 127 wrap, so (byte) 128 is stored as -128.
	 */
	private byte closeBatch;
	/**
	 * Free-text code, null until set, and not trimmed or checked.
	 */
	private String code;
	/**
	 * Raw ArrayList, so no element type is checked at compile time; readers must cast each
	 * element, and a wrong element shows up only as a ClassCastException at that cast.
	 */
	private ArrayList comportConfigurations;
	private boolean confirmClosingClient;
	private boolean confirmMultiReadScans;
	private boolean createDelScanAtInscan;
	/**
	 * The current batch number and batch weight are stored independently; changing the number does
	 * not reset the weight, so a caller starting a new batch has to set both.
	 */
	private String currentBatchNo;
	private double currentBatchWeight;
	/**
	 * Held as java.sql.Date however it is set; null until set.
	 */
	private java.sql.Date dateLastUsed;
	/**
	 * A plain long department number kept beside the plantDepartment reference; the two are not
	 * kept in step, and 0 is what an unset number reads as.
	 */
	private long defaultDeptNo;
	private String defaultWeighingCategCode;
	private boolean delCirculatingInventories;
	private boolean delNoteAddForCounting;
	private boolean delNoteAddFromDelStd;
	/**
	 * An int rather than a boolean, so more than two states can be stored.
	 */
	private int delNoteAllPlantDepartments;
	/**
	 * Stored as a primitive int but returned as Integer by its getter, so it is never null and
	 * starts at 0.
	 */
	private int delNoteAllowAddProducts;
	private boolean delNoteAllowAllProducts;
	private boolean delNoteAllowDeliveryVariations;
	private int delNoteHistoryConsult;
	private int delNotePrintAndProcessing;
	private boolean delNoteRecordWeight;
	private boolean delNoteReqEmployeeNumber;
	private boolean delProductFromCPL;
	private String description;
	/**
	 * The digital output card, channel and port numbers are three separate ints, each 0 until set;
	 * nothing here ties them together.
	 */
	private int digitalOutputCardNumber;
	private int digitalOutputChannelNumber;
	private int digitalOutputPortNumber;
	private boolean finalizingPackingNotes;
	/**
	 * Typed list of form print configurations, null until set and shared by reference with whoever
	 * passed it in.
	 */
	private ArrayList<FormPrintConfiguration> formPrintConfigurations;
	private int garmentBatchScan;
	private HFReaderConfiguration hfReaderConfiguration;
	private boolean hideMPDNAssignlButton;
	private boolean hideMPDNCancelButton;
	private boolean hideMPDNEmailButton;
	/**
	 * Address text, not parsed or validated, null until set.
	 */
	private String ipAddress;
	private int imageSize;
	private boolean keyboardScannerAttached;
	private SpecialScan lastUsedSpecialScan;
	private LocalPrintServer localPrintServer;
	/**
	 * A long, so values beyond the int range fit; 0 until set.
	 */
	private long maxMemory;
	/**
	 * A long threshold starting at 0; the class puts no lower bound on it.
	 */
	private long minimumTimeStableTagCount;
	private boolean mobileDeviceAssigned;
	private int multiReadOperationMode;
	private boolean multiReadScannerAttached;
	private String operatingSystem;
	private int osArchitecture;
	private int outscanORPacks;
	private int outscanPoolItems;
	private Plant plant;
	private PlantDepartment plantDepartment;
	/**
	 * The PLC address and port are kept as a string and an int; the port is 0 until set.
	 */
	private String plcIPAddress;
	private int plcPortNumber;
	private int portNumber;
	private boolean preferenceOpenLastUsed;
	private int printClientDeliveryNote;
	private int printCompiledDelList;
	private boolean printContainerSticker;
	private boolean printCrSticker;
	private int printCustomerSticker;
	private int printOrderForm;
	private int printSelectionInPrintStickers;
	private int printSortList;
	private boolean printStrapLabel;
	/**
	 * List of printer links for this workstation, held by reference like the other typed lists
	 * here.
	 */
	private ArrayList<PrinterPerWorkstation> printerPerWorkstation;
	private ProductionProcessBuffer productionProcessBuffer;
	private int putUpDocuments;
	private ReportServerCluster reportServerCluster;
	/**
	 * These three sorting numbers are Integer objects, so unlike the int fields they start null
	 * and can be cleared back to null.
	 */
	private Integer rsSortingErrorBoxNumber;
	private String rsSortingIPAddress;
	private Integer rsSortingPortNumber;
	private Integer rsSortingRackNumber;
	private boolean showAtUHFMonitor;
	private SignalLightsSet signalLightsSet;
	private int socketProtocol;
	private int specialScanStartup;
	private boolean startClientMaximized;
	private StockRoom stockRoom;
	/**
	 * Two long tag validation settings, both 0 until set; nothing here checks them against each
	 * other.
	 */
	private long tagValidationInterval;
	private long tagValidationMaxBatchSize;
	/**
	 * Time zone name kept as plain text; it is not converted to a TimeZone or checked.
	 */
	private String timezone;
	private boolean touchScreenConnected;
	private int uhfClearScreenDelayTime;
	private UHFConcentrator uhfConcentrator;
	/**
	 * Two separate transaction type references, each null until set; setting one never affects the
	 * other.
	 */
	private TransactionType unattendedScanTransactType;
	private TransactionType unattendedScanTransactTypeKnt;
	private boolean unattendedUHFScanStation;
	private String webCamDeviceName;
	private String webCamDriverName;
	private boolean weightChangeDate;
	private boolean weightChangePast;
	private boolean weightCreateInPastWeek;
	private boolean weightOnlyProcessing;
	private boolean weightRecEmployeeNo;
	private boolean weightSoil;
	/**
	 * Another raw ArrayList, with the same unchecked element type as comportConfigurations.
	 */
	private ArrayList workstationLabelPrinters;
	/**
	 * Typed lists of special scans and UHF readers, both null until set.
	 */
	private ArrayList<WorkstationSpecialScans> workstationSpecialScans;
	private ArrayList<WorkstationUHFReader> workstationUHFReaders;

	/**
	 * Leaves every field at its Java default: false, 0, 0.0, and null for strings, references,
	 * lists and the Integer fields.
	 */
	public Workstation() {
	}

	/**
	 * Hands the ID to PersistentObject and leaves every other field at the same defaults as the
	 * no-argument constructor.
	 */
	public Workstation(long id) {
		super(id);
	}

	public int getAddOutscans() {
		return addOutscans;
	}

	public void setAddOutscans(int addOutscans) {
		this.addOutscans = addOutscans;
	}

	public boolean isAllowCopyDeliveryNote() {
		return allowCopyDeliveryNote;
	}

	public void setAllowCopyDeliveryNote(boolean allowCopyDeliveryNote) {
		this.allowCopyDeliveryNote = allowCopyDeliveryNote;
	}

	public boolean isAllowFreeOfChargeDeliv() {
		return allowFreeOfChargeDeliv;
	}

	public void setAllowFreeOfChargeDeliv(boolean allowFreeOfChargeDeliv) {
		this.allowFreeOfChargeDeliv = allowFreeOfChargeDeliv;
	}

	public boolean isAllowScanContainers() {
		return allowScanContainers;
	}

	public void setAllowScanContainers(boolean allowScanContainers) {
		this.allowScanContainers = allowScanContainers;
	}

	public boolean isAutoCloseReportScr() {
		return autoCloseReportScr;
	}

	public void setAutoCloseReportScr(boolean autoCloseReportScr) {
		this.autoCloseReportScr = autoCloseReportScr;
	}

	public boolean isAutoPrintCntSticker() {
		return autoPrintCntSticker;
	}

	public void setAutoPrintCntSticker(boolean autoPrintCntSticker) {
		this.autoPrintCntSticker = autoPrintCntSticker;
	}

	public boolean isAutomaticAddPrefix() {
		return automaticAddPrefix;
	}

	public void setAutomaticAddPrefix(boolean automaticAddPrefix) {
		this.automaticAddPrefix = automaticAddPrefix;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public float getCgpBoxVolume() {
		return cgpBoxVolume;
	}

	public void setCgpBoxVolume(float cgpBoxVolume) {
		this.cgpBoxVolume = cgpBoxVolume;
	}

	public boolean isCgpCleanSortScan() {
		return cgpCleanSortScan;
	}

	public void setCgpCleanSortScan(boolean cgpCleanSortScan) {
		this.cgpCleanSortScan = cgpCleanSortScan;
	}

	public District getCgpDistrict() {
		return cgpDistrict;
	}

	public void setCgpDistrict(District cgpDistrict) {
		this.cgpDistrict = cgpDistrict;
	}

	public byte getCgpHiCare() {
		return cgpHiCare;
	}

	/**
	 * Takes a byte, so callers holding an int need a cast, which keeps only the low eight bits.
	 */
	public void setCgpHiCare(byte cgpHiCare) {
		this.cgpHiCare = cgpHiCare;
	}

	public int getCgpHiCareNrOfBoxes() {
		return cgpHiCareNrOfBoxes;
	}

	public void setCgpHiCareNrOfBoxes(int cgpHiCareNrOfBoxes) {
		this.cgpHiCareNrOfBoxes = cgpHiCareNrOfBoxes;
	}

	public boolean isCgpRouteCollection() {
		return cgpRouteCollection;
	}

	public void setCgpRouteCollection(boolean cgpRouteCollection) {
		this.cgpRouteCollection = cgpRouteCollection;
	}

	public boolean isCgpSealOutscan() {
		return cgpSealOutscan;
	}

	public void setCgpSealOutscan(boolean cgpSealOutscan) {
		this.cgpSealOutscan = cgpSealOutscan;
	}

	public boolean isCgpSealScan() {
		return cgpSealScan;
	}

	public void setCgpSealScan(boolean cgpSealScan) {
		this.cgpSealScan = cgpSealScan;
	}

	public boolean isCgpSoilReceiving() {
		return cgpSoilReceiving;
	}

	public void setCgpSoilReceiving(boolean cgpSoilReceiving) {
		this.cgpSoilReceiving = cgpSoilReceiving;
	}

	public int getCgpTableNumber() {
		return cgpTableNumber;
	}

	public void setCgpTableNumber(int cgpTableNumber) {
		this.cgpTableNumber = cgpTableNumber;
	}

	public double getCgpWeightLevelMax() {
		return cgpWeightLevelMax;
	}

	/**
	 * Stores the upper level without comparing it to cgpWeightLevelMin.
	 */
	public void setCgpWeightLevelMax(double cgpWeightLevelMax) {
		this.cgpWeightLevelMax = cgpWeightLevelMax;
	}

	public double getCgpWeightLevelMin() {
		return cgpWeightLevelMin;
	}

	/**
	 * Stores the lower level without comparing it to cgpWeightLevelMax.
	 */
	public void setCgpWeightLevelMin(double cgpWeightLevelMin) {
		this.cgpWeightLevelMin = cgpWeightLevelMin;
	}

	public byte getCloseBatch() {
		return closeBatch;
	}

	/**
	 * The same byte narrowing as setCgpHiCare applies to callers passing ints.
	 */
	public void setCloseBatch(byte closeBatch) {
		this.closeBatch = closeBatch;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the raw list itself, not a copy, so changes made through the result change this
	 * workstation's list.
	 */
	public ArrayList getComportConfigurations() {
		return comportConfigurations;
	}

	/**
	 * Stores the caller's list by reference; elements of any type are accepted.
	 */
	public void setComportConfigurations(ArrayList comportConfigurations) {
		this.comportConfigurations = comportConfigurations;
	}

	public boolean isConfirmClosingClient() {
		return confirmClosingClient;
	}

	public void setConfirmClosingClient(boolean confirmClosingClient) {
		this.confirmClosingClient = confirmClosingClient;
	}

	public boolean isConfirmMultiReadScans() {
		return confirmMultiReadScans;
	}

	public void setConfirmMultiReadScans(boolean confirmMultiReadScans) {
		this.confirmMultiReadScans = confirmMultiReadScans;
	}

	public boolean isCreateDelScanAtInscan() {
		return createDelScanAtInscan;
	}

	public void setCreateDelScanAtInscan(boolean createDelScanAtInscan) {
		this.createDelScanAtInscan = createDelScanAtInscan;
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	/**
	 * Changes only the batch number; currentBatchWeight keeps its old value.
	 */
	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public double getCurrentBatchWeight() {
		return currentBatchWeight;
	}

	public void setCurrentBatchWeight(double currentBatchWeight) {
		this.currentBatchWeight = currentBatchWeight;
	}

	/**
	 * Returns the stored java.sql.Date object itself, so calling setTime on the result changes the
	 * value held here.
	 */
	public java.sql.Date getDateLastUsed() {
		return dateLastUsed;
	}

	/**
	 * Wraps the argument's millisecond value in a new java.sql.Date, so later changes to the
	 * caller's Date do not reach this field and the time of day is kept inside it; a null argument
	 * clears the field instead of failing on getTime.
	 */
	public void setDateLastUsed(java.util.Date dateLastUsed) {
		this.dateLastUsed = dateLastUsed == null ? null : new java.sql.Date(dateLastUsed.getTime());
	}

	public long getDefaultDeptNo() {
		return defaultDeptNo;
	}

	/**
	 * Sets only the number; the plantDepartment reference is left as it was.
	 */
	public void setDefaultDeptNo(long defaultDeptNo) {
		this.defaultDeptNo = defaultDeptNo;
	}

	public String getDefaultWeighingCategCode() {
		return defaultWeighingCategCode;
	}

	public void setDefaultWeighingCategCode(String defaultWeighingCategCode) {
		this.defaultWeighingCategCode = defaultWeighingCategCode;
	}

	public boolean isDelCirculatingInventories() {
		return delCirculatingInventories;
	}

	public void setDelCirculatingInventories(boolean delCirculatingInventories) {
		this.delCirculatingInventories = delCirculatingInventories;
	}

	public boolean isDelNoteAddForCounting() {
		return delNoteAddForCounting;
	}

	public void setDelNoteAddForCounting(boolean delNoteAddForCounting) {
		this.delNoteAddForCounting = delNoteAddForCounting;
	}

	public boolean isDelNoteAddFromDelStd() {
		return delNoteAddFromDelStd;
	}

	public void setDelNoteAddFromDelStd(boolean delNoteAddFromDelStd) {
		this.delNoteAddFromDelStd = delNoteAddFromDelStd;
	}

	public int getDelNoteAllPlantDepartments() {
		return delNoteAllPlantDepartments;
	}

	public void setDelNoteAllPlantDepartments(int delNoteAllPlantDepartments) {
		this.delNoteAllPlantDepartments = delNoteAllPlantDepartments;
	}

	/**
	 * Autoboxes the int field, so the result is never null; a new instance returns 0.
	 */
	public Integer getDelNoteAllowAddProducts() {
		return delNoteAllowAddProducts;
	}

	public void setDelNoteAllowAddProducts(int delNoteAllowAddProducts) {
		this.delNoteAllowAddProducts = delNoteAllowAddProducts;
	}

	public boolean isDelNoteAllowAllProducts() {
		return delNoteAllowAllProducts;
	}

	public void setDelNoteAllowAllProducts(boolean delNoteAllowAllProducts) {
		this.delNoteAllowAllProducts = delNoteAllowAllProducts;
	}

	public boolean isDelNoteAllowDeliveryVariations() {
		return delNoteAllowDeliveryVariations;
	}

	public void setDelNoteAllowDeliveryVariations(boolean delNoteAllowDeliveryVariations) {
		this.delNoteAllowDeliveryVariations = delNoteAllowDeliveryVariations;
	}

	public int getDelNoteHistoryConsult() {
		return delNoteHistoryConsult;
	}

	public void setDelNoteHistoryConsult(int delNoteHistoryConsult) {
		this.delNoteHistoryConsult = delNoteHistoryConsult;
	}

	public int getDelNotePrintAndProcessing() {
		return delNotePrintAndProcessing;
	}

	public void setDelNotePrintAndProcessing(int delNotePrintAndProcessing) {
		this.delNotePrintAndProcessing = delNotePrintAndProcessing;
	}

	public boolean isDelNoteRecordWeight() {
		return delNoteRecordWeight;
	}

	public void setDelNoteRecordWeight(boolean delNoteRecordWeight) {
		this.delNoteRecordWeight = delNoteRecordWeight;
	}

	public boolean isDelNoteReqEmployeeNumber() {
		return delNoteReqEmployeeNumber;
	}

	public void setDelNoteReqEmployeeNumber(boolean delNoteReqEmployeeNumber) {
		this.delNoteReqEmployeeNumber = delNoteReqEmployeeNumber;
	}

	public boolean isDelProductFromCPL() {
		return delProductFromCPL;
	}

	public void setDelProductFromCPL(boolean delProductFromCPL) {
		this.delProductFromCPL = delProductFromCPL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDigitalOutputCardNumber() {
		return digitalOutputCardNumber;
	}

	public void setDigitalOutputCardNumber(int digitalOutputCardNumber) {
		this.digitalOutputCardNumber = digitalOutputCardNumber;
	}

	public int getDigitalOutputChannelNumber() {
		return digitalOutputChannelNumber;
	}

	public void setDigitalOutputChannelNumber(int digitalOutputChannelNumber) {
		this.digitalOutputChannelNumber = digitalOutputChannelNumber;
	}

	public int getDigitalOutputPortNumber() {
		return digitalOutputPortNumber;
	}

	public void setDigitalOutputPortNumber(int digitalOutputPortNumber) {
		this.digitalOutputPortNumber = digitalOutputPortNumber;
	}

	/**
	 * Uses the get prefix for a boolean where the other flags here use is, so callers must use
	 * this exact name.
	 */
	public boolean getFinalizingPackingNotes() {
		return finalizingPackingNotes;
	}

	public void setFinalizingPackingNotes(boolean finalizingPackingNotes) {
		this.finalizingPackingNotes = finalizingPackingNotes;
	}

	/**
	 * Returns the stored list itself, so additions through it change this workstation's
	 * configuration.
	 */
	public ArrayList<FormPrintConfiguration> getFormPrintConfigurations() {
		return formPrintConfigurations;
	}

	public void setFormPrintConfigurations(ArrayList<FormPrintConfiguration> formPrintConfigurations) {
		this.formPrintConfigurations = formPrintConfigurations;
	}

	public int getGarmentBatchScan() {
		return garmentBatchScan;
	}

	public void setGarmentBatchScan(int garmentBatchScan) {
		this.garmentBatchScan = garmentBatchScan;
	}

	public HFReaderConfiguration getHfReaderConfiguration() {
		return hfReaderConfiguration;
	}

	public void setHfReaderConfiguration(HFReaderConfiguration hfReaderConfiguration) {
		this.hfReaderConfiguration = hfReaderConfiguration;
	}

	public boolean isHideMPDNAssignlButton() {
		return hideMPDNAssignlButton;
	}

	public void setHideMPDNAssignlButton(boolean hideMPDNAssignlButton) {
		this.hideMPDNAssignlButton = hideMPDNAssignlButton;
	}

	public boolean isHideMPDNCancelButton() {
		return hideMPDNCancelButton;
	}

	public void setHideMPDNCancelButton(boolean hideMPDNCancelButton) {
		this.hideMPDNCancelButton = hideMPDNCancelButton;
	}

	public boolean isHideMPDNEmailButton() {
		return hideMPDNEmailButton;
	}

	public void setHideMPDNEmailButton(boolean hideMPDNEmailButton) {
		this.hideMPDNEmailButton = hideMPDNEmailButton;
	}

	/**
	 * Under JavaBeans naming this getter and setter form a property called IPAddress, since a name
	 * whose first two letters are capitals keeps its case; the field itself is ipAddress.
	 */
	public String getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public boolean isKeyboardScannerAttached() {
		return keyboardScannerAttached;
	}

	public void setKeyboardScannerAttached(boolean keyboardScannerAttached) {
		this.keyboardScannerAttached = keyboardScannerAttached;
	}

	public SpecialScan getLastUsedSpecialScan() {
		return lastUsedSpecialScan;
	}

	public void setLastUsedSpecialScan(SpecialScan lastUsedSpecialScan) {
		this.lastUsedSpecialScan = lastUsedSpecialScan;
	}

	public LocalPrintServer getLocalPrintServer() {
		return localPrintServer;
	}

	public void setLocalPrintServer(LocalPrintServer localPrintServer) {
		this.localPrintServer = localPrintServer;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public void setMaxMemory(long maxMemory) {
		this.maxMemory = maxMemory;
	}

	public long getMinimumTimeStableTagCount() {
		return minimumTimeStableTagCount;
	}

	public void setMinimumTimeStableTagCount(long minimumTimeStableTagCount) {
		this.minimumTimeStableTagCount = minimumTimeStableTagCount;
	}

	public boolean isMobileDeviceAssigned() {
		return mobileDeviceAssigned;
	}

	public void setMobileDeviceAssigned(boolean mobileDeviceAssigned) {
		this.mobileDeviceAssigned = mobileDeviceAssigned;
	}

	public int getMultiReadOperationMode() {
		return multiReadOperationMode;
	}

	public void setMultiReadOperationMode(int multiReadOperationMode) {
		this.multiReadOperationMode = multiReadOperationMode;
	}

	public boolean isMultiReadScannerAttached() {
		return multiReadScannerAttached;
	}

	public void setMultiReadScannerAttached(boolean multiReadScannerAttached) {
		this.multiReadScannerAttached = multiReadScannerAttached;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public int getOsArchitecture() {
		return osArchitecture;
	}

	public void setOsArchitecture(int osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public int getOutscanORPacks() {
		return outscanORPacks;
	}

	public void setOutscanORPacks(int outscanORPacks) {
		this.outscanORPacks = outscanORPacks;
	}

	public int getOutscanPoolItems() {
		return outscanPoolItems;
	}

	public void setOutscanPoolItems(int outscanPoolItems) {
		this.outscanPoolItems = outscanPoolItems;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	/**
	 * Sets the department reference only; defaultDeptNo is left unchanged.
	 */
	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public String getPlcIPAddress() {
		return plcIPAddress;
	}

	public void setPlcIPAddress(String plcIPAddress) {
		this.plcIPAddress = plcIPAddress;
	}

	public int getPlcPortNumber() {
		return plcPortNumber;
	}

	public void setPlcPortNumber(int plcPortNumber) {
		this.plcPortNumber = plcPortNumber;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isPreferenceOpenLastUsed() {
		return preferenceOpenLastUsed;
	}

	public void setPreferenceOpenLastUsed(boolean preferenceOpenLastUsed) {
		this.preferenceOpenLastUsed = preferenceOpenLastUsed;
	}

	public int getPrintClientDeliveryNote() {
		return printClientDeliveryNote;
	}

	public void setPrintClientDeliveryNote(int printClientDeliveryNote) {
		this.printClientDeliveryNote = printClientDeliveryNote;
	}

	public int getPrintCompiledDelList() {
		return printCompiledDelList;
	}

	public void setPrintCompiledDelList(int printCompiledDelList) {
		this.printCompiledDelList = printCompiledDelList;
	}

	public boolean isPrintContainerSticker() {
		return printContainerSticker;
	}

	public void setPrintContainerSticker(boolean printContainerSticker) {
		this.printContainerSticker = printContainerSticker;
	}

	public boolean isPrintCrSticker() {
		return printCrSticker;
	}

	public void setPrintCrSticker(boolean printCrSticker) {
		this.printCrSticker = printCrSticker;
	}

	public int getPrintCustomerSticker() {
		return printCustomerSticker;
	}

	public void setPrintCustomerSticker(int printCustomerSticker) {
		this.printCustomerSticker = printCustomerSticker;
	}

	public int getPrintOrderForm() {
		return printOrderForm;
	}

	public void setPrintOrderForm(int printOrderForm) {
		this.printOrderForm = printOrderForm;
	}

	public int getPrintSelectionInPrintStickers() {
		return printSelectionInPrintStickers;
	}

	public void setPrintSelectionInPrintStickers(int printSelectionInPrintStickers) {
		this.printSelectionInPrintStickers = printSelectionInPrintStickers;
	}

	public int getPrintSortList() {
		return printSortList;
	}

	public void setPrintSortList(int printSortList) {
		this.printSortList = printSortList;
	}

	public boolean isPrintStrapLabel() {
		return printStrapLabel;
	}

	public void setPrintStrapLabel(boolean printStrapLabel) {
		this.printStrapLabel = printStrapLabel;
	}

	/**
	 * Returns the live list; it is null until setPrinterPerWorkstation is called.
	 */
	public ArrayList<PrinterPerWorkstation> getPrinterPerWorkstation() {
		return printerPerWorkstation;
	}

	public void setPrinterPerWorkstation(ArrayList<PrinterPerWorkstation> printerPerWorkstation) {
		this.printerPerWorkstation = printerPerWorkstation;
	}

	public ProductionProcessBuffer getProductionProcessBuffer() {
		return productionProcessBuffer;
	}

	public void setProductionProcessBuffer(ProductionProcessBuffer productionProcessBuffer) {
		this.productionProcessBuffer = productionProcessBuffer;
	}

	public int getPutUpDocuments() {
		return putUpDocuments;
	}

	public void setPutUpDocuments(int putUpDocuments) {
		this.putUpDocuments = putUpDocuments;
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	/**
	 * Stored as a reference only; reportServerCluster and localPrintServer are set independently
	 * of each other.
	 */
	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	/**
	 * May return null, since the field is an Integer that starts null; unboxing the result into an
	 * int then throws NullPointerException.
	 */
	public Integer getRsSortingErrorBoxNumber() {
		return rsSortingErrorBoxNumber;
	}

	/**
	 * The int overload autoboxes its argument, so it can never store null; a call with an int
	 * literal such as 3 picks this one.
	 */
	public void setRsSortingErrorBoxNumber(int rsSortingErrorBoxNumber) {
		this.rsSortingErrorBoxNumber = rsSortingErrorBoxNumber;
	}

	/**
	 * The Integer overload stores its argument as is, so passing null clears the value; a call
	 * with a literal null resolves here because null cannot match int.
	 */
	public void setRsSortingErrorBoxNumber(Integer rsSortingErrorBoxNumber) {
		this.rsSortingErrorBoxNumber = rsSortingErrorBoxNumber;
	}

	public String getRsSortingIPAddress() {
		return rsSortingIPAddress;
	}

	public void setRsSortingIPAddress(String rsSortingIPAddress) {
		this.rsSortingIPAddress = rsSortingIPAddress;
	}

	/**
	 * The same nullable Integer as the error box number: null until set, and unboxing it then
	 * throws.
	 */
	public Integer getRsSortingPortNumber() {
		return rsSortingPortNumber;
	}

	/**
	 * Int overload: boxes the port, so the field becomes non-null.
	 */
	public void setRsSortingPortNumber(int rsSortingPortNumber) {
		this.rsSortingPortNumber = rsSortingPortNumber;
	}

	/**
	 * Integer overload: stores null as given, clearing the port number.
	 */
	public void setRsSortingPortNumber(Integer rsSortingPortNumber) {
		this.rsSortingPortNumber = rsSortingPortNumber;
	}

	/**
	 * Nullable like the other two sorting numbers; check for null before using it as an int.
	 */
	public Integer getRsSortingRackNumber() {
		return rsSortingRackNumber;
	}

	/**
	 * Int overload: boxes the rack number, so after this call the getter is non-null.
	 */
	public void setRsSortingRackNumber(int rsSortingRackNumber) {
		this.rsSortingRackNumber = rsSortingRackNumber;
	}

	/**
	 * Integer overload: passing null puts the rack number back to its unset state.
	 */
	public void setRsSortingRackNumber(Integer rsSortingRackNumber) {
		this.rsSortingRackNumber = rsSortingRackNumber;
	}

	public boolean isShowAtUHFMonitor() {
		return showAtUHFMonitor;
	}

	public void setShowAtUHFMonitor(boolean showAtUHFMonitor) {
		this.showAtUHFMonitor = showAtUHFMonitor;
	}

	public SignalLightsSet getSignalLightsSet() {
		return signalLightsSet;
	}

	public void setSignalLightsSet(SignalLightsSet signalLightsSet) {
		this.signalLightsSet = signalLightsSet;
	}

	public int getSocketProtocol() {
		return socketProtocol;
	}

	public void setSocketProtocol(int socketProtocol) {
		this.socketProtocol = socketProtocol;
	}

	public int getSpecialScanStartup() {
		return specialScanStartup;
	}

	public void setSpecialScanStartup(int specialScanStartup) {
		this.specialScanStartup = specialScanStartup;
	}

	public boolean isStartClientMaximized() {
		return startClientMaximized;
	}

	public void setStartClientMaximized(boolean startClientMaximized) {
		this.startClientMaximized = startClientMaximized;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public long getTagValidationInterval() {
		return tagValidationInterval;
	}

	/**
	 * Accepts any long, including 0 or negative values.
	 */
	public void setTagValidationInterval(long tagValidationInterval) {
		this.tagValidationInterval = tagValidationInterval;
	}

	public long getTagValidationMaxBatchSize() {
		return tagValidationMaxBatchSize;
	}

	public void setTagValidationMaxBatchSize(long tagValidationMaxBatchSize) {
		this.tagValidationMaxBatchSize = tagValidationMaxBatchSize;
	}

	public String getTimezone() {
		return timezone;
	}

	/**
	 * Stores any string, including one that names no real time zone.
	 */
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public boolean isTouchScreenConnected() {
		return touchScreenConnected;
	}

	public void setTouchScreenConnected(boolean touchScreenConnected) {
		this.touchScreenConnected = touchScreenConnected;
	}

	public int getUhfClearScreenDelayTime() {
		return uhfClearScreenDelayTime;
	}

	public void setUhfClearScreenDelayTime(int uhfClearScreenDelayTime) {
		this.uhfClearScreenDelayTime = uhfClearScreenDelayTime;
	}

	public UHFConcentrator getUhfConcentrator() {
		return uhfConcentrator;
	}

	/**
	 * Stores the concentrator reference only; the workstationUHFReaders list is separate and not
	 * touched.
	 */
	public void setUhfConcentrator(UHFConcentrator uhfConcentrator) {
		this.uhfConcentrator = uhfConcentrator;
	}

	public TransactionType getUnattendedScanTransactType() {
		return unattendedScanTransactType;
	}

	public void setUnattendedScanTransactType(TransactionType unattendedScanTransactType) {
		this.unattendedScanTransactType = unattendedScanTransactType;
	}

	public TransactionType getUnattendedScanTransactTypeKnt() {
		return unattendedScanTransactTypeKnt;
	}

	public void setUnattendedScanTransactTypeKnt(TransactionType unattendedScanTransactTypeKnt) {
		this.unattendedScanTransactTypeKnt = unattendedScanTransactTypeKnt;
	}

	public boolean isUnattendedUHFScanStation() {
		return unattendedUHFScanStation;
	}

	public void setUnattendedUHFScanStation(boolean unattendedUHFScanStation) {
		this.unattendedUHFScanStation = unattendedUHFScanStation;
	}

	public String getWebCamDeviceName() {
		return webCamDeviceName;
	}

	public void setWebCamDeviceName(String webCamDeviceName) {
		this.webCamDeviceName = webCamDeviceName;
	}

	public String getWebCamDriverName() {
		return webCamDriverName;
	}

	public void setWebCamDriverName(String webCamDriverName) {
		this.webCamDriverName = webCamDriverName;
	}

	public boolean isWeightChangeDate() {
		return weightChangeDate;
	}

	public void setWeightChangeDate(boolean weightChangeDate) {
		this.weightChangeDate = weightChangeDate;
	}

	public boolean isWeightChangePast() {
		return weightChangePast;
	}

	public void setWeightChangePast(boolean weightChangePast) {
		this.weightChangePast = weightChangePast;
	}

	public boolean isWeightCreateInPastWeek() {
		return weightCreateInPastWeek;
	}

	public void setWeightCreateInPastWeek(boolean weightCreateInPastWeek) {
		this.weightCreateInPastWeek = weightCreateInPastWeek;
	}

	public boolean isWeightOnlyProcessing() {
		return weightOnlyProcessing;
	}

	public void setWeightOnlyProcessing(boolean weightOnlyProcessing) {
		this.weightOnlyProcessing = weightOnlyProcessing;
	}

	public boolean isWeightRecEmployeeNo() {
		return weightRecEmployeeNo;
	}

	public void setWeightRecEmployeeNo(boolean weightRecEmployeeNo) {
		this.weightRecEmployeeNo = weightRecEmployeeNo;
	}

	public boolean isWeightSoil() {
		return weightSoil;
	}

	public void setWeightSoil(boolean weightSoil) {
		this.weightSoil = weightSoil;
	}

	/**
	 * Returns the raw label printer list by reference; callers must cast its elements.
	 */
	public ArrayList getWorkstationLabelPrinters() {
		return workstationLabelPrinters;
	}

	/**
	 * Accepts a list of any element type and stores it as given.
	 */
	public void setWorkstationLabelPrinters(ArrayList workstationLabelPrinters) {
		this.workstationLabelPrinters = workstationLabelPrinters;
	}

	public ArrayList<WorkstationSpecialScans> getWorkstationSpecialScans() {
		return workstationSpecialScans;
	}

	public void setWorkstationSpecialScans(ArrayList<WorkstationSpecialScans> workstationSpecialScans) {
		this.workstationSpecialScans = workstationSpecialScans;
	}

	/**
	 * Returns the live list of UHF readers, null until set.
	 */
	public ArrayList<WorkstationUHFReader> getWorkstationUHFReaders() {
		return workstationUHFReaders;
	}

	/**
	 * Stores the caller's list by reference, so later changes to it show here.
	 */
	public void setWorkstationUHFReaders(ArrayList<WorkstationUHFReader> workstationUHFReaders) {
		this.workstationUHFReaders = workstationUHFReaders;
	}
}
