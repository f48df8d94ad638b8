package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.StraightEvenReturnProcessing;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDContactWav;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.billing.IPDRouteAssistantTransaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.product.IPDProvisionGroup;
import obvatia.dal.scan.IPDProofOfVisitHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.XMLHelper;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Base of the route assistant's web services (the exchange of routes, stops, calls and deliveries
 * with the route assistant handhelds as XML). It holds the plant and its settings, the log of the
 * exchange, the delegates, and the reading and writing of the XML values. Call initialize first.
 */
@SuppressWarnings("rawtypes")
public abstract class RouteAssistantBasicWebServices implements IRouteAssistantBasicWebServices, MethodObject {

	protected static final String PROGRAM = "RouteAssistant";

	protected Session session = AppServer.getCurrentSession();
	protected Plant plant;
	protected RALogFile log;
	/** whether the log was opened here (and is closed here) */
	private boolean ownLog;
	protected ABSResourceBundle res;
	/** the DEBUG_LEVEL setting: from 1 on, the details of the imports are logged too */
	protected int debugLevel = 0;
	protected String versionPDA;
	protected String charsetName;

	protected String headerXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/** dates, times and timestamps as the messages carry them */
	protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	protected final SimpleDateFormat tf = new SimpleDateFormat("HHmm");
	protected final SimpleDateFormat sdftLog = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/** settings of the plant sent to the handheld with the configuration */
	protected int syncTimer;
	protected boolean autoSyncStop;
	protected boolean autoSyncRoute;
	protected String laundryCode;
	protected boolean garmentOrdering;
	protected boolean voiceRecord;
	protected int defaultWearerNr;
	protected boolean editDelQty = true;
	protected boolean reliefDriver;
	protected boolean hasKNT;
	protected boolean settlementActive;

	/** the delivery points whose business hours are exported (filled by fillBussHrs) */
	protected ArrayList bussHrsList = new ArrayList();
	/** the calls of the exported stops (filled while the stops are exported) */
	protected ArrayList callsXML = new ArrayList();

	protected StraightEvenReturnProcessing straightEvenReturnProcessing;

	protected IPDStop pdStop;
	protected IPDRouteStop pdRouteStop;
	protected IPDRouteControl pdRouteControl;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDContact pdContact;
	protected IPDContactWav pdContactWav;
	protected IPDContactCategory pdContactCategory;
	protected IPDContactPerson pdContactPerson;
	protected IPDStraightEvenReturn pdStraightEvenReturn;
	protected IPDSysUserProfile pdSysUserProfile;
	protected IPDRoute pdRoute;
	protected IPDProofOfVisitHistory pdProofOfVisitHistory;
	protected IPDEmployee pdEmployee;
	protected IPDCustomer pdCustomer;
	protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	protected IPDTruck pdTruck;
	protected IPDSoilTicketLine pdSoilTicketLine;
	protected IPDRouteAssistantTransaction pdRouteAssistantTransaction;
	protected IPDReasonCode pdReasoncode1;
	protected IPDProvisionGroup pdProvisionGroup;
	protected IPDDistributionPoint pdDistributionPoint;

