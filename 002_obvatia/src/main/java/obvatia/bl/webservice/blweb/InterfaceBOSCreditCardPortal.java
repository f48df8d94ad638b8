/*
 * Applies credit card portal payments to open invoices and books each one as a remit batch, a
 * credit AR transaction and a cash application. processCreditCardPortal loops over the request's
 * entries and, for each invoice, finds or builds the batch (getRemitBatch), finds or builds the
 * credit (getARTransaction), and finds the open debit (getDebitARTransForInvoiceHeader). It then
 * persists them, applies cash and may book an early payment discount as a credit memo. Each
 * invoice is committed or rolled back on its own, and failures are written to a per-run log file.
 * A warning or error code is reported through the web service response.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessCreditCardPortal;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.creditcardportalrequest.CreditCardPortalRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSCreditCardPortal extends InterfaceBOSGenericWebSrv {
	
	//DAL
	private IPDRemitBatch pdRemitBatch;
	/**
	 * Data access objects for AR transaction types, AR transactions and cash applications, used by
	 * the helper methods below alongside pdCustomer and pdPlant from the parent class.
	 */
	private IPDARTransactionType pdARTransactionType;
	private IPDARTransaction pdARTransaction;
	private IPDCashApplication pdCashApplication;
	
	/**
	 * Set once in initialize; false when the module lookup throws, and passed to
	 * initializeWebServiceForUsage at the start of every request.
	 */
	protected boolean hasCREDIT_CARD_PORTAL = false;
	/**
	 * Early payment discounts are booked only when this setting equals 1; if reading it fails it
	 * keeps the default 0, which disables discounts.
	 */
	private int cashApplyEarlyPayDiscount;
	/**
	 * Upper limit for a computed early payment discount amount; stays 0 if the settings read fails
	 * before it is assigned.
	 */
	private double settingMaxDiscountCashAppl;
	
	private static final String LOG_NAME = "CreditCardPortal";
	private static final String UNDERSCORE = "_";
	/**
	 * Pattern produces an underscore, year-month-day, an underscore, the hour, a literal 'h' and
	 * the minute, so with LOG_NAME and UNDERSCORE the file is named
	 * CreditCardPortal__yyyyMMdd_HHhmm.log.
	 */
	private SimpleDateFormat dateTimeFormat = null;
	private File logFile = null;
	
	private static final String NEWLINE = "\r\n";
	
	/**
	 * Markers stored in noDebitCreditArtransFound so the per-invoice catch block can tell a
	 * missing debit from a missing credit; 0 means neither.
	 */
	private static final int NO_DEBIT_ARTRANS_FOUND = 1;
	private static final int NO_CREDIT_ARTRANS_FOUND = 2;
	
	/**
	 * Runs once per instance, since the bean is prototype scoped, reading the module flag and both
	 * discount settings for the plant of the session's current business unit. The two settings
	 * share one try block, so a failure on the second leaves the first already assigned.
	 */
	@PostConstruct
	private void initialize() {
		logger = Logger.getLogger(getClass());
		dateTimeFormat = new SimpleDateFormat("'_'yyyyMMdd'_'HH'h'mm");
		
		try {
			hasCREDIT_CARD_PORTAL = AppServer.getInstance().hasModule(
					session.getCurrentBusinessUnit().getPlant().getCode(), "CREDITCARDPORTAL");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error when reading module CREDITCARDPORTAL");
			hasCREDIT_CARD_PORTAL = false;
		}
		try {
			cashApplyEarlyPayDiscount = (Integer)AppServer.getInstance().getSettingValue(
					session.getCurrentBusinessUnit().getPlant(), "CASHAPPLEARLYPAYDISCOUNT");
			settingMaxDiscountCashAppl = ((Float)AppServer.getInstance().getSettingValue(
					session.getCurrentBusinessUnit().getPlant(), "MAXDISCOUNTCASHAPPL")).doubleValue();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, 
					"Error getting system settings CASHAPPLEARLYPAYDISCOUNT and MAXDISCOUNTCASHAPPL");
		}
	}
	
	@AbsTransactional(doCommit=true)
	public String processCreditCardPortal(final Session session, Object objType, ABSServiceHeader header) 
			throws ServerArchipelException, ABSWebServiceException {

		// Passes the module flag and code to the parent class before any file or database work.
		initializeWebServiceForUsage(hasCREDIT_CARD_PORTAL, "CREDITCARDPORTAL");
		
		//create folder in log directory to store credit card portal log
		File theDir = new File(ABSFolders.getInstance().getLogFolder() 
				+ File.separatorChar + "Credit Card Portal");
		boolean isCreated = false;
		// Creates the Credit Card Portal log folder when absent; a failed mkdir aborts the request
		// through the outer catch.
		if (!theDir.exists() && !theDir.isDirectory()) {
			isCreated = theDir.mkdir();
			if (!isCreated)
				throw new ServerArchipelException("Error creating folder: " + theDir.getName());
		}
		
		// The name has minute precision, so two requests in the same minute share one file; the
		// stream below opens in append mode when the file exists, so the second run adds to it.
		logFile = new File(ABSFolders.getInstance().getLogFolder() 
				+ File.separatorChar + "Credit Card Portal", LOG_NAME + UNDERSCORE
				+ dateTimeFormat.format(new Date()) + ".log");
		
		FileOutputStream los = null;
		OutputStreamWriter oswlog = null;	
		logger.debug(objType);
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		boolean notAllInvoicesProcessed = false;
		int noDebitCreditArtransFound = 0;
		boolean noCreditArtransFound = false;
		
		try {
			// The log is written in the charset configured for exports on the current plant.
			int chset = helperService.getExportCharset(session, session.getCurrentBusinessUnit().getPlant());
			String charsetName = ABSUtil.getCharsetForSystemSetting(chset);
			los = new FileOutputStream(logFile.getAbsolutePath(), logFile.exists());
			oswlog = new OutputStreamWriter(los, charsetName);
			
			// Only add-mode headers are accepted; anything else raises ABS008 and is reported
			// through the outer ABSWebServiceException handler as an ERROR.
			boolean addMode = isAddModeOnly(header);
			if(!addMode)
				throw new ABSWebServiceException("ABS008", "Transaction " + header.getTransactionType() 
						+ " " + "not allowed!");
			
			CreditCardPortalRequest creditCardPortalRequest = (CreditCardPortalRequest) objType;
			
			List<CreditCardPortalRequest.CreditCardInfo> creditCardInfoTypeList =
				creditCardPortalRequest.getCreditCardInfo();
			// This list is declared outside the loop and emptied at the start of each pass, so it
			// holds only the current invoice's cash applications. Each pass creates the new entry
			// (ID <= 0).
			ArrayList<CashApplication> cashAppList = new ArrayList<CashApplication>();
			for(CreditCardPortalRequest.CreditCardInfo creditCardInfoType : creditCardInfoTypeList) {
				cashAppList.clear();
				// Reset per invoice so a marker left by a previous invoice's failure cannot change
				// how this invoice's exception is classified.
				noDebitCreditArtransFound = 0;
				try {
					long custId = -1;
					//validate the business unit
					BusinessUnit bu = validateBusinessUnitByID(
							String.valueOf(creditCardInfoType.getBusinessUnitID()), true);
					//validate the customer
					validateCustomer(creditCardInfoType.getCustomerNumber(), 
							new java.sql.Date(System.currentTimeMillis()), false);
					//validate the invoice
					InvoiceHeader ih = validateInvoiceHeader(creditCardInfoType.getInvoiceNumber());
					pdCustomer.load(ih.getDebtor());
					//validate Remit batch
					custId = ih.getDebtor().getID();
					RemitBatch rb = getRemitBatch(creditCardInfoType, bu);
					
					//get credit
					ARTransaction creditARTrans = getARTransaction(creditCardInfoType, rb, ih, bu);
					
					// A missing credit can only occur for already-paid entries, because
					// getARTransaction builds a new credit otherwise; this case is later reported
					// as INV002 rather than a general warning.
					if(creditCardInfoType.isSetAlreadyPaid() && creditARTrans == null) {
						noDebitCreditArtransFound = NO_CREDIT_ARTRANS_FOUND;
						throw new Exception("No open credit AR transaction found for given data.");
					}
					
					// An existing credit is detached from any invoice header, and if it belongs to
					// another batch that batch replaces rb so the amounts below are added to the
					// credit's own batch.
					if(creditARTrans.getID() > 0) {
						if(creditARTrans.getInvoiceHeader() != null) {
							creditARTrans.setInvoiceHeader(null);
						}
						if(creditARTrans.getRemitBatch().getID() != rb.getID()) {
							rb = creditARTrans.getRemitBatch();
							pdRemitBatch.load(rb);
						}
					}	
					
					//get debit
					ARTransaction debitArTrans = getDebitARTransForInvoiceHeader(ih, custId);
					if(debitArTrans == null) {
						noDebitCreditArtransFound = NO_DEBIT_ARTRANS_FOUND;
						throw new Exception("No open debit AR transaction found.");
					}
					// Copied before cash is applied and the debit is stored, so the discount
					// credit memo below starts from the debit's fields as read here.
					ARTransaction copyDebitArTrans = (ARTransaction)debitArTrans.makeCopy();
					
					//create cash application
					CashApplication cashApp = getCashApplication(creditARTrans, creditCardInfoType, debitArTrans, -1);
					cashAppList.add(cashApp);
					
					// payment type 8: credit card portal payment
					if(!creditCardInfoType.isSetAlreadyPaid()
							|| rb.getPaymentType() == 8) {
						creditARTrans.setAmount(creditARTrans.getAmount() + creditCardInfoType.getPaidAmount()); 
						rb.setTotalAmount(rb.getTotalAmount() + creditCardInfoType.getPaidAmount()); 
						rb.setComputedAmount(rb.getComputedAmount() + creditCardInfoType.getPaidAmount()); 
					} 
					

					// The header is saved before the stores and set back on the debit afterwards,
					// so the discount check below sees the header read here.
					InvoiceHeader invoiceHeaderCopy = debitArTrans.getInvoiceHeader();
					
					//create
					createOrStoreRemitBatchAndArTransactions(rb, debitArTrans, creditARTrans);
					//apply cash
					createOrUpdateCashApplicationList(cashAppList);
					
					//Take into account early payment discount
					debitArTrans.setInvoiceHeader(invoiceHeaderCopy);
					// Discount applies only with the setting on, an invoice with positive discount
					// days and rate, and a debit still inside its early payment term.
					if (cashApplyEarlyPayDiscount == 1 && debitArTrans.getInvoiceHeader() != null
							&& debitArTrans.getInvoiceHeader().getPaymentDiscountDays() > 0
							&& debitArTrans.getInvoiceHeader().getPaymentDiscount() > 0
							&& debitArTrans.isInvoiceInEarlyPaymentTerm()) {
						// Example: amount 200 at 2 percent with 2 invoice decimals gives 4.00,
						// then capped at settingMaxDiscountCashAppl.
						double discountAmount = ABSUtil.round(debitArTrans.getAmount()
								* debitArTrans.getInvoiceHeader().getPaymentDiscount() / 100, debitArTrans
								.getCurrency().getInvoiceAmountDecimals());
						if (discountAmount > settingMaxDiscountCashAppl)
							discountAmount = settingMaxDiscountCashAppl;
						// The discount is booked only if it closes the invoice, and then it is set
						// to the remaining open amount rather than the computed value. Example:
						// amount 200, applied 190, discount 4 gives 194 < 200, so 0; applied 197
						// and discount 4 gives 201, so the discount is 200 - 197 = 3.
						if (debitArTrans.getTotalAppliedAmount()
								+ discountAmount < ABSUtil.round(debitArTrans.getAmount(), debitArTrans
										.getCurrency().getInvoiceAmountDecimals())) {
							// no full discount
							debitArTrans.setDiscount(0);
						} else {
							// full discount
							debitArTrans.setDiscount(debitArTrans.getAmount()
									- debitArTrans.getTotalAppliedAmount());
	
							if (!debitArTrans.isDiscounted()) {
								debitArTrans.setDiscounted(true);
							}
						}
						pdARTransaction.store(debitArTrans);
	
						// A positive discount becomes a credit memo of type C/4, origin 6, linked
						// to the debit's ID and carrying the card payment's remit identification,
						// and is applied to the debit with an explicit amount.
						if (debitArTrans.getDiscount() > 0) {
							// create credit memo
							ARTransaction discountArTrans = copyDebitArTrans;
							discountArTrans.setDebitCredit("C");
							discountArTrans.setTotalAppliedAmount(0);
							discountArTrans.setRemitIdentification(creditARTrans.getRemitIdentification()); //the creditcard payment remit id
							ARTransactionType arTrType = (ARTransactionType) pdARTransactionType
									.getARTransactionType("C", 4);
							discountArTrans.setARTransactionType(arTrType);
	
							discountArTrans.setAmount(debitArTrans.getDiscount());
							discountArTrans.setOrigin(6);
							discountArTrans.setOriginalArtransaction(debitArTrans.getID());
							discountArTrans.setIsOpen_YN(true);
	
							pdARTransaction.create(discountArTrans);
	
							// create cash appl
							CashApplication discountCashApp = getCashApplication(
									discountArTrans, null, debitArTrans, debitArTrans.getDiscount());
							pdCashApplication.create(discountCashApp);
						}
					}	
					// Commits this invoice alone, so later failures roll back only their own
					// invoice's work.
					Transaction.commit();
				}
				catch(ABSWebServiceException wex) {
					// The exception message is an error code; its text is looked up in
					// ErrorMessages for the log line.
					ExceptionHandlerServer.handleWithLogOnly(wex, "");
					oswlog.write("Error in processing invoice number: " + 
							creditCardInfoType.getInvoiceNumber() + ". "  +
							"Error " + wex.getMessage() + " - " + 
							ErrorMessages.getInstance().getMessage(wex.getMessage()) 
							+ NEWLINE);
					notAllInvoicesProcessed = true;
					Transaction.rollback();
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					// A missing credit does not set notAllInvoicesProcessed; it only sets
					// noCreditArtransFound, while every other failure marks the run as partially
					// processed.
					if(noDebitCreditArtransFound == NO_DEBIT_ARTRANS_FOUND) {
						oswlog.write("Error in processing invoice number: " + 
								creditCardInfoType.getInvoiceNumber() + ". " + ex.getMessage()
								+ NEWLINE);
						notAllInvoicesProcessed = true;
					}
					else if(noDebitCreditArtransFound == NO_CREDIT_ARTRANS_FOUND) {
						oswlog.write("Error in processing invoice number: " + 
								creditCardInfoType.getInvoiceNumber() + ". " + ex.getMessage()
								+ NEWLINE);
						noCreditArtransFound = true;
					}
					else {
						oswlog.write("Error in processing invoice number: " + 
								creditCardInfoType.getInvoiceNumber() + ". " + ex.getMessage()
								+ NEWLINE);
						notAllInvoicesProcessed = true;
					}
					Transaction.rollback();
				}
			}
			
			// notAllInvoicesProcessed takes precedence, so INV002 is reported only when every
			// failure was a missing credit.
			if(notAllInvoicesProcessed) {
				errorCode = "SYSW002";
				returnCode = "WARNING";
				errorMessageDetailed = (errorMessageDetailed != null ? errorMessageDetailed : "")
					+ "Please check log file " + logFile.getAbsoluteFile();
			}
			else if(noCreditArtransFound) {
				errorCode = "INV002";
				returnCode = "WARNING";
				errorMessageDetailed = (errorMessageDetailed != null ? errorMessageDetailed : "")
				+ "Please check log file " + logFile.getAbsoluteFile();
			}
			
			response = ProcessCreditCardPortal.convertToXML(null);
		} 
		catch (ABSWebServiceException wex) {
			ExceptionHandlerServer.handleWithLogOnly(wex, "Error! " + wex.getMessage());
			Transaction.rollback();
			
			// Errors outside the per-invoice loop, such as the add-mode check or opening the log,
			// use the exception message as the error code and its additional message as detail.
			errorCode = wex.getMessage();
			errorMessageDetailed = wex.getAditionalErrorMessage();
			returnCode = "ERROR";
		}
		catch (Exception ex) {
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! " + ex.getMessage());
			
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: " + ex.getMessage();
			returnCode = "ERROR";
		}
		finally {
			// The writer is closed before the underlying stream; a close failure is only logged
			// and does not change the response.
			try {
				if (oswlog != null)
					oswlog.close();
				if (los != null)
					los.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			
			// When the web service log is enabled and processing failed before a response was
			// built, an empty response is still generated for it.
			if(createWebServiceLog && (response == null || "".equals(response))) {
				try {
					response = ProcessCreditCardPortal.convertToXML(null);
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			
			try {
				// Runs on every path, success or failure, to record the header, codes and
				// response.
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
			
		return response;
	}
	
	/**
	 * Picks the batch date from the payment time and finds a matching batch; a batch built here is
	 * unsaved until createOrStoreRemitBatchAndArTransactions creates it.
	 */
	private RemitBatch getRemitBatch(CreditCardPortalRequest.CreditCardInfo creditCardInfoType, BusinessUnit bu) 
			throws ServerArchipelException {
		Calendar calBatchDate = Calendar.getInstance();
		calBatchDate.setTime(creditCardInfoType.getPaymentDateTime().toGregorianCalendar().getTime());
		
		Timestamp tstamp = pdPlant.getRemitBatchTimeLimitForBusinessUnitID(creditCardInfoType.getBusinessUnitID());
		Time t1 = new Time(calBatchDate.getTimeInMillis());
		Time t2 = new Time(tstamp.getTime());
		
		// payments after the time limit go to the next day's batch
		if (ABSUtil.compareTimes(t1, t2) > 0)
			calBatchDate.add(Calendar.DATE, 1);

		RemitBatch rb = null;
		// Already-paid entries look for a closed batch on that date with no payment type filter;
		// new payments need an open batch of payment type 8.
		if(creditCardInfoType.isSetAlreadyPaid()) {
			rb = pdRemitBatch.getClosedRemitBatchForBUAndDate(creditCardInfoType.getBusinessUnitID(), 
				new java.sql.Date(calBatchDate.getTimeInMillis()));
		}
		else {
			rb = pdRemitBatch.getOpenRemitBatchForBUDateAndPaymentType(
					creditCardInfoType.getBusinessUnitID(), new java.sql.Date(calBatchDate.getTimeInMillis()), 
					8);
		}
		
		if(rb == null) {
			//create new Remit batch
			rb = new RemitBatch();
			rb.setBusinessUnit(bu);
			rb.setPaymentType(8);
			
			long statusInProgressID = AppServer.getInstance().getStatusID(
					"RB", "1", session.getLocale());
			// New batches take the status with code 1 of type RB and start with zero totals, which
			// the main loop then raises by the paid amount.
			rb.setStatus(new Status(statusInProgressID));
			
			rb.setBatchDate(new java.sql.Date(calBatchDate.getTimeInMillis()));
			rb.setTotalAmount(0);
			rb.setComputedAmount(0);
		}
			
		return rb;
	}
	
	/**
	 * Looks up the credit of type C/5 by business unit, debtor, date, remit identification and
	 * paid flag; a new zero-amount credit is built only for entries not already paid, so an
	 * already-paid entry can yield null.
	 */
	private ARTransaction getARTransaction(CreditCardPortalRequest.CreditCardInfo creditCardInfoType, RemitBatch rb, 
			InvoiceHeader ih, BusinessUnit bu) throws ServerArchipelException {
		//get the credit AR transaction, a new one if not already paid
		ARTransaction arTrans = null;
		ARTransactionType arTransType = (ARTransactionType)pdARTransactionType.getARTransactionType(
				"C", 5);
		java.sql.Date arTransDate = null;
		// Already-paid entries use the date from their AlreadyPaid block; new ones use the payment
		// date and time.
		if(creditCardInfoType.isSetAlreadyPaid()) {
			arTransDate = new java.sql.Date(
					creditCardInfoType.getAlreadyPaid().getArTransactionDate().toGregorianCalendar().getTimeInMillis());
		}
		else {
			arTransDate = new java.sql.Date(
					creditCardInfoType.getPaymentDateTime().toGregorianCalendar().getTimeInMillis());
		}
		DateFormat formatter = new SimpleDateFormat("ddMMyy");
		String remitIdentification = null;
		// An already-paid entry with an empty remit identification searches with null; a new
		// payment uses "Portal " plus the batch date as ddMMyy, so every portal payment in one
		// batch shares one credit.
		if(creditCardInfoType.isSetAlreadyPaid()) {
			if(creditCardInfoType.isSetAlreadyPaid() && 
					!creditCardInfoType.getAlreadyPaid().getRemitIdentification().equals(""))
				remitIdentification = creditCardInfoType.getAlreadyPaid().getRemitIdentification();
		}
		else {
			remitIdentification = "Portal " + formatter.format(rb.getBatchDate());
		}
		
		arTrans = pdARTransaction.getArTransactionForCreditCardPortal(creditCardInfoType.getBusinessUnitID(), 
				ih.getDebtor().getID(), arTransDate, "C", arTransType.getID(),
				remitIdentification, creditCardInfoType.isSetAlreadyPaid());
		// The new credit stays unsaved here, closed and of origin 11, linked to the invoice
		// header, debtor and batch; the main loop adds the paid amount and then persists it.
		if(arTrans == null && !creditCardInfoType.isSetAlreadyPaid()) {
			arTrans = new ARTransaction();
			arTrans.setBusinessUnit(bu);
			arTrans.setProcessBusinessUnitID(session.getCurrentBusinessUnit());
			arTrans.setBillToCustomerLinK(new CustomerLink(ih.getDebtor().getID()));
			arTrans.setDelToCustomerLink(null);
			arTrans.setArtransactionDate(arTransDate);
			arTrans.setDebitCredit("C");
			arTrans.setARTransactionType(arTransType);
			arTrans.setCurrency(ih.getDebtor().getCurrency());
			arTrans.setAmount(0);
			arTrans.setRoute(null);
			arTrans.setRemitIdentification(remitIdentification);
			arTrans.setPaymenttype(8);
			arTrans.setInvoiceHeader(ih);
			arTrans.setInvoiceNumber(0L);
			arTrans.setRemark(null);
			arTrans.setRemitBatch(rb);
			arTrans.setARBalance(null);
			arTrans.setExportStatus(0);
			arTrans.setOriginalArtransaction(arTrans.getID());
			arTrans.setOrigin(11);
			arTrans.setIsOpen_YN(false);
		}
		
		return arTrans;
	}
	/**
	 * Builds an unsaved cash application between a credit and a debit; with request data it
	 * derives the amount, with null it uses the amount argument as given.
	 */
	private CashApplication getCashApplication(ARTransaction arTrans, CreditCardPortalRequest.CreditCardInfo creditCardInfoType, 
			ARTransaction debitArTrans, double amount) 
			throws ServerArchipelException {
		
		CashApplication cashApp = new CashApplication();
		cashApp.setCreditARTransaction(arTrans);
		cashApp.setDebitARTransaction(debitArTrans);
		if(creditCardInfoType != null) {
			// Already-paid entries apply the smaller of the credit's and debit's open amounts,
			// rounded to the debit currency's invoice decimals. Example: credit 100 with 30
			// applied and debit 50 with none gives min(70, 50) = 50; a credit amount of 0 or less
			// applies the debit's whole open amount.
			if(creditCardInfoType.isSetAlreadyPaid()) {
				double appliedAmount;				
				if(arTrans.getAmount() > 0) {
					appliedAmount = ABSUtil.round(
							Math.min(
									ABSUtil.round(arTrans.getAmount() - arTrans.getTotalAppliedAmount() , 
											debitArTrans.getCurrency().getInvoiceAmountDecimals()) , 
									ABSUtil.round(debitArTrans.getAmount() - debitArTrans.getTotalAppliedAmount() , 
											debitArTrans.getCurrency().getInvoiceAmountDecimals())), 
						debitArTrans.getCurrency().getInvoiceAmountDecimals());
				}
				else {
					appliedAmount = ABSUtil.round(
							debitArTrans.getAmount() - debitArTrans.getTotalAppliedAmount() , 
						debitArTrans.getCurrency().getInvoiceAmountDecimals());
				}
				
				
				cashApp.setAmount(appliedAmount);
			}
			else {
				// New portal payments apply exactly the paid amount from the request.
				cashApp.setAmount(creditCardInfoType.getPaidAmount());
			}
		}
		else {
			cashApp.setAmount(amount);
		}
		
		// Stamped as applied now by the current system user, with unapply fields cleared and
		// origin 5.
		cashApp.setApplyDate(new java.sql.Date(System.currentTimeMillis()));
		cashApp.setApplyTimestamp(new Timestamp(System.currentTimeMillis()));
		cashApp.setApplySystemUserID(AppServer.getCurrentSysUserID());
		cashApp.setUnapplyDate(null);
		cashApp.setUnapplyTimestamp(null);
		cashApp.setUnapplySystemUserID(-1);
		cashApp.setUnapplied_YN(false);
		cashApp.setOrigin((byte) 5);
		
		
		return cashApp;
	}
	
	/**
	 * An ID of 0 or below marks an unsaved record, which is created; others are stored.
	 */
	public void createOrUpdateCashApplicationList(ArrayList<CashApplication> cashApplications) 
			throws ServerArchipelException {
		for (CashApplication cashApp : cashApplications) {
			if (cashApp.getID() <= 0) {
				pdCashApplication.create(cashApp);
			} else {
				pdCashApplication.store(cashApp);
			}
		}
	}

	/**
	 * Returns the first open charge for the invoice header and customer whose type matches D/1, or
	 * null when none matches.
	 */
	public ARTransaction getDebitARTransForInvoiceHeader(
			InvoiceHeader ih, long custID) throws ServerArchipelException {
	
		ARTransactionType arTransType = (ARTransactionType)pdARTransactionType.getARTransactionType(
				"D", 1);
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("creditCardPortalInvHeaderID", 1, Long.valueOf(ih.getID()), 
			9);
		
		sc.addCondition("custToApply", 1, Long.valueOf(custID), 9);
		
		ArrayList arTransactions = pdARTransaction.getARTransactionsForOpenChargesInApplyCash(sc);
		Iterator it = arTransactions.iterator();
		while(it.hasNext()) {
			ARTransaction arTrans = (ARTransaction)it.next();
			if(arTrans.getARTransactionType().getID() == arTransType.getID()) {
				return arTrans;
			}
		}
		
		return null;
	}

	/**
	 * Writes each non-null record, creating those with an ID of 0 or below and storing the rest;
	 * the batch is written first, ahead of the transactions that reference it.
	 */
	public void createOrStoreRemitBatchAndArTransactions(RemitBatch rb, 
			ARTransaction debitArTrans, ARTransaction creditARTrans) 
			throws ServerArchipelException {
		if (rb != null) {
			if (rb.getID() > 0) {
				pdRemitBatch.store(rb);
			} else {
				pdRemitBatch.create(rb);
			}
		}
		
		if (debitArTrans != null) {
			if (debitArTrans.getID() > 0) {
				pdARTransaction.store((ARTransaction) debitArTrans);
			} else {
				pdARTransaction.create((ARTransaction) debitArTrans);
			}
		}
		
		if (creditARTrans != null) {
			if (creditARTrans.getID() > 0) {
				pdARTransaction.store((ARTransaction) creditARTrans);
			} else {
				pdARTransaction.create((ARTransaction) creditARTrans);
			}
		}
	}

}
