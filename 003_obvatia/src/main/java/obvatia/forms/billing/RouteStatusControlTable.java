/*
 * Shows the route controls of the current plant in a sortable table and offers the actions for the
 * route's working steps through four popup menus in a bottom bar: soil count, packing, route
 * preparation and route close. Each selection or data change calls refreshButtons, which fetches
 * the selected route controls again from the server and enables each action from their numeric
 * status fields, the access level and the module flags. Most actions dispose the dialog or frame
 * held in a field, open a new one, and often disable the table until a window listener re-enables
 * it and calls refreshAll. Settings read in the constructor and module flags read in jbInit decide
 * which buttons are created at all, so code that touches an optional button repeats the flag that
 * created it. actionRouteList prepares the selected routes, marks them as printed, prints route
 * lists and order forms, and starts the soil ticket thread.
 */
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
import obvatia.util.ABSUtil;
import java.sql.Date;
import javax.swing.JOptionPane;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.JBagTagStatusControl;
import obvatia.util.ABSIconProvider;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.SelectionCriteria;
import java.awt.event.MouseEvent;
import obvatia.bl.customer.Country;
import obvatia.models.billing.RouteStatusControlTableModel;
import obvatia.swing.BooleanColorRenderer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.util.Collection;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSStyleProperties;
import java.awt.Color;
import java.awt.Component;
import java.rmi.RemoteException;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import obvatia.forms.ABSSelectionDialog;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import java.awt.Font;
import javax.swing.JLabel;

// Tabelle zur Auslieferungsstatussteuerung der Touren.
public class RouteStatusControlTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener {

    /**
     * Button that keeps the popup menu entry built for it by SpecialPopupButton at the same
     * enabled state as itself. refreshButtons therefore enables or disables menu entries only by
     * calling setEnabled on these button fields. The menu entry's listener calls doClick on the
     * button, so the button's action listeners still do the work.
     */
    private class MyABSButton extends obvatia.swing.button.JABSButton
    {
        /**
         * Assigned by SpecialPopupButton.addPopupMenuButton. It stays null for a button that was
         * never put into a popup menu, and then setEnabled affects only the button.
         */
        javax.swing.JMenuItem menuItem;
        
        public MyABSButton()
        {
        }
        
        public void setMenuItem(javax.swing.JMenuItem mi)
        {
            menuItem = mi;
        }
        
        /**
         * Calls the superclass first, so the button's own state changes even when no menu entry is
         * attached, then copies the same flag to the menu entry.
         */
        public void setEnabled(boolean b)
        {
            super.setEnabled(b);
            if (menuItem != null)
            {
                menuItem.setEnabled(b);
            }
        }
    }
    /** Resources for that form */
    public transient ABSResourceBundle res;

  MyABSButton btnStartSoilCountEntry;

  MyABSButton btnReasonabilityReport;

  MyABSButton btnGeneratePutUpDoc;

    /** Button Complteness Cehck*/
    MyABSButton btnCompletenessCheck;

    /** Button External Route optimizing*/
    MyABSButton btnRouteOptimization;
    /** Button generate delivery documents*/
    MyABSButton btnGenerateDelDocs;

  MyABSButton btnStraightEvenReturnEntry;

  MyABSButton btnStartSettlement;

  MyABSButton btnRouteList;

  MyABSButton btnMarkCompleted;
  
  

    /**
     * btnBagTagsPickUp and btnBagTagsReturn are created in jbInit only when the BAGTAGS module is
     * present; every use of them is guarded by hasBagTags.
     */
    MyABSButton btnContainersPickedUp, btnBagTagsPickUp, btnPrintPutUpDoc, btnSummarySettlement;

  MyABSButton btnMerchRequirement;




    /**
     * Fields that are created only under module flags: btnMarkReadyForTransferToPDA and
     * btnRouteFollowUp need one of the three route assistant flags, and the two MatSort export
     * buttons need their own module flag. refreshButtons, removeActionListeners and the shared
     * listener repeat those same checks before touching them.
     */
    MyABSButton btnReprintMatScanlist, btnReprintScanPerRoute, btnBagTagsReturn,
            btnMarkReadyForTransferToPDA, btnExportMatSortInfo, btnExportMatSortInfoPositek,
            btnRouteFollowUp;




	/**
	 * Toolbar buttons built in getButtonsToolBarSpecial. btnRouteCollectionAssign exists only when
	 * the CGPWORKSPOTS module is present, so code that uses it also checks that flag or null.
	 */
	JABSButton btnMarkAll, btnUnMarkAll, btnStops, btnRouteCollectionAssign;
  /**
   * Created only when the configuration manager returned a non-empty Google API key, which is why
   * refreshButtons checks googleApiKey before it touches this button.
   */
  JABSMapsButton btnMapRoute;
  /**
   * Periodic reload of the table. It exists only when ROUTECONTROLREFRESH is above zero, and
   * actionClose and actionDestroy stop it.
   */
  Timer timer;
  boolean settingUseHandHeldForRa;
	boolean settingSettlementActive = false;
  boolean settingFullUseDeliveryNote;
  boolean settingASCIIOrderForm;
	/**
	 * True only when the integer setting ONLYTOBEVISITEDSTOPS equals 1. It selects which stop
	 * query actionMapRoute sends to the billing manager.
	 */
	boolean displayOnlyVisitedStops = false;
  /**
   * Refresh interval in minutes. A value of 0 or less means no timer is created.
   */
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
    /** Straight/Return Entry form */
    private StraightEvenReturnForm straightEvenReturnEntryForm;
    /**Selected routes*/
    ArrayList selectedRoutes;
  /**
   * Progress dialog shared by actionRouteList, which shows skipped routes in it, and
   * CreateSoilTicketThread, which assigns a new dialog to this field in its constructor and reads
   * it in run.
   */
  private JGenerationProgress progressDlg;
  /**
   * Value of ROUTELISTPRINTALLDELNOTES, passed to the route list report as
   * PARAM_PRINT_ALL_DELNOTES. It stays false when the setting cannot be read.
   */
  private boolean allNotes;
  private CompletnessCheckDialog completnessCheckDialog;
    /** Dialog for 'Generate Delivery Documents' */
    private GenerateRCInvoicesForm dlgGenerateRCInvoices;
    /** Dialog for 'Generate Put Up Documents' */
    private GeneratePutUpDocumentsForm dlgGeneratePutUpDocuments;
  private PrintPutUpDocForm dlgPrintPutUpDoc;
  private SoilCountEntryForm soilCountEntryForm;
  ReportSoilReasonability reasonabilityForm;
  ReportPlantMerchandiseRequirementForm plantMerchandiseForm;
  boolean settingPackingnoteObligated;
	public boolean hasRouteAssistant = false;
	public boolean hasRouteAssistantEU = false;
	public boolean hasRouteAssistantPDS = false;
  /**
   * Kept in a field so that actionDestroy can detach exactly this listener from the timer.
   */
  transient ActionListener timerActionListener;
    /** Entry-point for external access of route assistant */
    JFrame frameRouteAssistant = null;
  /**
   * Route assistant form, created together with frameRouteAssistant on the first call of
   * actionRouteAssistant and reused on later calls until actionDestroy clears both.
   */
  RouteAssistantForm rsa = null;
    /**
     * Set to true only while refreshAll reloads the table through populateLastSelectionCriteria,
     * and reset right after that call.
     */
    boolean refreshAll = false;
  /**
   * Row count taken at the start of refreshAll, before the table is reloaded.
   */
  int linesToRefresh = 0;
    //Exists to support popup menus
    SpecialPopupButton btnSoilCount;
  /**
   * btnPacking, btnRoutePreparation and btnRouteClose, like btnSoilCount, open the popup menus.
   * They are built in jbInit and switched together by enableSpecialPopUpButtons.
   */
  SpecialPopupButton btnPacking;
  SpecialPopupButton btnRoutePreparation;
  SpecialPopupButton btnRouteClose;
  /**
   * Both signature buttons exist only when ROSCALLOWDNSIGNATURERESET equals 1. jbInit,
   * refreshButtons and the shared listener all test that value before using them.
   */
  private MyABSButton btnSetAllDNToSigned;
  private MyABSButton btnSetAllDNToSigned_NOT;
    /**
     * Used to display the form used for packing and delivering for this Route
     */
    MyABSButton btnViewPackingAndDeliveryNotes;
    /**
     * Used to display the form used for delivering for this Route
     */
    MyABSButton btnViewClientDeliveryNotes;
  MyABSButton btnViewSalesNotes;
  MyABSButton btnViewMountingOrders;
  /**
   * Labels of the bottom bar. Each one holds its SpecialPopupButton on the east side and forwards
   * a mouse click on the label to that button.
   */
  JABSFaddingLabel lblSoilCount;
  JABSFaddingLabel lblPacking;
  JABSFaddingLabel lblRoutePreparation;
  JABSFaddingLabel lblRouteClose;
  /**
   * True when the MATSTORAGE module is present. It adds the two reprint buttons to the route
   * preparation menu.
   */
  boolean hasMat;
    /**
     * One listener shared by almost all action buttons. It dispatches on the event source, and
     * removeActionListeners takes it off the buttons again.
     */
    transient java.awt.event.ActionListener buttonActionListener;
  /**
   * Value of SCANBYROUTE. It enables the completeness check for a single selection and allows
   * delivery scans to be relinked after route lists are printed.
   */
  boolean settingScanByRoute;
  boolean hasExtRouteOptimizing;
    /** Dialog for 'Mark Ready for Transfer to PDA' */
    private MarkReadyForTransferToPDAForm dlgMarkReadyForTransferToPDA;
    /** Dialog for 'External Route optimizing call' */
    private ExternalRouteOptimizingForm externalRouteOptimizingDlg;
    /** Dialog for 'Export MatSort Info' */
    private ExportMatSortInfoForm dlgExportMatSortInfo;
    /** Dialog for 'Positek' */
    private ExportMatSortInfoPositekForm dlgExportMatSortInfoPositek;
    /** Dialog for 'Route Follow-up' */
    private ReportRouteFollowUpForm dlgReportRouteFollowUp;
  private boolean hasMatSortInterface;
  private boolean hasMatSortInterfacePositek;
  boolean hasWashRoom;
  /**
   * Value of DELETENOTVISITEDSTOPS as used by actionRouteList: 0 skips the step, 2 asks before
   * removing the gathered stops, and 1 or 3 remove them without asking. Any other non-zero value
   * gathers the stops but removes none.
   */
  private int deleteNotVisitedStops;
  private boolean hasScrutinyModule;
  /**
   * Delivery scans are relinked after route lists are printed only when this is 0 and SCANBYROUTE
   * is on.
   */
  private int settingDeliveryScanOnRoutePrint;
  MyABSButton btnMarkReadyForTransferToMetric;
  /**
   * True only when the SORTINGSYSTEM module exists and its module value equals "Routebased",
   * ignoring case. It controls the Metric transfer button and the sorting status colors.
   */
  boolean moduleSORTINGSYSTEM_Routebased;
	/**
	 * Mark the selected routes to be transfered to Metric
	 */
	private MarkReadyForTransferToMetricForm dlgMarkReadyForTransferToMetric;
  /**
   * Value of RECORDPASSIVETRUCKSTOCK, read in the constructor and tested together with hasWashRoom
   * in refreshButtons.
   */
  boolean isRecordPassiveTruckStock;
	/**
     * Displays a dialog for exporting the customers in routes to the PDA
     */
	private ProcessExportPDSForm processExportPDSDlg;
  private static final String SPACE = " ";
  private static final String NEWLINE = "\n";
  /**
   * When true, refreshButtons returns at once. Callers set it through setNotRefreshButtons to hold
   * the current button states.
   */
  private boolean notRefreshBtns = false;
  /**
   * Value of ACTIONFORBRINGSTOPS. Any non-zero value is passed to cancelBringStopNoDelivery during
   * actionRouteList, and the value 3 also asks about each returned stop through J3ButtonDialog.
   */
  private int settingActionForBringStops;
  /**
   * Integer setting read in jbInit. Only the value 1 creates the two buttons that set all delivery
   * notes of a route to signed or not signed.
   */
  private int settingROSCALLOWDNSIGNATURERESET;
	private boolean hasBagTags = false;
  private boolean hasCleanroomBatches;
	private boolean hasCGPWORKSPOTS = false;
  private boolean hasPWBBASIS;
    //PWBSCANBYROUTE setting
    private boolean ssPWBSCANBYROUTE;
  /**
   * Dialog from the last actionCollectionAssign call. Each call replaces it.
   */
  private RouteCollectionAssign routeCollectionAssign;
  private RouteControlContainersPickedUpDialog routeControlContainersPickedUpDialog;
  private boolean hasModuleAMMCUSTOM;
  private MapsForm routeMappingDlg;
  /**
   * Helper that receives the soil count entry, reasonability report and mark completed actions. It
   * is created only at the end of the constructor.
   */
  private SoilCountCommonView soilCountCommonOperations;
  /**
   * Key read in getButtonsToolBarSpecial. A null or empty key means no map button and no map
   * action.
   */
  private String googleApiKey;

