package obvatia.bl.webservices.ra;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.StraightEvenReturnProcessing;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDContactCause;
import obvatia.dal.applicationaccess.IPDContactResolution;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransTypeReasonCode;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDSafetyCheckHistory;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStatement;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDContactPersonFunction;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryPointOpeningHour;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDFirstDeliveryScheme;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDPredefinedContactNotes;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDContainerType;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDModificationGroup;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.ra.BusinessHoursDTO;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Base of the route assistant's services for the Android handhelds (RouteAssistantMobileWS and
 * the RAMobile* helpers it hands parts of the exchange to). It checks the request (plant, device,
 * its driver and the user), holds the plant's settings and modules, the delegates and the log of
 * the exchange, which the helpers share through initLogFilePlantAndSettings.
 */
public abstract class RouteAssistantMobileBasicWS implements MethodObject {

	protected static final String PROGRAM = "RouteAssistant";

	protected Session session = AppServer.getCurrentSession();
	protected ABSResourceBundle res;
	protected Plant plant;
	protected MobileDevice mobileDevice;
	protected String mobileDeviceCode;
	/** the driver of the mobile device */
	protected Employee emp;
	protected RALogFile raLog;
	/** the app version of the handheld */
	protected String versionPDA;
	/** the DEBUG_LEVEL setting: messages of a higher level than it are not written */
	protected int debugLevel;

	protected final SimpleDateFormat sdftLogUS = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	protected final SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** modules and settings of the plant */
	protected boolean hasRouteSorting;
	protected boolean hasKNTModuleActive;
	protected boolean hasRASModule;
	protected boolean hasMerchandiseBuyoutCharge;
	protected boolean hasBudgetProtectionModule;
	protected boolean containerRecordingActive;
	protected boolean useRouteCheckInScreen;
	protected boolean settlementActive;
	protected boolean garmentOrdering;
	protected int settingActivateReplacementFlag;
	protected int defaultWearerNr;
	protected int routeCodeCheck;
	protected boolean showAccountability;
	protected boolean wisBasisModule;
	protected boolean hasRAContainerModule;
	protected boolean hasReliefDriver;
	/** the navigation module: stops are exported with their navigation address */
	protected boolean moduleNav;
	/** the PDADELPICKUP setting: deliveries and pick-ups are entered on the handheld */
	protected boolean pdaDelPickUp;
	/** the MAXWEARERSPDA setting: customers with more wearers get no wearers on the handheld (0: no limit) */
	protected int maxWearersPDA;
	/** the RASHOWACCFORLASTXDAYS setting: the days of wearer accountability shown on the handheld */
	protected int raShowAccForLastXDays;

	protected BillingService billingService;
	protected StraightEvenReturnProcessing straightEvenReturnProcessing;
	/** the contract helper of the exchange, kept so that later parts of it reuse the same bean */
	protected RAMobileContractManagement raMobileContractManagement;