	/**
	 * Sets the plant, opens the log of the exchange and reads the plant's settings; a setting that
	 * cannot be read is logged and keeps its default.
	 */
	public void initialize(Plant plant) throws ServerArchipelException {
		this.plant = plant;
		if (log == null) {
			log = new RALogFile(plant, "server", session, PROGRAM, getClass().getSimpleName());
			ownLog = true;
		}
		res = ABSResourceBundle.getBundle("RouteAssistantWebServices_Res", session.getLocale());
		straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);
		AppServer server = AppServer.getInstance();
		try {
			debugLevel = server.getIntSettingValue(plant, "DEBUG_LEVEL");
		} catch (Exception e) {
			writeInLog("System setting DEBUG_LEVEL is not defined", 3);
		}
		try {
			charsetName = ABSUtil.getCharsetForSystemSetting(server.getIntSettingValue(plant, "EXPORTCHARSET"));
		} catch (Exception e) {
			charsetName = ABSUtil.getCharsetForSystemSetting(0);
			writeInLog("System setting EXPORTCHARSET is not defined", 3);
		}
		try {
			defaultWearerNr = server.getIntSettingValue(plant, "DEFAULTWEARERNR");
		} catch (Exception e) {
			writeInLog("System setting DEFAULTWEARERNR is not defined", 3);
		}
		try {
			settlementActive = server.getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
		} catch (Exception e) {
			writeInLog("System setting SETTLEMENTACTIVE is not defined", 3);
		}
		try {
			// garment ordering on the handheld needs the BKL module and the setting
			garmentOrdering = server.hasModule(plant.getCode(), "BKLBASIS") && server.getBooleanSettingValue(plant, "PDAGARMENTORDER");
		} catch (Exception e) {
			writeInLog("System setting PDAGARMENTORDER is not defined", 3);
		}
		hasKNT = server.hasModule(plant.getCode(), "KNT");
	}

	public void setVersionPDA(String versionPDA) {
		this.versionPDA = versionPDA;
	}

	/** The zipped exchange is used by handhelds from version 12.00 on. */
	protected boolean isUsedZip() {
		return isZipVersion(versionPDA);
	}

	/** whether a handheld of the version (such as 9.50 or 12.00) uses the zipped exchange */
	static boolean isZipVersion(String version) {
		try {
			return version != null && Double.parseDouble(version) >= 12;
		} catch (NumberFormatException e) {
			return version.compareTo("12.00") >= 0;
		}
	}

	protected String getCharsetName() {
		return charsetName;
	}

	protected boolean getSettlementActive() {
		return settlementActive;
	}

	public void writeInLog(String text) {
		writeInLog(text, 1);
	}

	/** priority 1 information, 3 error, 5 detail */
	public void writeInLog(String text, int priority) {
		if (log != null) {
			log.write(text, priority);
		}
	}

	public void writeInLog(String text, int priority, Exception e) {
		writeInLog(text, priority);
		ExceptionHandlerServer.handleWithLogOnly(e, text);
	}

	protected void writeInLog(RALogFile logFile, String text, int priority) {
		logFile.write(text, priority);
	}

	protected void closeLogFile(RALogFile logFile) {
		if (logFile != null) {
			logFile.close();
		}
	}

	/** Writes into the given log (the caller's) from now on; the log opened here is closed. */
	protected void useLog(RALogFile callersLog) {
		closeLog();
		log = callersLog;
	}

	/** Closes the log of the exchange if it was opened here. */
	public void closeLog() {
		if (ownLog) {
			closeLogFile(log);
			ownLog = false;
		}
		log = null;
	}

	/** Logs that an import brought no transactions of the kinds asked for. */
	protected void sendEmptyStrInLogs(boolean routeYN, boolean stopYN, boolean delivYN) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (routeYN) {
			writeInLog("no route transactions to import " + sdftLog.format(now));
		}
		if (stopYN) {
			writeInLog("no stop transactions to import " + sdftLog.format(now));
		}
		if (delivYN) {
			writeInLog("no delivery transactions to import " + sdftLog.format(now));
		}
	}

	/**
	 * The import text of the arguments sent by the handheld: empty when nothing was sent; in the
	 * zipped exchange the ST/ED markers become the tag brackets again.
	 */
	protected String getImportText(String args, Plant plant, String mobileCode) {
		if (args == null || args.trim().length() == 0) {
			return "";
		}
		String text = args.trim();
		if (isUsedZip()) {
			text = text.replace(ST, "<").replace(ED, ">");
		}
		return text;
	}

	/** The reason code of the given code; null when there is none. */
	protected ReasonCode getAdjustmentReason(String code) {
		if (code == null || code.trim().length() == 0) {
			return null;
		}
		try {
			return getAdjustmentReason(new ReasonCode(HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", code.trim())));
		} catch (Exception e) {
			writeInLog("Reason code " + code + " not found", 3);
			return null;
		}
	}

	/** The reason code loaded; null when it is null or does not exist. */
	protected ReasonCode getAdjustmentReason(ReasonCode reasonCode) {
		if (reasonCode == null || reasonCode.getID() <= 0) {
			return null;
		}
		try {
			pdReasoncode1.loadInfo(reasonCode);
			return reasonCode;
		} catch (Exception e) {
			writeInLog("Reason code ID " + reasonCode.getID() + " not found", 3);
			return null;
		}
	}

	protected String getNameValue(String name, String value) {
		return XMLHelper.getNameValue(name, value);
	}

	protected String getNameValue(String name, int value) {
		return XMLHelper.getNameValue(name, value);
	}

	protected String getNameValue(String name, long value) {
		return XMLHelper.getNameValue(name, value);
	}

	protected String getNameValue(String name, double value) {
		return XMLHelper.getNameValue(name, value);
	}

	protected long getLongValueNode(String value) {
		return XMLHelper.getLongValueNode(value);
	}

	protected int getIntValueNode(String value) {
		return (int) XMLHelper.getLongValueNode(value);
	}

	/** A decimal ('.' or ',' as separator); 0 when empty or no number. */
	protected double getDoubleValueNode(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	protected Time getTimeValueNode(String value) {
		return XMLHelper.getTimeValue(value);
	}

	/** A date yyyyMMdd; null when empty or no date. */
	protected Date getDateValueNode(String value) {
		if (value == null || value.trim().length() < 8) {
			return null;
		}
		try {
			return ABSUtil.getDate(value.trim().substring(0, 8), "yyyyMMdd");
		} catch (Exception e) {
			writeInLog("Invalid date " + value, 3);
			return null;
		}
	}

	/** A date and time yyyyMMddHHmm[ss]; null when empty or invalid. */
	protected Timestamp getTimestampValueNode(String value) {
		Date date = getDateValueNode(value);
		if (date == null) {
			return null;
		}
		Time time = value.trim().length() > 8 ? getTimeValueNode(value.trim().substring(8)) : null;
		return ABSUtil.getSQLTimestamp(date, time != null ? time : ABSUtil.fromLongToTime(0L));
	}
}
