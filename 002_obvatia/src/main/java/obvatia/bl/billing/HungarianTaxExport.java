/*
 * Sends invoices to the Hungarian tax service through a REST client, either for a plant run by the
 * scheduler or for a chosen set of invoice IDs resent by a user. Both entry points first build the
 * client from the plant's tax export settings, then collect regular, consolidated and credit
 * invoices as request DTOs, adding tax lines, lines in Hungarian, plant-currency amounts for
 * non-HUF invoices and per-line export records. The lists are sent in chunks of at most 100; each
 * chunk first obtains an unexpired token, and each invoice of a sent chunk gets a header export
 * record holding the call's outcome and request number. Progress goes to a callback listener for
 * resends and to a scheduled log file for scheduler runs, and the request sequence number is
 * written back after each list is sent.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceHeaderTaxExport;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineTaxExport;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.ws.taxhu.clientrestws.RestClientTaxHU;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the client, settings and session fields
 * below belong to one export run and are not shared between runs.
 */
@Service
@Scope("prototype")
public class HungarianTaxExport implements MethodObject {

	/**
	 * Captured when the instance is constructed; the resend path and the fallbacks for a missing
	 * plant process read the current business unit's plant from it.
	 */
	private Session session = AppServer.getCurrentSession();
	private ABSResourceBundle res;
	/**
	 * Stays null when the plant's settings cannot be loaded; both entry points test for null to
	 * detect a plant that is not set up for this export.
	 */
	private RestClientTaxHU wsClient;
	private BillingService billingService;

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDInvoiceLineTaxExport pdInvoiceLineTaxExport;
	private IPDInvoiceHeaderTaxExport pdInvoiceHeaderTaxExport;
	private IPDCountry pdCountry;
	private IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
	private IPDCurrency pdCurrency;
	private IPDPlantTaxExportSettings pdPlantTaxExportSettings;
	private IPDPlant pdPlant;
	private IPDInvoiceLineVariousCurrency pdInvoiceLineVariousCurrency;
	private IPDLanguage pdLanguage;

	/**
	 * Holds the loaded settings, including the request sequence number that is copied into each
	 * invoice's header export record.
	 */
	private PlantTaxExportSettings plantTaxExportSettings;

	/**
	 * Largest number of invoices sent in one manageInvoices call.
	 */
	private static final int EXPORTED_INVOICE_LIST_SIZE = 100;

	/**
	 * Runs after construction and injection, so the resource bundle and a client for the session's
	 * plant exist before any public method is called.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {

		// Messages are looked up in the session user's language.
		res = ABSResourceBundle.getBundle("HungarianTaxExport_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
		initWebServiceClient();
	}

	/**
	 * Builds the client for the plant of the session's current business unit, as used by the
	 * resend path.
	 */
	public void initWebServiceClient() {
		initWebServiceClient(session.getCurrentBusinessUnit().getPlant());
	}

	private void initWebServiceClient(Plant plant) {

		try {
			// Settings are loaded for the given plant; the scheduler reloads them for the plant
			// it runs for.
			pdPlant.load(plant);
			plantTaxExportSettings = billingService.genericLoad(plant.getID(), PlantTaxExportSettings.class);
			plantTaxExportSettings.setPlantCode(plant.getCode());
			wsClient = new RestClientTaxHU(plantTaxExportSettings, plant);
		} catch (ServerArchipelException e) {
			// A settings load failure is not rethrown; the null client is how callers learn the
			// plant is not configured.
			wsClient = null;
		}
	}