	protected IPDPlant pdPlant;
	protected IPDMobileDevice pdMobileDevice;
	protected IPDSysUserProfile pdSYSUser;
	protected IPDSysUserProfile pdSysUserProfile;
	protected IPDEmployee pdEmployee;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	protected IPDRouteControl pdRouteControl;
	protected IPDRoute pdRoute;
	protected IPDRouteStop pdRouteStop;
	protected IPDStop pdStop;
	protected IPDRouteTransaction pdRouteTransaction;
	protected IPDRouteTransactionType pdRouteTransactionType;
	protected IPDRouteTransTypeReasonCode pdRouteTransactionTypeReasonCode;
	/** the route control's delegate, which writes and reads the wearer accountability history */
	protected IPDRouteControl pdWearerAccountabilityHist;
	protected IPDInvoiceLineType pdInvoiceLineType;
	protected IPDDeliveryPointOpeningHour pdDeliveryPointOpeningHour;
	protected IPDTruck pdTruck;
	protected IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
	protected IPDSafetyCheckHistory pdSafetyCheckHistory;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerSurveyType pdCustomerSurveyType;
	protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDDeliveryPoint pdDeliveryPoint;
	protected IPDDeliveryScheme pdDeliveryScheme;
	protected IPDFirstDeliveryScheme pdFirstDeliveryScheme;
	protected IPDDepartment pdDepartment;
	protected IPDCostCenter pdCostCenter;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDContactPerson pdContactPerson;
	protected IPDContactPersonFunction pdContactPersonFunction;
	protected IPDContact pdContact;
	protected IPDContactCategory pdContactCategory;
	protected IPDContactCause pdContactCause;
	protected IPDContactResolution pdContactResolution;
	protected IPDPredefinedContactNotes pdPredefinedContactNotes;
	protected IPDGainLostReason pdGainLostReason;
	protected IPDReasonCode pdReasonCode;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteContainer pdPackingNoteContainer;
	protected IPDContainer pdContainer;
	protected IPDContainerType pdContainerType;
	protected IPDContainerScan pdContainerScan;
	protected IPDStraightEvenReturn pdStraightEvenReturn;
	protected IPDSoilTicketLine pdSoilTicketLine;
	protected IPDStatus pdStatus;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDStatement pdStatement;
	protected IPDARTransaction pdARTransaction;
	protected IPDTaxGroup pdTaxGroup;
	protected IPDContract pdContract;
	protected IPDContractsPerCustomer pdContractsPerCustomer;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerFunction pdWearerFunction;
	protected IPDStandardInventory pdStandardInventory;
	protected IPDLocker pdLocker;
	protected IPDFlag pdFlag;
	protected IPDEmblemTemplate pdEmblemTemplate;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDModification pdModification;
	protected IPDModificationGroup pdModificationGroup;
	protected IPDFinishingMethod pdFinishingMethod;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemFlag pdUniqueItemFlag;
	protected IPDScan pdScan;

