/*
 * Checks a list of route controls and, when every one passes, marks them ready for transfer to the
 * PDA. markReadyForTransferToPDA works in order. First a validation pass rejects the whole list at
 * the first failing route. Then a second pass gathers the routes' stops without duplicates, along
 * with the routes that have a driver with a mobile device. After that it optionally removes the
 * gathered stops and fills accountability history, each on a worker thread it waits for. Last it
 * sends the update. existsInvoiceForRouteControl supports the settlement check for spare routes.
 * The show flag decides only whether messages and the question are displayed, not which checks
 * run.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.StopVO;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * Checks whether routes can be sent / marked for transfer to PDA
 * and marks them.
 */
public class MarkReadyForTransferToPDAManager {

	/**
	 * Hide the constructor
	 */
	private MarkReadyForTransferToPDAManager () {

	}//MarkReadyForTransferToPDAManager
	
	
	/**
	 * Returns false both when no invoice matches and when the query fails; the failure is reported
	 * first.
	 */
	protected static boolean existsInvoiceForRouteControl (ProxyAppServer appServer, long rcID) {
	
		boolean hasInv = false;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("routeControl", 1, Long.valueOf(rcID), 9);
			hasInv = appServer.getBillingMgr().existsInvoice(sc);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		return hasInv;
		
	}//existsInvoiceForRouteControl
	
	
	/**
	 * Returns false without updating anything when a route fails a check, loading stops fails, or
	 * a worker thread fails. Otherwise it returns true, even if the final update throws, because
	 * that exception is only printed.
	 */
	public static boolean markReadyForTransferToPDA (ProxyAppServer appServer, boolean show, ArrayList routes, ABSResourceBundle res, ABSSelectionDialog selectionDialog, boolean settlementActive, int deleteNotVisitedStops, int btnGroupAction, boolean hasOMDInterface, boolean packingNoteObligated, boolean showAccountabilityInfo) {
	

		Iterator it = routes.iterator();
		RouteControl rc;
		while(it.hasNext()) {
			rc = (RouteControl)it.next();
			
			// Routes that have only pick stops skip the packing check. Others need packing status
			// 2 or more when packing notes are obligated.
			if (!rc.hasOnlyPickStops() && packingNoteObligated && rc.getPackingstatus() < 2) {
				if (show) {
					JOptionPane.showMessageDialog(selectionDialog, res.getString("msgNot_Ready_For_Transfer"), res.getString("msgError"),
						  JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
			
			if ((rc.getPocketPCStatus() != 0 ) &&
				rc.getPocketPCStatus() != 3 )
			{
				if (show) {
					JOptionPane.showMessageDialog(selectionDialog, res.getString("msgNot_Ready_For_Transfer1"), res.getString("msgError"),
						    JOptionPane.ERROR_MESSAGE);
				}
				return false;
			}
			// with settlement active the route needs its invoices and settlement status 1
			if (settlementActive){
				// A regular route counts as invoiced when its invoice generation status is 3. A
				// spare route counts as invoiced when an invoice exists for its route control.
				// Example: a regular route with status 3 but settlement status 0 fails at the next
				// check with msgNot_Ready_For_Transfer3.
				boolean hasInvoices = 
					(!rc.getRoute().isSpareRoute() && rc.getInvoicesGenStatus() == 3)
					||
					(rc.getRoute().isSpareRoute() && existsInvoiceForRouteControl(appServer, rc.getID()));		
				
				if (!hasInvoices ) {
					if (show) {
						JOptionPane.showMessageDialog(selectionDialog, res.getString("msgNot_Ready_For_Transfer2"), res.getString("msgError"),
							  JOptionPane.ERROR_MESSAGE);
					}
					return false;		
				}
				else if (rc.getSettlementstatus() != 1) {
					if (show) {
						JOptionPane.showMessageDialog(selectionDialog, res.getString("msgNot_Ready_For_Transfer3"), res.getString("msgError"),
							  JOptionPane.ERROR_MESSAGE);
					}
					return false;					
				}	
			}
		}
		
		//prava update list filtrirana sa uslovom driver i mobileDevice not empty
		ArrayList routesForMarking = new ArrayList();
		it = routes.iterator();
		
		ArrayList allStops = new ArrayList();
		// Used as a set of stop IDs, so a stop returned for more than one route is added to
		// allStops only once.
		HashMap allStopIds = new HashMap();
		StopVO stop;
		ArrayList stops;
		Iterator it1;
		SelectionCriteria sc;
		
		while(it.hasNext()) {
			rc = (RouteControl)it.next();
			
			// With setting 0 no stops are loaded, so allStops stays empty and nothing is removed.
			if(deleteNotVisitedStops!= 0){
				sc = new SelectionCriteria();
				sc.addCondition("routeControl", 1,
								Long.valueOf(rc.getID()), 9);
				
				try {
					stops = appServer.getBillingMgr().getAllStops(sc, true, rc.getID(), false);
					it1 = stops.iterator();
					while(it1.hasNext()){
						stop = (StopVO) it1.next();
						Long stopID = stop.getID();

						if(!allStopIds.containsKey(stopID)){
							allStopIds.put(stopID, " ");
							allStops.add(stop);
						}
						
					}
				} catch (Exception e) {
					ExceptionHandler.handle(e, "");
					// Failing here returns before any stops are removed or routes marked.
					return false;
				}
			}
			
			if(rc != null && rc.getDriver()!=null && rc.getDriver().getMobileDevice() != null) {
				routesForMarking.add(rc);
			}
		}
		
		//setting 2 asks before removing the stops, 1 and 3 remove them directly
		int ret = 0;
		if(allStops.size()>0){
			if(deleteNotVisitedStops==2){
				if(show){
					// When show is false, ret stays 0, which equals JOptionPane.YES_OPTION, so the
					// stops are removed without asking.
					ret = JOptionPane.showConfirmDialog(selectionDialog, res.getString("msgStopsNotVisited"), res.getString("Question"), JOptionPane.YES_NO_OPTION);
				}
				if(ret == JOptionPane.YES_OPTION){
					try {
						ThreadRemoveNotVisitedStops thread = new ThreadRemoveNotVisitedStops(allStops);
						thread.start();
						// join blocks until removal finishes, so the routes are marked only after
						// their stops are gone.
						thread.join();
					} catch (Exception e) {
						ExceptionHandler.handle(e,"");
						return false;
					}
				}
			}
			else if(deleteNotVisitedStops==1 || deleteNotVisitedStops==3){
				try {
					ThreadRemoveNotVisitedStops thread = new ThreadRemoveNotVisitedStops(allStops);
					thread.start();
					thread.join();
				} catch (Exception e) {
					ExceptionHandler.handle(e,"");
					return false;
				}		
			}
		}
		
		if(showAccountabilityInfo){
			try{
				// This runs over every passed route, not only those with a driver and mobile
				// device.
				ThreadFillWearerAccountabilityHist threadFillWearerAccountabilityHist = new ThreadFillWearerAccountabilityHist(routes);
				threadFillWearerAccountabilityHist.start();
				threadFillWearerAccountabilityHist.join();
			}
			catch(Exception e){
				ExceptionHandler.handle(e,"");
				return false;
			}
		}
		
		try {
			// Only routes with a driver and mobile device are updated; routes without one pass the
			// checks but stay unmarked.
			appServer.getBillingMgr().updateRoutesReadyForMarkedTransfer(routesForMarking, btnGroupAction, packingNoteObligated);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}//markReadyForTransferToPDA	
	
	
}//class MarkReadyForTransferToPDAManager
