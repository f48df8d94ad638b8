/*
 * Exports delivery data for a list of routes into quoted, comma-separated text files in a
 * plant-configured export directory, and mirrors a column-aligned report to a progress listener
 * and to a timestamped log file. The constructor reads the directory and charset settings and
 * prepares formats. exportMatSortInfoPositek then loads packing-note lines and walks them once,
 * comparing each line only with the previous one: a new driving date opens a new file, a new route
 * logs a route header, and a new stop writes a stop record ("1"), while every line writes a
 * product record ("2"). The route-control export date is updated once per change of route control,
 * so input is expected grouped by date, route and stop. The three data-access fields have no
 * initializer here and must hold instances before an export runs.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * das wird der Export von Route fur Positek aufgerufen.
 */
@Service
@Scope("prototype")
public class ExportMatSortInfoPositek implements MethodObject {

	/**
	 * Ends every export record and log line; a stop record ends with CRLF and its product record
	 * follows in the same string.
	 */
	private static final String CRLF = "\r\n";

	private static final String CR = "\r";

	private static final String LF = "\n";

	private static final String SPACE = " ";  //32

	private static final String DASH = "-";  //45

	private static final char DASH_CH = '-';

	private static final String SEPARATOR = ",";

	/**
	 * Upper clamp applied by formatNumber to route number and delivered amount, so 40000 is
	 * written as "32768".
	 */
	private static final int MAX_RANGE = 32768;

	/**
	 * Text width limit: formatString cuts longer values to their first 50 characters.
	 */
	private static final int MAX_RANGE_50 = 50;

	/**
	 * Messages in the session's current language, loaded in the constructor and used for all log
	 * and progress text.
	 */
	private ABSResourceBundle res;

	private Session session;

	/**
	 * Comes from the plant setting EXPDIRMATSORT; if reading it fails it stays null and the export
	 * stops with msgNoDirectory.
	 */
	private String expDirectoryMatSort;

	// Kodierung
	private Charset asciiCharset;

	/**
	 * Name derived from the EXPORTCHARSET setting; asciiCharset is built from it and encodes every
	 * export file.
	 */
	private String charsetName = "";

	// NumberFormat fur 0 und 2 Nachkommastellen
	private NumberFormat nf0;

	private NumberFormat nf1;

	/**
	 * Formats the delivery date shown in each file header in the log.
	 */
	private SimpleDateFormat dateFormat;

	private IPDRouteControl pdRouteControl;

	private IPDPackingNoteLine pdPackingNoteLine;

	private IPDRoute pdRoute;

	/**
	 * Reads settings for the plant of the session's current business unit, so it needs a current
	 * session at construction time.
	 */
	public ExportMatSortInfoPositek() throws ServerArchipelException {
		super();
		this.session = AppServer.getCurrentSession();
		this.res = ABSResourceBundle.getBundle("ExportMatSortInfoPositek_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

		// Exportpfad und Charset
		try {
			// A failure here is only logged, leaving the directory unset so the export ends early
			// instead of failing construction.
			this.expDirectoryMatSort = AppServer.getInstance().
					getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPDIRMATSORT");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting EXPORTMATSORTINFO System setting");
		}
		// When the setting cannot be read, 0 is passed to the charset lookup as the fallback.
		int chset = 0;
		try {
			chset = AppServer.getInstance().
					getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " " + "EXPORTCHARSET");
			chset = 0;
		}
		this.charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		// Charset.forName throws if the mapped name is not a supported charset, which would abort
		// construction.
		this.asciiCharset = java.nio.charset.Charset.forName(charsetName);