  /**
   * Reads the settings, starts the optional refresh timer, applies the initial button state and
   * registers for selection changes. It uses res, the buttons from jbInit and btnStops right after
   * super, so it relies on the base-class constructor having run getButtonsToolBarSpecial and
   * jbInit.
   */
  public RouteStatusControlTable(Frame parent) {
    super(true, 127, false, false, true, true);
    // res comes from getButtonsToolBarSpecial, which loads the "RouteStatusControl_Res" bundle.
    setTitle(res.getString("titleRouteStatusControl"));
    settingRouteControlRefresh = 0;
    settingDeliveryScanOnRoutePrint = 0;
    settingActionForBringStops = 0;
    // All these reads share one try block, so an exception stops the rest: settings after the
    // failing read keep their field defaults.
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
      // After a failed read the packing note is treated as obligated, so
      // areRowsSelectedForGenerateDelDocs gives false instead of true in its final fallback.
      settingPackingnoteObligated = true;
      ExceptionHandler.handle(e);
    }
    settingScanByRoute = false;
    try {
      settingScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
    }
    catch (Exception ex) {
      // The failure is only logged, with a message built from two resource texts around the
      // setting name, and scan by route stays false.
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
      // Only the value 1 turns the flag on. Any other number, or a failed read, leaves it false.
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

    // Each timer tick reloads the whole table and restores the selection through refreshAll.
    timerActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        refreshAll();
      }
    };
    // Einstellung in Minuten
    if (settingRouteControlRefresh > 0) {
      // Converts minutes to milliseconds for the Swing timer; for example a setting of 5 gives 5 *
      // 60000 = 300000 ms. The timer repeats until it is stopped.
      timer = new Timer(settingRouteControlRefresh * 60000, timerActionListener);
      timer.start();
    }
    try {
      // The route optimization flag is read here and again in jbInit. It decides whether actions
      // warn about routes whose optimizing status is 1.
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
    
    // Runs before the selection listener is added. With no selected rows it takes the early branch
    // that disables the selection-dependent buttons.
    refreshButtons();
    // The inherited duplicate action is hidden for this table.
    btnDuplicate.setVisible(false);
    // Several routes can be selected at once. Many buttons are then enabled through the
    // areRowsSelectedFor helpers instead of the single-route rules.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    // Created last and handed this panel. Soil count actions only work after construction is
    // complete.
    soilCountCommonOperations = new SoilCountCommonView(this);
  }

  /**
   * Does not filter out adjusting events, so every step of a mouse-drag selection runs a full
   * refreshButtons, including its server call.
   */
  public void valueChanged(ListSelectionEvent e) {
    refreshButtons();
  }

  /**
   * Decides whether generating delivery documents is offered, and relabels btnGenerateDelDocs as a
   * reprint when all selected routes are already done. actionGenerateDelDocs compares the button
   * text with the reprint text to switch its dialog to print-only mode. For access level 1 it
   * returns false before the label is reset.
   */
  public boolean areRowsSelectedForGenerateDelDocs(ArrayList selectedRows) {
    if (getAccessLevel() == 1) {
      return false;
    }
    // The generate label is set again on every call, so a reprint label from an earlier selection
    // does not remain.
    btnGenerateDelDocs.setText(res.getString("btnGenerateDelDocs_Text"));
    if (!settingSettlementActive) {
      return true;
    } else {
      // With SETTLEMENTACTIVE on and FULLUSEDELIVERYNOTE off, a row with packing status 2, 3 or 4
      // and invoice status other than 3 enables at once, and any row with invoice status other
      // than 3 clears allCompleted. With full use, any row with invoice status other than 3
      // enables at once. Example without full use, two rows (packing 1, invoices 1) and (packing
      // 3, invoices 3): the first clears allCompleted without returning, the second matches
      // neither test, so the PACKINGNOTEOBLIGATED fallback decides.
      Iterator it = selectedRows.iterator();
      boolean allCompleted = true;
      while (it.hasNext()) {
        final RouteControl rc = (RouteControl)it.next();
        if (settingSettlementActive && !settingFullUseDeliveryNote) {
          if ((rc.getPackingstatus() == 2 ||
               rc.getPackingstatus() == 3 ||
               rc.getPackingstatus() == 4)
              && rc.getInvoicesGenStatus() != 3)
          {
            return true;
          }
          if (rc.getInvoicesGenStatus() != 3) {
            allCompleted = false;
          }
        } else {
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
    // Reached only with settlement active and not all rows completed. Not obligated means enabled.
    if (!settingPackingnoteObligated) {
      return true;
    }
    return false;
  }



  /**
   * True when any row has invoice status other than 3 and, if the scrutiny module is present, a
   * scrutiny status other than 10. Always false for access level 1 and for an empty list.
   */
  public boolean areRowsSelectedForGeneratePutUpDocs(ArrayList selectedRows) {
    if (getAccessLevel() == 1) {
      return false;
    }
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
      final RouteControl rc = (RouteControl)it.next();
      if ((rc.getInvoicesGenStatus() != 3) &&
          (!hasScrutinyModule || (hasScrutinyModule && rc.getScrutinyStatus() != 10)))
        {
          return true;
        }
      }
    return false;
  }

  /**
   * False for access level 1 or as soon as any row has soil count status 1. Otherwise, including
   * for an empty list, true.
   */
  public boolean areRowsSelectedForMarkCompleted(ArrayList selectedRows) {
	      if (getAccessLevel() == 1) {
	    	  return false;
	      }
	      Iterator it = selectedRows.iterator();
	      while (it.hasNext()) {
	        final RouteControl rc = (RouteControl)it.next();
	        if (rc.getSoilcountstatus() == 1) {
	          return false;
	        }
	      }
	      return true;
	    }
  /**
   * True when any row has packing status 2, 3 or 4. There is no access-level test here.
   */
  public boolean areRowsSelectedForPrintPutUpDoc(ArrayList selectedRows) {
      Iterator it = selectedRows.iterator();
      while (it.hasNext()) {
          final RouteControl rc = (RouteControl)it.next();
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
       if (rc.getPackingstatus() >= 2) {
           return true;
       }
   }
   return false;
  }

  // Nur bei genau einer ausgewählten Tour
  private boolean areRowsSelectedForSetAllDNToSigned(ArrayList selectedRows) {
    return selectedRows.size() == 1 && ((RouteControl)selectedRows.get(0)).getPackingstatus() >= 2;
  }

  /**
   * True when any row has soil count status 2 or 3.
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

  /**
   * True when any row has pocket PC status 2. actionRouteFollowUp passes on exactly those rows.
   */
  public boolean areRowsSelectedForReportFollowUp(ArrayList selectedRows) {
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
      final RouteControl rc = (RouteControl)it.next();
      if (rc.getPocketPCStatus() == 2) {
        return true;
      }
    }
    return false;
  }
  // Alle ausgewählten Touren müssen gepackt und noch nicht optimiert sein
  public boolean areRowsSelectedForOptimizationRoute(ArrayList selectedRows) {
    // An empty list returns true. One row with packing status outside 2 to 4, or with optimizing
    // status other than 0, disables the button for the whole selection.
    Iterator it = selectedRows.iterator();
    while (it.hasNext()) {
        final RouteControl rc = (RouteControl)it.next();
          if ((rc.getPackingstatus() != 2 &&
                  rc.getPackingstatus() != 3 &&
                  rc.getPackingstatus() != 4) || rc.getOptimizingStatus() != 0) {
            return false;
          }
      }
      return true;
  }
  public boolean areRowsSelectedForRouteList(ArrayList selectedRows) {
	  // Returns true for any selection, empty included.
	  return true;
  }

  /**
   * Remembers the IDs of the selected rows, reloads with the last selection criteria, then
   * reselects by ID. The IDs must be captured before reloading because the row objects and
   * positions change. An open data entry dialog is then pointed at the new row order, and the
   * buttons are recomputed.
   */
  public void refreshAll() {
    linesToRefresh = tableModel.getRowCount();
    refreshAll = true;
    getSelectedRoutesID();
    populateLastSelectionCriteria();
    refreshAll = false;
    reselectRoutes();
    // Keeps an open data entry dialog stepping through the reloaded rows, not the old iterator.
    if (dataEntryDialog != null) {
      dataEntryDialog.updateIterator(getTable().getModelIndexIterator());
    }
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
      if ((rc.getPackingstatus() >= 2 &&
          rc.getPocketPCStatus() != 2) == condition) {
          return true;
      }
    }
    return false;
  }

  public boolean isAnyRouteValid(ArrayList selectedRows) {
    // True when at least one route has packing status 2 or higher and pocket PC status other than
    // 2.
    return atLeastOneWithCond(selectedRows, true);
  }

  public boolean isAnyRouteInvalid(ArrayList selectedRows) {
    // True when at least one route fails that rule. actionExportToPDA uses it to refuse the
    // export.
    return atLeastOneWithCond(selectedRows, false);
  }

  public void setNotRefreshButtons(boolean setRefreshBtns) {
    // Passing true suspends button updates and false resumes them; no refresh is triggered here.
    notRefreshBtns = setRefreshBtns;
  }

  public void enableSpecialPopUpButtons(boolean enable) {
    // Each popup button is checked for null, so the method does nothing for buttons that do not
    // exist yet.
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

    // refreshes button enabled / sensitive / clickable
    public void refreshButtons() {
       // Evaluates the button rules for the selection. It collects the IDs of the selected rows
       // and fetches their route controls again from the server, so the rules use current server
       // state. It then branches on the count: none, several or one. The signature buttons and the
       // delete button are decided last.
       if (notRefreshBtns ) return;

       // Several single-route actions and the delete button are enabled only at access level 0.
       boolean fullAccess = (getAccessLevel() == 0);
       ArrayList selectedRows = new ArrayList();
       int[] selected = table.getSelectedRows();
       
       // gather List of selected route controls
       ArrayList selectedRowsRC = new ArrayList();
       // Rows without an object or with a negative ID are left out, so they neither count as
       // selected nor reach the server call.
       for (int i = 0; i < selected.length; i++) {
             RouteControl rc = (RouteControl) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));            
             if (rc != null && rc.getID() >= 0) {
                try {
                    selectedRowsRC.add(Long.valueOf(rc.getID()));
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                }                   
             }
       }
       
       // gather RoutesControls from server
       if (selectedRowsRC != null &&  selectedRowsRC.size() > 0 ) {
           try {
               selectedRows = ProxyAppServer.getInstance().getBillingMgr().getRouteControls(selectedRowsRC);
           } catch (Exception ex) {
               ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
           }
       }

       // These buttons are switched off first and only turned on again by the later branches that
       // allow them: several by the single-route branch, and the route collection and Metric
       // buttons also by the multi-route branch.
       btnStops.setEnabled(false);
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
        // With nothing selected every selection-dependent button is disabled and the method
        // returns early, so the signature and delete buttons below are not updated on this path.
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
        	// Both reprint buttons work for any non-empty selection, whatever the statuses.
        	btnReprintMatScanlist.setEnabled(true);
        	btnReprintScanPerRoute.setEnabled(true);
        }
            
        
        // Several routes: actions that open work for one route (soil count entry, completeness
        // check, settlement, containers, bag tags) are disabled, and the others follow the
        // areRowsSelectedFor helpers.
        if (selectedRows.size() > 1) {
			btnStartSoilCountEntry.setEnabled(false);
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
            // Without the PDS module the PDA button is always enabled here. With it, at least one
            // selected route must pass isAnyRouteValid.
            if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
                btnMarkReadyForTransferToPDA.setEnabled(!hasRouteAssistantPDS || isAnyRouteValid(selectedRows));
            // && binds tighter than ||, so the rule is: (EU or PDS module and a route with pocket
            // PC status 2) or (plain route assistant module and settlement not active).
            if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
                btnRouteFollowUp.setEnabled((hasRouteAssistantEU || hasRouteAssistantPDS) && areRowsSelectedForReportFollowUp(selectedRows) || hasRouteAssistant && !settingSettlementActive);
            // Export is blocked as soon as any row has packing status 1. Example: packing statuses
            // 2, 1, 4 stop at the second row and disable both export buttons.
            if (hasMatSortInterface || hasMatSortInterfacePositek) {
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
            	Iterator it = selectedRows.iterator();
            	boolean enabled = false;
            	while (!enabled && it.hasNext()) {
            		RouteControl rc = (RouteControl) it.next();
            		if (rc.getDTODriver() == null || rc.getDTODriver().getDTOMobile() == null)
            			enabled = true;
            	}
            }
            if (hasWashRoom && isRecordPassiveTruckStock) {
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
                
        // Exactly one route: each button follows that route's own fields.
        if (selectedRows.size() == 1) {
        	RouteControl rc = (RouteControl) selectedRows.get(0);
        	
            // Only enabled for one route because actionContainersPickedUp reads the table's lead
            // selected row.
            btnContainersPickedUp.setEnabled(true); 
            if (settingScanByRoute) {
               btnCompletenessCheck.setEnabled(true);
            } else {
               btnCompletenessCheck.setEnabled(false);
            }
            // Same rule as areRowsSelectedForOptimizationRoute, applied to the single row.
            btnRouteOptimization.setEnabled((rc.getPackingstatus() == 2
				             || rc.getPackingstatus() == 3
				             || rc.getPackingstatus() == 4) 
                            && (rc.getOptimizingStatus() == 0));
            // Soil count entry needs soil count status other than 3 and a printed soil ticket.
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
            // Settlement needs a printed route list or a spare route. actionRouteList sets the
            // printed flag on the routes it prints.
            if (rc.isRouteListPrinted() || rc.getRoute().isSpareRoute())
              btnStartSettlement.setEnabled(true);
            else {
              btnStartSettlement.setEnabled(false);
            } 
            // Mark completed requires soil count status 2 and full access here. The multi-route
            // branch uses areRowsSelectedForMarkCompleted instead.
            if (rc.getSoilcountstatus() == 2)
              btnMarkCompleted.setEnabled(fullAccess);
            else btnMarkCompleted.setEnabled(false);
            if (hasBagTags) {
               btnBagTagsPickUp.setEnabled(fullAccess);
               btnBagTagsReturn.setEnabled(fullAccess);
            }
            // Same status rule as areRowsSelectedForGeneratePutUpDocs, but the button needs full
            // access (level 0) instead of just access level other than 1.
            if (rc.getInvoicesGenStatus() == 3 ||
                  (hasScrutinyModule && rc.getScrutinyStatus() == 10)
                 )
              btnGeneratePutUpDoc.setEnabled(false);
            else {
              btnGeneratePutUpDoc.setEnabled(fullAccess);
            }
            // Also sets the generate or reprint label for the single route.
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
            // The route list is offered either way. Straight/even return entry needs packing
            // status 2 or higher.
            if (rc.getPackingstatus() >= 2) {
            	btnRouteList.setEnabled(true);
            	btnStraightEvenReturnEntry.setEnabled(true);
            } else {
            	btnRouteList.setEnabled(true);
            	btnStraightEvenReturnEntry.setEnabled(false);
            }
            btnViewPackingAndDeliveryNotes.setEnabled(true);
            if (hasPWBBASIS) {
                 // The client delivery notes button follows the PWBSCANBYROUTE setting, not the
                 // route's status.
                 btnViewClientDeliveryNotes.setEnabled(ssPWBSCANBYROUTE);
            }
            // Summary settlement requires settlement status 3, the same value
            // actionSummarySettlement filters on.
            btnSummarySettlement.setEnabled(rc.getSettlementstatus() == 3);
            if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS) {
                // A route whose driver has a mobile device also enables the button without the PDS
                // module; && binds tighter than ||, so isAnyRouteValid enables it in every case.
                boolean isTransferViaWebServices = rc.getDriver() != null && rc.getDriver().getMobileDevice() != null;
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
        
        // The signature buttons are only touched when the setting that created them is 1.
        if (settingROSCALLOWDNSIGNATURERESET == 1) {
           btnSetAllDNToSigned.setEnabled(areRowsSelectedForSetAllDNToSigned(selectedRows));
           btnSetAllDNToSigned_NOT.setEnabled(areRowsSelectedForSetAllDNToSigned(selectedRows));
        }

        // Delete is enabled only at full access and only when at least one selected route passes
        // isEligibleToDeleteRouteControl; the loop stops at the first one that does.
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
     * A route control is deletable only when all six statuses hold exactly these values: soil
     * count 1, packing 1, invoices 1, pocket PC 0, straight/even return 0 and settlement 1.
     * actionsBeforeDelete applies the same test again to each record.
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
       // Stops the timer before closing, so the refresh does not keep firing for a closed form.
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
     		btnMarkAll.setEnabled(fullAccess && gridFilled);
     		btnUnMarkAll.setEnabled(fullAccess && gridFilled);
     		btnShowColumns.setEnabled(true);
               btnLoadAll.setEnabled(btnLoadMore.isEnabled());
    }

    /**
     * Before opening the put-up print dialog, it checks that all selected routes with packing
     * status 2, 3 or 4 share one driving date. Other rows are not checked. The dialog itself
     * receives a freshly fetched list of all selected routes.
     */
    public void actionPrintPutUpDoc() {
       ArrayList routes = getSelectedRoutes();
       ArrayList newRoutes = new ArrayList();
       Iterator it = routes.iterator();
       Date deliveryDate = null;
       while (it.hasNext()) {
           RouteControl rc = (RouteControl) it.next();
           if (rc.getPackingstatus() == 2 || rc.getPackingstatus() == 3 
        		   || rc.getPackingstatus() == 4) {
              // The first qualifying route sets the reference date. Example: dates A, A, B show
              // the message at the third route and open no dialog.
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
           // Only one print dialog is kept. The previous one is disposed before a new one is
           // built.
           if (dlgPrintPutUpDoc != null) dlgPrintPutUpDoc.dispose();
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

    /**
     * Opens the bag tag control with 1 as the routeFor argument; actionBagTagsReturn passes 0.
     */
    public void actionBagTagsPickUp() {
        openBagTagStatusControl(1);
    }

   public void actionBagTagsReturn() {
      openBagTagStatusControl(0);
  }


    /**
     * Opens the bag tag status control for the single selected route
     */
    private void openBagTagStatusControl(int routeFor){
        final JFrame frame = new JFrame(res.getString("BagTagStatusControl"));
        frame.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
   
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); 
        frame.setSize(new Dimension(700, 580));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // getSize returns a copy, so the clamping only affects the centering math, not the frame
        // size. Example on a 1024x768 screen: location ((1024-700)/2, (768-580)/2) = (162, 94).
        if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
        }
        frame.setLocation((screenSize.width - frameSize.width) / 2,
                          (screenSize.height - frameSize.height) / 2);
        frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
                        ((JBagTagStatusControl)frame.getContentPane()).actionDestroy();
		}
        });		   
	
        ArrayList selectedRows = getSelectedRows();

        if (selectedRows != null && selectedRows.size() == 1) {
            RouteControl routeControl = (RouteControl) selectedRows.get(0);
            JBagTagStatusControl bagTagPresentation = new JBagTagStatusControl(
                true,
                routeControl.getRoute(), // selected route
                routeControl.getDrivingDate(), // selected date
                null, // parent frame
                routeFor
              );
            frame.setContentPane(bagTagPresentation);
            // Loads the control's data before the frame is shown.
            bagTagPresentation.externalTriggeredPopulate();
            frame.setVisible(true);
        }
    }   

    /**
     * Fetches the route controls of the selected rows again from the server by ID. Unlike
     * getSelectedRows, it does not skip rows with negative IDs, and it calls the server even for
     * an empty selection. On failure it logs and returns an empty list, so callers that read
     * element 0 need a selection.
     */
    public ArrayList getSelectedRoutes(){
            ArrayList selRoutes = new ArrayList();
            int[] selected = table.getSelectedRows();
            RouteControl rc;
            ArrayList rcList = new ArrayList();
            for ( int i=0; i < selected.length; i++ ) {
                    rc = (RouteControl)(tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
                    rcList.add(new Long(rc.getID()));
            }
            try{
                    selRoutes =  ProxyAppServer.getInstance().getBillingMgr().getRouteControls(rcList);
            }catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
            return selRoutes;
    }

    /**
     * Fills the shared selectedRoutes field with the IDs of the selected rows, clearing it first
     * so only the current selection remains. refreshAll calls it before reloading and
     * reselectRoutes reads it afterwards.
     */
    public void getSelectedRoutesID(){
            if (selectedRoutes == null){
                    selectedRoutes = new ArrayList();
            }
            selectedRoutes.clear();
            int[] selected = table.getSelectedRows();
            RouteControl rc;
            for ( int i=0; i < selected.length; i++ ) {
                    rc = (RouteControl)(tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
                    selectedRoutes.add(new Long(rc.getID()));
            }
    }

    /**
     * Restores the selection after a reload by matching each model row's ID against
     * selectedRoutes. Model indexes are converted to view indexes because sorting can reorder
     * rows. Row 0 is removed from the selection first, then the matching rows are added one at a
     * time.
     */
    public void reselectRoutes(){
            table.removeRowSelectionInterval(0,0);
            int rows = tableModel.getRowCount();
            RouteControl rc;
            for ( int i=0; i < rows; i++ ) {
                    rc = (RouteControl)(tableModel.getObjectAt(i));	
                    if(selectedRoutes != null && selectedRoutes.contains(new Long(rc.getID()))){	
                            table.addRowSelectionInterval(table.convertModelRowToViewRow(i),table.convertModelRowToViewRow(i));
                    }
            }
            table.repaint();
    }

    /**
     * Action for 'Generate Put Up Documents' dialog
     *
     */
    public void actionGeneratePutUpDoc(){
            // Disposes any earlier dialog and opens a new one for the selected routes. The
            // anonymous subclass only changes the dialog name to "RouteStatusControl".
            try{
                    if(dlgGeneratePutUpDocuments!=null){
                            dlgGeneratePutUpDocuments.dispose();
                    }	
                    dlgGeneratePutUpDocuments = new GeneratePutUpDocumentsForm(getParentFrame(), getSelectedRoutes(), this) {
                    public String getDialogName() {
                            return "RouteStatusControl";
                    }
                    
			};
                    dlgGeneratePutUpDocuments.setVisible(true);
            } catch (Exception e) {
                    ExceptionHandler.handle(e);
            }
    }

    /**
     * Show Completeness Check Dialog
     */
    public void actionCompletenessCheck(){
            try {
                    // Uses the first selected route. refreshButtons enables the button only for a
                    // single selection with SCANBYROUTE on.
                    RouteControl rc = ((RouteControl)getSelectedRoutes().get(0));
                    // Switches to the delivery note font before building the dialog. The dialog's
                    // processWindowEvent sets the default font back after every window event it
                    // handles.
                    ABSSettings.setDeliveryNoteFont();
                    if(completnessCheckDialog!=null){
                            completnessCheckDialog.dispose();
                    }
                    completnessCheckDialog = 
                            new CompletnessCheckDialog(obvatia.forms.MainFrame.getInstance(), "RouteStatusControl",
                                    null, null, rc.getRoute(), false,
                                                                          false, true, rc.getOriginalDrivingDate(),
                                                                          false,
                                                                          false,  null,
                                                                          0/*workingGroupID*/, ABSSettings.getCurrentBusinessUnit().getID(),
                                                                          -1L, -1L, -1L, true/*bdk*/, 3) {
                    private static final long serialVersionUID = 1L;
                                    protected void processWindowEvent(WindowEvent e) {
                                                    // On WINDOW_CLOSED the buttons are recomputed, the
                                                    // table and toolbar are enabled again, and
                                                    // dialogClosed pairs with the dialogOpened call
                                                    // below.
                                                    if (e.getID() == WindowEvent.WINDOW_CLOSED) {
                                                        RouteStatusControlTable.this.refreshButtons();
                                                        RouteStatusControlTable.this.setEnableTable(true);
                                                        RouteStatusControlTable.this.dialogClosed();
                                                    }
                                                    super.processWindowEvent(e);
                                                    ABSSettings.setDefaultFont();
                                                }
                            };
                            dialogOpened();
                    btnCompletenessCheck.setEnabled(false);
                    // The button and the table stay disabled while the dialog is open.
                    setEnableTable(false);
            } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, res.getString("msgCompleteness"));
            }
    }   

    /**
     * Like getSelectedRoutes, but skips rows without an object or with a negative ID, and makes no
     * server call for an empty selection, returning an empty list.
     */
    private ArrayList getSelectedRows(){
        ArrayList selectedRows = new ArrayList();
        int[] selected = table.getSelectedRows();
        RouteControl rc;
        ArrayList rcList = new ArrayList();
        for ( int i=0; i < selected.length; i++ ) {
            rc = (RouteControl)(tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
            if (rc!=null && rc.getID()>=0) rcList.add(new Long(rc.getID()));
        }
        if (rcList!=null && !rcList.isEmpty()) {
            try{
                selectedRows =  ProxyAppServer.getInstance().getBillingMgr().getRouteControls(rcList);
            }catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
            }
        }
        return selectedRows;
    }

    /**
     * Returns the driving date shared by all selected routes. It returns null when the selection
     * is empty or any date differs. Example: dates D, D give D; D, E return null at the second
     * route.
     */
    private Date getDrivingDate(){
        
        Date drivingDate = null;
        ArrayList selectedRows = getSelectedRows();
        Iterator it = selectedRows.iterator();
        RouteControl rc;
        while(it.hasNext()){
            rc = (RouteControl)it.next();
            if (drivingDate==null) drivingDate = rc.getDrivingDate();
            else if (drivingDate.compareTo(rc.getDrivingDate())!=0) return null;
        }
        return drivingDate;
    }

    /** Show External Route optimizing Dialog*/
    public void actionRouteOptimization(){
        
        try {
            // Reads the first selected route. refreshButtons can also enable the button for
            // several routes.
            RouteControl rc = ((RouteControl)getSelectedRoutes().get(0));
                
            if(externalRouteOptimizingDlg!=null){
                externalRouteOptimizingDlg.dispose();
            }
            externalRouteOptimizingDlg = new ExternalRouteOptimizingForm(obvatia.forms.MainFrame.getInstance()) {
                private static final long serialVersionUID = 1L;

                protected void processWindowEvent(WindowEvent e) {
                    if (e.getID() == WindowEvent.WINDOW_CLOSED) {
                        RouteStatusControlTable.this.refreshButtons();
                        RouteStatusControlTable.this.setEnableTable(true);
                        RouteStatusControlTable.this.dialogClosed();
                    }
                    super.processWindowEvent(e);
                    ABSSettings.setDefaultFont();
                }
            };
            // A route ID is passed only for a single selection; otherwise -1 is passed.
            // getSelectedRoutes runs again on each call, and each call asks the server.
            long paramRouteId = -1;
            if (getSelectedRoutes() != null && getSelectedRoutes().size() == 1) {
                paramRouteId = rc.getRoute().getID();
            }
            // The date is null when the selected routes have different driving dates.
            externalRouteOptimizingDlg.setParameters(getDrivingDate(), paramRouteId);
            dialogOpened();
            btnRouteOptimization.setEnabled(false);
            // The button and the table stay disabled until the dialog's WINDOW_CLOSED handler
            // enables them again.
            setEnableTable(false);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCompleteness"));
        }
    }  

    /**	 
    * Show the 'Generate Delivery Documents' Dialog
    */ 
    public void actionGenerateDelDocs(){
        // With route optimization available, the first route with optimizing status 1 shows a
        // yes/no question. No cancels the whole action. Yes sets showMsg so later routes are not
        // asked about.
        ArrayList routeList = getSelectedRoutes();
        Iterator itRoute = routeList.iterator();
        RouteControl rc;
        boolean showMsg = false;
        while(itRoute.hasNext()){
            rc = (RouteControl)itRoute.next();
            if (!showMsg && hasExtRouteOptimizing && rc.getOptimizingStatus() == 1)
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION)) return;
                else showMsg = true;	
        }	
        try{
            if(dlgGenerateRCInvoices != null){
                dlgGenerateRCInvoices.dispose();
            }	
            dlgGenerateRCInvoices = new GenerateRCInvoicesForm(getParentFrame(), getSelectedRoutes(), this);
            dlgGenerateRCInvoices.setVisible(true);
            // The reprint label set by areRowsSelectedForGenerateDelDocs switches the new dialog
            // to print-only mode.
            if(btnGenerateDelDocs.getText().equals(res.getString("btnReprintDelDocs_Text"))){
                dlgGenerateRCInvoices.setPrintOnlyMode();
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Mark Route For Transfer to PDA 
     */
    public void actionMarkReadyForTransferToPDA(){
        // Same one-time optimization question as in actionGenerateDelDocs before the dialog opens.
        ArrayList rcList = getSelectedRoutes();
        Iterator itList = rcList.iterator();
        RouteControl rc;
        boolean showMsg = false;
        while(itList.hasNext()){
            rc = (RouteControl)itList.next();
            if (!showMsg && hasExtRouteOptimizing && rc.getOptimizingStatus() == 1)
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION)) return;
                else showMsg = true;
        }
        try {
            if(dlgMarkReadyForTransferToPDA != null){
                dlgMarkReadyForTransferToPDA.dispose();
                // The field is cleared before the replacement is created, so it does not point to
                // the disposed dialog if construction fails.
                dlgMarkReadyForTransferToPDA = null;
            }	
            dlgMarkReadyForTransferToPDA = new MarkReadyForTransferToPDAForm(getParentFrame(), this, getSelectedRoutes(), this);
            dlgMarkReadyForTransferToPDA.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Action for 'Export MatSort Info' button
     */
    public void actionExportMatSortInfo(){
        getSelectedRoutes();
        try{
            if(dlgExportMatSortInfo!=null){
                dlgExportMatSortInfo.dispose();
            }	
            // Receives a freshly fetched list of selected routes, with this panel given as both
            // owner and listener.
            dlgExportMatSortInfo = new ExportMatSortInfoForm(getParentFrame(), this, getSelectedRoutes(), this/*GroupTaskListener*/);
            dlgExportMatSortInfo.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**	 
    * Show the 'Export MatSort Info -> Positek' Dialog
    */ 
    public void actionExportMatSortInfoPositek(){
        try{
            if(dlgExportMatSortInfoPositek != null){
                dlgExportMatSortInfoPositek.dispose();
            }	
            // The previous Positek dialog is disposed and a new one is built for the current
            // selection.
            dlgExportMatSortInfoPositek = new ExportMatSortInfoPositekForm(getParentFrame(), this, getSelectedRoutes(), this);
            dlgExportMatSortInfoPositek.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Show the straight/even return entry form
     */
    public void actionStraightEvenReturnEntry() {
            // A form that is still open is destroyed and its frame disposed before the new one is
            // built.
            if (straightEvenReturnEntryForm != null) {
                    straightEvenReturnEntryForm.actionDestroy();
                    straightEvenReturnEntryForm.setVisible(false);
                    straightEvenReturnEntryForm = null;
                    straightEvenReturnEntryFrame.dispose();
            }

            straightEvenReturnEntryFrame = new JFrame(res.getString("titleStraightEvenReturnEntry")) {
                    private static final long serialVersionUID = 1L;
                    // WINDOW_CLOSING can be vetoed: when the form's actionDestroy returns false
                    // the window stays open. Otherwise the frame goes away, the controls are
                    // enabled again and the table reloads.
                    protected void processWindowEvent(WindowEvent e) {
                            super.processWindowEvent(e);
                            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                                    if (straightEvenReturnEntryForm != null && !straightEvenReturnEntryForm.actionDestroy()) return;
                                    setVisible(false);
                                    dispose();
                                    setEnableControlsForStraightEvenReturn(true);
                                    refreshAll();
                            }
                    }
            };
            // The straight/even return button and the table stay disabled while the frame is open.
            setEnableControlsForStraightEvenReturn(false);
            straightEvenReturnEntryFrame.setIconImage(MainFrame.getInstance().getIconImage());
            JPanel	contentPane = (JPanel) straightEvenReturnEntryFrame.getContentPane();
            contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
            contentPane.setLayout(new BorderLayout());
            straightEvenReturnEntryForm = new StraightEvenReturnForm(this, getAccessLevel(), straightEvenReturnEntryFrame);
            straightEvenReturnEntryForm.setIndependentForm(false);
            // The form gets every selected route; refreshButtons enables the button when at least
            // one has packing status 2 or higher.
            straightEvenReturnEntryForm.fillRouteControls(getSelectedRoutes());
            dialogOpened();
            contentPane.add(straightEvenReturnEntryForm);
            straightEvenReturnEntryFrame.pack();
            straightEvenReturnEntryFrame.setLocationRelativeTo(this.getParentFrame());
            straightEvenReturnEntryFrame.setVisible(true);
    }

    /**
     * Dialog for 'Route Follow-up'
     *
     */
    public void actionRouteFollowUp(){
        // Only routes with pocket PC status 2 go to the follow-up report. The list can be empty
        // when the button was enabled by the route assistant rule alone.
        ArrayList rcList = getSelectedRoutes();
        Iterator itList = rcList.iterator();
        RouteControl rc;
        ArrayList routeControlList = new ArrayList();
        while(itList.hasNext()){
            rc = (RouteControl)itList.next();
            if(rc.getPocketPCStatus()==2){
                routeControlList.add(rc);
            }
        }
        try{
            if(dlgReportRouteFollowUp!=null){
                dlgReportRouteFollowUp.dispose();
            }	
            dlgReportRouteFollowUp = new  ReportRouteFollowUpForm(getParentFrame(), routeControlList);
            dlgReportRouteFollowUp.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Opens the route assistant, preselecting the driver of the selected route
     */
    public void actionRouteAssistant() {
        
        // The selected view row is converted to a model row and compared with -1. When it is -1,
        // the driver check and the employee preselection are skipped.
        int row = table.convertViewRowToModelRow (table.getSelectedRow());
        RouteControl rc = null; 
        if (row != -1) {
      
                rc  = (RouteControl) tableModel.getObjectAt(row);
        
                // The assistant is not opened when the route control has no driver DTO; a message
                // is shown instead.
                if (rc.getDTODriver() == null && 
                        ( rc.getDTODriver() == null || rc.getDTODriver().getID() <= 0) ) {
                        
                    JOptionPane.showMessageDialog(this, res.getString("msgOpenRouteAssistant"));
                    return;
                }
        }
        // Access level 1 returns here, after the driver check, so those users never reach the
        // assistant.
        if (this.getAccessLevel() == 1) {
            return;
        }
        
        
        // The frame and form are built once, 730 by 300 pixels, and reused on later calls.
        if (frameRouteAssistant == null) {
            frameRouteAssistant = new JFrame();
            frameRouteAssistant.setSize(730, 300);
            rsa = new RouteAssistantForm (frameRouteAssistant);
            frameRouteAssistant.setTitle (rsa.getTitle());
            rsa.setAccessLevel(this.getAccessLevel());
            frameRouteAssistant.setContentPane(rsa);
            frameRouteAssistant.setIconImage(getParentFrame().getIconImage());
            frameRouteAssistant.setLocationRelativeTo(this);
        } 
        if (row != -1) {
            // Clears the employee selection and refreshes first, then selects this route's driver
            // and refreshes again.
            rsa.selectEmployee(null);
            rsa.refreshTables();
            rsa.selectEmployee(rc.getDriver());
            rsa.refreshTables();
        }
        frameRouteAssistant.setVisible(true);
    }


    /**
     * Runs the route list printing. It asks once about routes in optimization, filters out routes
     * with stops numbered 0 unless the user agrees, and can remove not-visited stops and handle
     * bring stops. It marks the routes as printed and prints, links straight/even return records
     * and can relink delivery scans. Last it reports skipped routes and starts soil ticket
     * creation. A server error while checking or removing stops ends the whole action before
     * anything is marked.
     */
    public void actionRouteList()
    {

        ArrayList routeControlsToBePrinted = new ArrayList();

        ArrayList routeControls = getSelectedRoutes();
        String listOfRoutes = "";

        Iterator it = routeControls.iterator();
        boolean showMessage = false;
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();

            if (!showMessage && hasExtRouteOptimizing)
            {
                if (rc.getOptimizingStatus() == 1)
                {
                    // 0 is the value of JOptionPane.YES_OPTION, so any answer other than yes
                    // cancels the action.
                    if (0 != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION))
                    {
                        return;
                    }
                    showMessage = true;
                }
            }
        }


    	//First remove all routes with stops zero
        it = routeControls.iterator();
        // Loads each route's stops and counts those with stop number 0. If there are any, yes
        // keeps the route for printing and no adds a line to listOfRoutes. Example: a route with 2
        // such stops and the answer no adds a line with its route number and 2, and the route is
        // not printed.
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();

            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("routeControl", 1, new Long(rc.getID()), 9);
            try
            {
                ArrayList stops = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, Stop.class);
                Iterator it2 = stops.iterator();

            	int nrStopsZero = 0;
                while (it2.hasNext())
                {
                    Stop stop = (Stop)it2.next();
                    
                    if(stop.getStopNumber() == 0)
                    {
                    	nrStopsZero++;
                    }
                }
                
                if(nrStopsZero > 0)
                {
                	int ret = JOptionPane.showConfirmDialog(this,  res.getString("msgStopsWithZero") + " " + nrStopsZero + " " + res.getString("msgStopsWithZero2"), res.getString("Question"), JOptionPane.YES_NO_OPTION);
                			
                	if(ret == JOptionPane.YES_OPTION)
                	{
                		routeControlsToBePrinted.add(rc);
                	}
                	else
                	{
                		listOfRoutes= listOfRoutes.concat(res.getString("msgRouteNumber") + " " + rc.getRoute().getRouteNumber() + " " + res.getString("msgContains") + " " + nrStopsZero + " " + res.getString("NotCreated") + "\n");
                	}
                }	 
                else routeControlsToBePrinted.add(rc);
                
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
                return;
            }
        }
        
        it = routeControlsToBePrinted.iterator();

        // Gathers the stops returned by getAllStops for every route to print. Setting 2 asks
        // before removing them, and settings 1 and 3 remove them at once.
        if(deleteNotVisitedStops != 0)
        {
	        ArrayList allStops = new ArrayList();
	        
	        try
	        {
				 while(it.hasNext())
				 {
					RouteControl rc = (RouteControl) it.next();
	
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("routeControl", 1, new Long(rc.getID()), 9);
					sc.addCondition("routeStopType", 2, new Integer(1), 9);
	
					ArrayList stops = ProxyAppServer.getInstance().getBillingMgr().getAllStops(sc, true, rc.getID(), false);
					allStops.addAll(stops);
				 }
				 
				 if(!allStops.isEmpty())
				 {
					if(deleteNotVisitedStops == 2)
					{
				        int ret = JOptionPane.showConfirmDialog(this,  res.getString("msgStopsNotVisited"), res.getString("Question"), JOptionPane.YES_NO_OPTION);
				        
				        if(ret == JOptionPane.YES_OPTION)
				        {
							ThreadRemoveNotVisitedStops thread = new ThreadRemoveNotVisitedStops(allStops);
						    thread.start();
				            // join makes this method wait until the removal thread ends, so the
				            // later steps work on the changed stops. The calling thread is blocked
				            // until then.
				            thread.join(); // waiting previous process to finish
				        }
					}
					else if (deleteNotVisitedStops == 1 || deleteNotVisitedStops == 3)
					{
						ThreadRemoveNotVisitedStops thread = new ThreadRemoveNotVisitedStops(allStops);
					    thread.start();
			            thread.join(); // waiting previous process to finish

					}
				 }
	        }
	        catch (Exception e)
	        {
	            ExceptionHandler.handle(e);
	            return;
	        }
        
        }
        
        try
        {
        	// The server cancels bring stops without delivery for all routes, using the three
        	// resource texts for its messages, and returns the affected stops.
        	if(settingActionForBringStops != 0)
        	{
        		ArrayList stopList = ProxyAppServer.getInstance().getBillingMgr().cancelBringStopNoDelivery(routeControlsToBePrinted, res.getString("wrgStop"), res.getString("wrgForCustomer"), res.getString("wrgMessage"), settingActionForBringStops);
        		
        		// With setting 3 the user decides about each returned stop. The loop runs over a
        		// clone so stopList can shrink. It always shows the first stop, then continues
        		// while stops remain and the apply-to-all box is unticked; each stop shown is
        		// removed from stopList.
        		if(settingActionForBringStops == 3 && stopList != null && !stopList.isEmpty())
        		{
        			ArrayList temp = (ArrayList)stopList.clone();
        			
        			it = temp.iterator();
        			J3ButtonDialog dlg = null;
        			
        			// Example: three stops, apply-to-all ticked and Cancel pressed on the first.
        			// That stop is cancelled through the dialog and removed, the loop ends, and
        			// the two remaining stops are handled together below with option 1.
        			while ((it.hasNext() && dlg != null && !dlg.isSelected()) || dlg == null)
        			{
        				Stop stop = (Stop)it.next();
        				
        				if(dlg == null)
        				{
        					dlg = new J3ButtonDialog(getParentFrame());
        				}
						
						// One dialog is reused for all stops. Only its stop and message text
						// change.
						dlg.setSize(600,180);
						dlg.setStop(stop);
						dlg.setVisible(true);
						
						stopList.remove(stop);
        			}
        			
        			// Stops left over after apply-to-all get the last option: 1 passes true and 2
        			// passes false to cancelOrDeleteStop. Option 0 (visit) leaves them unchanged.
        			if(!stopList.isEmpty() && dlg.getOption() != 0)
        			{
        				ProxyAppServer.getInstance().getBillingMgr().cancelOrDeleteStop(stopList, dlg.getOption() == 1);
        			}
        		}
        	}
        }
        catch(Exception e)
        {
        	ExceptionHandler.handle(e);
        }
        

        //update the routeControl objects with routeListPrinted = true
        it = routeControlsToBePrinted.iterator();
        // Every route to print is marked as printed and saved before printing. A failed save is
        // reported and the loop goes on with the next route.
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();
            rc.setRouteListPrinted(true);
            try
            {
                ProxyAppServer.getInstance().getBillingMgr().updateRouteControl(rc);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }

        // print the route lists for the routes
        doPrintRouteList(routeControlsToBePrinted);

        // update Links for Out-Standing Straight-Even-ReturnRecords
        // update delivery scans for out-standing driver control

    	linkStraigthEvenReturnRecords(routeControlsToBePrinted);

    	// Delivery scans are relinked only with SCANBYROUTE on and DELIVERYSCANONROUTEPRINT equal
    	// to 0.
    	if (settingScanByRoute)
        {
    		if(settingDeliveryScanOnRoutePrint == 0)
    		{
	            try
	            {
	                ProxyAppServer.getInstance().getDeliveryMgr().relinkOutStandingDelScansForAllRoutes(routeControlsToBePrinted);
	            }
	            catch (Exception ex)
	            {
	                ExceptionHandler.handle(ex);
	            }
    		}
        }

        // Only routes whose route has the print-soil-ticket flag set get soil tickets.
        ArrayList routeControlsWithPrintSoil = new ArrayList();

        it = routeControlsToBePrinted.iterator();
        while (it.hasNext())
        {
            RouteControl rc = (RouteControl) it.next();
            if (rc.getRoute().isPrintSoilTicket())
            {
                routeControlsWithPrintSoil.add(rc);
            }
        }

        // Routes skipped because of stops numbered 0 are listed in a progress dialog used here
        // only to show the text. It opens only when at least one route was skipped.
        if (listOfRoutes != null && listOfRoutes.length() > 0)
        {
            progressDlg = new JGenerationProgress(res.getString("msgProcessingOfRoutes"), false, false, false);
            progressDlg.setSize(600, 250);
            progressDlg.startProcess();
            progressDlg.setMessage("\n");
            progressDlg.setMessage(res.getString("msgProcessingOfRoutes"));
            progressDlg.setMessage("------------------------------------------------");
            progressDlg.setMessage(listOfRoutes);
            progressDlg.endProcess();
            progressDlg.setVisible(true);
            progressDlg.setAlwaysOnTop(true);
        }

        // CreateSoilTicketThread opens its own progress dialog and refreshes the table when it
        // finishes.
        if (routeControlsWithPrintSoil != null && !routeControlsWithPrintSoil.isEmpty())
        {
            //print soil ticket
            try
            {
                new CreateSoilTicketThread(routeControlsWithPrintSoil).start();
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }

    }

    /**
     * Prints the route list report for the given routes, then order forms for routes whose route
     * asks for one. The order form has three variants chosen in order: an ASCII print on the
     * server, the report for companies other than NAF, and an XML print for NAF. Any failure shows
     * an error dialog and ends the method.
     */
    private void doPrintRouteList(ArrayList routeControlsToBePrinted)
    {
        try
        {
            String compName = ProxyAppServer.getInstance().getCompanyShortName();
            
            // Compares the company short name with the BNL, NAF and LST codes, ignoring case.
            boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(compName);
            boolean isNAF = CustomerCode.NAF.getCode().equalsIgnoreCase(compName);
            boolean isLST = CustomerCode.LST.getCode().equalsIgnoreCase(compName);

            String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();

            boolean isEDE_BNL = false;
            // Only plant code "161" together with BNL selects the "RouteList.EDE.rpt" report.
            if (plantCode.equals("161") && isBNL)
            {
                isEDE_BNL = true;
            }

            Language language = null;
            // Uses the current language when it translates descriptions, otherwise the plant's
            // language. The chosen language is then loaded again from the server by ID.
            if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            {
                language = (Language) ABSSettings.getCurrentLanguage();
            }
            else
            {
                language = (Language) ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }

            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

            ReportEngineNew ren = null;

            if (isEDE_BNL)
            {
                ren = new ReportEngineNew("RouteList.EDE.rpt");
            }
            else
            {
                ren = new ReportEngineNew("RouteList.rpt");
            }

            ArrayList parameters = new ArrayList();
            ReportParam rp = null;

            Iterator ite = null;
            boolean atLeastOne = false;

            // get here all routes for which the orderforms have to be printed
            ArrayList routeControlsForOrderForm = new ArrayList();

            ite = routeControlsToBePrinted.iterator();
            while (ite.hasNext())
            {
                RouteControl rc = (RouteControl) ite.next();
                // One report parameter per route control. Routes with a non-zero print order form
                // value are also collected for the order forms.
                rp = new ReportParam(rc.getID());
                parameters.add(rp);
                atLeastOne = true;
                if (rc.getRoute().getPrintOrderForm() != 0)
                {
                    routeControlsForOrderForm.add(rc);
                }
            }

            if (atLeastOne)
            {
                // The server stores the parameters and returns a run ID, which the report gets as
                // PARAM_REPORT_RUN_ID.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                ren.setParameter("{?PARAM_PRINT_ALL_DELNOTES}", String.valueOf(allNotes));

                // For LST the print mode argument is 2 for a single route and 0 for several, with
                // the boolean flag false. Every other company prints with mode 0 and the flag
                // true.
                if (isLST)
                {
                    if (routeControlsToBePrinted.size() == 1)
                    {
                        PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 2, "RouteStatusControl", false, ren.getNoOfCopies(), (Workstation) ABSSettings.getWorkstationSettings());
                    }
                    else
                    {
                        PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "RouteStatusControl", false, ren.getNoOfCopies(), (Workstation) ABSSettings.getWorkstationSettings());
                    }
                }
                else
                {
                    PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "RouteStatusControl", true, ren.getNoOfCopies(), (Workstation) ABSSettings.getWorkstationSettings());
                }
            }

            // print orderform(s)
            Workstation ws = ABSSettings.getWorkstationSettings();
            
            // No order forms when no route wants one or the workstation's print order form value
            // is 0.
            if (routeControlsForOrderForm.isEmpty() || (ws.getPrintOrderForm() == 0))
            {
                return;
            }
            
            // one ASCII order form for all customers of all routes at the same time
            if (settingASCIIOrderForm)
            {
                // With ASCIIPRINTORDERFORM on, the server prints one ASCII order form for all
                // routes and the method ends.
                ProxyAppServer.getInstance().getCustomerMgr().printASCIIOrderForm(routeControlsForOrderForm);
                return;
            }
            else if (!isNAF)
            {
                // One parameter per customer over all routes, numbered by k from 1. Example: route
                // A with 2 customers and route B with 1 gives parameters 1, 2 and 3.
                ite = routeControlsForOrderForm.iterator();

                ArrayList customers = new ArrayList();
                RouteControl rc2 = null;
                rp = null;
                parameters = new ArrayList();

                int k = 1; // parameternumber
                atLeastOne = false;

                // Fill parameter(s) for orederform report
                while (ite.hasNext())
                {
                    rc2 = (RouteControl) ite.next();

                    ArrayList customersForThisRC = null;
                    customersForThisRC = ProxyAppServer.getInstance().getCustomerMgr().getCustomersToPrintOrderForm(rc2);
                    customers.addAll(customersForThisRC); // collect all customers
                    // for Languagecode

                    rp = null;

                    Iterator it = customersForThisRC.iterator();
                    while (it.hasNext())
                    {
                        Customer c = (Customer) it.next();

                        long id = c.getID();
                        rp = new ReportParam(id, k++);
                        rp.setDateValue1(rc2.getDrivingDate());
                        rp.setNumber1Value(c.getTdcCode());
                        rp.setNumber2Value(rc2.getRoute().getID());
                        rp.setNumber4Value(c.getIlnNumber());
                        rp.setStringValue2(c.getExtraname1());
                        rp.setNumber5Value(ABSSettings.getCurrentBusinessUnit().getID());
                        parameters.add(rp);
                        atLeastOne = true;
                    }
                }// while...(for RouteControl)

                String lang2 = null;
                // When exactly one customer is collected overall, that customer's language is used
                // if the server returns one. Otherwise, or on error, the language chosen above is
                // used.
                if (customers != null && customers.size() == 1)
                {
                    Customer cu = (Customer) customers.get(0);
                    long idOneCust = cu.getID();
                    try
                    {
                        Language oneLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(idOneCust);
                        if (oneLang != null)
                        {
                            lang2 = oneLang.getCode();
                        }
                    }
                    catch (Exception ex)
                    {
                        ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
                    }

                }
                if (lang2 == null)
                {
                    lang2 = language.getCode();
                }

                if (atLeastOne) // Print Orderform OrderForm.rpt
                {
                    ren = new ReportEngineNew("OrderForm.rpt");

                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                    // setting printing orderform
                    Plant plant = (Plant) ABSSettings.getCurrentBusinessUnit().getPlant();

                    // Null street, phone and fax are set to empty strings on the plant object
                    // before its values become report parameters.
                    if (plant.getAddress().getStreet() == null)
                    {
                        plant.getAddress().setStreet("");
                    }

                    if (plant.getPhoneNo() == null)
                    {
                        plant.setPhoneNo("");
                    }

                    if (plant.getFaxNo() == null)
                    {
                        plant.setFaxNo("");
                    }

                    ren.setParameter("{?PARAM_PLANT}", plant.getName());
                    ren.setParameter("{?PARAM_PLANT_CITY}", plant.getAddress().getCity());

                    ren.setParameter("{?PARAM_PLANT_ZIPCODE}", plant.getAddress().getZipCode());
                    ren.setParameter("{?PARAM_PLANT_STATE}", plant.getAddress().getState());

                    String hlpStr = "";
                    if (plant.getAddress().getStreet() != null)
                    {
                        hlpStr = plant.getAddress().getStreet();
                    }
                    ren.setParameter("{?PARAM_PLANT_ADDRESS}", hlpStr);

                    hlpStr = "";
                    if (plant.getPhoneNo() != null)
                    {
                        hlpStr = plant.getPhoneNo();
                    }
                    ren.setParameter("{?PARAM_PLANT_PHONE}", hlpStr);

                    hlpStr = "";
                    if (plant.getFaxNo() != null)
                    {
                        hlpStr = plant.getFaxNo();
                    }
                    ren.setParameter("{?PARAM_PLANT_FAX}", hlpStr);

                    // The department and distribution point parameters are fixed values, 0 to
                    // 999999 each and distribution point ID -1, independent of the routes.
                    ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(0));
                    ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(999999));
                    ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(0));
                    ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(999999));
                    ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(lang2));
                    ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}", String.valueOf(-1));
                    ren.setParameter("{?PARAM_PRINTDELIVERYDATE}", String.valueOf(true));

                    PrintingEngineManager.getInstance().doPrintConfigured(ren, "OrderForm.rpt", 0, "RouteStatusControl", false, ren.getNoOfCopies(), ws);
                }
            }
            else // Only for NAF special format for orderform
            {
                // For NAF only the printer name is taken from the configured OrderForm.rpt setup.
                // The server then prints the XML order form there, and a server error is shown as
                // an error dialog.
                ren = new ReportEngineNew("OrderForm.rpt");

                PrintingEngineManager.getInstance().setPrintConfiguration(ren, ren.getReportFileName(), ws);
                String printerLocation = ren.getPrinterName();

                try
                {
                    ProxyAppServer.getInstance().getCustomerMgr().printXMLOrderForm(routeControlsForOrderForm, printerLocation);
                }
                catch (ServerArchipelException e)
                {
                    JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
        }
    }

    public void actionMerchRequirementReport()
    {
        if (plantMerchandiseForm != null)
        {
            plantMerchandiseForm.actionCancel();
            plantMerchandiseForm.dispose();
        }

        try
        {
            // Uses the driving date of the lead selected route, or the current date when the model
            // returns no route control.
            RouteControl rc = (RouteControl) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis()); // now
            if (rc != null)
            {
                date = rc.getDrivingDate();
            }

            plantMerchandiseForm = new ReportPlantMerchandiseRequirementForm(getParentFrame(), date);
            plantMerchandiseForm.setVisible(true);

        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
        }

    }


    public void actionStartSettlement()
    {
        // An earlier settlement frame is disposed and its form destroyed before the new one is
        // built.
        if (settlementFrame != null)
        {
            settlementFrame.dispose();
        }
        if (settlementForm != null)
        {
            settlementForm.actionDestroy();
        }
        settlementFrame = new JFrame(res.getString("titleSettlement"))
        {
            @Override
            protected void processWindowEvent(WindowEvent e)
            {
                super.processWindowEvent(e);
                // Closing can be vetoed by the form's actionDestroy. Otherwise the controls are
                // enabled again, the frame is disposed, processFinished runs and refreshAll
                // reloads the table.
                if (e.getID() == WindowEvent.WINDOW_CLOSING)
                {
                    if (settlementForm != null && !settlementForm.actionDestroy())
                    {
                        return;
                    }
                    setVisible(false);
                    setEnableControlsForStartSettlement(true);
                    dispose();
                    processFinished();

                    refreshAll();

                }
            }
        };
        setEnableControlsForStartSettlement(false);
        settlementFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel)settlementFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        
        settlementForm = new SettlementForm(this, getAccessLevel(), settlementFrame);
        // Settles only the first selected route. refreshButtons enables the button only for a
        // single selection.
        RouteControl rc = (RouteControl)getSelectedRoutes().get(0);
        settlementForm.setIndependentForm(false);
        settlementForm.fillRouteControl(rc);
        dialogOpened();
        contentPane.add(settlementForm);
        settlementFrame.pack();
        settlementFrame.setLocationRelativeTo(getParentFrame());
        settlementFrame.setVisible(true);
    }

    private void setEnableTable(boolean enable)
    {
        enableButtonsOnToolBar(enable);
        setEnabled(enable);
    }

    public void setEnableControlsForStartSettlement(boolean enable)
    {
        btnStartSettlement.setEnabled(enable);
        setEnableTable(enable);
    }

    public void setEnableControlsForStraightEvenReturn(boolean enable)
    {
        btnStraightEvenReturnEntry.setEnabled(enable);
        setEnableTable(enable);
    }

    /**
     * Releases the route assistant first, then asks the base class. Only if the base class agrees
     * are the timer, listeners, forms, frames and dialogs released. The settlement and
     * straight/even return forms can still refuse, and the method then returns false with the
     * steps before already done. It returns true only at the end.
     */
    @Override
    public boolean actionDestroy(boolean poolJPO)
    {
        if (frameRouteAssistant != null)
        {
            // The frame is disposed and its content pane replaced by an empty panel, so the frame
            // no longer holds the form.
            frameRouteAssistant.dispose();
            frameRouteAssistant.setContentPane(new JPanel());
            frameRouteAssistant = null;
        }
        if (rsa != null)
        {
            rsa.actionDestroy();
            rsa = null;
        }
        
        if (super.actionDestroy(poolJPO))
        {
            if (timer != null)
            {
                timer.stop();
                timer.removeActionListener(timerActionListener);
            }
            timer = null;
            // The selection listener is removed so selection events no longer reach this panel.
            table.getSelectionModel().removeListSelectionListener(this);
            if (settlementForm != null && !settlementForm.actionDestroy())
            {
                return false;
            }
            if (settlementFrame != null)
            {
                settlementFrame.dispose();
            }
            if (straightEvenReturnEntryForm != null && !straightEvenReturnEntryForm.actionDestroy())
            {
                return false;
            }
            if (straightEvenReturnEntryFrame != null)
            {
                straightEvenReturnEntryFrame.dispose();
            }
            
            if (completnessCheckDialog != null)
            {
                // The completeness dialog is disposed before its products table is destroyed.
                completnessCheckDialog.dispose();
                completnessCheckDialog.getProductsTable().actionDestroy();
                completnessCheckDialog = null;
            }
            if (dlgGenerateRCInvoices != null)
            {
                dlgGenerateRCInvoices.dispose();
                dlgGenerateRCInvoices = null;
            }
            if (dlgGeneratePutUpDocuments != null)
            {
                dlgGeneratePutUpDocuments.dispose();
                dlgGeneratePutUpDocuments = null;
            }
            if (dlgPrintPutUpDoc != null)
            {
                dlgPrintPutUpDoc.dispose();
            }
            if (soilCountEntryFrame != null)
            {
                soilCountEntryFrame.dispose();
                soilCountEntryFrame = null;
            }
            if (soilCountEntryForm != null)
            {
                soilCountEntryForm.actionDestroy();
                soilCountEntryForm = null;
            }
            if (reasonabilityForm != null)
            {
                 reasonabilityForm.dispose();
                 reasonabilityForm = null;
            }
            if (frameRouteAssistant != null)
            {
                frameRouteAssistant.dispose();
            }
            if (rsa != null)
            {
                rsa.actionDestroy();
            }
            
            if (plantMerchandiseForm != null)
            {
                plantMerchandiseForm.actionCancel();
                plantMerchandiseForm.dispose();
            }
            if (packingAndDeliveryNotesFrame != null)
            {
                packingAndDeliveryNotesFrame.dispose();
            }
            if (maintainDeliveryNotesForm != null)
            {
                maintainDeliveryNotesForm.actionDestroy();
            }
            if (salesNoteFrame != null)
            {
            	salesNoteFrame.dispose();
            }
            if (salesNoteForm != null)
            {
            	salesNoteForm.actionDestroy();
            }
            if (mountingOrdersFrame != null)
            {
            	mountingOrdersFrame.dispose();
            }
            if (mountingOrderStatusControlForm != null)
            {
            	mountingOrderStatusControlForm.actionDestroy();
            }
            
            // Detaches the shared button listener from the buttons listed in
            // removeActionListeners.
            removeActionListeners();
            if (btnMapRoute != null)
            {
                btnMapRoute.actionDestroy();
            }
            if (dlgMarkReadyForTransferToPDA != null)
            {
                dlgMarkReadyForTransferToPDA.dispose();
                dlgMarkReadyForTransferToPDA = null;
            }
            if (dlgExportMatSortInfo != null)
            {
                dlgExportMatSortInfo.dispose();
            }
            if (dlgExportMatSortInfoPositek != null) {
            	dlgExportMatSortInfoPositek.dispose();
            }
            if (dlgMarkReadyForTransferToMetric != null)
            {
                dlgMarkReadyForTransferToMetric.dispose();
            }
            if (processExportPDSDlg != null)
            {
                processExportPDSDlg.dispose();
            }
            if (btnViewClientDeliveryNotes != null)
            {
                btnViewClientDeliveryNotes.actionDestroy();
            }
            if (maintainClientDeliveryNotesForm != null)  
            {
                maintainClientDeliveryNotesForm.actionDestroy();
                maintainClientDeliveryNotesForm = null;
            }
            if (clientDeliveryNotesFrame != null)  
            {
                clientDeliveryNotesFrame.dispose();
                clientDeliveryNotesFrame = null;
            }

            if (dataEntryDialog != null)
            {
                dataEntryDialog.actionDestroy();
                dataEntryDialog = null;
            }
            if (routeMappingDlg != null)
            {
            	routeMappingDlg.dispose();
            }
            
            if (soilCountCommonOperations != null)
            {
            	// The soil count entry form held by the helper is destroyed as well, and the
            	// helper is dropped.
            	if (soilCountCommonOperations.getSoilCountEntryForm() != null)
            	{
            		soilCountCommonOperations.getSoilCountEntryForm().actionDestroy();
            		soilCountCommonOperations.setSoilCountEntryForm(null);
            	}
            	soilCountCommonOperations = null;
            }

            return true;
        }
        return false;
    }

    private void removeActionListeners()
    {
        btnStartSoilCountEntry.removeActionListener(buttonActionListener);
        btnReasonabilityReport.removeActionListener(buttonActionListener);
        btnMarkCompleted.removeActionListener(buttonActionListener);
        if (hasBagTags)
        {
        	btnBagTagsPickUp.removeActionListener(buttonActionListener);
        	btnBagTagsReturn.removeActionListener(buttonActionListener);
        }
        btnGeneratePutUpDoc.removeActionListener(buttonActionListener);
        btnCompletenessCheck.removeActionListener(buttonActionListener);
        btnRouteOptimization.removeActionListener(buttonActionListener);
        btnGenerateDelDocs.removeActionListener(buttonActionListener);
        btnStraightEvenReturnEntry.removeActionListener(buttonActionListener);
        btnStartSettlement.removeActionListener(buttonActionListener);
        btnPrintPutUpDoc.removeActionListener(buttonActionListener);
        btnMerchRequirement.removeActionListener(buttonActionListener);
        btnRouteList.removeActionListener(buttonActionListener);
        btnViewPackingAndDeliveryNotes.removeActionListener(buttonActionListener);
        if (hasPWBBASIS)
        {
            btnViewClientDeliveryNotes.removeActionListener(buttonActionListener);
        }
        btnSummarySettlement.removeActionListener(buttonActionListener);
        btnReprintMatScanlist.removeActionListener(buttonActionListener);
        btnReprintScanPerRoute.removeActionListener(buttonActionListener);
        if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
        {
            btnMarkReadyForTransferToPDA.removeActionListener(buttonActionListener);
        }
        if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
        {
            btnRouteFollowUp.removeActionListener(buttonActionListener);
        }
        if (hasMatSortInterface)
        {
            btnExportMatSortInfo.removeActionListener(buttonActionListener);
        }
        if (hasMatSortInterfacePositek)
        {
        	btnExportMatSortInfoPositek.removeActionListener(buttonActionListener);
        }
        if (hasWashRoom)
        {
            btnViewSalesNotes.removeActionListener(buttonActionListener);
            btnViewMountingOrders.removeActionListener(buttonActionListener);
        }
    }


    /**
     * Builds the bottom bar after the base layout. It first reads the module flags for the current
     * plant, because they decide which buttons are created. It then creates the shared dispatcher,
     * creates each action button, adds the buttons to the four popup menus and places the four
     * labels in a one-row grid at the south edge.
     */
    protected void jbInit()
    {
        super.jbInit();
        
        //Check modules
        try
        {
            // One try block covers three modules. An exception leaves the later of these flags at
            // their previous values.
            hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
            hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
            hasCleanroomBatches = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
           
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        try
        {
            // Either the ROUTEASSISTANT or the ROUTEASSISTANTANDROID module turns on the plain
            // route assistant flag.
            hasRouteAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANT") 
                                || ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        try
        {
            hasRouteAssistantPDS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTPDS");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        try
        {
            hasExtRouteOptimizing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTROUTEOPTIMIZING");
        }
        catch (Exception e)
        {
            hasExtRouteOptimizing=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasMatSortInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSORTINTERFACE");
        }
        catch (Exception e)
        {
            hasMatSortInterface=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasMatSortInterfacePositek = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSORTINTERFACEPOSITEK");
        }
        catch (Exception e)
        {
            hasMatSortInterfacePositek=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasWashRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
        }
        catch (Exception e)
        {
            hasWashRoom=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            if (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM"))
            {
                // Only asked when the module exists. The module value must equal "Routebased",
                // ignoring case.
                moduleSORTINGSYSTEM_Routebased = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM").equalsIgnoreCase("Routebased");
            }
        }
        catch (Exception e)
        {
            moduleSORTINGSYSTEM_Routebased=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasScrutinyModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SCRUTINY");
        }
        catch (Exception e)
        {
            hasScrutinyModule=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            // Only the value 1 creates the signature buttons and their menu entries below.
            settingROSCALLOWDNSIGNATURERESET = ProxyAppServer.getInstance().getIntegerSettingValue("ROSCALLOWDNSIGNATURERESET");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        //Get the PWBSCANBYROUTE setting, false if it cannot be read
        ssPWBSCANBYROUTE = false;
        try
        {
            ssPWBSCANBYROUTE = ProxyAppServer.getInstance().getBooleanSettingValue("PWBSCANBYROUTE");
        }
        catch(Exception ex)
        {
            ssPWBSCANBYROUTE = false;
        }
        
        //Check if PWBBASIS module is present
        try
        {
            // Decides whether the client delivery notes button is built and added to the packing
            // menu.
            hasPWBBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        }
        catch (Exception e)
        {
            hasPWBBASIS=false;
            obvatia.util.ExceptionHandler.handle(e);
        }

        
        // <editor-fold defaultstate="collapsed" desc=" Button Action Listener ">
        buttonActionListener = new java.awt.event.ActionListener()
        {
            // The buttons that always exist are checked in one if/else chain. Each
            // module-dependent button has its own if with the flag that created it. For the PDA
            // button, the PDS module leads to actionExportToPDA and the other route assistant
            // modules to actionMarkReadyForTransferToPDA.
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (e.getSource() == btnStartSoilCountEntry)
                {
                    soilCountCommonOperations.actionSoilCountEntry(btnStartSoilCountEntry);
                }
                else if (e.getSource() == btnReasonabilityReport)
                {
                    soilCountCommonOperations.actionReasonabilityReport();
                }
                else if (e.getSource() == btnMarkCompleted)
                {
                    soilCountCommonOperations.actionMarkCompleted();
                }
                else if (e.getSource() == btnBagTagsPickUp)
                {
                    actionBagTagsPickUp();
                }
                else if (e.getSource() == btnBagTagsReturn)
                {
                    actionBagTagsReturn();
                }
                else if (e.getSource() == btnGeneratePutUpDoc)
                {
                    actionGeneratePutUpDoc();
                }
                else if (e.getSource() == btnCompletenessCheck)
                {
                    actionCompletenessCheck();
                }
                else if (e.getSource() == btnRouteOptimization)
                {
                    actionRouteOptimization();
                }
                else if (e.getSource() == btnGenerateDelDocs)
                {
                    actionGenerateDelDocs();
                }
                else if (e.getSource() == btnStraightEvenReturnEntry)
                {
                    actionStraightEvenReturnEntry();
                }
                else if (e.getSource() == btnStartSettlement)
                {
                    actionStartSettlement();
                }
                else if (e.getSource() == btnPrintPutUpDoc)
                {
                    actionPrintPutUpDoc();
                }
                else if (e.getSource() == btnMerchRequirement)
                {
                    actionMerchRequirementReport();
                }
                else if (e.getSource() == btnRouteList)
                {
                    actionRouteList();
                }
                else if (e.getSource() == btnViewPackingAndDeliveryNotes)
                {
                    actionViewPackingAndDeliveryNotes();
                }
                else if (e.getSource() == btnViewClientDeliveryNotes)
                {
                    actionViewClientDeliveryNotes();
                }
                else if (e.getSource() == btnSummarySettlement)
                {
                    actionSummarySettlement();
                }
                else if (e.getSource() == btnReprintMatScanlist)
                {
                    actionReprintMatScanlist();
                }
                else if (e.getSource() == btnReprintScanPerRoute)
                {
                    actionReprintScanPerRoute();
                }
                if ((hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS) && e.getSource() == btnMarkReadyForTransferToPDA)
                {
  			if(hasRouteAssistantPDS)
  				actionExportToPDA();
  			else
  				actionMarkReadyForTransferToPDA();
                }
                if ((hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant) && e.getSource() == btnRouteFollowUp)
                {
                    actionRouteFollowUp();
                }
                if (hasMatSortInterface && e.getSource() == btnExportMatSortInfo)
                {
                    actionExportMatSortInfo();
                }
                
                if (hasMatSortInterfacePositek && e.getSource() == btnExportMatSortInfoPositek)
                {
                    actionExportMatSortInfoPositek();
                }
                
                if (hasWashRoom && e.getSource() == btnViewSalesNotes)
                {
                    actionViewSalesNotes();
                }
                
                if (hasWashRoom && e.getSource() == btnViewMountingOrders)
                {
                    actionViewMountingOrders();
                }
                if (moduleSORTINGSYSTEM_Routebased  && e.getSource() == btnMarkReadyForTransferToMetric)
                {
                    actionMarkReadyForTransferToMetric();
                }
                // The signature buttons are checked only when the setting that created them is 1.
                if (settingROSCALLOWDNSIGNATURERESET == 1)
                {
                    if (e.getSource() == btnSetAllDNToSigned)
                    {
                        actionSetAllDeiveryNotesToSigned(Boolean.TRUE);
                    }
                    if (e.getSource() == btnSetAllDNToSigned_NOT)
                    {
                        actionSetAllDeiveryNotesToSigned( Boolean.FALSE);
                    }
                }
            }
        };
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc=" Create panel ">
        javax.swing.JPanel southPanel = new javax.swing.JPanel(new java.awt.GridLayout(1, 4));
        
        //Labels
        JABSFaddingLabel titleSoilCount = new JABSFaddingLabel();
        titleSoilCount.setText(res.getString("titleSoilCount_Text"));
        
        JABSFaddingLabel titlePacking = new JABSFaddingLabel();
        titlePacking.setText(res.getString("titlePacking_Text"));
        
        JABSFaddingLabel titleRoutePreparation = new JABSFaddingLabel();
        titleRoutePreparation.setText(res.getString("titleRoutePreparation_Text"));
        
        JABSFaddingLabel titleRouteClose = new JABSFaddingLabel();
        titleRouteClose.setText(res.getString("titleRouteClose_Text"));
        
        //Buttons
        btnStartSoilCountEntry = new MyABSButton();
        // Every action button gets zero margins, a localized text, a preferred size of 130 by 30
        // and the shared listener. Its text is copied into its menu entry when it is added to a
        // popup.
        btnStartSoilCountEntry.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnStartSoilCountEntry.setText(res.getString("btnStartSoilCountEntry_Text"));
        btnStartSoilCountEntry.setPreferredSize(new java.awt.Dimension(130, 30));
        btnStartSoilCountEntry.addActionListener(buttonActionListener);
        
        btnReasonabilityReport = new MyABSButton();
        btnReasonabilityReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnReasonabilityReport.setText(res.getString("btnReasonabilityReport_Text"));
        btnReasonabilityReport.setPreferredSize(new java.awt.Dimension(130, 30));
        btnReasonabilityReport.addActionListener(buttonActionListener);
        
        btnMarkCompleted = new MyABSButton();
        btnMarkCompleted.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnMarkCompleted.setText(res.getString("btnMarkCompleted_Text"));
        btnMarkCompleted.setPreferredSize(new java.awt.Dimension(130, 30));
        btnMarkCompleted.addActionListener(buttonActionListener);
        
        btnContainersPickedUp = new MyABSButton();
        btnContainersPickedUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnContainersPickedUp.setText(res.getString("btnContainersPickedUp"));
        btnContainersPickedUp.setPreferredSize(new java.awt.Dimension(130, 30));
        // This button uses its own lambda instead of the shared dispatcher, so
        // removeActionListeners leaves it attached.
        btnContainersPickedUp.addActionListener(ev -> {
            actionContainersPickedUp();
        });
        
        
        if(hasBagTags)
        {
            btnBagTagsPickUp = new MyABSButton();
            btnBagTagsPickUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnBagTagsPickUp.setText(res.getString("btnBagTagsPickUp"));
            btnBagTagsPickUp.setPreferredSize(new java.awt.Dimension(130, 30));
            btnBagTagsPickUp.addActionListener(buttonActionListener);
            
            btnBagTagsReturn = new MyABSButton();
            btnBagTagsReturn.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnBagTagsReturn.setText(res.getString("btnBagTagsReturn"));
            btnBagTagsReturn.setPreferredSize(new java.awt.Dimension(130, 30));
            btnBagTagsReturn.addActionListener(buttonActionListener);
        }
        
        btnGeneratePutUpDoc = new MyABSButton();
        btnGeneratePutUpDoc.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnGeneratePutUpDoc.setText(res.getString("btnGeneratePutUpDoc_Text"));
        btnGeneratePutUpDoc.setPreferredSize(new java.awt.Dimension(130, 30));
        btnGeneratePutUpDoc.addActionListener(buttonActionListener);
        
        btnCompletenessCheck = new MyABSButton();
        btnCompletenessCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnCompletenessCheck.setText(res.getString("btnCompletenessCheck_Text"));
        btnCompletenessCheck.setPreferredSize(new java.awt.Dimension(130, 30));
        btnCompletenessCheck.addActionListener(buttonActionListener);
        
        btnRouteOptimization = new MyABSButton();
        btnRouteOptimization.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnRouteOptimization.setText(res.getString("btnRouteOptimization_Text"));
        btnRouteOptimization.setPreferredSize(new java.awt.Dimension(130, 30));
        btnRouteOptimization.addActionListener(buttonActionListener);
        
        btnGenerateDelDocs = new MyABSButton();
        btnGenerateDelDocs.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnGenerateDelDocs.setText(res.getString("btnGenerateDelDocs_Text"));
        btnGenerateDelDocs.setPreferredSize(new java.awt.Dimension(130, 30));
        btnGenerateDelDocs.addActionListener(buttonActionListener);
        
        btnStraightEvenReturnEntry = new MyABSButton();
        btnStraightEvenReturnEntry.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnStraightEvenReturnEntry.setText(res.getString("btnStraightEvenReturn_Text"));
        btnStraightEvenReturnEntry.setPreferredSize(new java.awt.Dimension(130, 30));
        btnStraightEvenReturnEntry.addActionListener(buttonActionListener);
        // The sign and unsign buttons exist only when ROSCALLOWDNSIGNATURERESET equals 1.
        if (settingROSCALLOWDNSIGNATURERESET == 1)
        {
            btnSetAllDNToSigned = new MyABSButton();
            btnSetAllDNToSigned.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnSetAllDNToSigned.setText(res.getString("btnSetAllDNToSigned_Text"));
            btnSetAllDNToSigned.setPreferredSize(new java.awt.Dimension(130, 30));
            btnSetAllDNToSigned.addActionListener(buttonActionListener);
            
            btnSetAllDNToSigned_NOT = new MyABSButton();
            btnSetAllDNToSigned_NOT.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnSetAllDNToSigned_NOT.setText(res.getString("bbtnSetAllDNToSigned_NOT_Text"));
            btnSetAllDNToSigned_NOT.setPreferredSize(new java.awt.Dimension(130, 30));
            btnSetAllDNToSigned_NOT.addActionListener(buttonActionListener);
        }
        
        btnStartSettlement = new MyABSButton();
        btnStartSettlement.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnStartSettlement.setText(res.getString("btnStartSettlement_Text"));
        btnStartSettlement.setPreferredSize(new java.awt.Dimension(130, 30));
        btnStartSettlement.addActionListener(buttonActionListener);
        
        btnPrintPutUpDoc = new MyABSButton();
        btnPrintPutUpDoc.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnPrintPutUpDoc.setText(res.getString("btnPrintPutUpDoc_Text"));
        btnPrintPutUpDoc.setPreferredSize(new java.awt.Dimension(130, 30));
        btnPrintPutUpDoc.addActionListener(buttonActionListener);
        
        btnMerchRequirement = new MyABSButton();
        btnMerchRequirement.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnMerchRequirement.setText(res.getString("btnMerchRequirement_Text"));
        btnMerchRequirement.setPreferredSize(new java.awt.Dimension(130, 30));
        btnMerchRequirement.addActionListener(buttonActionListener);
        
        btnRouteList = new MyABSButton();
        btnRouteList.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnRouteList.setText(res.getString("btnRouteList_Text"));
        btnRouteList.setPreferredSize(new java.awt.Dimension(130, 30));
        btnRouteList.addActionListener(buttonActionListener);
        
        btnViewPackingAndDeliveryNotes = new MyABSButton();
        btnViewPackingAndDeliveryNotes.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnViewPackingAndDeliveryNotes.setText(res.getString("btnViewPackingDeliveryNotes_Text"));
        btnViewPackingAndDeliveryNotes.setPreferredSize(new java.awt.Dimension(130, 30));
        btnViewPackingAndDeliveryNotes.addActionListener(buttonActionListener);
        
        if(hasPWBBASIS)
        {
            btnViewClientDeliveryNotes = new MyABSButton();
            btnViewClientDeliveryNotes.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnViewClientDeliveryNotes.setText(res.getString("btnViewClientDeliveryNotes_Text"));
            btnViewClientDeliveryNotes.setPreferredSize(new java.awt.Dimension(130, 30));
            btnViewClientDeliveryNotes.addActionListener(buttonActionListener);
        }
        
        if(hasWashRoom)
        {
            btnViewSalesNotes = new MyABSButton();
            btnViewSalesNotes.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnViewSalesNotes.setText(res.getString("btnViewSalesNotes_Text"));
            btnViewSalesNotes.setPreferredSize(new java.awt.Dimension(130, 30));
            btnViewSalesNotes.addActionListener(buttonActionListener);
            
            btnViewMountingOrders = new MyABSButton();
            btnViewMountingOrders.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnViewMountingOrders.setText(res.getString("btnViewMountingOrders_Text"));
            btnViewMountingOrders.setPreferredSize(new java.awt.Dimension(130, 30));
            btnViewMountingOrders.addActionListener(buttonActionListener);
        }
        if(moduleSORTINGSYSTEM_Routebased)
        {
            btnMarkReadyForTransferToMetric = new MyABSButton();
            btnMarkReadyForTransferToMetric.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnMarkReadyForTransferToMetric.setText(res.getString("btnMarkReadyForTransferToMetric"));
            btnMarkReadyForTransferToMetric.setPreferredSize(new java.awt.Dimension(130, 30));
            btnMarkReadyForTransferToMetric.addActionListener(buttonActionListener);
        }
        
        btnSummarySettlement = new MyABSButton();
        btnSummarySettlement.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnSummarySettlement.setText(res.getString("btnSummarySettlement_Text"));
        btnSummarySettlement.setPreferredSize(new java.awt.Dimension(130, 30));
        btnSummarySettlement.addActionListener(buttonActionListener);
        
        btnReprintMatScanlist = new MyABSButton();
        btnReprintMatScanlist.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnReprintMatScanlist.setText(res.getString("btnReprintMatScanlist_Text"));
        btnReprintMatScanlist.setPreferredSize(new java.awt.Dimension(130, 30));
        btnReprintMatScanlist.addActionListener(buttonActionListener);
        
        btnReprintScanPerRoute = new MyABSButton();
        btnReprintScanPerRoute.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnReprintScanPerRoute.setText(res.getString("btnReprintScanPerRoute_Text"));
        btnReprintScanPerRoute.setPreferredSize(new java.awt.Dimension(130, 30));
        btnReprintScanPerRoute.addActionListener(buttonActionListener);
        
        //Creating popup button
        btnSoilCount = new SpecialPopupButton(res.getString("titleSoilCount_Text"));
        btnSoilCount.addPopupMenuButton(btnStartSoilCountEntry);
        btnSoilCount.addPopupMenuButton(btnReasonabilityReport);
        btnSoilCount.addPopupMenuButton(btnMarkCompleted);
        if(hasCleanroomBatches) btnSoilCount.addPopupMenuButton(btnContainersPickedUp);

        if(hasBagTags)
        {
            btnSoilCount.addPopupMenuButton(btnBagTagsPickUp);
        }
        //Label that holds the popup button
        lblSoilCount = new JABSFaddingLabel();
        lblSoilCount.setText(res.getString("titleSoilCount_Text"));
        // A white right border of 2 pixels separates this label from the next one.
        lblSoilCount.setBorder(javax.swing.BorderFactory.createMatteBorder(0,0,0,2,java.awt.Color.WHITE));
        lblSoilCount.setFont(lblSoilCount.getFont().deriveFont(14.0f));
        // A click anywhere on the label opens the popup through doClick on its button.
        lblSoilCount.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnSoilCount.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        //Creating popup button
        btnPacking = new SpecialPopupButton(res.getString("titlePacking_Text"));
        // Packing menu. Client delivery notes, bag tag return, sales notes, mounting orders and
        // Metric transfer are added only under their module flags.
        btnPacking.addPopupMenuButton(btnGeneratePutUpDoc);
        btnPacking.addPopupMenuButton(btnPrintPutUpDoc);
        btnPacking.addPopupMenuButton(btnMerchRequirement);
        btnPacking.addPopupMenuButton(btnViewPackingAndDeliveryNotes);
        if(hasPWBBASIS)
        {
            btnPacking.addPopupMenuButton(btnViewClientDeliveryNotes);
        }
        if(hasBagTags)
        {
            btnPacking.addPopupMenuButton(btnBagTagsReturn);
        }
        if(hasWashRoom)
        {
            btnPacking.addPopupMenuButton(btnViewSalesNotes);
            btnPacking.addPopupMenuButton(btnViewMountingOrders);
        }

        if(moduleSORTINGSYSTEM_Routebased)
            btnPacking.addPopupMenuButton(btnMarkReadyForTransferToMetric);
        //Label that holds the popup button
        lblPacking = new JABSFaddingLabel();
        lblPacking.setText(res.getString("titlePacking_Text"));
        lblPacking.setBorder(javax.swing.BorderFactory.createMatteBorder(0,0,0,2,java.awt.Color.WHITE));
        lblPacking.setFont(lblPacking.getFont().deriveFont(14.0f));
        lblPacking.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnPacking.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        // Route optimization is added to the packing menu after the label is set up. It still
        // lands at the end of the same popup.
        if(hasExtRouteOptimizing)
            btnPacking.addPopupMenuButton(btnRouteOptimization);
                
        if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
        {
            btnMarkReadyForTransferToPDA = new MyABSButton();
            btnMarkReadyForTransferToPDA.setMargin(new java.awt.Insets(0, 0, 0, 0));
            // With the PDS module the same button shows the export text and its click is sent to
            // actionExportToPDA.
            if (hasRouteAssistantPDS)
            {
                btnMarkReadyForTransferToPDA.setText(res.getString("btnExportToPDA_Text"));
            }
            else
            {
                btnMarkReadyForTransferToPDA.setText(res.getString("btnMarkReadyForTransferToPDA_Text"));
            }
            btnMarkReadyForTransferToPDA.setPreferredSize(new java.awt.Dimension(130, 30));
            btnMarkReadyForTransferToPDA.addActionListener(buttonActionListener);
        }
        
        if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
        {
            btnRouteFollowUp = new MyABSButton();
            btnRouteFollowUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnRouteFollowUp.setText(res.getString("btnRouteFollowUp_Text"));
            btnRouteFollowUp.setPreferredSize(new java.awt.Dimension(130, 30));
            btnRouteFollowUp.addActionListener(buttonActionListener);
        }
        
        if (hasMatSortInterface)
        {
            btnExportMatSortInfo = new MyABSButton();
            btnExportMatSortInfo.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnExportMatSortInfo.setText(res.getString( "btnExportMatSortInfo_Text"));
            btnExportMatSortInfo.setPreferredSize(new java.awt.Dimension(130, 30));
            btnExportMatSortInfo.addActionListener(buttonActionListener);
        }
        
        if(hasMatSortInterfacePositek)
        {
            btnExportMatSortInfoPositek = new MyABSButton();
            btnExportMatSortInfoPositek.setMargin(new java.awt.Insets(0,0,0,0));
            btnExportMatSortInfoPositek.setText(res.getString("btnExportMatSortInfoPositek_Text"));
            btnExportMatSortInfoPositek.setPreferredSize(new java.awt.Dimension(130,30));
            btnExportMatSortInfoPositek.addActionListener(buttonActionListener);
        }
        
        //Creating popup button
        btnRoutePreparation = new SpecialPopupButton(res.getString("titleRoutePreparation_Text"));
        btnRoutePreparation.addPopupMenuButton(btnGenerateDelDocs);
        btnRoutePreparation.addPopupMenuButton(btnCompletenessCheck);
        btnRoutePreparation.addPopupMenuButton(btnRouteList);
        if(hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
            btnRoutePreparation.addPopupMenuButton(btnMarkReadyForTransferToPDA);
        
        hasMat = false;
        try
        {
            // A failed module check is reported, and hasMat stays false.
            hasMat = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        if(hasMat)
        {
            btnRoutePreparation.addPopupMenuButton(btnReprintMatScanlist);
            btnRoutePreparation.addPopupMenuButton(btnReprintScanPerRoute);
        }

        if(hasMatSortInterface)
        {
            btnRoutePreparation.addPopupMenuButton(btnExportMatSortInfo);
        }
        
        if(hasMatSortInterfacePositek)
        {
            btnRoutePreparation.addPopupMenuButton(btnExportMatSortInfoPositek);
        }
        
        //Label that holds the popup button
        lblRoutePreparation = new JABSFaddingLabel();
        lblRoutePreparation.setText(res.getString("titleRoutePreparation_Text"));
        lblRoutePreparation.setBorder(javax.swing.BorderFactory.createMatteBorder(0,0,0,2,java.awt.Color.WHITE));
        lblRoutePreparation.setFont(lblRoutePreparation.getFont().deriveFont(14.0f));
        lblRoutePreparation.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnRoutePreparation.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        //Creating popup button
        btnRouteClose = new SpecialPopupButton(res.getString("titleRouteClose_Text"));
        // Route close menu. Follow-up needs a route assistant module, and the signature buttons
        // need the setting value 1.
        btnRouteClose.addPopupMenuButton(btnStartSettlement);
        btnRouteClose.addPopupMenuButton(btnStraightEvenReturnEntry);
        if(hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
        {
            btnRouteClose.addPopupMenuButton(btnRouteFollowUp);
        }
        btnRouteClose.addPopupMenuButton(btnSummarySettlement);
        if (settingROSCALLOWDNSIGNATURERESET == 1)
        {
            btnRouteClose.addPopupMenuButton(btnSetAllDNToSigned);
            btnRouteClose.addPopupMenuButton(btnSetAllDNToSigned_NOT);
        }
        
        lblRouteClose = new JABSFaddingLabel();
        lblRouteClose.setText(res.getString("titleRouteClose_Text"));
        lblRouteClose.setFont(lblRoutePreparation.getFont().deriveFont(14.0f));
        lblRouteClose.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnRouteClose.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        // Each popup button sits on the east side of its label. The four labels fill the one-row
        // grid in this order.
        lblSoilCount.add(btnSoilCount, java.awt.BorderLayout.EAST);
        southPanel.add(lblSoilCount);
        lblPacking.add(btnPacking, java.awt.BorderLayout.EAST);
        southPanel.add(lblPacking);
        lblRoutePreparation.add(btnRoutePreparation, java.awt.BorderLayout.EAST);
        southPanel.add(lblRoutePreparation);
        lblRouteClose.add(btnRouteClose, java.awt.BorderLayout.EAST);
        southPanel.add(lblRouteClose);
        
        add(southPanel, java.awt.BorderLayout.SOUTH);
        // </editor-fold>
    }


	/**
	 * Uses the table's lead selected row directly, without fetching it from the server.
	 * refreshButtons enables this button only for a single selection.
	 */
	private void actionContainersPickedUp() {
		if (routeControlContainersPickedUpDialog != null) {
			routeControlContainersPickedUpDialog.dispose();
			routeControlContainersPickedUpDialog = null;
		}

		int row = table.convertViewRowToModelRow(table.getSelectedRow());
		RouteControl rc = (RouteControl) tableModel.getObjectAt(row);

		routeControlContainersPickedUpDialog = new RouteControlContainersPickedUpDialog(rc);
		routeControlContainersPickedUpDialog.setVisible(true);

	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Returns null; openDialog creates the dialog itself according to the mode.
		return null;
	}

	@Override
  protected void openDialog(int mode) throws Exception {
		// Any open data entry dialog is destroyed first. Mode 1 creates the available routes
		// dialog and mode 2 this table's own dialog; other modes leave the field null before the
		// base class opens it.
		if (dataEntryDialog != null) {
			dataEntryDialog.actionDestroy();
			dataEntryDialog = null;
		}
		if (mode == 1) {
			dataEntryDialog = new AvailableRoutesStatusControl(getAccessLevel(), this);
		}
		if (mode == 2) {
			dataEntryDialog = new RouteStatusControlDialog(getAccessLevel(), tableModel);
		}
		super.openDialog(mode);
	}

  /**
   * Data entry dialog on this table's model that shows JRouteStatusControl, titled from the outer
   * panel's resource bundle.
   */
  public class RouteStatusControlDialog extends JDataEntryDialog {

		public RouteStatusControlDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(RouteStatusControlTable.this.res.getString("msgRoute_one_time_not"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JRouteStatusControl();
		}
	}

	@Override
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		// Checks each record before deletion: the six status values again, then that no
		// straight/even return records and no moved stops exist for the route control, showing a
		// warning for either. Any exception is logged and also blocks deletion.
		try {
			RouteControl rc = (RouteControl) obj;
			if (!isEligibleToDeleteRouteControl(rc))
				return false;
			
			
			boolean bExists = ProxyAppServer.getInstance().getDeliveryMgr()
					.existsStraightEvenReturnsForRouteControl(rc.getID());
			if (bExists) {
				JOptionPane.showMessageDialog(RouteStatusControlTable.this,
						res.getString("msgCanNotDelete"),
						res.getString("msgWarning"), 
						JOptionPane.WARNING_MESSAGE);
				return false;
			}

			//Check for moved stops
			bExists = ProxyAppServer.getInstance().getDeliveryMgr()
					.existsMovedStopsForRouteControl(rc.getID());
			if (bExists) {
				JOptionPane.showMessageDialog(RouteStatusControlTable.this,
						res.getString("msgCannotDeleteExistsMovedStops")+ rc.getDTORoute().getRouteNumber() + " "+ res.getString("msgCannotDeleteExistsMovedStops2"),
						res.getString("msgWarning"), 
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletion is done on the server by route control ID.
		ProxyAppServer.getInstance().getBillingMgr().deleteRouteControl(id);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RouteStatusControlTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		
		// The BAGTAGS module is read here as well and decides the column layout.
		try {
			hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		// Model columns 0 to 13, each 80 pixels wide. Columns 4 and 7 are left out when bag tags
		// are present. Example: with BAGTAGS 12 columns are shown, without it 14.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		if (!hasBagTags) {
			tcm.addColumn(new TableColumn(4, 80));
		}
		
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		if (!hasBagTags) {
			tcm.addColumn(new TableColumn(7, 80));
		}
		
		tcm.addColumn(new TableColumn(8, 80));

		tcm.addColumn(new TableColumn(9, 80));
		tcm.addColumn(new TableColumn(10, 80));
		tcm.addColumn(new TableColumn(11, 80));
		tcm.addColumn(new TableColumn(12, 80));
		tcm.addColumn(new TableColumn(13, 80));


		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// A null criteria object is replaced by a new one. The plant condition is added to the
		// object the caller passed in, so the results are limited to the current plant.
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		ArrayList al = ProxyAppServer.getInstance().getBillingMgr().getDetailsAllRouteControls(sc);
		return al;
	}

	public void actionMarkAll() {
		// Selects every row from 0 to the last row, then recomputes the buttons.
		table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
		refreshButtons();
	}

	public void actionUnMarkAll() {
		// Clears the selection, so the selection-dependent buttons are disabled.
		table.clearSelection();
		refreshButtons();
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList listToolBar = new ArrayList();
		// Loads the bundle that res holds for the whole form. The constructor and jbInit read res
		// afterwards.
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMarkAll_Text"));
		btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		AbstractAction markAllAction = new AbstractAction("markall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		};
		// Ctrl+A is bound for the whole focused window and fires on key release, the third
		// argument true. The key runs the action registered under "markall".
		btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK, true), "markall");
		btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
		btnMarkAll.addActionListener(ev -> actionMarkAll());
		listToolBar.add(btnMarkAll);

		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
		btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
		btnUnMarkAll.setTABTraverseable(false);
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		};
		// Ctrl+U on key release runs actionUnMarkAll the same way.
		btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK, true), "unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
		btnUnMarkAll.addActionListener(ev -> actionUnMarkAll());
		listToolBar.add(btnUnMarkAll);

		btnStops = new JABSButton(true);
		btnStops.setText(res.getString("btnStops_Text"));
		btnStops.setToolTipText(res.getString("btnStops_ToolTipText"));
		btnStops.setTABTraverseable(false);
		btnStops.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		AbstractAction stopsAction = new AbstractAction("stops") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionStops();
			}
		};
		// F3 with no modifier, on key release, opens the stops dialog.
		btnStops.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true), "stops");
		btnStops.getActionMap().put(stopsAction.getValue(Action.NAME), stopsAction);
		btnStops.addActionListener(ev -> actionStops());
		listToolBar.add(btnStops);

		// Access to Google Maps API - only if a Google Api Key is found
		googleApiKey = ProxyAppServer.getInstance().getConfigurationMgr().getClientGoogleApiKey();
		// The map button is built only when a non-empty API key was returned.
		if (googleApiKey != null && googleApiKey.length() > 0) {
			btnMapRoute = new JABSMapsButton(true);
			btnMapRoute.setText(res.getString("btnMapRoute_Text"));
			btnMapRoute.setTABTraverseable(false);
			btnMapRoute.addActionListener(ev -> actionMapRoute());
			listToolBar.add(btnMapRoute);
		}
		
		try {
			// The CGPWORKSPOTS module decides whether the route collection button is added to the
			// toolbar.
			hasCGPWORKSPOTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CGPWORKSPOTS");
		} catch (Exception e) {
			hasCGPWORKSPOTS = false;
			ExceptionHandler.handle(e);
		}
		if (hasCGPWORKSPOTS) {
			btnRouteCollectionAssign = new JABSButton(true);
			btnRouteCollectionAssign.setText(res.getString("btnRouteCollectionAssign"));
			btnRouteCollectionAssign.setTABTraverseable(false);
			btnRouteCollectionAssign.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/mobiledevice4.gif"));
			btnRouteCollectionAssign.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionCollectionAssign();
				}
			});

			listToolBar.add(btnRouteCollectionAssign);
		}

		return listToolBar;
	}

	protected void actionMapRoute() {
		// Shows the wait cursor while loading; the finally block restores it even after an error.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			ArrayList listRC = getSelectedRows();
			if (listRC!= null && !listRC.isEmpty()) {
				// Maps only the first selected route control.
				RouteControl rc = (RouteControl)listRC.get(0);
				//A single and selected RouteControl 
					// Display the stops
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("routeControl", 1, Long.valueOf(rc.getID()), 9);
					ArrayList<Stop> stopsList = null;
					
					// With ONLYTOBEVISITEDSTOPS the query gets the route control ID and true.
					// Otherwise it gets -1 and the SETTLEMENTACTIVE flag.
					if (displayOnlyVisitedStops){
						stopsList = ProxyAppServer.getInstance().getBillingMgr().getAllStopsForMaps(sc, rc.getID(), true);
					}else{
						stopsList = ProxyAppServer.getInstance().getBillingMgr().getAllStopsForMaps(sc, -1L, settingSettlementActive);
					}
					showRouteMappingDlg(rc, stopsList);
			
			}
			
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Only one map window is kept. The old one is disposed, and the new form gets the map button,
	 * whether any route assistant module is present, and the API key.
	 */
	private void showRouteMappingDlg(RouteControl rc, ArrayList<Stop> stopsList)
	{
		if (routeMappingDlg != null) {
			routeMappingDlg.dispose();
			routeMappingDlg = null;
		}
		routeMappingDlg = new MapsForm(
				btnMapRoute,
				hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant,
				googleApiKey
			);
		routeMappingDlg.initialize(rc, stopsList);
	}

	@Override
	protected void configureTable() {

		// Configure the colum sort.
		table.addSortCriteria(0, false, false);
		table.addSortCriteria(2, true, true);
		table.sort();
		int decimals = 2;
		// Decimal places of amounts come from the default currency of the plant's country. If
		// loading fails, 2 is used.
		try {
			Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
			country = (Country)ProxyAppServer.getInstance().getCustomerMgr().genericLoad( country.getID(), Country.class);
			decimals = country.getDefaultCurrency().getInvoiceAmountDecimals();
		}catch( Exception e )
		{
			// No fatal error, we take the default value
		}

		//Amounts for decimals
		AmountCellRenderer renderer = new AmountCellRenderer();
		renderer.setFractionDigits(decimals);
		// Model columns 16 to 29, 14 columns, share one amount renderer with the currency
		// decimals.
		for (int i = 16; i < 30; i++) {
			table.setCellRenderer(i, renderer);
		}
		
		// Colored columns, each with its own renderer
		table.setCellRenderer(4, new MyColorCellRenderer());
		table.setCellRenderer(6, new MyColorCellRenderer());
		table.setCellRenderer(7, new MyColorCellRenderer());
		table.setCellRenderer(8, new MyColorCellRenderer());
		table.setCellRenderer(36, new MyColorCellRenderer());
		table.setCellRenderer(37, new MyColorCellRenderer());
		table.setCellRenderer(67, new MyColorCellRenderer());
		table.setCellRenderer(68, new MyColorCellRenderer());

		//Decimal Columns Quantity
		AmountCellRenderer rendererfordecimal = new AmountCellRenderer(1 /*fractions*/);
		// Columns 34 and 35 show quantities with one decimal place.
		table.setCellRenderer(34, rendererfordecimal);
		table.setCellRenderer(35, rendererfordecimal);

		// An index of 0 or less means the model has no sorting status column, so no color renderer
		// is set for it.
		if(((RouteStatusControlTableModel)tableModel).getIndexOfSortingStatus() > 0)
			table.setCellRenderer(((RouteStatusControlTableModel)tableModel).getIndexOfSortingStatus(), new MyColorCellRenderer());

		BooleanColorRenderer booleancellRenderer = new BooleanColorRenderer(BooleanColorRenderer.MyTables.ROUTESTATUSCONTROL);
		// Column 81 gets the boolean color renderer set up for the route status control table.
		table.setCellRenderer(81, booleancellRenderer);
	}


    /**
     * Replaces numeric status cells with localized labels and colors, chosen by model column. When
     * no case matches a value, the foreground left by the previous cell drawn with the same
     * instance stays, because color starts from getForeground().
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

        public MyColorCellRenderer() {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            Color color = getForeground();

            if (value != null) {
                if (table instanceof JABSTable) {
                    // The view column is converted to a model column, so the cases keep working
                    // when the user reorders columns.
                    int column = ((JABSTable) table).convertColumnIndexToModel(col);
                    int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
                    RouteControl rc = (RouteControl) ((ABSPOTableModel) getTableModel()).getObjectAt(modelRow);
                    int status;

                    // Columns 67, 68 and 37 take their status from the row's route control, not
                    // from the cell. All other columns must hold Integer values, or the cast
                    // fails.
                    if (column == 67 || column == 68 || column == 37) {
                        if (column == 67) {
                            status = rc.getScrutinyStatus();
                        } else {    //(column == 68 || column == 37) 
                            status = rc.getPackingNoteGeneration();
                        }
                    } else {
                        status = (Integer) value;
                    }

                    Color backgroundCol;

                    switch (column) {
                        // Optimizing status 0, 1 and 2 become not started (red), in progress
                        // (blue) and completed (dark green).
                        case 36: //optimizingStatus
                            if (status == 0) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                                value = res.getString("lblNot_Started");
                            }
                            if (status == 1) {
                                color = Color.blue;
                                value = res.getString("lblIn_Progress");
                            }
                            if (status == 2) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                                value = res.getString("lblCompleted");
                            }
                            break;
                        // Example: value 2 shows the text of lblPut_Up_Printed in magenta (255, 0,
                        // 255).
                        case 4: //routeStatus
                            if (status == 1) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                                value = res.getString("lblNo_Put_Up_Printed");
                            }

                            if (status == 2) {
                                color = new Color(255, 0, 255);
                                value = res.getString("lblPut_Up_Printed");
                            }

                            if (status == 3) {
                                color = Color.blue;
                                value = res.getString("lblIn_Progress");
                            }
                            if (status == 4) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                                value = res.getString("lblCompleted");
                            }

                            break;

                        // The cell value is already text. It is compared with the localized labels
                        // only to choose the color, and the text stays as it is.
                        case 37: //PackingAndDeliveryNotesStatus
                            if (value.equals(res.getString("lblNot_Exported"))) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            } else if (value.equals(res.getString("lblExported"))) {
                                color = Color.blue;
                            } else if (value.equals(res.getString("lblImported"))) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                            } else if (value.equals(res.getString("lblNot_Ready_For_Transfer"))) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            } else if (value.equals(res.getString("lblTransferred_To_PDA"))) {
                                color = Color.blue;
                            } else if (value.equals(res.getString("lblCompleted"))) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                            } else if (value.equals(res.getString("lblReady_For_Transfer"))) {
                                color = new Color(255, 0, 255);

                            }

                            break;

                        case 68: //getPackingNoteGeneration                              

                            if (status == 0) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            }
                            if (status == 1) {
                                color = Color.blue;
                            }
                            if (status == 2) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                            }
                            break;
                        // Background defaults to white. Status 10 gives red text, 20 white text on
                        // red and 30 black text on green. Only this column sets a background.
                        case 67: //case.getScrutinyStatus

                            backgroundCol = Color.white;
                            if (status == 10) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                            }

                            if (status == 20) {
                                color = Color.white;
                                backgroundCol = ABSStyleProperties.NEW_RED_COLOR;
                            }
                            if (status == 30) {
                                color = Color.black;
                                backgroundCol = ABSStyleProperties.NEW_GREEN_COLOR;
                            }

                            setBackground(backgroundCol);
                            break;
                        // Other colored columns (6, 7, 8 and the sorting status) map 1 to 4 to not
                        // started, in progress, completed and settlement done.
                        default:
                            if (status == 1) {
                                color = ABSStyleProperties.NEW_RED_COLOR;
                                value = res.getString("lblNot_Started");
                            }
                            if (status == 2) {
                                color = Color.blue;
                                value = res.getString("lblIn_Progress");
                            }
                            if (status == 3) {
                                color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
                                value = res.getString("lblCompleted");
                            }
                            if (status == 4) {
                                color = Color.green.darker();
                                value = res.getString("lblSettlementDone");
                            }
                            break;
                    }

                    // sorting status
                    if (moduleSORTINGSYSTEM_Routebased && column == ((RouteStatusControlTableModel) tableModel).getIndexOfSortingStatus()) {
                        if (status == 0) {
                            color = ABSStyleProperties.NEW_RED_COLOR;
                            value = res.getString("lblNot_Ready_For_Transfer");
                        }
                        if (status == 1) {
                            color = new Color(255, 0, 255);
                            value = res.getString("lblReady_For_Transfer");
                        }
                        if (status == 2) {
                            color = Color.blue;
                            value = res.getString("lblTransferred");
                        }
                    }

                    if (hasCGPWORKSPOTS && (column == 70)) {
                    }
                    // DefaultTableCellRenderer stores this color as the unselected foreground,
                    // which super applies to unselected cells.
                    setForeground(color);
                }
            }

            // value may now be the label text, and super shows that instead of the number.
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }

    }

    /**
     * Callback after the invocation of JGenerationProgress dialog has finished
     */
    public void processFinished() {
        // Called when a process this panel listens to reports that it finished. The table is
        // reloaded and the selection restored.
        refreshAll();
    }

    public void processStarted() {
    }

    /**
     * Callback called when the table data changes
     */
    public void tableChanged(TableModelEvent e) {
        // After a model change the buttons are recomputed. The popup menus work only at full
        // access or with the AMMCUSTOM module.
        super.tableChanged(e);

        refreshButtons(); // Update the buttons state        
        enableSpecialPopUpButtons(getAccessLevel() == 0 || hasModuleAMMCUSTOM);

    }

    protected void openDialogStops(int mode) throws Exception {
        // Any open data entry dialog is destroyed. The stops dialog shows itself from its
        // constructor, then the base class opens it with the given mode.
        if (dataEntryDialog != null) {
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }
        dataEntryDialog = new RouteStopsDialog(getAccessLevel(), tableModel);

        super.openDialog(mode);
    }

    public void actionStops() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Full access opens the stops in mode 2, any other level in mode 3.
            int mode = getAccessLevel() == 0 ? 2 : 3;
            int row = table.getSelectedRow();
            if (row >= 0 && tableModel.getRowCount() > 0) {

                ArrayList listRC = getSelectedRows();
                if (listRC != null && !listRC.isEmpty()) {
                    RouteControl rc = (RouteControl) listRC.get(0);
                    // Optimizing status 1 on the first selected route asks before opening; any
                    // answer other than yes cancels.
                    if (rc.getOptimizingStatus() == 1) { //in Progress
                        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("lblValidStatusOpt"), res.getString("Question"), JOptionPane.YES_NO_OPTION)) {
                            return;
                        }
                    }
                }

                openDialogStops(mode);
            } else {
                JOptionPane.showMessageDialog(this, res.getString("msgThere_is_no_row"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }

    }

    public void actionCollectionAssign() {
        // Any open data entry dialog is destroyed. The IDs come straight from the table rows,
        // without a server call.
        if (dataEntryDialog != null) {
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }

        // Collect the IDs of the selected routes
        int[] selectedRows = table.getSelectedRows();
        ArrayList routeControls = new ArrayList();
        for (int i = 0; i < selectedRows.length; i++) {
            routeControls.add(Long.valueOf(((RouteControl) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]))).getID()));
        }

        // Assign the selected RouteControls
        routeCollectionAssign = new RouteCollectionAssign(getParentFrame(), res.getString("titleRouteCollectionAssign"), true, routeControls);
        routeCollectionAssign.setVisible(true);

        // Refresh the view after the assignment dialog is closed
        refreshAll();

    }

    /**
     * Link the Straight Route Records With the Even Route Records From the
     * Selected Routes
     *
     */
    protected void linkStraigthEvenReturnRecords(ArrayList all) {
        try {
            // One server call links the records of all given routes. A failure is reported through
            // the exception handler.
            ProxyAppServer.getInstance().getDeliveryMgr().updateStraightEvenReturnRecordsForAllRoutes(all);
        } catch (Exception e) {
            ExceptionHandler.handle(e, "");
        }
    }

    protected void createSoilTickets(RouteControl rc) {
        // Returns at once for routes that do not print soil tickets.
        if (!rc.getRoute().isPrintSoilTicket()) {
            return;
        }

        try {
            ArrayList routeControlsWithPrintSoil = new ArrayList();
            routeControlsWithPrintSoil.add(rc);

            new CreateSoilTicketThread(routeControlsWithPrintSoil).start();

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Creates soil tickets on a daemon thread. The constructor runs on the caller's thread: it
     * opens the progress dialog into the shared progressDlg field, registers itself as listener
     * and starts a CallbackThread on a CallbackObject named after this thread's hash code. run
     * sends the request with that callback object, and processFinished refreshes the table and
     * prints the tickets.
     */
    private class CreateSoilTicketThread extends Thread implements ABSProcessListener {

        ArrayList routeControls;

        CreateSoilTicketThread(ArrayList routeControls) throws RemoteException {
            // A daemon thread does not keep the JVM running on exit.
            setDaemon(true);
            this.routeControls = routeControls;
            progressDlg = new JGenerationProgress(res.getString("titleCreateSoilCount"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run() {
            try {
                ProxyAppServer.getInstance().getBillingMgr().createSoilTickets(progressDlg.getCallbackObject(), routeControls, ABSSettings.getCurrentOpenedForm());
            } catch (Exception ex) {
                // On failure the progress dialog is closed and the error shown with the "cannot
                // create soil ticket" text.
                progressDlg.dispose();
                ExceptionHandler.handle(ex, res.getString("msgCannotCreateSoilTicket"));
            }
        }

        public void processFinished() {
            // The table is reloaded before the tickets are printed for the same route controls.
            refreshAll();
            GenerateRCInvoicesForm.doPrintSoilTickets(getParentFrame(), routeControls, true);
        }

        @Override
        public void processStarted() {
        }
    }

    /**
     * Stops dialog on this table's model. Its constructor sets the title, a size of 700 by 580,
     * centers the dialog and shows it.
     */
    public class RouteStopsDialog extends JDataEntryDialog {

        /**
         * Constructor
         *
         * @param accessLevel access level
         */
        public RouteStopsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            setTitleForm(res.getString("titleMaintainStops"));
            setSize(new java.awt.Dimension(700, 580));
            centerDialog();
            setVisible(true);
        }

        /**
         * Implementation of the
         * <code>createPresentationObject</code>
         *
         * @return the created presentation Object
         */
        protected JABSPresentationObject createPresentationObject() {
            return new JRouteStops();
        }

    }

    /**
     * Flat, non-focusable icon button that opens its popup menu. The menu is shifted 120 pixels
     * left and 21 pixels up per entry; for example 5 entries open it 105 pixels above the button's
     * top edge.
     */
    private class SpecialPopupButton extends JButton {

        private JPopupMenu popupMenu = new JPopupMenu();
        int nrButtons = 0;

        public SpecialPopupButton(String text) {
            super();
            setForeground(Color.white);
            setBackground(ABSStyleProperties.getFaddingBaseColor());
            setOpaque(true);
            setBorderPainted(false);
            setContentAreaFilled(false);
            setBorder(null);
            setFocusable(false);
            setFocusTraversalKeysEnabled(false);
            setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/chooseselection.gif"));

            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    popupMenu.show(((JButton) e.getSource()), -120, -(nrButtons * 21));
                }
            });
        }

        /**
         * The entry's text is copied once, so later setText calls on the button do not change it.
         * A click on the entry calls doClick on the button, and setMenuItem makes the entry follow
         * the button's enabled state.
         */
        private void addPopupMenuButton(final MyABSButton button) {
            JMenuItem item = new JMenuItem();
            item.setText(button.getText());
            final JButton btn = button;
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btn.doClick();
                }
            });
            button.setMenuItem(item);
            popupMenu.add(item);
            nrButtons++;
        }
    }
    public void actionViewPackingAndDeliveryNotes() {

        // An earlier frame is disposed and its form destroyed before the new one is built.
        if (packingAndDeliveryNotesFrame != null) {
            packingAndDeliveryNotesFrame.dispose();
        }

        if (maintainDeliveryNotesForm != null) {
            maintainDeliveryNotesForm.actionDestroy();
        }

        packingAndDeliveryNotesFrame = new JFrame(res.getString("titleMaintainPackingAndDelivery")) {
            protected void processWindowEvent(java.awt.event.WindowEvent e) {
                super.processWindowEvent(e);
                // On closing, the view button, the toolbar and the selection button are enabled
                // again and the table reloads.
                if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    btnViewPackingAndDeliveryNotes.setEnabled(true);
                    toolBar.setEnableAllButtons(true);
                    btnChooseSelection.setEnabled(true);
                    dispose();
                    refreshAll();
                }
            }
        };
        btnViewPackingAndDeliveryNotes.setEnabled(false);
        toolBar.setEnableAllButtons(false);
        packingAndDeliveryNotesFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) packingAndDeliveryNotesFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());

        // populateOnOpen returns false. The route is given afterwards through setRoute, using the
        // first selected route.
        maintainDeliveryNotesForm = new MaintainDeliveryNotesForm(getAccessLevel(), packingAndDeliveryNotesFrame, true) {
            protected boolean populateOnOpen() {
                return false;
            }
        };
        dialogOpened();

        contentPane.add(maintainDeliveryNotesForm);
        maintainDeliveryNotesForm.setRoute((RouteControl) getSelectedRoutes().get(0));
        maintainDeliveryNotesForm.setAccessLevel(getAccessLevel());
        packingAndDeliveryNotesFrame.pack();
        packingAndDeliveryNotesFrame.setVisible(true);
    }

    public void actionViewClientDeliveryNotes() {

        // Does nothing without the PWBBASIS module.
        if (!hasPWBBASIS) {
            return;
        }

        if (clientDeliveryNotesFrame != null) {
            clientDeliveryNotesFrame.dispose();
        }

        if (maintainClientDeliveryNotesForm != null) {
            maintainClientDeliveryNotesForm.actionDestroy();
        }

        clientDeliveryNotesFrame = new JFrame(res.getString("titleClientDeliveryNotes")) {
            protected void processWindowEvent(java.awt.event.WindowEvent e) {
                super.processWindowEvent(e);
                if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) {
                    setVisible(false);
                    // On close the button returns to the PWBSCANBYROUTE setting, not simply to
                    // enabled.
                    btnViewClientDeliveryNotes.setEnabled(ssPWBSCANBYROUTE);
                    toolBar.setEnableAllButtons(true);
                    btnChooseSelection.setEnabled(true);
                    dispose();
                    refreshAll();
                }
            }
        };
        btnViewClientDeliveryNotes.setEnabled(false);
        toolBar.setEnableAllButtons(false);
        clientDeliveryNotesFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel) clientDeliveryNotesFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        maintainClientDeliveryNotesForm = new MaintainClientDeliveryNoteForm(getAccessLevel(), clientDeliveryNotesFrame);
        dialogOpened();

        contentPane.add(maintainClientDeliveryNotesForm);
        maintainClientDeliveryNotesForm.setAccessLevel(getAccessLevel());
        maintainClientDeliveryNotesForm.setRouteControl((RouteControl) getSelectedRoutes().get(0));

        clientDeliveryNotesFrame.pack();
        clientDeliveryNotesFrame.setVisible(true);
    }


	/**
	 * Opens the dialog for maintaining mounting orders.
	 */
	public void actionViewMountingOrders() {
		// An earlier mounting orders frame is disposed and its form destroyed before the new one
		// is built.
		if(mountingOrdersFrame != null)
			mountingOrdersFrame.dispose();
		
		if(mountingOrderStatusControlForm != null)
			mountingOrderStatusControlForm.actionDestroy();
	
		
		// On closing, the button, the toolbar and the selection button are enabled again and the
		// table reloads.
		mountingOrdersFrame = new JFrame(res.getString("titleMaintainMountingOrders")){
			protected void processWindowEvent(WindowEvent e) {
				super.processWindowEvent(e);
	        	if(e.getID()==WindowEvent.WINDOW_CLOSING){
	        		setVisible(false);
	        		btnViewMountingOrders.setEnabled(true);
	        		toolBar.setEnableAllButtons(true);
	        		btnChooseSelection.setEnabled(true);
	        		dispose();
	        		refreshAll();
	        	}
			}
		};
		
		btnViewMountingOrders.setEnabled(false);
		toolBar.setEnableAllButtons(false);

		// Set the icon image
		mountingOrdersFrame.setIconImage(MainFrame.getInstance().getIconImage());

		// Add the content pane
		JPanel contentPane = (JPanel)mountingOrdersFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0,2,2,2));
		contentPane.setLayout(new BorderLayout());

		// Show the form
		mountingOrderStatusControlForm = new MountingOrderStatusControlForm(getAccessLevel(), mountingOrdersFrame);
		dialogOpened();
		contentPane.add(mountingOrderStatusControlForm);
		mountingOrderStatusControlForm.setParamRouteControl((RouteControl) getSelectedRoutes().get(0));
		mountingOrderStatusControlForm.setAccessLevel(getAccessLevel());

		// Finish the frame
		mountingOrdersFrame.pack();
		// Centered after pack, so the packed size is used.
		centerFrame(mountingOrdersFrame);
		mountingOrdersFrame.setVisible(true);
       	// Focus goes to the exported table of the form, if the form has one.
       	JABSTablePanel table = mountingOrderStatusControlForm.getTableToExport();
		if(table != null){
			table.getTable().requestFocus();
		}
	}	

	/**
	 * Opens the dialog for maintaining sales notes.
	 */
	public void actionViewSalesNotes() {
		// An earlier sales note frame is disposed and its form destroyed first. The same open and
		// close pattern as for mounting orders follows.
		if(salesNoteFrame != null)
			salesNoteFrame.dispose();
		
		if(salesNoteForm != null)
			salesNoteForm.actionDestroy();
		
		salesNoteFrame = new JFrame(res.getString("titleMaintainSalesNotes")){
			protected void processWindowEvent(WindowEvent e) {
				super.processWindowEvent(e);
	        	if(e.getID()==WindowEvent.WINDOW_CLOSING){
	        		setVisible(false);
	        		btnViewSalesNotes.setEnabled(true);
	        		toolBar.setEnableAllButtons(true);
	        		btnChooseSelection.setEnabled(true);
	        		dispose();
	        		refreshAll();
	        	}
			}
		};
		
		btnViewSalesNotes.setEnabled(false);
		toolBar.setEnableAllButtons(false);

		// Set the icon image
		salesNoteFrame.setIconImage(MainFrame.getInstance().getIconImage());

		// Add the content pane
		JPanel contentPane = (JPanel)salesNoteFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0,2,2,2));
		contentPane.setLayout(new BorderLayout());

		// Show the form
		salesNoteForm = new MaintainSalesNotesForm(getAccessLevel(), salesNoteFrame);
		dialogOpened();
		contentPane.add(salesNoteForm);
		salesNoteForm.setParamRouteControl((RouteControl) getSelectedRoutes().get(0));
		salesNoteForm.setAccessLevel(getAccessLevel());

		// Finish the frame
		salesNoteFrame.pack();
		centerFrame(salesNoteFrame);
		salesNoteFrame.setVisible(true);
	}	

	/**
	 * Centers the frame on the screen, using a copy of its size clamped to the screen. Example: a
	 * 2000x900 frame on 1920x1080 is placed at (0, 90).
	 */
	private void centerFrame(Frame f) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = f.getSize();
		if(frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if(frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		f.setLocation((screenSize.width - frameSize.width)/2,(screenSize.height - frameSize.height)/2);
	}

	/**
	 * Checks if route control selected for summary settlement.
	 */
	public boolean areRowsSelectedForSummarySettlement(ArrayList selectedRows) {
		RouteControl rc;
		// True when any selected route has settlement status 3.
		for(Iterator it=selectedRows.iterator();it.hasNext();) {
			rc = (RouteControl)it.next();
			if (rc.getSettlementstatus()==3)
				return true;
		}
		return false;
	}

	/**
	 * Prints summary settlement for route control.
	 */
	public void actionSummarySettlement() {
		// Only routes with settlement status 3 go into the summary. The report opens as a print
		// preview and is not printed directly.
		try{
	        ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
	        Language language=null;
	        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        	language=ABSSettings.getCurrentLanguage();
	        } else {
	        	language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	        }
	        // The language is chosen as in doPrintRouteList and loaded again from the server for
	        // its code.
	        language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	      	ReportEngineNew ren=new ReportEngineNew("SummaryOfSettlementSheets.rpt");
	      	ArrayList parameters = new ArrayList();
	      	ReportParam rp=null;
	      	boolean atLeastOne=false;
	        for(Iterator it=getSelectedRoutes().iterator();it.hasNext();) {
	        	RouteControl rc=(RouteControl)it.next();
	        	if (rc.getSettlementstatus()==3) {
	        		rp=new ReportParam(rc.getID());
	        		parameters.add(rp);
		        	atLeastOne=true;
	        	}
	        }

	        if (atLeastOne) {
		        long reportRunID=ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				PrintingEngineManager.getInstance().printPreview(ren);
	        }
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("Error"));
		}
	}

	private void actionSetAllDeiveryNotesToSigned(boolean signed) {
		// Asks for confirmation with a message that names signed or not signed. Any answer other
		// than yes stops here.
		if (JOptionPane.showConfirmDialog(this,
				res.getString("msgAllDNConnectedWillBeSetTo")+" "+(signed?res.getString("msgSigned"):res.getString("msgNotSigned"))+res.getString("msgAreYouSure"),
				res.getString("Warning"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
		RouteControl rc;
    	try {
			// Acts on the first selected route. refreshButtons enables the buttons only for a
			// single route with packing status 2 or higher.
			rc=(RouteControl)getSelectedRoutes().get(0);
			ProxyAppServer.getInstance().getDeliveryMgr().setPackingNotesForRouteToSigned(rc.getID(),signed);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

    /**
     * Reprint mats scan list.
     */
    public void actionReprintMatScanlist() {
		// Previews MatsScan.rpt for every selected route, with the plant name as a parameter.
		// Nothing is shown when the fetch returns no routes.
		try{
	        ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
	        Language language=null;
	        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        	language=ABSSettings.getCurrentLanguage();
	        } else {
	        	language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	        }
	        language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	      	ReportEngineNew ren=new ReportEngineNew("MatsScan.rpt");
	      	ArrayList parameters = new ArrayList();
	      	ReportParam rp=null;
	      	boolean atLeastOne=false;
	      	ArrayList routes = getSelectedRoutes();
	        for(Iterator it=routes.iterator();it.hasNext();) {
	        	RouteControl rc=(RouteControl)it.next();
	        	rp=new ReportParam(rc.getID());
	        	parameters.add(rp);
	        	atLeastOne=true;
	        }

	        if (atLeastOne) {
		        long reportRunID=ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				PrintingEngineManager.getInstance().printPreview(ren);
	        }
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("Error"));
		}
    }

    /**
     * Reprint scan per route.
     */
    public void actionReprintScanPerRoute() {
		// Same flow as actionReprintMatScanlist, but with the OutscanPerRouteCompletness.rpt
		// report.
		try{
	        ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
	        Language language=null;
	        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
	        	language=ABSSettings.getCurrentLanguage();
	        } else {
	        	language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	        }
	        language=(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	      	ReportEngineNew ren=new ReportEngineNew("OutscanPerRouteCompletness.rpt");
	      	ArrayList parameters = new ArrayList();
	      	ReportParam rp=null;
	      	boolean atLeastOne=false;
	      	ArrayList routes = getSelectedRoutes();
	        for(Iterator it=routes.iterator();it.hasNext();) {
	        	RouteControl rc=(RouteControl)it.next();
	        	rp=new ReportParam(rc.getID());
	        	parameters.add(rp);
	        	atLeastOne=true;
	        }

	        if (atLeastOne) {
		        long reportRunID=ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				PrintingEngineManager.getInstance().printPreview(ren);
	        }
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("Error"));
		}
    }

	private void actionMarkReadyForTransferToMetric() {
		ArrayList selectedRoutes = getSelectedRoutes();
        // Returns without a dialog when the fetch gives no routes.
        if (selectedRoutes==null || selectedRoutes.isEmpty()) {
            return;
        }

		try {
			if(dlgMarkReadyForTransferToMetric != null){
				dlgMarkReadyForTransferToMetric.dispose();
			}
			dlgMarkReadyForTransferToMetric = new MarkReadyForTransferToMetricForm(getParentFrame(), this, selectedRoutes,this);
			dlgMarkReadyForTransferToMetric.setVisible(true);
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}
	}

    public void actionExportToPDA() {
        ArrayList rcList = getSelectedRoutes();

        if (rcList==null || rcList.isEmpty()) {
            return;
        }

        // The export is refused when any selected route has packing status below 2 or pocket PC
        // status 2, and an error message is shown.
        if (isAnyRouteInvalid(rcList)) {
            JOptionPane.showMessageDialog(this,res.getString("msgAllRoutes1")+"\n"+res.getString("msgAllRoutes2"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }

    	try {
			if(processExportPDSDlg != null){
				processExportPDSDlg.dispose();
			}
			processExportPDSDlg = new ProcessExportPDSForm(getParentFrame(), rcList, this);
	        processExportPDSDlg.setVisible(true);
    	} catch(Exception e) {
    		ExceptionHandler.handle(e);
    	}
    }

	/**
	 * Dialog used by actionRouteList for each bring stop. The base OK button, relabeled as cancel,
	 * cancels the stop on the server and sets option 1. The base cancel button, relabeled as
	 * remove, calls cancelOrDeleteStop with false and sets option 2. The added visit button makes
	 * no server call and sets option 0. The apply-to-all box sets isSelected, which ends the loop
	 * in actionRouteList.
	 */
	class J3ButtonDialog extends ABSSelectionDialog {
		private JABSButton btnVisitStop;

		private JLabel lblMessage;
		private JABSCheckBox cbApply;

		private Stop stop;
		/**
		 * Both start as false and 0, so a dialog closed without a choice reports the visit option.
		 */
		private boolean isSelected;
		private int option;

		public J3ButtonDialog(Frame f) {
			super(f, false, true, "",false);
		}
		
		public boolean actionOk() {
			//Cancel the stop
			try {
				ArrayList list = new ArrayList();
				list.add(stop);
				// Passes true for the single stop; myActionCancelStop passes false.
				ProxyAppServer.getInstance().getBillingMgr().cancelOrDeleteStop(list, true);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			
			setOption(1);
			setVisible(false);
			return true;
		}
		
		public void myActionCancelStop() {
			//Remove the stop
			try {
				ArrayList list = new ArrayList();
				list.add(stop);
				ProxyAppServer.getInstance().getBillingMgr().cancelOrDeleteStop(list, false);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			setOption(2);
			setVisible(false);
		}
		
		private void actionApplySelected() {
			isSelected = cbApply.isSelected();
		}

		private void actionVisitStop() {
			setOption(0);
			setVisible(false);
		}

		/**
		 * The stop, its number and the customer number go into the message. The title is set and
		 * the label placed only the first time, while the title is empty, so a reused dialog only
		 * changes its text.
		 */
		public void setStop(Stop stop) {
			this.stop = stop;
			lblMessage.setText(RouteStatusControlTable.this.res.getString("wrgStop") + " " + stop.getStopNumber() + " " + RouteStatusControlTable.this.res.getString("wrgForCustomer")+ " " + stop.getCustomer().getNumber() + " " + RouteStatusControlTable.this.res.getString("wrgMessage"));
			if (getTitle().isEmpty()) {
				setTitle(res1.getString("titleBringStopWithoutDelivery"));
				mainPanel.addFilledComponent(lblMessage, 1, 1, 1, 1, 2);
			}
			
		}

		ABSResourceBundle res1;
		
		@Override
		public void initializeMainPanel() {
			// Loaded here because initializeMainPanel can run before this class's own fields are
			// assigned.
			res1 = ABSResourceBundle.getBundle("RouteStatusControl_Res");
			lblMessage = new JLabel();
			lblMessage.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Warning.gif"));
			lblMessage.setFont(lblMessage.getFont().deriveFont(Font.BOLD));

			cbApply = new JABSCheckBox();
			cbApply = new JABSCheckBox(RouteStatusControlTable.this.res.getString("txtApplayToAll"));
			cbApply.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionApplySelected();
				}
			});

			// The base OK and cancel buttons are relabeled with the bundle's cancel and remove
			// texts, and remove gets the extra listener that calls myActionCancelStop.
			btnOk.setText(res1.getString("btnCancel"));
			btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
			btnOk.setToolTipText(res1.getString("btnCancel"));
			btnCancel.setText(res1.getString("btnRemove"));
			btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
			btnCancel.setToolTipText(res1.getString("btnRemove"));
			btnCancel.setPreferredSize(new Dimension(130, 35));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					myActionCancelStop();
				}
			});
			
			btnVisitStop = new JABSButton(false);
			btnVisitStop.setText(res1.getString("btnVisitStop"));
			btnVisitStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
			// The visit button goes first, at index 0, in the button panel.
			getButtonPanel().add(btnVisitStop, 0);
			btnVisitStop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
							actionVisitStop();
				}
			});

			int idx = 1;
			// A new grid panel replaces mainPanel. The checkbox goes to row 2, because idx is
			// pre-incremented from 1, and setStop later adds the message label at row 1.
			mainPanel = new ABSGridBagPanel();
			mainPanel.addFilledComponent(cbApply, ++idx, 1, 1, 1, 1);
		}
		
		public boolean isSelected() {
			return isSelected;
		}

		public void setOption(int option) {
			this.option = option;
		}

		public int getOption() {
			return option;
		}

	}

	public void actionsAfterShowColumns() {
		// After the user changes the visible columns, the table is reloaded and the selection
		// restored.
		this.refreshAll();
		
	}

	public void enableButtonsOnToolBar(boolean value){
		// Switches all toolbar buttons and the selection button together; setEnableTable also uses
		// it.
		toolBar.setEnableAllButtons(value);
		btnChooseSelection.setEnabled(value);
	}

}
