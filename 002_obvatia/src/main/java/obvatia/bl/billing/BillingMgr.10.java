package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDLedgerAcctsPerTurnovergroup;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDDepot;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {

	private transient IPDRouteControl pdRouteControl;		
	private transient IPDRouteStop pdRouteStop;
	private transient IPDTurnoverGroup pdTurnoverGroup;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDDepot pdDepot;
	private transient IPDLedgerAcctsPerTurnovergroup pdLedgerAcctsPerTurnovergroup;
	private transient IPDStop pdStop;
	private transient IPDRoute pdRoute;


	/**
	 * Each special-order change runs in a committing transaction and delegates to the
	 * SpecialOrderMaintenance bean.
	 */
	@AbsTransactional(doCommit = true)
	public InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine,
			boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		return specialOrderMaintenance.createSpecialOrderLine(packingNote, invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges);
	}
	

	@AbsTransactional(doCommit = true)
	public void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine,
			boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		specialOrderMaintenance.updateSpecialOrderLine(packingNote, invoiceLine, updateForMinimumInvoiceAmount, updateSpecialCharges);
	}
	

	@AbsTransactional(doCommit = true)
	public void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateSpecialCharges)
			throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		specialOrderMaintenance.deleteSpecialOrderLine(packingNote, invoiceLine, updateSpecialCharges);
	}
	

	@AbsTransactional(doCommit = true)
	public PackingNote updateSpecialOrderStatus(PackingNote packingNote, String statusCode)
			throws ServerArchipelException {
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		specialOrderMaintenance.updateSpecialOrderStatus(packingNote, statusCode);
		// The packing note is re-read after the status change, so the caller gets the stored state
		// rather than the object it passed in.
		return getPackingNoteForSpecialOrder(packingNote.getID());
	}
	
	
	public long getSpecialOrderID(long customerID, long ldeliveryDate, String referenceNumber)
			throws ServerArchipelException {
		// The delivery date arrives as a long and is converted to a SQL date before the lookup.
		Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
		SpecialOrderMaintenance specialOrderMaintenance = Main.getBean(SpecialOrderMaintenance.class);
		return specialOrderMaintenance.getSpecialOrderID(customerID, deliveryDate, referenceNumber);
	}
	
	@Override
	public long getMinInvoiceDate() throws ServerArchipelException {
		// The earliest invoice date is returned as a long through the same date conversion used
		// for incoming dates.
		return ABSUtil.fromDateToLong(pdInvoiceHeader.getMinInvoiceDate());
	}
	
	@Override
	public void printInvoices (CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs) throws ServerArchipelException{
		printInvoices(pl, invoiceIDList, sortingType, passIDs, null);
	}
	
	@Override
	public void printInvoices (CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode) throws ServerArchipelException{
				
		// The company short name picks the invoice printer. The comparison ignores case, and any
		// name matching none of the listed codes uses the default text-file printer.
		String companyName = AppServer.getInstance().getCompanyShortName();
				
		if (CustomerCode.AMM.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintAmeriPrideInvoiceToTextFile.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else if (CustomerCode.LEE.getCode().equalsIgnoreCase(companyName)) {
			PrintInvoiceToTextFileLeef printInvoiceToTextFileLeef = Main.getBean(PrintInvoiceToTextFileLeef.class);
			// This printer is initialised before each print because it is obtained as a bean here,
			// not configured beforehand.
			printInvoiceToTextFileLeef.initialize(false, null);
			printInvoiceToTextFileLeef.printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else if (CustomerCode.PCO.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintInvoiceToTextFileParis.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else if (CustomerCode.UNI.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintInvoiceToTextFileUnitex.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		} else {
			Main.getBean(PrintInvoiceToTextFile.class).printInvoices(pl, invoiceIDList, sortingType, passIDs, dialogCode);
		}
	}

	
	public void printRouteSettlement(CallbackObject pl, ArrayList routeControlIDList, boolean sortingType,
			String dialogCode) throws ServerArchipelException {
		// Commit happens only after the report generator finishes. A cancelled run falls into the
		// catch and leaves the transaction uncommitted.
		try {
			RouteSettlementReportGenerator routeSettlementReportGenerator = 
					Main.getBean(RouteSettlementReportGenerator.class);
			routeSettlementReportGenerator.printRouteSettlement(pl, routeControlIDList, sortingType, dialogCode);
			Transaction.commit();
		} catch (ProcessCancelledException e) {
			// a cancelled process ends without commit
		}
	}

	
	public void printSoilTicket(CallbackObject pl, ArrayList soilTicketIDList, long languageID, String dialogCode)
			throws ServerArchipelException {
		
		String companyName = AppServer.getInstance().getCompanyShortName();
		
		// Soil tickets use a company-specific text-file printer for two codes. All other companies
		// get the report generator.
		if (CustomerCode.HUE.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintSoilTicketToTextFileHUE.class).printSoilTicket(pl, soilTicketIDList, languageID, dialogCode);
		} else if (CustomerCode.LEE.getCode().equalsIgnoreCase(companyName)) {
			Main.getBean(PrintSoilTicketToTextFile.class).printSoilTicket(pl, soilTicketIDList, languageID, dialogCode);
		}
		else {
			SoilTicketReportGenerator soilTicketReportGenerator = Main.getBean(SoilTicketReportGenerator.class);
	        soilTicketReportGenerator.printSoilTicket(pl, soilTicketIDList, languageID, dialogCode);	
		}	
	}
	
	@Override
	public void printStatements(final CallbackObject pl, final ArrayList statementNumberList, final int sortingType, final boolean attachInvoices, final long printInvoiceDate, final String dialogCode) throws ServerArchipelException {
		Date printDate = ABSUtil.fromLongToDate(printInvoiceDate);
		String companyName = AppServer.getInstance().getCompanyShortName();
		
		// Only this company's statement printer receives the attach-invoices flag and the print
		// date. The default printer ignores both.
		if (CustomerCode.LEE.getCode().equalsIgnoreCase(companyName))
			Main.getBean(PrintStatementToTextFileLeef.class).printStatements(pl, statementNumberList, sortingType, attachInvoices, printDate, dialogCode);
		else
			Main.getBean(PrintStatementToTextFile.class).printStatements(pl, statementNumberList, sortingType, dialogCode);
	}
	
	public ArrayList getAllStops(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop) throws ServerArchipelException{
		return pdStop.getCollection(sc, minimalInfo, deliveredForRcID, isToBeDeliveredStop);
	}
	
	public ArrayList<Stop> getAllStopsForMaps(SelectionCriteria sc, long deliveredForRcID, boolean isSettlementActive)  throws ServerArchipelException{
		// Stops are loaded with minimal information. The settlement flag is passed in the position
		// used by getAllStops for the to-be-delivered flag.
		ArrayList<StopVO> stopsList = (ArrayList<StopVO>)pdStop.getCollection(sc, true, deliveredForRcID, isSettlementActive);
		return pdStop.getStopsForMaps(stopsList);
	}
	
	@Override
	@AbsTransactional(doCommit = true)
	public void createSoilTickets(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException{
		SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
		settlementAndSoilCountProcessing.createSoilTickets(pl, routeControls, dialogCode);
	}
		
	public ArrayList getAllTurnoverGroupsWithSpLedgerAcc(long countryID, long marketSegmentID) throws ServerArchipelException{
		ArrayList allTurnoverGroupsWithSpLedgerAcc = new ArrayList();
		SelectionCriteria sc = new SelectionCriteria();
		// Only active turnover groups are loaded. Each one then gets the ledger accounts specific
		// to the given country and market segment.
		sc.addCondition("active", 1, "Y", 9);
		ArrayList allTurnoverGroups = pdTurnoverGroup.getCollection(sc, false);
		Iterator it = allTurnoverGroups.iterator();
		while(it.hasNext()){
			TurnoverGroup tg = (TurnoverGroup)it.next();
			tg.setLedgerAccounts(pdLedgerAcctsPerTurnovergroup.loadAllSpecific(countryID, marketSegmentID, tg.getID()));
			allTurnoverGroupsWithSpLedgerAcc.add(tg);
		}
		return allTurnoverGroupsWithSpLedgerAcc;
	}
	
	
	@AbsTransactional(doCommit = true)
	public void storeAllSpecificLedgerAccounts(ArrayList specificLedgerAccounts) throws ServerArchipelException{
		pdLedgerAcctsPerTurnovergroup.storeAllSpecific(specificLedgerAccounts);

	}
	
	public TurnoverGroup getTurnoverGroupWithSpLedgerAcc(long countryID, long marketSegmentID, long turnoverGroupID) throws ServerArchipelException{
		// The group is built from its ID and filled by loadInfo before its specific ledger
		// accounts are attached.
		TurnoverGroup tg = new TurnoverGroup(turnoverGroupID);
		pdTurnoverGroup.loadInfo(tg);
		tg.setLedgerAccounts(pdLedgerAcctsPerTurnovergroup.loadAllSpecific(countryID, marketSegmentID, tg.getID()));
		return tg;
	}

	@AbsTransactional(doCommit = true)
	public int cancelGeneratedInvoices(CallbackObject pl, ArrayList routeControls, String dialogCode) throws ServerArchipelException{
		// The listener is ended in the finally block, so progress and logging are closed even when
		// a ServerArchipelException aborts the loop.
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "CancelGeneratedInvoices", getSession(), true);
		int countManualInvoices = 0;
		int cancelRedeliveryInvoice = 0;
		try {
			// A missing or unreadable setting is logged and treated as 0, so cancelling still runs
			// using the lookups by route control only.
			cancelRedeliveryInvoice = AppServer.getIntSettingValue("CANCELREDELIVERYINVOICE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CANCELREDELIVERYINVOICE");
			cancelRedeliveryInvoice = 0;
		}

	try{
		proxyPL.startProcess();
		Iterator it = routeControls.iterator();
		RouteControl rc;
		InvoiceHeader ih;
		// The main bar counts route controls, and the sub-bar is reset per route control to the
		// number of invoices found for it.
		proxyPL.setNoOfUnitsBar(routeControls.size());
		while(it.hasNext()) {
			rc = (RouteControl)it.next();
			pdRouteControl.loadInfo(rc);
			pdRoute.loadInfo(rc.getRoute());
			proxyPL.setMessage(getResourceBundle().getString("msgRoute_control_from_date") + " " + rc.getDrivingDate() + " " + getResourceBundle().getString("msgRoute") + " " + rc.getRoute().getRouteNumber());
			ArrayList generatedInvoices = null;
			ArrayList manualInvoices = null;
			ArrayList reDelivInvoices = null;
			// A setting of 0 selects the lookups by route control only and never loads redelivery
			// invoices. Any other value selects the lookups by route control and driving date.
			// Only positive values also load redelivery invoices, so a negative value behaves like
			// the dated lookups without redelivery.
			if (cancelRedeliveryInvoice == 0) {
				generatedInvoices = pdInvoiceHeader.getGeneratedInvoiceHeaders(rc.getID());
				manualInvoices = pdInvoiceHeader.getManualInvoiceHeaders(rc.getID());
			} else {
				generatedInvoices = pdInvoiceHeader.getGeneratedInvoiceHeaders(rc.getID(), rc.getDrivingDate(), false);
				manualInvoices = pdInvoiceHeader.getManualInvoiceHeaders(rc.getID(), rc.getDrivingDate(), false);
				if (cancelRedeliveryInvoice > 0) {
					reDelivInvoices = pdInvoiceHeader.getRedelivInvoiceHeaders(rc.getID(), rc.getDrivingDate());
				}
			}
			boolean noGeneratedInvoices = ((generatedInvoices == null) || (generatedInvoices.size() == 0));
			boolean noManualInvoices = ((manualInvoices == null) || (manualInvoices.size() == 0));
			boolean noRedeliverInvoices = ((reDelivInvoices == null) || (reDelivInvoices.size() == 0));
			// A route control with no invoices of any kind still has its status updated in the
			// else branch, so it is never left waiting on invoices that do not exist.
			if (!noGeneratedInvoices || !noManualInvoices || !noRedeliverInvoices) {
				int countInvoices = 0;
				if (!noGeneratedInvoices) {
					countInvoices += generatedInvoices.size();
				}
				if (!noManualInvoices) {
					countInvoices += manualInvoices.size();
				}
				// Only manual invoices add to the returned count. Generated and redelivery
				// invoices are counted for the progress bar alone.
				if (!noManualInvoices) {
					countManualInvoices += manualInvoices.size();
				}
				if (!noRedeliverInvoices) {
					countInvoices += reDelivInvoices.size();
				}
				// Example: 3 generated, 2 manual and 1 redelivery invoice give a sub-bar of 6.
				// Each loop below increments it once per invoice, including redelivery invoices
				// that are only skipped.
				proxyPL.setNoOfSubunitsBar(countInvoices);
				boolean error = false;
				// Manual invoices are detached from the route control rather than cancelled. A
				// failure marks the route control as in error but does not stop the remaining
				// invoices.
				for (Iterator it3 = manualInvoices.iterator(); it3.hasNext();) {
					ih = (InvoiceHeader)it3.next();
					try {
						pdInvoiceHeader.disconnectIHFromRC(ih, true);
						proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgDisconnected"));
					}
					catch(Exception e) {
						error = true;
						proxyPL.setMessage(getResourceBundle().getString("msgFailed_to_disconnect_invoice") + " " + ih.getInvoiceNumber() + " " +  e.getMessage());
						ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgFailed_to_disconnect_invoice"));
					}	
					proxyPL.incrementSubUnitsBar();
				}				
				
				// Generated invoices are cancelled one by one. An exception is logged and reported
				// through the listener, and the loop moves on to the next invoice.
				for (Iterator it2 = generatedInvoices.iterator(); it2.hasNext();) {
					ih = (InvoiceHeader)it2.next();
					try {		
						billingService.cancelInvoiceHeader(ih);
						proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgCancelled"));
					}
					catch(Exception e) {
						error = true;
						proxyPL.setMessage(getResourceBundle().getString("msgFailed_to_cancel_invoice") + " " + ih.getInvoiceNumber() + " " +  e.getMessage());
						//log exception; no throw, continue with next invoice
						ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgFailed_to_cancel_invoice"));
					}	
					proxyPL.incrementSubUnitsBar();
				}
				if (!noRedeliverInvoices && (cancelRedeliveryInvoice > 0)) {
					for (Iterator it4 = reDelivInvoices.iterator(); it4.hasNext();) {
						ih = (InvoiceHeader)it4.next();
						// A setting of 1 detaches redelivery invoices like manual ones. Any higher
						// value leaves them untouched and only reports them as skipped.
						if (cancelRedeliveryInvoice == 1) {
							try {
								
								pdInvoiceHeader.disconnectIHFromRC(ih, true);
								proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgDisconnected"));
							}
							catch(Exception e) {
								error = true;
								proxyPL.setMessage(getResourceBundle().getString("msgFailed_to_disconnect_invoice") + " " + ih.getInvoiceNumber() + " " +  e.getMessage());
								ExceptionHandlerServer.handleWithLogOnly(e, getResourceBundle().getString("msgFailed_to_disconnect_invoice"));
							}	
						}
						else {
							//the redelivery invoices are just skipped
							proxyPL.setMessage("\t" + getResourceBundle().getString("msgInvoice") + " " + ih.getInvoiceNumber() + " " + getResourceBundle().getString("msgSkipped"));
						}
						proxyPL.incrementSubUnitsBar();
					}				
				}
				// if an error occurs for one invoice the route control is not updated
				if(!error) {
					pdRouteControl.updateRouteControlAfterCancelInvoice(rc.getID());
				}				
			} else {
				proxyPL.setMessage("\t" + getResourceBundle().getString("msgNo_generated_invoices."));
				pdRouteControl.updateRouteControlAfterCancelInvoice(rc.getID());
			}
			proxyPL.incrementBar();
		}		
		// Totals are recalculated for all route controls passed in, after the loop, including
		// those left unchanged because of an invoice error.
		pdInvoiceHeader.updateRouteControlTotalAmountsFromInvoiceHeader(routeControls);
	} catch (ServerArchipelException e) {
		proxyPL.setMessage("Error: " + e.getMessage());
		ExceptionHandlerServer.handle(e);
	} finally {
		proxyPL.endProcess(getSession());
	}	
	// The result is the number of manual invoices found across all processed route controls, not
	// the number that were successfully detached.
	return countManualInvoices;
}

	public RouteStop getFirstRouteStopForRouteAndCustomer(long customerID, long routeID) throws ServerArchipelException{
		// Null is returned when the customer has no stop on the route. The depot is loaded only
		// when the route has one.
		RouteStop rs = pdRouteStop.getRouteStopForCustomerForRoute(customerID, routeID);
		if(rs != null){
			pdRouteStop.load(rs);
			if(rs.getRoute().getDepot() != null){
				pdDepot.loadInfo(rs.getRoute().getDepot());
			}
		}
		
		return rs;
	}
	
	@Override
	public ArrayList getConsolidatedInvoicesToPrint(CallbackObject pl, boolean onlyPrint, long linvoiceDate, long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber, long lfromInvoiceDate, long ltoInvoiceDate, boolean excludeCustomersInCluster, long lTestInvoicesDate, boolean printInvoices, boolean includeExternalInvoices, boolean includePayByInvoices, boolean fillWeekStatistics, boolean downPaymentInvoices) throws ServerArchipelException{
		// The client callback is wrapped in a progress listener. The two extra flags passed to the
		// overload are always false from this entry point.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		return getConsolidatedInvoicesToPrint(proxyPL, onlyPrint, linvoiceDate, clusterID, frequencyID, minCustomerNumber, maxCustomerNumber, fromInvoiceNumber, toInvoiceNumber, lfromInvoiceDate, ltoInvoiceDate, excludeCustomersInCluster, lTestInvoicesDate, printInvoices, includeExternalInvoices, includePayByInvoices, fillWeekStatistics, false, false, downPaymentInvoices);
	}
}