	/**
	 * Runs in a new transaction that is committed on return, separate from the caller's.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doProcessForResend(CallbackObject callback, List<Long> invoiceIDsList) throws ServerArchipelException {

		// Checked before any invoice is read, so an unconfigured plant fails fast with a localized
		// message.
		if (wsClient == null) {
			throw new ServerArchipelException(res.getString("msgErrorPlantNotConfiguredForUsingHUTaxExport"));
		}

		ProxyCallbackProgressListener proxyPL = null;
		try {
			proxyPL = new ProxyCallbackProgressListener(callback);

			if (invoiceIDsList != null) {
				// Progress is only started when IDs are given.
				proxyPL.startProcess();
			}

			// A null plant process selects the resend queries filtered by the given IDs; normal
			// invoices are regular plus consolidated ones.
			List<DTOManageInvoiceRequest> normalInvoiceList = processNormalInvoicesForExport(null, invoiceIDsList);
			List<DTOManageInvoiceRequest> creditInvoiceList = processCreditInvoiceList(null, invoiceIDsList);

			// Worked example: 250 normal and 30 credit invoices give 3 + 1 = 4 units; with no
			// invoices at all the bar still gets 1 unit.
			if (invoiceIDsList != null) {
				// The bar counts one unit per service call, or one when nothing is left to export.
				proxyPL.setNoOfUnitsBar(Math.max(1, getNumberOfServiceCalls(normalInvoiceList.size()) + getNumberOfServiceCalls(creditInvoiceList.size())));
			}

			if (normalInvoiceList.isEmpty() && creditInvoiceList.isEmpty()) {
				if (proxyPL != null) {
					proxyPL.incrementBar();
					proxyPL.setWarningMessage(res.getString("msgNoMoreNotExportedInvoices"));
					proxyPL.endProcess(session);
				}
				return;
			}

			// Normal invoices are sent before credit invoices, each list in its own chunked
			// sequence.
			splitAndProcessRequest(proxyPL, normalInvoiceList, null, null);
			splitAndProcessRequest(proxyPL, creditInvoiceList, null, null);

		} catch (Exception e) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(res.getString("msgError") + " " + e.getMessage());
			}
			ExceptionHandlerServer.handle(e, res.getString("msgError"));
		} finally {
			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}

	/**
	 * Ceiling of size divided by the chunk size: 250 gives 2 + 1 = 3, 200 gives 2 + 0 = 2, 0 gives
	 * 0.
	 */
	private int getNumberOfServiceCalls(int size) {
		return size / EXPORTED_INVOICE_LIST_SIZE + (size % EXPORTED_INVOICE_LIST_SIZE == 0 ? 0 : 1);
	}

	/**
	 * Sends the list in chunks of at most EXPORTED_INVOICE_LIST_SIZE; exactly one of proxyPL and
	 * logProcessing is expected to be set by the caller, the other null.
	 */
	public void splitAndProcessRequest(ProxyCallbackProgressListener proxyPL, List<DTOManageInvoiceRequest> invoiceList, ScheduledProcessLogFile logProcessing, PlantProcess plantprocess)
			throws Exception {
		
		// An empty list returns here, before the try, so no service call is made and the sequence
		// number is not written.
		if (invoiceList.size() <= 0) {
			return;
		}
		
		try {
			
			// Lists of 1 to 99 invoices go in one call; a list of exactly 100 takes the loop below
			// with a single chunk.
			if (invoiceList.size() < EXPORTED_INVOICE_LIST_SIZE) {
				callManageInvoiceService(plantprocess, logProcessing, invoiceList, proxyPL);

			} else {

				int numberOfServiceCalls = invoiceList.size() / EXPORTED_INVOICE_LIST_SIZE + (invoiceList.size() % EXPORTED_INVOICE_LIST_SIZE == 0 ? 0 : 1);

				// Worked example with 250 invoices: chunks are [0,100), [100,200) and then the
				// last one [200,250), which is cut at the list size instead of a full 100.
				for (int i = 0; i < numberOfServiceCalls; i++) {
					List<DTOManageInvoiceRequest> invoiceSubList = null;

					if (i < numberOfServiceCalls - 1) {
						invoiceSubList = invoiceList.subList(i * EXPORTED_INVOICE_LIST_SIZE, (i + 1) * EXPORTED_INVOICE_LIST_SIZE);

					} else {
						invoiceSubList = invoiceList.subList(i * EXPORTED_INVOICE_LIST_SIZE, invoiceList.size());
					}
					callManageInvoiceService(plantprocess, logProcessing, invoiceSubList, proxyPL);
				}
			}

		} catch (Exception ex) {
			
			// Writes the error to the log or listener before rethrowing; with a log file this ends
			// the log and throws a new exception, which replaces ex.
			endProcessLog(plantprocess, logProcessing, proxyPL, ex.getMessage());
			throw ex;
		} finally {
			/**
			 * always store the request sequence number, also after a failed call
			 */
			self(this).updatereqSeqNoINDB(wsClient.getSettings());
		}
	}

