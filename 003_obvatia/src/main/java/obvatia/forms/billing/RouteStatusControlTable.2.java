package obvatia.forms.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.maps.JABSMapsButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;

public class RouteStatusControlTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {
    
    public transient ABSResourceBundle res;

   JABSButton btnMarkAll;
    JABSButton btnUnMarkAll;
    
    MyABSButton btnStartSoilCountEntry;
    MyABSButton btnReasonabilityReport;                
    MyABSButton btnGeneratePutUpDoc;
    MyABSButton btnCompletenessCheck;
    MyABSButton btnRouteOptimization;
    MyABSButton btnGenerateDelDocs;
    MyABSButton btnStraightEvenReturnEntry;
    MyABSButton btnStartSettlement;
    MyABSButton btnRouteList;
    MyABSButton btnMarkCompleted;
    MyABSButton btnContainersPickedUp, btnBagTagsPickUp, btnPrintPutUpDoc, btnSummarySettlement;
    MyABSButton btnReprintMatScanlist, btnReprintScanPerRoute, btnBagTagsReturn,
            btnMarkReadyForTransferToPDA, btnExportMatSortInfo, btnExportMatSortInfoPositek,
            btnRouteFollowUp;
    JABSButton btnStops;
    JABSMapsButton btnMapRoute;
    JABSButton btnRouteCollectionAssign;
    
    Timer timer;

    boolean settingSettlementActive;

    private PrintPutUpDocForm dlgPrintPutUpDoc;

    public boolean hasRouteAssistant;

    public boolean hasRouteAssistantEU;
    public boolean hasRouteAssistantPDS;

    private MyABSButton btnSetAllDNToSigned;
    private MyABSButton btnSetAllDNToSigned_NOT;
    
    MyABSButton btnViewPackingAndDeliveryNotes;
    MyABSButton btnViewClientDeliveryNotes;
    MyABSButton btnViewSalesNotes;
    MyABSButton btnViewMountingOrders;

    boolean settingScanByRoute;
    private boolean hasMatSortInterface; // MatSort
    private boolean hasMatSortInterfacePositek;
    boolean hasWashRoom;
   
    private boolean hasScrutinyModule;
    
    MyABSButton btnMarkReadyForTransferToMetric;
    boolean moduleSORTINGSYSTEM_Routebased;
    boolean isRecordPassiveTruckStock;

    private boolean notRefreshBtns = false;
    private int settingROSCALLOWDNSIGNATURERESET;
    private boolean hasBagTags;
    private boolean hasCGPWORKSPOTS;
    private boolean hasPWBBASIS;
    private boolean ssPWBSCANBYROUTE;

    private String googleApiKey;
   
