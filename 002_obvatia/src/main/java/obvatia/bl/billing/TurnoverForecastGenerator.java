package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDTurnoverForecastHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class TurnoverForecastGenerator extends InvoiceGenerator {

	public static final String SPACE = " ";
	
	public static final String TAB = "\t";
	   
	public static final String POINTS = ":";
	
	public static final String COMMA = ",";
	
	private IPDTurnoverForecastHeader pdTurnoverForecastHeader;

	@PostConstruct
	private void initialize() throws ServerArchipelException {
		// Prototype scope gives every injection a new instance, so these per-run fields are not
		// shared between concurrent runs.
		PROCESSING_FILE_NAME = "GenerateTurnoverForecast"; 
	    sqOnWearerLevel = false;	    
	    hasUnderUse = false;
	}

	/** Creates turnover forecast for all business units of a plant.
	 * 
	 * @param plant Invoicing plant.
	 * @param forecastDate Date of the forecast.
	 * @param year Year of the forecast.
	 * @param fromWeekNo Start week.
	 * @param toWeekNo End week. 
	 * @param skip True if for all weeks with already existing forecast the new one should not be created, false otherwise.
	 * @param absLogProcessJob Log process job the log files belong to, may be null.
	 * @throws ServerArchipelException
	 */
	public void generateTurnoverForecast(Plant plant,
			 final Date forecastDate, final int year, final int fromWeekNo, final int toWeekNo, final boolean skip, 
			 AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		
		PROCESSING_FILE_NAME = "GenerateTurnoverForecast";
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(null);
		File fileLogMissingPrices = null;
		File fileLogNotProcessedNotes = null;	    
		ScheduledProcessLogFile logProcessing = null;
		ScheduledProcessLogFile logMissingPrices = null;
		ScheduledProcessLogFile logNotProcessedNotes = null;
		ScheduledProcessLogFile logNotClosedBatches = null;

		long absLogProcessJobID = -1;
			
		try {
			if (absLogProcessJob != null) {
				absLogProcessJobID = absLogProcessJob.getID();
			}
			logProcessing = createLogFileForInvoice("processes", PROCESSING_FILE_NAME, absLogProcessJobID);	
			//show values of the user's input
			showMessage(proxyPL, logProcessing, res.getString("Year") + SPACE + TAB + TAB + POINTS + SPACE + year);
			showMessage(proxyPL, logProcessing, res.getString("From_Week") + SPACE + TAB + TAB + POINTS + SPACE + fromWeekNo);
			showMessage(proxyPL, logProcessing, res.getString("To_Week") + SPACE + TAB + TAB + POINTS + SPACE + toWeekNo);
			logMissingPrices = createLogFileForInvoice("processes", MISSING_PRICE_FILE_NAME, absLogProcessJobID);	    	    
			initLogMissingPrices(logMissingPrices);
			logNotProcessedNotes = createLogFileForInvoice("processes", NOT_PROCESSED_FILE_NAME, absLogProcessJobID);	    	    
			initLogNotProcessedNotes(logNotProcessedNotes);		    
			logNotClosedBatches = createLogFileForInvoice("processes", NOT_CLOSED_BATCHES_FILE_NAME, absLogProcessJobID);	    	    
			initLogNotClosedBatches(logNotClosedBatches);		    

			noOfMissingPrices = 0;
			noOfNotProcessedNotes = 0;	    
			noOfNotClosedBatches = 0;	    

			// The check for unprocessed notes ends on the last day of toWeekNo: its first day plus
			// 6.
			Date endDateCheckNotes = ABSUtil.getDateFromYearWeekDay(year, toWeekNo, Calendar.getInstance().getFirstDayOfWeek());
			endDateCheckNotes = ABSUtil.getDatePlusDays(endDateCheckNotes, 6);
			pdPlant.loadInfo(plant);
			plantLanguage = plant.getLanguage();
			Country plantCountry = plant.getCountry();
			pdCountry.loadInfo(plantCountry);
			plantCurrency = plantCountry.getDefaultCurrency();

			//read from the database BUs of the plant, for each BU generate turnover forecast	    
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("plantID", 1, plant.getID(), 9);
			ArrayList businessUnits = (ArrayList)pdBusinessUnit.getCollection(sc);
			if ((businessUnits != null) && (businessUnits.size() != 0)) {
				Iterator it = businessUnits.iterator();
				while (it.hasNext()) {
					BusinessUnit bu = (BusinessUnit)it.next();
					bu.setPlant(plant);
		    		session.setBusinessUnit(bu);

					showMessage(proxyPL, logProcessing, SPACE);
					showMessage(proxyPL, logProcessing, res.getString("Business_Unit") + SPACE + TAB + POINTS + SPACE + bu.getCode() + SPACE + bu.getDescription());
					// A business unit failing the settings check is logged and skipped; the
					// remaining business units are still processed.
					if (!checkSettings(proxyPL, logProcessing)) {
						continue;
					}
					generateTurnoverForecast(proxyPL, bu, forecastDate, year, fromWeekNo, toWeekNo, skip, logProcessing, 
							logMissingPrices, logNotProcessedNotes, endDateCheckNotes, logNotClosedBatches);
				}
			}
		} catch (ProcessCancelledException e) {
			
		
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Turnover_forecast"));
			showErrorMessage(proxyPL, logProcessing, res.getString("Error_") + ex.getMessage());
		} finally {
			try {
				// The counters are reset only after every log file has been created. An exception
				// before that leaves the counters from an earlier run, and their log references
				// may be null; this block's own catch absorbs the resulting exception.
				if (noOfMissingPrices > 0) {
					showErrorMessage(proxyPL, logProcessing, res.getString("There_are") + SPACE + noOfMissingPrices + SPACE + 
							res.getString("missing_prices_See") + SPACE + 
							logMissingPrices.getLogFileName() + ">");
				}	
				if (noOfNotProcessedNotes > 0) {
					showErrorMessage(proxyPL, logProcessing, res.getString("There_are") + SPACE + noOfNotProcessedNotes + SPACE + 
							res.getString("not_processed_notes") + SPACE + logNotProcessedNotes.getLogFileName() + ">");
				}
				if (noOfNotClosedBatches > 0) {
					showErrorMessage(proxyPL, logProcessing, res.getString("There_are") + SPACE + noOfNotClosedBatches + SPACE + 
							res.getString("not_cloased_batches") + SPACE + logNotClosedBatches.getLogFileName() + ">");
				}		    
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}	
			// Each log is ended only if it was created, so an early failure does not stop the
			// others from closing.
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
				if (logNotClosedBatches != null) {
					logNotClosedBatches.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}	
		}
	}
	
	/** Creates turnover forecast for one business unit.
	 * 
	 * @param pl Progress listener for UI display.
	 * @param businessUnit Invoicing business unit.
	 * @param forecastDate Date of the forecast.
	 * @param year Year of the forecast.
	 * @param fromWeekNo Start week.
	 * @param toWeekNo End week. 
	 * @param skip True if for all weeks with already existing forecast the new one should not be created, false otherwise.
	 * @param calledFromDialog String representing the dialog from where the method was called. 
	 * @throws ServerArchipelException
	 */
	public void generateTurnoverForecast(CallbackObject pl, final BusinessUnit businessUnit, final Date forecastDate, 
	   final int year, final int fromWeekNo, final int toWeekNo, final boolean skip, final String calledFromDialog) throws ServerArchipelException {
		PROCESSING_FILE_NAME = "GenerateTurnoverForecast";
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		File fileLogMissingPrices = null;
		File fileLogNotProcessedNotes = null;	    
		ScheduledProcessLogFile logProcessing = null;
		ScheduledProcessLogFile logMissingPrices = null;
		ScheduledProcessLogFile logNotProcessedNotes = null;
		ScheduledProcessLogFile logNotClosedBatches = null;

		long absLogProcessJobID = -1;
	    settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(
	    		(session.getCurrentBusinessUnit().getPlant()));
		try {
			proxyPL.startProcess();
			// A log process job is created only for a configured destination that is neither
			// missing (-1) nor 1; otherwise the ID stays -1.
			if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
		    	LogProcessJob logProcessJob = (LogProcessJob) Main.getBean(LogProcessJob.class);
		    	ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(calledFromDialog);
		    	AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				if (absLogProcessJob != null) {
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}			
			logProcessing = createLogFileForInvoice("processes", PROCESSING_FILE_NAME, absLogProcessJobID);
			//show values of the user's input
			showMessage(proxyPL, logProcessing, res.getString("Business_Unit") + SPACE + TAB + POINTS + SPACE + businessUnit.getCode() + SPACE + businessUnit.getDescription());
			showMessage(proxyPL, logProcessing, res.getString("Year") + SPACE + TAB + TAB + POINTS + SPACE + year);
			showMessage(proxyPL, logProcessing, res.getString("From_Week") + SPACE + TAB + TAB + POINTS + SPACE + fromWeekNo);
			showMessage(proxyPL, logProcessing, res.getString("To_Week") + SPACE + TAB + TAB + POINTS + SPACE + toWeekNo);
			// Here a failed settings check ends the whole run; the finally block still closes the
			// processing log.
			if (!checkSettings(proxyPL, logProcessing)) {
				return;
			}
			Date endDateCheckNotes = ABSUtil.getDateFromYearWeekDay(year, toWeekNo, Calendar.getInstance().getFirstDayOfWeek());
			endDateCheckNotes = ABSUtil.getDatePlusDays(endDateCheckNotes, 6);
			logMissingPrices = createLogFileForInvoice("processes", MISSING_PRICE_FILE_NAME, absLogProcessJobID);	    	    
			initLogMissingPrices(logMissingPrices);
			logNotProcessedNotes = createLogFileForInvoice("processes", NOT_PROCESSED_FILE_NAME, absLogProcessJobID);	    	    
			initLogNotProcessedNotes(logNotProcessedNotes);		    
			logNotClosedBatches = createLogFileForInvoice("processes", NOT_CLOSED_BATCHES_FILE_NAME, absLogProcessJobID);	    
			initLogNotClosedBatches(logNotClosedBatches);
			
			proxyPL.startProcess();

			noOfMissingPrices = 0;
			noOfNotProcessedNotes = 0;	    
			noOfNotClosedBatches = 0;
			
			pdPlant.loadInfo(session.getCurrentBusinessUnit().getPlant());
			plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
			Country plantCountry = session.getCurrentBusinessUnit().getPlant().getCountry();
			pdCountry.loadInfo(plantCountry);
			plantCurrency = plantCountry.getDefaultCurrency();

			//generate turnover forecast for the business unit
			generateTurnoverForecast(proxyPL, businessUnit, forecastDate, year, fromWeekNo, toWeekNo, skip, logProcessing, 
					logMissingPrices, logNotProcessedNotes, endDateCheckNotes, logNotClosedBatches);
		} catch (ProcessCancelledException e) {
			
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Turnover_forecast"));
			showErrorMessage(proxyPL, logProcessing, res.getString("Error_") + ex.getMessage());
		} finally {
			try {
				if (noOfMissingPrices > 0) {
					showErrorMessage(proxyPL, logProcessing, res.getString("There_are") + SPACE + noOfMissingPrices + SPACE + 
							res.getString("missing_prices_See") + SPACE + 
							logMissingPrices.getLogFileName() + ">");
				}	
				if (noOfNotProcessedNotes > 0) {
					showErrorMessage(proxyPL, logProcessing, res.getString("There_are") + SPACE + noOfNotProcessedNotes + SPACE + 
							res.getString("not_processed_notes") + SPACE + logNotProcessedNotes.getLogFileName() + ">");
				}	
				if (noOfNotClosedBatches > 0) {
					showErrorMessage(proxyPL, logProcessing, res.getString("There_are") + SPACE + noOfNotClosedBatches + SPACE + 
							res.getString("not_cloased_batches") + SPACE + logNotClosedBatches.getLogFileName() + ">");
				}	
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}	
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
				if (logNotClosedBatches != null) {
					logNotClosedBatches.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
			}
			// Ends the progress display started above, whether the run succeeded, was cancelled or
			// failed.
			proxyPL.endProcess(session);
		}
	}

	public void generateTurnoverForecast(ProxyCallbackProgressListener proxyPL, 
			final BusinessUnit businessUnit, final Date forecastDate, 
			final int year, final int fromWeekNo, final int toWeekNo, final boolean skip, final ScheduledProcessLogFile logProcessing, 
			final ScheduledProcessLogFile logMissingPrices, final ScheduledProcessLogFile logNotProcessedNotes, 
			final Date endDateCheckNotes, final ScheduledProcessLogFile logNotClosedBatches) throws Exception {
		PROCESSING_FILE_NAME = "GenerateTurnoverForecast";
		try {
			// If the module lookup fails, under-use is switched off rather than stopping the run.
			hasUnderUse = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "UNDERUSE");
		} catch (Exception ex) {
			hasUnderUse = false;
		}

		//create list of weekly forecasts to be created
		ArrayList forecasts = buildForecastsList(proxyPL, businessUnit, forecastDate, year, fromWeekNo, toWeekNo, skip, logProcessing);
		// null means every requested week already has a forecast, and the warning has already been
		// logged.
		if (forecasts == null) {
			return;
		}		

		//read from the database all the customers to be invoiced 
		ArrayList customers = pdCustomer.getCustomersToInvoice(-1, 0, 999999999999L, false, false, null, businessUnit, false);
		if ((customers == null) || (customers.size() == 0)) {
			showWarningMessage(proxyPL, logProcessing, res.getString("No_Customer_invoiced"));
			return;
		}
		
		// Two bar units are reserved for each customer and week: one per invoice at the top of the
		// loop and one for the summary or skip message. The bar can overrun when a week produces
		// several invoices or lines without a turnover group.
		proxyPL.setNoOfUnitsBar(customers.size() * forecasts.size() * 2);
		//for each of all customers to be invoiced, switch to the customer and generate forecasts
		Iterator it = customers.iterator();
		while (it.hasNext()) {
			Customer customer = (Customer)it.next();
			actionsAfterSwitchingCustomer(proxyPL, logProcessing, customer);
			// These customer flags are set for the forecast run itself, before its weeks are
			// processed, and they are never restored afterwards.
			customer.setGarmentRentSpecification(4);
			customer.setDirectInvCleanWeights(false);
			customer.setDirectInvSoilWeights(false);
			customer.setDirectInvDeliveries(false);
			customer.setDirectInvSalesNotes(false);
			// Only the first week of each customer has the customer number in its log line; later
			// weeks are indented with a tab.
			boolean firstWeek = true;
			Iterator itf = forecasts.iterator();
			while (itf.hasNext()) {
				TurnoverForecastHeader tfh = (TurnoverForecastHeader)itf.next();
				generateTurnoverForecast(proxyPL, businessUnit, customer, tfh, logProcessing, logMissingPrices, logNotProcessedNotes, 
						skip, firstWeek);
				firstWeek = false;
				// Committing after each customer and week keeps finished weeks stored even when a
				// later week fails.
				Transaction.commit();
			}
			checkNotProcessedNotes(logNotProcessedNotes, logNotClosedBatches, customer, businessUnit, endDateCheckNotes, false);
		}
		
		//When all weekly turnover forecasts are created, show a message about the total amount for each week
		showMessage(proxyPL, logProcessing, SPACE);
		Iterator itf = forecasts.iterator();
		while (itf.hasNext()) {
			TurnoverForecastHeader tfh = (TurnoverForecastHeader)itf.next();
			showMessage(proxyPL, logProcessing, res.getString("Turnover_forecast1") + SPACE + tfh.getWeek() + COMMA + SPACE + 
					res.getString("total_amount_") + SPACE + tfh.getTotalAmount());
		}
	}

    /** Generating turnover forecast for a given customer and turnover forecast header (one week).
     * @param proxyPL listener for UI implementation
     * @param businessUnit invoicing business unit
     * @param customer customer to be invoiced
     * @param tfh weekly forecast.
     * @param logProcessing log file for steps information.
     * @param logMissingPrices log file for missing prices information.
     * @param logNotProcessedNotes log file for not processed sales notes information.
     * @param skip true if for the weeks with already existing turnover forecast a new one should not be created, false otherwise.
     * @param firstWeek true if it is a first week for the customer, false otherwise.
     * @throws Exception
     */
	private void generateTurnoverForecast(ProxyCallbackProgressListener proxyPL, BusinessUnit businessUnit, Customer customer, 
			TurnoverForecastHeader tfh, ScheduledProcessLogFile logProcessing, 
			ScheduledProcessLogFile logMissingPrices, ScheduledProcessLogFile logNotProcessedNotes, boolean skip, boolean firstWeek) throws Exception {
		PROCESSING_FILE_NAME = "GenerateTurnoverForecast";
		String msgPerWeekCust = res.getString("Week") + SPACE + tfh.getWeek() + POINTS + SPACE;
		if (firstWeek) {
			msgPerWeekCust = res.getString("Customer") + SPACE + customer.getNumber() + COMMA + SPACE + msgPerWeekCust; 
		} else {
			msgPerWeekCust = TAB + msgPerWeekCust;
		}
		String msg = msgPerWeekCust;
		
		
		//Calculate the dates to be processed for the current week and customer.
		Date startDate = ABSUtil.getDateFromYearWeekDayClear(tfh.getYear(), tfh.getWeek(), 
			Calendar.getInstance().getFirstDayOfWeek());
		Date endDate = ABSUtil.getDatePlusDays(startDate, 6);

		ArrayList helperDates = ABSUtil.calculateAllEndOfWeekDates(startDate, endDate);
		//get all activities of the customer invoiced by the business unit
		ArrayList custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), businessUnit.getID());
		ArrayList visitDates = null;
			//calculate the list of deliveries for the current week and customer.
		visitDates = calculateDeliveries(proxyPL, logProcessing, customer, startDate, endDate);
		int noOfDeliveries = (visitDates == null) ? 0 : visitDates.size(); 

		HashMap amountPerTG = new HashMap();
		//generate invoice for the given customer and week
		ArrayList invoices = processCustomer(proxyPL, customer, businessUnit, tfh.getDate(), null, null, null, false, 
				startDate, endDate, 1, helperDates, 
				visitDates, noOfDeliveries, custActivities, logProcessing, logMissingPrices, logNotProcessedNotes, true, false, 
				0, 0, 0, 0, null, null, true, 2, true, 
				0, 0, true, false, null, null, false, true, false, null, false, null, null, null, null, null, null);	
		//calculate amount per turnover group
		if ((invoices!= null) && (invoices.size() > 0)) {
			Iterator itH = invoices.iterator();
			InvoiceHeader ih = null;
			while (itH.hasNext()) {
				//advance the progress bar for each processed invoice
				ih = (InvoiceHeader)itH.next();
				proxyPL.incrementBar();
				if (ih.getInvoiceHeaderClient() != null) {
					msg = msgPerWeekCust + SPACE + res.getString("msgClient") + SPACE + 
							ih.getInvoiceHeaderClient().getClient().getClientNumber();
				}
				if (ih.getInvoiceLines() == null) {
					showMessage(proxyPL, logProcessing, msg + SPACE + res.getString("No_data_found_"));
					proxyPL.incrementBar();
					continue;				
				}
				Iterator it = ih.getInvoiceLines().iterator();
				while (it.hasNext()) {
					InvoiceLine il = (InvoiceLine)it.next();
					writeLogMissingPrices(logMissingPrices, ih, il);
					//do not save line with amount = 0
					if (il.getAmount() == 0) {
						it.remove();
						continue;
					}
					pdInvoiceLine.updateTurnoverGroupForInvoiceLine(il, 
							pdTaxGroup.loadTaxGroupsForCountry(ih.getCustomer().getCountry().getID()), "US".equals(taxDefinition), turnoverGroups, 
							ih.getCustomer(), ih.getCurrency(), false, true, false);
					if (il.getAmountPerCustomerTurnoverGroupAndBU() == null) {
						showWarningMessage(proxyPL, logProcessing, msg + res.getString("No_Turnovergroup") + SPACE + 
								res.getString("Type") + SPACE + il.getInvoiceLineType().getFactoryDescription() + COMMA + SPACE + 
								res.getString("Code") + SPACE + il.getCode());
						proxyPL.incrementBar();
					}
				}
				if (ih.getInvoiceLines().size() == 0) {
					showMessage(proxyPL, logProcessing, msg + SPACE + res.getString("No_data_found_"));
					proxyPL.incrementBar();
					continue;				
				}
				updateHashMapTurnoverGroups(amountPerTG, ih);

			}
			msg = msgPerWeekCust;
			
			//create for each turnover group weekly turnover forecasts
			Iterator itt = amountPerTG.keySet().iterator();
			//if the header is new, try to store
			if (tfh.getID() == -1) {
				try {
					pdTurnoverForecastHeader.create(tfh); 
				} catch (UniqueConstrainedException uce) {
					showMessage(proxyPL, logProcessing, msg + SPACE + res.getString("Turnover_forecast2"));
				}
			}
			double totalAmount = 0;
			while (itt.hasNext()) {
				//collect data about the turnover group and amount
				String tg = (String)itt.next();
				// The map key carries the turnover group ID before the first "||", for example
				// "42||..." gives ID 42; a key without "||" makes indexOf return -1 and substring
				// throws.
				long id = Long.parseLong(tg.substring(0, tg.indexOf("||")));
				double amount = ((Double)amountPerTG.get(tg)).doubleValue();

				//create weekly turnover forecasts
				TurnoverForecastDetail tfd = new TurnoverForecastDetail();
				tfd.setTurnoverForecastHeaderID(tfh.getID());
				tfd.setCustomer(customer);
				// ih still holds the last invoice from the loop above, so the debtor and currency
				// of every detail come from that one invoice.
				tfd.setDebtor(ih.getDebtor());
				tfd.setTurnoverGroup(new TurnoverGroup(id));
				tfd.setAmount(ABSUtil.round(amount, ih.getCurrency().getInvoiceAmountDecimals()));		
				// Amounts are stored in the invoice currency and, multiplied by its exchange rate,
				// in the plant currency; both are rounded to the currency's invoice decimals.
				tfd.setAmountInPlantCurrency(ABSUtil.round(amount*ih.getCurrency().getExchangeRate(), ih.getCurrency().getInvoiceAmountDecimals()));
				//don't create turnover forecast details if they already exist
				if (!pdTurnoverForecastHeader.alreadyExists(tfd)) {
					pdTurnoverForecastHeader.createTurnoverForecastDetail(tfd);
					totalAmount += tfd.getAmount();
					// The header total sums plant-currency amounts over all customers in this
					// week, rounded to 6 decimals at each step to keep floating-point drift out of
					// the stored value.
					tfh.setTotalAmount(ABSUtil.round(tfd.getAmountInPlantCurrency() + tfh.getTotalAmount(), 6));
				}
			}
			//Store in the database new amount for the week forecasts.
			pdTurnoverForecastHeader.storeInfo(tfh);
			//show message about the turnover forecast!
			showMessage(proxyPL, logProcessing, msg + SPACE + res.getString("amount_") + SPACE + ABSUtil.round(totalAmount, 6)
				+ SPACE + ih.getCurrency().getCode());
			proxyPL.incrementBar();
		} else {
			showMessage(proxyPL, logProcessing, msg + SPACE + res.getString("no_invoice_created"));
			proxyPL.incrementBar();
		}
	}

	@Override
	protected boolean isInvoiceLineTypeDefined(int invoiceLineType) {
		// Only types the base class accepts and that fall within 1 to 5 are used in forecasts.
		if (!super.isInvoiceLineTypeDefined(invoiceLineType)) {
			return false;
		}
		return ((invoiceLineType == 1) || (invoiceLineType == 2) || 
			(invoiceLineType == 3) ||	(invoiceLineType == 4) ||
			(invoiceLineType == 5));
	}

	//check general settings for the turnover forecasts (global variables)
	private boolean checkSettings(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
		if (!useTurnoverGroup) {
			showWarningMessage(proxyPL, logProcessing, res.getString("Turnover_groups_are") + SPACE + res.getString("No_turnover_forecast"));
			return false;
		} 
		// With credit squeeze sent to accounts receivable, the business unit must have a
		// credit-squeeze turnover group, or no forecast can be built.
		if (useTurnoverGroup && creditSqueezeToAR) {
			tgCreditSqueeze = (TurnoverGroup)pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
			if (tgCreditSqueeze == null) {
				showErrorMessage(proxyPL, logProcessing, res.getString("Credit_squeeze"));
				return false;
			}			
		}
		//retrieve invoice line types defined at the plant level
		if (!retrievePlantInvoiceLineTypes(proxyPL)) {
			return false;
		}
		retrieveStatuses();
		return true;
	}	
	
	//create list of weekly forecasts to be created
	private ArrayList buildForecastsList(ProxyCallbackProgressListener proxyPL, 
			BusinessUnit businessUnit, Date forecastDate, int year, 
			int fromWeekNo, int toWeekNo, boolean skip, ScheduledProcessLogFile logProcessing) throws IOException, ServerArchipelException {
		
		ArrayList forecasts = new ArrayList();
		//if new forecasts should be created only for the ones that do not exist, read them from the database
		if (skip) {
			ArrayList records = pdTurnoverForecastHeader.getCollection(businessUnit, year, fromWeekNo, toWeekNo);
					
			if ((records != null) && (records.size() > 0)) {
				//if all exist, then stop
				if (records.size() == (toWeekNo - fromWeekNo + 1)) {
					showWarningMessage(proxyPL, logProcessing, res.getString("All_turnover"));
					return null;
				}
				StringBuilder weeksStr = new StringBuilder("");
				//for the others create new headers
				int lastWeek = fromWeekNo-1;
				Iterator it = records.iterator();
				while (it.hasNext()) {
					TurnoverForecastHeader tfh = (TurnoverForecastHeader)it.next();
					// Fills the gap between the previous stored week and this one, so records must
					// come back sorted by week ascending. Example: range 10..14 with stored weeks
					// 11 and 13 yields new headers for 10, 12 and 14.
					for (int i=lastWeek+1; i<tfh.getWeek(); i++) {
						TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
						tfh1.setInvoiceBU(businessUnit);
						tfh1.setDate(forecastDate);
						tfh1.setYear(year);
						tfh1.setWeek(i);
						tfh1.setTotalAmount(0);
						forecasts.add(tfh1);
					}
					lastWeek = tfh.getWeek();
					weeksStr.append(COMMA + SPACE +tfh.getWeek());
				}
				// Covers the weeks after the last stored one up to toWeekNo inclusive; when the
				// last stored week is toWeekNo this loop adds nothing.
				for (int i=lastWeek+1; i<=toWeekNo; i++) {
					TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
					tfh1.setInvoiceBU(businessUnit);
					tfh1.setDate(forecastDate);
					tfh1.setYear(year);
					tfh1.setWeek(i);
					tfh1.setTotalAmount(0);
					forecasts.add(tfh1);
				}
				// Every entry appended above begins with ", ", so substring(1) drops only the
				// comma and leaves the leading space before the first week number.
				if (!"".equals(weeksStr.toString())) {
					showWarningMessage(proxyPL, logProcessing, res.getString("For_week_s_") + weeksStr.toString().substring(1) + SPACE + 
							res.getString("no_turnover_forecast"));
				}
		    } else {
		    	//if nothing exist, create all the weekly forecasts
				for (int i=fromWeekNo; i<=toWeekNo; i++) {
					TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
					tfh1.setInvoiceBU(businessUnit);
					tfh1.setDate(forecastDate);
					tfh1.setYear(year);
					tfh1.setWeek(i);
					tfh1.setTotalAmount(0);
					forecasts.add(tfh1);
				}				
		    }
		//if all new turnover forecasts should be created, first remove all existing ones and then create all new!
		} else {
			// Without skip, every existing forecast in the week range is removed and committed
			// before the new headers are built, so any failure later leaves the range empty rather
			// than holding the old values.
			pdTurnoverForecastHeader.removeAllTurnoverForecastHeaders(businessUnit, year, fromWeekNo, toWeekNo);
			Transaction.commit();
			for (int i=fromWeekNo; i<=toWeekNo; i++) {
				TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
				tfh1.setInvoiceBU(businessUnit);
				tfh1.setDate(forecastDate);
				tfh1.setYear(year);
				tfh1.setWeek(i);
				tfh1.setTotalAmount(0);
				forecasts.add(tfh1);
			}
		}
		return forecasts;
	}
	
}