	/**
	 * Runs in its own new committed transaction; the log file is created from the plant process
	 * before the client is rebuilt for that process's plant.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doProcessForScheduler(PlantProcess plantprocess) throws ServerArchipelException {

		ScheduledProcessLogFile logProcessing = null;
		// Tracks whether the log has already been ended, so the catch and finally blocks neither
		// add a second error line nor end it twice.
		boolean logEnded = false;

		try {
			logProcessing = createScheduledProcessLogFile(plantprocess);
			initWebServiceClient(plantprocess.getPlant());

			if (wsClient == null) {
				if (logProcessing != null) {
					logProcessing.addMessageLinePlusNewLine(res.getString("msgErrorPlantNotConfiguredForUsingHUTaxExport"), 3);
					logProcessing.end();
					logEnded = true;
					// The throw is caught by the outer catch below; logEnded is already true, so
					// only the exception handler sees it.
					throw new ServerArchipelException(res.getString("msgErrorPlantNotConfiguredForUsingHUTaxExport"));
				}
				return;
			}

			// A non-null plant process selects the scheduler queries; no ID filter is applied.
			List<DTOManageInvoiceRequest> invoiceList = processNormalInvoicesForExport(plantprocess, null);
			List<DTOManageInvoiceRequest> creditInvoiceList = processCreditInvoiceList(plantprocess, null);

			if (invoiceList.isEmpty() && creditInvoiceList.isEmpty()) {
				// Written at message level 2; in this method error lines use level 3.
				logProcessing.addMessageLinePlusNewLine(res.getString("msgNoMoreNotExportedInvoices"), 2);
				logProcessing.end();
				logEnded = true;
				return;
			}

			try {
				// Listener is null here, so results and errors go only to the log file.
				splitAndProcessRequest(null, invoiceList, logProcessing, plantprocess);
				splitAndProcessRequest(null, creditInvoiceList, logProcessing, plantprocess);
			} catch (Exception ex) {
				// A failing batch has already written its error and ended the log.
				logEnded = true;
				throw ex;
			}
		} catch (Exception e) {
			if (logProcessing != null && !logEnded) {
				logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
			}
			ExceptionHandlerServer.handle(e, res.getString("msgError"));
		} finally {
			if (logProcessing != null && !logEnded) {
				logProcessing.end();
			}
		}
	}

	/**
	 * Invoke manageInvoice for the passed list
	 */
	public void callManageInvoiceService(PlantProcess plantprocess, ScheduledProcessLogFile logProcessing, List<DTOManageInvoiceRequest> invoiceList, ProxyCallbackProgressListener proxyPl)
			throws Exception {

		// The first token is checked for a decoded value before any expiry test; without one, the
		// log path ends the log and throws, while the listener path reports the error and returns
		// without sending.
		HuTaxToken token = wsClient.getToken();

		if (token.getDecodedToken() == null) {
			endProcessLog(plantprocess, logProcessing, proxyPl, token.getErrorCode() + " " + token.getMessage());
			return;
		}
		
		int maxNumberOfTrials = 2;
		
		// request a new token while the received one is already expired
		for (int it = 0; isExpiredToken(token) && it < maxNumberOfTrials; it++, token = wsClient.getToken());
	    
		// Still expired after the retries: the log path ends the log and throws, the listener path
		// closes the progress and throws, and with neither set the method just returns without
		// sending.
		if (isExpiredToken(token)) {
			if (logProcessing != null) {
				logProcessing.addMessageLinePlusNewLine(res.getString("msgTokenExpired"), 3);
				logProcessing.end();
				throw new ServerArchipelException(res.getString("msgTokenExpired"));
			} else {
				if (proxyPl != null) {
					proxyPl.incrementBar();
					proxyPl.setErrorMessage(res.getString("msgTokenExpired"));
					proxyPl.endProcess(session);
					throw new ServerArchipelException(res.getString("msgTokenExpired"));
				}
			}
			return;
		}

		// One call sends the whole chunk, and its single result object carries the status, error
		// code and message for every invoice in it.
		InvoiceHeaderTaxExport invoiceHeaderTaxExportForAllInvoices = wsClient.manageInvoices(invoiceList, token);

		// Status 2 is handled as a failure: with a log file the log ends and the thrown message is
		// looked up in the bundle by the returned error code; with only a listener nothing is
		// thrown and the method goes on to store the result per invoice.
		if (invoiceHeaderTaxExportForAllInvoices.getExportStatus() == 2) {
			if (logProcessing != null) {
				logProcessing.addMessageLinePlusNewLine(invoiceHeaderTaxExportForAllInvoices.getErrorCode() + " " + invoiceHeaderTaxExportForAllInvoices.getMessage(), 3);
				logProcessing.end();
				throw new ServerArchipelException(res.getString(invoiceHeaderTaxExportForAllInvoices.getErrorCode()));
			} else {
				if (proxyPl != null) {
					proxyPl.incrementBar();
					proxyPl.setErrorMessage(invoiceHeaderTaxExportForAllInvoices.getErrorCode() + " " + invoiceHeaderTaxExportForAllInvoices.getMessage());
					proxyPl.endProcess(session);
				}
			}
		}

		// Status 1 is reported as a warning but otherwise treated like a success below.
		if (invoiceHeaderTaxExportForAllInvoices.getExportStatus() == 1) {
			if (logProcessing != null) {
				logProcessing.addMessageLinePlusNewLine(invoiceHeaderTaxExportForAllInvoices.getMessage(), 2);
			}
			if (proxyPl != null) {
				proxyPl.setWarningMessage(invoiceHeaderTaxExportForAllInvoices.getMessage());
			}
		}

		if (invoiceHeaderTaxExportForAllInvoices.getExportStatus() != 2) {
			if (logProcessing != null) {
				getDebugLevel(plantprocess);
				// Debug level 6 lists each exported invoice number; any other level logs only the
				// count and the summed amount.
				if (getDebugLevel(plantprocess) == 6) {
					logProcessing.addMessageLinePlusNewLine(res.getString("msgSuccessfullyExportedInvoices") + " : " + getInvoiceNumbersString(invoiceList), 1);
				} else {
					logProcessing.addMessageLinePlusNewLine(res.getString("msgSuccessfullyExportedNoOfInvoices") + " : " + invoiceList.size(), 1);
					logProcessing.addMessageLinePlusNewLine(res.getString("msgTotalAmountExported") + " : " + getTotalAmountExported(invoiceList), 1);
				}
			}
			if (proxyPl != null) {
				proxyPl.setMessage(res.getString("msgSuccessfullyExportedNoOfInvoices") + " : " + invoiceList.size());
				proxyPl.setMessage(res.getString("msgTotalAmountExported") + " : " + getTotalAmountExported(invoiceList));
			}
		}

		// Runs for every status, so each invoice of the chunk gets a header export record,
		// including after a status 2 reported through the listener.
		updateInvoiceHeaderTaxExportForEachInvoice(invoiceList, invoiceHeaderTaxExportForAllInvoices);

		if (proxyPl != null) {
			proxyPl.incrementBar();
		}
	}

