package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.product.IPDWeekStatistics;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr
{
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDWeekStatistics pdWeekStatistics;
	/**
	 * These formatters are fields of this bean and are reused by every call to it. sdf produces
	 * the timestamp part of the log file name, and sdfTime formats the step start and end times.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
	private final SimpleDateFormat sdfTime = new SimpleDateFormat("dd.MM.yyyy HH':'mm':'ss");
	
	public boolean generateRevenueForecastAndWeekStatics(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo,
														 boolean allCustomers, long lcutOffDate, long ltoDate, boolean excludeCustomersInCluster, boolean pwbCustomers, 
														 int pwbSelection, boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, 
														 Boolean isEndOfYearInvoicing, String dialogName, boolean weekStatistics, boolean postRevenueToLedger) throws ServerArchipelException
	{
		Date dcutOffDate = ABSUtil.fromLongToDate(lcutOffDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		proxyPL.startProcess();

		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
		long absLogProcessJobID = -1;
		// A setting of -1 or 1 creates no process job, so the job ID stays -1 for the log file. A
		// job ID of -1 also remains if job creation returns null.
		if (settingLogDestination > -1 && settingLogDestination != 1)
		{
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogName);
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
			if (absLogProcessJob != null)
				absLogProcessJobID = absLogProcessJob.getID();
		}

		String name = "GenerateRevenueInvoices";
		ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile(name, sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination);

		boolean areRevenueInvoices = true;
		Date generationDateOfInvoices = null;
		long lgenerationDateOfInvoices = -1;
		ArrayList generatedInvoices;
		try
		{
			billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP1: Generate revenue (test) invoices'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));

			// When the property is absent, the DTO-based generation is used. Only an explicit
			// value other than YES selects InvoiceGenerator.
			String propertyRedesign = ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN_EU", "YES");
			if ("YES".equalsIgnoreCase(propertyRedesign))
			{
				InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
				dto.setCallbackobject(pl);
				dto.setInvoiceBU(invoiceBU);
				dto.setCluster(cluster);
				dto.setInvoiceFrequency(invoiceFrequency);
				dto.setMinCustomerNo(minCustomerNo);
				dto.setMaxCustomerNo(maxCustomerNo);
				dto.setAllCustomers(allCustomers);
				dto.setCutOffDate(dcutOffDate);
				dto.setInvoiceDate(toDate);
				dto.setExcludeCustomersInCluster(excludeCustomersInCluster);
				dto.setPwbCustomers(pwbCustomers);
				dto.setPwbSelection(pwbSelection);
				dto.setPwbClients(pwbClients);
				dto.setMinClientNo(minClientNo);
				dto.setMaxClientNo(maxClientNo);
				dto.setAllClients(allClients);
				// These are the DTO fields set here. isEndOfYearInvoicing and dialogName are
				// passed only on the InvoiceGenerator path.
				dto.setProcessingFileName("GenerateTestInvoicesForRevenue");
				dto.setGenerateRevenueInvoices(true);

				generatedInvoices = generatePeriodicalInvoice(dto);
			}
			else
			{
				InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
				generatedInvoices = invoiceGenerator.generateInvoices(proxyPL, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, dcutOffDate, null, null, 
																	  toDate, excludeCustomersInCluster, null, null, false, pwbCustomers, pwbSelection, pwbClients, minClientNo,
																	  maxClientNo, allClients, false, false, isEndOfYearInvoicing, false, dialogName, areRevenueInvoices, false, 
																	  null, null, null, false, null, null, null, null, null, null);
			}
			// This timestamp is taken only after generation succeeds. Steps 2 and 6 use it to
			// select invoices, so it must be set before either of them runs.
			generationDateOfInvoices = new Date(System.currentTimeMillis());
			lgenerationDateOfInvoices = ABSUtil.fromDateToLong(generationDateOfInvoices);
			
			billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP1: Generate revenue (test) invoices'. END Time: "+sdfTime.format(generationDateOfInvoices));
		}
		catch (Exception ex)
		{
			billingService.showErrorMessage(proxyPL, logProcessing, "Error while generating revenue test invoices: "+ex.getMessage()+" "+" Check error log!");
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error while generating revenue test invoices.");
			// A generation failure aborts the whole run and returns false. The listener and the
			// log file are not ended on this path.
			return false;
		}
		ArrayList finalizedNormalInvoices = null;
		ArrayList finalizedConsolidatedInvoices = null;
		// A null cluster or frequency becomes -1 for the ID-based queries in steps 2 and 6.
		long clusterID = cluster != null ? cluster.getID() : -1;
		long invoiceFrequencyID = invoiceFrequency != null ? invoiceFrequency.getID() : -1;
		
		try
		{
			//SECOND STEP: WE NEED TO FINALIZE THE INVOICES
			billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP2: Finalize revenue invoices'. Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			billingService.showMessage(proxyPL, logProcessing, "FIRST FINALIZE 'NORMAL' INVOICES IF ANY: ");
			
			// Action 2 selects invoices in status IN/1 and finalizes them. The generation
			// timestamp from step 1 is the from date, and -999L stands in for the to date. Because
			// excludeManualInvoices is true, manual invoices are left out.
			finalizedNormalInvoices = getInvoicesToPrint(proxyPL, 2, clusterID, invoiceFrequencyID,
															minCustomerNo, maxCustomerNo, -1, -1, lgenerationDateOfInvoices, -999L,
															false, false, true, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, 
															minClientNo, maxClientNo, false, false, false, invoiceBU, dialogName, false, areRevenueInvoices, postRevenueToLedger, false);

			if (finalizedNormalInvoices == null || finalizedNormalInvoices.size() == 0)
				billingService.showMessage(proxyPL, logProcessing, "NO FINALIZED NORMAL INVOICES!");

			billingService.showMessage(proxyPL, logProcessing, "NEXT FINALIZE CONSOLIDATED INVOICES IF ANY: ");

			// Consolidated invoices are picked up with the same generation timestamp, cluster,
			// frequency and customer range as the normal ones.
			finalizedConsolidatedInvoices = getConsolidatedInvoicesToPrint(proxyPL, false, lgenerationDateOfInvoices, clusterID, invoiceFrequencyID, minCustomerNo, maxCustomerNo,
																		   -1, -1, -999L, -999L, false, -999L,
																		   false, false, true, false, areRevenueInvoices, postRevenueToLedger, false);

			// The list is narrowed to invoices allowed for revenue finalization before it is
			// checked for emptiness. The later steps therefore see only the filtered list.
			InvoiceHeader.filterAllowableFor(finalizedConsolidatedInvoices, InvoiceHeader.ALLOWABLE_FOR.finalizeRevenueInvoices);
			
			if (finalizedConsolidatedInvoices == null || finalizedConsolidatedInvoices.size() == 0)
				billingService.showMessage(proxyPL, logProcessing, "NO FINALIZED CONSOLIDATED INVOICES!");
			
			billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP2: Finalize revenue (test) invoices'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
		}
		catch (Exception ex)
		{
			billingService.showErrorMessage(proxyPL, logProcessing, "Error while finalizing revenue test invoices."+ex.getMessage()+" "+" Check error log!");
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error while finalizing revenue test invoices.");
			// A finalization failure also aborts the run. Nothing is posted, no statistics are
			// written and no cleanup happens.
			return false;
		}

		if (postRevenueToLedger)
		{
			try
			{
				//THIRD STEP: WE NEED TO POST REVENUE INVOICES TO THE LEDGER
				billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP3: Post the revenue to the ledger'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));

				// The export runs when at least one of the two lists is non-empty. Either list may
				// still be null or empty when it is passed on.
				if ((finalizedNormalInvoices != null && finalizedNormalInvoices.size() > 0) || (finalizedConsolidatedInvoices != null && finalizedConsolidatedInvoices.size() > 0))
				{
					ExportRevenueInvoices exportRevenueInvoices = Main.getBean(ExportRevenueInvoices.class);
					exportRevenueInvoices.exportInvoices(proxyPL, finalizedNormalInvoices, finalizedConsolidatedInvoices);
				}
				else
					billingService.showMessage(proxyPL, logProcessing, "NO FINALIZED INVOICES FOUND TO EXPORT !");

				billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP3: Post the revenue to the ledger'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			}
			catch (Exception ex)
			{
				billingService.showErrorMessage(proxyPL, logProcessing, "Error while Posting the revenue to the ledger."+ex.getMessage()+" "+" Check error log!");
				// Failures in steps 3, 4/5 and 6 are logged only. The run continues to the next
				// step and still returns true.
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error while Posting the revenue to the ledger.");
			}
		}
		if (weekStatistics)
		{
			try
			{
				//FOURTH&FIFTH STEP: EMPTY THE CURRENT PERIOD AND FILL THE WEEKSTATISTICS USING FINALIZED INVOICES
				billingService.showMessage(proxyPL, logProcessing, "STARTED 'STEP4&5: Empty the current period and Fill the WeekStatistics'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));
				if (finalizedNormalInvoices != null && finalizedNormalInvoices.size() > 0)
					self(this).fillWeekStatistics(finalizedNormalInvoices, areRevenueInvoices);
				else
					billingService.showMessage(proxyPL, logProcessing, "NO finalized normal invoices found to write to WEEKSTATISTICS! ");

				if (finalizedConsolidatedInvoices != null && finalizedConsolidatedInvoices.size() > 0)
					self(this).fillWeekStatistics(finalizedConsolidatedInvoices, areRevenueInvoices);
				else
					billingService.showMessage(proxyPL, logProcessing, "NO finalized consolidated invoices found to write to WEEKSTATISTICS! ");

				billingService.showMessage(proxyPL, logProcessing, "ENDED 'STEP4&5: Empty the current period and Fill the WeekStatistics'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			}
			catch (Exception ex)
			{
				billingService.showErrorMessage(proxyPL, logProcessing, "Error while filling WeekStatistics table"+ex.getMessage()+" "+" Check error log!");
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error while filling WeekStatistics table");
			}
		}
		
		// generatedInvoices is always assigned here, because the only path out of step 1 without
		// assigning it is the catch, which returns false. Cleanup runs only when step 1 produced
		// invoices.
		if (generatedInvoices == null || (generatedInvoices != null && generatedInvoices.size() == 0))
		{
			billingService.showMessage(proxyPL, logProcessing, " 'Step6: Remove the revenue invoices' : No invoices were generated so nothing to clean up! ");
		}
		else
		{
			int cleanActionType;
			// Action 2 is used when anything was finalized in step 2, and action 1 when nothing
			// was. The same generation timestamp and customer/client range as step 2 select the
			// invoices to remove.
			if (((finalizedNormalInvoices != null && finalizedNormalInvoices.size() > 0) || (finalizedConsolidatedInvoices != null && finalizedConsolidatedInvoices.size() > 0)))
				cleanActionType = 2;
			else
				cleanActionType = 1;
			try
			{
				// SIXTH STEP: NEED TO REMOVE THE REVENUE INVOICES
				billingService.showMessage(proxyPL, logProcessing, "Started 'Step6: Remove the revenue invoices'. START Time: "+sdfTime.format(Calendar.getInstance().getTime()));
				self(this).cleanupInvoices(proxyPL, cleanActionType, clusterID, invoiceFrequencyID, minCustomerNo, maxCustomerNo, -1, -1, lgenerationDateOfInvoices,
												-999L, false,
												false, pwbCustomers, pwbSelection, allCustomers, pwbClients, allClients, minClientNo, maxClientNo, areRevenueInvoices);
				billingService.showMessage(proxyPL, logProcessing, "Ended 'Step6: Remove the revenue invoices'. END Time: "+sdfTime.format(Calendar.getInstance().getTime()));
			}
			catch (Exception ex)
			{
				billingService.showErrorMessage(proxyPL, logProcessing, "Error while removing the revenue invoices"+ex.getMessage()+" "+" Check error log!");
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error while removing the revenue invoices");
			}
		}
		if (proxyPL != null)
			proxyPL.endProcess(getSession());
		
		if (logProcessing != null)
			logProcessing.end();
		return true;
	}
	/**
	 * This runs in its own transaction that commits on return. Callers go through self(this)
	 * instead of calling it directly, so this setting is not bypassed. Week statistics written
	 * here persist even if a later step fails.
	 */
	@Override
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void fillWeekStatistics(ArrayList invoiceHeaders, boolean generateRevenueInvoices) throws ServerArchipelException
	{
		pdWeekStatistics.fillWeekStatistics(invoiceHeaders, generateRevenueInvoices);
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public ArrayList getInvoicesToPrint(ProxyCallbackProgressListener proxyPL, int actionType, long clusterID, long invoiceFrequencyID,
										long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
										boolean exportEDIFakt, boolean excludeCustInACluster, boolean excludeManualInvoices, boolean pwbCustomers, 
										int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, 
										boolean printInvoices, boolean includeExternalInvoices, boolean includePayByInvoices, BusinessUnit startBusinessUnit,
										String dialogCode, boolean fillWeekStatistics, boolean finalizeRevenueInvoices, boolean postRevenueToLedger, boolean downPaymentInvoices) throws ServerArchipelException
	{
		if (startBusinessUnit == null)
			startBusinessUnit = getSession().getCurrentBusinessUnit();
		Date fromDate = ABSUtil.fromLongToDate(lfromDate);
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		try
		{
			if (proxyPL != null)
			{
				// Starting only when the listener is not already started lets a caller that
				// already started it, such as the revenue run, share one progress process.
				if (!proxyPL.isProcessStarted())
					proxyPL.startProcess();
			}
			long statusID;
			// Actions 1 and 2 select status IN/1. Every other action selects IN/2.
			if (actionType == 1 || actionType == 2)
				statusID = AppServer.getInstance().getStatusID("IN", "1", getSession().getLocale());
			else
				statusID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
				
			// Only actions 2 and 3 check the consolidated flag. Only action 1 sorts by delivery-to
			// customer number.
			boolean checkConsolidatedInvoice = (actionType == 2 || actionType == 3);
			boolean consolidatedInvoice = false; //normally we dont have any to print
			boolean sortByDelToCustomerNumber = (actionType == 1);
			
			boolean isUnd = CustomerCode.UND.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
			ArrayList data = null;
			// For the UND company with action 4, no query is run. In that case data stays null,
			// and the UND export receives null together with fromDate.
			if (!isUnd || actionType != 4) //get invoices
				data = pdInvoiceHeader.getInvoicesToPrint(clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, fromDate,
														  toDate, statusID, checkConsolidatedInvoice, consolidatedInvoice, sortByDelToCustomerNumber,
														  actionType == 2,
														  excludeCustInACluster, excludeManualInvoices, pwbCustomers, pwbSelection, allCustomers, pwbClients,
														  allClients, minClientNo, maxClientNo, includeExternalInvoices, includePayByInvoices, actionType, startBusinessUnit.getID(),
														  finalizeRevenueInvoices, downPaymentInvoices);
			
			// action 4 exports the invoices, action 2 finalizes them; any other action only returns the selection
			if (actionType == 2 || actionType == 4)
			{
				if (actionType == 4)
				{
					if (isUnd)
					{
						proxyPL.setNoOfUnitsBar(1);
						Main.getBean(ExportInvoicesToUnd.class).exportInvoices(proxyPL, data, fromDate);
					}
					else
					{
						proxyPL.setNoOfUnitsBar(1);
						EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
						if ("NLI".equals(AppServer.getInstance().getDatabaseCode()))
							return ediFaktSystem.exportInvoicesToEDI(proxyPL, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
																	 minInvoiceNr, maxInvoiceNr, fromDate, toDate, excludeCustInACluster, excludeManualInvoices);
					}
					// Action 4 returns null, except for a non-UND company on the NLI database,
					// where the EDI export result is returned instead.
					return null;
				}
				else
				{
					ArrayList data2 = new ArrayList();

					// Finalization works on invoice IDs, so the headers are reduced to their IDs.
					// For action 2, data must not be null here.
					for (Iterator it = data.iterator(); it.hasNext();)
					{
						InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
						data2.add(invoiceHeader.getID());
					}
					// Two progress units are reserved when an export follows finalization, one for
					// each incrementBar pair below. Otherwise one unit is reserved.
					if (exportEDIFakt || isUnd)
						proxyPL.setNoOfUnitsBar(2);
					else
						proxyPL.setNoOfUnitsBar(1);

					InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
					ArrayList result = invoiceFinalization.finalizeInvoices(proxyPL, data2, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
																			printInvoices, fromDate, toDate, pwbCustomers, pwbClients, minClientNo,
																			maxClientNo, includeExternalInvoices, includePayByInvoices, startBusinessUnit,
																			finalizeRevenueInvoices, postRevenueToLedger, fillWeekStatistics);

					if (isUnd)
					{
						proxyPL.incrementBar();
						Main.getBean(ExportInvoicesToUnd.class).exportInvoices(proxyPL, result, null);
						proxyPL.incrementBar();
					}
					else if (exportEDIFakt)
					{
						proxyPL.incrementBar();
						EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
						if ("NLI".equals(AppServer.getInstance().getDatabaseCode()))
							ediFaktSystem.exportInvoicesToEDI(proxyPL, clusterID, invoiceFrequencyID, minCustomerNr, maxCustomerNr,
																			 minInvoiceNr, maxInvoiceNr, fromDate, toDate, excludeCustInACluster, excludeManualInvoices);
						proxyPL.incrementBar();
					}
					// Week statistics are filled from the finalization result only when both flags
					// are set. The revenue run passes false for fillWeekStatistics, so it fills
					// them itself in step 4/5 from the normal and the consolidated lists
					// separately.
					if (fillWeekStatistics && finalizeRevenueInvoices && result != null && result.size() > 0)
						self(this).fillWeekStatistics(result, finalizeRevenueInvoices);
					return result;
				}
			}
			return data;
		}
		catch (Exception e)
		{
			// Any failure is logged, reported on the listener if there is one, and turned into a
			// null result. Callers therefore have to treat null as a possible return value.
			ExceptionHandlerServer.handleWithLogOnly(e, "Finalize Invoices");
			if (proxyPL != null)
				proxyPL.setErrorMessage("ERROR "+e.getMessage());
			return null;
		}
		finally
		{
			// The listener is left open while revenue invoices are being finalized. The revenue
			// run calls this method as one step among several and closes the listener itself once
			// step 6 is done.
			if (proxyPL != null && !finalizeRevenueInvoices)
				proxyPL.endProcess(getSession());
		}
	}
	@Override
	public ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster, InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo,
										boolean allCustomers, long lcutOffDate, long lfromDate, long ltoDate, long linvoiceDate, boolean excludeCustomersInCluster,
										long lfromDateInAdvance, long ltoDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection, boolean pwbClients, 
										long minClientNo, long maxClientNo, boolean allClients, boolean onlyGenerateCorectionInv, boolean generateCreditInvoice,
										Boolean isEndOfYearInvoicing, boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices, boolean closeActivitiesForPeriod, long lDownPaymentsDate) throws ServerArchipelException
	{
		// This overload passes false and nulls for the extra parameters of the longer
		// generateInvoices and forwards everything else unchanged.
		return generateInvoices(pl, invoiceBU, cluster, invoiceFrequency, minCustomerNo, maxCustomerNo, allCustomers, lcutOffDate, lfromDate, ltoDate, linvoiceDate, 
								excludeCustomersInCluster, lfromDateInAdvance, ltoDateInAdvance, onlySales, pwbCustomers, pwbSelection, pwbClients, minClientNo,
								maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, isEndOfYearInvoicing, corectionsOnly, dialogCode, generateRevenueInvoices,
								closeActivitiesForPeriod, false, null, null, null, lDownPaymentsDate);
	}
}