		// nf0 and nf1 belong to this instance, so each instance uses its own formats.
		nf0 = NumberFormat.getInstance();
		// Integers with no grouping, so 12345 prints as "12345", not "12,345"; used for stop and
		// customer numbers and quantities in log rows.
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);

		nf1 = NumberFormat.getInstance();
		nf1.setMinimumFractionDigits(2);
		nf1.setMaximumFractionDigits(2);
		nf1.setParseIntegerOnly(true);
		nf1.setGroupingUsed(false);

		// Output is yyyy-MM-dd, four-digit year, month and day.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Es wir die Methode der Export aufgerufen.
	 *
	 * @param proxyPL
	 * @param routes
	 */
	public void exportMatSortInfoPositek(ProxyCallbackProgressListener proxyPL, ArrayList routes) throws ServerArchipelException {
		// Declared before the try so the outer finally can close it whatever path the method
		// takes.
		FileWriter logProcessing = null;
		try {
			// The log is named after the title plus a timestamp; if that file already exists the
			// writer appends to it.
			File logF = createLogFile("titleExportMatSortInfoPositek");
			logProcessing = new FileEncodingWriter(logF, logF.exists());
			// A null or blank directory ends the export after logging; the outer finally still
			// calls endProcess.
			if ((this.expDirectoryMatSort == null) || (this.expDirectoryMatSort.trim().equals(""))) {
				showMessage(logProcessing, res.getString("msgNoDirectory"));
				closeLog(logProcessing);
				return;
			} else {
				File dir = new File(this.expDirectoryMatSort);
				// A path that is missing or is a plain file is reported to both the listener and
				// the log, and nothing is written.
				if ((!dir.exists()) || (!dir.isDirectory())) {
					proxyPL.setMessage(res.getString("logDirInvalid"));
					showMessage(logProcessing, res.getString("logDirInvalid"));
					closeLog(logProcessing);
					return;
				} else {
					FileOutputStream fos = null;
					OutputStreamWriter osw = null;
					File file = null;
					String line = null;
					String msg = null;

					// With null routes nothing is exported, but the progress listener is still
					// closed in the finally.
					if (routes != null) {
						proxyPL.setMessage(res.getString("logExportMatSortInfoPositek"));
						showMessage(logProcessing, res.getString("logExportMatSortInfoPositek"));
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
						String hlp = sdf.format(Calendar.getInstance().getTime());
						showMessage(logProcessing, res.getString("logExpDate") + hlp);
						proxyPL.setMessage(res.getString("logExpDate") + hlp);
						showMessage(logProcessing, res.getString("logExpSystemUser") + session.getSysUserProfile().getName());
						proxyPL.setMessage(res.getString("logExpSystemUser") + session.getSysUserProfile().getName());

						// An empty or null result writes no file, because files are only opened
						// inside the loop.
						ArrayList matSortInfoPositek = pdPackingNoteLine.getLinesForExportMatSortInfoPositek(routes);
						if ((matSortInfoPositek != null) && (matSortInfoPositek.size() > 0)) {
							PackingNoteLine pcl = null;
							// The bar counts packing-note lines, and incrementBar runs once per
							// line at the end of each pass.
							proxyPL.setNoOfUnitsBar(matSortInfoPositek.size());
							Iterator iterator = matSortInfoPositek.iterator();
							// The -1 and null values mark "no previous line", so the first line
							// starts a route header and a stop record.
							long prevStopID = -1;
							long stopID = -1;
							long routeID = -1;
							long prevRouteID = -1;
							long routeControlID = -1;
							long prevRouteControlID = -1;
							Date deliveryDate = null;
							Date prevDeliveryDate = null;
							try {
								while (iterator.hasNext()) {
									pcl = (PackingNoteLine) iterator.next();
									line = "";
									msg = "";
									stopID = pcl.getPackingNote().getStop().getID();
									routeID = pcl.getPackingNote().getRouteControl().getRoute().getID();
									deliveryDate = pcl.getPackingNote().getRouteControl().getDrivingDate();
									routeControlID = pcl.getPackingNote().getRouteControl().getID();

									//neue Datei
									if (ABSUtil.compareSQLDates(deliveryDate, prevDeliveryDate) != 0) {
										// The previous day's writers are closed before the next
										// file is created; in the first pass both are still null.
										if (fos != null) {
											fos.close();
										}
										if (osw != null) {
											osw.close();
										}
										// The header goes only to the log and listener, never into
										// the export file itself.
										file = createExportFile(logProcessing, dir, deliveryDate);
										writeHeader(logProcessing, proxyPL, deliveryDate, file.getName());
										// createExportFile has just created the file empty, so
										// appending or not makes no difference to its content.
										fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
										osw = new OutputStreamWriter(fos, this.asciiCharset);
									}

									// Header
									if (routeID != prevRouteID) {
										// Logged once per route change; lines of one route that
										// are not contiguous produce repeated headers.
										writeHeaderRoute(logProcessing, proxyPL, pcl.getPackingNote().getRouteControl().getRoute().getRouteNumber(), pcl.getPackingNote().getRouteControl().getRoute().getDescription());
									}

									if (prevStopID != stopID) {
										// The route is loaded before its delivery scheme, plant
										// and number are read for the stop record.
										pdRoute.load(pcl.getPackingNote().getRouteControl().getRoute());
										// The amount comes per stop and overwrites the line's own
										// delivered amount, then is clamped to 1..32768 in the
										// record.
										pcl.setDeliveredAmount(pdPackingNoteLine.getDeliveredAmountForExportMatSortInfoPositek(stopID));
										//one stop
										line += formatString("1", 1, false, ' ', true) + SEPARATOR;
										//original
										line += formatString("0", 1, false, ' ', true) + SEPARATOR;
										//route day number
										line += formatNumber(ABSUtil.getABSDayOfWeek(pcl.getPackingNote().getRouteControl().getDrivingDate()), 1, 7) + SEPARATOR;
										//route number
										line += formatNumber(pcl.getPackingNote().getRouteControl().getRoute().getRouteNumber(), 1, MAX_RANGE) + SEPARATOR;
										//customer number
										line += formatString(String.valueOf(pcl.getPackingNote().getStop().getCustomer().getNumber()).toString(), MAX_RANGE_50, false, ' ', true) + SEPARATOR;
										//stop number
										line += formatString(String.valueOf(pcl.getPackingNote().getStop().getStopNumber()).toString(), MAX_RANGE_50, false, ' ', true) + SEPARATOR;
										//split number
										line += formatString("0", 1, false, ' ', true) + SEPARATOR;
										//type
										line += formatString("0", 1, false, ' ', true) + SEPARATOR;
										//join route days
										line += formatString("0", 1, false, ' ', true) + SEPARATOR;
										//stop ID
										line += formatString(String.valueOf(pcl.getPackingNote().getStop().getID()).toString(), MAX_RANGE_50, false, ' ', true) + SEPARATOR;

										//Delivered amount
										line += formatNumber(pcl.getDeliveredAmount(), 1, MAX_RANGE) + SEPARATOR;

										//driving date MMDDYY
										SimpleDateFormat monthDayYearFormat = new SimpleDateFormat("MMddyy");
										// Six characters month, day and two-digit year, quoted
										// like the other fields.
										line += formatString(monthDayYearFormat.format(pcl.getPackingNote().getRouteControl().getDrivingDate()), 6, false, ' ', true) + SEPARATOR;

										//invoice number
										line += formatString((pcl.getInvoiceHeader() != null) ? String.valueOf(pcl.getInvoiceHeader().getInvoiceNumber()).toString() : "0", MAX_RANGE_50, false, ' ', true) + SEPARATOR;

										//customer name
										line += formatString(pcl.getPackingNote().getStop().getCustomer().getName(), MAX_RANGE_50, false, ' ', true) + SEPARATOR;

										//blank field
										line += formatString(SPACE, 1, false, ' ', true) + SEPARATOR;

										//plant
										line += formatString(pcl.getPackingNote().getRouteControl().getRoute().getPlant().getCode(), 5, false, ' ', true) + SEPARATOR;

										//original driving date
										line += formatNumber((pcl.getPackingNote().getRouteControl().getOriginalDrivingDate() != null) ? ABSUtil.getABSDayOfWeek(pcl.getPackingNote().getRouteControl().getOriginalDrivingDate()) : 0, 0, 7) + SEPARATOR;

										//frequency
										line += formatString(String.valueOf(getFrequency(pcl.getPackingNote().getRouteControl().getRoute().getDeliveryScheme())).toString(), 2, false, ' ', true) + SEPARATOR;

										//Pallets per tour
										line += formatString("0", 1, false, ' ', true) + CRLF;
									}

									//product line
									line += formatString("2", 1, false, ' ', true) + SEPARATOR;
									//stop ID
									line += formatString(String.valueOf(pcl.getPackingNote().getStop().getID()).toString(), MAX_RANGE_50, false, ' ', true) + SEPARATOR;
									//product description
									line += formatString(((pcl.getProduct().getDescription(session.getCurrentLanguage())) != null) ? pcl.getProduct().getDescription(session.getCurrentLanguage()).getDescription() : "0", MAX_RANGE_50, false, ' ', true) + SEPARATOR;
									//product code
									line += formatString(pcl.getProduct().getCode(), MAX_RANGE_50, false, ' ', true) + SEPARATOR;
									//blank field
									line += formatString(SPACE, 1, false, ' ', true) + SEPARATOR;
									//product number of pieces of page and position
									line += formatString("0", 1, false, ' ', true) + SEPARATOR;
									//product account for page in column and position
									line += formatString("0.0", 1, false, ' ', true) + SEPARATOR;
									//product account for position on route
									line += formatString("0.0", 1, false, ' ', true) + SEPARATOR;
									//product finishing method
									line += formatString("N", 1, false, ' ', true) + SEPARATOR;
									//finishing method description
									line += formatString(((pcl.getFinishingMethod().getDescription(session.getCurrentLanguage())) != null) ? pcl.getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription() : "0", MAX_RANGE_50, false, ' ', true) + SEPARATOR;
									//die SAP material number
									line += formatString("0", 1, false, ' ', true);

									// Logfile
									// Stop
									msg += formatString(nf0.format(pcl.getPackingNote().getStop().getStopNumber()), 4, true, ' ', false) + formatString("", 3, true, ' ', false);
									// Customer
									msg += formatString(nf0.format(pcl.getPackingNote().getStop().getCustomer().getNumber()), 6, true, ' ', false) + formatString("", 11, true, ' ', false);
									// Product Code
									msg += formatString(pcl.getProduct().getCode(), 6, false, ' ', false) + formatString("", 10, true, ' ', false);
									// Activity Code
									msg += formatString(pcl.getProduct().getProductGroup().getActivity().getCode(), 6, false, ' ', false) + formatString("", 5, true, ' ', false);
									// Sollmenge
									msg += formatString(nf0.format(pcl.getToBeDeliveredAmount()), 4, true, ' ', false);
									// Listener row: stop right-aligned in 4, customer
									// right-aligned in 6, codes left-aligned in 6, planned amount
									// right-aligned in 4; longer values are cut, e.g. stop 12345
									// shows as 1234.
									proxyPL.setMessage(msg);

									// The log file row repeats the listener row except that the
									// planned amount is left-aligned.
									msg = "";
									// Stop
									msg += formatString(nf0.format(pcl.getPackingNote().getStop().getStopNumber()), 4, true, ' ', false) + formatString("", 3, true, ' ', false);
									// Customer
									msg += formatString(nf0.format(pcl.getPackingNote().getStop().getCustomer().getNumber()), 6, true, ' ', false) + formatString("", 11, true, ' ', false);
									// Product Code
									msg += formatString(pcl.getProduct().getCode(), 6, false, ' ', false) + formatString("", 10, true, ' ', false);
									// Activity Code
									msg += formatString(pcl.getProduct().getProductGroup().getActivity().getCode(), 6, false, ' ', false) + formatString("", 5, true, ' ', false);
									// Sollmenge
									msg += formatString(nf0.format(pcl.getToBeDeliveredAmount()), 4, false, ' ', false);
									showMessage(logProcessing, msg);

									// When the stop changed, line holds the stop record, CRLF,
									// then the product record, so two file lines are written here.
									osw.write(line + CRLF);
									// Flushing each record leaves everything written so far on
									// disk if a later line throws.
									osw.flush();

									//Exportdatum fur aktuelles RouteControl soll nur einmal gesetzt werden.
									if(routeControlID != prevRouteControlID) {
										// Runs once per run of lines with the same route control;
										// a failure is handled and logged, and the loop continues
										// with the next line.
										try {
											pdRouteControl.updateExportDate(routeControlID);
										} catch (Exception ex) {
											ExceptionHandlerServer.handle(ex);
											showMessage(logProcessing, ex.getMessage());
										}
									}

									// The previous values are updated only after the line is
									// written, so each comparison in the next pass sees this line.
									prevRouteControlID = routeControlID;
									prevStopID = stopID;
									prevDeliveryDate = deliveryDate;
									prevRouteID = routeID;
									proxyPL.incrementBar();
								}
							} finally {
								// Both streams are closed even when the loop throws; close errors
								// are only logged so they do not hide the original exception.
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException ioe) {
										ExceptionHandlerServer.handleWithLogOnly(ioe, ioe.getMessage());
									}
								}
								if (osw != null) {
									try {
										osw.close();
									} catch (IOException ioe) {
										ExceptionHandlerServer.handleWithLogOnly(ioe, ioe.getMessage());
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException ex) {
			// Only IOException is caught here and leads to a rollback; other exceptions propagate
			// after the finally runs.
			ExceptionHandlerServer.handle(ex);
			Transaction.rollback();
		} finally {
			try {
				// Always signals the end to the listener, and the log writer is closed even after
				// an early return.
				proxyPL.endProcess(session);
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}

	/**
	 * Daten Header schreiben.
	 *
	 * @param logProcessing das Log-File
	 * @param drivingDate das Fahrdatum
	 * @param fileName der Name des generierten Files
	 */
	private void writeHeader(FileWriter logProcessing, ProxyCallbackProgressListener proxyPL, Date drivingDate, String fileName) {
		// Logs a blank 60-character line, the file name, the delivery date padded to 35, and a
		// 60-dash rule, each to listener and log.
		proxyPL.setMessage(formatString("", 60, false, ' ', false));
		showMessage(logProcessing, formatString("", 60, false, ' ', false));
		showMessage(logProcessing, res.getString("logExpFileName") + " " + fileName);
		proxyPL.setMessage(res.getString("logExpFileName") + " " + fileName);
		showMessage(logProcessing, res.getString("logDeliveryDate") + " " + formatString(dateFormat.format(drivingDate), 35, false, ' ', false));
		proxyPL.setMessage(res.getString("logDeliveryDate") + " " + formatString(dateFormat.format(drivingDate), 35, false, ' ', false));
		// Padding "-" with the dash filler to width 60 yields a full rule of dashes.
		proxyPL.setMessage(formatString(DASH, 60, false, (char) DASH_CH, false));
		showMessage(logProcessing, formatString(DASH, 60, false, (char) DASH_CH, false));
		showMessage(logProcessing, "");
		proxyPL.setMessage("");
	}

	/**
	 * Routen Header schreiben.
	 *
	 * @param logProcessing das Log-File
	 * @param routeNumber die Nummer der Route
	 * @param routeDesc die Beschreibung der Route
	 */
	private void writeHeaderRoute(FileWriter logProcessing, ProxyCallbackProgressListener proxyPL, int routeNumber, String routeDesc) {
		// Writes the route title and a column-title row for the stop, customer, product, activity
		// and quantity rows that follow.
		proxyPL.setMessage(formatString("", 60, false, ' ', false));
		showMessage(logProcessing, formatString("", 60, false, ' ', false));
		showMessage(logProcessing, res.getString("logRoute") + " " + res.getString("logRouteDescription") + " " + routeNumber + " " + routeDesc);
		proxyPL.setMessage(res.getString("logRoute") + " " + res.getString("logRouteDescription") + " " + routeNumber + " " + routeDesc);
		proxyPL.setMessage(formatString(res.getString("logStop"), 4, false, ' ', false) + formatString("", 3, true, ' ', false)
			+ formatString(res.getString("logCustomer"), 10, false, ' ', false) + formatString("", 5, true, ' ', false)
			+ formatString(res.getString("logProductCode"), 12, false, ' ', false) + formatString("", 5, true, ' ', false)
			+ formatString(res.getString("logActivity"), 8, false, ' ', false) + formatString("", 5, true, ' ', false)
			+ formatString(res.getString("logQuantity"), 8, false, ' ', false));
		showMessage(logProcessing, formatString(res.getString("logStop"), 4, false, ' ', false) + formatString("", 3, true, ' ', false)
			+ formatString(res.getString("logCustomer"), 10, false, ' ', false) + formatString("", 5, true, ' ', false)
			+ formatString(res.getString("logProductCode"), 12, false, ' ', false) + formatString("", 5, true, ' ', false)
			+ formatString(res.getString("logActivity"), 8, false, ' ', false) + formatString("", 5, true, ' ', false)
			+ formatString(res.getString("logQuantity"), 8, false, ' ', false));
		proxyPL.setMessage(formatString(DASH, 60, false, (char) DASH_CH, false));
		showMessage(logProcessing, formatString(DASH, 60, false, (char) DASH_CH, false));
	}

	/**
	 * Erzeugt das zu generierte File.
	 *
	 * @param logProcessing das Log-File
	 * @param dir das Verzeichnis, in welchem das File erzeugt werden soll
	 * @param drivingDate das Fahrdatum
	 * @return das erzeugte File
	 * @throws IOException
	 */
	private File createExportFile(FileWriter logProcessing, File dir, Date drivingDate) throws IOException {
		// The name is "CAM", the driving date as yyMMdd, a two-digit sequence and ".TXT".
		File file = null;
		// list() returns null when the directory cannot be read; the count then stays 1 and the
		// name gets "01".
		String[] createdFileNames = dir.list();

		SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyMMdd");
		String hlp = fileDateFormat.format(drivingDate);
		String fileName = "CAM" + hlp;
		String baseName = fileName;

		boolean fileAlreadyExists = false;
		int orderOfMultiplicity = 1;

		if (createdFileNames != null) {
			for (int i = 0; i < createdFileNames.length; i++) {
				// The first 9 characters of an existing name are compared with the 9-character
				// prefix; each match raises the count by one.
				String name = ABSUtil.getFirstNDigits(createdFileNames[i], 9);
				if (fileName.equals(name)) {
					fileAlreadyExists = true;
					orderOfMultiplicity++;
				}
			}
		}

		if (fileAlreadyExists) {
			// Counts below 10 get a leading zero, so 3 gives "03"; 10 and above are appended as
			// they are.
			if (orderOfMultiplicity < 10) {
				fileName += "0" + orderOfMultiplicity;
			} else {
				fileName += orderOfMultiplicity;
			}
		} else {
			fileName += "01";
		}

		// Skips names still taken, e.g. if only the "02" file exists the count is 2, "02" exists,
		// and the loop moves to "03".
		while (new File(this.expDirectoryMatSort, fileName + ".TXT").exists()) {
			orderOfMultiplicity++;
			fileName = baseName + (orderOfMultiplicity < 10 ? "0" : "") + orderOfMultiplicity;
		}

		fileName += ".TXT";

		file = new File(this.expDirectoryMatSort, fileName);
		file.delete();
		try {
			// A failure is logged, the log is closed and the exception is rethrown to the outer
			// catch, which rolls back.
			file.createNewFile();
		} catch (IOException ioe) {
			showMessage(logProcessing, res.getString("msgDirectoryInvalid"));
			closeLog(logProcessing);
			throw ioe;
		}
		return file;
	}

	/**
	 * Die Frequenz der zum Haltestellen Lieferschema
	 * ermittelt
	 *
	 * @param ds
	 * @return
	 */
	private int getFrequency(DeliveryScheme ds) {
		// Weekly (1) gives 0; every second week gives 2 for offset 0 and 1 for offset 1; every
		// fourth week maps offsets 0..3 to 6, 3, 4, 5.
		if (ds.getFrequency() == 1) {
			return 0;
		}
		if (ds.getFrequency() == 2) {
			if (ds.getOffsetWeek() == 0) {
				return 2;
			}
			if (ds.getOffsetWeek() == 1) {
				return 1;
			}
		}
		if (ds.getFrequency() == 4) {
			if (ds.getOffsetWeek() == 0) {
				return 6;
			}
			if (ds.getOffsetWeek() == 1) {
				return 3;
			}
			if (ds.getOffsetWeek() == 2) {
				return 4;
			}
			if (ds.getOffsetWeek() == 3) {
				return 5;
			}
		}
		// Error code for DeliveryScheme where freq & offset is wrong.
		return 99;
	}

	/**
	 * Create a log File.
	 * @param fileName String
	 * @return File
	 */
	protected File createLogFile(String fileName) {
		// The log goes to the processes subfolder of the log folder, which is created first; two
		// runs in the same second share one name.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String logMask = sdf.format(cal.getTime());
		fileName = fileName + "_" + logMask + ".log";
		String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * Remplis avec le caractere de remplissage
	 *
	 * @param str
	 * @param strLen
	 * @param rightAlign
	 * @param filler
	 * @return
	 */
	private String formatString(String str, int strLen, boolean rightAlign, char filler, boolean fill) {
		// Null becomes empty and anything longer than strLen is cut first; e.g. ("ABCDEFG", 5,
		// false, ' ', true) gives "ABCDE" in quotes.
		String hlp = str;

		// Cadrage du string.
		if (hlp == null) {
			hlp = "";
		}
		if (hlp.length() > strLen) { // Plus trop long, on le reduit
			hlp = hlp.substring(0, strLen);
		}
		// Padding is only for log text: the value is trimmed, then padded to strLen on the left
		// when rightAlign, e.g. ("12", 4, true) gives "  12".
		if (!fill) {
			if (rightAlign) {
				hlp = ABSUtil.LeftPad(hlp.trim(), strLen, filler);
			} else {
				hlp = ABSUtil.rightPad(hlp.trim(), strLen, filler);
			}
		}
		// Export fields take the fill path, so they are quoted and truncated but never padded or
		// trimmed.
		if (fill) {
			return '"' + hlp + '"';
		} else {
			return hlp;
		}
	}

	/**
	 * Clamps into [minRange, maxRange] and quotes the result, e.g. (9, 1, 7) gives "7" and (0, 1,
	 * 7) gives "1".
	 */
	private String formatNumber(long number, int minRange, int maxRange) {
		String hlp = String.valueOf(number).toString();
		if (number > maxRange) {
			hlp = String.valueOf(maxRange).toString(); //Maximum
		}
		// Checked after the maximum, so the minimum applies if the two bounds ever conflict; a
		// minimum of 0 lets a missing original date write "0".
		if (number < minRange) {
			hlp = String.valueOf(minRange).toString(); //Minimum
		}
		return '"' + hlp + '"';
	}

	/**
	 * Ajoute un message dans le fichier Log
	 *
	 * @param message
	 * @throws IOException
	 */
	protected void addToLog(FileWriter fw, String message) throws IOException {
		// Errors are left to the caller; showMessage is the wrapper that catches them.
		fw.write(message + CRLF);
	}

	/**
	 * Affichage LOG-File
	 *
	 * @param message
	 */
	protected void showMessage(FileWriter fw, String message) {
		// A null writer is ignored and write errors are only logged, so logging problems never
		// stop the export.
		if (fw != null) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}

	/**
	 * Ferme le log-file.
	 *
	 * @param fw
	 */
	private void closeLog(FileWriter fw) {
		// Any close error is only logged; the caller returns right after, and the outer finally
		// closes the writer again.
		try {
			if (fw != null) {
				fw.close();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expToPos"));
		}
	}
}