	/**
	 * With a log file the message is written at level 3, the log is ended and an exception is
	 * thrown; otherwise the listener is advanced and closed and the method returns normally.
	 */
	private void endProcessLog(PlantProcess plantprocess, ScheduledProcessLogFile logProcessing, ProxyCallbackProgressListener proxyPl, String message) throws ServerArchipelException {
		if (logProcessing != null) {
			logProcessing.addMessageLinePlusNewLine(message, 3);
			logProcessing.end();
			throw new ServerArchipelException(message);
		} else {
			if (proxyPl != null) {
				proxyPl.incrementBar();
				proxyPl.setErrorMessage(message);
				proxyPl.endProcess(session);
			}
		}
	}

	/**
	 * Reads the plant's DEBUG_LEVEL setting, using the session's plant when no plant process is
	 * given; any failure is only logged and 0 is returned.
	 */
	public int getDebugLevel(PlantProcess plantprocess) {
		Plant p;
		if (plantprocess == null) {

			p = session.getCurrentBusinessUnit().getPlant();
		} else {
			p = plantprocess.getPlant();
		}

		int debugLevel = 0;
		try {
			debugLevel = AppServer.getInstance().getIntSettingValue(p, "DEBUG_LEVEL");
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly("Could not get debug Level");
		}
		return debugLevel;
	}

	/**
	 * Builds "A, B, " and removes the comma before the final space, giving "A, B "; callers pass
	 * the non-empty chunks that splitAndProcessRequest sends.
	 */
	public String getInvoiceNumbersString(List<DTOManageInvoiceRequest> invoiceList) {

		StringBuilder sbl = new StringBuilder("");
		for (DTOManageInvoiceRequest invoice : invoiceList) {
			sbl.append(invoice.getInvoiceNumber() + ", ");
		}
		sbl.deleteCharAt(sbl.length() - 2); // remove the last comma

		return sbl.toString();
	}

