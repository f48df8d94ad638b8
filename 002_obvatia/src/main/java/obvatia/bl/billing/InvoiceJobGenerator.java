/*
 * Runs scheduled invoice jobs one business unit at a time and reports on them by log file and
 * e-mail. For each unit, generateInvoice opens that unit's log files and passes the run to either
 * the periodical generator or the older InvoiceGenerator, depending on the REDESIGN_EU property.
 * For generation and revenue runs it then finalizes normal and consolidated invoices, fills week
 * statistics, cleans up revenue invoices and exports PDFs on a background thread. Per-unit counts
 * and totals go onto the InvoiceJobBusinessUnit and are summed onto the InvoiceJobSchedule, and
 * the logs to mail are gathered in filesPerBU. writeSummary and closeInvoiceJob read that state to
 * mail logs and summaries and to create each job's next schedule, so they depend on the per-unit
 * generateInvoice calls having run first on the same prototype instance.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Job creates invoices for more than one Business unit and more than
 * one BU has owner. Log, Summary, End for one InvoiceJob
 * 
 */
@Service
@Scope(value = "prototype")
public class InvoiceJobGenerator extends AbstractInvoiceGenerator_OldMechanism {
	public static final String SPACE = " ";
	public static final String TAB = "\t";
	public static final String POINTS = ":";
	public static final String COMMA = ",";
	/**
	 * Base name of the per-unit OK log, the file writeLogOkInvoiceJob fills with the unit's
	 * results. Unlike the public constants around it, it is a protected instance field, so a
	 * subclass can give the OK log another name.
	 */
	protected String OK_PROCESSING_FILE_NAME = "OK";
	/**
	 * Base name for the per-job summary logs built in writeSummary; when no job exists at all, it
	 * is combined with the job code "None_".
	 */
	public static final String SUMMARY_FILE_NAME = "Summary";

	private ApplicationAccessService applicationAccessService;
	/**
	 * Persists the follow-up schedules created in closeInvoiceJob and the status change made in
	 * updateStatus.
	 */
	private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
	private IPDEmailSetting pdEmailSetting;
	/**
	 * Used by exportInvoices to flag exported invoices for e-mail or fax delivery.
	 */
	private IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;

	/**
	 * Public counter. The simulation branch of the inner generateInvoice resets it to 0 just
	 * before adding it to the schedule's failed count.
	 */
	public int noOfInvoiceFailed = 0;
	/**
	 * Grows by the number of consolidating debtors on each finalizeInvoice call and accumulates
	 * across calls on this instance; the inner generateInvoice copies the running value onto each
	 * unit it processes.
	 */
	private int noOfChildInvoices = 0;
	/**
	 * Log files to mail, keyed by "<unit e-mail address>||<InvoiceJobBusinessUnit ID>".
	 * generateInvoice appends to a key's list on each qualifying run, and closeInvoiceJob rebuilds
	 * the same key to pass the list to sendLogs.
	 */
	protected Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<>();
	/**
	 * Start of the whole run. generateInvoice puts it into every log file name it creates and
	 * hands it to writeLogOkInvoiceJob, so setStartTimestamp has to be called before generating.
	 */
	private Timestamp startTimestamp;
	/**
	 * Shared mail client. getEmailSetting loads the plant's SMTP server, port, credentials and
	 * STARTTLS flag into it, and both sendLogs and sendSummary send through it.
	 */
	MailSender mailSender = new MailSender();
	/**
	 * Cached setting supplying CC, BCC, sender, subject, body and send delay. sendLogs loads it
	 * only while it is null, while sendSummary reloads it on every call.
	 */
	EmailSetting emailSetting = null;
	/**
	 * Process-log ID of the current run. Each outer generateInvoice call overwrites it, and it is
	 * passed on to the log files and to invoice finalization.
	 */
	public long absLogProcessJob_ID = -1;
	/**
	 * Directory of the log files, derived from the processing log path in generateInvoice.
	 * sendLogs resolves every log name against it, so it holds the value set by the most recently
	 * generated unit.
	 */
	private String folder = "";
	
	/**
	 * Formats amounts without grouping and with at most six decimals. Once initialize sets
	 * HALF_UP, 10.25 prints as "10.25" and 3.0 as "3".
	 */
	DecimalFormat df = new DecimalFormat("###########.######");

	/**
	 * Runs once after the container builds this prototype instance. The rounding mode has to be
	 * set before any amount goes through df. The inherited res bundle is loaded in the session's
	 * current language, although getEmailSetting later replaces it with another bundle.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {
		df.setRoundingMode(RoundingMode.HALF_UP); 	
		res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", 	ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	}

	/** generates invoice for one invoice job */
	public boolean generateInvoice(InvoiceJobSchedule invoiceJobSched, InvoiceJobBusinessUnit ijbu, String invoiceJobLogDir, long absLogProcessJob_ID, boolean usePrevSQ, boolean settingStoreTestInvoiceJob) throws ServerArchipelException {
		// Returns true once the inner generateInvoice has finished without throwing. Any exception
		// while creating the logs or generating is logged and becomes false, so a caller can count
		// failed units. The logs are opened in a fixed order, each with its first message written
		// right after creation, before any invoice work starts.
		BusinessUnit bu = ijbu.getBusinessUnit();
		this.absLogProcessJob_ID = absLogProcessJob_ID;
		File fileLogProcessing = null;
		ScheduledProcessLogFile logProcessing = null;
		ScheduledProcessLogFile logMissingPrices = null;
		ScheduledProcessLogFile logNotProcessedNotes = null;
		ScheduledProcessLogFile logNotInvoicedActivities = null;
		ScheduledProcessLogFile logOkProcessing = null;
		ScheduledProcessLogFile logNotClosedBatches = null;
		ScheduledProcessLogFile logNotInvoicedCustomers = null;

		try {
			// Only the File form of the processing log is created here, and it is used solely to
			// derive the log directory further down; the ScheduledProcessLogFile on the next line
			// is the one that gets written.
			fileLogProcessing = createLogFileForInvoiceJob( invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), PROCESSING_FILE_NAME, bu.getCode(), startTimestamp);

			logProcessing = createNewLogFileForInvoiceJob(invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), PROCESSING_FILE_NAME, bu.getCode(), startTimestamp, absLogProcessJob_ID);