    // refreshes button enabled / sensitive / clickable
    public void refreshButtons() {
       // Set while a bulk change is in progress so that each selection event does not trigger a
       // fresh server fetch and button pass.
       if (notRefreshBtns ) return;

       boolean fullAccess = (getAccessLevel() == 0);
       ArrayList selectedRows = new ArrayList();
       int[] selected = table.getSelectedRows();
       
       // gather List of selected route controls
       ArrayList selectedRowsRC = new ArrayList();
       for (int i = 0; i < selected.length; i++) {
             // View rows are converted to model rows because the table may be sorted or filtered;
             // only rows with a non-negative ID are sent to the server.
             RouteControl rc = (RouteControl) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));            
             if (rc != null && rc.getID() >= 0) {
                try {
                    // A failure for one row is only logged, so the remaining rows are still
                    // collected.
                    selectedRowsRC.add(Long.valueOf(rc.getID()));
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                }                   
             }
       }
       
       // gather RoutesControls from server
       if (selectedRowsRC != null &&  selectedRowsRC.size() > 0 ) {
           try {
               // Button state is based on the server's current copy of the route controls, not the
               // table rows. If the call fails, selectedRows stays empty and every
               // selection-dependent button is disabled below.
               selectedRows = ProxyAppServer.getInstance().getBillingMgr().getRouteControls(selectedRowsRC);
           } catch (Exception ex) {
               ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
           }
       }

       // These buttons are enabled only in the single-row branch, so they start out disabled for
       // every selection size.
       btnStops.setEnabled(false);
       // The map button is only touched when an API key is configured, in which case it was
       // presumably created; without a key it is left alone.
       if (googleApiKey != null && googleApiKey.length() > 0) {
             btnMapRoute.setEnabled(false);
       } 
       if (hasCGPWORKSPOTS && btnRouteCollectionAssign != null) {
          btnRouteCollectionAssign.setEnabled(false);
       }
       btnViewPackingAndDeliveryNotes.setEnabled(false);
       if (hasPWBBASIS) {
          btnViewClientDeliveryNotes.setEnabled(false);
       }
       if (hasWashRoom) {
           btnViewSalesNotes.setEnabled(false);
           btnViewMountingOrders.setEnabled(false);
       }
       if (moduleSORTINGSYSTEM_Routebased) {
       	btnMarkReadyForTransferToMetric.setEnabled(false);
       }
        // Nothing selected, or the server call failed, so every action needing a route is
        // disabled. The early return also skips the signature and delete checks, leaving those
        // buttons in their previous state.
        if (selectedRows.size() == 0) {
            btnStartSoilCountEntry.setEnabled(false);
            btnReasonabilityReport.setEnabled(false);
            btnMarkCompleted.setEnabled(false);
            btnContainersPickedUp.setEnabled(false);
            if (hasBagTags) {
            	btnBagTagsPickUp.setEnabled(false);
            	btnBagTagsReturn.setEnabled(false);
            }
            btnGeneratePutUpDoc.setEnabled(false);
            btnCompletenessCheck.setEnabled(false);
            btnRouteOptimization.setEnabled(false);
            btnGenerateDelDocs.setEnabled(false);
            btnStraightEvenReturnEntry.setEnabled(false);
            btnStartSettlement.setEnabled(false);
            btnPrintPutUpDoc.setEnabled(false);
            btnRouteList.setEnabled(false);
            btnSummarySettlement.setEnabled(false);
            btnReprintMatScanlist.setEnabled(false);
            btnReprintScanPerRoute.setEnabled(false);
            if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
                btnMarkReadyForTransferToPDA.setEnabled(false);
            if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
                btnRouteFollowUp.setEnabled(false);
            if (hasMatSortInterface)
                btnExportMatSortInfo.setEnabled(false);
            if (hasMatSortInterfacePositek)
                btnExportMatSortInfoPositek.setEnabled(false);
            if (hasCGPWORKSPOTS && btnRouteCollectionAssign != null) {
               btnRouteCollectionAssign.setEnabled(false);
            }
            return;
        } 
        else {
        	// Reprinting only needs some selection, so it is enabled for one or many routes.
        	btnReprintMatScanlist.setEnabled(true);
        	btnReprintScanPerRoute.setEnabled(true);
        }
            
        
        if (selectedRows.size() > 1) {
			btnStartSoilCountEntry.setEnabled(false);
        	// With several routes selected, each action is enabled only if the matching
        	// areRowsSelectedFor... check accepts the whole set. Single-route entry forms such as
        	// soil count, completeness check and settlement stay off.
        	btnReasonabilityReport.setEnabled(areRowsSelectedForSoilReasonability(selectedRows));

        	btnCompletenessCheck.setEnabled(false);
	        btnRouteOptimization.setEnabled(areRowsSelectedForOptimizationRoute(selectedRows));
            btnStraightEvenReturnEntry.setEnabled(areRowsSelectedForStraightEvenReturn(selectedRows));
	        btnStartSettlement.setEnabled(false);
            btnMarkCompleted.setEnabled(areRowsSelectedForMarkCompleted(selectedRows));
            btnContainersPickedUp.setEnabled(false); 
            if (hasBagTags) {
               btnBagTagsPickUp.setEnabled(false);
               btnBagTagsReturn.setEnabled(false);
            }
            btnGeneratePutUpDoc.setEnabled(areRowsSelectedForGeneratePutUpDocs(selectedRows));
            btnGenerateDelDocs.setEnabled(areRowsSelectedForGenerateDelDocs(selectedRows));
            btnPrintPutUpDoc.setEnabled(areRowsSelectedForPrintPutUpDoc(selectedRows));
            btnRouteList.setEnabled(true);
            btnSummarySettlement.setEnabled(areRowsSelectedForSummarySettlement(selectedRows));
            if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
                btnMarkReadyForTransferToPDA.setEnabled(!hasRouteAssistantPDS || isAnyRouteValid(selectedRows));
            if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
                btnRouteFollowUp.setEnabled((hasRouteAssistantEU || hasRouteAssistantPDS) && areRowsSelectedForReportFollowUp(selectedRows) || hasRouteAssistant && !settingSettlementActive);
            if (hasMatSortInterface || hasMatSortInterfacePositek) {
            	// MatSort export is blocked if any selected route still has packing status 1.
            	Iterator it = selectedRows.iterator();
            	boolean enabled = true;
            	while (it.hasNext()) {
            		RouteControl rc = (RouteControl) it.next();
            		if (rc.getPackingstatus() == 1) {
            			enabled = false;
            			break;
            		}
            	}
            	if (hasMatSortInterface)
                    btnExportMatSortInfo.setEnabled(enabled);
            	if (hasMatSortInterfacePositek)
                    btnExportMatSortInfoPositek.setEnabled(enabled);
            }
            if (hasRouteAssistant) {
            	// The result of this loop is a local that is never applied to a button, so it
            	// changes nothing visible.
            	Iterator it = selectedRows.iterator();
            	boolean enabled = false;
            	while (!enabled && it.hasNext()) {
            		RouteControl rc = (RouteControl) it.next();
            		if (rc.getDTODriver() == null || rc.getDTODriver().getDTOMobile() == null)
            			enabled = true;
            	}
            }
            if (hasWashRoom && isRecordPassiveTruckStock) {
            	// As above, this computed flag is local and not applied to any button.
            	Iterator it = selectedRows.iterator();
            	boolean enabled = true;
            	while (it.hasNext()) {
            		RouteControl rc = (RouteControl) it.next();
            		if (rc.getPackingstatus() < 2 || rc.isTruckReloadCalculated()) {
            			enabled = false;
            			break;
            		}
            	}
            }
            if (moduleSORTINGSYSTEM_Routebased) {
            	btnMarkReadyForTransferToMetric.setEnabled(true);
            }
            if (hasCGPWORKSPOTS) {
              btnRouteCollectionAssign.setEnabled(true);
            }
        }
                
        if (selectedRows.size() == 1) {
        	// A single route: buttons follow this route's individual status values.
        	RouteControl rc = (RouteControl) selectedRows.get(0);
        	
            btnContainersPickedUp.setEnabled(true); 
            if (settingScanByRoute) {
               btnCompletenessCheck.setEnabled(true);
            } else {
               btnCompletenessCheck.setEnabled(false);
            }
            // Optimization requires packing status 2, 3 or 4 and an optimizing status of 0. For
            // example, packing 3 with optimizing 0 enables it, while packing 3 with optimizing 1
            // does not.
            btnRouteOptimization.setEnabled((rc.getPackingstatus() == 2
				             || rc.getPackingstatus() == 3
				             || rc.getPackingstatus() == 4) 
                            && (rc.getOptimizingStatus() == 0));
            // Soil count entry needs a printed soil ticket and a soil count status other than 3.
            if (rc.getSoilcountstatus() != 3 && rc.isSoilTicketPrinted()) {
               btnStartSoilCountEntry.setEnabled(true);
            } else {
               btnStartSoilCountEntry.setEnabled(false);
            }
            if (rc.getSoilcountstatus() == 2 ||
               rc.getSoilcountstatus() == 3) {
               btnReasonabilityReport.setEnabled(true);
            } else {
               btnReasonabilityReport.setEnabled(false);
            }
            // Spare routes may start settlement without a printed route list.
            if (rc.isRouteListPrinted() || rc.getRoute().isSpareRoute())
              btnStartSettlement.setEnabled(true);
            else {
              btnStartSettlement.setEnabled(false);
            } 
            // Marking as completed needs soil count status 2 and full access (access level 0).
            if (rc.getSoilcountstatus() == 2)
              btnMarkCompleted.setEnabled(fullAccess);
            else btnMarkCompleted.setEnabled(false);
            if (hasBagTags) {
               btnBagTagsPickUp.setEnabled(fullAccess);
               btnBagTagsReturn.setEnabled(fullAccess);
            }
            // Put-up documents cannot be generated once invoice status is 3, or, with the scrutiny
            // module, while scrutiny status is 10. Otherwise full access is required.
            if (rc.getInvoicesGenStatus() == 3 ||
                  (hasScrutinyModule && rc.getScrutinyStatus() == 10)
                 )
              btnGeneratePutUpDoc.setEnabled(false);
            else {
              btnGeneratePutUpDoc.setEnabled(fullAccess);
            }
            btnGenerateDelDocs.setEnabled(areRowsSelectedForGenerateDelDocs(selectedRows));
            if (rc.getPackingstatus() == 2 || rc.getPackingstatus() == 3
            		|| rc.getPackingstatus() == 4) 
              btnPrintPutUpDoc.setEnabled(true);
            else {
              btnPrintPutUpDoc.setEnabled(false);
            }
            btnStops.setEnabled(true);
            if (googleApiKey != null && googleApiKey.length() > 0) {
                btnMapRoute.setEnabled(true);
            }
            // The route list is enabled in both branches. Only straight/even return entry depends
            // on packing status being at least 2.
            if (rc.getPackingstatus() >= 2) {
            	btnRouteList.setEnabled(true);
            	btnStraightEvenReturnEntry.setEnabled(true);
            } else {
            	btnRouteList.setEnabled(true);
            	btnStraightEvenReturnEntry.setEnabled(false);
            }
            btnViewPackingAndDeliveryNotes.setEnabled(true);
            if (hasPWBBASIS) {
                 btnViewClientDeliveryNotes.setEnabled(ssPWBSCANBYROUTE);
            }
            btnSummarySettlement.setEnabled(rc.getSettlementstatus() == 3);
            if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS) {
                boolean isTransferViaWebServices = rc.getDriver() != null && rc.getDriver().getMobileDevice() != null;
                // Mixes && and ||: enabled when (no PDS and the driver has a mobile device) or
                // when isAnyRouteValid accepts the selection.
                btnMarkReadyForTransferToPDA.setEnabled(!hasRouteAssistantPDS && isTransferViaWebServices || isAnyRouteValid(selectedRows));
            }
            if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
                btnRouteFollowUp.setEnabled((hasRouteAssistantEU || hasRouteAssistantPDS) && rc.getPocketPCStatus() == 2 || hasRouteAssistant && !settingSettlementActive);
            if (hasMatSortInterface) {
            	if (rc.getPackingstatus() == 1)
                    btnExportMatSortInfo.setEnabled(false);
            	else 
                   btnExportMatSortInfo.setEnabled(true);
            }
            if (hasMatSortInterfacePositek) {
            	if (rc.getPackingstatus() == 1)
            		btnExportMatSortInfoPositek.setEnabled(false);
            	else 
            		btnExportMatSortInfoPositek.setEnabled(true);
            }
            if (hasWashRoom) {
                 btnViewSalesNotes.setEnabled(rc.getPackingstatus() >= 2);
                 btnViewMountingOrders.setEnabled(rc.getPackingstatus() >= 2);
            }
            if (moduleSORTINGSYSTEM_Routebased) {
            	btnMarkReadyForTransferToMetric.setEnabled(true);
            }
            if (hasCGPWORKSPOTS) {
          	  btnRouteCollectionAssign.setEnabled(true);
            }
        }
        
        // The signature reset buttons only change state when the setting equals 1. Both use the
        // same eligibility check.
        if (settingROSCALLOWDNSIGNATURERESET == 1) {
           btnSetAllDNToSigned.setEnabled(areRowsSelectedForSetAllDNToSigned(selectedRows));
           btnSetAllDNToSigned_NOT.setEnabled(areRowsSelectedForSetAllDNToSigned(selectedRows));
        }

        // Delete is enabled if at least one selected route is still untouched and the user has
        // full access.
        boolean enabled = false;
        Iterator it = selectedRows.iterator();
        while (it.hasNext()) {
           RouteControl rc = (RouteControl) it.next();
           if (isEligibleToDeleteRouteControl(rc)) {
              enabled = fullAccess;
              break;
           }
        }
        btnDelete.setEnabled(enabled);

    }
    
    /**
     * A route control counts as untouched only when every status is at its initial value: soil
     * count, packing, invoices and settlement at 1, and pocket PC and straight/even return at 0.
     */
    private boolean isEligibleToDeleteRouteControl(RouteControl rc) {
        boolean result = false;
        
        if ((rc.getSoilcountstatus() == 1)
            && (rc.getPackingstatus() == 1)
            && (rc.getInvoicesGenStatus() == 1)
            && (rc.getPocketPCStatus() == 0)
            && (rc.getStraightEvenReturnStatus() == 0)
            && (rc.getSettlementstatus() == 1)) {
            result = true;
        }

        return result;
    }
    
    @Override
    public boolean actionClose() {
       // The timer is stopped before closing so it does not keep firing against a closed panel.
       if (timer != null) {
          timer.stop();
       }
       return super.actionClose();
    }

    @Override
    public void refreshToolbar() {
    		super.refreshToolbar();
         boolean fullAccess = (getAccessLevel() == 0);
         boolean gridFilled = tableModel.getRowCount() != 0;
     		// Mark and unmark all need full access and at least one row in the grid.
     		btnMarkAll.setEnabled(fullAccess && gridFilled);
     		btnUnMarkAll.setEnabled(fullAccess && gridFilled);
     		btnShowColumns.setEnabled(true);
               // Load all follows Load more, so both are offered only while more rows can be
               // fetched.
               btnLoadAll.setEnabled(btnLoadMore.isEnabled());
    }

    public void actionPrintPutUpDoc() {
       ArrayList routes = getSelectedRoutes();
       ArrayList newRoutes = new ArrayList();
       Iterator it = routes.iterator();
       Date deliveryDate = null;
       // Only routes with packing status 2, 3 or 4 are checked, and they must share the first such
       // route's driving date. Otherwise a message is shown and no dialog opens.
       while (it.hasNext()) {
           RouteControl rc = (RouteControl) it.next();
           if (rc.getPackingstatus() == 2 || rc.getPackingstatus() == 3 
        		   || rc.getPackingstatus() == 4) {
              if (deliveryDate == null) {
            	  deliveryDate = rc.getDrivingDate();
              } 
              if (ABSUtil.compareSQLDates(deliveryDate, rc.getDrivingDate()) != 0) {
            	  JOptionPane.showMessageDialog(this, res.getString("msgAllRoutesSameDeliveryDate"));
            	  return;
              }
              newRoutes.add(rc);
           }

       }
       
        try {
           // Any earlier dialog is disposed so only one put-up print dialog is open at a time.
           if (dlgPrintPutUpDoc != null) dlgPrintPutUpDoc.dispose();
           // The dialog receives the full selection from getSelectedRoutes(), not the filtered
           // newRoutes list. The filter above only serves the date check.
           dlgPrintPutUpDoc = new PrintPutUpDocForm(getParentFrame(), getSelectedRoutes()) {
               @Override
               public String getDialogName() {
                   return "RouteStatusControl";
               }
           };
           dlgPrintPutUpDoc.setVisible(true);
       } catch (Exception e) {
         ExceptionHandler.handle(e);
       }
    }

    public void actionBagTagsPickUp() {
        // 1 opens the bag tag control in pick-up mode; actionBagTagsReturn passes 0 for returns.
        openBagTagStatusControl(1);
    }

   public void actionBagTagsReturn() {
      openBagTagStatusControl(0);
  }

 }
