/*
 * Drives outscan scanning of items within one sort batch. Each scanned item is first checked by
 * validateUniqueItem, which covers batch membership, department state, route and changes of
 * customer, department or wearer, with a confirmation dialog for each. It is then shown by
 * actionIDCodeScanned, and after processing actionsAfterProcess sends the sorting string to the
 * sorting device and refreshes the route. scanStart and scanEnd disable and re-enable the item
 * actions around each scan; they rely on the uniqueItemScanInfo, prevIDCode and IDCodeField state
 * of the base scan panel. Server settings are read once in the constructor and decide which
 * confirmations and extras appear; toolbar actions work on the last scanned item through the
 * server scan manager.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public final class JOutscanSortBatch2 extends JGenericScanPanel implements ABSProcessListener {
  /**
   * Resource bundle for all texts of this panel; initialize() assigns the same bundle again before
   * any component is built.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");
  private javax.swing.JLabel lblBatchNr;
  private javax.swing.JTextField txtBatchNr;
  /**
   * Eight fading section titles, indexes 0 to 7; actionIDCodeScanned rewrites index 1 with the
   * sorting-info category of each scan, while jbInit places titlePreviousScan instead of index 0.
   */
  private obvatia.swing.JABSFaddingLabel[] titleGroup;
  private javax.swing.JLabel lblCustomer;
  private obvatia.forms.customer.JABSRedisplayCustomer txtCustomer;
  private javax.swing.JLabel lblDepartment;
  private obvatia.swing.JABSRedisplayField txtDepartment;
  private javax.swing.JLabel lblWearer;
  private obvatia.swing.JABSRedisplayField txtWearer;
  private obvatia.scan.JSortInfo txtSortingSystem;
  private javax.swing.JLabel lblProduct;
  private obvatia.swing.JABSRedisplayField txtProduct;
  private javax.swing.JLabel lblSize;
  private obvatia.swing.JABSRedisplayField txtSize;
  private javax.swing.JLabel lblStatus;
  private obvatia.swing.JABSRedisplayField txtStatus;
  private javax.swing.JLabel lblLastStay;
  private obvatia.swing.JABSRedisplayField txtLastStay;
  private javax.swing.JLabel lblSince;
  private obvatia.swing.JABSRedisplayDate txtSince;
  private obvatia.swing.JABSRedisplayField txtStation;
  private obvatia.swing.JABSRedisplayField txtLine;
  private obvatia.swing.JABSRedisplayField txtGoal;
  private obvatia.scan.JScanButton btnNew;
  private obvatia.scan.JScanButton btnDetails;
  private obvatia.scan.JScanButton btnCount;
  private obvatia.scan.JScanButton btnCPL;
  private obvatia.scan.JScanButton btnReplace;
  private obvatia.scan.JScanButton btnPutFlag;
  private obvatia.scan.JScanButton btnRewash;
  private obvatia.scan.JScanButton btnRepairPointer;
  private JScanPrintButton btnReprintLabel;
  private obvatia.scan.JScanButton btnLatePieces;
  private obvatia.scan.JScanButton btnBackToOutscan;
  private obvatia.scan.JScanButton btnMarkCog;
  /**
   * Date of the outgoing route of the item being validated; validateUniqueItem falls back to today
   * when no route date is known or route scanning is off.
   */
  private java.sql.Date routeDate;
  /**
   * Read from SCANBYROUTE; when false, validateUniqueItem skips all route logic and
   * actionsAfterProcess does not fetch a route.
   */
  private boolean scanByRoute;
  /**
   * Confirmation switches read from server settings in the constructor; a field whose setting
   * cannot be read keeps the Java default false, so that confirmation never appears.
   */
  private boolean outscanConfirmChangeRoute, outscanConfirmChangeDept, outscanConfirmCplChange, outscanConfirmChangeCust;
  private boolean outscanConfirmChangeWearer;
  /**
   * prevRoute is copied from outgoingRoute when an item is displayed, so the next validation
   * compares the new item's route against the route of the item shown before it.
   */
  private Route outgoingRoute, prevRoute;

  /**
   * True only while the late-pieces action runs; it suppresses the validation dialogs, the route
   * switching and the sorting display for that scan.
   */
  private boolean lateScreen = false;
  obvatia.swing.ABSGridBagPanel gridBagPanel;
  javax.swing.JLabel lblIcon;
  long plantDep_id;
  obvatia.comm.BarCodeReader sortingSystemDevice;
  /**
   * Wearer number of the last accepted item; -1 means none yet, and it is reset to -1 whenever a
   * route or customer change is confirmed.
   */
  private long lastWearerNo = -1;
  /**
   * Set when validateUniqueItem moved the item onto its planned route, so the next scan on that
   * route can put its item back on the planned route too.
   */
  boolean changeToPlannedRoute;
  /**
   * Starts as 1 in the constructor and stays 1 when the OUTSCANWEARERCHNGMETHOD setting cannot be
   * read.
   */
  private int outscanWearerChngMethod; // 1=actual to latest, 2=actual to constant
  long customerID, customerTotal;

  /**
   * Info of the last completed scan, saved by scanEnd; used as the comparison base and customer
   * source when the current uniqueItemScanInfo is null.
   */
  private obvatia.bl.scan.UniqueItemScanInfo prevuniqueItemScanInfo = null;
  /**
   * Id of the item last displayed; actionRag rags this id, so it must still point to the replaced
   * item when the replacement finishes.
   */
  private long scanedIDCode;

  /**
   * Batch job set by setBatchJob; details, count and the completion check use it, so it must be
   * set before those are used.
   */
  BatchJob batchJob;
  /**
   * Owning sort-batch screen, null with the one-argument constructor; NewAction and DetailsAction
   * call it directly and need it set.
   */
  JOutScanSortBatch parent;
  java.awt.Color savBackground, savBackground2;

  obvatia.forms.garment.GenerateWorkOrderForm dialogGenerateWorkOrder;
  javax.swing.JFrame makeUniqueCustomerOwnedItemsFrame;
  MakeUniqueCustomerOwnedItemsForm makeUniqueCustomerOwnedItemsForm;
  CPLFrame cplFrame;
  OutScanSortBatchCountFrame countFrame;
  obvatia.forms.scan.JRepairPane repairPane;
  obvatia.swing.JABSFaddingLabel msgAreaPanel2;
  javax.swing.JTextPane txtMessageArea2;
  /**
   * Becomes true after the first successful plant-department load in getOptimaGoal; from then on
   * loadedPlantDepartment is reused.
   */
  boolean loadPlantDepartment = false;
  private PlantDepartment loadedPlantDepartment;
  /**
   * True when the company short name equals CustomerCode.BNL's code, ignoring case; it skips the
   * delivery-date dialog and setOutscanDate, and restricts the replace button.
   */
  private boolean isBNL;
  private JABSButton btnInfo;
  /**
   * Whether the info button is currently placed beside the customer field, so addInfoBtn only
   * rebuilds the row when this changes.
   */
  private boolean saveInfo;
  /**
   * Customer of the displayed item, null when the scan has no positive customer number; the info
   * button shows it.
   */
  private Customer customer;
  /**
   * RAGAFTERREPLACEMENT; the value 1 makes the replacement thread rag the item after work orders
   * are made.
   */
  private int settingRagAfterReplacement;
  /**
   * CHECKWOREPLACEMENT; the value 1 makes actionReplace ask before replacing when unfinished work
   * orders exist.
   */
  private int settingCheckWOReplacement;
  boolean hasModuleNODELIVERYREASONS = false;
  private JScanButton btnVariableCharges;
  private boolean hasVariableServices;
  private JButton btnWithdrawal;
  /**
   * Gate for scanPerformed; while false, incoming scans are dropped without any message.
   */
  private boolean scanOK = true;
  /**
   * Only ever set to true, when the planned delivery date dialog is closed without a date; callers
   * read it through isCancelSelectionPlannedDeliveryDate.
   */
  private boolean cancelSelectionPlannedDeliveryDate = false;
  /**
   * OUTSCANSORTBATCHCOLOR; any value above 0 makes setSortingColorAfterScan write the colour
   * number into the second message area.
   */
  private int settingOutscanSortBatchColor;

  /**
   * Builds the panel without an owning screen, so parent stays null.
   */
  public JOutscanSortBatch2(java.awt.Frame f) throws Exception {
    this(f, null);
  }

  /**
   * Order matters: initialize creates the components and reads hasVariableServices before jbInit
   * lays them out, and hasModuleNODELIVERYREASONS is read first because showToolbar needs it. Each
   * setting is read in its own try, so one failing setting only shows a message naming it and
   * keeps its default. The plant department comes from the workstation, else the first one found
   * for the plant.
   */
  public JOutscanSortBatch2(java.awt.Frame f, JOutScanSortBatch parent) throws Exception {
    super(f, 22);

    try {
      // Any failure of the module lookup counts as not having the module, so the withdrawal button
      // is left off the toolbar.
      hasModuleNODELIVERYREASONS = ProxyAppServer.getInstance().hasModule(
          obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "NODELIVERYREASONS");
    } catch (Exception ex) {
      hasModuleNODELIVERYREASONS = false;
    }

    setTitle("Outscan Sort Batch");

    initialize();
    jbInit();
    this.parent = parent;

    // A failed read writes the setting name between two bundle texts into the message area and
    // logs the exception without a dialog.
    try {
      scanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "SCANBYROUTE"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    try {
      outscanConfirmChangeRoute = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMROUTECHANGE");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMROUTECHANGE"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    try {
      outscanConfirmChangeDept = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMDEPTCHANGE");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMDEPTCHANGE"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    try {
      outscanConfirmCplChange = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMCPLCHANGE");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMCPLCHANGE"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    try {
      outscanConfirmChangeCust = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMCUSTCHANGE");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANCONFIRMCUSTCHANGE"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    // Default assigned before the read so a failing read leaves method 1, the decreasing-wearer
    // check.
    outscanWearerChngMethod = 1;
    try {
      outscanWearerChngMethod = ProxyAppServer.getInstance().getIntegerSettingValue("OUTSCANWEARERCHNGMETHOD");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANWEARERCHNGMETHOD"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    settingCheckWOReplacement = 0;
    try {
      settingCheckWOReplacement = ProxyAppServer.getInstance().getIntegerSettingValue("CHECKWOREPLACEMENT");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "CHECKWOREPLACEMENT"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    settingOutscanSortBatchColor = 0;
    try {
      settingOutscanSortBatchColor = ProxyAppServer.getInstance().getIntegerSettingValue("OUTSCANSORTBATCHCOLOR");
    } catch (Exception ex) {
      txtMessageArea.setText(res.getString("txtMessageArea_Text") + "OUTSCANSORTBATCHCOLOR"
          + res.getString("txtMessageArea_Text1"));
      obvatia.util.ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
    }

    // With no plant department on the workstation, the first PLANTDEPARTMENT_ID for the current
    // plant is used.
    if (obvatia.swing.ABSSettings.getWorkstationSettings().getPlantDepartment() == null) {
      try {
        plantDep_id = ProxyAppServer.getInstance().getHelperMgr().getFirstID("PLANTDEPARTMENT",
            "PLANTDEPARTMENT_ID", "PLANT_ID", obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getID());
      } catch (Exception e) {
        // The partly built panel is torn down, closing any child dialogs, before the error reaches
        // the caller.
        actionDestroy();
        throw new Exception(res.getString("msgPlant_department_for_plant"));
      }
    } else {
      plantDep_id = obvatia.swing.ABSSettings.getWorkstationSettings().getPlantDepartment().getID();
    }
    showToolbar(true);
    // May be null; every later use of the sorting device checks for null first.
    sortingSystemDevice = IDCodeField.getSortingSystemDevice();

    // Backgrounds saved after layout, before any scan changes them.
    savBackground = getBackground();
    savBackground2 = IDCodeField.getBackground();

    // Station information is filled before the com ports are opened.
    displayOptimaInformation();
    openComports();
  }

  /**
   * Shows station and line from the server list, using element 0 for the station and element 1 for
   * the line, so the list needs at least two entries. If the call fails the fields keep their old
   * text, since their clearField does nothing; the goal is recomputed on every call.
   */
  public void displayOptimaInformation() {
    ArrayList info = null;
    try {
      info = ProxyAppServer.getInstance().getScanMgr().getOptimaStationLineInformation();
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }

    if (info != null) {
      txtStation.setText(info.get(0).toString());
      txtLine.setText(info.get(1).toString());
    }
    txtGoal.setText(getOptimaGoal());
  }

  /**
   * Returns the norm quantity for today as text, or an empty string when there is no norm for
   * today. For example, when today's day number is 3 and the norms hold one entry for day ID 3
   * with quantity 250, the result is "250". A failed load keeps the workstation's plant department
   * and is retried on the next call.
   */
  private String getOptimaGoal() {
    PlantDepartment pd = loadPlantDepartment ? loadedPlantDepartment
        : obvatia.swing.ABSSettings.getCurrentPlantDepartment();

    // The plant department is loaded from the server only until one load has worked; after that
    // the loaded object is reused and no reload happens.
    if (!loadPlantDepartment) {
      try {
        pd = (PlantDepartment)ProxyAppServer.getInstance().getPlantMgr()
          .genericLoad(pd.getID(), PlantDepartment.class);
        loadedPlantDepartment = pd;
        loadPlantDepartment = true;
      } catch (Exception e) {
       obvatia.util.ExceptionHandler.handle(e);
      }
    }
    java.util.ArrayList norms = pd.getAllOptimaNorms();

    // Today's day number from ABSUtil, compared with the IDs of the norm days below.
    int daynr = obvatia.util.ABSUtil.getABSDayOfWeek(
        new java.sql.Date(System.currentTimeMillis()));

    if (norms != null) {
      Iterator it = norms.iterator();

      while (it.hasNext()) {
        obvatia.bl.applicationaccess.OptimaNorm on = (obvatia.bl.applicationaccess.OptimaNorm)it.next();

        // The first norm whose day matches wins; later norms for the same day are ignored.
        if (on.getDay().getID() == daynr) {
          return on.getNormQuantity() + "";
        }
      }
    }

    return "";
  }

  /**
   * @see obvatia.scan.JGenericScanPanel#scanPerformed(obvatia.scan.ScanEvent)
   */
  public synchronized void scanPerformed(ScanEvent se) {
    // Synchronized so scans arriving from several readers are handled one at a time.
    if (scanOK) {
      super.scanPerformed(se);
    }
  }

  /**
   * The outscan layout shows the item actions; the other layout keeps only put-flag and the back
   * button and fills the gap with glue. Both therefore have seven entries, or eight with the
   * withdrawal module, so the back button lands where the last action button sat.
   */
  private void showToolbar(boolean outscan) {
    toolBar.removeAll();
    if (outscan) {
    	addToToolBar(btnReplace);
    	addToToolBar(btnPutFlag);
    	addToToolBar(btnRewash);
    	addToToolBar(btnRepairPointer);
    	addToToolBar(btnReprintLabel);
        if (hasModuleNODELIVERYREASONS) {
        	addToToolBar(btnWithdrawal);
        }
    	addToToolBar(btnLatePieces);
    	addToToolBar(btnMarkCog);
    } else {
    	addToToolBar(btnPutFlag);
    	addToToolBar(Box.createHorizontalGlue());
    	addToToolBar(Box.createHorizontalGlue());
    	addToToolBar(Box.createHorizontalGlue());
    	addToToolBar(Box.createHorizontalGlue());
    	addToToolBar(Box.createHorizontalGlue());
        if (hasModuleNODELIVERYREASONS) {
        	addToToolBar(Box.createHorizontalGlue());
        }
    	addToToolBar(btnBackToOutscan);
    }
    toolBar.repaint();
  }

  /**
   * Fills the display from the scan info of an accepted item; it runs after validateUniqueItem has
   * set outgoingRoute and updated the stop number.
   */
  protected void actionIDCodeScanned(
    obvatia.bl.scan.UniqueItemScanInfo uniqueItemScanInfo)
    throws Exception {
    if (scanByRoute) {
      // Snapshot of the route for the next validation's route-change check.
      prevRoute = outgoingRoute;

      if (outgoingRoute != null) {
        txtMessageArea.setText(outgoingRoute.getRouteNumber() + " "
          + outgoingRoute.getDescription() + " "
          + res.getString("routeStop") + " : "
          + uniqueItemScanInfo.getOutRouteStopNr());
      } else {
        txtMessageArea.setText(res.getString("txtMessageArea_Text2"));
      }
    } else {
      txtMessageArea.setText(res.getString("txtMessageArea_Text2"));
    }
    // A delivery-from-stock item gets an icon next to the ID code and its own sound; any other
    // item clears the icon.
    if (uniqueItemScanInfo.isDeliveryFromStock()) {
      lblIcon.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon(
          "/obvatia/icons/deliveryfromstock.gif"));
      obvatia.util.SoundPlayer.playSound(obvatia.util.ABSSoundsProvider.getInstance().getDelFromStockScanningSound());
    } else {
      lblIcon.setIcon(null);
    }
    // The customer is rebuilt on every scan; with a customer number of 0 or less it stays null and
    // the customer field is cleared through setCustomer.
    customer = null;
    if (uniqueItemScanInfo.getCustomerNumber() > 0) {
      customer = new Customer(uniqueItemScanInfo.getCustomerID());
      customer.setNumber(uniqueItemScanInfo.getCustomerNumber());
      customer.setName(uniqueItemScanInfo.getCustomerName());

      customer.setVariableServices(uniqueItemScanInfo.getVariableServices());
      // The variable-charges button is enabled only for a customer with non-zero variable
      // services; a scan without a customer leaves the button in its previous state.
      if (hasVariableServices) {
        if (customer.getVariableServices() != 0) {
          btnVariableCharges.setEnabled(true);
        } else {
          btnVariableCharges.setEnabled(false);
        }
      }
    }

    // The form singleton tells the field whether every customer has already been shown, and
    // addCustomer below records this one.
    txtCustomer.setCustomer(customer, OutScanSortBatchForm.getInstance().getAllCustomersShown());

    // The info button is shown only when setCustomer has given the field the COLOR_USERINFO
    // background and a customer exists; row 3 is the customer row that jbInit builds.
    if (txtCustomer.getBackground() == obvatia.swing.ABSSettings.COLOR_USERINFO
        && customer != null) {
      addInfoBtn(true, 3);
    } else {
      addInfoBtn(false, 3);
    }
    OutScanSortBatchForm.getInstance().addCustomer(customer);

    txtDepartment.setText("" + uniqueItemScanInfo.getDepartmentNumber(),
      uniqueItemScanInfo.getDepartmentDescription());
    lblWearer.setText(res.getString("lblWearer_Text"));
    txtWearer.setText("" + uniqueItemScanInfo.getWearerConsNumber(),
        uniqueItemScanInfo.getWearerConsDescription());

    // The sorting panel is drawn white on dark blue for normal outscan, and is left alone on the
    // late-pieces screen.
    if (!lateScreen) {
      txtSortingSystem.setBackground(java.awt.Color.blue.darker());
      txtSortingSystem.setForeground(java.awt.Color.white);
    }

    int sortingInfo = -1;

    if (!lateScreen) {
      txtSortingSystem.setText(uniqueItemScanInfo.getSortingInfo1(),
        uniqueItemScanInfo.getSortingInfo2());

      sortingInfo = uniqueItemScanInfo.getSortingInfo();

      // The sorting category picks the title of section 1: 0 clears the sorting panel, and 1 to 6
      // each select one bundle label. Any other value leaves the title from the previous scan.
      switch (sortingInfo) {
      case 0:
        titleGroup[1].setText(res.getString("txtNoSortingInfo"));
        txtSortingSystem.setBackground(getBackground());
        txtSortingSystem.setText("");

        break;

      case 1:
        titleGroup[1].setText(res.getString("txtDepartment"));

        break;

      case 2:
        titleGroup[1].setText(res.getString("txtBankLocker"));

        break;

      case 3:
        titleGroup[1].setText(res.getString("txtGarmentDispenser"));

        break;

      case 4:
        titleGroup[1].setText(res.getString("txtDeliveryPoint"));

        break;

      case 5:
        titleGroup[1].setText(res.getString("txtServiceTeam"));

        break;

      case 6:
        titleGroup[1].setText(res.getString("lblFinishingMethod"));

        break;
      default:
          break;
      }
    } else {
      // On the late-pieces screen a fixed bundle text replaces the sorting details.
      txtSortingSystem.setText(res.getString("txtSortingSystem_Text"));
    }

    txtProduct.setText(uniqueItemScanInfo.getProductCode(),
      uniqueItemScanInfo.getProductDescription());
    txtSize.setText(uniqueItemScanInfo.getSizeCodeCrSticker() + "",
      uniqueItemScanInfo.getSizeDescription());
    txtStatus.setText(uniqueItemScanInfo.getStatusDescription());
    txtLastStay.setText(uniqueItemScanInfo.getStayDescription());
    // The stay change date is turned into a java.sql.Date for the date field; a null date clears
    // it.
    if (uniqueItemScanInfo.getStayChangeDate() != null) {
    	txtSince.setDate(new java.sql.Date(uniqueItemScanInfo.getStayChangeDate().getTime()));
    } else {
    	txtSince.setDate(null);
    }

    // Colour lookup for this item's department, then the id that later rag calls use.
    setSortingColorAfterScan(uniqueItemScanInfo);
    scanedIDCode = uniqueItemScanInfo.getId();
  }

  /**
   * Rebuilds the customer row only when the wanted state differs from saveInfo. With the button,
   * the field spans 4 columns from column 2 and the button sits at column 6, anchored east;
   * without it, the field spans 5 columns and fills horizontally.
   */
  private void addInfoBtn(boolean addInfo, int lineNo) {
    if (addInfo == saveInfo) {
      return;
    }
    saveInfo = addInfo;
    gridBagPanel.remove(txtCustomer);
    gridBagPanel.remove(btnInfo);
    if (addInfo) {
      gridBagPanel.addComponent(txtCustomer, lineNo, 2, 4, 1);
      gridBagPanel.addAnchoredComponent(btnInfo, lineNo, 6, GridBagConstraints.EAST);
    } else {
      gridBagPanel.addFilledComponent(txtCustomer, lineNo, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    }
    repaint();
  }

  /**
   * Builds every component before jbInit places them. It reads isBNL, the rag setting and the
   * variable-services module, each failure being reported and leaving the default. Item action
   * buttons start disabled until scanEnd enables them.
   */
  private void initialize() {
    res = obvatia.util.ABSResourceBundle.getBundle("OutscanForm_Res");
    try {
      isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
    } catch (Exception ex) {
      isBNL = false;
      obvatia.util.ExceptionHandler.handle(ex);
    }

    settingRagAfterReplacement = 0;
    try {
      settingRagAfterReplacement = ProxyAppServer.getInstance().getIntegerSettingValue("RAGAFTERREPLACEMENT");
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }
    int i;

    // Titles 3 to 7 head the station, line, goal and batch columns; index 1 is overwritten again
    // in jbInit and on every scan.
    titleGroup = new obvatia.swing.JABSFaddingLabel[8];

    for (i = 0; i < 8; i++) {
      titleGroup[i] = new obvatia.swing.JABSFaddingLabel();
    }

    titleGroup[0].setText(res.getString("lblPreviousScan"));
    titleGroup[1].setText(res.getString("lblWashingProcess"));
    titleGroup[2].setText(res.getString("lblDetails"));
    titleGroup[3].setText(res.getString("Optima"));
    titleGroup[4].setText(res.getString("Station"));
    titleGroup[5].setText(res.getString("Line"));
    titleGroup[6].setText(res.getString("Goal"));
    titleGroup[7].setText(res.getString("Batch"));

    lblCustomer = new javax.swing.JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    // The customer field gets the dialog code that matches this panel's scan type.
    txtCustomer = new JABSRedisplayCustomer(parentFrame, obvatia.bl.scan.UniqueItem.getDialogCodeForScanType(dialogType));

    btnInfo = new JABSButton(true);
    btnInfo.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/info.gif"));
    btnInfo.setPreferredSize(obvatia.swing.ABSGridBagPanel.TOUCH_FIELD);
    // Shows the manual info of the customer from the last scan, which may be null.
    btnInfo.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
          txtCustomer.showManualInfo(customer);
        }
      });

    lblDepartment = new javax.swing.JLabel();
    lblDepartment.setText(res.getString("lblDepartment"));
    txtDepartment = new JABSRedisplayField();

    lblWearer = new javax.swing.JLabel();
    lblWearer.setText(res.getString("lblWearer_Text"));
    txtWearer = new JABSRedisplayField();

    txtSortingSystem = new obvatia.scan.JSortInfo();
    lblProduct = new javax.swing.JLabel();
    lblProduct.setText(res.getString("lblProduct_Text"));
    txtProduct = new JABSRedisplayField();

    txtSize = new JABSRedisplayField();
    txtSize.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);

    lblSize = new javax.swing.JLabel();
    lblSize.setText(res.getString("lblSize"));
    lblSize.setLabelFor(txtSize);

    lblStatus = new javax.swing.JLabel();
    lblStatus.setText(res.getString("lblStatus_Text"));
    txtStatus = new JABSRedisplayField();

    lblLastStay = new javax.swing.JLabel();
    lblLastStay.setText(res.getString("lblLastStay_Text"));
    txtLastStay = new JABSRedisplayField();

    lblSince = new javax.swing.JLabel();
    lblSince.setText(res.getString("lblSince_Text"));
    txtSince = new JABSRedisplayDate();

    // An empty clearField keeps station, line and goal visible whenever fields are cleared, so
    // they change only through displayOptimaInformation.
    txtStation = new JABSRedisplayField() {
      public void clearField() {
        ;
      }
    };
    txtStation.setPreferredSize(obvatia.swing.ABSGridBagPanel.TINY_FIELD);

    txtLine = new JABSRedisplayField() {
      public void clearField() {
        ;
      }
    };
    txtLine.setPreferredSize(obvatia.swing.ABSGridBagPanel.TINY_FIELD);

    txtGoal = new JABSRedisplayField() {
      public void clearField() {
        ;
      }
    };
    txtGoal.setPreferredSize(obvatia.swing.ABSGridBagPanel.TINY_FIELD);

    // Outscan buttons
    btnReplace = new JScanButton(113, res
        .getString("Replace"), new ReplaceAction());
    btnReplace.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/replaceitem.gif"));

    btnPutFlag = new JScanButton(114, res
        .getString("btnPut_Flag"), new PutFlagAction());
    btnPutFlag.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/placeflag.gif"));

    btnRewash = new JScanButton(115, res
        .getString("Rewash"), new RewashAction());
    btnRewash.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/rewash.gif"));

    btnRepairPointer = new JScanButton(116, res
        .getString("btnRepair_Pointer"), new RepairAction());
    btnRepairPointer.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/repairpointer.gif"));

    btnReprintLabel = new JScanPrintButton(117, res
        .getString("btnReprint_Label"), new ReprintAction());

    // A plain button styled like the replace button; showToolbar adds it only when the
    // NODELIVERYREASONS module is present.
    btnWithdrawal = new javax.swing.JButton();
    btnWithdrawal.setMargin(btnReplace.getMargin());
    btnWithdrawal.setFont(btnReplace.getFont());
    btnWithdrawal.setFocusPainted(false);
    btnWithdrawal.setText(res.getString("Withdrawal"));
    btnWithdrawal.setHorizontalTextPosition(SwingConstants.CENTER);
    btnWithdrawal.setVerticalTextPosition(SwingConstants.BOTTOM);
    btnWithdrawal.addActionListener(new WithdrawalAction());

    btnLatePieces = new JScanButton(118, 
        res.getString("btnOutLine"), new LatePiecesAction());
    btnLatePieces.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/latepieces.gif"));

    btnBackToOutscan = new JScanButton(121,
        res.getString("btnBack_to_Outscan"), new BackToOutscanAction());

    btnMarkCog = new JScanButton(119, res
        .getString("MarkCOG"), new MarkCogAction());
    btnMarkCog.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/uniqueitem4.gif"));

    // Fixed buttons for newbatch, details, count, cpl
    btnNew = new JScanButton(120, res.getString("New"), new NewAction());
    btnNew.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/newbatch.gif"));

    btnDetails = new JScanButton(121, res.getString("lblDetails"), new DetailsAction());
    btnDetails.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));

    btnCount = new JScanButton(122, res.getString("Count"), new CountAction());
    btnCount.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/autoorder.gif"));

    btnCPL = new JScanButton(123, res.getString("CPL"), new CPLAction());
    btnCPL.setIcon(obvatia.util.ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/customer.gif"));

    // A failed module check leaves hasVariableServices false; btnVariableCharges then never
    // exists, and each use of it is guarded by this flag.
    try {
      hasVariableServices = ProxyAppServer.getInstance().hasModule(
          obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }
    if (hasVariableServices) {
      btnVariableCharges = new JScanButton(122, 1, res
          .getString("btnVariableCharges"), new JGenericScanPanel.VariableChargesAction());
      btnVariableCharges.setEnabled(false);
    }

    // Item actions stay disabled until scanEnd; the reprint and mark buttons are not disabled
    // here.
    btnPutFlag.setEnabled(false);
    btnReplace.setEnabled(false);
    btnRepairPointer.setEnabled(false);
    btnRewash.setEnabled(false);
    btnWithdrawal.setEnabled(false);
    btnLatePieces.setEnabled(false);

    // Second, larger message area whose background setColor drives and where
    // setSortingColorAfterScan writes the colour number.
    txtMessageArea2 = new javax.swing.JTextPane();
    txtMessageArea2.setEditable(false);
    txtMessageArea2.setFont(obvatia.scan.ABSScanSettings.MESSAGE_FONT_XLARGE);

    msgAreaPanel2 = new obvatia.swing.JABSFaddingLabel();
    msgAreaPanel2.setMinimumSize(new java.awt.Dimension(10, 100));
    msgAreaPanel2.setMaximumSize(new java.awt.Dimension(5000, 100));
    msgAreaPanel2.setPreferredSize(new java.awt.Dimension(700, 100));
    msgAreaPanel2.setLayout(new java.awt.BorderLayout());
    msgAreaPanel2.add(javax.swing.Box.createVerticalStrut(7), java.awt.BorderLayout.NORTH);
    msgAreaPanel2.add(txtMessageArea2, java.awt.BorderLayout.CENTER);
    msgAreaPanel2.add(javax.swing.Box.createVerticalStrut(7), java.awt.BorderLayout.SOUTH);
  }

  /**
   * Lays out the grid with a running row counter: row 1 holds the titles, row 2 the sorting panel,
   * rows 3 to 6 customer, department, wearer and product. Row 7 holds the detail titles, row 8
   * size, station, line, goal and the button panel, rows 9 to 11 status, last stay and since, and
   * row 13 the second message area.
   */
  private void jbInit() {
    gridBagPanel = new obvatia.swing.ABSGridBagPanel();

    int lineNo = 1;
    
    gridBagPanel.addFilledComponent(titlePreviousScan, lineNo, 1, 6, 1,
      GridBagConstraints.HORIZONTAL);
    titleGroup[1].setText(res.getString("lblSortingInfo"));
    gridBagPanel.addFilledComponent(titleGroup[1], lineNo, 7, 2, 1,
      GridBagConstraints.HORIZONTAL);
    
    lineNo++;
    
    gridBagPanel.addFilledComponent(txtSortingSystem, lineNo, 7, 2, 5, 1);

    lineNo++;
    
    gridBagPanel.addComponent(lblCustomer, lineNo, 1);
    txtCustomer.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_2_FIELD);
    // saveInfo is primed to true so the call with false really places the customer field instead
    // of returning early.
    saveInfo = true;
    addInfoBtn(false, lineNo);
    lineNo++;
    
    gridBagPanel.addComponent(lblDepartment, lineNo, 1);
    txtDepartment.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
    gridBagPanel.addFilledComponent(txtDepartment, lineNo, 2, 5, 1,
      GridBagConstraints.HORIZONTAL);
    
    lineNo++;
    
    gridBagPanel.addComponent(lblWearer, lineNo, 1);
    txtWearer.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
    gridBagPanel.addFilledComponent(txtWearer, lineNo, 2, 5, 1,
      GridBagConstraints.HORIZONTAL);
    
    lineNo++;
    
    gridBagPanel.addComponent(lblProduct, lineNo, 1);
    txtProduct.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
    gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 5, 1,
      GridBagConstraints.HORIZONTAL);
    
    lineNo++;
    
    gridBagPanel.addFilledComponent(titleGroup[2], lineNo, 1, 2, 1,
      GridBagConstraints.HORIZONTAL);
    gridBagPanel.addFilledComponent(titleGroup[3], lineNo, 3, 1, 1,
      GridBagConstraints.HORIZONTAL);
    gridBagPanel.addFilledComponent(titleGroup[4], lineNo, 4, 1, 1,
      GridBagConstraints.HORIZONTAL);
    gridBagPanel.addFilledComponent(titleGroup[5], lineNo, 5, 1, 1,
      GridBagConstraints.HORIZONTAL);
    gridBagPanel.addFilledComponent(titleGroup[6], lineNo, 6, 1, 1,
      GridBagConstraints.HORIZONTAL);
    gridBagPanel.addFilledComponent(titleGroup[7], lineNo, 7, 2, 1,
      GridBagConstraints.HORIZONTAL);
    
    lineNo++;
    
    gridBagPanel.addComponent(lblSize, lineNo, 1);
    gridBagPanel.addComponent(txtSize, lineNo, 2);
    // A blank label fills column 3 so station, line and goal line up under their titles.
    gridBagPanel.addComponent(new JLabel("                "), lineNo, 3);
    gridBagPanel.addComponent(txtStation, lineNo, 4);
    gridBagPanel.addComponent(txtLine, lineNo, 5);
    gridBagPanel.addComponent(txtGoal, lineNo, 6);

    // GridLayout with 2 rows works out its columns from the button count: 4 buttons give 2
    // columns, while 5 buttons with variable charges give (5 + 2 - 1) / 2 = 3, which is why the
    // grid width below is 3 or 2.
    javax.swing.JPanel panelButtons = new javax.swing.JPanel(new java.awt.GridLayout(2, 2));
    panelButtons.add(btnNew);
    panelButtons.add(btnDetails);
    if (hasVariableServices) {
      panelButtons.add(btnVariableCharges);
    }
    panelButtons.add(btnCount);
    panelButtons.add(btnCPL);
    gridBagPanel.addComponent(panelButtons, lineNo, 7, hasVariableServices ? 3: 2, 5);

    lineNo++;
    
    gridBagPanel.addComponent(lblStatus, lineNo, 1);
    txtStatus.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);
    gridBagPanel.addComponent(txtStatus, lineNo, 2);
    
    lineNo++;
    
    gridBagPanel.addComponent(lblLastStay, lineNo, 1);
    txtLastStay.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);
    gridBagPanel.addComponent(txtLastStay, lineNo, 2);
    
    lineNo++;
    
    gridBagPanel.addComponent(lblSince, lineNo, 1);
    txtSince.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);
    gridBagPanel.addComponent(txtSince, lineNo, 2);

    lineNo++;
    
    lineNo++;
    
    gridBagPanel.addFilledComponent(msgAreaPanel2, lineNo, 1, 10, 4, 1);
    
    contentPanel.setLayout(new java.awt.BorderLayout());
    javax.swing.JPanel innerPanel = new javax.swing.JPanel();
    innerPanel.setLayout(new java.awt.BorderLayout());
    innerPanel.add(gridBagPanel, java.awt.BorderLayout.CENTER);

    contentPanel.add(innerPanel, java.awt.BorderLayout.NORTH);
    // The delivery-from-stock icon sits east of the ID code field.
    lblIcon = new javax.swing.JLabel();
    IDCodePanel.add(lblIcon, java.awt.BorderLayout.EAST);
  }

  /**
   * Creates a new batch label and a read-only white-on-blue field on every call, so txtBatchNr
   * always refers to the field of the latest panel returned.
   */
  protected java.awt.Component getComponentNextToIdCode() {
    lblBatchNr = new javax.swing.JLabel();
    lblBatchNr.setText("Batch#");
    lblBatchNr.setFont(obvatia.scan.ABSScanSettings.IDCODE_FONT);

    txtBatchNr = new javax.swing.JTextField();
    txtBatchNr.setFont(obvatia.scan.ABSScanSettings.IDCODE_FONT);
    txtBatchNr.setEditable(false);
    txtBatchNr.setForeground(java.awt.Color.white);
    txtBatchNr.setBackground(java.awt.Color.blue);
    txtBatchNr.setPreferredSize(new Dimension(100, 35));

    javax.swing.JPanel batchPanel = new javax.swing.JPanel();

    batchPanel.add(lblBatchNr);
    batchPanel.add(txtBatchNr);

    return batchPanel;
  }

  public void setScanOK(boolean scanOK) {
    this.scanOK = scanOK;
  }

  public boolean isScanOK() {
    return scanOK;
  }

  public boolean isCancelSelectionPlannedDeliveryDate() {
    return cancelSelectionPlannedDeliveryDate;
  }

  /**
   * Switches to dialog type 5 with scan counting off, moves the item out of the line on the
   * server, and then restores type 22 and counting. Station information is refreshed so the goal
   * reflects the change.
   */
  private class LatePiecesAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      lateScreen = true;
      setDialogType(5);
      setCountScans(false);
      try {
        if (uniqueItemScanInfo != null) {
          ProxyAppServer.getInstance().getScanMgr()
              .outLineFromOutscanSortBatch(uniqueItemScanInfo.getPrimaryID());
          btnLatePieces.setEnabled(false);
          displayOptimaInformation();
          IDCodeField.requestFocus();
          lateScreen = false;
          // Counting is switched back on after the call, as on failure.
          setCountScans(true);
          setDialogType(22);
        }
      } catch (Exception ex) {
        IDCodeField.requestFocus();
        lateScreen = false;
        setCountScans(true);
        setDialogType(22);
        obvatia.util.ExceptionHandler.handleWithDialog(ex, "Error");
      }
    }
  }

  /**
   * Leaves the late-pieces mode: it restores dialog type 22 and counting, empties the sorting
   * panel, places the title bars again and shows the outscan toolbar, then revalidates so the new
   * constraints take effect.
   */
  private class BackToOutscanAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      lateScreen = false;
      setDialogType(22);
      setCountScans(true);
      txtSortingSystem.setBackground(getBackground());
      txtSortingSystem.setText("");
      gridBagPanel.addFilledComponent(titlePreviousScan, 1, 1, 4, 1,
        GridBagConstraints.HORIZONTAL);
      gridBagPanel.addFilledComponent(titleGroup[1], 1, 5, 2, 1,
        GridBagConstraints.HORIZONTAL);

      gridBagPanel.addFilledComponent(titleGroup[2], 7, 1, 4, 1,
        GridBagConstraints.HORIZONTAL);
      gridBagPanel.addFilledComponent(titleGroup[3], 7, 5, 2, 1,
        GridBagConstraints.HORIZONTAL);

      showToolbar(true);
      revalidate();
    }
  }

  /**
   * Disposes every child window created so far; null fields are skipped. The fields are not
   * cleared afterwards, so later calls act on the same, already disposed, windows.
   */
  public void closeChildDialogs() {
    if (dialogGenerateWorkOrder != null) {
      dialogGenerateWorkOrder.dispose();
    }

    if (makeUniqueCustomerOwnedItemsFrame != null) {
      makeUniqueCustomerOwnedItemsFrame.dispose();
    }

    if (makeUniqueCustomerOwnedItemsForm != null) {
      makeUniqueCustomerOwnedItemsForm.actionDestroy();
    }

    if (cplFrame != null) {
      cplFrame.actionDestroy();
      cplFrame.dispose();
    }

    if (countFrame != null) {
      countFrame.actionDestroy();
      countFrame.dispose();
    }

    if (parent != null) {
      if (parent.detailsFrame != null) {
        parent.detailsFrame.dispose();
      }
    }
  }

  /**
   * Hides the info button and closes all child windows and the repair pane before the base class
   * tears down the panel.
   */
  public boolean actionDestroy() {
    addInfoBtn(false, 3);
    closeChildDialogs();

    if (repairPane != null) {
      repairPane.dispose();
    }
    return super.actionDestroy();
  }

  /**
   * Decides whether a scanned item may be outscanned; false rejects the scan. The checks run in
   * this order: batch lock, other workstation, batch membership with delivery date, released and
   * closed department, route, then customer, department, CPL and wearer changes. On the
   * late-pieces screen only the lock, the outscan date and the route fields are handled.
   */
  public boolean validateUniqueItem(
    obvatia.bl.scan.UniqueItemScanInfo uisi) {
    boolean differentRoute = false;
    java.sql.Date plannedDeliveryDate = null;

    try {
      // With no current batch job on the server, the owning screen must lock it first; any lookup
      // failure rejects the scan.
      if (ProxyAppServer.getInstance().getScanMgr().getCurrentBatchJobNumber() == 0) {
        if ((parent != null) && !parent.lockcurrentBatchJob()) {
          return false;
        }
      }
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
      return false;
    }

    if (!lateScreen) {
      String anotherWs = uisi.getDepartmentOnAnotherWS();

      // An empty workstation string is treated as no other workstation.
      if ((anotherWs != null) && anotherWs.equals("")) {
        anotherWs = null;
      }

      if (anotherWs != null) {
        // If the other workstation is this one, the department sits on another batch job here;
        // otherwise it is open on a different workstation, and each case has its own message.
        int ret = JOptionPane.showConfirmDialog(this, anotherWs
            .equals(obvatia.swing.ABSSettings.getWorkstationSettings().getCode())
            ? res.getString("msgDepartmentOnAnotherBatchJob")
            : res.getString("msgDepartmentOnAnotherWS"),
          res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);

        // OK_OPTION and YES_OPTION share the value 0, so answering Yes accepts the item.
        if (ret != JOptionPane.OK_OPTION) {
          return false;
        }
      }

      // Dept not in current batchjob
      if ((anotherWs == null) && (uisi.getBatchJobContentID() == 0)) {
        // Shown for an item whose department is in no batch on any workstation, since its batch
        // content id is 0.
        int ret = JOptionPane.showConfirmDialog(this, res.getString("msgItemNotBelongCurrentBatch"),
          res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);

        if (ret != JOptionPane.OK_OPTION) {
          return false;
        }

        if (!isBNL) {
          Department department = new Department(uisi.getDepartmentID());
  
          department.setNumber(uisi.getDepartmentNumber());
          department.setDescription(uisi.getDepartmentDescription());
  
          Customer customer = new Customer(uisi.getCustomerID());
          customer.setName(uisi.getCustomerName());
          customer.setNumber(uisi.getCustomerNumber());
  
          // The planned delivery date is read once the dialog returns from setVisible; a null date
          // rejects the scan and sets the cancel flag.
          ChooseDeliveryDateDialog selectDeliveryDateDlg = new ChooseDeliveryDateDialog(
              getParentFrame(), true, customer, department, new DistributionPoint(uisi.getWearerConsID()), 
              batchJob, 5);
          selectDeliveryDateDlg.setLocationRelativeTo(MainFrame.getInstance());
          selectDeliveryDateDlg.setVisible(true);
          // This date later reaches setOutscanDate; it stays null unless the dialog above was
          // used.
          plannedDeliveryDate = selectDeliveryDateDlg.getPlannedDeliveryDate();
          if (plannedDeliveryDate == null) {
            cancelSelectionPlannedDeliveryDate = true;
            return false;
          }
        }
      }

      // Dept was released
      if (uisi.isReleasedBatchJobContent()) {
        // Each of the released and closed states asks for its own confirmation; declining either
        // one rejects the item.
        int ret = JOptionPane.showConfirmDialog(this, res.getString("msgDepartmentWasReleased"),
          res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);

        if (ret != JOptionPane.OK_OPTION) {
          return false;
        }
      }

      // Dept was closed
      if (uisi.isClosedBatchJobContent()) {
        int ret = JOptionPane.showConfirmDialog(this, res.getString("msgDepartmentWasClosed"),
          res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);

        if (ret != JOptionPane.OK_OPTION) {
          return false;
        }
      }
    }

    // The outscan date is set for every accepted non-isBNL item, with null when no date was
    // chosen.
    if (!isBNL) {
      setOutscanDate(plannedDeliveryDate);
    }

    if (scanByRoute) {
      // A route id of -1 means the item has no outgoing route.
      outgoingRoute = (uisi.getOutRouteID() == -1) ? null : new Route(uisi
          .getOutRouteID());

      if (outgoingRoute != null) {
        outgoingRoute.setRouteNumber(uisi.getOutRouteNumber());
        outgoingRoute.setDescription(uisi.getOutRouteDescription());
      }

      routeDate = uisi.getOutRouteDate();

      // If the previous item was moved to its planned route and that route is this item's planned
      // route, this item is moved onto it too. Its stop number is then looked up for the route
      // date.
      if (!lateScreen && changeToPlannedRoute && (prevRoute != null)
          && (prevRoute.getID() == uisi.getPlannedOutRouteID())) {
        // reset route to planned route
        try {
          ProxyAppServer.getInstance().getScanMgr()
              .setOutgoingRouteAsPlannedOutRoute(uisi.getId());
        } catch (Exception e) {
          obvatia.util.ExceptionHandler.handle(e);
        }

        if (outgoingRoute == null) {
          outgoingRoute = new Route();
        }
        outgoingRoute.setID(uisi.getPlannedOutRouteID());
        outgoingRoute.setRouteNumber(uisi.getPlannedOutRouteNumber());
        outgoingRoute.setDescription(uisi.getPlannedOutRouteDescription());
        try {
          RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr()
              .getRouteStopForCustomerForRoute(uisi.getCustomerID(),
                  uisi.getPlannedOutRouteID(), obvatia.util.ABSUtil.fromDateToLong(routeDate));

          // A stop number of -1 marks a customer without a stop on that route.
          uisi.setOutRouteStopNr(rs == null ? -1
              : rs.getStopNumber());
        } catch (Exception ex) {
          obvatia.util.ExceptionHandler.handleWithLogOnly(ex, "Error");
        }
      } else {
        // Any other case ends the planned-route chain.
        changeToPlannedRoute = false;
      }
      // Accepting a route change resets wearer tracking and the planned-route chain, and sets
      // differentRoute, which suppresses the customer, department, CPL and wearer prompts below.
      if (!lateScreen && (outgoingRoute != null) && (prevRoute != null)
          && outscanConfirmChangeRoute
          && (outgoingRoute.getID() != prevRoute.getID())) {

        int op = JOptionPane.showConfirmDialog(this, res.getString("msgDifferent_route"),
          res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);

        if (op != JOptionPane.OK_OPTION) {
          return false;
        }
        differentRoute = true;
        lastWearerNo = -1;
        changeToPlannedRoute = false;
      }

      // reset route to planned route
      if (!lateScreen
          && (((outgoingRoute != null)
          && (outgoingRoute.getID() != uisi.getPlannedOutRouteID()))
          || (outgoingRoute == null)) && (uisi.getPlannedOutRouteID() != -1)) {

        // When the item's route is missing or differs from an existing planned route, the item is
        // moved onto its planned route without asking. Its stop number is then looked up with a
        // null date.
        JOptionPane optionpane = new JOptionPane();
        optionpane.setInitialValue("N");

        int op = 0;
        // in case of switching route, set the uniqueItem outroute to
        // this route
          if (op == 0) {
            try {
            ProxyAppServer.getInstance().getScanMgr()
                .setOutgoingRouteAsPlannedOutRoute(
                  uisi.getId());
            } catch (Exception e) {
            obvatia.util.ExceptionHandler.handle(e);
            }

          if (uisi.getPlannedOutRouteID() != -1) {
            outgoingRoute = new Route();
            outgoingRoute.setID(uisi.getPlannedOutRouteID());
            outgoingRoute.setRouteNumber(uisi.getPlannedOutRouteNumber());
            outgoingRoute.setDescription(uisi.getPlannedOutRouteDescription());
            try {
              RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr()
                .getRouteStopForCustomerForRoute(uisi.getCustomerID(),
                  uisi.getPlannedOutRouteID(),
                  obvatia.util.ABSUtil.fromDateToLong(null));
              uisi.setOutRouteStopNr(rs == null ? -1
                                                : rs.getStopNumber());
            } catch (Exception ex) {
              obvatia.util.ExceptionHandler.handleWithLogOnly(ex, "Error");
            }
            // Marks the switch so the next item on the same planned route takes the branch above.
            changeToPlannedRoute = true;
          }
        }
      }
    } else {
      // No planning so take current date.
      routeDate = new java.sql.Date(System.currentTimeMillis());
    }

    // Guarantees a route date even when the item carries none.
    if (routeDate == null) {
      // even if no route is selected, take today
      routeDate = new java.sql.Date(System.currentTimeMillis());
    }

    boolean differentCustomer = false;
    obvatia.bl.scan.UniqueItemScanInfo uisi2 = null;

    // The comparison base is the item still shown, or else the one saved by the last scanEnd; with
    // neither, no change prompts appear.
    if (uniqueItemScanInfo != null) {
      uisi2 = uniqueItemScanInfo;
    } else {
      uisi2 = prevuniqueItemScanInfo;
    }

    // A new customer counts only when no route change was accepted; for example, after customer 10
    // a scan of customer 12 on the same route prompts.
    boolean changedCustomer = (uisi2 != null)
        && ((uisi2.getCustomerID() != uisi.getCustomerID()) && !differentRoute);

    if (!lateScreen && outscanConfirmChangeCust && changedCustomer) {
      int op = JOptionPane.showConfirmDialog(this, res.getString("msgDifferent_customer"),
        res.getString("msgQuestion"),
        JOptionPane.YES_NO_OPTION);

      if (op != JOptionPane.OK_OPTION) {
        return false;
      }
      differentCustomer = true;
      lastWearerNo = -1;
    }

    // A new department counts only when neither a route nor a customer change was accepted just
    // before.
    boolean changedDepartment = (uisi2 != null)
        && ((uisi2.getDepartmentID() != uisi.getDepartmentID()) && !differentRoute
        && !differentCustomer);
    boolean differentDepartment = false;

    if (!lateScreen && outscanConfirmChangeDept && changedDepartment) {
      int op = JOptionPane.showConfirmDialog(this, res.getString("msgDifferent_department"),
        res.getString("msgQuestion"),
        JOptionPane.YES_NO_OPTION);

      if (op != JOptionPane.OK_OPTION) {
        return false;
      }
      differentDepartment = true;
    }

    // Reached only when no department prompt was accepted, so at most one of the department and
    // CPL prompts appears for a scan.
    boolean changedCPL = (uisi2 != null)
        && ((uisi2.getDepartmentID() != uisi.getDepartmentID()) && !differentRoute
        && !differentCustomer && !differentDepartment);

    if (!lateScreen && outscanConfirmCplChange && changedCPL) {
      int op = JOptionPane.showConfirmDialog(this, res.getString("msgDifferentCpl"),
        res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);

      if (op != JOptionPane.OK_OPTION) {
        return false;
      }
    }

    // Whether wearer changes need confirmation comes from each item, not from a panel setting.
    outscanConfirmChangeWearer = uisi.isOutScanConfirmWearerChng();

    // Pool items and scans right after an accepted route or customer change skip the wearer check;
    // lastWearerNo then stays -1 until the next scan.
    if (!lateScreen && !uisi.isPoolItem() && !differentRoute && !differentCustomer && outscanConfirmChangeWearer) {
      // Method 1 asks only when the wearer number goes down. For example, after wearer 120 a scan
      // of 95 asks, while 130 is accepted quietly and becomes the new last wearer. Method 2 asks
      // on any change once a wearer is known. The -1 start never triggers either prompt.
      if ((lastWearerNo > uisi.getWearerConsNumber()) && (outscanWearerChngMethod == 1)) {
        int op = JOptionPane.showConfirmDialog(this, res.getString("msgDifferent_wearer"),
          res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);

        if (op != JOptionPane.OK_OPTION) {
          return false;
        }
        lastWearerNo = uisi.getWearerConsNumber();
      } else if ((outscanWearerChngMethod == 2) && (lastWearerNo > 0)
          && (lastWearerNo != uisi.getWearerConsNumber())) {
        // Method 2 prompt; accepting makes the new wearer the reference for the next scan.
        int op = JOptionPane.showConfirmDialog(this, res.getString("msgDifferent_wearer2"),
          res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);

        if (op != JOptionPane.OK_OPTION) {
          return false;
        }
        lastWearerNo = uisi.getWearerConsNumber();
      } else {
        lastWearerNo = uisi.getWearerConsNumber();
      }
    }

    return true;
  }

  /**
   * Re-enables the item actions after a completed scan and saves its info as
   * prevuniqueItemScanInfo for later comparisons.
   */
  protected void scanEnd() {
    if (uniqueItemScanInfo != null) {
      // Replace needs an item without a replacement work order, id 0 or less, and, under isBNL, an
      // item allowed to be replaced in active PLPC.
      btnReplace.setEnabled((uniqueItemScanInfo.getReplacementWorkOrderID() <= 0) &&
          (!isBNL || uniqueItemScanInfo.isAllowToReplaceInActivePLPC()));
      btnPutFlag.setEnabled(true);
      btnLatePieces.setEnabled(true);
      btnReprintLabel.setEnabled(true);
      btnRepairPointer.setEnabled(checksBeforeRepair());
      btnRewash.setEnabled(true);
      btnWithdrawal.setEnabled(true);
      btnLatePieces.setEnabled(true);
      btnMarkCog.setEnabled(true);
      
      prevuniqueItemScanInfo = uniqueItemScanInfo;
      displayOptimaInformation();
    }
  }

  /**
   * Disables the item actions while a scan is checked and removes the info button from customer
   * row 3.
   */
  protected void scanStart() {
    btnReplace.setEnabled(false);
    btnPutFlag.setEnabled(false);
    btnLatePieces.setEnabled(false);
    btnReprintLabel.setEnabled(false);
    btnRepairPointer.setEnabled(false);
    btnRewash.setEnabled(false);
    btnWithdrawal.setEnabled(false);
    addInfoBtn(false, 3);
  }

  /**
   * The ID code field is locked while a process runs, so no new scan starts meanwhile.
   */
  public void processStarted() {
    IDCodeField.setEditable(false);
    btnPutFlag.setEnabled(false);
    btnReprintLabel.setEnabled(false);
    btnRepairPointer.setEnabled(false);
  }

  /**
   * Unlocks scanning; reprint, put-flag and repair come back only when an item is shown, with
   * repair subject to the customer's repair setting.
   */
  public void processFinished() {
    IDCodeField.setEditable(true);

    if (uniqueItemScanInfo != null) {
      btnReprintLabel.setEnabled(true);
      btnPutFlag.setEnabled(true);
      btnRepairPointer.setEnabled(checksBeforeRepair());
    }
  }

  /**
   * Delegates with no scan event.
   */
  protected boolean processException(java.lang.Throwable thr) {
    return processException(thr, null);
  }

  /**
   * With item info, it uses the last sorting colour of that item's department; with null, the
   * overall last colour. A colour from the server becomes the background of the second message
   * area, and when OUTSCANSORTBATCHCOLOR is on, the colour number is written there too. The
   * late-pieces screen restores savColor.
   */
  private void setSortingColorAfterScan(
    obvatia.bl.scan.UniqueItemScanInfo ui) {
    try {
      if (!lateScreen) {
        obvatia.bl.product.SortingColor color;
  
        // actionsAfterProcess passes null, so after processing the overall last sorting colour is
        // shown.
        if (ui != null) {
          color = ProxyAppServer.getInstance().getScanMgr()
              .getLastSortingColor(new Department(ui.getDepartmentID()));
        } else {
          color = ProxyAppServer.getInstance().getScanMgr().getLastSortingColor();
        }
  
        if (color != null) {
          setColor(obvatia.util.ABSUtil.getColorFromHexaValue(color.getColor()));
        }
  
        // display sorting color number
        if (settingOutscanSortBatchColor > 0 && color != null) {
          // The area is centred and cleared; the colour number goes in black, followed by a run of
          // spaces and the same number in white.
          javax.swing.text.StyledDocument doc = txtMessageArea2.getStyledDocument();
          javax.swing.text.SimpleAttributeSet center = 
            new javax.swing.text.SimpleAttributeSet();
          javax.swing.text.StyleConstants.setAlignment(center, 
            javax.swing.text.StyleConstants.ALIGN_CENTER);
          doc.setParagraphAttributes(0, doc.getLength(), center, false);
          javax.swing.text.Style style = txtMessageArea2.addStyle("", null);
          txtMessageArea2.setText("");
  
          javax.swing.text.StyleConstants.setForeground(style, java.awt.Color.black);
          try {
              // Insertion at the current end of the document; a BadLocationException only drops
              // that one piece of text.
              doc.insertString(doc.getLength(), new Integer(color.getColorNumber()).toString(), style);
          } catch (javax.swing.text.BadLocationException e) {}
          javax.swing.text.StyleConstants.setForeground(style, java.awt.Color.white);
          try {
            doc.insertString(doc.getLength(),
              "                                      " + 
              new Integer(color.getColorNumber()).toString(), style);
          } catch (javax.swing.text.BadLocationException e) {}
        }
      } else {
        setColor(savColor);
      }
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }

  }

  /**
   * Only an exception of exactly class ScanException, not of a subclass, that is flagged as an
   * hours-interval error sends its sorting string to the sorting device. The base class then
   * handles every exception as usual.
   */
  protected boolean processException(java.lang.Throwable thr,
    obvatia.scan.ScanEvent se) {
    if ((thr.getClass() == ScanException.class)
        && ((ScanException)thr).isHoursIntervalException()) {
      String sortingString = ((ScanException)thr).getSortingString();

      if ((sortingString != null) && !sortingString.equals("") && (sortingSystemDevice != null)) {
        sortingSystemDevice.init(sortingString);
      }
    }

    return super.processException(thr, se);
  }
  
  /**
   * Rejects an item already charged for loss, meaning either loss invoice line id is above 0; it
   * needs a current uniqueItemScanInfo.
   */
  public void checkAdditionalChecks() throws Exception {
    if ((uniqueItemScanInfo.getLossChargeInvoicelineID() > 0) ||
        (uniqueItemScanInfo.getLossChargeUniqueInvoicelineID() > 0)) {
      throw new Exception(res.getString("msgChargedForLoss"));
    }
  }

  /**
   * Rewashes the current item through the server; the button stays off until the next scanEnd, so
   * one scan cannot be rewashed twice.
   */
  private class RewashAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      try {
        int ret = ProxyAppServer.getInstance().getScanMgr()
            .rewashFromOutscanSortBatch(uniqueItemScanInfo.getPrimaryID());
        // The return value 2 only adds a packing-note warning; the rewash itself still counts as
        // done.
        if (ret == 2) { // on packingNote
          JOptionPane.showMessageDialog(null, res.getString("msgOutscanItemOnPackingNote"), 
                res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }
        btnRewash.setEnabled(false);
        displayOptimaInformation();
        IDCodeField.requestFocus();
      } catch (Exception ex) {
        obvatia.util.ExceptionHandler.handleWithDialog(ex, "Error");
      }
    }
  }

  /**
   * Opens the mark window for customer-owned items.
   */
  private class MarkCogAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      actionChipBar();
    }
  }

  /**
   * Closes all child windows and flag panes, shows the owner's first screen, and then releases the
   * batch job. A failed release is only reported, so the screen has already switched.
   */
  private class NewAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      closeChildDialogs();

      // messageFlagPane is disposed without a null check, unlike confirmFlagPane below.
      messageFlagPane.dispose();

      if (confirmFlagPane != null) {
        confirmFlagPane.dispose();
      }
      parent.showFirstScreen();
      try {
        ProxyAppServer.getInstance().getScanMgr().releaseBatchJob(false);
      } catch (Exception ex) {
        obvatia.util.ExceptionHandler.handle(ex);
      }
    }
  }

  private class DetailsAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      parent.actionDetails(true, batchJob);
    }
  }

  private class CountAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      actionCount();
    }
  }

  /**
   * A visible count window is destroyed and replaced; closing the new one through actionClose
   * refreshes station information. With an item shown, the window is preset with its department,
   * customer, planned delivery date and distribution point.
   */
  private void actionCount() {
    try {
      if ((countFrame != null) && countFrame.isVisible()) {
        countFrame.actionDestroy();
        countFrame.dispose();
      }

      countFrame = new OutScanSortBatchCountFrame(batchJob, null, null, this) {
        public boolean actionClose() {
          if (super.actionClose()) {
            displayOptimaInformation();

            return true;
          } 
          return false;
        }
      };
      if (uniqueItemScanInfo != null) {
        Department dep = new Department(uniqueItemScanInfo.getDepartmentID());

        dep.setCustomer(new Customer(uniqueItemScanInfo.getCustomerID()));
        dep.getCustomer().setNumber(uniqueItemScanInfo.getCustomerNumber());
        dep.getCustomer().setName(uniqueItemScanInfo.getCustomerName());
        countFrame.setDepartment(dep);
        try {
          // A failed delivery-date lookup is reported but the count window still opens without a
          // date.
          java.sql.Date date = obvatia.util.ABSUtil.fromLongToDate(
              ProxyAppServer.getInstance().getDeliveryMgr().getPlannedDeliveryDate(uniqueItemScanInfo.getId()));
          countFrame.setPlannedDeliveryDate(date);
        } catch (Exception ex) {
          obvatia.util.ExceptionHandler.handle(ex);
        }
        countFrame.setDistributionPoint(new DistributionPoint(uniqueItemScanInfo.getWearerConsID()));
      }
      countFrame.addWindowListener(new JOutscanSortBatch2.MyWindowListener());
      countFrame.setLocationRelativeTo(parentFrame);
      countFrame.setVisible(true);
    } catch (Exception ex) {
      obvatia.util.ExceptionHandler.handleWithDialog(ex, "Error");
    }
  }

  private class CPLAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      actionCPL();
    }
  }

  /**
   * Replaces a visible CPL window with a new one; the shared window listener returns focus to the
   * ID code field when it closes.
   */
  private void actionCPL() {
    try {
      if ((cplFrame != null) && cplFrame.isVisible()) {
        cplFrame.actionDestroy();
        cplFrame.dispose();
      }

      cplFrame = new CPLFrame(null, this);
      cplFrame.addWindowListener(new JOutscanSortBatch2.MyWindowListener());
      cplFrame.setLocationRelativeTo(parentFrame);
      cplFrame.setVisible(true);

    } catch (Exception ex) {
      obvatia.util.ExceptionHandler.handleWithDialog(ex, "Error");
    }
  }

  /**
   * Switching to a different batch clears the sorting colour; the first batch set does not. The
   * number is left-padded to 8 digits and shown as 2-2-4, so 123456 becomes "00123456" and then
   * "00-12-3456". The argument must not be null.
   */
  public void setBatchJob(BatchJob bj) {
    if ((batchJob != null) && (batchJob.getID() != bj.getID())) {
      setColor(null);
    }
    batchJob = bj;
    String text = obvatia.util.ABSUtil.LeftPad(batchJob.getBatchnumber() + "", 8, '0');
    text = text.substring(0, 2) + "-" + text.substring(2, 4) + "-"
        + text.substring(4);
    txtBatchNr.setText(text);
    IDCodeField.requestFocus();
  }

  /**
   * Refreshes the colour from the overall last sorting colour. For an accepted item with a sorting
   * string and a device, it shows characters 5 and 6 of the string and then sends the whole string
   * to the device; the string needs at least seven characters. Route scanning then reloads the
   * computed route and shows it with the stop number.
   */
  public void actionsAfterProcess(boolean accept) {
    setSortingColorAfterScan(null);
    if (accept
        && (uniqueItemScanInfo.getSortingSystemString() != null)
        && !uniqueItemScanInfo.getSortingSystemString().equals("")
        && (sortingSystemDevice != null)) {
      // display sorting string while process is busy
      txtSortingSystem.setAdditionalText("Sort: " + 
          uniqueItemScanInfo.getSortingSystemString().substring(5, 7));
        
      // send sorting string to hardware
      try {
        sortingSystemDevice.init(uniqueItemScanInfo.getSortingSystemString());
      } catch (Exception ex) {
        obvatia.util.ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
      }
    }
    if (scanByRoute) {
      // fetch computed route
      obvatia.bl.scan.UniqueItemScanInfo routeInfo = null;
      try {
        routeInfo = ProxyAppServer.getInstance().getScanMgr().getRouteInfo(uniqueItemScanInfo);
      } catch (Exception e) {
        obvatia.util.ExceptionHandler.handle(e);
      }
      if (routeInfo != null) {
        // A computed route of -1 sets outgoingRoute to null and leaves the message area as it was.
        outgoingRoute = (routeInfo.getOutRouteID() == -1) ? null : 
          new Route(routeInfo.getOutRouteID());
        if (outgoingRoute != null) {
          outgoingRoute.setRouteNumber(routeInfo.getOutRouteNumber());
          outgoingRoute.setDescription(routeInfo.getOutRouteDescription());
          txtMessageArea.setText(outgoingRoute.getRouteNumber() + " " +
              outgoingRoute.getDescription() + " " +
              res.getString("routeStop") + " : " +
              uniqueItemScanInfo.getOutRouteStopNr());
        }
      }
    }
  }

  /**
   * Null restores the saved colour savColor; any other colour becomes the background of the second
   * message area.
   */
  public void setColor(java.awt.Color color) {
    if (color == null) {
      txtMessageArea2.setBackground(savColor);
    } else {
      txtMessageArea2.setBackground(color);
    }
  }

  /**
   * Loads the scanned item as a non-pool item and, when CHECKWOREPLACEMENT is 1 and unfinished
   * work orders exist for its wearer employment, product, size and finishing method, asks first.
   * Only then does it disable the button, lock the ID field and set up the replacement form. An
   * inner failure unlocks both again.
   */
  public void actionReplace() {
    try {
      UniqueItemNonPool uinp = (UniqueItemNonPool)ProxyAppServer.getInstance()
          .getScanMgr().getUniqueItem(uniqueItemScanInfo.getId());
      // The value 1 turns on the check for unfinished work orders.
      if (settingCheckWOReplacement == 1) {
        if (ProxyAppServer.getInstance().getContractMgr().existsNotCompletedWorkOrders(
            uinp.getWearerEmployment().getID(), uinp.getProduct().getID(),
            uinp.getSizeDefinition().getID(), uinp.getFinishingMethod().getID())) {
          Object[] options = {res.getString("msgOtstandingWO")};
          // The options array is shown as the message; only YES_OPTION, which equals OK_OPTION,
          // continues.
          if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, 
              options, "", JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE)) {
            return;
          }
        }
      }
      
      btnReplace.setEnabled(false);
      try {
        if (dialogGenerateWorkOrder != null) {
          dialogGenerateWorkOrder.dispose();
        }
        // The inventory list holds the item's single wearer inventory, or is null when it has
        // none.
        java.util.ArrayList<obvatia.bl.garment.WearerInventory> inventories = null;
        if (uinp.getWearerInventory() != null) {
          inventories = new java.util.ArrayList<obvatia.bl.garment.WearerInventory>();
          inventories.add(uinp.getWearerInventory());
        }
        IDCodeField.setEditable(false);
        dialogGenerateWorkOrder = new obvatia.forms.garment.GenerateWorkOrderForm(
            obvatia.forms.MainFrame.getInstance(),
            null, null, //wearerRenewal, multi wearers
            true, 
            false, // quickfit
            false, //station
            false, // generate
            false, // start renewal
            null, inventories, // uniqueid, inventory
            false, // do not add all department
            null, //wearer employment
            false, // tbc false, 
            null, // labelLayout
            true, // increase registration numbers
            false, // create from return
            true, // show Replacement Renewal
            true) { // Check AllowStart on Department
          // Cancelling the form also clears the ID code field for the next scan.
          public void actionCancel() {
            super.actionCancel();
            clearIDCode();
          }
        };
      
        dialogGenerateWorkOrder.setModal(true);
        // The form is given this panel together with the item's customer, wearer and the item
        // itself.
        dialogGenerateWorkOrder.setReplacementRenewal(this, uinp.getCustomer(), 
            uinp.getWearerEmployment().getWearer(),
            uinp);

        disableBottomToolBar();
      } catch (Exception e) {
        IDCodeField.setEditable(true);
        btnReplace.setEnabled(true);
        obvatia.util.ExceptionHandler.handle(e);
      }
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }
  }

  /**
   * Wraps the scanned item in one ReplacementRenewal selection, with the ordered date as start
   * date, and starts a ReplaceThread with test off. Every value entered for the order is passed on
   * unchanged. The item needs a wearer employment, product, size, finishing method and customer.
   */
  public void startReplace(String customerReference, java.sql.Date orderedDate,
    Date requestedDate, obvatia.bl.garment.ReasonCode reasonCode, int deliverFrom, boolean customerOwned,
    boolean customerRelated, UniqueItemNonPool uinp, int activateFlag, 
    boolean printWorkOrders, String remark, long stockroomID, 
      obvatia.bl.scan.RagReason ragReasonCode, boolean isExpressOrder, long priorityID, 
      long workOrderReferenceNumberID) {
    try {
      disableBottomToolBar();

      ArrayList selections = new ArrayList();
      obvatia.bl.garment.ReplacementRenewal rr = new obvatia.bl.garment.ReplacementRenewal();
      rr.setWearerEmployment(uinp.getWearerEmployment());
      rr.setEmploymentNr(uinp.getWearerEmployment().getSequenceNumber());
      rr.setProduct(uinp.getProduct());
      rr.setSize(uinp.getSizeDefinition());
      rr.setFinishingMethod(uinp.getFinishingMethod());
      rr.addUniqueID(uinp.getID());
      rr.setStartDate(orderedDate);
      selections.add(rr);
      new ReplaceThread(selections, uinp.getCustomer().getID(), false,
        customerReference, orderedDate, requestedDate, reasonCode, deliverFrom, customerOwned,
        customerRelated, activateFlag, printWorkOrders, remark, stockroomID, ragReasonCode, 
        isExpressOrder, priorityID, workOrderReferenceNumberID).start();
      
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }
  }

  /**
   * Rag unique item after replacement
   */
  private void actionRag(obvatia.bl.scan.RagReason ragReasonCode, 
      obvatia.bl.garment.ReasonCode replacementReasonCode) {
    // Rags the id saved by the last display, passing both the rag reason and the replacement
    // reason.
    try {
      ProxyAppServer.getInstance().getScanMgr().ragUniqueItemForOutscanSortBatch(
          scanedIDCode, ragReasonCode, replacementReasonCode);
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handleWithDialog(e, 
          res.getString("msgCannot_rag_uniqueitem"));
    }
  }