	/**
	 * Sums the pay-this amounts as a double and returns String.valueOf of it, so 100.5 and 200
	 * give "300.5".
	 */
	public String getTotalAmountExported(List<DTOManageInvoiceRequest> invoiceList) {

		double totalAmountExported = 0.00;
		for (DTOManageInvoiceRequest invoice : invoiceList) {
			totalAmountExported += invoice.getPayThisAmount();
		}
		return String.valueOf(totalAmountExported);
	}

	/**
	 * The same result object is reused for every invoice: its ID is overwritten with each invoice
	 * header ID and it is stored or created once per invoice, so all invoices of a chunk get the
	 * same status and message.
	 */
	public void updateInvoiceHeaderTaxExportForEachInvoice(List<DTOManageInvoiceRequest> invoiceList, InvoiceHeaderTaxExport invoiceHeaderTaxExportForAllInvoices)
			throws ServerArchipelException {

		for (DTOManageInvoiceRequest invoice : invoiceList) {

			InvoiceHeaderTaxExport invoiceHeaderTaxExport = invoiceHeaderTaxExportForAllInvoices;

			invoiceHeaderTaxExport.setID(invoice.getInvoiceHeaderID());
			// Stores the sequence number currently held in plantTaxExportSettings as text.
			invoiceHeaderTaxExport.setRequestNumber("" + plantTaxExportSettings.getRequestSequenceNR());

			// An existing record is updated instead of duplicated, so a resent invoice keeps one
			// header export record.
			if (pdInvoiceHeaderTaxExport.existsRecord(invoiceHeaderTaxExport.getID())) {
				pdInvoiceHeaderTaxExport.store(invoiceHeaderTaxExport);
			} else {
				pdInvoiceHeaderTaxExport.create(invoiceHeaderTaxExport);
			}
		}
	}

	/**
	 * A token counts as expired unless its validity end lies strictly after the current time, so a
	 * validity end equal to now is already expired.
	 */
	public boolean isExpiredToken(HuTaxToken token) {
		Date currentDate = new Date(System.currentTimeMillis());
		return !token.getTokenValidityTo().after(currentDate); // if validity of
																// token to is
																// before
																// current date
																// then isExpired
																// is returned
	}

	/**
	 * Regular invoices come first in the returned list, followed by consolidated ones; both are
	 * fetched with the same plant process or ID filter.
	 */
	public List<DTOManageInvoiceRequest> processNormalInvoicesForExport(PlantProcess plantprocess, List<Long> invoiceIDsList) throws ServerArchipelException {

		List<DTOManageInvoiceRequest> regularInvoiceList = processRegularInvoice(plantprocess, invoiceIDsList);
		List<DTOManageInvoiceRequest> consolidatedInvoiceList = processConsolidatedInvoiceList(plantprocess, invoiceIDsList);

		List<DTOManageInvoiceRequest> totalList = new ArrayList<>();
		totalList.addAll(regularInvoiceList);
		totalList.addAll(consolidatedInvoiceList);

		return totalList;
	}

	public List<DTOManageInvoiceRequest> processCreditInvoiceList(PlantProcess plantprocess, List<Long> invoiceIDsList) throws ServerArchipelException {

		List<DTOManageInvoiceRequest> creditedInvoiceList = null;
		// The scheduler query and the resend query receive the same kind code, 3, which selects
		// the list processed here.
		if (plantprocess != null) { // created from Scheduler

			creditedInvoiceList = pdInvoiceHeader.getInvoicesForSchedulerHUTaxExport(plantprocess, 3);
		} else { // created from Re-export previously exported
			creditedInvoiceList = pdInvoiceHeader.getInvoicesForResendHUTaxExport(3, invoiceIDsList);
		}

		Language hungarianLanguage = pdLanguage.getLanguageForCode("HU_HU");

		for (DTOManageInvoiceRequest ih : creditedInvoiceList) {

			// Tax lines must be set before processPaymentCurrency, which walks them to fill in
			// per-line VAT amounts.
			ih.setInvoiceTaxLines(pdInvoiceLine.getAllTaxLinesforHUTaxExport(ih.getInvoiceHeaderID()));
			processPaymentCurrency(plantprocess, ih);

			// Lines are fetched using both the credit invoice's header ID and the credited
			// invoice's header ID, with texts in the language whose code is HU_HU.
			List<DTOInvoiceLineRequest> creditedInvLines = pdInvoiceLine.getAllLinesForCreditedInvoicesHUTaxExport(ih.getInvoiceHeaderID(), ih.getCreditedInvoiceInfo().getInvoiceHeaderID(),
					hungarianLanguage.getID());
			ih.setInvoiceLines(creditedInvLines);
			// Export records are keyed by this invoice's header ID, not the credited one.
			createLineTaxExport(ih.getInvoiceHeaderID(), creditedInvLines);
		}
		return creditedInvoiceList;
	}