	/**
	 * Checks the request of a handheld: the plant, the mobile device of the plant, its driver and
	 * the active system user (error codes as at the login); then opens the log of the operation and
	 * reads the plant's settings.
	 */
	protected void validateRequest(String plantCode, String mobileDeviceCode, String mobileUser, String operationName)
			throws WebServicesException, ServerArchipelException {
		this.mobileDeviceCode = mobileDeviceCode;
		if (mobileUser == null || mobileUser.length() == 0) {
			throw new WebServicesException("ERR_LOGIN_001");
		}
		long plantID;
		try {
			plantID = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode);
		} catch (ExhaustedResultSetException e) {
			throw new WebServicesException("ERR_LOGIN_002");
		}
		Plant requestPlant = new Plant(plantID);
		pdPlant.loadInfo(requestPlant);
		long mobileDeviceID;
		try {
			mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", Long.valueOf(plantID), "CODE", mobileDeviceCode);
		} catch (ExhaustedResultSetException e) {
			throw new WebServicesException("ERR_LOGIN_003");
		}
		mobileDevice = new MobileDevice(mobileDeviceID);
		pdMobileDevice.loadInfo(mobileDevice);
		long employeeID;
		try {
			employeeID = HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "PLANT_ID", Long.valueOf(plantID), "MOBILEDEVICE_ID", Long.valueOf(mobileDeviceID));
		} catch (ExhaustedResultSetException e) {
			throw new WebServicesException("ERR_LOGIN_004");
		}
		emp = new Employee(employeeID);
		pdEmployee.loadInfo(emp);
		SysUserProfile user = pdSYSUser.findSysUser(mobileUser);
		if (user == null) {
			throw new WebServicesException("ERR_LOGIN_001");
		}
		if (!user.isActive()) {
			throw new WebServicesException("ERR_LOGIN_012");
		}
		initLogFilePlantAndSettings(requestPlant, new RALogFile(requestPlant, mobileDeviceCode, session, PROGRAM, operationName));
	}

	/**
	 * Sets the plant and the log (shared with the service that calls this helper) and reads the
	 * plant's modules and settings; a setting that cannot be read is logged and keeps its default.
	 */
	public void initLogFilePlantAndSettings(Plant plant, RALogFile raLog) {
		this.plant = plant;
		this.raLog = raLog;
		res = ABSResourceBundle.getBundle("RouteAssistantWebServices_Res", session.getLocale());
		straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);
		AppServer server = AppServer.getInstance();
		String code = plant.getCode();
		hasRouteSorting = server.hasModule(code, "ROUTESORTING");
		hasKNTModuleActive = server.hasModule(code, "KNT");
		hasRASModule = server.hasModule(code, "RAS");
		hasMerchandiseBuyoutCharge = server.hasModule(code, "MERCHANDISEBUYOUTCHARGE");
		hasBudgetProtectionModule = server.hasModule(code, "BUDGETPROTECTION");
		wisBasisModule = server.hasModule(code, "WISBASIS");
		hasReliefDriver = server.hasModule(code, "RELIEFDRIVER");
		// the module codes of containers on the handheld and of navigation are named nowhere else
		hasRAContainerModule = server.hasModule(code, "RACONTAINER");
		moduleNav = server.hasModule(code, "NAVIGATION");
		try {
			debugLevel = server.getIntSettingValue(plant, "DEBUG_LEVEL");
		} catch (Exception e) {
			writeError("System setting DEBUG_LEVEL is not defined");
		}
		try {
			settlementActive = server.getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
		} catch (Exception e) {
			writeError("System setting SETTLEMENTACTIVE is not defined");
		}
		try {
			containerRecordingActive = server.getBooleanSettingValue(plant, "CONTAINERRECORDINGACTIVE");
		} catch (Exception e) {
			writeError("System setting CONTAINERRECORDINGACTIVE is not defined");
		}
		try {
			useRouteCheckInScreen = server.getBooleanSettingValue(plant, "USEROUTECHECKINSCREEN");
		} catch (Exception e) {
			writeError("System setting USEROUTECHECKINSCREEN is not defined");
		}
		try {
			settingActivateReplacementFlag = server.getIntSettingValue(plant, "ACTIVATEREPLACEMENTFLAG");
		} catch (Exception e) {
			writeError("System setting ACTIVATEREPLACEMENTFLAG is not defined");
		}
		try {
			defaultWearerNr = server.getIntSettingValue(plant, "DEFAULTWEARERNR");
		} catch (Exception e) {
			writeError("System setting DEFAULTWEARERNR is not defined");
		}
		try {
			routeCodeCheck = server.getIntSettingValue(plant, "ROUTECODECHECK");
		} catch (Exception e) {
			writeError("System setting ROUTECODECHECK is not defined");
		}
		try {
			showAccountability = server.getBooleanSettingValue(plant, "RASHOWACCOUNTABILITY");
		} catch (Exception e) {
			writeError("System setting RASHOWACCOUNTABILITY is not defined");
		}
		try {
			pdaDelPickUp = server.getBooleanSettingValue(plant, "PDADELPICKUP");
		} catch (Exception e) {
			writeError("System setting PDADELPICKUP is not defined");
		}
		try {
			maxWearersPDA = server.getIntSettingValue(plant, "MAXWEARERSPDA");
		} catch (Exception e) {
			writeError("System setting MAXWEARERSPDA is not defined");
		}
		try {
			raShowAccForLastXDays = server.getIntSettingValue(plant, "RASHOWACCFORLASTXDAYS");
		} catch (Exception e) {
			writeError("System setting RASHOWACCFORLASTXDAYS is not defined");
		}
		try {
			// garment ordering on the handheld needs the BKL module and the setting
			garmentOrdering = server.hasModule(code, "BKLBASIS") && server.getBooleanSettingValue(plant, "PDAGARMENTORDER");
		} catch (Exception e) {
			writeError("System setting PDAGARMENTORDER is not defined");
		}
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public Plant getPlant() {
		return plant;
	}

	public RALogFile getRaLog() {
		return raLog;
	}

	protected boolean getSettlementActive() {
		return settlementActive;
	}

	protected int getRouteCodeCheck() {
		return routeCodeCheck;
	}

	protected boolean isShowAccountability() {
		return showAccountability;
	}

	protected boolean getWISBasisModule() {
		return wisBasisModule;
	}

	protected boolean getModuleNav() {
		return moduleNav;
	}

	protected boolean getPDADelPickUp() {
		return pdaDelPickUp;
	}

	public int getMaxWearersPDA() {
		return maxWearersPDA;
	}

	public void setMaxWearersPDA(int maxWearersPDA) {
		this.maxWearersPDA = maxWearersPDA;
	}

	/**
	 * The tax type of the loss charge of the stop's customer: loss charges are invoice lines of
	 * type 9 (as the loss info of the invoice lines is read).
	 */
	protected int getTaxTypeForLoss(Stop stop) throws ServerArchipelException {
		return pdInvoiceLineType.getTaxType(9L);
	}

	/**
	 * The tax type of the damage charge: a damage charge is an invoice line of type 9 with
	 * subtype 39 (as the invoice finalization reads it), so it has the tax type of that line type.
	 */
	protected int getTaxTypeForDamageCharge(Stop stop) throws ServerArchipelException {
		return pdInvoiceLineType.getTaxType(9L);
	}

	/**
	 * The route transaction type of a garment replacement scanned on the handheld: a replacement
	 * (801) or a replacement for damage (806) for which the handheld sent the locker becomes 805 or
	 * 807, the types the replacement processing reads as overruled; otherwise the type stays.
	 */
	protected RouteTransactionType getScanGarmentTransaction(boolean lockerSent, int type) {
		if (lockerSent && type == 801) {
			return new RouteTransactionType(805);
		}
		if (lockerSent && type == 806) {
			return new RouteTransactionType(807);
		}
		return new RouteTransactionType(type);
	}

	/**
	 * The opening hours of the stop's delivery point, or with no stop those of the customer's
	 * delivery points, for the handheld.
	 */
	protected List<BusinessHoursDTO> exportAllBusinessHoursData(Stop stop, CustomerDTO customerDTO) {
		try {
			if (stop != null) {
				return stop.getDeliveryPoint() == null ? new ArrayList<BusinessHoursDTO>()
						: pdDeliveryPointOpeningHour.getBusinessHoursForRA(stop.getDeliveryPoint().getID(), -1L);
			}
			return pdDeliveryPointOpeningHour.getBusinessHoursForRA(-1L, customerDTO.getId());
		} catch (Exception e) {
			writeError("Error exportAllBusinessHoursData", e);
			return null;
		}
	}

	/**
	 * Stores the transactions of the handheld as route transactions, approved and not processed
	 * yet (as the stop transactions are stored); the processing of the route control reads them
	 * from there. A transaction that cannot be stored is logged and the others go on.
	 */
	protected void storeRouteTransactions(List<TransactionDTO> transactions, String what) {
		if (transactions == null || transactions.isEmpty()) {
			writeMessage("No " + what + " transactions found to import!");
			return;
		}
		writeMessage("START Storing " + what + " transactions");
		for (TransactionDTO transDTO : transactions) {
			try {
				pdRouteTransaction.create(toRouteTransaction(transDTO));
			} catch (Exception ex) {
				writeError("Error occurred while creating RouteTransaction for transactiontype " + transDTO.getType(), ex);
			}
		}
		writeMessage("END Storing " + what + " transactions");
	}

	/** The route transaction of a transaction sent by the handheld. */
	protected RouteTransaction toRouteTransaction(TransactionDTO transDTO) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		RouteTransaction rt = new RouteTransaction();
		rt.setRouteTransactionType(new RouteTransactionType(transDTO.getType()));
		rt.setRouteControl(new RouteControl(transDTO.getRouteID()));
		rt.setMobileDevice(mobileDevice);
		if (transDTO.getStopID() != null)
			rt.setStop(new Stop(transDTO.getStopID()));
		if (transDTO.getCustomerID() != null)
			rt.setCustomerLink(new CustomerLink(transDTO.getCustomerID()));
		if (transDTO.getReasonCodeID() != null && transDTO.getReasonCodeID() > 0)
			rt.setReasonCode(new ReasonCode(transDTO.getReasonCodeID()));
		rt.setCreationSystemUserID(transDTO.getCreationSystemUserID());
		rt.setPdaCreationTimestamp(ABSUtil.fromLongToTimestamp(transDTO.getCreationTimestamp()));
		rt.setImportedTimestamp(now);
		rt.setDeviceTransaction_ID(transDTO.getTransactionDtoID());
		rt.setApprovalStatus(1);
		rt.setApprovalTimestamp(now);
		rt.setApprovedBySystemUserID(AppServer.getCurrentSysUserID());
		rt.setProcessStatus(0);
		if (transDTO.getLong1() != null) rt.setNumberValue1(transDTO.getLong1());
		if (transDTO.getLong2() != null) rt.setNumberValue2(transDTO.getLong2());
		if (transDTO.getLong3() != null) rt.setNumberValue3(transDTO.getLong3());
		if (transDTO.getLong4() != null) rt.setNumberValue4(transDTO.getLong4());
		if (transDTO.getLong5() != null) rt.setNumberValue5(transDTO.getLong5());
		if (transDTO.getLong6() != null) rt.setNumberValue6(transDTO.getLong6());
		if (transDTO.getLong7() != null) rt.setNumberValue7(transDTO.getLong7());
		if (transDTO.getLong8() != null) rt.setNumberValue8(transDTO.getLong8());
		if (transDTO.getLong9() != null) rt.setNumberValue9(transDTO.getLong9());
		if (transDTO.getLong10() != null) rt.setNumberValue10(transDTO.getLong10());
		if (transDTO.getLongDate1() != null) rt.setDateValue1(ABSUtil.fromLongToDate(transDTO.getLongDate1()));
		if (transDTO.getLongDate2() != null) rt.setDateValue2(ABSUtil.fromLongToDate(transDTO.getLongDate2()));
		if (transDTO.getLongDate3() != null) rt.setDateValue3(ABSUtil.fromLongToDate(transDTO.getLongDate3()));
		if (transDTO.getLongDate4() != null) rt.setDateValue4(ABSUtil.fromLongToTime(transDTO.getLongDate4()));
		if (transDTO.getLongDate5() != null) rt.setDateValue5(ABSUtil.fromLongToTime(transDTO.getLongDate5()));
		if (transDTO.getDouble1() != null) rt.setDoubleValue1(transDTO.getDouble1());
		if (transDTO.getDouble2() != null) rt.setDoubleValue2(transDTO.getDouble2());
		if (transDTO.getDouble3() != null) rt.setDoubleValue3(transDTO.getDouble3());
		if (transDTO.getDouble4() != null) rt.setDoubleValue4(transDTO.getDouble4());
		if (transDTO.getDouble5() != null) rt.setDoubleValue5(transDTO.getDouble5());
		if (transDTO.getDouble6() != null) rt.setDoubleValue6(transDTO.getDouble6());
		if (transDTO.getDouble7() != null) rt.setDoubleValue7(transDTO.getDouble7());
		if (transDTO.getDouble8() != null) rt.setDoubleValue8(transDTO.getDouble8());
		if (transDTO.getDouble9() != null) rt.setDoubleValue9(transDTO.getDouble9());
		if (transDTO.getDouble10() != null) rt.setDoubleValue10(transDTO.getDouble10());
		rt.setStringValue1(transDTO.getString1());
		rt.setStringValue2(transDTO.getString2());
		rt.setStringValue3(transDTO.getString3());
		rt.setStringValue4(transDTO.getString4());
		rt.setStringValue5(transDTO.getString5());
		rt.setStringValue6(transDTO.getString6());
		rt.setStringValue7(transDTO.getString7());
		rt.setStringValue8(transDTO.getString8());
		rt.setStringValue9(transDTO.getString9());
		rt.setStringValue10(transDTO.getString10());
		if (transDTO.getImageSignature() != null)
			rt.setSignatureImage(Base64.getDecoder().decode(transDTO.getImageSignature()));
		return rt;
	}

	/** The time of the milliseconds sent by the handheld; null when none were sent. */
	protected Time getTimeValue(Long millis) {
		return millis == null ? null : ABSUtil.fromLongToTime(millis.longValue());
	}

	/** The IDs of the stops, separated by commas (e.g. "5,9"). */
	protected String getStopListStringFromAllRoutesToDownload(List<Stop> stops) {
		StringBuilder result = new StringBuilder();
		for (Stop stop : stops) {
			if (result.length() > 0) {
				result.append(',');
			}
			result.append(stop.getID());
		}
		return result.toString();
	}

	/** Clears the update flag of the soil count lines, so that storing the list leaves them as they are. */
	protected void removeUpdateFlagForSoilCountLines(ArrayList<DeliveryOrPickUp> deliveriesAndPickUps) {
		if (deliveriesAndPickUps == null) {
			return;
		}
		for (DeliveryOrPickUp deliveryOrPickUp : deliveriesAndPickUps) {
			if (deliveryOrPickUp.getSoilCountLine() != null && deliveryOrPickUp.getSoilCountLine().getDbFlag() == 'U') {
				deliveryOrPickUp.getSoilCountLine().setDbFlag(' ');
			}
		}
	}

	/**
	 * Checks a transaction that edits a wearer (as the adding of a wearer is checked): it is not
	 * processed yet, and the department, function and locker it names belong to the customer.
	 * Returns "" when it may be processed, else the reason.
	 */
	protected String checkValidEditWearerInvTrans(RouteTransaction invTrans, Customer cust) {
		String msgError = "Error on checking if valid Edit Wearer Transaction";
		try {
			if (pdRouteTransaction.isRouteTransactionAlreadyProcessed(invTrans, (int) invTrans.getRouteTransactionType().getID())) {
				return "Transaction was already processed! ";
			}
			if (invTrans.getNumberValue8() > 0) {
				msgError = "Department ID " + invTrans.getNumberValue8() + " does not exist any longer for customer " + cust.getNumber();
				if (HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", invTrans.getNumberValue8()) != cust.getID()) {
					return msgError;
				}
			}
			if (invTrans.getNumberValue10() > 0) {
				msgError = "Function ID " + invTrans.getNumberValue10() + " does not exist any longer for customer " + cust.getNumber();
				if (HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", invTrans.getNumberValue10()) != cust.getID()) {
					return msgError;
				}
			}
			if (invTrans.getDoubleValue2() > 0) {
				msgError = "Locker ID " + (long) invTrans.getDoubleValue2() + " does not exist any longer for customer " + cust.getNumber();
				if (HelperService.getIDByCode("LOCKER", "LOCKER_ID", "CUSTOMER_ID", (long) invTrans.getDoubleValue2()) != cust.getID()) {
					return msgError;
				}
			}
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception ex) {
			return msgError;
		}
		return "";
	}

	public void writeMessage(String text) {
		writeMessage(text, 1);
	}

	/** A message of the given level (1 always written, higher levels up to DEBUG_LEVEL). */
	public void writeMessage(String text, int level) {
		if (raLog != null && (level <= 1 || level <= debugLevel)) {
			raLog.write(text, 1);
		}
	}

	public void writeDebug(String text) {
		if (raLog != null) {
			raLog.write(text, 5);
		}
	}

	public void writeError(String text) {
		if (raLog != null) {
			raLog.write(text, 3);
		}
	}

	/** The error and its exception's message; the exception also goes to the server's log. */
	public void writeError(String text, Exception e) {
		writeError(e != null && e.getMessage() != null ? text + " " + e.getMessage() : text);
		if (e != null) {
			ExceptionHandlerServer.handleWithLogOnly(e, text);
		}
	}
}
