package obvatia.forms.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.delivery.ExternalRouteOptimizingForm;
import obvatia.forms.delivery.MaintainDeliveryNotesForm;
import obvatia.forms.delivery.ProcessExportPDSForm;
import obvatia.forms.delivery.ReportPlantMerchandiseRequirementForm;
import obvatia.forms.delivery.RouteControlContainersPickedUpDialog;
import obvatia.forms.delivery.StraightEvenReturnForm;
import obvatia.forms.garment.MaintainSalesNotesForm;
import obvatia.forms.garment.MountingOrderStatusControlForm;
import obvatia.forms.pwb.MaintainClientDeliveryNoteForm;
import obvatia.forms.scan.CompletnessCheckDialog;
import obvatia.maps.JABSMapsButton;
import obvatia.maps.MapsForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Tabelle zur Auslieferungsstatussteuerung der Touren.
public class RouteStatusControlTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {

  // Button, der einen zugeordneten Menüeintrag mit aktiviert/deaktiviert.
  private class MyABSButton extends JABSButton {

    JMenuItem menuItem;

    public MyABSButton() {
      super();
    }

    public void setMenuItem(JMenuItem mi) {
      menuItem = mi;
    }

    /**
     * The linked menu item is always enabled or disabled together with the button, and only when
     * one has been set.
     */
    @Override
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if (menuItem != null) {
        menuItem.setEnabled(enabled);
      }

    }
  }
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
  
  MyABSButton btnContainersPickedUp;
  
  MyABSButton btnBagTagsPickUp;

  MyABSButton btnPrintPutUpDoc;

  MyABSButton btnMerchRequirement;

  MyABSButton btnSummarySettlement;

  MyABSButton btnReprintMatScanlist;

  MyABSButton btnReprintScanPerRoute;

  MyABSButton btnBagTagsReturn;

  MyABSButton btnMarkReadyForTransferToPDA;

  MyABSButton btnExportMatSortInfo;

  MyABSButton btnExportMatSortInfoPositek;

  MyABSButton btnRouteFollowUp;
  JABSButton btnStops;
  JABSMapsButton btnMapRoute;
  JABSButton btnRouteCollectionAssign;
  Timer timer;
  boolean settingUseHandHeldForRa;
  boolean settingSettlementActive;
  boolean settingFullUseDeliveryNote;
  boolean settingASCIIOrderForm;
  boolean displayOnlyVisitedStops;
  int settingRouteControlRefresh;
  private JFrame settlementFrame;
  private JFrame soilCountEntryFrame;

  private JFrame straightEvenReturnEntryFrame;
  private JFrame packingAndDeliveryNotesFrame;
  private JFrame clientDeliveryNotesFrame;
  private JFrame salesNoteFrame;
  private JFrame mountingOrdersFrame;
  private SettlementForm settlementForm;
  private MaintainDeliveryNotesForm maintainDeliveryNotesForm;
  private MaintainClientDeliveryNoteForm maintainClientDeliveryNotesForm;
  private MaintainSalesNotesForm salesNoteForm;
  private MountingOrderStatusControlForm mountingOrderStatusControlForm;
  private StraightEvenReturnForm straightEvenReturnEntryForm;
  ArrayList selectedRoutes;
  private JGenerationProgress progressDlg;
  private boolean allNotes;
  private CompletnessCheckDialog completnessCheckDialog;
  private GenerateRCInvoicesForm dlgGenerateRCInvoices;
  private GeneratePutUpDocumentsForm dlgGeneratePutUpDocuments;
  private PrintPutUpDocForm dlgPrintPutUpDoc;
  private SoilCountEntryForm soilCountEntryForm;
  ReportSoilReasonability reasonabilityForm;
  ReportPlantMerchandiseRequirementForm plantMerchandiseForm;
  boolean settingPackingnoteObligated;
  public boolean hasRouteAssistant;
  public boolean hasRouteAssistantEU;
  public boolean hasRouteAssistantPDS;
  transient ActionListener timerActionListener;
  JFrame frameRouteAssistant = null;
  RouteAssistantForm rsa = null;
  boolean refreshAll = false;
  int linesToRefresh = 0;
  SpecialPopupButton btnSoilCount;
  SpecialPopupButton btnPacking;
  SpecialPopupButton btnRoutePreparation;
  SpecialPopupButton btnRouteClose;
  private MyABSButton btnSetAllDNToSigned;
  private MyABSButton btnSetAllDNToSigned_NOT;
  MyABSButton btnViewPackingAndDeliveryNotes;
  MyABSButton btnViewClientDeliveryNotes;
  MyABSButton btnViewSalesNotes;
  MyABSButton btnViewMountingOrders;
  JABSFaddingLabel lblSoilCount;
  JABSFaddingLabel lblPacking;
  JABSFaddingLabel lblRoutePreparation;
  JABSFaddingLabel lblRouteClose;
  boolean hasMat;
  transient ActionListener buttonActionListener;
  boolean settingScanByRoute;
  boolean hasExtRouteOptimizing;
  private MarkReadyForTransferToPDAForm dlgMarkReadyForTransferToPDA;
  private ExternalRouteOptimizingForm externalRouteOptimizingDlg;
  private ExportMatSortInfoForm dlgExportMatSortInfo;
  private ExportMatSortInfoPositekForm dlgExportMatSortInfoPositek;
  private ReportRouteFollowUpForm dlgReportRouteFollowUp;
  private boolean hasMatSortInterface;
  private boolean hasMatSortInterfacePositek;
  boolean hasWashRoom;
  private int deleteNotVisitedStops;
  private boolean hasScrutinyModule;
  private int settingDeliveryScanOnRoutePrint;
  MyABSButton btnMarkReadyForTransferToMetric;
  boolean moduleSORTINGSYSTEM_Routebased;
  private MarkReadyForTransferToMetricForm dlgMarkReadyForTransferToMetric;
  boolean isRecordPassiveTruckStock;
  private ProcessExportPDSForm processExportPDSDlg;
  private static final String SPACE = " ";
  private static final String NEWLINE = "\n";
  private boolean notRefreshBtns = false;
  private int settingActionForBringStops;
  private int settingROSCALLOWDNSIGNATURERESET;
  private boolean hasBagTags;
  private boolean hasCleanroomBatches;
  private boolean hasCGPWORKSPOTS;
  private boolean hasPWBBASIS;
  private boolean ssPWBSCANBYROUTE;
  private RouteCollectionAssign routeCollectionAssign;
  private RouteControlContainersPickedUpDialog routeControlContainersPickedUpDialog;
  private boolean hasModuleAMMCUSTOM;
  private MapsForm routeMappingDlg;
  private SoilCountCommonView soilCountCommonOperations;
  private String googleApiKey;

  public RouteStatusControlTable(Frame parent) {
    super(true, 127, false, false, true, true);
    setTitle(res.getString("titleRouteStatusControl"));
    settingRouteControlRefresh = 0;
    settingDeliveryScanOnRoutePrint = 0;
    settingActionForBringStops = 0;
    try {
      settingUseHandHeldForRa = ProxyAppServer.getInstance().getBooleanSettingValue("USEHANDHELDFORRA");
      
      settingRouteControlRefresh = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTECONTROLREFRESH");
      settingSettlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
      settingFullUseDeliveryNote = ProxyAppServer.getInstance().getBooleanSettingValue("FULLUSEDELIVERYNOTE");
      settingPackingnoteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("PACKINGNOTEOBLIGATED");
      settingDeliveryScanOnRoutePrint = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYSCANONROUTEPRINT");
      deleteNotVisitedStops = ProxyAppServer.getInstance().getIntegerSettingValue("DELETENOTVISITEDSTOPS");
      isRecordPassiveTruckStock = ProxyAppServer.getInstance().getBooleanSettingValue("RECORDPASSIVETRUCKSTOCK");
      settingActionForBringStops = ProxyAppServer.getInstance().getIntegerSettingValue("ACTIONFORBRINGSTOPS");
      hasModuleAMMCUSTOM = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AMMCUSTOM");
    }
    catch (Exception e) {
      // If any setting in this block fails to load, packing notes are treated as obligated. The
      // settings after the failing call keep the defaults set above.
      settingPackingnoteObligated = true;
      ExceptionHandler.handle(e);
    }
    settingScanByRoute = false;
    try {
      settingScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
    }
    catch (Exception ex) {
      // A failed read only logs the error, and scan by route stays off.
      ExceptionHandler.handleWithLogOnly(ex, res.getString("txtMessageArea_Text") + " " + "SCANBYROUTE" + " " + res.getString("txtMessageArea_Text1"));
    }
    settingASCIIOrderForm = false;
    try {
      settingASCIIOrderForm = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTORDERFORM");
    }
    catch (Exception ex) {
      settingASCIIOrderForm = false;
    }
    try {
      // Only the exact value 1 limits the list to stops that are to be visited.
      displayOnlyVisitedStops = 1 == ProxyAppServer.getInstance().getIntegerSettingValue("ONLYTOBEVISITEDSTOPS");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
      displayOnlyVisitedStops = false;
    }
    allNotes = false;
    try {
      allNotes = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTELISTPRINTALLDELNOTES");
    }
    catch (Exception ex) {
      allNotes = false;
    }

    timerActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refreshAll();
      }
    };
    // Einstellung in Minuten
    if (settingRouteControlRefresh > 0) {
      // The setting is in minutes and Timer wants milliseconds, so 5 becomes 300000. A value of
      // zero or less creates no timer, and the table then refreshes only on demand.
      timer = new Timer(settingRouteControlRefresh * 60000, timerActionListener);
      timer.start();
    }
    try {
      hasExtRouteOptimizing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTROUTEOPTIMIZING");
    }
    catch (Exception e) {
      hasExtRouteOptimizing = false;
      ExceptionHandler.handle(e);
    }
    try {
      hasCGPWORKSPOTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CGPWORKSPOTS");
    }
    catch (Exception e) {
      hasCGPWORKSPOTS = false;
      ExceptionHandler.handle(e);
    }
    
    // The buttons are set once for the initial empty selection. After this, the selection listener
    // added below recalculates them on each change.
    refreshButtons();
    btnDuplicate.setVisible(false);
    // Several routes can be selected, and the areRowsSelectedFor checks evaluate all of them.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    soilCountCommonOperations = new SoilCountCommonView(this);
  }

  public void valueChanged(ListSelectionEvent e) {
    refreshButtons();
  }

  public boolean areRowsSelectedForGenerateDelDocs(ArrayList selectedRows) {
    // Access level 1 never enables generation, whatever rows are selected.
    if (getAccessLevel() == 1) {
      return false;
    }
    // The label is reset on every call so the reprint text from an earlier selection does not
    // stay.
    btnGenerateDelDocs.setText(res.getString("btnGenerateDelDocs_Text"));
    if (!settingSettlementActive) {
      return true;
    } else {
      Iterator it = selectedRows.iterator();
      boolean allCompleted = true;
      while (it.hasNext()) {
        final RouteControl rc = (RouteControl)it.next();
        // In this branch settingSettlementActive is always true, so only
        // settingFullUseDeliveryNote decides which rule applies.
        if (settingSettlementActive && !settingFullUseDeliveryNote) {
          // Without full delivery-note use, one route that is packed (status 2, 3 or 4) and has
          // invoice status other than 3 is enough to enable the button.
          if ((rc.getPackingstatus() == 2 ||
               rc.getPackingstatus() == 3 ||
               rc.getPackingstatus() == 4)
              && rc.getInvoicesGenStatus() != 3)
          {
            return true;
          }
          // A route with unfinished invoices blocks the reprint offer, even if it is not packed
          // yet.
          if (rc.getInvoicesGenStatus() != 3) {
            allCompleted = false;
          }
        } else {
          // With full delivery-note use, any route whose invoice status is not 3 enables
          // generation.
          if (rc.getInvoicesGenStatus() != 3) {
            return true;
          }
        }
      }
      // Alle Lieferscheine bereits erstellt: Nachdruck anbieten
      if (allCompleted) {
        btnGenerateDelDocs.setText(res.getString("btnReprintDelDocs_Text"));
        return true;
      }
    }
    // This is reached only when settlement is active and some route has unfinished invoices but
    // none of them is packed.
    if (!settingPackingnoteObligated) {
      return true;
    }
    return false;
  }



  public boolean areRowsSelectedForGeneratePutUpDocs(ArrayList selectedRows) {
    if (getAccessLevel() == 1) {
      return false;
    }
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
      final RouteControl rc = (RouteControl)it.next();
      // Scrutiny status 10 excludes a route only when the scrutiny module is present. Otherwise
      // any route whose invoice status is not 3 qualifies.
      if ((rc.getInvoicesGenStatus() != 3) &&
          (!hasScrutinyModule || (hasScrutinyModule && rc.getScrutinyStatus() != 10)))
        {
          return true;
        }
      }
    return false;
  }

  public boolean areRowsSelectedForMarkCompleted(ArrayList selectedRows) {
	      if (getAccessLevel() == 1) {
	    	  return false;
	      }
	      Iterator it = selectedRows.iterator();
	      while (it.hasNext()) {
	        final RouteControl rc = (RouteControl)it.next();
	        // A single route with soil count status 1 blocks the whole selection. An empty
	        // selection returns true.
	        if (rc.getSoilcountstatus() == 1) {
	          return false;
	        }
	      }
	      return true;
	    }
  public boolean areRowsSelectedForPrintPutUpDoc(ArrayList selectedRows) {
      Iterator it = selectedRows.iterator();
      while (it.hasNext()) {
          final RouteControl rc = (RouteControl)it.next();
          // At least one route must have packing status 2, 3 or 4.
          if (rc.getPackingstatus() == 2 ||
                  rc.getPackingstatus() == 3 ||
                  rc.getPackingstatus() == 4
                          ) {
                return true;
              }
      }
      return false;
  }    
  /**
   * @param selectedRows ArrayList
   * @return boolean
   */
  public boolean areRowsSelectedForStraightEvenReturn(ArrayList selectedRows) {
   Iterator it = selectedRows.iterator();
   while (it.hasNext()) {
       final RouteControl rc = (RouteControl)it.next();
       // At least one route must have packing status 2 or higher.
       if (rc.getPackingstatus() >= 2) {
           return true;
       }
   }
   return false;
  }

  // Nur bei genau einer ausgewählten Tour
  private boolean areRowsSelectedForSetAllDNToSigned(ArrayList selectedRows) {
    // The size check runs first so get(0) never runs on an empty list.
    return selectedRows.size() == 1 && ((RouteControl)selectedRows.get(0)).getPackingstatus() >= 2;
  }

  /**
   * True when at least one route has soil count status 2 or 3. An empty selection returns false.
   */
  public boolean areRowsSelectedForSoilReasonability(ArrayList selectedRows) {
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
      final RouteControl rc = (RouteControl)it.next();
      if (rc.getSoilcountstatus() == 2 ||
          rc.getSoilcountstatus() == 3) {
        return true;
      }
    }
    return false;
  }

  public boolean areRowsSelectedForReportFollowUp(ArrayList selectedRows) {
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
      final RouteControl rc = (RouteControl)it.next();
      // At least one route must have PocketPC status 2.
      if (rc.getPocketPCStatus() == 2) {
        return true;
      }
    }
    return false;
  }
  // Alle ausgewählten Touren müssen gepackt und noch nicht optimiert sein
  public boolean areRowsSelectedForOptimizationRoute(ArrayList selectedRows) {
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
        final RouteControl rc = (RouteControl)it.next();
          // Every route must be packed (status 2, 3 or 4) and have optimizing status 0. An empty
          // selection returns true.
          if ((rc.getPackingstatus() != 2 &&
                  rc.getPackingstatus() != 3 &&
                  rc.getPackingstatus() != 4) || rc.getOptimizingStatus() != 0) {
            return false;
          }
      }
      return true;
  }
  public boolean areRowsSelectedForRouteList(ArrayList selectedRows) {
	  return true;
  }

  public void refreshAll() {
    // The row count is taken before the reload and tells how many lines to refresh.
    linesToRefresh = tableModel.getRowCount();
    refreshAll = true;
    // The selected route IDs must be saved before the reload replaces the rows, so reselectRoutes
    // can restore them afterwards.
    getSelectedRoutesID();
    populateLastSelectionCriteria();
    // The refreshAll flag is set only while the criteria are loaded again.
    refreshAll = false;
    reselectRoutes();
    if (dataEntryDialog != null) {
      // The open entry dialog gets a new iterator because the model rows have changed.
      dataEntryDialog.updateIterator(getTable().getModelIndexIterator());
    }
    // The buttons are recalculated after the selection is restored, so they match the restored
    // rows.
    refreshButtons();
  }

  /**
   * @param selectedRows ArrayList
   * @param condition boolean
   * @return boolean
   */
  public boolean atLeastOneWithCond(ArrayList selectedRows, boolean condition) {
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
      final RouteControl rc = (RouteControl)it.next();
      // With condition true this finds a route that is packed and has PocketPC status other than
      // 2. With false it finds a route that fails that test. An empty selection gives false for
      // both.
      if ((rc.getPackingstatus() >= 2 &&
          rc.getPocketPCStatus() != 2) == condition) {
          return true;
      }
    }
    return false;
  }

  public boolean isAnyRouteValid(ArrayList selectedRows) {
    return atLeastOneWithCond(selectedRows, true);
  }

  public boolean isAnyRouteInvalid(ArrayList selectedRows) {
    return atLeastOneWithCond(selectedRows, false);
  }

  public void setNotRefreshButtons(boolean setRefreshBtns) {
    notRefreshBtns = setRefreshBtns;
  }

  /**
   * Each popup button is checked for null because it may not exist for this table.
   */
  public void enableSpecialPopUpButtons(boolean enable) {
    if (btnSoilCount != null) {
      btnSoilCount.setEnabled(enable);
    }
    if (btnPacking != null) {
      btnPacking.setEnabled(enable);
    }
    if (btnRoutePreparation != null) {
      btnRoutePreparation.setEnabled(enable);
    }
    if (btnRouteClose != null) {
      btnRouteClose.setEnabled(enable);
    }
  }
}