	/**
	 * Same steps as the credit list, using kind code 2 and the consolidated line query.
	 */
	public List<DTOManageInvoiceRequest> processConsolidatedInvoiceList(PlantProcess plantprocess, List<Long> invoiceIDsList) throws ServerArchipelException {

		List<DTOManageInvoiceRequest> consolidatedInvoiceList = null;
		if (plantprocess != null) { // created from Scheduler

			consolidatedInvoiceList = pdInvoiceHeader.getInvoicesForSchedulerHUTaxExport(plantprocess, 2);
		} else { // created from Re-export previously exported
			consolidatedInvoiceList = pdInvoiceHeader.getInvoicesForResendHUTaxExport(2, invoiceIDsList);
		}

		Language hungarianLanguage = pdLanguage.getLanguageForCode("HU_HU");

		for (DTOManageInvoiceRequest ih : consolidatedInvoiceList) {

			ih.setInvoiceTaxLines(pdInvoiceLine.getAllTaxLinesforHUTaxExport(ih.getInvoiceHeaderID()));
			processPaymentCurrency(plantprocess, ih);
			ih.setInvoiceLines(pdInvoiceLine.getAllLinesForConsolidatedHUTaxExport(ih.getInvoiceHeaderID(), hungarianLanguage.getID()));
			createLineTaxExport(ih.getInvoiceHeaderID(), ih.getInvoiceLines());
		}
		return consolidatedInvoiceList;
	}

	/**
	 * Same steps as the credit list, using kind code 1 and the regular line query.
	 */
	public List<DTOManageInvoiceRequest> processRegularInvoice(PlantProcess plantprocess, List<Long> invoiceIDsList) throws ServerArchipelException {

		List<DTOManageInvoiceRequest> regularInvoiceList = null;
		if (plantprocess != null) { // created from Scheduler
			regularInvoiceList = pdInvoiceHeader.getInvoicesForSchedulerHUTaxExport(plantprocess, 1);
		} else { // created from Re-export previously exported
			regularInvoiceList = pdInvoiceHeader.getInvoicesForResendHUTaxExport(1, invoiceIDsList);
		}

		Language hungarianLanguage = pdLanguage.getLanguageForCode("HU_HU");

		for (DTOManageInvoiceRequest ih : regularInvoiceList) {

			ih.setInvoiceTaxLines(pdInvoiceLine.getAllTaxLinesforHUTaxExport(ih.getInvoiceHeaderID()));
			processPaymentCurrency(plantprocess, ih);
			ih.setInvoiceLines(pdInvoiceLine.getAllLinesForRegularInvoicesHUTaxExport(ih.getInvoiceHeaderID(), hungarianLanguage.getID()));
			createLineTaxExport(ih.getInvoiceHeaderID(), ih.getInvoiceLines());
		}

		return regularInvoiceList;
	}

	/**
	 * Only invoices whose currency code is not HUF are changed; for those, amounts stored in the
	 * plant country's currency replace the VAT values when such records exist.
	 */
	protected void processPaymentCurrency(PlantProcess plantprocess, DTOManageInvoiceRequest ih) throws ServerArchipelException {
		if (!"HUF".equals(ih.getCurrencyCode())) {

			long countryID;
			if (plantprocess == null) {
				// The plant comes from the session for resends and from the plant process for
				// scheduler runs.
				countryID = session.getCurrentBusinessUnit().getPlant().getCountry().getID();
			} else {
				countryID = plantprocess.getPlant().getCountry().getID();
			}

			InvoiceHeaderCurrency invoiceHeaderCurrency = getInvoiceHeaderCurrency(ih.getInvoiceHeaderID(), countryID);

			if (invoiceHeaderCurrency != null) {
				// VAT is derived from the plant-currency totals, for example 1270 pay-this minus
				// 0.4 rounding minus 1000 excluding VAT gives 269.6.
				ih.setInvoiceVatAmountHUF(invoiceHeaderCurrency.getPayThisAmount() - invoiceHeaderCurrency.getRoundingAmount() - invoiceHeaderCurrency.getTotalAmountExclVAT());
				ih.setActualCurrencyDecimals(pdCurrency.getCurrencyDecimals(invoiceHeaderCurrency.getCurrency().getID()));

				for (DTOInvoiceVATSummary taxLine : ih.getInvoiceTaxLines()) {
					InvoiceLineVariousCurrency invoiceLineVariousCurrency = getInvoiceLineVariousCurrency(taxLine.getInvoiceLineID(), countryID);
					// Tax lines with no plant-currency record keep their existing VAT amount.
					if (invoiceLineVariousCurrency != null) {
						taxLine.setVatAmountHUF(invoiceLineVariousCurrency.getVatAmount());
					}
				}
			}
		}
	}

