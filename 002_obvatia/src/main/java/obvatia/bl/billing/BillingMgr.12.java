package obvatia.bl.billing;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDProofOfVisitHistory;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr {
	
	private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDRouteStop pdRouteStop;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDInvoiceLine pdInvoiceLine;
	private transient IPDCustomer pdCustomer;
	private transient IPDStop pdStop;
	private transient IPDPlant pdPlant;
	private transient IPDStraightEvenReturn pdStraightEvenReturn;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDDeliveryScan pdDeliveryScan;
	private transient IPDUniqueItemRoute pdUniqueItemRoute;
	private transient IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
	private transient IPDContact pdContact;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDProofOfVisitHistory pdProofOfVisitHistory;
	private transient IPDWorkOrder pdWorkOrder;
	private transient IPDClientDeliveryNote pdClientDeliveryNote;
	
	@AbsTransactional(doCommit=true)
	public void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException {
		billingService.cancelStop(stopID, reactivateStop);
	}
	
	// Cancel multiple bring stops with no delivery
	@AbsTransactional(doCommit=true)
	public ArrayList cancelBringStopNoDelivery(ArrayList routeControlList, String msgStop, String msgForCustomer, String msg, int settingActionForBringStops) throws ServerArchipelException {
		ArrayList list = new ArrayList();
		// Setting value 1 is passed on as a flag to the query. Any other value selects with the
		// flag false.
		ArrayList stopList = pdRouteStop.getStopsSatusBring(routeControlList, settingActionForBringStops == 1);
		for (Object aStopList : stopList) {
			Stop stop = (Stop) aStopList;
			// Only stops without work orders or packing notes are collected. Stops that have them
			// are left untouched.
			boolean existStop = pdWorkOrder.existWorkOrdersAndPackNotesForCancelStop(stop);
			if (!existStop) {
				// Setting 3 only logs a warning per stop to the database. The stops are returned
				// to the caller and are not changed.
				if (settingActionForBringStops == 3) {
					String msgWarning = msgStop + " " + stop.getStopNumber() + " " + msgForCustomer + " " + stop.getCustomer().getNumber() + " " + msg;
					ExceptionHandlerServer.writeMessageToDatabase(2, getSession().getSysUserProfile().getName(), msgWarning, null, null, null);
				}
				list.add(stop);
			}
		}
		// Setting 1 cancels the collected stops and setting 2 deletes them. In both cases null is
		// returned. Other settings return the collected list, which may be empty.
		if (settingActionForBringStops == 1 || settingActionForBringStops == 2) {
			if (list != null && list.size() > 0) {
				cancelOrDeleteStop(list, settingActionForBringStops == 1);
				list = null;
			}
		}
		return list;
	}
	
	@AbsTransactional(doCommit=true)
	public void cancelOrDeleteStop(ArrayList stopList, boolean cancelOrDelete) throws ServerArchipelException  {
		int sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
		boolean hasPWBBasis = AppServer.getInstance().hasModule("PWBBASIS");
		boolean ssPWBScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
		// Dependent records are updated before the stops themselves change status or are removed.
		pdStraightEvenReturn.updateRecordsForCancelStop(stopList);
		pdPackingNote.updatePackingNotesForCancelStop(stopList);
		pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopList, -1);
		// Client delivery notes are only touched when the PWBBASIS module is present and PWB
		// scanning by route is enabled.
		if (hasPWBBasis && ssPWBScanByRoute) {
			pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopList);
		}
		// Unique item routes are only updated when delivery date determination is setting 1.
		if (sysSettingDeliveryDateDetermination == 1) 
			pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopList, false, -1, -1, null, false);	
		pdWorkOrder.updateWorkOrdersForCancelStop(stopList);
		// true only sets the stop status to 1. false also clears contacts, invoice headers, proof
		// of visit history and soil ticket links before the stops are removed.
		if (cancelOrDelete) {
			pdStop.updateStopsStatus(stopList, 1);
		} else {
			pdContact.updateContactForCancelStop(stopList);
			pdInvoiceHeader.updateInvoiceHeaderForCancelStop(stopList);
			pdProofOfVisitHistory.updateProofOfVisitForCancelStop(stopList);
			pdStop.unlinkFromStop(stopList, "SOILTICKET");
			pdStop.removeStops(stopList);
		}
	}
	
	@AbsTransactional(doCommit=true)
	public void reactivateStop(long stopID , long ldrivingDate) throws ServerArchipelException {
		Date drivingDate = ABSUtil.fromLongToDate(ldrivingDate);
		Stop stop = new Stop(stopID);
		pdStop.loadInfo(stop);
		// Status 0 is the active state that the stop returns to.
		stop.setStatus(0);
		pdStop.store(stop);
		//load routestop and routecontrol
		if (stop.getRouteStop() != null){
			pdRouteStop.loadInfo(stop.getRouteStop());
		}
		pdRouteControl.loadInfo(stop.getRouteControl());
		//update the straight even return records for the stop
		pdStraightEvenReturn.updateRecordsForStop(stop.getCustomer().getID(), drivingDate, stop.getID(), stop.getDeliveryPoint(), stop.getRouteControl().getPlant().getID());
	}
	
	@AbsTransactional(doCommit=true)
	public void autoOrderStops(ArrayList stops) throws ServerArchipelException {
		int i, j;
		Stop stop1, stop2;
		
		// Sorts by current stop number so stops numbered 0 come first and the rest keep their
		// existing relative order.
		Collections.sort(stops, new StopComparator());
		
		if (stops != null && stops.size() != 0) {
			// Move stops without a number behind the last stop of the same customer,
			// preferably one with the same delivery point.
			for (i=0; i<stops.size(); i++) {
				stop1 = (Stop)stops.get(i);
				if (stop1.getStopNumber() == 0) {
					int found = 0;
					// A missing delivery point counts as 0, so two stops without delivery points
					// are treated as having the same delivery point.
					long dp1 = 0;
					long dp2 = 0;
					if (stop1.getDeliveryPoint() != null)
						dp1 = stop1.getDeliveryPoint().getID();
					// Scans from the end towards i. A customer-only match is kept only while
					// nothing has been found, so it ends up as the highest such index. Every
					// customer-and-delivery-point match overwrites the result, so the lowest such
					// index above i wins.
					for (j=(stops.size() - 1); j>i; j--) {
						stop2 = (Stop)stops.get(j);
						// dp2 is not reset per iteration, so a stop without a delivery point keeps
						// the value of the previously scanned stop.
						if (stop2.getDeliveryPoint() != null)
							dp2 = stop2.getDeliveryPoint().getID();
						if (stop1.getCustomer().getID() == stop2.getCustomer().getID() && dp1 == dp2) {
							found = (j + 1);
						}
						else if (stop1.getCustomer().getID() == stop2.getCustomer().getID() && found == 0) {
							found = (j + 1);
						}
					}
					// found is the index just after the matching stop. Inserting there first and
					// then removing index i, which is always lower, leaves stop1 directly behind
					// the match.
					if (found > 0) {
						// A non-zero number keeps the moved stop from being picked up again when
						// the loop reaches its new position.
						stop1.setStopNumber(-1);
						stops.add(found, stop1);
						stops.remove(i);
						// The element that shifted into index i has not been checked yet.
						i--;
					}
				}
			}
			
			Iterator it = stops.iterator();
			j=0;
			while (it.hasNext()) {
				Stop stop = (Stop) it.next();
					
				// Number the stops in steps of 5, starting with 1
				stop.setStopNumber(Math.max(1, j * 5));
				pdStop.store(stop);
				// Packing notes, client delivery notes and work orders carry a copy of the stop
				// number, so they are updated along with the stop.
				pdPackingNote.updatePackingNotesForStopNumber(stop.getID(), stop.getStopNumber());
				pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop.getID(), stop.getStopNumber());
				pdWorkOrder.updateWorkOrderForStopNumber(stop.getID(), stop.getStopNumber());
				j++;
			}
		}
	}
	
	/**
	 * Orders stops by stop number in ascending order. Equal numbers compare as 0.
	 */
	private static class StopComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Stop stop1 = (Stop) o1;
			Stop stop2 = (Stop) o2;
			if (stop1.getStopNumber() > stop2.getStopNumber())
				return 1;
			else if (stop1.getStopNumber() < stop2.getStopNumber())
				return -1;
			else
				return 0;
		}
	}
	
	@AbsTransactional(doCommit=true)
	public void swapStops(Stop stop1, Stop stop2) throws ServerArchipelException {
		// Both stops, together with the records that copy their numbers, are written inside one
		// committing transaction.
		try {
			int stopnr1 = stop1.getStopNumber();
			int stopnr2 = stop2.getStopNumber();

			stop1.setStopNumber(stopnr2);
			pdStop.store(stop1);
			pdPackingNote.updatePackingNotesForStopNumber(stop1.getID(), stopnr2);
			pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop1.getID(), stopnr2);
			pdWorkOrder.updateWorkOrderForStopNumber(stop1.getID(), stopnr2);

			stop2.setStopNumber(stopnr1);
			pdStop.store(stop2);
			pdPackingNote.updatePackingNotesForStopNumber(stop2.getID(), stopnr1);
			pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop2.getID(), stopnr1);
			pdWorkOrder.updateWorkOrderForStopNumber(stop2.getID(), stopnr1);
		} catch (RecordChangedException ex) {
			// The lock conflict is rethrown with a localized message but keeps the original update
			// info.
			throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle().getString("Stop_is_locked"));
		}
	}
	
	/**
	 * Returns null when the customer has no route stop on the visit date. Returns a RouteStop with
	 * ID 0 when a stop with status 1 or 2 already exists. Returns a RouteStop with ID -1 when
	 * stops without a route stop (ID -1) exist. Returns the route stop itself when it has no
	 * stops, and null otherwise.
	 */
	public RouteStop getFirstRouteStopWithoutStop(long routeControlID, long visitDate, long customerID, long deliveryPointID, long routeID) throws ServerArchipelException {
		RouteStop emptyRs = null;
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		RouteStop routeStop = deliverySchemesProcedures.getRouteStopForCustomer(ABSUtil.fromLongToDate(visitDate), customerID, deliveryPointID,  routeID);
		if (routeStop == null)
			return null;
		
		ArrayList stops = pdStop.getStopsPerRouteStop(routeStop.getID(), routeControlID, customerID);
		if (stops == null || stops.size() == 0) {
			emptyRs = routeStop;
		} else {
			for (Object stop : stops) {
				if (((Stop) stop).getStatus() == 1 || ((Stop) stop).getStatus() == 2) {
					// There is already an active stop
					return new RouteStop(0L);
				}
			}
		}

		// If the route stop already has stops, check if there already exists a stop with RouteStopID -1
		if (emptyRs == null) {
			stops = pdStop.getStopsPerRouteStop(-1L, routeControlID, customerID);
			if (stops != null && stops.size() > 0) {
				return new RouteStop(-1L);
			}
		}
		
		return emptyRs;
	}
	
	@AbsTransactional(doCommit=true)
	public void renumberStops(long routeControlID) throws ServerArchipelException {
		Stop stop;
		Iterator it;
		int prevStopNr;
		ArrayList stopsNr;
		// Stops without a number get the lowest free positive numbers, filled in list order. For
		// example, with existing numbers 1, 2 and 5, the zeros become 3, 4 and 6.
		ArrayList stops = pdStop.getCollectionToAutoOrder(routeControlID, false);
		if (stops == null || stops.size() == 0)
			return;

		it = stops.iterator();
		stopsNr = new ArrayList();
		while (it.hasNext()) {
			stop = (Stop) it.next();
			if (stop.getStopNumber() > 0) {
				stopsNr.add(Integer.valueOf(stop.getStopNumber()));
			}
		}
		
		// Give all stops with number 0 a new number that doesn't overlap with existing numbers.
		prevStopNr = 0;
		it = stops.iterator();
		while (it.hasNext()) {
			stop = (Stop) it.next();
			if (stop.getStopNumber() == 0) {
				// search for the next number that is not yet used
				prevStopNr = prevStopNr + 1;
				while (stopsNr.contains(Integer.valueOf(prevStopNr))) {
					 prevStopNr+= 1;
				}
				stop.setStopNumber(prevStopNr);
				// Adds the new number to the used set so that the next zero stop skips it.
				stopsNr.add(Integer.valueOf(prevStopNr));
				pdStop.store(stop);
				pdPackingNote.updatePackingNotesForStopNumber(stop.getID(), prevStopNr);
				pdClientDeliveryNote.updateClientDeliveryNotesForStopNumber(stop.getID(), prevStopNr);
				pdWorkOrder.updateWorkOrderForStopNumber(stop.getID(), prevStopNr);				
			}
		}
	}
	
	public boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException{
		return billingService.checkAppendixGarmentCharges(invHeaderID);
	}
	
	public ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException{
		return billingService.checkAppendixGarmentCharges(invHeaderID,languageCode);
	}
	
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId) throws ServerArchipelException{
		return billingService.checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
	}
	
	public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException{
		return billingService.checkAppendixInvoiceAdditions(invHeaderID, languageCode);
	}
	
	
	public void exportInvoicesToEDIFakt(CallbackObject pl, long masterAccountID, long lfromDate,  long ltoDate) throws ServerArchipelException {
		Date toDate = ABSUtil.fromLongToDate(ltoDate);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();

			EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
			ediFaktSystem.exportInvoicesToEDIFakt(proxyPL, masterAccountID, ABSUtil.fromLongToDate(lfromDate), toDate);
		} catch (ProcessCancelledException pce) {
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
	
	public void exportInvoicesToEDIFaktOIO(CallbackObject pl, boolean exportedFromScheduledProcess, int ediMethod, long _fromDate, long _toDate, long minDebtorNr, long maxDebtorNr, long minPayByNr, long maxPayByNr, long minInvoiceFrequency, long maxInvoiceFrequency, String minCluster, String maxCluster) throws ServerArchipelException {
		Date fromDate = ABSUtil.fromLongToDate(_fromDate);
		Date toDate = ABSUtil.fromLongToDate(_toDate);
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			
			EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
			// The scheduled-process flag is not passed on. The export receives null and -1 in
			// those positions.
			ediFaktSystem.exportInvoicesToEDIFaktOIO(proxyPL, null, ediMethod, fromDate, toDate, minDebtorNr,maxDebtorNr,minPayByNr, maxPayByNr, minInvoiceFrequency, maxInvoiceFrequency, minCluster, maxCluster, -1L);
		} catch(ProcessCancelledException pce) {
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
	
	public void exportInvoicesToAvenance(CallbackObject pl, long masterAccountID, long lfromDate, long ltoDate) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();

			ExportInvoicesToAvenance exportInvoicesToAvenance = Main.getBean(ExportInvoicesToAvenance.class);
			exportInvoicesToAvenance.exportInvoicesToAvenance( proxyPL,  masterAccountID,  ABSUtil.fromLongToDate(lfromDate),  ABSUtil.fromLongToDate(ltoDate));
		} catch (ProcessCancelledException pce) {
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
	
	public InvoiceHeader getMinSplitupInvoice(long invoiceHeaderID)throws ServerArchipelException{
		InvoiceHeader minInvoice = new InvoiceHeader(invoiceHeaderID);
		pdInvoiceHeader.loadInfo(minInvoice);
		// An invoice without a split-up code is not part of a split, so there is no minimum to
		// find.
		if(minInvoice.getSplitUpCode()==null)
			return null;
		ArrayList invoicesSplitUp = pdInvoiceHeader.getAddSplitUpInvoices(minInvoice.getID(), minInvoice.getCustomer().getID() ,
				            minInvoice.getInvoiceDate() , minInvoice.getInvoiceFrequency().getID(), minInvoice.getInvoiceBusinessUnit().getID());
		Iterator it = invoicesSplitUp.iterator();
		while(it.hasNext()){
			InvoiceHeader ih = (InvoiceHeader)it.next();
			// Keeps the split-up invoice with the lowest invoice number, starting from the
			// requested invoice.
			if(ih.getInvoiceNumber()<minInvoice.getInvoiceNumber()){
				minInvoice=ih;
			}
		}
		minInvoice = (InvoiceHeader)pdInvoiceHeader.getInvoiceInfoForExport(minInvoice);
		return minInvoice;
	}
	
		
	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, boolean reprint, boolean exceptAcceptGiro)throws ServerArchipelException{
			// Appendix type 0 is used when no type is given.
			return getAppendixesToPrintForInvoice(invoiceID,0,reprint,exceptAcceptGiro);
	}
				
	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, int appendixType, boolean reprint, boolean exceptAcceptGiro)throws ServerArchipelException{
		return pdInvoiceHeader.getAppendixesToPrintForInvoice(invoiceID, appendixType, reprint, exceptAcceptGiro);
	}
	
	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, boolean reprint, boolean exceptAcceptGiro, boolean onlyDirect) throws ServerArchipelException{
		return pdInvoiceHeader.getAppendixesToPrintForInvoice(invoiceID, 0 ,reprint,exceptAcceptGiro, onlyDirect);	
	}

	@AbsTransactional(doCommit=true)
	public void deleteSafetyCheckPerTruck(long parentID, long safetyCheckID)throws ServerArchipelException {
		pdSafetyCheckPerTruck.removeSafetyCheckPerTruck(parentID, safetyCheckID);
	}
	
	public int settleCreditCardTransactions(CallbackObject pl, HashMap cctsPerRB,long buID,  String dialogCode) throws ServerArchipelException{
		int status;
		try {
			status = ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().settleTransactions(pl, cctsPerRB, buID, null, dialogCode, null);
		} catch(ProcessCancelledException pce) {
			// A cancelled settlement is reported as status 3 instead of an exception.
			status = 3;
		}
		return status;
	}
	
	public ArrayList finalizeInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException{
		try{
			ArrayList result;
			ArrayList oneInvoice = new ArrayList();
			oneInvoice.add(Long.valueOf(invoiceHeader.getID()));
			InvoiceFinalization invoiceFinalization = Main.getBean(InvoiceFinalization.class);
			BusinessUnit invoiceBU = getSession().getCurrentBusinessUnit();
			// When the invoice belongs to a business unit other than the session's, that unit and
			// its plant are loaded and used for finalization.
			if(invoiceHeader.getInvoiceBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()){
				pdBusinessUnit.loadInfo(invoiceHeader.getInvoiceBusinessUnit());
				pdPlant.loadInfo(invoiceHeader.getInvoiceBusinessUnit().getPlant());
				invoiceBU= invoiceHeader.getInvoiceBusinessUnit();
			}
			result = invoiceFinalization.finalizeInvoices(null, oneInvoice, -1L, -1L, -1L, -1L, null, true, true, false, true, null, true, false, -1L, -1L, false, false, false, false, -1L, invoiceBU, false, false, false);
			return result;
		} catch (IOException ioe){
			// An IOException is only logged, and the method then returns null.
			ExceptionHandlerServer.handleWithLogOnly(ioe, "Finalize Invoices");
		}
		return null;
	}
	
    @Override
    public CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException {
    	try {
			return billingService.findCreditCardTransaction(arTransactionID);
		} catch (ExhaustedResultSetException e) {
			// No matching transaction results in null.
			return null;
		}
    }
	
	public boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader)throws ServerArchipelException{
		return  pdInvoiceHeader.isLastGeneratedInvoice(invoiceHeader);
	}
	
	public boolean hasSpecialInvoiceLineType(long customerID, long specialChargeID) throws ServerArchipelException {
		return pdCustomerSpecialCharge.hasSpecialInvoiceLineType(customerID,specialChargeID);
	}

	public boolean hasUnSettledInvoiceLine(String specialChargeCode) throws ServerArchipelException {
		return pdInvoiceLine.hasUnSettledInvoiceLine(specialChargeCode);
	}
	
	public InvoiceHeader getInvoiceHeaderByNumber (long nr) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceHeaderByNumber(nr);
	}
	
	@AbsTransactional(doCommit=true)
	public void updateColumn(String tableName, String columnName, long id, Object value, int sqlType) throws ServerArchipelException {
		pdCustomer.updateColumn(tableName, columnName, id, value, sqlType);
	}
	
	public String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, int documentType)throws ServerArchipelException {
		return writeSendInvoicesLog(pl,logName,msg,sendEmail,documentType,false);
	}
	
	public String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, int documentType,boolean  addCallbackMessage)throws ServerArchipelException {
		return  EmailInvoicesProcess.writeSendInvoicesLog(pl, logName, msg, sendEmail, getSession(), documentType, addCallbackMessage);
	}
	
	public void sendInvoice(CallbackObject pl, String logName, long invoiceHeaderID, int documentType, boolean sendEmail) throws ServerArchipelException{
		EmailInvoicesProcess emailInvoicesProcess = Main.getBean(EmailInvoicesProcess.class);
		emailInvoicesProcess.sendInvoice(pl, logName, invoiceHeaderID, documentType, sendEmail);
	}
	
}