/**
 * Process Replacement/Renewal selection.
 */
  private class ReplaceThread extends Thread implements ABSProcessListener {
    /**
     * Shadows the outer bundle, so the texts of this thread come from ReplacementRenewal_Res.
     */
    ABSResourceBundle res = obvatia.util.ABSResourceBundle.getBundle("ReplacementRenewal_Res");
    ArrayList selections;
    long customerID;
    boolean test;
    String customerReference, remark;
    java.sql.Date orderedDate, requestedDate;
    obvatia.bl.garment.ReasonCode reasonCode;
    int deliverFrom;
    boolean customerOwned, customerRelated;
    int activateFlag;
    boolean printWorkOrders;
    long stockroomID;
    obvatia.bl.scan.RagReason ragReasonCode;
    boolean isExpressOrder; 
    /**
     * Work orders returned by the server; they stay null if the call fails, and the print step
     * reads them.
     */
    ArrayList workorders;
    obvatia.util.JGenerationProgress progressDlg;
    long priorityID, workOrderReferenceNumberID;

    /**
     * Daemon thread, so an unfinished replacement does not keep the program alive. The constructor
     * runs on the caller's thread: it shows a progress dialog, registers this thread as that
     * dialog's process listener, and starts a CallbackThread with the dialog and a callback object
     * named after this thread's hash code.
     */
    ReplaceThread(ArrayList selections, long customerID, boolean test,
      String customerReference, java.sql.Date orderedDate, java.sql.Date requestedDate, 
        obvatia.bl.garment.ReasonCode reasonCode, int deliverFrom, boolean customerOwned, 
        boolean customerRelated, int activateFlag, boolean printWorkOrders, 
        String remark, long stockroomID, obvatia.bl.scan.RagReason ragReasonCode, 
        boolean isExpressOrder, long priorityID, 
        long workOrderReferenceNumberID) throws java.rmi.RemoteException {
      setDaemon(true);
      this.selections = selections;
      this.customerID = customerID;
      this.test = test;
      this.customerReference = customerReference;
      this.remark = remark;
      this.orderedDate = orderedDate;
      this.requestedDate = requestedDate;
      this.reasonCode = reasonCode;
      this.deliverFrom = deliverFrom;
      this.customerOwned = customerOwned;
      this.customerRelated = customerRelated;
      this.activateFlag = activateFlag;
      this.printWorkOrders = printWorkOrders;
      this.stockroomID = stockroomID;
      this.ragReasonCode = ragReasonCode;
      this.isExpressOrder = isExpressOrder;
      this.priorityID = priorityID;
      this.workOrderReferenceNumberID = workOrderReferenceNumberID;
      progressDlg = new obvatia.util.JGenerationProgress(
          res.getString("Replacement_Renewal1"), false, true, true);

      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);

      // This callback object is also handed to the server call in run, linking the server to the
      // progress dialog.
      CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
      progressDlg.setCallbackObject(callbackObj);

      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    /**
     * Runs the replacement on the server for the one selection, with source "OutScanSortBatch" and
     * ragging requested when RAGAFTERREPLACEMENT is 1; a failure closes the progress dialog and
     * shows an error.
     */
    public void run() {
      try {
        workorders = ProxyAppServer.getInstance().getGarmentMgr().replacementRenewal(
            progressDlg.getCallbackObject(), customerID, selections, test,
            customerReference, obvatia.util.ABSUtil.fromDateToLong(orderedDate),
            obvatia.util.ABSUtil.fromDateToLong(requestedDate), reasonCode, deliverFrom, 
            customerOwned, customerRelated,
            activateFlag, remark, true, "OutScanSortBatch", stockroomID,
            (settingRagAfterReplacement == 1), isExpressOrder, priorityID, 
            workOrderReferenceNumberID);

      } catch (Exception ex) {
        progressDlg.dispose();
        obvatia.util.ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_make"));
      }
    }

    public void processStarted() { }

    /**
     * When the process reports it is done, the ID code and all content fields are cleared and the
     * bottom toolbar is disabled. With RAGAFTERREPLACEMENT set to 1, the scanned item is also
     * ragged.
     */
    public void processFinished() {
      clearIDCode();
      clearAllFields(contentPanel);
      disableBottomToolBar();
      if (settingRagAfterReplacement == 1) {
        actionRag(ragReasonCode, reasonCode);
      }
      // Printing runs in its own thread so the listener returns at once; station information and
      // focus follow after printing.
      new Thread() {
        public void run() {
          if (printWorkOrders) {
            obvatia.forms.garment.GenerateWorkOrderForm.printWorkOrders(workorders);
          }
          displayOptimaInformation();
          IDCodeField
              .requestFocusInWindow();
        }
      }.start();
    }

  }

  /**
   * Repair is allowed only when the customer has a positive CHARGEREPAIRCOG value for
   * customer-owned items, or a positive CHARGEREPAIRS value otherwise. A failing lookup counts as
   * not allowed, and a current uniqueItemScanInfo is needed.
   */
  private boolean checksBeforeRepair() {
    long customerID = uniqueItemScanInfo.getCustomerID();
    boolean chargeRepair = false;
    
    try {
      if (uniqueItemScanInfo.isCustomerOwned()) {
        chargeRepair = ProxyAppServer.getInstance().getHelperMgr().
          getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRCOG", 
              Long.valueOf(customerID)) > 0;
      } else {
        chargeRepair = ProxyAppServer.getInstance().getHelperMgr().
          getIDByCode("CUSTOMER", "CUSTOMER_ID", "CHARGEREPAIRS", 
              Long.valueOf(customerID)) > 0;
      }
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }
    
    if (!chargeRepair) {
      return false;
    }

    return true;
  }

  /**
   * Opens the repair selection for the current item; closing the pane refreshes station
   * information.
   */
  public class RepairAction extends AbstractAction {
   
    /**
     * Keys in this bundle begin with a space and are used exactly as written.
     */
    ABSResourceBundle res2 = obvatia.util.ABSResourceBundle.getBundle("Repairscan_Res");

    public void actionPerformed(ActionEvent e) {
      // The same check that enables the button runs again here, so a stale button state cannot
      // start a repair.
      if (!checksBeforeRepair()) {
        JOptionPane.showMessageDialog(parentFrame, res
            .getString("msgRepairNotAllowed"));
        return;
      }

      repairPane = null;

      try {
        // Repair types depend on whether the item is customer-owned and on its customer; if
        // loading fails, repairPane stays null and nothing is shown.
        ArrayList data = ProxyAppServer.getInstance().getScanMgr()
            .loadRepairTypes(
              uniqueItemScanInfo.isCustomerOwned(),
              uniqueItemScanInfo.getCustomerID());
        repairPane = new obvatia.forms.scan.JRepairPane(
                                                         parentFrame, null,
                                                         data) {
          public void dispose() {
            super.dispose();
            displayOptimaInformation();
          }
        };
        repairPane.setTitle(res2.getString(" repairPane_Title"));
        repairPane.setLocationRelativeTo(parentFrame);
      } catch (Exception ex) {
        obvatia.util.ExceptionHandler.handle(ex);
      }

      if (repairPane != null) {
        repairPane.setTitleLabel(res2.getString(" repairPane_TitleLabel1") + 
            " " + res2.getString(" repairPane_Title"));
        repairPane.setSelectedRepair(null);
        repairPane.showSelectRepairs(uniqueItemScanInfo);
      }
    }
  }

  /**
   * Opens an 800 by 600 frame holding the make-unique form, with the ID code field and the mark
   * button disabled until the frame has closed. The customer comes from the current scan, else
   * from the previous one, else null.
   */
  public void actionChipBar() {
    IDCodeField.setEnabled(false);
    btnMarkCog.setEnabled(false);

    makeUniqueCustomerOwnedItemsFrame = new javax.swing.JFrame();
    makeUniqueCustomerOwnedItemsFrame.setTitle(res
      .getString("titleMakeUnique"));
    makeUniqueCustomerOwnedItemsFrame
      .setIconImage(parentFrame
        .getIconImage());

    javax.swing.JPanel contentPane = (javax.swing.JPanel)makeUniqueCustomerOwnedItemsFrame
        .getContentPane();

    contentPane.setBorder(javax.swing.BorderFactory
      .createEmptyBorder(0, 2, 2, 2));
    contentPane.setLayout(new java.awt.BorderLayout());
    contentPane
      .setPreferredSize(new java.awt.Dimension(
        800, 600));

    makeUniqueCustomerOwnedItemsForm = new MakeUniqueCustomerOwnedItemsForm(
      makeUniqueCustomerOwnedItemsFrame, true, this);

    makeUniqueCustomerOwnedItemsForm.setTitle(res.getString("titleMakeUnique"));
    makeUniqueCustomerOwnedItemsForm.setFromOutscanSortBatch();
    contentPane.add(makeUniqueCustomerOwnedItemsForm);

    makeUniqueCustomerOwnedItemsFrame.pack();
    makeUniqueCustomerOwnedItemsFrame.setLocationRelativeTo(parentFrame);

    // A customer id of 0 or less counts as no customer.
    Customer customer = null;
    try {
      if ((uniqueItemScanInfo != null) && (uniqueItemScanInfo.getCustomerID() > 0)) {
        customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(uniqueItemScanInfo.getCustomerID());
      } else {
        if ((prevuniqueItemScanInfo != null) && (prevuniqueItemScanInfo.getCustomerID() > 0)) {
          customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(prevuniqueItemScanInfo.getCustomerID());
        }
      }
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
    }
    makeUniqueCustomerOwnedItemsForm.setCustomer(customer);

    makeUniqueCustomerOwnedItemsFrame.setVisible(true);
    // Closing the window asks the form to exit; once closed, scanning and the mark button are
    // enabled again.
    makeUniqueCustomerOwnedItemsFrame
      .addWindowListener(new java.awt.event.WindowAdapter() {

        public void windowOpened(WindowEvent e) {
          try {
          makeUniqueCustomerOwnedItemsForm
            .openComports();
          } catch (Exception f) {
            obvatia.util.ExceptionHandler.handle(f);
          }
        }

        public void windowClosing(
          java.awt.event.WindowEvent e) {
          makeUniqueCustomerOwnedItemsForm
            .actionExit();
        }

        public void windowClosed(
          java.awt.event.WindowEvent e) {
          IDCodeField.setEnabled(true);
          btnMarkCog.setEnabled(true);
        }
      });
  }
  
  /**
   * Gives the main message area a fixed 80-pixel height after the base layout.
   */
  protected void layoutControls() {
    super.layoutControls();
    msgAreaPanel.setMinimumSize(new java.awt.Dimension(10, 80));
    msgAreaPanel.setMaximumSize(new java.awt.Dimension(5000, 80));
    msgAreaPanel.setPreferredSize(new java.awt.Dimension(700, 80));
  }

  public boolean checkBatchJobNotCompleted(boolean gotoList) {
    return checkBatchJobNotCompleted(gotoList, true);
  }
  
  /**
   * Looks up the STATUS of the batch job. Any value other than 3 returns true; the value 3 shows
   * msgBatchJobcompleted when displayMessageDialog is set, returns false, and with gotoList set
   * also clicks btnNew, which releases the batch and returns to the first screen.
   */
  public boolean checkBatchJobNotCompleted(boolean gotoList, boolean displayMessageDialog) {
    try {
      long status = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
          "BATCHJOB", "BATCHJOB_ID", "STATUS", Long.valueOf(batchJob.getID()));
      if (status != 3) return true;
      if (displayMessageDialog) {
        JOptionPane.showMessageDialog(this, res.getString("msgBatchJobcompleted"));
      }
      if (gotoList) {
        btnNew.doClick();
      }
      return false;
    } catch (Exception e) {
      obvatia.util.ExceptionHandler.handle(e);
      // A failed lookup counts as not completed, so errors never block scanning.
      return true;
    }
  }
  
  /**
   * Loads the item by prevIDCode and the label layout of the current scan, then opens a preview
   * dialog for one label with no printer chosen. Closing the dialog re-enables the button and the
   * ID code field and returns focus to it.
   */
  public void reprintLabel() {
    try {
      btnReprintLabel.setEnabled(false);
      IDCodeField.setEditable(false);
      IDCodeField.setEnabled(false);

      if (uniqueItemScanInfo == null) return;

      obvatia.bl.applicationaccess.LabelPrinter labelPrinter = null;
      obvatia.bl.scan.UniqueItem uniqueItem = (obvatia.bl.scan.UniqueItem)ProxyAppServer
          .getInstance().getScanMgr()
          .getUniqueItem(prevIDCode, false);
      obvatia.bl.garment.LabelLayout labelLayout = (obvatia.bl.garment.LabelLayout)ProxyAppServer
          .getInstance().getGarmentMgr().genericLoad(
              uniqueItemScanInfo.getLabelLayoutID(),
              obvatia.bl.garment.LabelLayout.class);

      // The preview is shown only for the first layout or when the layout differs from the one
      // used last time.
      if ((oldLabelLayout != null)
          && (oldLabelLayout.getID() == labelLayout.getID())) {
        show = false;
      } else {
        oldLabelLayout = labelLayout;
        show = true;
      }

      new obvatia.forms.applicationaccess.PrintLabelPreviewDialog(
          parentFrame, uniqueItem, 1, labelPrinter, labelLayout, 1, show) {
        public void dispose() {
          btnReprintLabel.setEnabled(true);
          IDCodeField.setEditable(true);
          IDCodeField.setEnabled(true);
          IDCodeField
              .requestFocusInWindow();
          super.dispose();
        }
      };

    } catch (Exception ex) {
      obvatia.util.ExceptionHandler.handleWithDialog(ex, 
          res.getString("Cannot_retrieve_label"));
    }
  }

  /**
   * Shared listener for the count and CPL windows; closing either returns focus to the ID code
   * field.
   */
  public class MyWindowListener extends java.awt.event.WindowAdapter {

    public void windowOpened(java.awt.event.WindowEvent e) {
    }

    public void windowClosed(java.awt.event.WindowEvent e) {
      IDCodeField.requestFocus();
    }

    public void windowDeactivated(java.awt.event.WindowEvent e) {
    } 
  }
  public class WithdrawalAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
      actionWithdrawal();
    }    
  }

  /**
   * Withdraws the current item through the server by its primary id; a failure is shown with the
   * withdrawal error text, and the display is not changed.
   */
  public void actionWithdrawal() {
    try {
      ProxyAppServer.getInstance().getScanMgr().withdrawalFromOutscanSortBatch(
          uniqueItemScanInfo.getPrimaryID());
    } catch (Exception ex) {
      obvatia.util.ExceptionHandler.handleWithDialog(ex, res.getString("msgCould_not_do_witdhraw"));
    }
  }
  
}
