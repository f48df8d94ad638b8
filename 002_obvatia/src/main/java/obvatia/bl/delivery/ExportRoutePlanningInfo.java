package obvatia.bl.delivery;

import obvatia.bl.AmountPerDay;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ExportRoutePlanningInfo implements MethodObject
{
    /** Resource bundle with the texts of this export. */
    protected static ABSResourceBundle res;

    private static final String CRLF = "\r\n";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String SPACE = " ";
    private static final String DASH = "-";
    private static final char DASH_CH = '-';
    private static final String SEMICOLON = ";";
    private static final String TAB = "    ";
    private String EXPORT_FILE_PREFIX = "Ext-ACCESS-Auftrag_";
    private static final String EXPORT_FILE_SUFIX = "";
    private static final String EXPORT_FILE_EXTENSION = ".txt";
    private static final String EXPORT_FOLDER = "EXPDIRROUTEPLANNER";

    private static final String LOG_FILE_PREFIX = "ExpToRoutePlanning_";
    private static final String LOG_FILE_SUFIX = "";
    private static final String LOG_FILE_EXTENSION = ".txt";
    private static final String LOG_SUB_FOLDER = "processes";
    private static final int ROUTELISTINSTR_LEN = 40;

    private SimpleDateFormat sdfLogAndExportFile;
    private static final boolean debug = false;
    private Charset asciiCharset;
    private String charsetName = "";

    private Session session = AppServer.getCurrentSession();
    private IPDCustomer pdCustomer;
    private IPDContractsPerCustomer pdContractsPerCustomer;
    private IPDDeliveryPoint pdDeliveryPoint;
    private IPDRouteStop pdRouteStop;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private NumberFormat nf0;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    public ExportRoutePlanningInfo() throws ServerArchipelException
    {
	res = ABSResourceBundle.getBundle("ExportRoutePlanningInfo_Res",
		ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	int chset = 0;
	try
	{
	    // An unreadable EXPORTCHARSET setting is only logged, and charset setting 0 is used.
	    chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
		    "EXPORTCHARSET");
	}
	catch (Exception ex)
	{
	    ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " "
		    + "EXPORTCHARSET");
	    chset = 0;
	}
	EXPORT_FILE_PREFIX = "";
	try
	{
	    // An unreadable file-name setting is reported, and the prefix stays empty.
	    EXPORT_FILE_PREFIX = AppServer.getInstance().getStringSettingValue(
		    session.getCurrentBusinessUnit().getPlant(), "EXPORTPLANNERFILENAME");
	}
	catch (Exception ex)
	{
	    ExceptionHandlerServer.handle(ex, res.getString("msgErrSystemSetting") + " "
		    + "EXPORTPLANNERFILENAME");
	    EXPORT_FILE_PREFIX = "";
	}
	charsetName = ABSUtil.getCharsetForSystemSetting(chset);
	// Charset.forName throws if the name from the setting is not a supported charset, which makes
	// construction fail.
	asciiCharset = Charset.forName(charsetName);
	dateFormat = new SimpleDateFormat("ddMMyyyy");
	timeFormat = new SimpleDateFormat("HHmm");
	sdfLogAndExportFile = new SimpleDateFormat("ddMMyyyyHHmmss");
	nf0 = NumberFormat.getInstance();
	nf0.setMinimumFractionDigits(0);
	nf0.setMaximumFractionDigits(0);
	nf0.setParseIntegerOnly(true);
	nf0.setGroupingUsed(false);
    }

    /**
     * Exports the weeks minWeek through maxWeek of the given year. The range runs from the first
     * day of minWeek to six days after the first day of maxWeek, so whole weeks are covered.
     */
    public void doExport(CallbackObject pl, int year, int minWeek, int maxWeek) throws ServerArchipelException
    {
	// start at the first day of the week
	Date minDate = ABSUtil.getDateFromYearWeekDay(year, minWeek, Calendar.getInstance().getFirstDayOfWeek());
	// end six days after the first day of the last week
	Date maxDate = ABSUtil.getDatePlusDays(ABSUtil.getDateFromYearWeekDay(year, maxWeek, Calendar.getInstance()
		.getFirstDayOfWeek()), 6);
	doExport(pl, minDate, maxDate);
    }

    private void doExport(CallbackObject pl, Date minDate, Date maxDate) throws ServerArchipelException
    {
	ProxyCallbackProgressListener proxyPL = null;
	FileWriter logProcessing = null;
	FileOutputStream fos = null;
	OutputStreamWriter osw = null;
	File directory = null;
	String printFileName = "";
	File file = null;

	try
	{
	    if (pl != null)
	    {
		proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();
	    }
	    /* Get file for processing/log information */
	    String timeMask = sdfLogAndExportFile.format(Calendar.getInstance().getTime());
	    String logFileName = EXPORT_FILE_PREFIX + timeMask + EXPORT_FILE_SUFIX + EXPORT_FILE_EXTENSION;
	    String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_SUB_FOLDER;
	    HelperTools.makeFolder(folder);
	    File logF = new File(folder, logFileName);
	    // An existing log file is appended to rather than overwritten.
	    logProcessing = new FileEncodingWriter(logF, logF.exists());

	    /* Get directory for exported file */
	    String dirPath = "";
	    try
	    {
		dirPath = AppServer.getInstance().getStringSettingValue(
			session.getCurrentBusinessUnit().getPlant(), EXPORT_FOLDER);
	    }
	    catch (Exception ex)
	    {
		ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " "
			+ EXPORT_FOLDER);
		dirPath = null;
	    }
	    // A missing or blank export folder setting ends the export with an error message, without
	    // throwing.
	    if (dirPath == null || dirPath.trim().equals(""))
	    {
		showMessage(proxyPL, logProcessing, res.getString("msgExpDir") + " " + EXPORT_FOLDER + " "
			+ res.getString("msgNoDirectory"), true);
		closeLog(logProcessing);
		return;
	    }
	    else
	    {
		// Preparing the specified folder to accept the export file
		HelperTools.makeFolder(dirPath);
		printFileName = EXPORT_FILE_PREFIX;
		directory = new File(dirPath);
		if (printFileName == null)
		{
		    showMessage(proxyPL, logProcessing,
			    res.getString("msgErrSystemSetting") + " " + "EXPORTPLANNERFILENAME", true);
		    closeLog(logProcessing);
		    throw new ServerArchipelException(res.getString("msgErrSystemSetting") + " "
			    + "EXPORTPLANNERFILENAME");
		}
		// The export file is named only by the EXPORTPLANNERFILENAME setting. If that setting was
		// unreadable, the name is empty and the File refers to the folder itself, so createNewFile
		// fails.
		file = new File(directory, printFileName);
		try
		{
		    file.createNewFile();
		}
		catch (IOException ioe)
		{
		    showMessage(proxyPL, logProcessing, res.getString("msgExpDir") + " " + EXPORT_FOLDER + " "
			    + res.getString("msgDirectoryInvalid"));
		    closeLog(logProcessing);
		    // Rethrown so the IOException handler below reports it to the listener and the log.
		    throw ioe;
		}
	    }
	    // An existing export file is appended to, so repeated runs add lines to the same file.
	    fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
	    // The output encoding comes from the EXPORTCHARSET setting, read in the constructor.
	    osw = new OutputStreamWriter(fos, asciiCharset);
	    exportCustomers(proxyPL, logProcessing, osw, minDate, maxDate);
	    return;
	}
	catch (IOException ex)
	{
	    ExceptionHandlerServer.handle(ex);
	    showMessage(proxyPL, logProcessing, ex.getMessage(), true);
	    return;
	}
	finally
	{
	    /* close all streams */
	    try
	    {
		// The writer is closed before its underlying stream so buffered characters are written
		// first.
		if (osw != null) osw.close();
		if (fos != null) fos.close();
	    }
	    catch (Exception ex)
	    {
		ExceptionHandlerServer.handleWithLogOnly(ex, "");
	    }
	    try
	    {
		if (logProcessing != null) logProcessing.close();
	    }
	    catch (Exception ex)
	    {
		ExceptionHandlerServer.handleWithLogOnly(ex, "");
	    }
	    // endProcess runs in all cases, also after an early return or an exception.
	    if (proxyPL != null)
	    {
		proxyPL.endProcess(session);
	    }
	}
    }

    private void exportCustomers(ProxyCallbackProgressListener proxyPL, FileWriter log, OutputStreamWriter osw,
	    Date minDate, Date maxDate) throws ServerArchipelException, IOException
    {
	showMessage(proxyPL, log, res.getString("logExportName"));
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	String hlp = sdf.format(Calendar.getInstance().getTime());
	showMessage(proxyPL, log, res.getString("logExportDateTime") + " " + hlp);
	showMessage(proxyPL, log, "");
	showMessage(proxyPL, log, res.getString("logYear") + " " + ABSUtil.getYearNumberOfWeek(minDate));
	showMessage(proxyPL, log, res.getString("logFromWeek") + " " + ABSUtil.getWeekNumber(minDate) + " "
		+ res.getString("logToWeek") + " " + ABSUtil.getWeekNumber(maxDate));
	showMessage(proxyPL, log, "");

	// Legacy codes are "1" to "10". sdLinesPerLegacyCode is indexed in the same order and must
	// have at least noOfCodes entries.
	int noOfCodes = 10;
	String[] legacyCodes = new String[noOfCodes];
	for (int i = 1; i <= noOfCodes; i++)
	{
	    legacyCodes[i - 1] = "" + i;
	}
	boolean isMer = CustomerCode.MER.getCode()
		.equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
	boolean isSte = CustomerCode.STE.getCode()
		.equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
	int totalExported = 0;
	int totalErrors = 0;

	// loop over customers
	ArrayList customers = pdCustomer.getCustomersForRoutePlanningExport(isMer);
	ArrayList[] sdLinesPerLegacyCode = null;
	// A null or empty customer list only logs a message, and the export file stays empty.
	if (customers != null && customers.size() > 0)
	{
	    Customer cust = null;
	    ContractsPerCustomer contractsPerCustomer = null;
	    DeliveryPoint delPoint = null;
	    RouteStop[] routeStops = new RouteStop[7];
	    boolean ok = false;
	    String line = "";
	    String msg = "";
	    Iterator it = customers.iterator();
	    while (it.hasNext())
	    {
		cust = (Customer) it.next();
		msg = res.getString("msgCustomer") + " " + cust.getNumber() + " " + cust.getName();
		showMessage(proxyPL, log, msg);
		delPoint = pdDeliveryPoint.getDeliveryPointForRoutePlanningInfoExport(cust.getID());
		// Customers without a delivery point are skipped and counted neither as exported nor as
		// errors.
		if (delPoint == null)
		{
		    msg = res.getString("msgNoDelPointFound");
		    continue;
		}
		// The contract may be null. PURCHASEORDER is then exported as empty.
		contractsPerCustomer = pdContractsPerCustomer.getYoungestAndActiveContract(cust.getID(), maxDate);
		routeStops = new RouteStop[7];
		for (int i = 1; i <= 7; i++)
		{
		    // Index i-1 holds the stop for weekday i (1-7), the layout getNumberFromRouteStop
		    // expects.
		    routeStops[i - 1] = pdRouteStop.getRouteStopForRouteInfoExport(cust.getID(), i);
		}
		sdLinesPerLegacyCode = pdStandardDeliveryLine.getLinesForRouteInfoExport(cust.getID(),
			minDate, maxDate, isMer, isSte, legacyCodes);
		msg = null;
		line = getExportLine(proxyPL, log, cust, delPoint, routeStops, contractsPerCustomer, legacyCodes,
			sdLinesPerLegacyCode, minDate, maxDate);
		ok = true;
		if (ok)
		{
		    osw.write(line);
		    // Flushing after every customer keeps the lines already written in the file if a later
		    // customer fails.
		    osw.flush();
		    totalExported++;
		}
		else
		{
		    totalErrors++;
		    showMessage(proxyPL, log, msg, true);
		}
		sdLinesPerLegacyCode = null;
		routeStops = null;
		contractsPerCustomer = null;
		delPoint = null;
	    }
	    showMessage(proxyPL, log, " ");
	    hlp = res.getString("logExportedLines") + " " + nf0.format(totalExported);
	    showMessage(proxyPL, log, hlp);
	    hlp = res.getString("logNotExportedLines") + " " + nf0.format(totalErrors);
	    showMessage(proxyPL, log, hlp);
	}
	else
	{
	    showMessage(proxyPL, log, res.getString("msgNoCustomersFound"));
	}
	showMessage(proxyPL, log, " ");
    }

    private String getExportLine(ProxyCallbackProgressListener proxyPL, FileWriter log, Customer cust,
	    DeliveryPoint delPoint, RouteStop[] rs, ContractsPerCustomer contractsPerCustomer, String[] legacyCodes,
	    ArrayList[] sdLinesPerLegacyCode, Date minDate, Date maxDate)
    {
	String sbuf = "";
	String hlp = "";
	RouteStop rStop = null;
	// Takes the first non-null route stop in weekday order (Monday first). Its stop type and
	// instructions apply to the whole customer line.
	for (int i = 0; i < rs.length; i++)
	{
	    if (rStop == null && rs[i] != null)
	    {
		rStop = rs[i];
	    }
	}
	int stopType = 1;
	// Any stop type other than 2, and a customer with no route stop at all, are exported as type
	// 1.
	if (rStop != null && rStop.getStopType() == 2)
	{
	    stopType = 2;
	}
	String rListInstructions = null;
	if (rStop != null && rStop.getRoutListInstructions() != null)
	{
	    rListInstructions = removeCrLF(rStop.getRoutListInstructions());
	}
	// 1. CUSTOMER_NR
	sbuf = sbuf + fmt(formatNumber(cust.getNumber(), 30)) + ";";

	// 2. PURCHASEORDER
	sbuf = sbuf
		+ fmt(formatString(contractsPerCustomer == null ? "" : contractsPerCustomer.getPurchaseOrder(), 20))
		+ ";";

	// 3. NAME_1
	sbuf = sbuf + fmt(formatString(cust.getName(), 30)) + ";";

	// 4. CUSTOMERTYPE
	sbuf = sbuf + fmt(formatNumber(stopType, 1)) + ";";

	// 5. CUSTOMERMONTH_1
	sbuf = sbuf + fmt("0") + ";";

	// 6. CUSTOMERWEEK_1
	sbuf = sbuf + fmt("1") + ";";

	// 7. ACTIVATION_DATE
	sbuf = sbuf + fmt(dateFormat.format(cust.getDateActive())) + ";";

	// 8. PLANNINGINSTRUCTIONS_1-5
	String[] routeListInstructions = new String[5];
	if (rListInstructions != null)
	{
	    hlp = rListInstructions;
	    // Splits the instructions into chunks of ROUTELISTINSTR_LEN (40) characters, at most five.
	    // For example, 95 characters give chunks of 40, 40 and 15, and slots 3 and 4 stay null.
	    // Text beyond 200 characters is dropped.
	    for (int i = 0; i < 5;)
	    {
		if (hlp != null && hlp.length() > 0)
		{
		    if (hlp.length() <= ROUTELISTINSTR_LEN)
		    {
			routeListInstructions[i] = hlp;
			hlp = "";
		    }
		    else
		    {
			routeListInstructions[i] = hlp.substring(0, ROUTELISTINSTR_LEN);
			hlp = hlp.substring(ROUTELISTINSTR_LEN, hlp.length());
		    }
		    i++;
		}
		else
		{
		    // Setting i to 5 ends the loop once the text is used up.
		    i = 5;
		}
	    }
	}
	// Empty slots become 40 spaces and short chunks are padded to 40. fmt trims each one again
	// when it is written.
	for (int i = 0; i < 5; i++)
	{
	    if (routeListInstructions[i] == null)
	    {
		routeListInstructions[i] = formatString("", ROUTELISTINSTR_LEN);
	    }
	    else if (routeListInstructions[i].length() < ROUTELISTINSTR_LEN)
	    {
		routeListInstructions[i] = routeListInstructions[i]
			+ formatString("", ROUTELISTINSTR_LEN - routeListInstructions[i].length());
	    }
	}
	sbuf = sbuf + fmt(routeListInstructions[0]) + ";";

	// 9. PLANNINGINSTRUCTIONS_2
	sbuf = sbuf + fmt(routeListInstructions[0]) + ";";

	// 10. PLANNINGINSTRUCTIONS_3
	sbuf = sbuf + fmt(routeListInstructions[1]) + ";";

	// 11. PLANNINGINSTRUCTIONS_4
	sbuf = sbuf + fmt(routeListInstructions[2]) + ";";

	//12. PLANNINGINSTRUCTIONS_5
	sbuf = sbuf + fmt(routeListInstructions[3]) + ";";

	//13. COUNTRYCODE_1
	sbuf = sbuf + fmt("STR") + ";";

	//14. ADDRESS_1
	sbuf = sbuf + fmt(formatString(delPoint.getSortAddress(), 30)) + ";";

	//15. TYPEOFOPENING_MO
	sbuf = sbuf + fmt("1") + ";";

	//16. START1_MO
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 1, true)) + ";";

	//17. STOP1_MO
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 1, false)) + ";";

	//18. START2_MO
	sbuf = sbuf + fmt("0000") + ";";

	//19. STOP2_MO
	sbuf = sbuf + fmt("0000") + ";";

	//20. START3_MO
	sbuf = sbuf + fmt("0000") + ";";

	//21. STOP3_MO
	sbuf = sbuf + fmt("0000") + ";";

	//22. START4_MO
	sbuf = sbuf + fmt("0000") + ";";

	//23. STOP4_MO
	sbuf = sbuf + fmt("0000") + ";";

	//24. START5_MO
	sbuf = sbuf + fmt("0000") + ";";

	//25. STOP5_MO
	sbuf = sbuf + fmt("0000") + ";";

	//26. START1_DI
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 2, true)) + ";";

	//27. STOP1_DI

	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 2, false)) + ";";

	//28. START2_DI

	sbuf = sbuf + fmt("0000") + ";";

	//29. STOP2_DI
	sbuf = sbuf + fmt("0000") + ";";

	//30. START3_DI
	sbuf = sbuf + fmt("0000") + ";";

	//31. STOP3_DI
	sbuf = sbuf + fmt("0000") + ";";

	//32. START4_DI
	sbuf = sbuf + fmt("0000") + ";";

	//33. STOP4_DI
	sbuf = sbuf + fmt("0000") + ";";

	//34. START5_DI
	sbuf = sbuf + fmt("0000") + ";";

	//35. STOP5_DI
	sbuf = sbuf + fmt("0000") + ";";

	//36. START1_MI
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 3, true)) + ";";

	//37. STOP1_MI
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 3, false)) + ";";

	//38. START2_MI
	sbuf = sbuf + fmt("0000") + ";";

	//39. STOP2_MI
	sbuf = sbuf + fmt("0000") + ";";

	//40. START3_MI
	sbuf = sbuf + fmt("0000") + ";";

	//41. STOP3_MI
	sbuf = sbuf + fmt("0000") + ";";

	//42. START4_MI
	sbuf = sbuf + fmt("0000") + ";";

	//43. STOP4_MI
	sbuf = sbuf + fmt("0000") + ";";

	//44. START5_MI
	sbuf = sbuf + fmt("0000") + ";";

	//45. STOP5_MI
	sbuf = sbuf + fmt("0000") + ";";

	//46. START1_DO
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 4, true)) + ";";

	//47. STOP1_DO
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 4, false)) + ";";

	//48. START2_DO
	sbuf = sbuf + fmt("0000") + ";";

	//49. STOP2_DO
	sbuf = sbuf + fmt("0000") + ";";

	//50. START3_DO
	sbuf = sbuf + fmt("0000") + ";";

	//51. STOP3_DO
	sbuf = sbuf + fmt("0000") + ";";

	//52. START4_DO
	sbuf = sbuf + fmt("0000") + ";";

	//53. STOP4_DO
	sbuf = sbuf + fmt("0000") + ";";

	//54. START5_DO
	sbuf = sbuf + fmt("0000") + ";";

	//55. STOP5_DO
	sbuf = sbuf + fmt("0000") + ";";

	//56. START1_FR
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 5, true)) + ";";

	//57. STOP1_FR
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 5, false)) + ";";

	//58. START2_FR
	sbuf = sbuf + fmt("0000") + ";";

	//59. STOP2_FR
	sbuf = sbuf + fmt("0000") + ";";

	//60. START3_FR
	sbuf = sbuf + fmt("0000") + ";";

	//61. STOP3_FR
	sbuf = sbuf + fmt("0000") + ";";

	//62. START4_FR
	sbuf = sbuf + fmt("0000") + ";";

	//63. STOP4_FR
	sbuf = sbuf + fmt("0000") + ";";

	//64. START5_FR
	sbuf = sbuf + fmt("0000") + ";";

	//65. STOP5_FR
	sbuf = sbuf + fmt("0000") + ";";

	//66. START1_SA
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 6, true)) + ";";

	//67. STOP1_SA
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 6, false)) + ";";

	//68. START2_SA
	sbuf = sbuf + fmt("0000") + ";";

	//69. STOP2_SA
	sbuf = sbuf + fmt("0000") + ";";

	//70. START3_SA
	sbuf = sbuf + fmt("0000") + ";";

	//71. STOP3_SA
	sbuf = sbuf + fmt("0000") + ";";

	//72. START4_SA
	sbuf = sbuf + fmt("0000") + ";";

	//73. STOP4_SA
	sbuf = sbuf + fmt("0000") + ";";

	//74. START5_SA
	sbuf = sbuf + fmt("0000") + ";";

	//75. STOP5_SA
	sbuf = sbuf + fmt("0000") + ";";

	//76. START1_SO
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 7, true)) + ";";

	//77. STOP1_SO
	sbuf = sbuf + fmt(getOpenningHoursStr(delPoint, 7, false)) + ";";

	//78. START2_SO
	sbuf = sbuf + fmt("0000") + ";";

	//79. STOP2_SO
	sbuf = sbuf + fmt("0000") + ";";

	//80. START3_SO
	sbuf = sbuf + fmt("0000") + ";";

	//81. STOP3_SO
	sbuf = sbuf + fmt("0000") + ";";

	//82. START4_SO
	sbuf = sbuf + fmt("0000") + ";";

	//83. STOP4_SO
	sbuf = sbuf + fmt("0000") + ";";

	//84. START5_SO
	sbuf = sbuf + fmt("0000") + ";";

	//85. STOP5_SO
	sbuf = sbuf + fmt("0000") + ";";

	//86. DELIVERINGPOINTNOTUSED_MO
	sbuf = sbuf + fmt("1") + ";";

	//87. DELIVERINGPOINTNOTUSED_DI
	sbuf = sbuf + fmt("1") + ";";

	//88. DELIVERINGPOINTNOTUSED_MI
	sbuf = sbuf + fmt("1") + ";";

	//89. DELIVERINGPOINTNOTUSED_DO
	sbuf = sbuf + fmt("1") + ";";

	//90. DELIVERINGPOINTNOTUSED_FR
	sbuf = sbuf + fmt("1") + ";";

	//91. DELIVERINGPOINTNOTUSED_SA
	sbuf = sbuf + fmt("0") + ";";

	//92. DELIVERINGPOINTNOTUSED_SO
	sbuf = sbuf + fmt("0") + ";";

	//93. ALWAYS_NOTUSED_DUO
	sbuf = sbuf + fmt("1") + ";";

	//94. PRIORITY
	sbuf = sbuf + fmt(formatString(cust.getName(), 30)) + ";";

	//95. POSTOFFICEBOX
	sbuf = sbuf + fmt(formatString(cust.getName(), 30)) + ";";

	//96. COUNTRYCODE
	sbuf = sbuf + fmt(formatString("D", 3)) + ";";

	//97. ZIPCODE
	sbuf = sbuf + fmt(formatString(delPoint.getDeliveryAddress().getZipCode(), 10)) + ";";

	//98. TOWN
	sbuf = sbuf + fmt(formatString(delPoint.getDeliveryAddress().getCity(), 35)) + ";";

	//99. DISTRICTNO
	sbuf = sbuf + fmt(formatString("", 35)) + ";";

	//100. ADDRESSADDITION
	sbuf = sbuf + fmt(formatString(delPoint.getDeliveryAddress().getStreet(), 35)) + ";";

	//101. NORMALROUTINGCODE
	sbuf = sbuf + fmt(formatString("", 8)) + ";";

	//102. AUTOMATICROUTINGCODE
	sbuf = sbuf + fmt(formatNumber(6, 2)) + ";";

	//103. ROUTINGINSTRUCTION
	sbuf = sbuf + fmt(routeListInstructions[0]) + ";";

	//104. CALLTYPE
	sbuf = sbuf + fmt(formatNumber(getCodeAsNumber(cust.getMarketSegment().getCode()), 2)) + ";";

	//105. CUSTOMERTYPE
	sbuf = sbuf + fmt("1") + ";";

	//106. HEIGHTBUILTINCONTAINER
	sbuf = sbuf + fmt(formatNumber(0, 2)) + ";";

	//107. LENGTHBUILTINCONTAINER
	sbuf = sbuf + fmt(formatNumber(0, 2)) + ";";

	//108. WIDTHHEIGHT_BUILTINCONTAINER
	sbuf = sbuf + fmt(formatNumber(0, 4)) + ";";

	//109. LOADINGPERSON
	sbuf = sbuf + fmt("0") + ";";

	//110. TYPECODE
	sbuf = sbuf + fmt("1") + ";";

	//111. BRANCHAREA
	sbuf = sbuf + fmt(formatNumber(getCodeAsNumber(cust.getSalesArea().getCode()), 5)) + ";";

	//112. DEVIATIONSTARTTIME
	sbuf = sbuf + fmt(formatNumber(cust.getChargeRepairs(), 1)) + ";";

	//113. TIMEBETWEENSTOP
	sbuf = sbuf + fmt(formatNumber(1, 2)) + ";";

	//114. DELIVERING_MONDAY
	sbuf = sbuf + fmt("1") + ";";

	//115. STARTWEEK
	sbuf = sbuf + fmt(formatNumber(ABSUtil.getWeekNumber(cust.getDateActive()), 2)) + ";";

	//116. ENDWEEK
	sbuf = sbuf
		+ fmt(cust.getDateInactive() != null
			&& ABSUtil.compareSQLDates(cust.getDateInactive(), ABSUtil.getABSMaxDate()) != 0 ? formatNumber(
			ABSUtil.getWeekNumber(cust.getDateInactive()), 2) : formatString("", 2)) + ";";

	//117. WEEK1
	sbuf = sbuf + fmt("1") + ";";

	//118. WEEK2
	sbuf = sbuf + fmt("1") + ";";

	//119. WEEK3
	sbuf = sbuf + fmt("1") + ";";

	//120. WEEK4
	sbuf = sbuf + fmt("1") + ";";

	//121. WEEK5
	sbuf = sbuf + fmt("1") + ";";

	//122. WEEK6
	sbuf = sbuf + fmt("1") + ";";

	//123. WEEK7
	sbuf = sbuf + fmt("1") + ";";

	//124. WEEK8
	sbuf = sbuf + fmt("1") + ";";

	//125. WEEK9
	sbuf = sbuf + fmt("1") + ";";

	//126. WEEK10
	sbuf = sbuf + fmt("1") + ";";

	//127. WEEK11
	sbuf = sbuf + fmt("1") + ";";

	//128. WEEK12
	sbuf = sbuf + fmt("1") + ";";

	//129. WEEK13
	sbuf = sbuf + fmt("1") + ";";

	//130.-136. route number per weekday
	Long n = null;
	StringBuilder sb = new StringBuilder(sbuf);
	// Day numbers 1-7 match the order in which routeStops was filled.
	for (int dayNr = 1; dayNr <= 7; dayNr++)
	{
	    n = getNumberFromRouteStop(rs, dayNr, true);
	    if (n != null)
		sb.append(fmt(formatString("" + n.longValue(), 20))).append(";");
	    else
		sb.append(fmt(formatString("", 20))).append(";");
	}

	//137.-143. STOP1-STOP7
	for (int dayNr = 1; dayNr <= 7; dayNr++)
	{
	    n = getNumberFromRouteStop(rs, dayNr, false);
	    if (n != null)
		sb.append(fmt(formatNumber(n.longValue(), 4))).append(";");
	    else
		sb.append(fmt(formatString("", 4))).append(";");
	}

	//144.-173. per legacy code the quantity, a zero and an empty field
	long nr = 0;
	// Each legacy code adds three fields: quantity, a zero of width 6, and an empty field. Ten
	// codes give fields 144-173.
	for (int i = 0; i < legacyCodes.length; i++)
	{
	    nr = getQuantityForLegacyCode(proxyPL, log, minDate, maxDate, sdLinesPerLegacyCode[i]);
	    sb.append(fmt(formatNumber(nr, 4))).append(";");
	    sb.append(fmt(formatNumber(0, 6))).append(";");
	    sb.append(fmt(formatString("", 2))).append(";");
	}

	sbuf = sb.toString();

	// Each customer line ends with CRLF, the same line ending as the log.
	return sbuf + CRLF;
    }

    /**
    * Return the openning hours for day absDayNr
    * @param d delivery point
    * @param absDayNr day number (1-7)
    * @param returnStartTime start or end time should be returned
    * @return String with format HHMM
    */
    private String getOpenningHoursStr(DeliveryPoint d, int absDayNr, boolean returnStartTime)
    {
	DeliveryPointOpeningHour dh = null;
	if (d != null && d.getOpeningHours() != null && d.getOpeningHours().size() > 0)
	{
	    boolean found = false;
	    Iterator it = d.getOpeningHours().iterator();
	    while (!found && it.hasNext())
	    {
		dh = (DeliveryPointOpeningHour) it.next();
		// The first opening-hour entry for the day wins; later entries for the same day are
		// ignored.
		if (dh.getDay().getID() == absDayNr)
		{
		    found = true;
		}
	    }
	    if (!found)
	    {
		dh = null;
	    }
	}
	String hlp = "";
	if (dh != null)
	{
	    Time t = returnStartTime ? dh.getStartTime() : dh.getEndTime();
	    if (t != null)
	    {
		hlp = timeFormat.format(t);
	    }
	}
	// A missing day or time gives four spaces, which fmt turns into an empty field.
	return formatString(hlp, 4);
    }

    /**
    * Return the code as a long, or 0 if the code is no number or lies outside 0-99
    * @param code
    * @return long
    */
    private long getCodeAsNumber(String code)
    {
	long nr = 0;
	try
	{
	    // A null or non-numeric code makes parseLong throw NumberFormatException, and that yields
	    // 0.
	    nr = Long.parseLong(code);
	    // Codes outside 0-99 map to 0 so they fit the two-digit fields.
	    if (nr > 99 || nr < 0)
	    {
		nr = 0;
	    }
	}
	catch (NumberFormatException n)
	{
	    nr = 0;
	}
	return nr;
    }

    /**
     * Retrieve the number (stop number or route number)
     * @param routeStops array with all routestops for every weekday (key = dayNumber -1)
     * @return the number, or null if there is no route stop for the day
     */
    private Long getNumberFromRouteStop(RouteStop[] routeStops, int dayNumber, boolean needRouteNumber)
    {
	Long nr = null;
	// Returns null for a missing array, a day beyond the array, or a day without a stop. The
	// caller then writes an empty field.
	if (routeStops != null && routeStops.length >= dayNumber && routeStops[dayNumber - 1] != null)
	{
	    if (needRouteNumber)
	    {
		nr = new Long(routeStops[dayNumber - 1].getRoute().getRouteNumber());
	    }
	    else
	    {
		nr = new Long(routeStops[dayNumber - 1].getStopNumber());
	    }
	}
	return nr;
    }

    /**
     * Sums the daily amounts of all given standard delivery lines over the dates in [minDate,
     * maxDate] that fall in a delivery week. A week is excluded by the delivery scheme, the
     * season, or a week or year-week stop; a day is excluded by a date stop. A null or empty list
     * gives 0.
     */
    private long getQuantityForLegacyCode(ProxyCallbackProgressListener proxyPL, FileWriter log, Date minDate,
	    Date maxDate, ArrayList sdlLines)
    {
	long qty = 0;
	if (sdlLines != null && sdlLines.size() > 0)
	{
	    Date date = null;
	    Date maximumDate = null;
	    StandardDeliveryLine sdl = null;
	    int prevYear = -1;
	    int year = -1;
	    int prevWeek = -1;
	    int week = -1;
	    int[] quantities = new int[7];
	    AmountPerDay amountPerDay = null;
	    Iterator q = null;
	    boolean sdlActive = false;
	    boolean sdlWeekOk = false;

	    Iterator it = sdlLines.iterator();
	    while (it.hasNext())
	    {
		sdl = (StandardDeliveryLine) it.next();
		prevYear = -1;
		year = -1;
		prevWeek = -1;
		week = -1;
		// Quantities and week tracking are reset per line, so no line inherits another line's
		// amounts or week state.
		quantities = new int[7];
		if (sdl.getAllAmounts() != null)
		{
		    q = sdl.getAllAmounts().iterator();
		    while (q.hasNext())
		    {
			amountPerDay = (AmountPerDay) q.next();
			// Day numbers must be 1-7, or the array index throws. If two amounts share a day, the
			// later one overwrites the earlier.
			quantities[amountPerDay.getDayNumber() - 1] = amountPerDay.getAmount();
		    }
		}

		// determine start date to use for processing sdl
		date = minDate;
		// Counting starts at the later of minDate and the line's active date. For example, with
		// minDate 01-01 and an active date of 10-01, counting starts on 10-01.
		if (ABSUtil.compareSQLDates(minDate, sdl.getDateActive()) <= 0)
		{
		    date = sdl.getDateActive();
		}
		// determine end date to use for processing sdl
		maximumDate = maxDate;
		// Counting ends at the earlier of maxDate and the line's inactive date, both inclusive.
		if (ABSUtil.compareSQLDates(sdl.getDateInactive(), maxDate) < 0)
		{
		    maximumDate = sdl.getDateInactive();
		}

		sdlWeekOk = false;
		// A line whose inactive date lies before its start date, or before minDate, gets no
		// iteration and adds nothing.
		while (ABSUtil.compareSQLDates(date, maximumDate) <= 0)
		{
		    year = ABSUtil.getYearNumberOfWeek(date);
		    week = ABSUtil.getWeekNumber(date);
		    // The delivery-scheme, season and week-stop checks run once, on the first day of each
		    // new week. Their result in sdlWeekOk is reused for the remaining days of that week.
		    if (prevYear != year || prevWeek != week)
		    {
			sdlWeekOk = true;
			// check if it is a delivery week (based on this sdl)
			if (sdl.getDeliveryScheme() != null
				&& !DeliverySchemeProcedures.isWeekDeliveryWeek(year, week, sdl.getDeliveryScheme()
					.getFrequency(), sdl.getDeliveryScheme().getOffsetWeek()))
			{
			    sdlWeekOk = false;
			}
			// check if week is in season
			if (sdlWeekOk && sdl.getSeason() != null && !sdl.getSeason().containsWeek(week))
			{
			    sdlWeekOk = false;
			}
			// check if there is no week stop
			if (sdlWeekOk && sdl.hasWeekStop(week))
			{
			    sdlWeekOk = false;
			}

			// check if there is no year week stop
			if (sdlWeekOk && sdl.hasYearWeekStop(year, week))
			{
			    sdlWeekOk = false;
			}
			prevYear = year;
			prevWeek = week;
		    }
		    if (sdlWeekOk)
		    {
			//first check if there is no date stop
			if (!sdl.hasDateStop(date))
			{
			    // include quantity for this date
			    qty = qty + quantities[ABSUtil.getABSDayOfWeek(date) - 1];
			}
			date = ABSUtil.getDatePlusDays(date, 1);
		    }
		    else
		    {
			// skip the rest of this week
			while (year == prevYear && week == prevWeek)
			{
			    // Steps one day at a time until the week-based year or week number changes, so the
			    // loop resumes on the first day of the next week. The date advances on every pass,
			    // so the loop always ends.
			    date = ABSUtil.getDatePlusDays(date, 1);
			    year = ABSUtil.getYearNumberOfWeek(date);
			    week = ABSUtil.getWeekNumber(date);
			}
		    }
		}
	    }
	}
	return qty;
    }

    /**
     * Format and return the given string with the specified width
     * @param str
     * @param strLen
     * @param rightAlign
     * @return the formatted string
     */
    private static String formatString(String str, int strLen, boolean rightAlign)
    {
	return formatString(str, strLen, rightAlign, ' ');
    }

    /**
     * Format and return the given string with the specified width
     * If the string is smaller than specified length, it is filled with the specified character
     * on the left (right aligned) or on the right
     * @param str
     * @param strLen
     * @param rightAlign
     * @param filler
     * @return the formatted string
     */
    private static String formatString(String str, int strLen, boolean rightAlign, char filler)
    {
	String hlp = str;
	if (hlp == null) hlp = "";
	// Longer values are cut to strLen first and then trimmed, so the result is at most strLen
	// characters before padding.
	if (hlp.length() > strLen)
	{
	    hlp = hlp.substring(0, strLen);
	}
	if (rightAlign)
	{
	    hlp = ABSUtil.LeftPad(hlp.trim(), strLen, filler);
	}
	else
	{
	    hlp = ABSUtil.rightPad(hlp.trim(), strLen, filler);
	}
	return hlp;
    }

    /**
     * Format and return the given string with the specified width
     * @param str
     * @param strLen
     * @return the formatted string
     */
    private static String formatString(String str, int strLen)
    {
	return formatString(str, strLen, false, ' ');
    }

    /**
     * Format and return the given string with the specified width
     * If the string is smaller than specified length, it is filled on the right with the specified character
     * @param str
     * @param strLen
     * @param filler
     * @return the formatted string
     */
    private static String formatString(String str, int strLen, char filler)
    {
	return formatString(str, strLen, false, filler);
    }

    /**
     * Return the formatted number
     * If number has an invalid value, the returned string is filled with spaces
     * (negative values are handled as invalid)
     * @param nr
     * @param strLen
     * @return the formatted number
     */
    private String formatNumber(long nr, int strLen)
    {
	return formatNumber(nr, strLen, false, false);
    }

    /**
     * Return the formatted number
     * If number has an invalid value, the returned string is filled with zeros or spaces
     * (negative values are handled as invalid)
     * @param nr
     * @param strLen
     * @param leadZero (filled on the left with zeros - or spaces otherwise)
     * @param truncLeft (retain right most characters?)
     * @return the formatted number
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft)
    {
	String hlp = String.valueOf(nr);
	// Negative numbers are treated as invalid and come out as blanks of the given width.
	if (nr < 0) hlp = "";
	hlp = hlp.trim();
	// Too many digits are cut from the right unless truncLeft is set. For example,
	// formatNumber(123, 2) gives "12", while the truncLeft variant gives "23".
	if (hlp.length() > strLen)
	{
	    if (truncLeft)
	    {
		hlp = hlp.substring(hlp.length() - strLen, hlp.length());
	    }
	    else
	    {
		hlp = hlp.substring(0, strLen);
	    }
	}
	if (leadZero)
	{
	    hlp = ABSUtil.LeftPad(hlp, strLen, '0');
	}
	else
	{
	    hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
	}
	return hlp;
    }

    /**
     * Removes characters Carriage Return (CR) and Line Feed (LF) from the specified input string
     * @param input
     * @return the input without CR and LF
     */
    private static String removeCrLF(String input)
    {
	String sbuf = "";
	if (input == null) return "";
	sbuf = input.replaceAll(LF, "");
	sbuf = sbuf.replaceAll(CR, "");
	return sbuf.replaceAll(CRLF, "");
    }

    /**
     * Trims the input and removes Carriage Returns, Line Feeds and semi-colons from it
     * @param input
     * @return the cleaned input
     */
    private String fmt(String input)
    {
	if (input == null) return "";
	// Trimming here removes the padding added by formatString and formatNumber, so their width
	// acts only as a maximum length. For example, formatNumber(7, 4) gives "   7", which is
	// written as "7".
	String out = removeCrLF(input.trim());
	// Semicolons are the field separator of the export line, so they are removed from every value.
	out = out.replaceAll(SEMICOLON, "");
	return out;
    }

    private Date getDateFromString(String input)
    {
	java.util.Date result = null;
	java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd-MM-yyyy");
	try
	{

	    result = df.parse(input);
	}
	catch (ParseException pex)
	{
	    result = null;
	}
	if (result != null)
	{
	    java.util.Calendar cal = Calendar.getInstance();
	    cal.setTime(result);
	    // Converts the parsed value to java.sql.Date. Unparseable input gives null.
	    return new Date(cal.getTime().getTime());
	}
	return null;
    }

    /**
     * Adds the specified message to the given log and starts a new line
     * @param fw
     * @param message
     */
    protected static void addToLog(FileWriter fw, String message) throws IOException
    {
	fw.write(message + CRLF);
    }

    /**
     * Close the FileWriter stream
     * @param fw
     */
    private void closeLog(FileWriter fw)
    {
	try
	{
	    if (fw != null)
	    {
		fw.close();
	    }
	}
	catch (Exception ex)
	{
	    // Close failures are only logged and never stop the export.
	    ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expToPos"));
	}
    }

    /**
     * Shows a message by adding it to the specified log and the progress listener
     * @param proxyPL
     * @param fw
     * @param message
     */
    protected static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message)
    {
	showMessage(proxyPL, fw, message, false);
    }

    /**
    * Shows a message by adding it to the specified log and the progress listener
    * @param proxyPL
    * @param fw
    * @param message
    * @param isError
    */
    protected static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message,
	    boolean isError)
    {
	if (fw != null)
	{
	    try
	    {
		addToLog(fw, message);
	    }
	    catch (IOException ex)
	    {
		// Log write failures are only logged, so the export continues.
		ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
	    }
	}
	if (proxyPL != null)
	{
	    if (isError)
	    {
		proxyPL.setErrorMessage(message);
	    }
	    else
	    {
		proxyPL.setMessage(message);
	    }
	}
    }
}