	/**
	 * Creates an export record only for lines that have none yet, so re-exporting the same invoice
	 * adds no duplicates; existing records are left as they are.
	 */
	public void createLineTaxExport(Long invoiceHeaderID, List<DTOInvoiceLineRequest> creditedInvLines) throws ServerArchipelException {
		for (DTOInvoiceLineRequest invoiceLineRequest : creditedInvLines) {
			InvoiceLineTaxExport lineExport = new InvoiceLineTaxExport(invoiceLineRequest.getInvoiceLineID());

			if (!pdInvoiceLineTaxExport.existsInvoiceLineTaxExport(invoiceLineRequest.getInvoiceLineID())) {

				lineExport.setLineNumber(invoiceLineRequest.getLineNumber());
				lineExport.setInvoiceHeaderID(invoiceHeaderID);

				pdInvoiceLineTaxExport.create(lineExport);
			}
		}
	}

	/**
	 * Builds a key from the header ID, the plant country's currency and currency type 2, and loads
	 * into it; no matching row returns null, while other load errors propagate.
	 */
	protected InvoiceHeaderCurrency getInvoiceHeaderCurrency(long invocieHeaderID, long plantCountryID) throws ServerArchipelException {
		long plantCurrencyID = pdCountry.getCurrencyIdForCountry(plantCountryID);
		InvoiceHeaderCurrency invoiceHeaderCurrency = new InvoiceHeaderCurrency(invocieHeaderID);
		invoiceHeaderCurrency.setCurrency(new Currency(plantCurrencyID));
		invoiceHeaderCurrency.setInvoiceCurrencyType(2);
		try {
			pdInvoiceHeaderCurrency.load(invoiceHeaderCurrency);
		} catch (NoDataFoundException e) {
			return null;
		}
		return invoiceHeaderCurrency;
	}

	/**
	 * Same lookup as getInvoiceHeaderCurrency but per invoice line; no matching row returns null.
	 */
	protected InvoiceLineVariousCurrency getInvoiceLineVariousCurrency(long invoiceLineID, long plantCountryID) throws ServerArchipelException {
		long plantCurrencyID = pdCountry.getCurrencyIdForCountry(plantCountryID);
		InvoiceLineVariousCurrency invoiceLineVariousCurrency = new InvoiceLineVariousCurrency(invoiceLineID);
		invoiceLineVariousCurrency.setCurrency(new Currency(plantCurrencyID));
		invoiceLineVariousCurrency.setInvoiceCurrencyType(2);
		try {
			pdInvoiceLineVariousCurrency.load(invoiceLineVariousCurrency);
		} catch (NoDataFoundException e) {
			return null;
		}
		return invoiceLineVariousCurrency;
	}

	public ScheduledProcessLogFile createScheduledProcessLogFile(PlantProcess plantprocess) throws ServerArchipelException {

		// Stays -1 unless the log destination setting is above -1 and not 1 and the plant process
		// has a log job.
		long absLogProcessJobID = -1;
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());

		if (settingLogDestination > -1 && settingLogDestination != 1) {
			AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
		}

		ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(), ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 0,
				absLogProcessJobID, settingLogDestination);
		// Starts the log with an empty line before any message is written.
		logProcessing.addMessageLinePlusNewLine("");

		return logProcessing;

	}
	
	/**
	 * Runs in its own committed transaction so the sequence number is kept even if the calling
	 * transaction fails.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updatereqSeqNoINDB(PlantTaxExportSettings plantTaxExportSettings) throws ServerArchipelException {
		pdPlantTaxExportSettings.updateReqSeqNo(plantTaxExportSettings.getRequestSequenceNR(), plantTaxExportSettings.getID());
	}
}