			logMissingPrices = createNewLogFileForInvoiceJob( invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), MISSING_PRICE_FILE_NAME, bu.getCode(), startTimestamp, absLogProcessJob_ID);

			// first message is printed
			initLogMissingPricesInvoiceJob(logMissingPrices);

			logNotProcessedNotes = createNewLogFileForInvoiceJob( invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), NOT_PROCESSED_FILE_NAME,	bu.getCode(), startTimestamp, absLogProcessJob_ID);

			// first message is printed
			initLogNotProcessedNotes(logNotProcessedNotes);
			
			// The not-closed-batches log exists only when the inherited hasPWBBasis flag is set.
			// Otherwise it stays null, and both the generators and the finally block receive or
			// skip it as null.
			if (hasPWBBasis) {
				logNotClosedBatches = createNewLogFileForInvoiceJob( invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), NOT_CLOSED_BATCHES_FILE_NAME,	bu.getCode(), startTimestamp, absLogProcessJob_ID);
				initLogNotClosedBatches(logNotClosedBatches);
			}
			logOkProcessing = createNewLogFileForInvoiceJob( invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), OK_PROCESSING_FILE_NAME, bu.getCode(), startTimestamp, absLogProcessJob_ID);

			logNotInvoicedActivities = createNewLogFileForInvoiceJob( invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), NOT_INVOICED_ACTIVITTIES_FILE_NAME, bu.getCode(), startTimestamp, absLogProcessJob_ID);

			// first message is printed
			initLogNotProcessedNotes(logNotInvoicedActivities);
			
			logNotInvoicedCustomers = createNewLogFileForInvoiceJob(invoiceJobLogDir, invoiceJobSched.getInvoiceJob().getCode(), NOT_INVOICED_ACTIVITTIES_FILE_NAME, bu.getCode(), startTimestamp, absLogProcessJob_ID);

			// first message is printed
			initLogNotInvoicedCustomers(logNotInvoicedCustomers);

			// Counters inherited from the base generator are reset for each unit, so each unit's
			// logs count only its own missing prices, unprocessed notes and open batches.
			noOfMissingPrices = 0;
			noOfNotProcessedNotes = 0;
			noOfNotClosedBatches = 0;
			// Strips "<logFileName>.log" from the absolute path, so "<dir>/<name>.log" becomes
			// "<dir>/". sendLogs later searches that directory for every log name.
			folder = fileLogProcessing.getAbsolutePath().replaceFirst(logProcessing.getLogFileName() + ".log", "");
			ArrayList invoiceJobBusinessUnits = new ArrayList();
			// Rebuilds the job's unit list so that the entry with the same ID as ijbu also
			// receives the OK log. Matching is by ID, so it still works when the list holds a
			// different object for this unit. writeLogOkInvoiceJob later reads the log from ijbu.
			Iterator itInvoiceJobBusinessUnits = invoiceJobSched.getInvoiceJob().getAllInvoiceJobBusinessUnits().iterator();

			while (itInvoiceJobBusinessUnits.hasNext()) {
				InvoiceJobBusinessUnit invoiceJobBusinessUnit = (InvoiceJobBusinessUnit) itInvoiceJobBusinessUnits.next();

				if (ijbu.getID() == invoiceJobBusinessUnit.getID()) {
					invoiceJobBusinessUnit.setFileLogOk(logOkProcessing);
					ijbu.setFileLogOk(logOkProcessing);
				}

				invoiceJobBusinessUnits.add(invoiceJobBusinessUnit);
			}

			invoiceJobSched.getInvoiceJob().setAllInvoiceJobBusinessUnits( invoiceJobBusinessUnits);
			// Only the missing-price, not-processed and OK logs are mailed to the unit; the
			// processing log and the remaining logs stay on disk.
			ArrayList<ScheduledProcessLogFile> logFiles = new ArrayList<>();
			logFiles.add(logMissingPrices);
			logFiles.add(logNotProcessedNotes);
			logFiles.add(logOkProcessing);

			String emailAddress = ijbu.getEmailAddress();
			ArrayList<ScheduledProcessLogFile> files = new ArrayList<>();

			// Run type 0 is a simulation and 1 a generation, and each is collected only when the
			// unit has an address and the matching run flag. Type 2, a revenue run, satisfies the
			// condition by itself.
			if ( emailAddress != null
					&& ((invoiceJobSched.getTypeRun() == 0 //Simulation Job
							&& ijbu.isSimulationRun()) || (invoiceJobSched.getTypeRun() == 1 //Generation Job
									&& ijbu.isGenerationRun())) || invoiceJobSched.getTypeRun() == 2) { //Revenues Job
				// Reuses the list already stored for this address and unit, so repeated runs of
				// the same unit on this instance build up their logs under one key.
				if (filesPerBU.containsKey( emailAddress + "||" + ijbu.getID())) {
					files = (ArrayList<ScheduledProcessLogFile>) filesPerBU.get( emailAddress + "||" + ijbu.getID());
				} else {
					files = new ArrayList<>();
				}

				files.addAll(logFiles);
				filesPerBU.put(emailAddress + "||" + ijbu.getID(), files);
			}

			// The per-unit work happens in the private overload. The logs opened here are passed
			// in and remain owned by this method, which ends them in the finally block.
			generateInvoice(invoiceJobSched, ijbu, logProcessing, logMissingPrices, logNotProcessedNotes, usePrevSQ, settingStoreTestInvoiceJob, logNotInvoicedActivities, logNotClosedBatches, logNotInvoicedCustomers);
			return true;
						
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_"));
			return false;

		} finally {
			// Each log is ended even when generation failed. An error while ending a log is only
			// logged, so the true or false result already chosen is still returned.
			try {
				if (logProcessing != null) {
					logProcessing.end();
				}

				if (logMissingPrices != null) {
					logMissingPrices.end();
				}

				if (logNotProcessedNotes != null) {
					logNotProcessedNotes.end();
				}

				if (logOkProcessing != null) {
					logOkProcessing.end();
				}

				if (logNotClosedBatches != null) {
					logNotClosedBatches.end();
				}
				
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
		}
	}

	/**
	 * Runs generation, finalization and export for one unit and records its results. The shared
	 * invoiceCreated list is replaced first, and removeRevenueInvoices reads it later. Run type 0
	 * is a simulation, 1 a generation and 2 a revenue run, and only types 1 and 2 finalize, export
	 * and clean up. Checked exceptions go to ExceptionHandlerServer.handle, while runtime
	 * exceptions propagate to the public overload, which turns them into a false result.
	 */
	private void generateInvoice(InvoiceJobSchedule invoiceJobSched, InvoiceJobBusinessUnit ijbu, ScheduledProcessLogFile logProcessing, ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, 
			final boolean usePrevSQ, boolean settingStoreTestInvoiceJob, ScheduledProcessLogFile logNotInvoicedActivities, ScheduledProcessLogFile logNotClosedBatches, ScheduledProcessLogFile logNotInvoicedCustomers) throws Exception {

		invoiceCreated = new ArrayList();
		boolean simulationJob = true;
		
		if (invoiceJobSched.getTypeRun() != 0) {
			simulationJob = false;
		}
		
		// Ends the unit early when the base class cannot set up its general data. The calling
		// overload still returns true in that case.
		if (!initializeGeneralData(null, logProcessing, false)) {
			return;
		}
		
		Cluster cluster = invoiceJobSched.getInvoiceJob().getCluster();
		
		// A cluster's own frequency takes precedence over the job's frequency. finalizeInvoice and
		// closeInvoiceJob apply the same precedence.
		InvoiceFrequency invFrequency = (invoiceJobSched.getInvoiceJob().getCluster() != null ? invoiceJobSched.getInvoiceJob().getCluster().getInvoiceFrequency() : invoiceJobSched.getInvoiceJob().getInvoiceFrequency());
		Date cutOffDate = invoiceJobSched.getCutOffDate();
		Date fromDate = invoiceJobSched.getFromDate(); // AKA F'tneer
		Date toDate = invoiceJobSched.getToDate(); // AKA T'tneer
		Date invoiceDate = invoiceJobSched.getInvoiceDate();
		Date fromDateInAdvance = invoiceJobSched.getFromDateNextPeriod(); // AKA
																			// F'coner
		Date toDateInAdvance = invoiceJobSched.getToDateNextPeriod(); // AKA
																		// T'coner
		boolean generateRevenueInvoices = (invoiceJobSched.getTypeRun() == 2);
		
		// Read from the plant of the session's current unit, not from ijbu's unit. The value 1
		// turns closing of activities on, and the flag is passed only to the older generator.
		boolean closeActivitiesForPeriod = (AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CLOSEACTIVITIESFORPERIOD") == 1);

		// Without an explicit cut-off, an in-advance run uses the day before the in-advance period
		// starts, or null when no frequency is known; see getDefaultCutOffDate.
		if (cutOffDate == null && fromDateInAdvance != null) {
			cutOffDate = getDefaultCutOffDate(invFrequency, fromDateInAdvance);
		}

		try {
			// The property is re-read from the refreshed properties file on each call and defaults
			// to "YES". "YES", in any case, selects the periodical generator driven by a DTO; any
			// other value uses the older InvoiceGenerator with positional arguments.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
			if("YES".equalsIgnoreCase(propertyRedesign)) {
				InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
				dto.setCallbackobject(null);
				dto.setInvoiceBU(ijbu.getBusinessUnit());
				dto.setCluster(cluster);
				dto.setInvoiceFrequency(invFrequency);
				// Customer and client ranges from 0 to 999999999999, together with the
				// all-customers and all-clients flags, select every customer and client of the
				// unit.
				dto.setMinCustomerNo(0);
				dto.setMaxCustomerNo(999999999999L);
				dto.setAllCustomers(true);
				dto.setCutOffDate(cutOffDate);
				dto.setInvoiceDate(invoiceDate);
				dto.setFromDate(fromDate);
				dto.setToDate(toDate);
				dto.setFromDateInAdvance(fromDateInAdvance);
				dto.setToDateInAdvance(toDateInAdvance);
				dto.setExcludeCustomersInCluster(invoiceJobSched.getInvoiceJob().isExcludeCustomersIncluster());
				dto.setPwbCustomers(true);
				dto.setPwbSelection(invoiceJobSched.getResidentialServices()); 
				dto.setPwbClients(true);
				dto.setMinClientNo(0);
				dto.setMaxClientNo(999999999999L);
				dto.setAllClients(true);
				dto.setSimulationJob(simulationJob);
				dto.setRunFromInvoiceJob(true);
				dto.setGenerateRevenueInvoices(generateRevenueInvoices);
				
				InvoiceGeneratorPeriodical invoiceGenerator = Main.getBean(InvoiceGeneratorPeriodical.class);
				// The periodical generator writes into this unit's log files instead of creating
				// its own, so its messages end up in the files mailed later.
				invoiceGenerator.setLogFilesForInvoiceJob(logProcessing, logNotInvoicedActivities, logMissingPrices, logNotProcessedNotes, logNotClosedBatches, logNotInvoicedCustomers);
				invoiceGenerator.doGenerate(null, dto);
				
				// The created headers are read back from the generator's entities so that both
				// branches leave their result in invoiceCreated.
				invoiceCreated = (ArrayList) invoiceGenerator.getInvoiceEntities().getInvoiceCreated();
					
			} else {
				// Older path: the leading -1L and null select no single customer or client, and
				// the same full ranges as in the DTO branch are used.
				InvoiceGenerator ig = Main.getBean(InvoiceGenerator.class);
				invoiceCreated =
					ig.generateInvoices(
							-1L, // customer
							null, // client
							ijbu.getBusinessUnit(), // invoiceBU
							cluster, // cluster
							invFrequency, // xtnFrequency
							0, // minCustomerNo
							999999999999L, // maxCustomerNo
							true, // allCustomers
							cutOffDate, // cutOffDate
							fromDate, // fromDate AKA F'tneer
							toDate, // toDate AKA T'tneer
							invoiceDate, // invoiceDate
							invoiceJobSched.getInvoiceJob().isExcludeCustomersIncluster(), // excludeCustomers
							fromDateInAdvance, // fromDateInAdvance
							toDateInAdvance, // toDateInAdvance
							false,
							true,
							invoiceJobSched.getResidentialServices(), // pwbSelection
							true,
							0, // minClientNo
							999999999999L, // maxClientNo
							true, // allClients
							false,
							invoiceJobSched.isGenerateCreditInvoice(), false, false,
							generateRevenueInvoices,
							closeActivitiesForPeriod, null, null,  null, false, null, null, null, null, null,
							simulationJob,
							logProcessing, logNotInvoicedActivities, logMissingPrices, logNotProcessedNotes, logNotClosedBatches, logNotInvoicedCustomers, null);
			}

			// OK processing ends!
			showMessage(null, logProcessing, "All customers were processed for invoice creation !!! ");

			// Collects the IDs for linking to the schedule and sums the amounts. The incl-VAT
			// total is built from each header's pre-billed amount.
			ArrayList invoiceHeadersID = new ArrayList();
			InvoiceHeader invoiceHeader;
			double totalAmountExclVATforBU = 0.0;
			double totalAmountInclVATforBU = 0.0;

			if (invoiceCreated != null) {
				for (int k = 0; k < invoiceCreated.size(); k++) {
					invoiceHeader = (InvoiceHeader) invoiceCreated.get(k);
					invoiceHeadersID.add(new Long(invoiceHeader.getID()));
					totalAmountInclVATforBU = totalAmountInclVATforBU + invoiceHeader.getPreBilledAmount();
					totalAmountExclVATforBU = totalAmountExclVATforBU + invoiceHeader.getTotalAmountExclVAT();
				}

				showMessage(null, logProcessing, "Invoices Created : " + invoiceCreated.size());
				// Rounded to three decimals only after summing. For example, 100.4567 plus 20.0001
				// gives 120.4568, which is stored as 120.457.
				totalAmountInclVATforBU = ABSUtil.round(totalAmountInclVATforBU, 3);
				totalAmountExclVATforBU = ABSUtil.round(totalAmountExclVATforBU, 3);
			}

			try {
				// Invoices are linked to the schedule for real runs, and for simulations only when
				// settingStoreTestInvoiceJob is set. finalizeInvoice later finds the invoices
				// through this link, and a failure here is only logged.
				if (invoiceJobSched.getTypeRun() != 0 || settingStoreTestInvoiceJob) {
					if (invoiceHeadersID.size() > 0) {
						pdInvoiceHeader.updateInvoiceJob(invoiceHeadersID, invoiceJobSched.getID());
					}
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "INVOICEJOBSCHEDULE_ID can not be set to one invocieheader_id");
			}

			int noOfInvoiceCreated = 0;

			// Copies the count and totals onto the unit entry with the same ID in the job's list,
			// which writeSummary later prints.
			if (invoiceCreated != null && invoiceCreated.size() > 0) {
				noOfInvoiceCreated = invoiceCreated.size();
				ArrayList invoiceJobBusinessUnits = new ArrayList();
				Iterator itInvoiceJobBusinessUnits = invoiceJobSched.getInvoiceJob().getAllInvoiceJobBusinessUnits().iterator();

				while (itInvoiceJobBusinessUnits.hasNext()) {
					InvoiceJobBusinessUnit invoiceJobBusinessUnit = (InvoiceJobBusinessUnit) itInvoiceJobBusinessUnits.next();

					if (ijbu.getID() == invoiceJobBusinessUnit.getID()) {
						invoiceJobBusinessUnit.setNoOfInvoiceCreated(noOfInvoiceCreated);
						invoiceJobBusinessUnit.setTotalAmountInclVATforBU(totalAmountInclVATforBU);
						invoiceJobBusinessUnit.setTotalAmountExclVATforBU(totalAmountExclVATforBU);
					}

					invoiceJobBusinessUnits.add(invoiceJobBusinessUnit);
				}

				invoiceJobSched.getInvoiceJob().setAllInvoiceJobBusinessUnits( invoiceJobBusinessUnits);
			}

			// Finalization and everything after it run only for generation and revenue runs.
			if (invoiceJobSched.getTypeRun() != 0) {
				InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
				ArrayList finalizedNormalInvoices = null, finalizedConsolidatedInvoices = null;

				if (invoiceCreated != null && invoiceCreated.size() > 0) {
					final ArrayList<InvoiceHeader> allFinalizedInvoices = new ArrayList<>();

					try {
						// Normal invoices are finalized first. The cut-off serves as start date
						// when the schedule has a from date, otherwise the next-period start is
						// used, and the end is the to date or else the next-period end. A failure
						// leaves finalizedNormalInvoices null and is only logged.
						finalizedNormalInvoices = invoiceFinalization.finalizeInvoices(null, invoiceCreated, (invoiceJobSched
								.getInvoiceJob().getCluster() != null ? invoiceJobSched.getInvoiceJob().getCluster()
										.getID() : 0),
								(invoiceJobSched.getInvoiceJob().getInvoiceFrequency() != null ? invoiceJobSched
										.getInvoiceJob().getInvoiceFrequency().getID() : 0), -1, -1,
								invoiceJobSched.getFromDate() != null ? cutOffDate : invoiceJobSched.getFromDateNextPeriod(),
										true,
										false,
										false,
										true,
										invoiceJobSched.getToDate() != null ? invoiceJobSched.getToDate() : invoiceJobSched
												.getToDateNextPeriod(), // toDate
												true,
												false,
												-1,
												-1,
												false,
												false,
												simulationJob, true,
												absLogProcessJob_ID, null, false, false, false);
						if (finalizedNormalInvoices != null) {
							allFinalizedInvoices.addAll(finalizedNormalInvoices);
						}

					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, "Finalizing invoice error ! ");
					}

					// Week statistics are filled from the finalized normal invoices when the plant
					// has the week-statistics flag or this is a revenue run; a failure is written
					// to the processing log and logged.
					if (hasWeekStatistics || generateRevenueInvoices) {
						try {
							if (finalizedNormalInvoices.size() > 0) {
								pdWeekStatistics.fillWeekStatistics( finalizedNormalInvoices, generateRevenueInvoices);
							} else {
								showMessage(null, logProcessing, "NO finalized normal invoices found to write to WEEKSTATISTICS! ");																													
							}
							showMessage(null, logProcessing, "ENDED 'STEP4&5: Empty the current period and Fill the WeekStatistics'. END Time: ");
						
						} catch (Exception ex) {
							showErrorMessage(null, logProcessing, new StringBuilder().append("Error while filling WeekStatistics table").append(ex.getMessage()).append(" ").append(" Check error log!").toString());
							ExceptionHandlerServer.handleWithLogOnly(ex, "Error while filling WeekStatistics table");
						}
					}

					// Get Consolidated invoice for Debtor !!!!!
					finalizedConsolidatedInvoices = finalizeInvoice(invoiceJobSched, ijbu, absLogProcessJob_ID);
					allFinalizedInvoices.addAll(finalizedConsolidatedInvoices);

					if (invoiceJobSched.isExportRevenue()) {
						ExportRevenueInvoices exportRevenueInvoices = Main.getBean(ExportRevenueInvoices.class);
						exportRevenueInvoices.exportInvoices(null, finalizedNormalInvoices, finalizedConsolidatedInvoices);
					}

					// For schedules with week statistics, the consolidated invoices are written as
					// well, with the revenue flag taken from run type 2.
					if (invoiceJobSched.isWeekStatistics()) {
						try {
							pdWeekStatistics.fillWeekStatistics( finalizedConsolidatedInvoices, (invoiceJobSched.getTypeRun() == 2));

						} catch (Exception ex) {
							ExceptionHandlerServer.handleWithLogOnly(ex, "Error while ExportWeekStatistics");
						}
					}
					
					// Per its annotation attributes, this runs in a new transaction that commits
					// on its own, and it removes the revenue invoices again when this was a
					// revenue run.
					self(this).removeRevenueInvoices(invoiceJobSched, logProcessing, cluster, invoiceDate, generateRevenueInvoices, finalizedNormalInvoices);
					
					// exports the finalized invoices in the background
					Executors.newSingleThreadExecutor().execute(new Runnable() {

						public void run() {
							try {
								exportInvoices(allFinalizedInvoices, ijbu);
							} catch (ServerArchipelException e) {
								try {
									ExceptionHandlerServer.handleWithLogOnly(e,	e.getMessage()+ res.getString("ERROR") + " "+ res.getString("Export_Invoices"));
									ExceptionHandlerServer.handle(e);
								} catch (ServerArchipelException e1) {
									ExceptionHandlerServer.handleWithLogOnly(e1,	e.getMessage()	+ res.getString("ERROR") + " "+ res.getString("Export_Invoices"));
								}
							}
						}
					});

					// Store values for first and last invoice number for
					// BusinessUnit !!!
					if (allFinalizedInvoices != null && allFinalizedInvoices.size() > 0) {
						// Sorting ascending by invoice number makes the first and last elements
						// the unit's lowest and highest invoice numbers.
						Collections.sort(allFinalizedInvoices, new Comparator<InvoiceHeader>() {
							@Override
							public int compare(InvoiceHeader o1, InvoiceHeader o2) {
								if (o1.getInvoiceNumber() == o2.getInvoiceNumber()) {
									return 0;
								} else {
									if (o1.getInvoiceNumber() > o2.getInvoiceNumber()) {
										return 1;
									} else {
										return -1;
									}
								}
							}
						});
						ijbu.setFirstInvNo(allFinalizedInvoices.get(0).getInvoiceNumber());
						ijbu.setLastInvNo(allFinalizedInvoices.get(allFinalizedInvoices.size() - 1).getInvoiceNumber());
					}

					// Adds this unit's count to the schedule total, which accumulates over all
					// units of one schedule.
					invoiceJobSched.setInvoiceCreated( invoiceJobSched.getInvoiceCreated() + invoiceCreated.size());
				}
				// Set even when nothing was created; noOfChildInvoices holds the instance's
				// running debtor count.
				ijbu.setNoOfChildInvoices(noOfChildInvoices);
				ijbu.setNoOfInvoiceCreated(noOfInvoiceCreated);

			} else if (invoiceCreated != null && invoiceCreated.size() > 0) {
				// Simulations with invoices record only their counts, and the failed count they
				// add is 0.
				noOfInvoiceFailed = 0;
				invoiceJobSched.setInvoiceCreated(invoiceJobSched.getInvoiceCreated() + invoiceCreated.size());
				invoiceJobSched.setInvoiceFailed(invoiceJobSched.getInvoiceFailed() + noOfInvoiceFailed );
				ijbu.setNoOfInvoiceCreated(invoiceCreated.size());
			}

			// Totals are added to the schedule for every run type; for a unit without invoices
			// they stay 0.0.
			ijbu.setTotalAmountInclVATforBU(totalAmountInclVATforBU);
			ijbu.setTotalAmountExclVATforBU(totalAmountExclVATforBU);
			invoiceJobSched.setTotalValueInclVAT( invoiceJobSched.getTotalValueInclVAT() + ijbu.getTotalAmountInclVATforBU());
			invoiceJobSched.setTotalValueExclVAT( invoiceJobSched.getTotalValueExclVAT() + ijbu.getTotalAmountExclVATforBU());

			// Writes and ends the unit's OK log, after the counts, totals and invoice range have
			// been stored on ijbu.
			writeLogOkInvoiceJob(startTimestamp, ijbu);

		} catch (RuntimeException e) {
			throw e;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/* cleans up the invoices generated by a revenue generation job */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void removeRevenueInvoices(InvoiceJobSchedule invoiceJobSched, ScheduledProcessLogFile logProcessing,
			Cluster cluster, Date invoiceDate, boolean generateRevenueInvoices, ArrayList finalizedNormalInvoices)
					throws ServerArchipelException {

		// Does nothing for other run types. It reads invoiceCreated from this instance's
		// generateInvoice, so it has to run after generation on the same instance.
		if (generateRevenueInvoices) { // case revenue invoices only
			if (invoiceCreated == null || invoiceCreated.size() == 0) {
				showMessage(null, logProcessing, " 'Step6: Remove the revenue invoices' : No invoices were generated so nothing to clean up! ");
			} else { // revenue invoices generated
				// get the type of the cleanup to be carried out
				// if finalized invoices found, we have delete the link to the
				// batches for the first step of the cleanup
				int cleanActionType = (finalizedNormalInvoices != null && finalizedNormalInvoices.size() > 0 ? 2 : 1);

				// The cleanup covers the whole customer range with the job's frequency ID, or -1
				// when the job has none, and runs up to the schedule's to date or else its
				// next-period end.
				Main.getBean(CleanupInvoices.class).cleanupInvoices(null, cleanActionType, cluster.getID(), (invoiceJobSched.getInvoiceJob().getInvoiceFrequency() != null ? invoiceJobSched.getInvoiceJob().getInvoiceFrequency().getID() : -1), 0, 999999999999L, -1, -1,
						invoiceDate, invoiceJobSched.getToDate() != null ? invoiceJobSched.getToDate() : invoiceJobSched.getToDateNextPeriod(), // toDate
						true, // isForPeriodicalInvoices
						true, // deleteRevenueInvoices
						true, // runFromServer
						invoiceJobSched.getResidentialServices(), // Residential=false, prvancial=true, both=null
						true, // pwbCustomers
						true, // pwbClients
						true, // simulation
						0, // minCustomerNo
						999999999999L, // maxCustomerNo
						true); // allCustomers
			}
		}
	}

	/**
	 * Exports each finalized invoice as PDF and marks it for e-mail or fax delivery; it runs on
	 * the background thread started in generateInvoice. A failed export of one invoice is logged
	 * and the loop moves on without flagging that invoice. A failure outside that inner block
	 * stops the loop and skips the status updates.
	 */
	protected void exportInvoices(ArrayList<InvoiceHeader> allFinalizedInvoices, InvoiceJobBusinessUnit ijbu) throws ServerArchipelException {
		boolean filterOnCustomerLanguage = false;
		String pdfExportPath = null;
		String layout = null;
		ArrayList invoicesForEmail = new ArrayList();
		ArrayList invoicesForFax = new ArrayList();
		boolean sendInvoiceByEmail = false, sendInvoiceByFax = false;
		boolean isConsolidated = false;
		String pdfInvoiceFileName = null;

		pdfExportPath = AppServer.getInstance().getStringSettingValue(ijbu.getBusinessUnit().getPlant(), "PDFEXPORTPATH");
		// The plant's language is the default report language. A customer whose language
		// translates descriptions switches to that language and turns on language filtering for
		// the appendixes.
		Language language = pdLanguage.getLanguageCode(ijbu.getBusinessUnit().getPlant().getLanguage().getID());

		if (allFinalizedInvoices.size() > 0) {
			SendReportsFromServer sendReportsFromServer = new SendReportsFromServer();
			Iterator it = allFinalizedInvoices.iterator();
			InvoiceHeader ih = null;
			Customer cust = null;
			
			try {
				while (it.hasNext()) {
					ih = (InvoiceHeader) it.next();
					cust = (Customer) pdInvoiceHeader.getCustomerInfoForPrint(ih);
					
					if (cust.getCustomerBillingInfo() != null) {
						sendInvoiceByEmail = cust.getCustomerBillingInfo().isSendInvoiceByEmail();
						sendInvoiceByFax = cust.getCustomerBillingInfo().isSendInvoiceByFax();
					}
					
					if (cust.getLanguage().isTranslateDescription()) {
						language = cust.getLanguage();
						filterOnCustomerLanguage = true;
					}
					
					isConsolidated = cust.getCustomerBillingInfo().isConsolidatedInvoice();
					pdfInvoiceFileName = null;
					
					try {
						// A report run is created for each invoice, and its ID is passed to every
						// export call for that invoice.
						long reportRunID = sendReportsFromServer.createReportParamForPeriodicalInvoice(ih.getID(), 0);
						
						String sysSettingWeighingUnit = AppServer.getInstance().getStringSettingValue(ijbu.getBusinessUnit().getPlant(), "WEIGHTUNIT");

						// For consolidated customers, the parent invoice, whose parent ID equals
						// its own ID, gets the consolidated layout, and each child gets the child
						// layout plus appendixes. Other customers get the periodical layout plus
						// appendixes.
						if (isConsolidated) {
							if (ih.getParentInvoiceHeaderID() == ih.getID()) {
								pdfInvoiceFileName = sendReportsFromServer.exportConsolidatedInvoice(ijbu.getBusinessUnit().getPlant(), ih, reportRunID, language.getCode());
							} else {
								pdfInvoiceFileName = sendReportsFromServer.exportConsolidatedInvoiceChild(	ijbu.getBusinessUnit().getPlant(), ih, reportRunID, language.getCode());

								applicationAccessService.exportInvoiceAppendixes(ijbu.getBusinessUnit()	.getPlant(), sendReportsFromServer, ih,	language, filterOnCustomerLanguage, 0, sysSettingWeighingUnit); 
							}
						} else {
							pdfInvoiceFileName = sendReportsFromServer.exportPeriodicalInvoice(ijbu.getBusinessUnit().getPlant(), ih, reportRunID, language.getCode(), false, null);
							
							applicationAccessService.exportInvoiceAppendixes(ijbu.getBusinessUnit()	.getPlant(), sendReportsFromServer, ih, language, filterOnCustomerLanguage, 0,	sysSettingWeighingUnit);
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgErrorExportInvoice")+ " " + ih.getInvoiceNumber());
					}

					// Only invoices whose PDF was produced are queued for delivery; a failed
					// export leaves the file name null, so the invoice is not flagged.
					if (pdfInvoiceFileName != null) {
						if (sendInvoiceByEmail) {
							invoicesForEmail.add(new Long(ih.getID()));
						}

						if (sendInvoiceByFax) {
							invoicesForFax.add(new Long(ih.getID()));
						}
					}
				}

				allFinalizedInvoices = null;

				// The e-mail list is flagged with true and the fax list with false, in one update
				// call each.
				if (invoicesForEmail != null && invoicesForEmail.size() > 0) {
					pdGenericInvoiceHeaderForExport.updateInvoiceHeaderEmailFaxStatus(invoicesForEmail, true);
				}

				if (invoicesForFax != null && invoicesForFax.size() > 0) {
					pdGenericInvoiceHeaderForExport.updateInvoiceHeaderEmailFaxStatus(invoicesForFax, false);
				}

			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "An error appeared wile exporting invoices!");
			}
		}
	}

	/**
	 * Builds consolidated invoices for debtors with consolidated billing by grouping this
	 * schedule's invoices for the unit by debtor. Checked application errors are logged, and any
	 * other Throwable is swallowed without logging. In both cases the method returns the finalized
	 * invoices gathered so far, which may be an empty list.
	 */
	public ArrayList finalizeInvoice(InvoiceJobSchedule invoiceJobSched, InvoiceJobBusinessUnit ijbu, long absLogProcessJobID) throws ServerArchipelException {
		ArrayList allFinalizedInvoices = new ArrayList();
		boolean hasAxaptaDK = false;
		
		try {
			// A failure to read the module flag goes to the handler and leaves the flag false,
			// which skips the resend export below.
			hasAxaptaDK = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "AXAPTADK");

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		try {
			try {
				ArrayList finalInvoices = null;
				// Returns the invoices linked to this schedule for this unit, as set by
				// updateInvoiceJob in generateInvoice.
				ArrayList invoiceHeaders = pdInvoiceHeader.getInvoiceHeadersForSchedule(invoiceJobSched.getID(), ijbu.getBusinessUnit().getID() , false);
				ArrayList invoiceHeadersID = new ArrayList();
				Hashtable consolidateInvoices = new Hashtable();
				ArrayList invoiceFinalizeConsolidate = new ArrayList();
				InvoiceHeader ih;

				for (int k = 0; k < invoiceHeaders.size(); k++) {
					ih = (InvoiceHeader) invoiceHeaders.get(k);
					Customer customer = ih.getCustomer();
					pdCustomer.loadCustomerInfoForInvoice(customer);
					
					// Invoices whose debtor uses consolidated billing are fully loaded and grouped
					// under the debtor object as Hashtable key, so the grouping relies on the
					// debtor's equals and hashCode.
					if ( customer.getDebtor().getCustomerBillingInfo() != null	&& customer.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()) {
						ArrayList invoiceChild = null;
						
						if (consolidateInvoices.containsKey(customer.getDebtor())) {
							invoiceChild = (ArrayList) consolidateInvoices.get(customer.getDebtor());
						} else {
							invoiceChild = new ArrayList();
						}
						
						pdInvoiceHeader.load(ih);
						ih.setCustomer(customer);
						invoiceChild.add(ih);
						consolidateInvoices.put(customer.getDebtor(), invoiceChild);
						
					} else {
						if (ih.getInvoiceBusinessUnit().getID() == ijbu.getBusinessUnit().getID()) {
							invoiceHeadersID.add(new Long(((InvoiceHeader) invoiceHeaders.get(k)).getID()));
						}
					}
				}

				Enumeration debtors = consolidateInvoices.keys();
				// Adds the number of debtors, not the number of grouped invoices; two debtors with
				// five invoices each add 2.
				noOfChildInvoices = noOfChildInvoices + consolidateInvoices.size();

				Customer debtor = null;
				int index = 1;

				InvoiceConsolidatedGenerator invoiceFinalizeConsolid;
				
				while (debtors.hasMoreElements()) {
					debtor = (Customer) debtors.nextElement();
					pdCustomer.loadInfo(debtor);
					pdCustomer.loadCustomerInfoForInvoice(debtor);
					ArrayList childInvoices = (ArrayList)consolidateInvoices.get(debtor);
					// A fresh generator bean per debtor, with its line types initialized before
					// processCustomer, so no generator state carries over between debtors.
					invoiceFinalizeConsolid = Main.getBean(InvoiceConsolidatedGenerator.class);
					invoiceFinalizeConsolid.initializeInvoiceLineTypes();
					invoiceFinalizeConsolidate = invoiceFinalizeConsolid.processCustomer(null, debtor, invoiceJobSched.getInvoiceDate(), invoiceJobSched.getInvoiceJob().getCluster(),
							(invoiceJobSched.getInvoiceJob().getCluster() != null ? invoiceJobSched.getInvoiceJob().getCluster().getInvoiceFrequency()	: invoiceJobSched.getInvoiceJob().getInvoiceFrequency()),
							false, childInvoices, (invoiceJobSched.getTypeRun() == 2), invoiceJobSched.isExportRevenue(),  invoiceJobSched.getID(), invoiceJobSched.isWeekStatistics());

					if (invoiceFinalizeConsolidate != null) {
						allFinalizedInvoices.addAll(invoiceFinalizeConsolidate);
					}

					if (invoiceFinalizeConsolidate != null && invoiceFinalizeConsolidate.size() > 0) {
						try {
							// For each resulting header, the first entry of its export-resend
							// list, if there is one, is exported. An error here is logged and does
							// not stop the debtor loop.
							if (hasAxaptaDK) {
								ArrayList ihList = null;
								InvoiceHeader ihexp = null;
								Iterator ith = invoiceFinalizeConsolidate.iterator();
								
								while (ith.hasNext()) {
									ih = (InvoiceHeader) ith.next();
									ihList = pdInvoiceHeader.getExportResendPostingToAxapta(ih.getID());

									if (ihList != null && ihList.size() > 0) {
										ihexp = (InvoiceHeader) ihList.get(0);
										pdInvoiceHeader.export_AxaptaDK(ihexp);
									}
								}
							}

						} catch (Exception e) {
							ExceptionHandlerServer.handleWithLogOnly(e, res.getString("ExportResendPostingToAxapta failed"));
						}

						// The inherited invoiceFinalization, when present, keeps its first number
						// unless that is still 0, and its last number is overwritten by each
						// debtor's first consolidated invoice.
						if (invoiceFinalization != null) {
							if (index == 1) {
								if (invoiceFinalization.getFirstInvNo() == 0) {
									invoiceFinalization.setFirstInvNo( ((InvoiceHeader) invoiceFinalizeConsolidate.get(0)).getInvoiceNumber());
								}
							}

							invoiceFinalization.setLastInvNo( ((InvoiceHeader) invoiceFinalizeConsolidate.get(0)).getInvoiceNumber());
						}
					}
				}

				return allFinalizedInvoices;
			} catch (ServerArchipelException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Finalize Invoices from InvoiceJOB ");
				return allFinalizedInvoices;
			}
		} catch (Throwable e) {
			return allFinalizedInvoices;
		}
	}

	/**
	 * writes summary LOG file per BU
	 */
	public void writeLogOkInvoiceJob(Timestamp startTimestamp, InvoiceJobBusinessUnit ijbu) throws IOException {
		// Nothing is written when the unit has no OK log. Otherwise the start time, the current
		// time, the counts, the incl-VAT total formatted by df and the invoice number range are
		// appended, and the log is ended in the finally block even after a write error.
		IScheduledProcessLogFile logOkForBusinessUnit = null;

		try {
			logOkForBusinessUnit = ijbu.getFileLogOk();
			if (logOkForBusinessUnit != null) {
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("Start_date")	+ " " + startTimestamp);
				Timestamp endTimestamp = new Timestamp(System.currentTimeMillis());
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("End_date") + endTimestamp);
				// The child count is appended only when it is positive; for example, 12 invoices
				// and 0 children print just the invoice count.
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("Number_of_invoices") + ": " + ijbu.getNoOfInvoiceCreated() + (ijbu.getNoOfChildInvoices() > 0	? " " + res.getString("Number_of_child_invoices") + ": " + ijbu.getNoOfChildInvoices(): ""));
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("total_amount_generated")	+ df.format(ijbu.getTotalAmountInclVATforBU()));
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("first_inv_no")	+ ijbu.getFirstInvNo());
				addToLogForInvoiceJob(logOkForBusinessUnit, res.getString("last_inv_no")	+ ijbu.getLastInvNo());
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Finalize Invoices from InvoiceJOB ");

		} finally {
			try {
				if (logOkForBusinessUnit != null) {
					logOkForBusinessUnit.end();
				}

			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
		}
	}

	/**
	 * writes summary LOG file per invoice job
	 */
	public void writeSummary(Timestamp startTimestamp, Hashtable allInvoiceJobSchedForInvJob, String invoiceJobLogDir, long absLogProcessJobID) throws IOException {
		InvoiceJob invoiceJob;
		Iterator it, itIjBu;
		InvoiceJobSchedule invoiceJobSched;
		InvoiceJobBusinessUnit ijbu;
		ArrayList allInvoiceJobSched, invoiceJobBusinessUnit;
		// Only the start time is formatted with this pattern, as day-month-year followed by hour,
		// a literal "h" and minutes, and it goes into each summary's text.
		SimpleDateFormat sdfLog = new SimpleDateFormat("dd-MM-yyyy HH'h'mm");
		Hashtable summaryForInvJob = new Hashtable();
		String emailAddressSummary;
		Enumeration allInvJob = allInvoiceJobSchedForInvJob.keys();
		File fileLogSummary = null;
		ArrayList summaryfiles;
		ScheduledProcessLogFile logSummary = null;
		String logMask = sdfLog.format(startTimestamp);

		// With no jobs at all, a single summary under the code "None_" records the start and the
		// absence of jobs, and nothing is mailed.
		if (allInvoiceJobSchedForInvJob.size() == 0) {
			logSummary = createNewLogFileForInvoiceJob(invoiceJobLogDir, "None_", SUMMARY_FILE_NAME, "", startTimestamp, absLogProcessJobID);
			addToLogForInvoiceJob(logSummary, res.getString("Start_date") + " " + logMask	+ "\n");
			addToLogForInvoiceJob(logSummary, res.getString("No_invoice_job_defined"));
			return;
		}

		// Iterates the jobs in the Hashtable's own order; each key maps to the list of schedules
		// run for that job.
		while (allInvJob.hasMoreElements()) {

			invoiceJob = (InvoiceJob) allInvJob.nextElement();
			// The File form is what gets mailed. The ScheduledProcessLogFile on the next line is
			// written and ended before that file is sent.
			fileLogSummary = createLogFileForInvoiceJob(invoiceJobLogDir, invoiceJob.getCode(), SUMMARY_FILE_NAME, "",	startTimestamp);
			logSummary = createNewLogFileForInvoiceJob(invoiceJobLogDir, invoiceJob.getCode(), SUMMARY_FILE_NAME, "", startTimestamp, absLogProcessJobID);
			addToLogForInvoiceJob(logSummary, res.getString("Invoice_job") + ": " + invoiceJob.getCode() + " "	+ invoiceJob.getDescription());
			addToLogForInvoiceJob(logSummary, res.getString("Start_date") + " "	+ logMask + "\n");
			allInvoiceJobSched = (ArrayList) allInvoiceJobSchedForInvJob.get(invoiceJob);
			it = allInvoiceJobSched.iterator();

			// For each schedule, every unit of its job is printed with the counts and totals that
			// generateInvoice stored on it.
			while (it.hasNext()) {
				invoiceJobSched = (InvoiceJobSchedule) it.next();
				invoiceJobBusinessUnit = invoiceJobSched.getInvoiceJob() .getAllInvoiceJobBusinessUnits();

				if (invoiceJobBusinessUnit != null) {
					itIjBu = invoiceJobBusinessUnit.iterator();

					while (itIjBu.hasNext()) {
						addToLogForInvoiceJob(logSummary, "\n");

						ijbu = (InvoiceJobBusinessUnit) itIjBu.next();
						addToLogForInvoiceJob(logSummary, res.getString("Business_Unit") + ": " + ijbu .getBusinessUnit().getCode() + " " + ijbu.getBusinessUnit() .getDescription());
						addToLogForInvoiceJob(logSummary, res.getString("Number_of_invoices") + ": "	+ ijbu.getNoOfInvoiceCreated());
						addToLogForInvoiceJob(logSummary, res .getString("Number_of_invoices_failed") + " " + ijbu.getNoOfInvoiceFailed());
						addToLogForInvoiceJob(logSummary, res.getString("total_amount_generated") + " "
								+ res.getString("excluding_VAT") + df.format(ijbu.getTotalAmountExclVATforBU()) + " "
								+ res.getString("including_VAT") + df.format(ijbu.getTotalAmountInclVATforBU()));
					}
				}
			}

			try {
				if (logSummary != null) {
					logSummary.end();
				}

			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}

			// Summary files are grouped by the job's summary address. A job without an address is
			// only logged, and nothing is sent for it.
			emailAddressSummary = invoiceJob.getEmailAddressSummary();
			summaryfiles = null;

			if (summaryForInvJob.size() > 0 && emailAddressSummary != null && summaryForInvJob.containsKey(emailAddressSummary)) {
				summaryfiles = (ArrayList) summaryForInvJob.get(emailAddressSummary);
			} else {
				summaryfiles = new ArrayList();
			}

			if (summaryfiles != null) {
				summaryfiles.add(fileLogSummary);
			}

			// Sending goes through sendSummary for each collected address; a sending error is only
			// logged.
			if (emailAddressSummary != null && summaryfiles != null) {
				summaryForInvJob.put(emailAddressSummary, summaryfiles);
				Enumeration emailAddresses = summaryForInvJob.keys();

				try {
					while (emailAddresses.hasMoreElements()) {
						emailAddressSummary = (String) emailAddresses.nextElement();
						sendSummary(session.getCurrentBusinessUnit().getPlant(), emailAddressSummary, (ArrayList) summaryForInvJob.get(emailAddressSummary));
					}
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "Send Summary from InvoiceJOB " + ex.getMessage());
				}
			} else {
				ExceptionHandlerServer.handleWithLogOnly(null, "No  emailAddressSummary from InvoiceJOB defined invoicejobID = " + invoiceJob.getID());
			}
		}
	}

	/**
	 * sends the collected logs per business unit and schedules the next run
	 * of each invoice job
	 */
	public void closeInvoiceJob(ArrayList invoiceJobSchedules, PlantProcess plantprocess ,ScheduledProcessLogFile logProcessInvoiceJob, boolean settingStoreTestInvoiceJob) throws ServerArchipelException {
		try {
			ABSResourceBundle resInvoiceJob = ABSResourceBundle.getBundle("InvoiceJob_Res", session.getLocale());
			InvoiceJobSchedule invoiceJobSchedule;
			InvoiceJobBusinessUnit ijbu;
			ArrayList<ScheduledProcessLogFile> files;
			Iterator it1 = invoiceJobSchedules.iterator();

			while (it1.hasNext()) {
				invoiceJobSchedule = (InvoiceJobSchedule) it1.next();
				Iterator it2 = invoiceJobSchedule.getInvoiceJob().getAllInvoiceJobBusinessUnits().iterator();

				while (it2.hasNext()) {
					ijbu = (InvoiceJobBusinessUnit) it2.next();

					// The key has to match the one built in generateInvoice: address, then "||",
					// then the unit ID.
					if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID())) {
						files = filesPerBU.get(ijbu.getEmailAddress() + "||" + ijbu.getID());
						sendLogs(ijbu.getBusinessUnit().getPlant(), ijbu.getEmailAddress(), files);
					}
				}
			}

			Iterator it = invoiceJobSchedules.iterator();

			while (it.hasNext()) {
				invoiceJobSchedule = (InvoiceJobSchedule) it.next();
				logProcessInvoiceJob.addMessageLinePlusNewLine(resInvoiceJob.getString("titleInvoiceJob") + " " + invoiceJobSchedule.getInvoiceJob().getCode() + " " + resInvoiceJob.getString("msgStep4") + " " + resInvoiceJob.getString("msgStartAt") + " " + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
				InvoiceFrequency invFreq = null;
				int jobDay = 0;
				// The job's billing frequency, taken from the cluster first, is loaded here and
				// used by setNextDates for in-advance periods. The run frequency chosen below
				// advances the processing, invoice, cut-off and period dates.
				InvoiceFrequency invoiceJobFreq = (invoiceJobSchedule.getInvoiceJob().getCluster() != null ? invoiceJobSchedule.getInvoiceJob().getCluster().getInvoiceFrequency() : invoiceJobSchedule.getInvoiceJob().getInvoiceFrequency());
				pdInvoiceFrequency.load(invoiceJobFreq);

				if (invoiceJobSchedule.getTypeRun() == 0) {
					invFreq = invoiceJobSchedule.getInvoiceJob().getSimulationRunFrequency();
				} else {
					invFreq = invoiceJobSchedule.getInvoiceJob().getGenerationRunFrequency();
				}

				if (invFreq != null) { // otherwise it's a one time job
					pdInvoiceFrequency.load(invFreq);
					InvoiceJobSchedule invoiceJobSchedule_New;

					if (invoiceJobSchedule.getTypeRun() == 0) {
						jobDay = invoiceJobSchedule.getInvoiceJob( ).getSimulationRunJobDay();
					} else {
						jobDay = invoiceJobSchedule.getInvoiceJob() .getGenerationRunJobDay();
					}

					if (invoiceJobSchedule.isAutoScheduleNextRun()	&& invoiceJobSchedule.getInvoiceJob().isActive()) {
						invoiceJobSchedule_New = new InvoiceJobSchedule();
						invoiceJobSchedule_New.setInvoiceJob(invoiceJobSchedule.getInvoiceJob());
						// Processing dates move by the run frequency ID and then snap to the job
						// day; see getNextProcessingDate.
						invoiceJobSchedule_New.setProcessingDate(getNextProcessingDate(invoiceJobSchedule.getProcessingDate(), jobDay, (int) invFreq .getID()));
						invoiceJobSchedule_New.setTypeRun(invoiceJobSchedule.getTypeRun());
						invoiceJobSchedule_New.setPriority(invoiceJobSchedule .getPriority());
						// The new schedule starts with status 1; updateStatus gives finished
						// simulation schedules status 5.
						invoiceJobSchedule_New.setStatus((byte) 1);
						invoiceJobSchedule_New.setAutoScheduleNextRun( invoiceJobSchedule.isAutoScheduleNextRun());
						invoiceJobSchedule_New.setExportRevenue(invoiceJobSchedule.isExportRevenue());
						invoiceJobSchedule_New.setWeekStatistics(invoiceJobSchedule.isWeekStatistics());
						invoiceJobSchedule_New.setClientInvoices( invoiceJobSchedule.isClientInvoices());
						invoiceJobSchedule_New.setResidentialServices( invoiceJobSchedule.getResidentialServices());

						// Invoice type 1 advances only the cut-off by one frequency step and
						// clears all period dates. Type 2 handles the from and to dates, and type
						// 3 handles the in-advance periods and recomputes the weeks in advance.
						// Any other type sets no dates here.
						switch (invoiceJobSchedule.getInvoiceJob() .getInvoiceType()) {
						case 1:
							invoiceJobSchedule_New.setCutOffDate(invFreq .getNextDateForFrequency( invoiceJobSchedule.getCutOffDate(), 1));
							invoiceJobSchedule_New.setFromDate(null);
							invoiceJobSchedule_New.setToDate(null);
							invoiceJobSchedule_New.setFromDateNextPeriod(null);
							invoiceJobSchedule_New.setToDateNextPeriod(null);
							invoiceJobSchedule_New.setWeeksInAdvance((short) 0);
							invoiceJobSchedule_New.setCorrections(false);
							invoiceJobSchedule_New .setGenerateCreditInvoice( false);
							break;
						case 2:
							invoiceJobSchedule_New.setCutOffDate(null);
							
							// When settingStoreTestInvoiceJob is set and the job's frequency, or
							// the cluster's when the job has none, equals the simulation run
							// frequency, the period always moves to the day after the old to date.
							// Otherwise it moves only when the old next-period end lies before the
							// new processing date; in every other case the old period is kept.
							if ( settingStoreTestInvoiceJob
									&& (invoiceJobSchedule.getInvoiceJob ( ).getInvoiceFrequency() != null
											&& invoiceJobSchedule
											.getInvoiceJob()
											.getInvoiceFrequency()
											.equals( invoiceJobSchedule
													.getInvoiceJob()
													.getSimulationRunFrequency()) || invoiceJobSchedule
													.getInvoiceJob()
													.getInvoiceFrequency() == null
													&& invoiceJobSchedule
													.getInvoiceJob()
													.getCluster() != null
													&& invoiceJobSchedule
													.getInvoiceJob()
													.getCluster()
													.getInvoiceFrequency() != null
													&& invoiceJobSchedule
													.getInvoiceJob ( )
													.getCluster()
													.getInvoiceFrequency()
														.equals( invoiceJobSchedule
																.getInvoiceJob()
																.getSimulationRunFrequency()))) {

								invoiceJobSchedule_New.setFromDate( ABSUtil.getDatePlusDays( invoiceJobSchedule.getToDate(),  1));
								invoiceJobSchedule_New .setToDate (invFreq .getNextDateForFrequency( invoiceJobSchedule.getToDate(), 1));

							} else {
								if (ABSUtil.compareSQLDates(invoiceJobSchedule .getToDateNextPeriod(), invoiceJobSchedule_New .getProcessingDate()) < 0) {
									invoiceJobSchedule_New .setFromDate( ABSUtil.getDatePlusDays(	invoiceJobSchedule.getToDate(), 1));
									invoiceJobSchedule_New .setToDate (invFreq .getNextDateForFrequency( invoiceJobSchedule.getToDate(), 1));

								} else {
									invoiceJobSchedule_New .setFromDate ( invoiceJobSchedule.getFromDate());
									invoiceJobSchedule_New .setToDate( invoiceJobSchedule.getToDate ());

								}
							}
							invoiceJobSchedule_New.setFromDateNextPeriod(null);
							invoiceJobSchedule_New.setToDateNextPeriod(null);
							invoiceJobSchedule_New.setWeeksInAdvance((short) 0);
							invoiceJobSchedule_New.setCorrections(false);
							invoiceJobSchedule_New .setGenerateCreditInvoice( false);
							break;

						case 3:
							invoiceJobSchedule_New.setCutOffDate(null);
							invoiceJobSchedule_New.setFromDate(null);
							invoiceJobSchedule_New.setToDate(null);
							if ( settingStoreTestInvoiceJob
									&& (invoiceJobSchedule.getInvoiceJob ( ).getInvoiceFrequency() != null
											&& invoiceJobSchedule
											.getInvoiceJob()
											.getInvoiceFrequency()
											.equals( invoiceJobSchedule
													.getInvoiceJob()
													.getSimulationRunFrequency()) || invoiceJobSchedule
													.getInvoiceJob()
													.getInvoiceFrequency() == null
													&& invoiceJobSchedule
													.getInvoiceJob()
													.getCluster() != null
													&& invoiceJobSchedule
													.getInvoiceJob()
													.getCluster()
													.getInvoiceFrequency() != null
													&& invoiceJobSchedule
													.getInvoiceJob()
													.getCluster()
													.getInvoiceFrequency()
														.equals( invoiceJobSchedule
																.getInvoiceJob()
																.getSimulationRunFrequency()))) {


								// Same rule as for type 2, applied to the next-period dates
								// through setNextDates.
								setNextDates(invoiceJobSchedule_New, invoiceJobFreq, invoiceJobSchedule.getToDateNextPeriod());

							} else {
								if (ABSUtil.compareSQLDates(invoiceJobSchedule .getToDateNextPeriod(), invoiceJobSchedule_New .getProcessingDate()) < 0) {

									setNextDates(invoiceJobSchedule_New, invoiceJobFreq, invoiceJobSchedule.getToDateNextPeriod());

								} else {
									
									invoiceJobSchedule_New.setFromDateNextPeriod(invoiceJobSchedule.getFromDateNextPeriod());
									invoiceJobSchedule_New.setToDateNextPeriod(invoiceJobSchedule.getToDateNextPeriod());
								}
							}
							// Weeks in advance is recomputed from the new next-period dates; see
							// getNoOfWeeksInBetween.
							invoiceJobSchedule_New.setWeeksInAdvance((short) getNoOfWeeksInBetween(invoiceJobSchedule_New));
							invoiceJobSchedule_New.setCorrections( invoiceJobSchedule.isCorrections());
							invoiceJobSchedule_New .setGenerateCreditInvoice( invoiceJobSchedule.isGenerateCreditInvoice( ));
							break;
						}
						// The invoice date advances by one step of the run frequency, and the
						// timestamps, counts and totals start empty before the new schedule is
						// stored.
						invoiceJobSchedule_New .setInvoiceDate( invFreq.getNextDateForFrequency( invoiceJobSchedule.getInvoiceDate(),1));
						invoiceJobSchedule_New.setStartTimestamp(null);
						invoiceJobSchedule_New.setEndTimestamp(null);
						invoiceJobSchedule_New.setInvoiceCreated(0);
						invoiceJobSchedule_New.setInvoiceFailed(0);
						invoiceJobSchedule_New.setTotalValueExclVAT(0);
						invoiceJobSchedule_New.setTotalValueInclVAT(0);
						pdInvoiceJobSchedule.create(invoiceJobSchedule_New);
					}
				}
				updateStatus(invoiceJobSchedule);

			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Close InvoiceJob for InvoiceJOB ");
		}
	}

	/**
	 * Only simulation runs get status 5 here; schedules of other run types keep their status.
	 */
	public void updateStatus(InvoiceJobSchedule invoiceJobSchedule) throws ServerArchipelException {
		if (invoiceJobSchedule.getTypeRun() == 0) {
			pdInvoiceJobSchedule.updateStatus(5, invoiceJobSchedule.getID());
		}
	}

	/**
	 * Sends the log files of a business unit to the given e-mail address.
	 */
	public void sendLogs(Plant plant, String toEmail, ArrayList filesToSend) throws ServerArchipelException {
		try {
			// The setting is loaded once per instance and then reused for later units, so the
			// plant argument matters only for that first load.
			if (emailSetting == null) {
				// check if there is an email setup for
				// DocumentType.DOC_INVOICE_JOB_CHECKLIST!
				emailSetting = getEmailSetting(plant);
			}
			
			// Without a setting nothing is sent, and the reason is only logged.
			if (emailSetting == null) {
				ExceptionHandlerServer.handleWithLogOnly(new Exception(),	"Failed to get email settings of type DOC_INVOICE_JOB_CHECKLIST for plant_id =  "	+ plant.getID() + " ! Logs will not be sent!");
				return;
			}

			boolean error = false;
			ArrayList<String> listFilesToSend = new ArrayList<>();
			String fileNameToSend = "";
			
			// Each name is resolved as folder, a separator, then the name plus ".log". The first
			// missing or unreadable file ends the check, and the whole mail is skipped with that
			// file named in the logged message.
			for (int j = 0; filesToSend != null && j < filesToSend.size(); j++) {
				fileNameToSend = ((ScheduledProcessLogFile) filesToSend.get(j)).getLogFileName();
				File file = new File(folder + File.separatorChar + fileNameToSend + ".log");
				
				if (!file.exists() || !file.canRead()) {
					error = true;
					break;
				}
				
				listFilesToSend.add(folder + File.separatorChar  + fileNameToSend + ".log");
			}

			if (error) {
				throw new Exception(fileNameToSend + " doesn't exist or cannot be read!");
			}

			// The unit address is the recipient, while CC and BCC come from the setting;
			// EmailInvoicesProcess turns each string into an address array.
			String[] to = EmailInvoicesProcess.getEmailAddresses(toEmail);
			String[] cc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToCC());
			String[] bcc = EmailInvoicesProcess.getEmailAddresses(emailSetting.getToBCC());
			String[] fileVector = null;

			// With no files the attachment array stays null.
			if (listFilesToSend.size() > 0) {
				fileVector = new String[listFilesToSend.size()];
				for (int i = 0; i < listFilesToSend.size(); i++) {
					fileVector[i] = (String) listFilesToSend.get(i);
				}
			}

			// A non-zero delay from the setting pauses this thread for that many milliseconds
			// before sending.
			if (emailSetting.getDelay() != 0) {
				Thread.sleep(emailSetting.getDelay());
			}

			mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(), fileVector);

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Send Logs from InvoiceJOB " + ex.getMessage());
		}
	}

	/**
	 * Advances a processing date by the interval of a frequency ID and then moves it to the
	 * configured job day. IDs 10 to 80 add weeks, 105 adds 15 days and 110 to 171 add months. An
	 * unknown ID keeps the date, and a null date is returned as null.
	 */
	private Date getNextProcessingDate(Date currentDate, int jobDay, int invoiceFrequencyID) {
		if (currentDate == null) {
			return currentDate;
		}

		Date newProcessingDate = currentDate;

		switch (invoiceFrequencyID) {
		case 10:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 1);
			break;
		case 20:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 2);
			break;
		case 30:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 3);
			break;
		case 40:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 4);
			break;
		case 45: {
			// Adds as many weeks as the following month has days on the current weekday; for
			// example, a Monday whose next month has five Mondays moves five weeks on.
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			int day = cal.get(Calendar.DAY_OF_WEEK);
			int noOfDays = ABSUtil.getNoOfWeekdayOfMonth(ABSUtil.getDatePlusMonths(currentDate, 1), day);
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, noOfDays);

			break;
		}
		case 50:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 8);
			break;
		case 60:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 12);
			break;
		case 65:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 16);
			break;
		case 70:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 26);
			break;
		case 80:
			newProcessingDate = ABSUtil.getDatePlusWeeks(currentDate, 52);
			break;
		case 105:
			newProcessingDate = ABSUtil.getDatePlusDays(currentDate, 15);
			break;
		case 110:
		case 111:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 1);
			break;
		case 115:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 1);
			break;
		case 120:
		case 121:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 2);
			break;
		case 130:
		case 131:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 3);
			break;
		case 140:
		case 141:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 4);
			break;
		case 160:
		case 161:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 6);
			break;
		case 170:
		case 171:
			newProcessingDate = ABSUtil.getDatePlusMonths(currentDate, 12);
			break;
		default:
		}

		// Job days 1 to 7 choose a weekday. Calendar numbers Sunday as 1, so job day d targets
		// weekday d + 1. Job day 7 first moves the date a week on unless the current date is a
		// Sunday, and then becomes Sunday.
		if (jobDay > 0 && jobDay < 8) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			int day = cal.get(Calendar.DAY_OF_WEEK); // Sunday - 1

			if (jobDay == 7) {
				if (day > 1) {
					newProcessingDate = ABSUtil.getDatePlusWeeks( newProcessingDate, 1);
				}
				jobDay = 0;
			}

			// Starting from a Wednesday (4), job day 2 targets 3, a Tuesday, and the date is kept.
			// Job day 5 targets 6, a Friday, which is later than Wednesday, so the date goes back
			// one week.
			newProcessingDate = ABSUtil.getDateFromYearWeekDay( ABSUtil.getYearNumberOfWeek(newProcessingDate), ABSUtil.getWeekNumber( newProcessingDate), jobDay + 1);
			// job day lies after the current weekday, so go back one week
			if (jobDay + 1 > day) {
				newProcessingDate = ABSUtil.getDatePlusWeeks(newProcessingDate, -1);
			}
		} else if (jobDay > 7 && jobDay < 13) { // 8,9,10 -> forward, 11,12 -> backward
			// From the last day of the week, job day 8 lands two days before, 9 one day before and
			// 10 on that day. Jobs days 11 and 12 add one or two days and then go back a week,
			// landing six and five days before.
			newProcessingDate = ABSUtil.getDateABSLastDayOfWeek(newProcessingDate);
			newProcessingDate = ABSUtil.getDatePlusDays(newProcessingDate, jobDay - 10);
			if (jobDay > 10) {
				newProcessingDate = ABSUtil.getDatePlusWeeks(newProcessingDate, -1);
			}
		} else if (jobDay >= 100) {
			// based on the last day of the previous month
			newProcessingDate = ABSUtil.getLastMonthDate( ABSUtil.getYearNumber(newProcessingDate), ABSUtil.getMonthNumber(newProcessingDate) - 1);

			// Job days 100, 101 and 102 land two, one and zero days before that month end. Job
			// days 103 and 104 add one or two days and then step back a month, 105 and 106 go back
			// one and two weeks, and higher values keep the month end.
			if (jobDay < 105) {
				newProcessingDate = ABSUtil.getDatePlusDays( newProcessingDate, jobDay - 102);

				if (jobDay > 102) {
					newProcessingDate = ABSUtil.getDatePlusMonths( newProcessingDate, -1);
				}
			} else if (jobDay == 105) {
				newProcessingDate = ABSUtil.getDatePlusDays( newProcessingDate, -7);
			} else if (jobDay == 106) {
				newProcessingDate = ABSUtil.getDatePlusDays(newProcessingDate, -14);
			}
		}

		return newProcessingDate;
	}

	/**
	 * Counts the weeks from the week that holds the next-period start to the week of the last week
	 * end before the next-period end. Each week number is paired with its own week-based year, so
	 * a period crossing a year boundary is counted across it.
	 */
	private int getNoOfWeeksInBetween(InvoiceJobSchedule invoiceJobSchedule) {
		int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek( invoiceJobSchedule.getFromDateNextPeriod());
		int nextPeriodStartWeek = ABSUtil.getWeekNumber(invoiceJobSchedule .getFromDateNextPeriod());
		Date prevWeekend = ABSUtil .getPrevEndOfWeekBeforeDate(invoiceJobSchedule .getToDateNextPeriod());
		int nextPeriodEndYear = ABSUtil .getYearNumberOfWeek(prevWeekend);
		int nextPeriodEndWeek = ABSUtil.getWeekNumber(prevWeekend);
		int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween( nextPeriodStartYear, nextPeriodStartWeek, nextPeriodEndYear, nextPeriodEndWeek);

		return noOfWeeksInBetween;
	}

	/**
	 * Must be set before generateInvoice, which builds every log file name from this value.
	 */
	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	/**
	 * Sends the summary files of the invoice jobs to the given e-mail address.
	 */
	public void sendSummary(Plant plant, String toEmail, ArrayList filesToSend) throws ServerArchipelException {

		try {

			// Unlike sendLogs, this reloads the setting on every call and so also reconfigures
			// mailSender for the given plant.
			emailSetting = getEmailSetting(plant);

			// A missing setting, or a missing or unreadable file, throws an exception without a
			// message, which is caught and logged, and nothing is sent.
			if (emailSetting == null) {

				throw new Exception();
			}

			boolean error = false;
			ArrayList listFilesToSend = new ArrayList();

			for (int j = 0; filesToSend != null && j < filesToSend.size(); j++) {

				// Entries are File objects, such as the summaries from writeSummary, and are
				// attached by absolute path.
				String fileNameToSend = ((File) filesToSend.get(j)).getAbsolutePath();
				File file = new File(fileNameToSend);

				if (!file.exists() || !file.canRead()) {

					error = true;

					break;
				}

				listFilesToSend.add(fileNameToSend);
			}

			if (error) {

				throw new Exception();
			}

			String[] to = EmailInvoicesProcess.getEmailAddresses(toEmail);
			String[] cc = EmailInvoicesProcess.getEmailAddresses(emailSetting .getToCC());
			String[] bcc = EmailInvoicesProcess .getEmailAddresses(emailSetting.getToBCC());
			String[] fileVector = null;

			if (listFilesToSend.size() > 0) {

				fileVector = new String[listFilesToSend.size()];

				for (int i = 0; i < listFilesToSend.size(); i++) {

					fileVector[i] = (String) listFilesToSend.get(i);
				}
			}

			// Turns on the sender's debug flag, which stays on for later sends through this shared
			// instance.
			mailSender.setDebug(true);
			mailSender.sendEmail(to, cc, bcc, emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBody(), fileVector);

		} catch (Exception ex) {

			ExceptionHandlerServer.handleWithLogOnly(ex, "Send Summary from InvoiceJOB " + ex.getMessage());

		}

	}

	/**
	 * Loads the e-mail setting for the plant and configures the mail sender
	 * with the plant's mail server settings.
	 * 
	 * @param plant
	 * @return the e-mail setting, or null if none is defined
	 * @throws ServerArchipelException
	 */
	public EmailSetting getEmailSetting(Plant plant) throws ServerArchipelException {
		try {
			// Replaces the shared res field with the SendInvoice_Res bundle, so later res lookups
			// on this instance use this bundle.
			res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());
			String smtpServerName = null;
			int mailPort = 0;
			String mailUserName = null;
			String mailUserPass = null;
			boolean emailViaSecureSMTPs = false;

			// Retrieve email parameters
			String systemSetting = "SMTPSERVERNAME";
			// Each required setting comes with a message naming it. A null server, user name or
			// password, or a port of 0, throws that message, which is logged, and the method then
			// returns the emailSetting field unchanged.
			String msg = res.getString("System_Setting") + " " + systemSetting + " " + res.getString("for_plant") + " " + plant.getCode() + " " + res.getString("not_defined_process");

			smtpServerName = AppServer.getInstance().getStringSettingValue( plant, systemSetting);

			if (smtpServerName == null) {
				throw new Exception(msg);
			}

			systemSetting = "MAILUSERNAME";
			msg = res.getString("System_Setting") + " " + systemSetting + " " + res.getString("for_plant") + " " + plant.getCode() + " " + res.getString("not_defined_process");

			mailUserName = AppServer.getInstance().getStringSettingValue(plant, systemSetting);

			if (mailUserName == null) {
				throw new Exception(msg);
			}

			systemSetting = "MAILUSERPASSWORD";
			msg = res.getString("System_Setting") + " " + systemSetting + " " + res.getString("for_plant") + " " + plant.getCode() + " " + res.getString("not_defined_process");

			mailUserPass = AppServer.getInstance().getStringSettingValue( plant, systemSetting);

			if (mailUserPass == null) {
				throw new Exception(msg);
			}

			systemSetting = "MAILPORT";
			msg = res.getString("System_Setting") + " " + systemSetting + " " + res.getString("for_plant") + " " + plant.getCode() + " " + res.getString("not_defined_process");

			mailPort = AppServer.getInstance().getIntSettingValue(plant, systemSetting);

			if (mailPort == 0) {
				throw new Exception(msg);
			}

			emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

			SelectionCriteria sc = new SelectionCriteria();

			// Exactly one e-mail setting for this plant and document type must exist; with none or
			// several, the method returns null before touching mailSender.
			sc.addCondition("PLANT_ID", 1, plant.getID(), 9);
			sc.addCondition("documentType", 1, 6L, 9);

			ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);

			if (alEmailSettings != null && alEmailSettings.size() == 1) {

				emailSetting = (EmailSetting) alEmailSettings.get(0);

			} else {
				return null;
			}

			// The mail sender is configured only after the system settings and the single e-mail
			// setting have all been found.
			mailSender.setSmtpServer(smtpServerName);
			mailSender.setMailPort(mailPort);
			mailSender.setUserName(mailUserName);
			mailSender.setPassword(mailUserPass);
			mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "getEmailSetting from InvoiceJOB " + ex.getMessage());
		}
		return emailSetting;
	}

	/**
	 * Returns the day before the given date, using today when the date is null, or null when no
	 * frequency is given. For example, an in-advance period starting on the first of a month gets
	 * the last day of the previous month as cut-off.
	 */
	private Date getDefaultCutOffDate(InvoiceFrequency invoiceFrequency, Date date) {
		if (date == null) {
			date = new Date(System.currentTimeMillis());
		}

		if (invoiceFrequency == null) {
			return null;
		}

		return ABSUtil.getDatePlusDays(date, -1);
	}

	public Hashtable<String, ArrayList<ScheduledProcessLogFile>> getFilesPerBU() {
		return filesPerBU;
	}

	/**
	 * Replacing the map lets a caller share one map across instances, so logs collected by several
	 * generators can be sent by a single closeInvoiceJob.
	 */
	public void setFilesPerBU(Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU) {
		this.filesPerBU = filesPerBU;
	}

	/**
	 * Sets the directory that sendLogs resolves log names against; generateInvoice overwrites it
	 * for each unit.
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}

	/**
	 * The new in-advance period starts the day after the old one ended and ends one frequency step
	 * after the old end. For frequency number 110, that end moves to the last day of its month.
	 */
	private void setNextDates(InvoiceJobSchedule invoiceJobSchedule_New, InvoiceFrequency invoiceJobFreq, Date toDateNextPeriod) {
		invoiceJobSchedule_New.setFromDateNextPeriod(ABSUtil.getDatePlusDays( toDateNextPeriod, 1));
		invoiceJobSchedule_New.setToDateNextPeriod(invoiceJobFreq.getInvoiceFrequencyNumber() == 110 ? ABSUtil
				.getDateLastDayOfMonth(invoiceJobFreq.getNextDateForFrequency( toDateNextPeriod, 1)) : invoiceJobFreq .getNextDateForFrequency(toDateNextPeriod, 1));

	}
}
