/*
 * Builds the work-order wizard dialog: it loads plant module flags and system settings, lays out
 * customer, wearer, stockroom, date, reason-code, priority and delivery options, and on OK
 * validates them and starts work-order generation. Normal generation copies the form values into a
 * GenerateWorkOrderRunnable that runs on a single-thread executor. Under central stock, a
 * WorkOrderProcessingStockRoomForm first lets the user review a stockroom per inventory line. Once
 * a setReplacementRenewal overload has put the form in replacement/renewal mode, actionOk instead
 * passes the same values to whichever calling screen was registered. Stockroom, requested date,
 * expected delivery date and available stock are recomputed from the selected stockroom, the
 * reason code and the wearer inventories, which are kept in a static list shared by every instance
 * of the dialog.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.QuantityOrderedDTO;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.forms.scan.CheckPointScanForm;
import obvatia.forms.scan.GarmentPerWearerTable;
import obvatia.forms.scan.JIssueGarments;
import obvatia.forms.scan.JOutscanSortBatch2;
import obvatia.forms.scan.JReturnToStock;
import obvatia.forms.scan.JUniqueItem;
import obvatia.forms.scan.RagReasonComboBox;
import obvatia.forms.scan.RepairScanForm;
import obvatia.models.garment.ReasonCodeComboModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class GenerateWorkOrderForm extends ABSSelectionDialog
{
  /**
   * Bundle WorkOrder_Res, loaded in initializeMainPanel; every label, radio text and message of
   * the dialog comes from it, so it must exist before any widget or inner radio-group model is
   * built.
   */
  ABSResourceBundle res;
  /**
   * Bundle StockRoom_Res; only read for the stockroom level texts, whose keys are
   * "defaultstockroomlevel" followed by the level number.
   */
  ABSResourceBundle resStockRoom;
  /**
   * Wearer the orders are for; null when generating for a whole customer, and replaced by
   * fillValuesForReplacementRenewal in replacement mode.
   */
  Wearer  wearer;
  JGenerationProgress progressDlg;
  /**
   * Handed unchanged to the GenerateWorkOrderRunnable in generateWorkorderProcess.
   */
  private ABSProcessListener processListener;
  JLabel lblCustomer;
  JLabel lblWearer;
  JABSRedisplayField txtCustomer;
  JABSRedisplayField txtWearer;


  JLabel lblCustomerReference;
  JABSStringTextField txtCustomerReference;
  private JLabel lblWorkOrderReference;
  private WorkOrderReferenceNumberComboBox cmbWOReference;
  
  JLabel lblOrderedByCustomer;
  JLabel lblRequestedDate;
  JLabel lblExpectedDate;
  JABSDateField dfOrderedByCustomer;
  private JABSDateFieldDelivery dfRequestedDate;
  private JABSDateFieldDelivery dfExpectedDate;
  /**
   * Expected date read back from the stock review form after the user closes it, then passed to
   * the runnable.
   */
  Date expectedDate;
  private JLabel lblReasonCode;
  ReasonCodeComboBox cmbReasonCode;

  JLabel lblRagReasonCode;
  RagReasonComboBox cmbRagReasonCode;
  
  JLabel lblReasonCodeFreeOfCharge;
  ReasonCodeComboBox cmbReasonCodeFreeOfCharge;

  JABSCheckBox cbAllowPhasedDelivery;
  JABSCheckBox cbPrintWorkOrders;
  ABSRBBtnGroup rbDeliverFrom;

  boolean generateNotFreeInventory;
  boolean generateFreeInventory;
  boolean allowFreeInventory;
  boolean replaceWearerInventory;
  Frame parentFrame;

  ABSRBBtnGroup rbMakeReservation;
  /**
   * Value of the WORKORDERRESERVATION setting; generateWorkorderProcess reserves stock when it is
   * 1 and lets the rbMakeReservation radios decide when it is 3.
   */
  int workOrderReservationSetting;
  /**
   * Only the wearer-function constructor sets this; it travels to the runnable together with
   * wearerFunctionID and productID.
   */
  boolean fromWearerFunction = false;
  long wearerFunctionID;
  /**
   * Besides the constructor value, displayDefaultDeliveryDate fills this from the unique item when
   * it is still 0 or negative, and the value then stays for later calls.
   */
  long productID;


  /**
   * Set by every setReplacementRenewal overload; once true, actionOk routes to
   * replacementRenewalProcess instead of generateWorkorderProcess and validation demands a normal
   * reason code.
   */
  boolean replacementRenewal = false;
  /**
   * The calling screens of replacement mode; replacementRenewalProcess hands the result to the
   * first of these that is non-null, in the order the fields are tested there.
   */
  ReplacementRenewalTable replacementRenewalTable;
  boolean testReplacement;
  JDataEntryDialog replacementRenewalDialog;
  GarmentPerWearerTable garmentPerWearerTable;
  JUniqueItem uniqueItemForm;
  CheckPointScanForm checkPointForm;
  UniqueItem uniqueItem;
  RepairScanForm repairScanForm;
  UniqueItemNonPool uinp;
  JReturnToStock returnToStockForm;
  JOutscanSortBatch2 outscansortbatchForm;

  JLabel lblActivateReplacementFlag;
  ABSRBBtnGroup rbFlag;
  /**
   * ACTIVATEREPLACEMENTFLAG setting; wherever rbFlag is initialised, a value of 0 is mapped to
   * option 1.
   */
  int settingActivateReplacementFlag;

  /**
   * Static because the static calculateDefaultDeliveryDate passes it to the delivery manager; it
   * is reloaded by each instance's getModulesAndSystemSettings.
   */
  static int defaultRequestedDeliveryDays;
  static int settingNUMBEROFPREWASHDAYS;
  
  JLabel lblRemark;    
  JABSStringTextField txtRemark;

  JLabel lblActualStock;
  JABSRedisplayField txtActualStock;
    
  JLabel lblStockroomPriority;
  JABSRedisplayField txtStockroomPriority;
    
  JLabel lblStockroomLevel;
  JABSRedisplayField txtStockroomLevel;
  
  
  /**
   * Loaded from the same MAG module check as hasMAG, in its own try block.
   */
  boolean hasStockRoom;
  /**
   * DETERMINESTARTRENT setting; only when it is above 0 are the start-rent combo and date field
   * created, so every use of them is guarded by this value.
   */
  int determineStartRent;
  int startRentReplacement;
  /**
   * WORKORDERREFERENCE setting; when it is 1 the customer reference is pre-filled by
   * getCustomerReference.
   */
  int workOrderReference;
  JLabel lblStartRent;
  JABSOptionsComboBox cmbStartRent;
  JLabel lblStartDateRent;
  JABSDateField txtStartDateRent;
  boolean fromWearer;
  Customer customer;
  /**
   * Static, so every open instance shares one list; each constructor, and the stock review form's
   * result in actionOk, replace it for all of them, and the static getMinimumFutureDate reads it.
   */
  static ArrayList wearerInventories;
  /**
   * Reason code seen by the last actionReasonCode call; the reason-code listener compares codes
   * with it to decide whether the stockroom question may be asked again.
   */
  private ReasonCode previousRC = null;
  private JLabel lblProcessingStockroom;
  protected StockRoomComboBox cmbStockRoom;
  private boolean btnOkPressed;
  private int settingRagAfterReplacement;
  private String settingReplagementRagReasonCode;
  private String logForScreen;
  private boolean hasCentralStock;
  private boolean hasEXTENDEDCUSTOMERSERVICE;
  private JABSCheckBox cbExpressOrder;
  WorkOrderProcessingStockRoomForm stockForm;
  /**
   * Decides whether option 1 of the activate-replacement radios can be chosen.
   */
  private boolean enableNow;
  private String settingReplacementReasonCodeWow;
  protected JABSOKButton btnOkAndIssue;
  private boolean displayStockForm;
  private JLabel lblPriority;
  private OrderPriorityComboBox cmbPriority;
  /**
   * From the user profile; only users with this right can change the preselected priority.
   */
  private boolean mayChargePriorityWO;
  /**
   * Set at construction, unlike replacementRenewal; it drives the stockroom priority/level
   * display, the replacement default priority and several stockroom defaults.
   */
  private boolean doReplacementRenewal;
  private boolean hasFIXEDWEREFERENCE;
  private boolean hasMAG;
  private boolean setReasonCodeFreeInventorySetting;
  private String settingReasonCodeFreeInventory;
  /**
   * ID of the REASONCODEFREEINVENTORY reason code, or -1 when the lookup failed; checkReasonCode
   * rejects a negative value.
   */
  private long reasonCodeFreeInventoryId;
  private boolean isEUTdatabase;
  private int ssWorkOrderReservation;
  private long businessUnitID;

  /**
   * Return values of getDifCircMethod: no choice needed, cancelled, replace up to maximum
   * inventory, replace up to circulation inventory.
   */
  public static final int RES_NOT_APPLICABLE = 0;
  public static final int RES_CANCEL = -1;
  public static final int RES_MAX_INV = 1;
  public static final int RES_CIRC_INV = 2;

  /**
   * Makes actionReasonCode ask its overwrite-stockroom question at most once; it is cleared when
   * the reason code changes, the stockroom changes or the dialog is cancelled.
   */
  private boolean changeStockRoomMsgDisplayed = false;
  private boolean hasSalesForce;
  private int opportunityIDMAXLength;
  private int opportunityIDNULLAllowed;
  JLabel lblOpportunityID;

  JABSStringTextField txtOpportunityID;
  /**
   * Set by refreshAndEnableStockRoomCombobox from the chosen default stockroom; while true,
   * actionReasonCode does not offer to swap stockrooms.
   */
  private boolean isFixedStockroom = false;
  private JABSCheckBox cbCreateWoPerInventoryLine;
  /**
   * True when CREATEWORKORDERPERINVENT is not used at its default; then the checkbox is left out
   * of the layout and settingWoPerInventory applies directly.
   */
  boolean fixedSettingWoPerInventory;
  boolean settingWoPerInventory;
  /**
   * Stockroom whose priority and level texts are on screen; the stockroom listener rewrites those
   * texts only when a different stockroom is picked.
   */
  private long previousStockroomID = -1;
  private StockRoom currentStockroom;
  private boolean hasPSPOOS;
  private boolean ssUseDepDaysInWOReqDateCalc;
  /**
   * True when DEFAULTWORKORDERDELFROM is not used at its default, which disables both
   * delivery-from radios; settingDeliveryFrom holds the option to preselect.
   */
  boolean fixedSettingDeliveryFrom = false;
  int settingDeliveryFrom = 2;
  boolean isRouteObligated = false;
  int defaultStartRent = 1;
  /**
   * True when the wearer inventories span more than one distribution point (see
   * setAttributesWhenSingleDistributionPoint); the requested date is then replaced by
   * ABSUtil.getABSMaxDate() when generating.
   */
  private boolean multipleWorkOrdersCreated;
  private boolean calledFromExtendedWearerSearch = false;

  public GenerateWorkOrderForm(Frame p_frame,
                               Wearer p_wearer,
                               boolean allowFreeOfCharge,
                               long wearerFunctionID,
                               long productID) throws Exception
  {
    // Delegates with both inventory kinds generated, no listener, not modal, not from a wearer, no
    // customer or inventory list (so the shared static list becomes null), "Now" enabled and the
    // stock review form on.
    this(p_frame,
         p_wearer,
         null,
         true,
         true,
         allowFreeOfCharge,
         false,
         false,
         null,
         null,
         false,
         null,
         false,
         null,
         true,
         false,
         true);
    // Set after the chained constructor has finished, so the stockroom and date defaults worked
    // out there ran with wearerFunctionID and productID still 0.
    this.wearerFunctionID = wearerFunctionID;
    this.productID = productID;
    fromWearerFunction = true;
    logForScreen = null;
  }
  public GenerateWorkOrderForm(Frame p_frame) throws Exception
  {
    // Empty non-modal form: no wearer or customer, only chargeable inventory, no free-of-charge
    // reason code, stock review form on.
    this(p_frame, null,null, true,false, false,false,false,null,null,false,null,false,null,true,false,true);    
  }
  public GenerateWorkOrderForm(Frame p_frame,
                               Wearer p_wearer,
                               ABSProcessListener processListener,
                               boolean generateNotFreeInventory,
                               boolean generateFreeInventory,
                               boolean allowFreeOfCharge)  throws Exception
  {
    // Wearer-based generation: fromWearer is true, replacement of wearer inventory is off and the
    // dialog is not modal.
    this(p_frame,
         p_wearer,
         processListener,
         generateNotFreeInventory,
         generateFreeInventory,
         allowFreeOfCharge,
         false,
         true,
         null,
         null,
         false,
         null,
         false,
         null,
         true,
         false,
         true);
  }

  public GenerateWorkOrderForm(Frame p_frame,
                               Wearer p_wearer,
                               ABSProcessListener processListener,
                               boolean generateNotFreeInventory,
                               boolean generateFreeInventory,
                               boolean allowFreeOfCharge, 
                               boolean replaceWearerInventory,
                               boolean fromWearer,
                               Customer customer,
                               ArrayList wearerInventieries,
                               boolean modal,
                               ReasonCode reasonCode,
                               boolean doReplacementRenewalAtInit,
                               JReturnToStock returnToStockForm,
                               boolean enableNow,
                               boolean fromMaintainUniqueItem,
                               boolean displayStockForm)  throws Exception
  {
    // Adds doReplacementRenewal as false to the full parameter list.
    this(p_frame,
         p_wearer,
         processListener,
         generateNotFreeInventory,
         generateFreeInventory,
         allowFreeOfCharge,
         replaceWearerInventory,
         fromWearer,
         customer,
         wearerInventieries,
         modal,
         reasonCode,
         doReplacementRenewalAtInit,
         returnToStockForm,
         enableNow,
         fromMaintainUniqueItem,
         displayStockForm,
         false);
  }
  
  public GenerateWorkOrderForm(Frame p_frame,
                               Wearer p_wearer,
                               ABSProcessListener processListener,
                               boolean generateNotFreeInventory,
                               boolean generateFreeInventory,
                               boolean allowFreeOfCharge, 
                               boolean replaceWearerInventory,
                               boolean fromWearer,
                               Customer customer,
                               ArrayList wearerInventieries,
                               boolean modal,
                               ReasonCode reasonCode,
                               boolean doReplacementRenewalAtInit,
                               JReturnToStock returnToStockForm,
                               boolean enableNow,
                               boolean fromMaintainUniqueItem,
                               boolean displayStockForm,
                               boolean doReplacementRenewal) throws Exception
  {
    // Adds setReasonCodeFreeInventorySetting as false.
    this(p_frame,
         p_wearer,
         processListener,
         generateNotFreeInventory,
         generateFreeInventory,
         allowFreeOfCharge, 
         replaceWearerInventory,
         fromWearer,
         customer,
         wearerInventieries,
         modal,
         reasonCode,
         doReplacementRenewalAtInit,
         returnToStockForm,
         enableNow,
         fromMaintainUniqueItem,
         displayStockForm,
         doReplacementRenewal, 
         false);
  }

  public GenerateWorkOrderForm(Frame p_frame,
          Wearer p_wearer,
          ABSProcessListener processListener,
          boolean generateNotFreeInventory,
          boolean generateFreeInventory,
          boolean allowFreeOfCharge, 
          boolean replaceWearerInventory,
          boolean fromWearer,
          Customer customer,
          ArrayList wearerInventieries,
          boolean modal,
          ReasonCode reasonCode,
          boolean doReplacementRenewalAtInit,
          JReturnToStock returnToStockForm,
          boolean enableNow,
          boolean fromMaintainUniqueItem,
          boolean displayStockForm,
          boolean doReplacementRenewal, 
          boolean setReasonCodeFreeInventorySetting) throws Exception
  {
   // Delegates with calledFromExtendedWearerSearch false.
   this(p_frame,
         p_wearer,
         processListener,
         generateNotFreeInventory,
         generateFreeInventory,
         allowFreeOfCharge, 
         replaceWearerInventory,
         fromWearer,
         customer,
         wearerInventieries,
         modal,
         reasonCode,
         doReplacementRenewalAtInit,
         returnToStockForm,
         enableNow,
         fromMaintainUniqueItem,
         displayStockForm,
         doReplacementRenewal, 
         false, 
         false);
  }

  public GenerateWorkOrderForm(Frame p_frame,
          Wearer p_wearer,
          ABSProcessListener processListener,
          boolean generateNotFreeInventory,
          boolean generateFreeInventory,
          boolean allowFreeOfCharge, 
          boolean replaceWearerInventory,
          boolean fromWearer,
          Customer customer,
          ArrayList wearerInventieries,
          boolean modal,
          ReasonCode reasonCode,
          boolean doReplacementRenewalAtInit,
          JReturnToStock returnToStockForm,
          boolean enableNow,
          boolean fromMaintainUniqueItem,
          boolean displayStockForm,
          boolean doReplacementRenewal, 
          boolean setReasonCodeFreeInventorySetting, 
          boolean calledFromExtendedWearerSearch) throws Exception
  {
    super(p_frame,!modal,modal,"");
    this.wearer = p_wearer;
    this.processListener = processListener;
    this.generateNotFreeInventory = generateNotFreeInventory;
    this.generateFreeInventory = generateFreeInventory;
    this.allowFreeInventory = allowFreeOfCharge;
    this.replaceWearerInventory = replaceWearerInventory;
    parentFrame = p_frame;
    this.fromWearer = fromWearer;
    this.customer = customer;
    // Writes the static list, so any other open instance now sees this dialog's inventories.
    GenerateWorkOrderForm.wearerInventories = wearerInventieries;
    this.enableNow = enableNow;
    this.displayStockForm = displayStockForm;
    this.doReplacementRenewal = doReplacementRenewal;
    this.setReasonCodeFreeInventorySetting = setReasonCodeFreeInventorySetting;
    this.calledFromExtendedWearerSearch = calledFromExtendedWearerSearch;
    // These visibility calls run before any customer data is filled, using only the flags already
    // stored above.
    setOpportunityVisibility(fromWearer, doReplacementRenewal);
    setStockroomPriorityAndLevelVisibility(doReplacementRenewal);
    // A wearer without an explicit customer: the stockroom list is rebuilt from the current
    // business unit, or, when opened from the extended wearer search, from every processing
    // business unit of the wearer's customer, which is then also passed along.
    if (customer == null && p_wearer != null)
    {
		List<BusinessUnit> businessUnits = new ArrayList<BusinessUnit>();
		Customer wearerCustomer = null;
		if (!this.calledFromExtendedWearerSearch){
			businessUnits.add(ABSSettings.getCurrentBusinessUnit());			
		} else {
			wearerCustomer = p_wearer.getCustomer();
			businessUnits = ProxyAppServer.getInstance().getBillingMgr().getAllProcessingBUForCustomer(wearerCustomer.getID());
		}
		
      cmbStockRoom.refreshServicedByBUs(businessUnits, wearerCustomer);
      enableAndSelectPhasedDelivery(p_wearer.getCustomer());
      // Without central stock the customer's ordering stockroom is preselected; with central stock
      // the combo is left empty because stockrooms are chosen per inventory line later.
      if (!hasCentralStock)
      {
        cmbStockRoom.setSelectedItem(p_wearer.getCustomer().getOrderingStockRoom());
        currentStockroom = p_wearer.getCustomer().getOrderingStockRoom();
      }
      else
      {
        cmbStockRoom.setSelectedNullItem();
      }
      txtCustomer.setText(String.valueOf(p_wearer.getCustomer().getNumber()),
                          p_wearer.getCustomer().getName());
      dfRequestedDate.setCustomerID(p_wearer.getCustomer().getID());
      // The wearer number is shown only for a saved wearer (ID above 0).
      if (p_wearer.getID() > 0)
      {
        txtWearer.setText(String.valueOf(p_wearer.getWearerNumber()),
                          p_wearer.getFullName());
      }
      if (workOrderReference == 1)
      {
        txtCustomerReference.setText(getCustomerReference(p_wearer.getCustomer().getNumber()));
      }
    }
    // A customer was passed: its data wins over the wearer's, and the wearer field shows the
    // single wearer or the text "<Multiple>".
    if (customer != null)
    {
      enableAndSelectPhasedDelivery(customer);
      txtCustomer.setText(String.valueOf(customer.getNumber()),
                          customer.getName());
      dfRequestedDate.setCustomerID(customer.getID());
      if (p_wearer != null)
      {
        txtWearer.setText(String.valueOf(p_wearer.getWearerNumber()), p_wearer.getFullName());
      }
      else
      {
        txtWearer.setText("<Multiple>");
      }
      // From here on p_wearer is null, so every later branch keyed on p_wearer falls through to
      // its customer branch; this.wearer still holds the wearer.
      p_wearer = null; // work orders are generated for the whole customer
      if (workOrderReference == 1)
      {
        txtCustomerReference.setText(getCustomerReference(customer.getNumber()));
      }
      if (!hasCentralStock)
      {
        cmbStockRoom.setSelectedItem(customer.getOrderingStockRoom());
        currentStockroom = customer.getOrderingStockRoom();
      }
    }
    // Free-of-charge reason code: removed from the panel when not allowed at all, disabled and
    // cleared when free inventory is not generated.
    if (!allowFreeOfCharge)
    {
      mainPanel.remove(lblReasonCodeFreeOfCharge);
      mainPanel.remove(cmbReasonCodeFreeOfCharge);
      cmbReasonCodeFreeOfCharge.setSelectedItem(null);
    }
    else if (!generateFreeInventory)
    {
      cmbReasonCodeFreeOfCharge.setEnabled(false);
      cmbReasonCodeFreeOfCharge.setSelectedItem(null);
    }
    // The combo is mandatory exactly when it is still enabled, so the two cases above make it
    // optional.
    cmbReasonCodeFreeOfCharge.setNotNull(cmbReasonCodeFreeOfCharge.isEnabled());

    if (!generateNotFreeInventory)
    {
      cmbReasonCode.setEnabled(false);
      cmbReasonCode.setSelectedItem(null);
    }
    cmbReasonCode.setNotNull(cmbReasonCode.isEnabled());
    
    // Dates are set only when there is a wearer or customer; the expected delivery date is used
    // when shouldDisplayExpectedDeliveryDate holds, which also needs a non-empty inventory list
    // and a selected stockroom.
    if (p_wearer != null || customer != null)
    {
    	if (shouldDisplayExpectedDeliveryDate()){
    		displayExpectedDeliveryDate(p_wearer != null && p_wearer.getCustomer() != null ? p_wearer.getCustomer() : customer, p_wearer);
    		// Under central stock outside replacement, the requested date is blanked and locked
    		// because it comes back from the stock review form in actionOk.
    		if (hasCentralStock && !replacementRenewal){
    			dfRequestedDate.setDate(null);
    			dfRequestedDate.setEnabled(false);
    		}	else {
    			dfRequestedDate.setDate(dfExpectedDate.getSQLDate());
    		}
    	} else {
    		displayDefaultDeliveryDate(p_wearer != null && p_wearer.getCustomer() != null ? p_wearer.getCustomer() : customer, p_wearer);	    			
    	}
    }
    // Brings the reservation radios in line with the preselected delivery-from option.
    actionDeliveryFrom();

    // Replacing wearer inventory narrows the reason codes to the criteria refreshReasonCode(false,
    // ...) uses, without its forCentralStockRoom condition.
    if(replaceWearerInventory)
    {
      SelectionCriteria sc  = new SelectionCriteria();
      sc.addCondition("garmentReason",1,"Y",9);
      sc.addCondition("invoiceAdjustment",2,Integer.valueOf(1),9);
      sc.addCondition("inventoryTrigger",1,Integer.valueOf(6),9);
      cmbReasonCode.refresh(sc);
    }
        // Available stock is shown only with the MAG module or in replacement renewal.
        if (!hasMAG && !doReplacementRenewal)
        {
            lblActualStock.setVisible(false);
            txtActualStock.setVisible(false);
        }
    // Start-rent fields are kept only for wearer-based generation; the guard on determineStartRent
    // matters because otherwise these widgets were never created.
    if ((!fromWearer) && (determineStartRent > 0))
    {
	lblStartRent.setVisible(false);
	cmbStartRent.setVisible(false);
	lblStartDateRent.setVisible(false);
	txtStartDateRent.setVisible(false);
    }
    
    // Without central stock and no stockroom chosen yet, the highest-priority stockroom of the
    // customer's default business unit is selected.
    if (!hasCentralStock)
    {
      if (cmbStockRoom.getSelectedItem() == null)
      {
        try
        {
          if (((p_wearer != null) && (p_wearer.getCustomer() != null)) && (p_wearer.getCustomer().getDefaultBU() != null))
          {
            currentStockroom = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomHighestPriorityForBU(p_wearer.getCustomer().getDefaultBU().getID());
            cmbStockRoom.setSelectedItem(currentStockroom);
          }
          else if ((customer != null) && (customer.getDefaultBU() != null))
          {
            currentStockroom = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomHighestPriorityForBU(customer.getDefaultBU().getID());
            cmbStockRoom.setSelectedItem(currentStockroom);
          }
        }
        catch (Exception ex)
        {
          ExceptionHandler.handle(ex);
        }
      }
    }
    else
    {
    	// Central stock in replacement renewal: the first inventory line is reloaded from the
    	// server so product, size and finishing method are complete, then its default stockroom is
    	// selected with no reason code (-1).
    	if (doReplacementRenewal && (wearerInventieries != null && wearerInventieries.size() >= 1))
    	{
    		if (wearerInventieries.size() > 1)
    		{
          setStockroomPriorityAndLevelVisibility(doReplacementRenewal);
    		}
          WearerInventory wi = (WearerInventory) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(((WearerInventory)wearerInventieries.get(0)).getID(), WearerInventory.class);
          if ((wi.getWearerEmployment() != null) && (wi.getWearerEmployment().getWearer() != null) && (wi.getWearerEmployment().getWearer().getCustomer() != null))
          {
            refreshAndEnableStockRoomCombobox(wi.getWearerEmployment().getWearer().getCustomer().getID(), wi.getProduct().getCode(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(), -1, true);
          }
        }
        else if ((wearerInventieries != null) && (wearerInventieries.size() > 1))
        {
          cmbStockRoom.setEnabled(false);
          setStockroomPriorityAndLevelVisibility(false);
        }
    }
      
    // Last stockroom fallback, tried whether or not central stock is on.
    if (cmbStockRoom.getSelectedItem() == null)
    {
       try
       {
         long crtStockroomID = -1;
         if ((p_wearer != null) && (p_wearer.getCustomer() != null) && (p_wearer.getCustomer().getDefaultBU() != null))
         {
           currentStockroom = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomHighestPriorityForBU(p_wearer.getCustomer().getDefaultBU().getID());
           crtStockroomID = currentStockroom != null ? currentStockroom.getID() : -1; 
           if (doReplacementRenewal)
           {
        	   // Priority 11 with level text 0 matches the 11 - level rule of
        	   // refreshAndEnableStockRoomCombobox for a level of 0.
        	   txtStockroomPriority.setText(String.valueOf(11));
        	   txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel0"));
        	   previousStockroomID = crtStockroomID;
           }
         }
         else if ((customer != null) && (customer.getDefaultBU() != null))
         {
           currentStockroom = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomHighestPriorityForBU(customer.getDefaultBU().getID());
           cmbStockRoom.setSelectedItem(currentStockroom);  
           if (doReplacementRenewal)
           {
        	   txtStockroomPriority.setText(String.valueOf(11));
        	   txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel0"));
        	   previousStockroomID = crtStockroomID;
           }
         }
       }
       catch (Exception ex1)
       {
    	   ExceptionHandler.handle(ex1);
       }    	
    }  
    

    // Lets a return-to-stock caller open the dialog straight in replacement mode.
    if(doReplacementRenewalAtInit)
      setReplacementRenewal(returnToStockForm,customer, this.wearer, reasonCode);

    // Without central stock, if nothing is selected yet the first stockroom in the list is taken.
    if (!hasCentralStock)
    {
      if ((cmbStockRoom.getSelectedItem() == null) && (cmbStockRoom.getItemCount() > 0))
      {
        cmbStockRoom.setSelectedItem((StockRoom)cmbStockRoom.getItemAt(0));
        currentStockroom = (StockRoom)cmbStockRoom.getItemAt(0);
      }
    }
    rbFlag.getRBButton(1).setEnabled(enableNow);  
    // The OK-and-issue button is only offered when opened from maintaining a unique item.
    btnOkAndIssue.setVisible(fromMaintainUniqueItem);
    
    // The default priority is preselected even when the user may not change it.
    cmbPriority.setEnabled(mayChargePriorityWO);
    cmbPriority.setSelectedItem(getDefaultPriority());
    setPriorityBgColor();
    // With the FIXEDWOREFERENCE module the reference list is loaded for the resolved customer (-1
    // when none) and left without a selection.
    if (hasFIXEDWEREFERENCE)
    {
    	Customer cust = p_wearer != null && p_wearer.getCustomer() != null ? p_wearer.getCustomer() : customer;
	    cmbWOReference.refresh(cust != null? cust.getID() : -1, true);
	    cmbWOReference.setSelectedNullItem();
    }
    if (!fixedSettingWoPerInventory)
    {
        cbCreateWoPerInventoryLine.setSelected(settingWoPerInventory);
    }
    // The expected date row is hidden under central stock unless in replacement renewal.
    if (hasEXTENDEDCUSTOMERSERVICE)
    {
    	lblExpectedDate.setVisible(! hasCentralStock || doReplacementRenewal); 
    	dfExpectedDate.setVisible( ! hasCentralStock || doReplacementRenewal );    	
    }
    // For a modal dialog, Swing's setVisible(true) blocks until the dialog closes, so the
    // constructor returns only after the user has finished.
    if (modal)
    	setVisible(true);
  }

/**
 * Shows or hides the stockroom priority and level labels and fields together.
 */
protected void setStockroomPriorityAndLevelVisibility(boolean visible)
{ 	
	lblStockroomPriority.setVisible(visible);
	txtStockroomPriority.setVisible(visible);
	lblStockroomLevel.setVisible(visible);
	txtStockroomLevel.setVisible(visible);
}

protected void setOpportunityVisibility(boolean fromWearer, boolean doReplacementRenewal)
{
	// The opportunity field exists only with the SALESFORCE module, so it is touched only then; it
	// is shown for wearer-based generation outside replacement renewal.
	if (hasSalesForce){
		txtOpportunityID.setVisible(fromWearer && !doReplacementRenewal);
		lblOpportunityID.setVisible(fromWearer && !doReplacementRenewal);
	}
}

protected void getModulesAndSystemSettings()
{
	// Each lookup has its own try block, so one failing setting keeps its default and does not
	// stop the others; the first block is the exception, where one failure leaves the remaining
	// flags of that block at false.
	hasCentralStock = false;
	hasFIXEDWEREFERENCE = false;
	isEUTdatabase = false;
    try
    {
    	hasCentralStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CENTRALSTOCK");
    	hasEXTENDEDCUSTOMERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"EXTENDEDCUSTOMERSERVICE");   	
    	hasFIXEDWEREFERENCE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"FIXEDWOREFERENCE");
    	hasMAG = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"MAG");
    	isEUTdatabase = CustomerCode.EUT.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    	ssUseDepDaysInWOReqDateCalc=ProxyAppServer.getInstance().getBooleanSettingValue("USEDEPDAYSINWOREQDATECALC");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }

    try
    {
      mayChargePriorityWO = ProxyAppServer.getInstance().getSysUserProfile().isMayChangePriorityForWO();
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    // Each setting is reset to its default before the lookup so a failing call leaves a known
    // value instead of one from an earlier call.
    determineStartRent = 0;
    try
    {
      determineStartRent = ProxyAppServer.getInstance().getIntegerSettingValue("DETERMINESTARTRENT");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    settingRagAfterReplacement = 0;
    try
    {
      settingRagAfterReplacement = ProxyAppServer.getInstance().getIntegerSettingValue("RAGAFTERREPLACEMENT");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    settingReplagementRagReasonCode = " ";
    try
    {
      settingReplagementRagReasonCode = ProxyAppServer.getInstance().getStringSettingValue("REPLACEMENTRAGREASON");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    startRentReplacement = 0;
    try
    {
      startRentReplacement = ProxyAppServer.getInstance().getIntegerSettingValue("STARTRENTREPLACEMENT");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    settingReplacementReasonCodeWow = "";
    try
    {
      settingReplacementReasonCodeWow = ProxyAppServer.getInstance().getStringSettingValue("REPLACEMENTREASONCODEWOW");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
    try
    {  
    	// Read per plant; a failure is swallowed and the field stays null.
    	settingReasonCodeFreeInventory = (String)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(),
    			"REASONCODEFREEINVENTORY");
    }
    catch (Exception ex)
    {
      
    }
    try
    {
        hasStockRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"MAG");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handle(ex);
    }

    try
    {
        workOrderReservationSetting = ProxyAppServer.getInstance().getIntegerSettingValue("WORKORDERRESERVATION");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handle(ex);
    }
    fixedSettingWoPerInventory = false;
    settingWoPerInventory = false;
    try
    {
        // A setting not used at its default is treated as fixed, which hides the matching checkbox
        // in the layout.
        fixedSettingWoPerInventory = !ProxyAppServer.getInstance().isSettingUsedAsDefault("CREATEWORKORDERPERINVENT");
        settingWoPerInventory = ProxyAppServer.getInstance().getBooleanSettingValue("CREATEWORKORDERPERINVENT");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handle(ex);
    }
    try
    {
        hasSalesForce = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SALESFORCE");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        hasSalesForce = false;
    }
    try
    {
        opportunityIDMAXLength = ProxyAppServer.getInstance().getIntegerSettingValue("OPPORTUNITYIDMAXLENGTH");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        // Fallbacks used when the settings cannot be read: a 12-character opportunity ID, not
        // mandatory.
        opportunityIDMAXLength = 12;
    }
    try
    {
        opportunityIDNULLAllowed = ProxyAppServer.getInstance().getIntegerSettingValue("OPPORTUNITYIDNULLALLOWED");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        opportunityIDNULLAllowed = 0;
    }
    try
    {
        isRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
    }
    catch (Exception ex)
    {
        ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        isRouteObligated = false;
    }
    try
    {
        defaultStartRent = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTSTARTRENT");
    }
    catch (Exception ex)
    {
    	ExceptionHandler.handle(ex);
    }
    try
    {
  	   // Same fixed-or-default pattern as CREATEWORKORDERPERINVENT, here for the delivery-from
  	   // radios.
  	   fixedSettingDeliveryFrom =  !ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTWORKORDERDELFROM");
       settingDeliveryFrom=ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTWORKORDERDELFROM");
    } 
    catch (Exception ex)
    {
    	ExceptionHandler.handle(ex);
    }
    workOrderReference = 0;
    try
    {
      workOrderReference = ProxyAppServer.getInstance().getIntegerSettingValue("WORKORDERREFERENCE");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      workOrderReference = 0;
    }
    
    // Reads WORKORDERRESERVATION a second time into a separate field with default 1; only
    // shouldDisplayExpectedDeliveryDate uses this copy.
    ssWorkOrderReservation = 1;
    try
    {
    	ssWorkOrderReservation = ProxyAppServer.getInstance().getIntegerSettingValue("WORKORDERRESERVATION");
    }catch(Exception ex)
    {
    	ExceptionHandler.handle(ex);
    }
    
	try
	{
		hasPSPOOS=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
	}
	catch (Exception e)
	{
		hasPSPOOS=false;
		ExceptionHandler.handleWithLogOnly(e, "");
	}
	defaultRequestedDeliveryDays = 0;
	try
	{
	  defaultRequestedDeliveryDays = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTREQUESTEDDELDAYS");
	}
	catch (Exception ex)
	{
	  ExceptionHandler.handle(ex);
	  defaultRequestedDeliveryDays = 0;
	}
	settingNUMBEROFPREWASHDAYS = 0;
	try
	{
	  settingNUMBEROFPREWASHDAYS = ProxyAppServer.getInstance().getIntegerSettingValue("NUMBEROFDAYSFORPREWASH");
	}
	catch (Exception ex)
	{
	  ExceptionHandler.handle(ex);
	  settingNUMBEROFPREWASHDAYS = 0;
	}

    
    // Default 1 is kept if the setting cannot be read.
    settingActivateReplacementFlag = 1;
    try{
    	settingActivateReplacementFlag = ProxyAppServer.getInstance().getIntegerSettingValue("ACTIVATEREPLACEMENTFLAG");
    }
    catch(Exception ex){
    	ExceptionHandler.handle(ex);
    }

}


  private void enableAndSelectPhasedDelivery(Customer localCustomer)
  {
    // PhasedDeliveryWO 1 preselects phased delivery, 2 locks the checkbox, other values and a null
    // customer leave it untouched.
    if (localCustomer != null)
    {
    	
      if(localCustomer.getPhasedDeliveryWO() == 1)
          cbAllowPhasedDelivery.setSelected(true);
      else
          if(localCustomer.getPhasedDeliveryWO() == 2)
              cbAllowPhasedDelivery.setEnabled(false);
    }
  }
  public void actionCancel()
  {
    // Besides closing, the flag is reset so the next open asks the stockroom question again, and a
    // return-to-stock caller gets its rag() call.
    super.actionCancel();
    changeStockRoomMsgDisplayed = false;
    if (returnToStockForm != null)
    {
        returnToStockForm.rag();
    }
  }

  public static void printWorkOrders(List<WorkOrder> workOrders)
  {
    // Null or empty input prints nothing.
    if ((workOrders == null) || (workOrders.size() == 0)) return;
    try
    {
        ReportEngineNew ren = new ReportEngineNew("WorkOrder.rpt");
        Language language = null;
        // The report language is the user's language when it translates descriptions, otherwise
        // the plant's language, reloaded by ID so its code is available.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription())
        	language = ABSSettings.getCurrentLanguage();
        else
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        
        language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
        genericLoad(language.getID(),Language.class);
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        // Each work order ID is stored on the server as a ReportParam under one report-run ID, and
        // the report receives only that ID.
        ArrayList parameters = new ArrayList();
        ReportParam rp = null;
        for (int i = 0; i < workOrders.size(); i++)
        {
          WorkOrder wo = workOrders.get(i);
          rp = new ReportParam(wo.getID());
          parameters.add(rp);
        }

        long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().
                                            createReportParams(parameters);
        ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch (Exception ex)
      {
        ExceptionHandler.handle(ex);
      }
    }
/**
 * Refreshes the reason codes depending on whether the department(s) allow only rent or only sales items.
 */
public void resetReasonCode(boolean multipleDepartments)
{
    // Only the EUT database narrows the list this way; the department value comes from the server
    // for several employments or from the first line's department for one.
    if (!isEUTdatabase)
    {
        return;
    }

    // Stays 0 when no department value can be found, which keeps the base criteria below.
    int onlyRentOrSalesItems = 0;
    WearerInventory wi = wearerInventories != null ? (WearerInventory)wearerInventories.get(0) : null;
    if(wearerInventories == null)
      return;
    if (multipleDepartments)
    {
        Iterator it = wearerInventories.iterator();
        ArrayList wearerEmpIDs = new ArrayList();
        while (it.hasNext())
        {
            WearerInventory w = (WearerInventory) it.next();
            wearerEmpIDs.add(Long.valueOf(w.getWearerEmployment().getID()));
        }

        try
        {
            onlyRentOrSalesItems = ProxyAppServer.getInstance().getGarmentMgr().getOnlyRentOrSalesItemForDepartment(wearerEmpIDs);
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    } else
    {
        if (wi != null && wi.getWearerEmployment() != null &&
                wi.getWearerEmployment().getDistributionPoint() != null && wi.getWearerEmployment().getDistributionPoint().getDepartment() != null)
        {
            onlyRentOrSalesItems = wi.getWearerEmployment().getDistributionPoint().getDepartment().getOnlyRentOrSalesItems();
        } else if (wi != null && wi.getWearerEmployment() != null && wi.getWearerEmployment().getID() > 0)
        {
            try
            {
                ArrayList a = new ArrayList();
                a.add(Long.valueOf(wi.getWearerEmployment().getID()));
                onlyRentOrSalesItems = ProxyAppServer.getInstance().getGarmentMgr().getOnlyRentOrSalesItemForDepartment(a);
            } catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }
    }
    // With several departments a value of -1 empties the reason-code list entirely.
    if (multipleDepartments && onlyRentOrSalesItems == -1)
    {
        cmbReasonCode.removeAllItems();
        return;
    }
    SelectionCriteria sc  = new SelectionCriteria();
    sc.addCondition("garmentReason",1,"Y",9);
    sc.addCondition("invoiceAdjustment",2,Integer.valueOf(1),9);
    sc.addCondition("inventoryTrigger",2,Integer.valueOf(4),9);
    sc.addCondition("inventoryTrigger",2,Integer.valueOf(5),9);
    sc.addCondition("forCentralStockRoom",1,"Y",9);
    // Value 2 adds a further excluded trigger; value 3 drops the two trigger exclusions and
    // requires that trigger instead.
    if (onlyRentOrSalesItems == 2)
        sc.addCondition("inventoryTrigger", 2, Integer.valueOf(9), 9);
    else if (onlyRentOrSalesItems == 3)
    {
            sc.removeCondition("inventoryTrigger",2,Integer.valueOf(4),9);
            sc.removeCondition("inventoryTrigger",2,Integer.valueOf(5),9);
            sc.addCondition("inventoryTrigger",1,Integer.valueOf(9),9);
    }

    cmbReasonCode.refresh(sc);

}
  public void initializeMainPanel() throws Exception
  {
    res = ABSResourceBundle.getBundle("WorkOrder_Res");
    resStockRoom = ABSResourceBundle.getBundle("StockRoom_Res");
    setTitle(res.getString("titleWork_Order_Wizard"));
    // Settings must be loaded first because the flags decide which widgets are created and which
    // rows are laid out.
    getModulesAndSystemSettings();


    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblWearer = new JLabel();
    lblWearer.setText(res.getString("lblWearer_Text"));
    txtWearer = new JABSRedisplayField();
    txtWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblCustomerReference = new JLabel();
    lblCustomerReference.setText(res.getString("lblCustomerReference_Text"));
    txtCustomerReference = new JABSStringTextField();
    txtCustomerReference.setNoOfChars(30);
    txtCustomerReference.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCustomerReference.setLabelFor(txtCustomerReference);


	if (hasFIXEDWEREFERENCE)
	{
	  lblWorkOrderReference = new JLabel(res.getString("lblWorkOrderReference"));
	  cmbWOReference = WorkOrderReferenceNumberComboBox.createComboBox();
	  cmbWOReference.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	  lblWorkOrderReference.setLabelFor(cmbWOReference);      
	}
    
    
    
    lblOrderedByCustomer = new JLabel();
    lblOrderedByCustomer.setText(res.getString("lblOrderedByCustomer_Text"));
    dfOrderedByCustomer = new JABSDateField();
            // Changing the ordered date recomputes available stock, since product conversions are
            // accepted only from their start date onward.
            dfOrderedByCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                calculateAvailableStockForDisplay(false);
            }
        });
    lblOrderedByCustomer.setLabelFor(dfOrderedByCustomer);

    lblRequestedDate = new JLabel();
    lblRequestedDate.setText(res.getString("lblRequestedDate_Text"));
    dfRequestedDate = new JABSDateFieldDelivery();
    dfRequestedDate.setGarmentVisitDaysOnly(true);
    lblRequestedDate.setLabelFor(dfRequestedDate);
    dfRequestedDate.setCheckStops(isRouteObligated);
    
    lblExpectedDate = new JLabel();
    lblExpectedDate.setText(res.getString("lblExpectedDeliveryDate"));
    dfExpectedDate = new JABSDateFieldDelivery();
    dfExpectedDate.setGarmentVisitDaysOnly(true);
    dfExpectedDate.setEnabled(false);
    lblExpectedDate.setLabelFor(dfExpectedDate);
    
    
    lblReasonCode = new JLabel();
    lblReasonCode.setText(res.getString("lblReasonCode_Text"));
    cmbReasonCode = ReasonCodeComboBox.createComboBoxEmpty("Wearer");
    cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // On each selection, a code different from the previous one clears changeStockRoomMsgDisplayed
    // so the stockroom question may be asked again, then actionReasonCode runs.
    cmbReasonCode.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            ReasonCode selectedRC = null;
            if (e.getSource() != null)
            {
                selectedRC = (ReasonCode) ((ReasonCodeComboBox) e.getSource()).getSelectedItem();
            }
            if (selectedRC != null && previousRC != null && previousRC.getCode() != null && !previousRC.getCode().equals(selectedRC.getCode()))
            {
                changeStockRoomMsgDisplayed = false;
            }
            actionReasonCode();
        }
    });
    lblReasonCode.setLabelFor(cmbReasonCode);
    // Initial criteria for the chargeable reason codes; the constructor, resetReasonCode and
    // refreshReasonCode may replace them later.
    SelectionCriteria sc  = new SelectionCriteria();
    sc.addCondition("garmentReason",1,"Y",9);
    sc.addCondition("invoiceAdjustment",2,Integer.valueOf(1),9);
    sc.addCondition("inventoryTrigger",2,Integer.valueOf(4),9);
    sc.addCondition("inventoryTrigger",2,Integer.valueOf(5),9);
    sc.addCondition("forCentralStockRoom",1,"Y",9);
    cmbReasonCode.refresh(sc);

    lblReasonCodeFreeOfCharge = new JLabel();
    lblReasonCodeFreeOfCharge.setText(res.getString("lblFreeReasonCode_Text"));
    cmbReasonCodeFreeOfCharge = ReasonCodeComboBox.createComboBoxEmpty("Wearer");
    cmbReasonCodeFreeOfCharge.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblReasonCodeFreeOfCharge.setLabelFor(cmbReasonCodeFreeOfCharge);
    // Fills the free-of-charge list with its own criteria and the "Wearer" dialog code.
    refreshReasonCode(true, "Wearer");
    

    // Rag reason code used after a replacement
    if (settingRagAfterReplacement == 1)
    {
      // Created hidden and optional; the outscan sort batch replacement shows it and makes it
      // mandatory.
      lblRagReasonCode = new JLabel();
      lblRagReasonCode.setText(res.getString("lblRagReasonCode_Text"));
      cmbRagReasonCode = RagReasonComboBox.createComboBox();
      cmbRagReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      lblRagReasonCode.setLabelFor(cmbRagReasonCode);
      cmbRagReasonCode.setVisible(false);
      lblRagReasonCode.setVisible(false);
      cmbRagReasonCode.setNotNull(false);
    }


    // start rent
    if (determineStartRent > 0)
    {
      lblStartRent = new JLabel();
      lblStartRent.setText(res.getString("lblStartRent"));
      cmbStartRent = new JIssueGarments.StartRentRBGroup(lblStartRent, true).createComboBox();
      cmbStartRent.addItemListener(new MyStartRentListener());  
      lblStartDateRent = new JLabel();
      lblStartDateRent.setText(res.getString("lblStartDateRent"));
      txtStartDateRent = new JABSDateField();
      txtStartDateRent.setDate(null);
      // If the configured default option is not offered, option 1 is made visible and selected so
      // the combo is never left empty.
      cmbStartRent.setSelectedOption(defaultStartRent);
      if(cmbStartRent.getSelectedItem() == null)
      {
        cmbStartRent.setOptionVisible(1, true);
        cmbStartRent.setSelectedOption(1);
      }
    }

    //direct or delivery from stock
    rbDeliverFrom  = new TypeRBBtnGroup().createABSRBBtnGroup();
    rbDeliverFrom.setSelectedValue(settingDeliveryFrom);
  	if (fixedSettingDeliveryFrom){
      rbDeliverFrom.getRBButton(1).setEnabled(false);
      rbDeliverFrom.getRBButton(2).setEnabled(false);
  	}
  	
    rbDeliverFrom.addPropertyChangeListener(new TypeChangeListener());

    rbFlag  = new TypeRBBtnGroupFlag().createABSRBBtnGroup();
    // A setting of 0 falls back to option 1.
    if ((settingActivateReplacementFlag == 0)){
      rbFlag.setSelectedValue(1);
        }else{
            rbFlag.setSelectedValue(settingActivateReplacementFlag);
        }
    cbPrintWorkOrders = new JABSCheckBox();
    cbPrintWorkOrders.setText(res.getString("cbPrintWorkOrders_Text"));

    cbAllowPhasedDelivery = new JABSCheckBox();
    cbAllowPhasedDelivery.setText(res.getString("cbAllowPhasedDelivery_Text"));

    lblRemark    = new JLabel();
    lblRemark.setText(res.getString("lblRemark_Text"));
    txtRemark    = new JABSStringTextField();
    txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    txtRemark.setNoOfChars(80);
    lblRemark.setLabelFor(txtRemark);

    // Hard-coded value that replaces the WORKORDERRESERVATION value read in
    // getModulesAndSystemSettings.
    workOrderReservationSetting = 1;

    lblProcessingStockroom = new JLabel();
    lblProcessingStockroom.setText(res.getString("lblProcessingStockroom_Text"));
    cmbStockRoom = StockRoomComboBox.createComboBox();
    cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbStockRoom.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
        	
        	// In replacement renewal, picking a different stockroom by hand sets priority "0" and
        	// the level text for 11; priority "0" later makes actionReasonCode skip its overwrite
        	// question.
        	if(doReplacementRenewal && cmbStockRoom.isEnabled() && cmbStockRoom.getSelectedItem() != null && ((StockRoom)cmbStockRoom.getSelectedItem()).getID() !=  previousStockroomID )
        	{
        		txtStockroomPriority.setText("0");
        		txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel"+11));
        		previousStockroomID = ((StockRoom)cmbStockRoom.getSelectedItem()).getID();
        	}
            // Then available stock and, where applicable, expected and requested dates follow the
            // new stockroom, and the stockroom question may be asked again.
            calculateAvailableStockForDisplay(false);
            
        	if(shouldDisplayExpectedDeliveryDate()){
        		displayExpectedDeliveryDate(customer, wearer);
        		dfRequestedDate.setDate(dfExpectedDate.getSQLDate());	           		
        	}
            changeStockRoomMsgDisplayed = false;
        }
        });  
    
    lblActualStock = new JLabel();
    lblActualStock.setText(res.getString("lblAvailableStock_Text"));
    txtActualStock = new JABSRedisplayField();
    txtActualStock.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    
    lblStockroomPriority = new JLabel();
    lblStockroomPriority.setText(res.getString("lblStockroomPriority_Text"));
    txtStockroomPriority = new JABSRedisplayField();
    txtStockroomPriority.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
    
    lblStockroomLevel = new JLabel();
    lblStockroomLevel.setText(res.getString("lblStockroomLevel_Text"));
    txtStockroomLevel = new JABSRedisplayField();
    txtStockroomLevel.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Without central stock the combo lists stockrooms serviced by the current business unit and
    // is mandatory; with central stock it starts empty, locked and optional.
    if (!hasCentralStock)
    {
      cmbStockRoom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
      cmbStockRoom.setEnabled(true);
      cmbStockRoom.setNotNull(true);
      lblStockroomPriority.setVisible(false);
      txtStockroomPriority.setVisible(false);
      lblStockroomLevel.setVisible(false);
      txtStockroomLevel.setVisible(false);
    }
    else
    {
      cmbStockRoom.setEnabled(false);
      cmbStockRoom.setNotNull(false);
      cmbStockRoom.setSelectedNullItem();
    }
    rbMakeReservation = new MakeStockReservationRBBtnGroup().createABSRBBtnGroup();
    if (hasCentralStock)
    {
    	cbExpressOrder = new JABSCheckBox();
        cbExpressOrder.setText(res.getString("lblExpressOrder_Text"));
    }
    cbCreateWoPerInventoryLine = new JABSCheckBox();
    cbCreateWoPerInventoryLine.setText(res.getString("lblCreateWoPerInventoryLine_Text"));
    
    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority"));
    cmbPriority = OrderPriorityComboBox.createComboBoxEmptyCombobox();
    cmbPriority.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbPriority.refreshForOrderType(OrderPriority.OrderType.WORKORDER, true);
    cmbPriority.addActionListener(new ActionListener()
    {
    	public void actionPerformed(ActionEvent e)
    	{
    		setPriorityBgColor();
    	}
    });
    lblPriority.setLabelFor(cmbPriority);
    
    // The line counter is advanced only on the last component of a row, so a label and its field
    // share one grid row.
    mainPanel = new ABSGridBagPanel();
    int line = 1;
    mainPanel.addComponent(lblCustomer, line, 1 , 1 , 1);
    mainPanel.addFilledComponent(txtCustomer, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblWearer,line,1,1,1);
    mainPanel.addFilledComponent(txtWearer, line++, 2, 4, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblProcessingStockroom,line,1,2,1);
    mainPanel.addComponent(cmbStockRoom,line++,3,3,1);
    // Both flags come from the MAG module check, so this branch is the case without MAG.
    if ((!hasStockRoom) && (!hasMAG))
    {
      if (hasCentralStock)
      {
        mainPanel.addComponent(lblStockroomPriority, line, 1, 1, 1);
        mainPanel.addComponent(txtStockroomPriority, line++, 3, 1, 1);
        mainPanel.addComponent(lblStockroomLevel, line, 1, 1, 1);
        mainPanel.addComponent(txtStockroomLevel, line++, 3, 1, 1);

      }
    }
    else
    {
      // With central stock the counter is not advanced here, so the priority label and field join
      // the available-stock row in column 4.
      if (!doReplacementRenewal)
      {
        mainPanel.addComponent(lblActualStock,line,1,2,1);
        mainPanel.addComponent(txtActualStock,line,3,2,1);
        if (!hasCentralStock)
          line++;
      }
      
      if (hasCentralStock)
      {
        if (!doReplacementRenewal)
        {
          mainPanel.addComponent(lblStockroomPriority, line, 4, 1, 1);
          mainPanel.addComponent(txtStockroomPriority, line++, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
          
        }
        else
        {
          mainPanel.addComponent(lblStockroomPriority, line, 1, 1, 1);
          mainPanel.addComponent(txtStockroomPriority, line++, 3, 1, 1);
        }
        mainPanel.addComponent(lblStockroomLevel,line,1,2,1);
        mainPanel.addComponent(txtStockroomLevel,line++,3,2,1);
      }
    }     
    mainPanel.addComponent(lblCustomerReference,line,1,2,1);
    mainPanel.addComponent(txtCustomerReference,line++,3,2,1);
    if (hasFIXEDWEREFERENCE)
    {
      mainPanel.addComponent(lblWorkOrderReference,line,1,2,1);
      mainPanel.addComponent(cmbWOReference,line++,3,2,1);      
    }
    mainPanel.addComponent(lblOrderedByCustomer,line,1,2,1);
    mainPanel.addComponent(dfOrderedByCustomer,line++,3,1,1);
    mainPanel.addComponent(lblRequestedDate,line,1,2,1);
    mainPanel.addComponent(dfRequestedDate,line++,3,2,1);
    if (hasEXTENDEDCUSTOMERSERVICE)
    {
    	mainPanel.addComponent(lblExpectedDate, line, 1, 2, 1);
    	mainPanel.addComponent(dfExpectedDate, line++, 3, 2, 1);
    }
    mainPanel.addComponent(lblReasonCode,line,1,2,1);
    mainPanel.addComponent(cmbReasonCode,line++,3,3,1);
    mainPanel.addComponent(lblReasonCodeFreeOfCharge,line,1,2,1);
    mainPanel.addComponent(cmbReasonCodeFreeOfCharge,line++,3,3,1);
    mainPanel.addComponent(lblPriority,line,1,2,1);
    mainPanel.addComponent(cmbPriority,line++,3,3,1);
    //ragafterreplacement
    if (settingRagAfterReplacement == 1)
    {
      mainPanel.addComponent(lblRagReasonCode,line,1,2,1);
      mainPanel.addComponent(cmbRagReasonCode,line++,3,3,1);
    }
    if (determineStartRent > 0)
    {
        mainPanel.addComponent(lblStartRent, line, 1, 2, 1);
        mainPanel.addComponent(cmbStartRent, line++, 3, 3, 1);
        mainPanel.addComponent(lblStartDateRent, line, 1, 2, 1);
        mainPanel.addComponent(txtStartDateRent, line++, 3, 3, 1);
    }
    mainPanel.addComponent(rbDeliverFrom.getRBButton(1),line++,3,2,1);
    mainPanel.addComponent(rbDeliverFrom.getRBButton(2),line++,3,2,1);

    if (workOrderReservationSetting == 3)
    {
        // Reservation radios are laid out only for setting 3, indented 20 pixels under the
        // delivery-from radios.
        mainPanel.addComponent(rbMakeReservation.getRBButton(1), line++, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 20, 0, 0 ));
        mainPanel.addComponent(rbMakeReservation.getRBButton(2), line++, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 20, 0, 0 ));
    }
    mainPanel.addComponent(cbPrintWorkOrders,line++,3,2,1);
    mainPanel.addComponent(cbAllowPhasedDelivery,line++,3,2,1);
    if(hasCentralStock)
    	 mainPanel.addComponent(cbExpressOrder,line++,3,2,1);
    if(! fixedSettingWoPerInventory)
        mainPanel.addComponent(cbCreateWoPerInventoryLine,line++,3,2,1);

    lblActivateReplacementFlag = new JLabel();
    lblActivateReplacementFlag.setText(res.getString("lblActivateReplacementFlag"));
    mainPanel.addComponent(lblActivateReplacementFlag,line,1,2,1);
    mainPanel.addComponent(rbFlag.getRBButton(1),line++,3,3,1);
    mainPanel.addComponent(rbFlag.getRBButton(2),line++,3,3,1);
    mainPanel.addComponent(rbFlag.getRBButton(3),line++,3,3,1);
    mainPanel.addComponent(lblRemark,line,1,1,1);
    mainPanel.addFilledComponent(txtRemark,line++,2,4,1,GridBagConstraints.HORIZONTAL);
    // The activate-replacement radios stay hidden until fillValuesForReplacementRenewal shows
    // them.
    lblActivateReplacementFlag.setVisible(false);
    rbFlag.getRBButton(1).setVisible(false);
    rbFlag.getRBButton(2).setVisible(false);
    rbFlag.getRBButton(3).setVisible(false);
    
    if (hasSalesForce)
    {
      txtOpportunityID = new JABSStringTextField();
      txtOpportunityID.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      txtOpportunityID.setNoOfChars(opportunityIDMAXLength);
      // The field is mandatory when OPPORTUNITYIDNULLALLOWED equals 1.
      txtOpportunityID.setNotNull(opportunityIDNULLAllowed == 1);
      lblOpportunityID = new JLabel();
      lblOpportunityID.setText(res.getString("lblOpportunity"));
      lblOpportunityID.setLabelFor(txtOpportunityID);
      mainPanel.addComponent(lblOpportunityID,line,1,1,1);
      mainPanel.addFilledComponent(txtOpportunityID,line++,2,4,1,GridBagConstraints.HORIZONTAL);
    }
  }
private OrderPriority getDefaultPriority()
{
	// Returns the first WORKORDER priority marked as replacement default (in replacement renewal)
	// or as standard (otherwise); null when the combo is missing, empty or has no match.
	ArrayList array = null;
	if(cmbPriority != null)
		array = ((ABSCodeDescriptionTableModel) cmbPriority.getModel()).getDataArray();
	if(array == null || array.size() == 0)
		return null;
	Iterator it = array.iterator();
	OrderPriority orderPriority;
	while(it.hasNext())
	{
		orderPriority = (OrderPriority) it.next();
		if(orderPriority.getOrderType() == OrderPriority.OrderType.WORKORDER )
		{
			if(doReplacementRenewal){
				 if(orderPriority.isDefaultForReplacement())
					 return orderPriority;				
			}else{	
				 if(orderPriority.isStandardPriority())
					 return orderPriority;
			}
		}
	}
	return null;
}
  public String getLogForScreen()
  {
    return logForScreen;
  }
  public void setLogForScreen(String logForScreen)
  {
    this.logForScreen = logForScreen;
  }
  public JABSOKButton getBtnOkAndIssue()
  {
    return btnOkAndIssue;
  }
	private void setPriorityBgColor() 
	{
		// Colours the combo with the hex colour of the selected priority; with no selection the
		// colour is left as it was.
		if(cmbPriority.getSelectedItem() != null)
			cmbPriority.setBackGroundColor(ABSUtil.getColorFromHexaValue(((OrderPriority)cmbPriority.getSelectedItem()).getPriorityColor()));
	}

public void setBusinessUnitID(long businessUnitID)
{
	this.businessUnitID = businessUnitID;
}
public long getBusinessUnitID()
{
	return businessUnitID;
}
public void setDoReplacementRenewal(boolean doReplacementRenewal)
{
	this.doReplacementRenewal = doReplacementRenewal;
}
public boolean isDoReplacementRenewal() 
{
	return doReplacementRenewal;
}

  private class TypeRBBtnGroup extends ABSRBBtnGroupModel
  {
    /**
     * Radio values: 1 is direct purchase order, 2 is delivery from stock.
     */
    TypeRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0]   = res.getString("lblDirect_Purchase_Order");

      optionValues[1] = 2;
      optionText[1]   = res.getString("lblDelivery_from_Stock");
    }
  }

  private class TypeRBBtnGroupFlag extends ABSRBBtnGroupModel
  {
    /**
     * Radio values: 1 activate now, 2 at issue, 3 when put in circulation.
     */
    TypeRBBtnGroupFlag()
    {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0]   = res.getString("lblNow");

      optionValues[1] = 2;
      optionText[1]   = res.getString("lblAtIssue");
      
      optionValues[2] = 3;
      optionText[2]   = res.getString("lblAtPutInCirc");
    }
  }  


  private void actionDeliveryFrom()
  {
    // Direct order locks the reservation choice; delivery from stock unlocks it only while the
    // delivery radios themselves are enabled and, if neither reservation radio is selected, picks
    // option 1.
    switch(rbDeliverFrom.getSelectedValue())
    {
      case 1:
        rbMakeReservation.setEnabled(false);
        break;
      case 2:
        rbMakeReservation.setEnabled(rbDeliverFrom.getRBButton(1) != null &&
                                      rbDeliverFrom.getRBButton(1).isEnabled());
         if(!rbMakeReservation.getRBButton(1).isSelected() &&
            !rbMakeReservation.getRBButton(2).isSelected())
        {
          rbMakeReservation.setSelectedValue(1);
        }
        break;
    }
  }


  private class TypeChangeListener implements PropertyChangeListener
  {
    /**
     * Reacts to any property change fired by the delivery-from group.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
      if (evt.getSource() == rbDeliverFrom)
      {
        actionDeliveryFrom();
      }
    }
  }
  private boolean validateSelections()
  {
	// a filled in requested date may not lie in the past
	// a disabled requested date is calculated, so it is not checked
	if (dfRequestedDate.isFilled() && dfRequestedDate.isEnabled() && ( ABSUtil.compareSQLDates(dfRequestedDate.getSQLDate(),new java.sql.Date(System.currentTimeMillis())) < 0))
	{
	    JOptionPane.showMessageDialog(this,
	                                  res.getString("msgRequested_DeliveryDate1"),
	                                  res.getString("msgError"),
	                                  JOptionPane.ERROR_MESSAGE);
	    return false;
	}
      // The rag reason is required only in outscan sort batch replacement with RAGAFTERREPLACEMENT
      // 1, the only case where its combo is created and shown.
      if (settingRagAfterReplacement == 1 && outscansortbatchForm != null)
      {
        if (cmbRagReasonCode.getSelectedItem() == null)
        {
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgRagReason"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }

      if (!dfOrderedByCustomer.isFilled())
      {
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgOrdered_by_customer"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
      }
      if (dfRequestedDate.isEnabled() && !dfRequestedDate.isFilled())
      {
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgRequested_delivery"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
      }

      // The ordered date may not lie in the future: ordered tomorrow compares as 1 and is
      // rejected, ordered today compares as 0 and passes.
      if(ABSUtil.compareSQLDates(dfOrderedByCustomer.getSQLDate(),new java.sql.Date(System.currentTimeMillis())) > 0)
      {
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgOrdered_by_customer1"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
      }
    // Start-rent checks run only when the combo is visible; option 4 requires a date not in the
    // past, option 5 a date not in the future.
    if (determineStartRent > 0 && cmbStartRent.isVisible())
    {
        if (!cmbStartRent.isFilled())
        {
	    JOptionPane.showMessageDialog(this,
			                  res.getString("msgStartRent"),
			                  res.getString("msgError"),
			                  JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (txtStartDateRent.isNotNull() && !txtStartDateRent.isFilled())
        {
	    JOptionPane.showMessageDialog(this,
			                  res.getString("msgStartRentDate"),
			                  res.getString("msgError"),
			                  JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (cmbStartRent.getSelectedOption() == 4 &&
            ABSUtil.compareSQLDates(txtStartDateRent.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) < 0)
        {
	    JOptionPane.showMessageDialog(this,
			                  res.getString("msgStartRentDateFuture"),
			                  res.getString("msgError"),
			                  JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (cmbStartRent.getSelectedOption() == 5 &&
            ABSUtil.compareSQLDates(txtStartDateRent.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) > 0)
        {
	    JOptionPane.showMessageDialog(this,
			                  res.getString("msgStartRentDatePast"),
			                  res.getString("msgError"),
			                  JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    
    ReasonCode rc  = null;
    if(this.cmbReasonCode!=null)
      rc = (ReasonCode)cmbReasonCode.getSelectedItem();

    // Replacement needs the chargeable reason code filled.
    if(replacementRenewal && rc == null)
    {
        JOptionPane.showMessageDialog(this,
                                          res.getString("msgReasoncode_should_be"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
    	  return false;
    }
    
    // In replacement with free-of-charge allowed, the free combo's value replaces rc, so both
    // combos must be filled; outside replacement the free combo is only consulted when the
    // chargeable one is empty.
    if((allowFreeInventory && cmbReasonCodeFreeOfCharge != null) && (replacementRenewal || rc ==null))
      rc = (ReasonCode)cmbReasonCodeFreeOfCharge.getSelectedItem();

    if(rc==null)
    {
        JOptionPane.showMessageDialog(this,
                                          res.getString("msgReasoncode_should_be"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    OrderPriority op = (OrderPriority) cmbPriority.getSelectedItem(); 
    if(op==null)
    {
        JOptionPane.showMessageDialog(this,
                                          res.getString("msgPriority_should_be"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The stockroom is required only while the combo is marked mandatory, which happens without
    // central stock or when refreshAndEnableStockRoomCombobox leaves it enabled.
    if(cmbStockRoom.isNotNull() && !cmbStockRoom.isFilled())
    {
       ABSResourceBundle res1 = ABSResourceBundle.getBundle("JABSPresentationObject_Res");
       JOptionPane.showMessageDialog(this,
               res.getString("lblProcessingStockroom_Text") + " " + res1.getString("msgshould_be_filled_"),
               res.getString("msgError"),
               JOptionPane.ERROR_MESSAGE);
      return false;
    }
   if(this.txtOpportunityID != null && txtOpportunityID.isVisible() && txtOpportunityID.isNotNull() &&
           !txtOpportunityID.isFilled())
   {
       JOptionPane.showMessageDialog(this,
               res.getString("msgRequestedOpportunity"),
               res.getString("msgError"),
       JOptionPane.ERROR_MESSAGE);
       return false;
   }
    
    return true;
  }

  public boolean actionOk()
  {
    if(!validateSelections())
      return false;
    // Set before the remaining steps, so it stays true even when actionReasonCode or a later
    // question aborts.
    btnOkPressed = true;
    java.sql.Date currentDate = new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime());
    // actionReasonCode may offer to switch to the reason code's default stockroom; answering No
    // aborts OK.
    if (!actionReasonCode())
    {
        return false;
    }
    long stockRoomID = -1;
    if (cmbStockRoom.getSelectedItem() != null)
    {
      stockRoomID = ((StockRoom)cmbStockRoom.getSelectedItem()).getID();
      // For wearer-based generation this needs a non-null wearer and inventory list.
      if(fromWearer)
      {
        Iterator itW = wearerInventories.iterator();
        boolean inactiveModificationsExists = false;
        // Reference date is the earlier of today and the requested date: a requested date of the
        // 3rd when today is the 5th compares as 1 and uses the 3rd.
        java.sql.Date referenceDate = ABSUtil.compareSQLDates(currentDate, dfRequestedDate.getSQLDate()) == 1 ? dfRequestedDate.getSQLDate() : currentDate;
        while (itW.hasNext())
          {
            WearerInventory wi = (WearerInventory) itW.next();
            if (wi.getAllModifications() != null && wi.getAllModifications().size() > 0)
            {
              Iterator itM = wi.getAllModifications().iterator();
              while (itM.hasNext())
              {
                WearerInventoryModification wim = (WearerInventoryModification) itM.next();
                if (ABSUtil.compareSQLDates(wim.getDateInactive(),referenceDate) < 0)
                {
                  inactiveModificationsExists = true;
                  break;
                }                
              }
          }
          if (inactiveModificationsExists)
          {
            break;
          }
        }
        if (inactiveModificationsExists)
        {
            // Yes allows inactive modifications on the wearer, No forbids them, Cancel or closing
            // aborts OK.
            int response = JOptionPane.showConfirmDialog(this,res.getString("msgAllowInactiveModification"), res.getString("msgWarning"),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
            switch(response)
            {
              case JOptionPane.YES_OPTION:
                wearer.setAllowInactiveModifications((short) 1);
                break;
              case JOptionPane.NO_OPTION:
                wearer.setAllowInactiveModifications((short) 0);
                break;
              default:
                return false;
            }      
        }
      }
          
    }
    else if(hasCentralStock && ! replacementRenewal)
    {
      try
      {
        HashMap hash = new HashMap();
        try
        {
          // Ordered, circulating and replacement quantities per inventory line, keyed by the
          // WearerInventory objects.
          hash = ProxyAppServer.getInstance().getGarmentMgr().getOrderedQtyForWearerInventory(wearerInventories);
        }
        catch (Exception ex1)
        {
          ExceptionHandler.handle(ex1);
        }
        Iterator itWi = wearerInventories.iterator();
        ArrayList stockData = new ArrayList();
        while (itWi.hasNext())
        {
          WearerInventory wi = (WearerInventory) itWi.next();
          // The && binds tighter than ||, so a line is skipped when it is inactive by today, or
          // when its product conversion has started by today.
          if (ABSUtil.compareSQLDates(wi.getDateInActive(), currentDate) <= 0 ||
              wi.getStartDateProductConversion() != null &&
              ABSUtil.compareSQLDates(wi.getStartDateProductConversion(), currentDate) <= 0)
            continue;     // only inventory that is still relevant
            // Only pool items or personalized garments get a line; without a wearer on the form,
            // each line's wearer is fetched to learn whether it is a pool dummy.
            boolean dummyForPool = wearer != null ? wearer.isDummyForPool() : false;
          if (wearer == null)
          {
            PersistentObject wearer1 = null;
            if (wi.getWearerEmployment().getWearer().getID() <= 0)
            {
              wearer1 = ProxyAppServer.getInstance().getGarmentMgr().getWearerByWearerEmploymentID(wi.getWearerEmployment().
                  getID());
            }
            else
            {
              wearer1 = ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(wi.getWearerEmployment().getWearer().getID());
            }

            if (wearer1 != null)
              dummyForPool = ( (Wearer) wearer1).isDummyForPool();
          }
          if (! (dummyForPool || wi.isPersonalizedGarment()))
            continue; // neither a pool item nor a personalized garment

          // Same fallback as validation: the free-of-charge reason code is used when no chargeable
          // one is selected.
          ReasonCode rcGen = (ReasonCode)cmbReasonCode.getSelectedItem();
          if (rcGen == null && cmbReasonCodeFreeOfCharge.getSelectedItem() != null)
          {
              rcGen = (ReasonCode)cmbReasonCodeFreeOfCharge.getSelectedItem();
          }
         StockRoom stockRoom = null;
         long custID = -1;
         if (wearer != null)
         {
           custID = wearer.getCustomer().getID();
           wearer.setAllowInactiveModifications((short) 1);
         }
         else
         {
           if (customer != null)
             custID = customer.getID();
           else
           {
              custID = wi.getWearerEmployment().getWearer().getCustomer().getID();
           }
         }
         // A line holding only unloaded references (ID -1) is reloaded from the server before its
         // IDs are sent.
         if (wi.getProduct().getID() == -1 || wi.getSizeDefinition().getID() == -1 || wi.getFinishingMethod().getID() == -1)
         {
        	 wi = (WearerInventory) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(wi.getID(),WearerInventory.class);
         }
          stockRoom = ProxyAppServer.getInstance().getStockRoomMgr().
                                                                                      getDefaultStockroomForPLPC(custID,
                                                                                                                 wi.getProduct().getID(),
                                                                                                                 wi.getSizeDefinition().getID(),
                                                                                                                 wi.getFinishingMethod().getID(),
                                                                                                                 rcGen.getID(),
                                                                                                                 true,
                                                                                                                  uniqueItem != null && uniqueItem.getBusinessUnit() != null ? uniqueItem.getBusinessUnit().getID() : -1);
          
          // An unsaved work order and line (ID -1) carry the default stockroom, express flag and
          // reason code to the review form; cbExpressOrder exists here because it is created
          // whenever central stock is on.
          wi.setWorkOrder(new WorkOrder(-1));
          WorkOrderLine wol = new WorkOrderLine(-1);
          ArrayList wolList = new ArrayList(1);
          wolList.add(wol);
          wi.getWorkOrder().setAllWorkOrderLines(wolList);
          wi.getWorkOrder().setProcessingStockRoom(stockRoom);
          wi.getWorkOrder().setFixedStockRoom(stockRoom != null ? stockRoom.isFixedStockroom() : false);
          wi.getWorkOrder().setExpressOrder(cbExpressOrder.isSelected());
          wi.getWorkOrder().setReasonCode(rcGen);
          QuantityOrderedDTO  qtyToBeOrdered = new QuantityOrderedDTO() ;
          try
          {
            qtyToBeOrdered =(QuantityOrderedDTO)hash.get(wi);
          }
          catch (Exception ex2)
          {
            ExceptionHandler.handle(ex2);
          }
          // Example: max 5, circulating 4, substitute 1, ordered without replacement 1, marked for
          // replacement 2, ordered with replacement 1 gives 5 - (4 - 1) - 1 + 2 - 1 = 2.
          int toBeOrdered = qtyToBeOrdered.getQuantityMax()
                  - (qtyToBeOrdered.getQuantityCirc() - qtyToBeOrdered.getQuantitySubstitute())
                  - qtyToBeOrdered.getQuantityWoNoReplacement()
                  + qtyToBeOrdered.getQuantityMarkedForReplacement()
                  - qtyToBeOrdered.getQuantityWoReplacement();
          toBeOrdered =Math.max(0, toBeOrdered);

          // The free-of-charge quantity follows the same formula without the substitute term; both
          // results are clamped to 0.
          int toBeOrderedFree = qtyToBeOrdered.getQuantityMaxFree()
                  - qtyToBeOrdered.getQuantityCircFree()
                  - qtyToBeOrdered.getQuantityWoNoReplacementFree()
                  + qtyToBeOrdered.getQuantityMarkedForReplacementFree()
                  - qtyToBeOrdered.getQuantityWoReplacementFree();
          toBeOrderedFree = Math.max(0, toBeOrderedFree);
        // Lines with nothing left to order are left out of the review; for the rest the picked
        // quantity is the available stock in the default stockroom set above.
        if (toBeOrdered + toBeOrderedFree > 0)
        {
          wol.setQuantityOrdered(toBeOrdered + toBeOrderedFree);
          long qtyPick = calculateAvailableStock(wi,customer, wi.getWearerEmployment().getWearer(),(ReasonCode)cmbReasonCode.getSelectedItem(),wi.getWearerEmployment().getWearerFunction());
          wol.setQuantityPicked((int)qtyPick);
          // get here grade info
          try{
			  // The default quality grade goes into the instructions and default grade ID; an
			  // empty grade code is fetched by ID first, and any failure here is only logged at
			  // debug level.
			  Customer cust = customer;
			  if (cust == null)
			  {
				  cust = wearer.getCustomer();
			  }
			  if (cust != null)
			  {
				  QualityGrade qg = QualityGrade.determineDefaultGrade(cust,(ReasonCode)cmbReasonCode.getSelectedItem(), wi.getWearerEmployment().getWearerFunction(), wi);
				  if (qg != null && ABSUtil.isEmpty(qg.getCode()))
				  {
				      qg.setCode((String)ProxyAppServer.getInstance().getHelperMgr()
				    		  .getObjectByCode("QUALITYGRADE", "CODE", 1, new String[]{"QUALITYGRADE_ID"},new Long[]{qg.getID()}));
				  }
				  if (qg != null)
				  {
				     wol.setInstructions(qg.getCode());
				     wol.setDefaultGradeID(qg.getID());
				  }
			  }
          }
          catch (Exception e)
          {
        	  logger.debug("GenerateWorkOrderForm - Error on determining grade: " + e.getMessage());
          }
          // Must run after the grade is set, because the out-of-service check uses the line's
          // default grade ID.
          if(hasPSPOOS)
          {
        	  fillOOSInfoForWOL(wi,stockRoom,wol);	
          }
          stockData.add(wi);
        }

        }
        if(displayStockForm)
        {
	        // Any earlier review form is disposed so only one is open; the new one gets the
	        // customer, the requested-date calendar attributes and the wearer before being shown
	        // with the collected lines.
	        if (stockForm != null)
	        {
	            stockForm.dispose();
	            stockForm = null;
	        }        
	        stockForm = new WorkOrderProcessingStockRoomForm((Frame)getParent(),this, calledFromExtendedWearerSearch, customer != null ? customer : (wearer != null ? wearer.getCustomer() : null));  
	        stockForm.setCustomer(customer != null ? customer : (wearer != null ? wearer.getCustomer() : null), txtCustomer.getText());
	        JABSDateFieldDelivery stockFormDfRequestedDate=stockForm.getDfRequestedDate();
                if (stockFormDfRequestedDate!=null)
                {
                    stockFormDfRequestedDate.setDepartmentID(dfRequestedDate.getDepartmentID());
                    stockFormDfRequestedDate.setDistributionPointID(dfRequestedDate.getDistributionPointID());
                    stockFormDfRequestedDate.setOnlyDepartmentDays(dfRequestedDate.isOnlyDepartmentDays());
                }
                
	        stockForm.setWearer(wearer, txtWearer.getText());
	        stockForm.show(stockData);
	        // Outside replacement the review form's requested and expected dates become the ones
	        // used for generation.
	        if((hasCentralStock || hasEXTENDEDCUSTOMERSERVICE) && ! replacementRenewal)
	        {
	        	dfRequestedDate.setDate(stockForm.getDfRequestedDate().getSQLDate());
	        	expectedDate = stockForm.getDfExpectedDate().getSQLDate();
	        }
	        
	        if (stockForm.isCancel())
	        {
	          return false;
	        }
	        // The reviewed lines replace the shared static list that generation then uses.
	        wearerInventories = stockForm.getWearerInventories();
        }
      }
      catch (Exception ex1)
      {
        ExceptionHandler.handle(ex1,"ERR-" + ex1.getMessage());
        return false;
      }
    }
    if  (replacementRenewal)
    {
      return replacementRenewalProcess(stockRoomID);
    }
    else
    { 
      // OK is disabled before the background run starts and is not re-enabled by this class.
      btnOk.setEnabled(false);
          return generateWorkorderProcess();
    }
  }
  
  private long getBusinessUnitFromCustomerActivities(){
	  
	  // Looks up the processing business unit for the first inventory line's customer and product;
	  // -1 when either ID is missing or the server call fails.
	  long productID = -1;
	  long customerID = -1;
	  if(wearerInventories != null && !wearerInventories.isEmpty()){
		  WearerInventory wi = (WearerInventory) wearerInventories.get(0);
		  productID = wi.getProduct() != null ? wi.getProduct().getID() : -1;
		  customerID = wi.getWearerEmployment() !=null && wi.getWearerEmployment().getWearer() != null && wi.getWearerEmployment().getWearer().getCustomer() !=null ?  wi.getWearerEmployment().getWearer().getCustomer().getID() : -1;
	  }
	  
	 if(productID > 0 && customerID > 0){
		try {
			return ProxyAppServer.getInstance().getCustomerMgr().getProcessBUForProduct(customerID, productID);
		} catch (ServerArchipelException e) {
			e.printStackTrace();
			return -1;
		}
	 } 
	 return -1;
  }

  protected boolean generateWorkorderProcess()
  {
      try {
          GenerateWorkOrderRunnable generateRunnable = GenerateWorkOrderRunnable.build();
          generateRunnable.init(processListener, res);
          
          // Only a found business unit overrides the one set through setBusinessUnitID.
          long buID = getBusinessUnitFromCustomerActivities();
          if(buID > 0)
              setBusinessUnitID(buID);
          
          // Setting 1 reserves stock; setting 3 uses the reservation radios for delivery from
          // stock (option 1 reserves now) and reserves for direct orders; any other value does not
          // reserve.
          generateRunnable.setMakeReservation(  workOrderReservationSetting == 1);
          if (workOrderReservationSetting == 3)
          {
            if (rbDeliverFrom.getSelectedValue() == 2)
            {
              generateRunnable.setMakeReservation(rbMakeReservation.getSelectedValue() == 1);
            }
            else
            {
              generateRunnable.setMakeReservation(true);
            }
          }
          if((determineStartRent > 0) && (fromWearer))
          {
            generateRunnable.setStartRent(cmbStartRent.getSelectedOption()).
                    setStartRentDate(txtStartDateRent.getSQLDate());
          }
          if (cmbStockRoom.getSelectedItem() != null)
          {
            generateRunnable.setStockRoomID(((StockRoom)cmbStockRoom.getSelectedItem()).getID());
          }
          if (hasCentralStock)
          {
            generateRunnable.setWorkOrderExpress(cbExpressOrder.isSelected());
          }
          // One work order per inventory line when the visible checkbox is ticked or the fixed
          // setting asks for it.
          if ((cbCreateWoPerInventoryLine.isVisible() && cbCreateWoPerInventoryLine.isSelected()) || 
                  (fixedSettingWoPerInventory && settingWoPerInventory)){
            generateRunnable.setCreateWoPerInventoryLine(true);
          }
          // A disabled chargeable combo means free-of-charge generation, so the free reason code
          // is sent instead.
          if(cmbReasonCode.isEnabled())
            generateRunnable.setReasonCode((ReasonCode)cmbReasonCode.getSelectedItem());
          else
            generateRunnable.setReasonCode((ReasonCode)cmbReasonCodeFreeOfCharge.getSelectedItem());
         if(hasSalesForce && fromWearer && !doReplacementRenewal)
         {
            generateRunnable.setOpportunity(txtOpportunityID.getText());
         }
         // a requested date changed by the user is used instead of the maximum date
			if (stockForm != null && stockForm.isRequestedDateChangedByUser())
			{
				multipleWorkOrdersCreated = false;
			}
          // With several distribution points, the requested date becomes ABSUtil.getABSMaxDate()
          // unless the user changed it in the review form.
          generateRunnable.
                  setWearerFunctionID(wearerFunctionID).
                  setProductID(productID).                
                  setTxtCustomerReference(txtCustomerReference.getText()).
                  setOrderedByCustomerDate(dfOrderedByCustomer.getSQLDate()).
                  setRequestedDate(multipleWorkOrdersCreated ? ABSUtil.getABSMaxDate() : dfRequestedDate.getSQLDate()).                    
                  setDeliverFrom(rbDeliverFrom.getSelectedValue()).
                  setAllowPhasedDelivery(cbAllowPhasedDelivery.isSelected()).
                  setReasonCodeFreeOfCharge((ReasonCode) cmbReasonCodeFreeOfCharge.getSelectedItem()).
                  setRemark(txtRemark.getText()).
                  setPriorityID(cmbPriority != null && cmbPriority.getSelectedItem() != null ? ((OrderPriority)cmbPriority.getSelectedItem()).getID() : -1).
                  setWorkOrderReferenceID(cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1).
                  setShouldPrint(cbPrintWorkOrders.isSelected()).
                  setFromWearerFunction(fromWearerFunction).
                  setBusinessUnitID(businessUnitID).
                  setLogForScreen(getLogForScreen()).
                  setWearerInventories(wearerInventories).
                  setExpectedDate(expectedDate).
                  setWearer(wearer);
          
          ExecutorService executorService = null;
          try {
              // The task runs on its own thread; shutdown lets it finish and then ends the thread,
              // and this method returns true before generation is done.
              executorService = Executors.newSingleThreadExecutor();
              executorService.submit(generateRunnable);
          } finally {
              if (executorService != null)
                  executorService.shutdown();
          }
          return true;
      } catch (RemoteException ex)
      {
          ExceptionHandler.handleWithLogOnly(ex,res.getString("msgError") );
          return false;
      }
  }

  protected boolean replacementRenewalProcess(long stockRoomID)
  {
    // Takes the requested date the same way as generateWorkorderProcess and passes the form values
    // to the calling screen's startProcess or startReplace.
    int activateFlag = rbFlag.getSelectedValue();
    java.sql.Date requestedDate = multipleWorkOrdersCreated ? ABSUtil.getABSMaxDate() : dfRequestedDate.getSQLDate();
    // The callers are tried in a fixed order; when none of the others is set, returnToStockForm
    // receives the call, and the argument lists differ per caller, for instance only some take the
    // free reason code or the phased-delivery flag.
    if (replacementRenewalTable != null)
    {
      replacementRenewalTable.startProcess(txtCustomerReference.getText(),
                           dfOrderedByCustomer.getSQLDate(),
                           requestedDate,
                           (ReasonCode) cmbReasonCode.getSelectedItem(),
                           rbDeliverFrom.getSelectedValue(),
                           false, false,testReplacement,
                           activateFlag,
                           cbPrintWorkOrders.isSelected(),
                           txtRemark.getText(),stockRoomID,
                           cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                           ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                           cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1,
                           cbAllowPhasedDelivery.isSelected()); 
    }
    else if (replacementRenewalDialog != null)
    {
      ((WearerInventoryTable.WearerInventoryReplacementDialog)replacementRenewalDialog).startProcess(txtCustomerReference.getText(),
                           dfOrderedByCustomer.getSQLDate(),
                           requestedDate,
                           (ReasonCode) cmbReasonCode.getSelectedItem(),
                           rbDeliverFrom.getSelectedValue(),
                           false, false,testReplacement,
                           activateFlag,
                           cbPrintWorkOrders.isSelected(),
                           txtRemark.getText(),stockRoomID,
                           cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                            ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                            cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1,
                            cbAllowPhasedDelivery.isSelected()); 
    
    }
    else if (garmentPerWearerTable != null)
    {
      garmentPerWearerTable.startReplace(txtCustomerReference.getText(),
                           dfOrderedByCustomer.getSQLDate(),
                           requestedDate,
                           (ReasonCode) cmbReasonCode.getSelectedItem(),
                           rbDeliverFrom.getSelectedValue(),
                           false, false,
                           activateFlag,
                           cbPrintWorkOrders.isSelected(),
                           txtRemark.getText(),stockRoomID,
                           cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                           cbAllowPhasedDelivery.isSelected(),
                           ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                           cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1,
                           allowFreeInventory ? (ReasonCode) cmbReasonCodeFreeOfCharge.getSelectedItem() : null);
    }
    else if (uniqueItemForm != null)
    {
      uniqueItemForm.startReplace(txtCustomerReference.getText(),
                          dfOrderedByCustomer.getSQLDate(),
                          requestedDate,
                          (ReasonCode) cmbReasonCode.getSelectedItem(),
                          rbDeliverFrom.getSelectedValue(),
                          false, false,
                          activateFlag,
                          cbPrintWorkOrders.isSelected(),
                          txtRemark.getText(),stockRoomID,
                          cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                          ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                          cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1,
                          allowFreeInventory ? (ReasonCode) cmbReasonCodeFreeOfCharge.getSelectedItem() : null);
    }
    else if (repairScanForm != null)
    {
      repairScanForm.startReplace(txtCustomerReference.getText(),
                          dfOrderedByCustomer.getSQLDate(),
                          requestedDate,
                          (ReasonCode) cmbReasonCode.getSelectedItem(),
                          rbDeliverFrom.getSelectedValue(),
                          false, false,uinp, 
                                  activateFlag,
                                  cbPrintWorkOrders.isSelected(),
                                  txtRemark.getText(), stockRoomID,
                          cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                          ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                          cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1);
    } else if (checkPointForm != null)
    {
       checkPointForm.startReplace(uniqueItem,txtCustomerReference.getText(),
                           dfOrderedByCustomer.getSQLDate(),
                           requestedDate,
                           (ReasonCode) cmbReasonCode.getSelectedItem(),
                           rbDeliverFrom.getSelectedValue(),
                           false, false,
                           activateFlag,
                           cbPrintWorkOrders.isSelected(),
                           txtRemark.getText(),stockRoomID,
                           cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                           ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                           cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1);
    }
    else if (outscansortbatchForm != null)
    {
      outscansortbatchForm.startReplace(txtCustomerReference.getText(),
                           dfOrderedByCustomer.getSQLDate(),
                           requestedDate,
                           (ReasonCode) cmbReasonCode.getSelectedItem(),
                           rbDeliverFrom.getSelectedValue(),
                           false, false,uinp,activateFlag,
                           cbPrintWorkOrders.isSelected(),
                           txtRemark.getText(),stockRoomID,
                           cmbRagReasonCode != null ? (RagReason)cmbRagReasonCode.getSelectedItem() : null,
                           cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                           ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                           cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1); 
    }
    else
    {
      returnToStockForm.startReplace(txtCustomerReference.getText(), dfOrderedByCustomer.getSQLDate(),
                                     requestedDate,
                                     (ReasonCode) cmbReasonCode.getSelectedItem(),
                                     rbDeliverFrom.getSelectedValue(), false, false, activateFlag,
                                     cbPrintWorkOrders.isSelected(),
                                     txtRemark.getText(), stockRoomID,
                                     cbExpressOrder != null ? cbExpressOrder.isSelected() : false,
                                     ((OrderPriority)cmbPriority.getSelectedItem()).getID(),
                                     cmbWOReference != null && cmbWOReference.getSelectedItem() != null ? ((WorkOrderReferenceNumber)cmbWOReference.getSelectedItem()).getID() : -1,
                                     allowFreeInventory ? (ReasonCode) cmbReasonCodeFreeOfCharge.getSelectedItem() : null,
                                          cbAllowPhasedDelivery.isSelected());
    }
    return true;
  }
  
  public static void fillOOSInfoForWOL(WearerInventory wi,StockRoom stockRoom,WorkOrderLine wol)
  {
	  // Missing line, stockroom, work-order line, product or size leaves the out-of-service flag
	  // untouched.
	  if(wi == null || stockRoom == null || wol == null || wi.getProduct()==null || wi.getSizeDefinition()==null)
	  {
		  return;
	  }
	  boolean hasOOSModule;
	  try
	  {
		  // The PSPOOS module is checked for the plant that owns the stockroom, not the current
		  // business unit; a failure counts as no module.
		  String plantCode = ProxyAppServer.getInstance().getStockRoomMgr().getPlantCodeForStockRoom(stockRoom.getID());
		  hasOOSModule=ProxyAppServer.getInstance().hasModule(plantCode,"PSPOOS");
	  }
	  catch (Exception e)
	  {
		  hasOOSModule=false;
	  }
	  if(!hasOOSModule)
	  {
		  return;
	  }
	  boolean isOOS;
	  try
	  {
		  // Any server failure counts as not out of service.
		  isOOS = (ProxyAppServer.getInstance().getStockRoomMgr().checkOutOfService(stockRoom.getID(),
				  wi.getProduct().getID(),
		            wi.getSizeDefinition().getID(),
		            wol.getDefaultGradeID()
		            ,null,-1));
	  }
	  catch (ServerArchipelException e1)
	  {
		  isOOS=false;
	  }
	  wol.setOutOfServiceProduct(isOOS);
  }

  private class MakeStockReservationRBBtnGroup extends ABSRBBtnGroupModel
  {
    /**
     * Reservation radios: 1 reserve stock now, 2 reserve later.
     */
    MakeStockReservationRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0]   = res.getString("Make_Stock_Reserv_Now");

      optionValues[1] = 2;
      optionText[1]   = res.getString("Make_Stock_Reserv_Later");
    }
  }
  /**
   * Delegates with no reason code and with packing of the dialog.
   */
  protected void fillValuesForReplacementRenewal(Customer customer, Wearer wearer)
  {
    fillValuesForReplacementRenewal(customer, wearer, null, true);
  }
  protected void fillValuesForReplacementRenewal(Customer customer, Wearer wearer, ReasonCode reasonCode)
  {
    fillValuesForReplacementRenewal(customer, wearer, reasonCode, true);
  }
  protected void fillValuesForReplacementRenewal(Customer customer, Wearer wearer, ReasonCode reasonCode, boolean doPack)
  {
    // The customer must not be null; its number, name and ID are used straight away.
    txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
    dfRequestedDate.setCustomerID(customer.getID());
    this.wearer = wearer;
    // Without central stock the customer is reloaded to read its ordering stockroom, with the
    // highest-priority stockroom of its default business unit as fallback.
    if (!hasCentralStock)
    {
      Customer auxCust = null;
      try
      {
        auxCust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(customer.getID(), Customer.class);
        cmbStockRoom.setSelectedItem(auxCust.getOrderingStockRoom());
        currentStockroom = auxCust.getOrderingStockRoom();
      }
      catch (Exception ex)
      {
        ExceptionHandler.handleWithLogOnly(ex, "");
      }
      if (cmbStockRoom.getSelectedItem() == null  && auxCust != null)
      {
          try
          {   
            currentStockroom = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomHighestPriorityForBU(auxCust.getDefaultBU().getID());
            cmbStockRoom.setSelectedItem(currentStockroom);
          }
          catch (Exception ex1)
          {
            ExceptionHandler.handleWithLogOnly(ex1, ""); 
          }
      }
    } 
  if (workOrderReference == 1)
  {
    txtCustomerReference.setText(getCustomerReference(customer.getNumber()));
  }
  // Dates are recomputed except for the generic replacement dialog caller.
  if(replacementRenewalDialog == null)
  {
	  if(shouldDisplayExpectedDeliveryDate())
	  {
		  displayExpectedDeliveryDate(customer, wearer);
		  dfRequestedDate.setDate(dfExpectedDate.getSQLDate());		
	  }
	  else
	  {
	  	displayDefaultDeliveryDate(customer, wearer);
	  }
  }
    if(wearer != null)
    {
      txtWearer.setText(wearer.getWearerNumber() + "", wearer.getFullName());
    }
    enableAndSelectPhasedDelivery(customer);
    // With reservation setting 3 both reservation radios are locked in replacement mode.
    if (workOrderReservationSetting == 3)
    {
        rbMakeReservation.getRBButton(1).setEnabled(false);
        rbMakeReservation.getRBButton(2).setEnabled(false);
    }
    actionDeliveryFrom();

     lblActivateReplacementFlag.setVisible(true);
     rbFlag.getRBButton(1).setVisible(true);
     rbFlag.getRBButton(2).setVisible(true);
     // Option 3 (put in circulation) is offered only when start rent is not determined or
     // STARTRENTREPLACEMENT is 2.
     if(determineStartRent == 0 || startRentReplacement == 2){
    	 rbFlag.getRBButton(3).setVisible(true);
    }
    if ((settingActivateReplacementFlag == 0)){
      rbFlag.setSelectedValue(1);
        }else{
            rbFlag.setSelectedValue(settingActivateReplacementFlag);
        }
       
    // Both reason-code lists are reloaded with the "ReplacementRenewal" dialog code and the
    // chargeable one is cleared, so the user or checkReplacementReasonCodeWow chooses it.
    refreshReasonCode(false, "ReplacementRenewal");
    refreshReasonCode(true, "ReplacementRenewal");
    cmbReasonCode.setSelectedNullItem();
   
    if (!hasCentralStock && cmbStockRoom.getSelectedItem() == null && cmbStockRoom.getItemCount() > 0)
    {
        currentStockroom = (StockRoom) cmbStockRoom.getItemAt(0);
        cmbStockRoom.setSelectedItem((StockRoom) cmbStockRoom.getItemAt(0));
      currentStockroom = (StockRoom) cmbStockRoom.getItemAt(0);
    }
      if (hasFIXEDWEREFERENCE)
      {
        Customer cust = wearer != null && wearer.getCustomer() != null ? wearer.getCustomer() : customer;
	    cmbWOReference.refresh(cust != null ? cust.getID() : -1, true);
	    cmbWOReference.setSelectedNullItem();
      }    
    calculateAvailableStockForDisplay(false);
    

  // The outscan sort batch caller passes false and packs itself after hiding its extra widgets.
  if(doPack)
    this.pack();
  // Looks up the configured free reason code by code (-1 on failure) and selects it by that code;
  // checkReasonCode then rejects a failed lookup or an empty selection.
  if(setReasonCodeFreeInventorySetting)
  {
	  try{
	    	reasonCodeFreeInventoryId=ProxyAppServer.getInstance().getHelperMgr().
	    	getIDByCode("REASONCODE","CODE", "REASONCODE_ID",settingReasonCodeFreeInventory);
	    }
	    catch (Exception ex) {
	    	reasonCodeFreeInventoryId = -1;
	    }
	  cmbReasonCodeFreeOfCharge.setSelectedItem(settingReasonCodeFreeInventory);
  }

  }

  /**
   * Replacement started from a replacement/renewal table: no wearer, and test marks a trial run
   * for that table.
   */
  public void setReplacementRenewal(ReplacementRenewalTable rrt, boolean test, Customer customer)
  {
    replacementRenewal = true;
    replacementRenewalTable = rrt;
    testReplacement = test;
    fillValuesForReplacementRenewal(customer, null);
  }

  /**
   * Replacement from a generic dialog with a placeholder unique item; available stock is hidden.
   */
  public void setReplacementRenewal(JDataEntryDialog rrd, UniqueItem uniqueItemDummy, boolean test, Customer customer,Wearer wearer)
  {
    replacementRenewal = true;
    replacementRenewalDialog = rrd;
    testReplacement = test;
    uniqueItem = uniqueItemDummy;
    fillValuesForReplacementRenewal(customer,wearer);
    displayActualStock(false);
  }

  public void setReplacementRenewal(GarmentPerWearerTable garmentPerWearerTable, Customer customer,Wearer wearer)
  {
    replacementRenewal = true;
    // With no row selected only the form values are filled, without the reason-code checks done
    // below.
    int selectedRow =  garmentPerWearerTable.getTable().getSelectedRow();
    if(selectedRow < 0)
    {
      this.garmentPerWearerTable = garmentPerWearerTable;
      fillValuesForReplacementRenewal(customer,wearer);
       return;
    }
    Object obj = garmentPerWearerTable.getTableModel().getObjectAt(selectedRow);

    // A selected non-pool item with an employment becomes the unique item and gets the wearer
    // attached, which calculateAvailableStockForDisplay needs; other rows hide the available
    // stock.
    if (obj != null && obj.getClass() == UniqueItemNonPool.class && ((UniqueItemNonPool)obj).getWearerEmployment() != null)
    {
      uniqueItem = (UniqueItemNonPool)obj;
      ((UniqueItemNonPool)uniqueItem).getWearerEmployment().setWearer(wearer);
    }
    else
      displayActualStock(false);

    this.garmentPerWearerTable = garmentPerWearerTable;
    fillValuesForReplacementRenewal(customer,wearer);
    // A failed free reason check cancels the dialog before the replacement reason code is applied.
    if(! checkReasonCode())
    {
      actionCancel();
      return;
    }
    checkReplacementReasonCodeWow();
  }

  public void setReplacementRenewal(JUniqueItem uniqueItemForm, Customer customer,Wearer wearer)
  {
    // The unique item is the form's current object.
    replacementRenewal = true;
    this.uniqueItemForm = uniqueItemForm;
    uniqueItem = (UniqueItem)this.uniqueItemForm.getCurrentObject();
    fillValuesForReplacementRenewal(customer,wearer);
    if(! checkReasonCode())
    {
        actionCancel();
        return;
    }
    checkReplacementReasonCodeWow();
  }

  public void setReplacementRenewal(CheckPointScanForm checkPointForm, UniqueItem uniqueItem, Customer customer,Wearer wearer)
  {
    // Checkpoint replacement runs no free-reason-code check.
    replacementRenewal = true;
    this.checkPointForm = checkPointForm;
    this.uniqueItem = uniqueItem;
    fillValuesForReplacementRenewal(customer,wearer);
    checkReplacementReasonCodeWow();
  }


  public void setReplacementRenewal(RepairScanForm repairScanForm, Customer customer,Wearer wearer,UniqueItemNonPool uinp)
  {
    // The item is stored both as uniqueItem and uinp; the repair screen receives uinp in
    // startReplace.
    replacementRenewal = true;
    this.repairScanForm = repairScanForm;
    uniqueItem = uinp;
    this.uinp = uinp;
    fillValuesForReplacementRenewal(customer,wearer);
    checkReplacementReasonCodeWow();
  }

  public void setReplacementRenewal(JReturnToStock returnToStockForm, Customer customer,Wearer wearer, ReasonCode reasonCode)
  {
    replacementRenewal = true;
    this.returnToStockForm = returnToStockForm;
    // The return-to-stock screen's current object must be a UniqueItemNonPool, because it is cast
    // to one.
    uniqueItem = (UniqueItemNonPool)returnToStockForm.getCurrentObject();
    cmbReasonCode.setSelectedNullItem();
    fillValuesForReplacementRenewal(customer,wearer, reasonCode);
    if(! checkReasonCode())
    {
        actionCancel();
        return;
    }
    checkReplacementReasonCodeWow();
  }

    public void setReplacementRenewal(JOutscanSortBatch2 outscansortbatchForm, Customer customer,Wearer wearer,UniqueItemNonPool uinp)
  {
    // Outscan sort batch replacement: form values are filled without packing, then dates, delivery
    // and most options are locked or hidden before the dialog is packed.
    replacementRenewal = true;
    this.outscansortbatchForm = outscansortbatchForm;
    uniqueItem = uinp;
    this.uinp = uinp;
    fillValuesForReplacementRenewal(customer,wearer, null, false);
    if (hasStockRoom)
    {
      lblActualStock.setVisible(true);
      txtActualStock.setVisible(true);
    }
    
    // With RAGAFTERREPLACEMENT 1 the reason code is locked to REPLACEMENTREASONCODE and the rag
    // reason combo is preset from REPLACEMENTRAGREASON, shown and made mandatory.
    String reason=ProxyAppServer.getInstance().getStringSettingValue("REPLACEMENTREASONCODE");
    if (settingRagAfterReplacement == 1)
    {
       cmbReasonCode.setEnabled(false);
       if (reason != null)
       {
         cmbReasonCode.setSelectedItemByColumn(0, reason);          
       }

       if (settingReplagementRagReasonCode != null && cmbRagReasonCode != null)
       {
         cmbRagReasonCode.setSelectedItemByColumn(0,settingReplagementRagReasonCode);
         cmbRagReasonCode.setVisible(true);
         cmbRagReasonCode.setEnabled(true);
         cmbRagReasonCode.setNotNull(true);
         if (lblRagReasonCode != null)
           lblRagReasonCode.setVisible(true);
       }
    }
    
    dfOrderedByCustomer.setEnabled(false);
    dfRequestedDate.setEnabled(false);
    // Delivery from stock is forced.
    rbDeliverFrom.setSelectedValue(2);
    
    if ((settingActivateReplacementFlag == 0)){
      rbFlag.setSelectedValue(1);
        }else{
            rbFlag.setSelectedValue(settingActivateReplacementFlag);
        }
    setVisibilityForReplacementRenewal(false);
    // Available stock uses the outscan variant, which checks the non-pool item uinp instead of
    // uniqueItem.
    calculateAvailableStockForDisplay(true);
    this.pack();
    // When the configured replacement reason code could not be selected, the user is told its
    // setting name and OK is disabled.
    if (settingRagAfterReplacement == 1 && cmbReasonCode.getSelectedItem() == null)
    {
        JOptionPane.showMessageDialog( this ,
                                    res.getString("msgReasonCodeNotDefined") + " " +
                                    "REPLACEMENTREASONCODE");
        btnOk.setEnabled(false);
    }
  }  

  protected void setVisibilityForReplacementRenewal(boolean visibility)
  {
    // Shows or hides every option that outscan sort batch replacement does not use.
    rbDeliverFrom.getRBButton(1).setVisible(visibility);
    rbDeliverFrom.getRBButton(2).setVisible(visibility);
    rbMakeReservation.getRBButton(1).setVisible(visibility);
    rbMakeReservation.getRBButton(2).setVisible(visibility);
    cbPrintWorkOrders.setVisible(visibility);
    cbAllowPhasedDelivery.setVisible(visibility);
    lblActivateReplacementFlag.setVisible(visibility);
    rbFlag.getRBButton(1).setVisible(visibility);
    rbFlag.getRBButton(2).setVisible(visibility);
    rbFlag.getRBButton(3).setVisible(visibility);
    lblRemark.setVisible(visibility);
    txtRemark.setVisible(visibility);
  }  
  
  public void setAttributesForRequestedDate(WearerEmployment we)
  {
	  // Passes the employment's department and distribution point to the requested-date field so
	  // its calendar follows them, with department days per USEDEPDAYSINWOREQDATECALC.
	  if (we != null)
	  {
		  DistributionPoint dp = we.getDistributionPoint();
		  if(dp != null)
		  {
			  dfRequestedDate.setDepartmentID(dp.getDepartment() != null ? dp.getDepartment().getID() : -1);
			  dfRequestedDate.setDistributionPointID(dp.getID());  
              dfRequestedDate.setOnlyDepartmentDays(ssUseDepDaysInWOReqDateCalc);
              // Then redoes the constructor's date logic for the new calendar attributes.
              if (wearer != null || customer != null)
              {
            	  	if(shouldDisplayExpectedDeliveryDate())
            	  	{
            	  		displayExpectedDeliveryDate(wearer != null && wearer.getCustomer() != null ? wearer.getCustomer() : customer,wearer);
                  		if(hasCentralStock && ! replacementRenewal)
	        			{
	        				dfRequestedDate.setDate(null);
	        				dfRequestedDate.setEnabled(false);
	        			}
	        			else
	        			{
	        				dfRequestedDate.setDate(dfExpectedDate.getSQLDate());
	        			}
                  	}
                  	else
                  	{
                  		displayDefaultDeliveryDate(wearer != null && wearer.getCustomer() != null ? wearer.getCustomer() : customer,wearer);
                  	}
              }	
		  }          		  
	  }	  
  }

  protected boolean shouldDisplayExpectedDeliveryDate()
{
	// Needs the EXTENDEDCUSTOMERSERVICE module, a reservation setting of 1, at least one wearer
	// inventory and a selected stockroom; displayExpectedDeliveryDate relies on that stockroom
	// being set.
	return hasEXTENDEDCUSTOMERSERVICE && ssWorkOrderReservation == 1 && !ABSUtil.isEmpty(wearerInventories) && cmbStockRoom.getSelectedItem() != null;
}

public void setAttributesWhenSingleDistributionPoint()
  {
      // Does nothing for an empty or missing list.
      if(ABSUtil.isEmpty(wearerInventories))
          return;
      
      long distributionPointID = -1;
      multipleWorkOrdersCreated = false;
      WearerEmployment wearerEmployment = null;
      // Lines without a distribution point are skipped; example: points 7, 7, 9 set
      // multipleWorkOrdersCreated at the third line and stop.
      Iterator it = wearerInventories.iterator();
      while(it.hasNext())
      {
          WearerInventory wi = (WearerInventory) it.next();
          if(wi.getWearerEmployment() == null || wi.getWearerEmployment().getDistributionPoint() == null)
              continue;
          if(distributionPointID != -1 && distributionPointID != wi.getWearerEmployment().getDistributionPoint().getID())
          {
              multipleWorkOrdersCreated = true;
              break;
          }
          distributionPointID = wi.getWearerEmployment().getDistributionPoint().getID();
          wearerEmployment = wi.getWearerEmployment();
      }
      
      // With a single point, the last employment seen sets the requested-date attributes; when no
      // line has a point, the employment stays null and nothing changes.
      if(!multipleWorkOrdersCreated)
      {
    	  setAttributesForRequestedDate(wearerEmployment);
      }
  }  
  
  public static Date getMinimumFutureDate() 
  {
	// Earliest activation date strictly after today among lines eligible for generation; null when
	// there is none. Example: today the 1st, activation dates the 3rd, the 2nd and a past date
	// give the 2nd.
	if(wearerInventories == null || wearerInventories.size()==0) 
			return null;
	
	java.util.Date tmp = ABSUtil.getTruncSysdate();
	java.sql.Date today = new java.sql.Date(tmp.getTime());
    WearerInventory wi;
    java.sql.Date date=null;
    for(int i=0; i<wearerInventories.size(); i++)
    {
      wi = (WearerInventory)wearerInventories.get(i);
      if(wi.isEligibleForWorkOrderGeneration() && ABSUtil.compareSQLDates(wi.getDateActive(),today) > 0)
      {
    	  if(date==null)
    		  date=wi.getDateActive();
    	  else if(ABSUtil.compareSQLDates(wi.getDateActive(),date) < 0) 
    		  date=wi.getDateActive(); 
      }
    }
	return date;
  }
  
  public void displayDefaultDeliveryDate(Customer customer, Wearer wearer)
  {
	  // Central stock with extended customer service outside replacement: the requested date is
	  // blanked and locked, since it comes back from the stock review form.
	  if(hasCentralStock && hasEXTENDEDCUSTOMERSERVICE && ! replacementRenewal)
	  {
		  dfRequestedDate.setDate(null);
		  dfRequestedDate.setEnabled(false);
		  return;
	  }

	  long stockRoomID = -1;
      try
      {
          // Starts from the selected stockroom and, when a default stockroom for the item's
          // product and size exists, uses that one instead.
          if (cmbStockRoom.getSelectedItem() != null)
          {
              stockRoomID = ((PersistentObject)cmbStockRoom.getSelectedItem()).getID();
              UniqueItemNonPool uiNonPool = null;
              WearerInventory wearerInventory = null;
              // A missing productID is taken from the non-pool item's wearer inventory, else from
              // the item itself, and kept in the field for later calls.
              if (productID <= 0)
              {
                  if (uniqueItem != null && uniqueItem instanceof UniqueItemNonPool)
                  {
                      uiNonPool = (UniqueItemNonPool) uniqueItem;
                  }
                  if (uiNonPool != null)
                  {
                      wearerInventory = uiNonPool.getWearerInventory();
                  }
                  if (wearerInventory != null && wearerInventory.getProduct() != null)
                  {
                      productID = wearerInventory.getProduct().getID();
                  } else if (uniqueItem != null && uniqueItem.getProduct() != null)
                  {
                      productID = uniqueItem.getProduct().getID();
                  }
              }
              long sizeID = -1;
              if(uniqueItem != null)
              {
                  // The wearer inventory's size is used unless the item is a scanned correction,
                  // in which case the item's own size counts.
                  if ( !uniqueItem.isScannedCorrection() && wearerInventory != null && wearerInventory.getSizeDefinition() != null)
                  {
                      sizeID = wearerInventory.getSizeDefinition().getID();
                  } else if (uniqueItem.getSizeDefinition() != null)
                  {
                      sizeID = uniqueItem.getSizeDefinition().getID();
                  }
              }
              ReasonCode rcGen = (ReasonCode) (cmbReasonCode.getSelectedItem() != null ?
                      cmbReasonCode.getSelectedItem() : cmbReasonCodeFreeOfCharge.getSelectedItem());
              StockRoom stockRoom = ProxyAppServer.getInstance().getStockRoomMgr().
                      getDefaultStockroomForPLPC(customer.getID(), productID,
                              sizeID, -1, rcGen != null ? rcGen.getID() : -1, true,
                              uniqueItem != null && uniqueItem.getBusinessUnit() != null ? uniqueItem.getBusinessUnit().getID() : -1 );
              stockRoomID = stockRoom != null ? stockRoom.getID() : stockRoomID;
          }
      } catch (ServerArchipelException e)
      {
      }

	  // Customer must not be null here; the minimum future date comes from the shared inventory
	  // list.
	  dfRequestedDate.setDate(calculateDefaultDeliveryDate(stockRoomID, customer.getID(), wearer != null ? wearer.getID() : -1,ABSSettings.getCurrentBusinessUnit().getID(),getMinimumFutureDate(),dfRequestedDate.getDepartmentID()));
  }
  
      public static Date calculateDefaultDeliveryDate(long stockRoomID, long customerID, long wearerID,long businessUnitID,Date  minimumFutureDate,long departmentID)
 {
      DTOWorkOrderDelivery dto = null;
      Date retDate = null;
      try
      { 
          // Without a stockroom the server's delivery DTO is skipped and the delivery manager's
          // needed date, with defaultRequestedDeliveryDays, is used; when both fail the result is
          // null.
          if (stockRoomID == -1)
          {
              dto = null;
          }
          else
          {
              dto = ProxyAppServer.getInstance().getGarmentMgr().calculateDefaultDeliveryDate(stockRoomID, customerID, wearerID,businessUnitID,ABSUtil.fromDateToLong(getMinimumFutureDate()),departmentID);
          }
      }
      catch (Exception ex4)
      {
          ExceptionHandler.addToLog("Err on calculateDefaultDeliveryDate: " + ex4.getMessage() );
      }
      
      if(dto != null)
      {
          retDate = dto.getDefaultDeliveryDate();
      }
      else
      {
		  try
		  {
			  retDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getDeliveryMgr().getNeededDateForWOrkOrderGeneration(
					  ABSUtil.fromDateToLong(getMinimumFutureDate()), customerID, departmentID, 2, true, wearerID, stockRoomID, defaultRequestedDeliveryDays));
		  }
		  catch (Exception e)
		  {
			  ExceptionHandler.handleWithLogOnly(e,e.getMessage());
		  }          
      }

      return retDate;
  }

    public static Date calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID,
                                                                               long wearerID, long businessUnitID,
                                                                               Date minimumFutureDate,
                                                                               long wearerInventoryID,
                                                                               long departmentID) {
        // No stockroom yields ABSUtil.getABSMaxDate() as a marker value; a server failure is
        // logged and yields null.
        if (stockRoomID <= 0) return ABSUtil.getABSMaxDate();
        try {
            DTOWorkOrderDelivery dto = ProxyAppServer.getInstance().getGarmentMgr().
                    calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID,
                                            wearerID, businessUnitID, ABSUtil.fromDateToLong(minimumFutureDate),
                                            wearerInventoryID,departmentID);
            return dto.getDefaultDeliveryDate();
        } catch (Exception ex) {
            ExceptionHandler.addToLog("Err on calculateDefaultDeliveryDate: " + ex.getMessage());
        }
        return null;
    }
    
    public void displayExpectedDeliveryDate(Customer customer, Wearer wearer)
    {
        Iterator it = wearerInventories.iterator();
        // Keeps the latest computed date, with ABSUtil.getABSMaxDate() meaning none yet: results
        // of the 5th, then the max date (skipped), then the 3rd leave the 5th; when every line
        // returns the max date it stays.
        java.sql.Date maxEDD = ABSUtil.getABSMaxDate();
        java.sql.Date computedEDD = null;
        while (it.hasNext())
        {
            WearerInventory wi = (WearerInventory) it.next();
            
            // Requires a selected stockroom; shouldDisplayExpectedDeliveryDate is checked before
            // each call.
            long stockRoomID =  ((StockRoom)cmbStockRoom.getSelectedItem()).getID();
            long customerID = -1;
            // Customer and wearer come from the arguments first and from the line's employment
            // otherwise; -1 when neither is known.
            if (customer != null)
                customerID = customer.getID();
            else if (wearer != null)
                customerID = wearer.getCustomer().getID();
            else if (wi.getWearerEmployment() != null && wi.getWearerEmployment().getWearer() != null &&
            		wi.getWearerEmployment().getWearer().getCustomer() != null)
            	customerID = wi.getWearerEmployment().getWearer().getCustomer().getID();
            
            long wearerID = -1;
            if (wearer != null)
                wearerID = wearer.getID();
            else if(wi.getWearerEmployment() != null && wi.getWearerEmployment().getWearer() != null)
            	wearerID = wi.getWearerEmployment().getWearer().getID();
            
            long businessUnitID = ABSSettings.getCurrentBusinessUnit().getID();
            java.sql.Date minimumFutureDate = new java.sql.Date(System.currentTimeMillis());
            long departmentID = -1;
            if(wi.getWearerEmployment() != null && wi.getWearerEmployment().getDistributionPoint() != null &&
            		wi.getWearerEmployment().getDistributionPoint().getDepartment() != null)
            	departmentID = wi.getWearerEmployment().getDistributionPoint().getDepartment().getID();
            // Lines without a department fall back to the department set on the requested-date
            // field.
            if(departmentID == -1 && dfRequestedDate.getDepartmentID() > 0 )
            	departmentID = dfRequestedDate.getDepartmentID();
            
            computedEDD = calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID,businessUnitID, minimumFutureDate,wi.getID(),departmentID);
            if(ABSUtil.compareSQLDates(computedEDD,ABSUtil.getABSMaxDate()) != 0)
            {
                if(ABSUtil.compareSQLDates(computedEDD,maxEDD) > 0 || ABSUtil.compareSQLDates(maxEDD,ABSUtil.getABSMaxDate()) == 0)
                    maxEDD = computedEDD;
            }
        }
        dfExpectedDate.setDate(maxEDD);
    }
  

  protected class MyStartRentListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      // Options 1 to 3 need no start date and lock the field; options 4 and 5 require one; every
      // change clears the date.
      switch (cmbStartRent.getSelectedOption())
      {
      case 1:
      case 2:
      case 3:
        txtStartDateRent.setEnabled(false);
        txtStartDateRent.setNotNull(false);
        txtStartDateRent.setDate(null);
        break;
      case 4:
      case 5:
        txtStartDateRent.setEnabled(true);
        txtStartDateRent.setNotNull(true);
        txtStartDateRent.setDate(null);
        break;
      default:
        break;
      }
    }
  }

  private String getCustomerReference(long custNo)
  {
    // Customer number followed by day, month and the last two digits of the year, each padded to
    // two digits: customer 1234 on day 5 of month 3 gives 1234, 05, 03 and those year digits; the
    // +1 corrects Calendar's zero-based months.
    Calendar cal  = Calendar.getInstance();
    cal.setTimeInMillis(System.currentTimeMillis());
    String date =  ABSUtil.getFixLengthLong(cal.get(Calendar.DAY_OF_MONTH),2,true)
                     + ABSUtil.getFixLengthLong(cal.get(Calendar.MONTH) + 1,2,true)
                     + String.valueOf(cal.get(Calendar.YEAR)).substring(2);
    return String.valueOf(custNo).concat(date);
  }

  public boolean isBtnOkPressed()
  {
    return btnOkPressed;
  }

  /**
  * This function calculate AvailableStock
  */
  public static long calculateAvailableStock(WearerInventory wi,Customer customer, Wearer wearer, ReasonCode reasonCode,WearerFunction wearerFunction)
  {
    // Returns 0 when customer, wearer or line is missing, when the line's work order has no
    // processing stockroom, or on any failure.
    long retVal = 0;
    try
    {
      Customer cust = customer;
      if (cust == null && wearer != null)
      {
        cust = wearer.getCustomer();
      }
      if (cust == null || wearer == null || wi == null)
      {
      	return retVal;
      }
      // The first active product-list entry for the product, size and finishing method tells
      // whether stock is customer related and whether items are coded uniquely.
      ProductListPerCustomer plpc = ProxyAppServer.getInstance().getGarmentMgr().getFirstActiveProductListPerCustomer
             (cust.getID(), wi.getProduct().getID(), -1, wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
      boolean custRelated = false;
      boolean codeUniquely = false;
      long relatedCustomerID = -1;
      if (plpc != null)
      {
      	custRelated = plpc.isCustomerRelated();
      	codeUniquely = plpc.isCodeUniquely();	
      }
      // For customer-related stock the related customer is resolved per relation type (2, 3, 4 or
      // 5); relation 4 uses the common customer only with the BDE or BUSINESSINTELLIGENCE module
      // or the AMM database. The relation type is also written onto the passed customer object.
      if (custRelated)
      {
        Customer cc = ProxyAppServer.getInstance().getCustomerMgr().getCustomerRelatedInfo(cust.getID(), false);
        if (cc != null)
        {
          cust.setCustomerRelated(cc.getCustomerRelated());
          relatedCustomerID = cust.getID();
          if (cust.getCustomerRelated() == 2 && cc.getID() != cust.getID())
          {
            relatedCustomerID = cc.getID();
          }
          if (cust.getCustomerRelated() == 3)
          {
            relatedCustomerID = cc.getID();
          }
          if (cust.getCustomerRelated() == 4)
          {
          	boolean allowCommonCustomer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BDE") || 
            ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"BUSINESSINTELLIGENCE") ||
            CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
          	
              if (allowCommonCustomer && cust.getCommonCustomer() != null)
              {
                relatedCustomerID = cust.getCommonCustomer().getID();
              }
          }
          if (cust.getCustomerRelated() == 5 && cust.getOtherCustomer() != null)
          {
            relatedCustomerID = cust.getOtherCustomer().getID();
            
          }
        }
      }
      // Grade priority defaults to 1 when no default grade is found.
      int priority = 1;
      QualityGrade qg = QualityGrade.determineDefaultGrade(cust,reasonCode, wearerFunction, wi);
      priority = qg != null ? qg.getPriority() : 1;
      // Modifications that are not stock with a standard size make the stock query include
      // modified items.
      boolean addModif = false;
      if (wi.getAllModifications() != null)
      {
        Iterator it  = wi.getAllModifications().iterator();
        while (it.hasNext())
        {
          WearerInventoryModification mod = (WearerInventoryModification)it.next();
          if(!mod.isStockWithStandardSize())
            addModif = true;
        }
      }
      // The processing stockroom is the one actionOk stored on the line's unsaved work order.
      if (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom() != null)
      {
          retVal = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableStock(cust.getID(), custRelated,wi.getProduct().getID(), wi.getSizeDefinition().getID(), priority, !codeUniquely, addModif,  relatedCustomerID, custRelated, wi.getWorkOrder().getProcessingStockRoom().getID(),1,true);
      }
      else
      {
          retVal = 0;
      }
    }
    catch (Exception ex)
    {
        ExceptionHandler.handle(ex);
    }
    return retVal;
  }
  private void jbInitOkIssue() throws Exception
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
    btnOkAndIssue = new JABSOKButton(false);
    btnOkAndIssue.setPreferredSize(new Dimension(200,35));
    btnOkAndIssue.setText(res.getString("btnOkIssue_Text"));
    btnOkAndIssue.addActionListener(new ActionListener()
    {
    public void actionPerformed(ActionEvent e)
      {
        actionOkAndIssuePressed();
      }
    });
    
    // The OK-and-issue button reacts to the same key as OK, on key release, whenever the dialog
    // window has focus.
    int keyEvent = getKeyEventForBtnOK();
    if (keyEvent > 0)
    {
    	 AbstractAction okPressed = new AbstractAction("okAndIssuePressed")
    	   {
    		     public void actionPerformed(ActionEvent e)
    		     {
    		    	 actionOkAndIssuePressed();
    		     }};  
    		     // bind the OK key of the dialog to this button as well
    		     btnOkAndIssue.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyEvent, 0,true), "okAndIssuePressed");
    		     btnOkAndIssue.getActionMap().put(okPressed.getValue(AbstractAction.NAME), okPressed);        
    }
  	}

  public boolean actionOkAndIssuePressed()
  {
    // Flags the unique item form that a replacement has started before the normal OK handling
    // runs; the return value is true even when OK fails.
    if(uniqueItemForm != null)
      uniqueItemForm.setReplaceStarted(true);
    actionOkPressed();
    return true;
  }

  protected void paintSouthPanel()
  {
    try
    {
      // The extra button must be built before the south panel adds it between OK and Cancel.
      jbInitOkIssue();
    }
    catch (Exception ex)
    {
        ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
    }  
    southPanel = new JPanel();
    southPanel.add(btnOk);
    southPanel.add(btnOkAndIssue);
    southPanel.add(btnCancel);
  }

  protected void checkReplacementReasonCodeWow()
  {
      // Looks up the IDs of the REPLACEMENTREASONCODEWOW code and of the code "-", each -1 when
      // the lookup fails.
      long rcID = -1;
      try
      {
          rcID = ProxyAppServer.getInstance().getHelperMgr().
                 getIDByCode("REASONCODE","CODE", "REASONCODE_ID",settingReplacementReasonCodeWow);
      }
      catch (Exception ex) {
        rcID = -1;
      }

      long dashReasonCodeID = -1;
      try
      {
          dashReasonCodeID = ProxyAppServer.getInstance().getHelperMgr().
                 getIDByCode("REASONCODE","CODE", "REASONCODE_ID","-");
      }
      catch (Exception ex) {
        dashReasonCodeID = -1;
      }
      
      // The setting's code not existing is an error only when the "-" code does exist; then the
      // dialog is cancelled.
      if ((rcID == - 1) && (dashReasonCodeID != rcID))
      {
        JOptionPane.showMessageDialog( this ,
                                        res.getString("msgReasonSpecified1") + " <"+settingReplacementReasonCodeWow+"> " +
                                        res.getString("msgReasonSpecified2"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        actionCancel();
        return;
      }
      ArrayList all = ((ReasonCodeComboModel)cmbReasonCode.getModel()).getDataArray();
      boolean found = false;
      if (all != null && all.size()>0)
      {
        ReasonCode rcFromCombo;
        Iterator iter = all.iterator();
        
        // When the configured code is in the list and is not "-", it is selected and the combo
        // stays editable only while the setting is used at its default.
        while (iter.hasNext() && ! found)
        {
          rcFromCombo = (ReasonCode)iter.next();	
          found = rcFromCombo.getID() == rcID;
          if (found && dashReasonCodeID != rcID)
          {
            cmbReasonCode.setSelectedItem(new ReasonCode(rcID));
            try
            {
              cmbReasonCode.setEnabled(ProxyAppServer.getInstance().isSettingUsedAsDefaultNoMsg("REPLACEMENTREASONCODEWOW"));
            }
            catch (Exception ex1) 
            {
              ExceptionHandler.handle(ex1);
            }
         // In replacement renewal with no stockroom yet or one defined at level 2 or lower, the
         // reason code's default stockroom is taken, shown as priority 9 and level 2 (11 - 2 = 9).
         if (doReplacementRenewal && (currentStockroom == null || (currentStockroom.getStockroomDefinedAtLevel()<= 2)))
         {
            currentStockroom = ((ReasonCode)cmbReasonCode.getSelectedItem()).getDefaultStockroom(ABSSettings.getCurrentBusinessUnit());
             cmbStockRoom.setSelectedItem(currentStockroom);
             txtStockroomPriority.setText(String.valueOf(9));
             txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel"+2));
             previousStockroomID = ((StockRoom)cmbStockRoom.getSelectedItem()).getID();
           }
            StockRoom defaultStockroomPerReasonCode = ((ReasonCode)cmbReasonCode.getSelectedItem()).getDefaultStockroom(ABSSettings.getCurrentBusinessUnit());
            // A fixed default stockroom locks the combo once the shown priority is 9 or more.
            if(defaultStockroomPerReasonCode != null && defaultStockroomPerReasonCode.isFixedStockroom() && Integer.parseInt(txtStockroomPriority.getText()) >= 9)
          {
                cmbStockRoom.setEnabled(false);
          }
          else
            {
                cmbStockRoom.setEnabled(true);
            }          
          }
        }
      }
      // A configured code missing from the list, other than "-", is an error and cancels the
      // dialog.
      if (!found && dashReasonCodeID != rcID)
      {
        JOptionPane.showMessageDialog( this ,
                                        res.getString("msgReasonSpecified1") + " <"+settingReplacementReasonCodeWow+"> " +
                                        res.getString("msgReasonSpecified3"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        actionCancel();
      }
  }

    public static int getDifCircMethod(ArrayList selections, long custID)
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
        // The first selection with a destination maximum inventory decides without asking:
        // replace-only-quantity gives RES_NOT_APPLICABLE, otherwise RES_MAX_INV.
        Iterator<ReplacementRenewal> it = selections.iterator();
        while (it.hasNext())
        {
            ReplacementRenewal rr = it.next();
            if(rr.getDestMaxInventory() > 0)
                return rr.isReplaceOnlyQty() ? RES_NOT_APPLICABLE : RES_MAX_INV;
        }
        boolean circInvDiffersFromMaxInv = false;

    try
    {
      circInvDiffersFromMaxInv = ProxyAppServer.getInstance().getGarmentMgr().circInvDiffersFromMaxInv(selections,custID);
    }
    catch (Exception ex1)
    {
      ExceptionHandler.handle(ex1,"");
    }
    // Only when the server reports circulation and maximum inventories differ is the user asked;
    // the third button or closing the dialog gives RES_CANCEL.
    if (circInvDiffersFromMaxInv)
    {
      Object[] options = {
          res.getString("lblReplaceMax"),
          res.getString("lblReplaceCirc"),
          res.getString("btnDelete_Text")
      };
      JOptionPane pane = new JOptionPane(res.getString("msgMaxDifCirc"), JOptionPane.WARNING_MESSAGE,
                  JOptionPane.YES_NO_CANCEL_OPTION, null, options, options[0]);

      JDialog dialog = pane.createDialog(pane, res.getString("msgWIReplacement"));
		
      dialog.setVisible(true);
      if (options[0].equals(pane.getValue()))
      {
	  return RES_MAX_INV;
      }
      if (options[1].equals(pane.getValue()))
      {
	  return RES_CIRC_INV;
      }
      return RES_CANCEL;
    }
    return RES_NOT_APPLICABLE;
  }


    protected void calculateAvailableStockForDisplay(boolean forOutScanSortBatch2)
    {
        // Outside the outscan case, only a non-pool unique item with a wearer gets a figure;
        // otherwise the field is cleared and reset to the neutral background.
        if (!forOutScanSortBatch2)
        {
            if (uniqueItem == null || wearer == null || uniqueItem.getClass() != UniqueItemNonPool.class)
            {
                txtActualStock.setText(null);
                txtActualStock.setBackground(txtCustomer.getBackground());
                return;
            }
        }

        long availableStock = 0;
        try
        {
            if (forOutScanSortBatch2)
            {
                // Outscan case: needs the stockroom module and a reason code; a valid product
                // conversion temporarily swaps the item's product and size for the destination
                // ones during the stock query, then restores them as ID-only objects.
                if (hasStockRoom && cmbReasonCode.getSelectedItem() != null)
                {                    
                    long wearerInvID = uinp != null && uinp.getWearerInventory() != null ? uinp.getWearerInventory().getID() : -1;
                    long sizeID = uinp != null && uinp.getSizeDefinition() != null ? uinp.getSizeDefinition().getID() : -1;
                    long customerID = uinp != null && uinp.getCustomer() != null ? uinp.getCustomer().getID() :-1;
                    long productID = uinp != null && uinp.getProduct() != null ? uinp.getProduct().getID() : -1;
                    java.sql.Date orderedDate = dfOrderedByCustomer != null ? dfOrderedByCustomer.getSQLDate() : null;
                    ProductConversionSize pcs = getProductConversionSz(customerID,productID,sizeID, wearerInvID, orderedDate);
                    
                    if(pcs != null)
                    {
                        uinp.setProduct(pcs.getProductConversion().getDestinationProduct());
                        uinp.setSizeDefinition(pcs.getDestinationSizeDefinition());                        
                    }
                    
                    availableStock = ProxyAppServer.getInstance().getStockRoomMgr().
                            getActualStockForReplace(uinp, (ReasonCode)cmbReasonCode.getSelectedItem());
                    
                    if(pcs != null)
                    {
                        uinp.setProduct(new Product(productID));
                        uinp.setSizeDefinition(new SizeDefinition(sizeID));  
                    }
                }
                else
                {
                    return;
                }
            } else
            {
                // Only the MAG module computes stock here; product and size come from the item's
                // wearer inventory unless it is a scanned correction, and are also written back
                // onto the item.
                if (hasMAG)
                {
                    long customerID = wearer.getCustomer().getID();
                    boolean customerOwned = uniqueItem.isCustomerOwned();
                    long productID = (!uniqueItem.isScannedCorrection())
                            && (uniqueItem instanceof UniqueItemNonPool)
                            && ((UniqueItemNonPool) uniqueItem).getWearerInventory() != null
                            && ((UniqueItemNonPool) uniqueItem).getWearerInventory().getProduct() != null
                            ? ((UniqueItemNonPool) uniqueItem).getWearerInventory().getProduct().getID()
                            : uniqueItem.getProduct().getID();
                     long sizeID = (!uniqueItem.isScannedCorrection())
                            && (uniqueItem instanceof UniqueItemNonPool)
                            && ((UniqueItemNonPool) uniqueItem).getWearerInventory() != null
                            && ((UniqueItemNonPool) uniqueItem).getWearerInventory().getSizeDefinition() != null
                            ? ((UniqueItemNonPool) uniqueItem).getWearerInventory().getSizeDefinition().getID()
                            : uniqueItem.getSizeDefinition().getID();
                    if (!uniqueItem.isScannedCorrection() && uniqueItem instanceof UniqueItemNonPool
                            && ((UniqueItemNonPool) uniqueItem).getWearerInventory() != null)
                    {
                        uniqueItem.setProduct((((UniqueItemNonPool) uniqueItem).getWearerInventory().getProduct()) != null
                                ? ((UniqueItemNonPool) uniqueItem).getWearerInventory().getProduct() : uniqueItem.getProduct());
                        uniqueItem.setSizeDefinition(((UniqueItemNonPool) uniqueItem).getWearerInventory().getSizeDefinition() != null
                                ? ((UniqueItemNonPool) uniqueItem).getWearerInventory().getSizeDefinition() : uniqueItem.getSizeDefinition());
                    }
                    DTONumber dtoNumber = ProxyAppServer.getInstance().getStockRoomMgr().
                            getPriorityForActualStock(uniqueItem instanceof UniqueItemNonPool ? (UniqueItemNonPool) uniqueItem : uinp,
                            (ReasonCode) cmbReasonCode.getSelectedItem());
                    // The server returns the grade priority in the DTO's ID and whether modified
                    // items count in its number.
                    int priority = (int) dtoNumber.getID();
                    boolean addModif = dtoNumber.getNumber() > 0;
                    long stockRoomID = -1;
                    if (cmbStockRoom.getSelectedItem() != null)
                    {
                      stockRoomID = ((PersistentObject)cmbStockRoom.getSelectedItem()).getID();
                    }
                    if (cmbStockRoom.getSelectedItem() != null)
                    {
                      stockRoomID = ((StockRoom)cmbStockRoom.getSelectedItem()).getID();
                    }
                    else if (!doReplacementRenewal && stockRoomID == -1)
                    {
                      ReasonCode rcGen = (ReasonCode) (cmbReasonCode.getSelectedItem() != null ? cmbReasonCode.getSelectedItem() : cmbReasonCodeFreeOfCharge.getSelectedItem());
                      StockRoom stockRoom = ProxyAppServer.getInstance().getStockRoomMgr().
                              getDefaultStockroomForPLPC(customerID, productID, sizeID, ABSUtil.toLong(dtoNumber.getName(), -1), rcGen != null ? rcGen.getID() : -1, true,
                                                                                                                     uniqueItem != null && uniqueItem.getBusinessUnit() != null ? uniqueItem.getBusinessUnit().getID() : -1 );
                      stockRoomID = stockRoom != null ? stockRoom.getID() : stockRoomID;
                      cmbStockRoom.setSelectedOrAddItem(stockRoom);
                      currentStockroom = stockRoom;
                    }
                    long wearerInvID = uniqueItem instanceof UniqueItemNonPool
                                        && ((UniqueItemNonPool) uniqueItem).getWearerInventory() != null
                            ? ((UniqueItemNonPool) uniqueItem).getWearerInventory().getID() : -1;
                    java.sql.Date orderedDate = dfOrderedByCustomer != null ? dfOrderedByCustomer.getSQLDate() : null;
                    // A valid product conversion makes the query use the destination product and
                    // size.
                    ProductConversionSize pcs = getProductConversionSz(customerID,productID,sizeID, wearerInvID, orderedDate);
                    if(pcs != null)
                    {
                      productID = pcs.getProductConversion().getDestinationProduct().getID();
                      sizeID = pcs.getDestinationSizeDefinition().getID();
                    }
                    availableStock  = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableStock
                                   (customerID, customerOwned ,productID,sizeID,priority,
                                                                                     false, addModif,
                                                                                     uniqueItem.getRelatedCustomer() != null,stockRoomID, true);
                } else
                {
                    return;
                }
            }
            txtActualStock.setText(availableStock + "");
            // One or more items available shows green, zero or less red.
            if (availableStock >= 1)
            {
                txtActualStock.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
            } else
            {
                txtActualStock.setBackground(ABSStyleProperties.NEW_RED_COLOR);
            }
        } catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, "Error, cannot calculate available qty");
        }
    }

    private ProductConversionSize getProductConversionSz(long customerID, long productID, long sizeID, long wearerInvID, java.sql.Date orderedDate)
    {
    	ProductConversionSize pcs = null;
        try
        {
            // Queried only when all four IDs are positive; a failure is logged and treated as no
            // conversion.
            if(customerID > 0 && productID > 0 && sizeID > 0 && wearerInvID > 0)
               pcs = ProxyAppServer.getInstance().getProductMgr().getProductConversionForIssue(customerID, productID, wearerInvID,sizeID,0,false);
        }
        catch (Exception ex)
        {
            ExceptionHandler.addToLog(res.getString("msgRetrievingProdConversion") + ex.getMessage());
            pcs =  null;
        }

        // A conversion counts only when it started on or before the ordered date and names both a
        // destination product and a destination size.
        if(pcs != null &&
            pcs.getProductConversion() != null &&
            ABSUtil.compareSQLDates(pcs.getProductConversion().getStartDate(),orderedDate) <= 0 &&
            pcs.getDestinationSizeDefinition() != null &&
            pcs.getProductConversion().getDestinationProduct() != null
          )
          return pcs;
        
        return null;
    }

  public void displayActualStock(boolean visible)
  {
      lblActualStock.setVisible(visible);
      txtActualStock.setVisible(visible);
  }
  private boolean actionReasonCode()
  {
	  // Remembers the reason code for the listener's next comparison, then looks up its default
	  // stockroom in the current business unit.
	  previousRC = (ReasonCode)cmbReasonCode.getSelectedItem();
	  StockRoom rcDefaultStockRoom = (previousRC != null) ? previousRC.getDefaultStockroom(ABSSettings.getCurrentBusinessUnit()) : null; 
	  boolean ok = true;
	  boolean replacementRenewalSmallerThan9 = true;
      // Acts only under central stock, with a reason code that has a default stockroom, and when
      // the stockroom was not picked by hand (priority text "0").
      if (hasCentralStock && previousRC != null && rcDefaultStockRoom != null 
    		  && !txtStockroomPriority.getText().equals("0") )
      {
        // When the selected stockroom differs and the question was not yet asked for this
        // stockroom, the user may switch to the default; a fixed stockroom skips all of this.
        if (cmbStockRoom != null && cmbStockRoom.getSelectedItem() != null 
        		&& (((StockRoom)cmbStockRoom.getSelectedItem()).getID() != rcDefaultStockRoom.getID())
        		&& !changeStockRoomMsgDisplayed)
        {
        	if(!isFixedStockroom)
        	{
	        	// In replacement renewal the question is asked only for a shown priority of 9 or
	        	// more; a lower priority skips both question and switch.
	        	if (doReplacementRenewal)
	            {
	            	if (Integer.parseInt(txtStockroomPriority.getText()) >= 9)
	            	{
	            		ok = 0 == JOptionPane.showConfirmDialog(this, 
	        					res.getString("msgOverwriteSelectedStockRoom1") 
	        					+ " \"" + ((StockRoom)cmbStockRoom.getSelectedItem()).getCode() + "\" "
	        					+ res.getString("msgOverwriteSelectedStockRoom2") 
	        					+ " \"" + rcDefaultStockRoom.getCode() + "\"\n"
	        					+ res.getString("msgOverwriteSelectedStockRoom3") 
	        					+ " \"" + previousRC.getCode() + "\". "
	        					+ res.getString("msgOverwriteSelectedStockRoom4"),
	        					res.getString("msgWarning"), 0,JOptionPane.QUESTION_MESSAGE);
	            	}
	            	else
	            	{
	            		replacementRenewalSmallerThan9 = false;
	            	}	         
	            }
	        	else
	        	{
	                ok = 0 == JOptionPane.showConfirmDialog(this, 
	            					res.getString("msgOverwriteSelectedStockRoom1") 
	            					+ " \"" + ((StockRoom)cmbStockRoom.getSelectedItem()).getCode() + "\" "
	            					+ res.getString("msgOverwriteSelectedStockRoom2") 
	            					+ " \"" + rcDefaultStockRoom.getCode() + "\"\n"
	            					+ res.getString("msgOverwriteSelectedStockRoom3") 
	            					+ " \"" + previousRC.getCode() + "\". "
	            					+ res.getString("msgOverwriteSelectedStockRoom4"),
	            					res.getString("msgWarning"), 0,JOptionPane.QUESTION_MESSAGE);
	        	}  
	          
	                   
	          // On Yes, the default stockroom is selected (added when missing) and in replacement
	          // shown as priority 9, level 2; it is locked when fixed and the shown priority is 9
	          // or more.
	          if (ok && replacementRenewalSmallerThan9)
	          {
	            cmbStockRoom.setSelectedOrAddItem(rcDefaultStockRoom);
	            currentStockroom = rcDefaultStockRoom;
	            if (doReplacementRenewal)
	            {
	                txtStockroomPriority.setText(String.valueOf(9));
	                txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel"+2));
	                previousStockroomID = ((StockRoom)cmbStockRoom.getSelectedItem()).getID();
	            }
	            if(rcDefaultStockRoom.isFixedStockroom() && Integer.parseInt(txtStockroomPriority.getText()) >= 9)
	            {
	                cmbStockRoom.setEnabled(false);
	            }
	            else
	            {
	                cmbStockRoom.setEnabled(true);
	            }
	          }
	          
	          // Set after either answer so the same question is not repeated; No or closing the
	          // question makes the method return false, which stops actionOk.
	          changeStockRoomMsgDisplayed = true;
        	}       	  
         }
        else if (cmbStockRoom != null && cmbStockRoom.getSelectedItem() != null 
        		&& (((StockRoom)cmbStockRoom.getSelectedItem()).getID() == rcDefaultStockRoom.getID())
        		&& !isFixedStockroom && !txtStockroomPriority.getText().equals("0"))
        {
        	 txtStockroomPriority.setText(String.valueOf(9));
             txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel"+2));
             if(rcDefaultStockRoom.isFixedStockroom() && Integer.parseInt(txtStockroomPriority.getText()) >= 9)
             {
                 cmbStockRoom.setEnabled(false);
             }
             else
             {
                 cmbStockRoom.setEnabled(true);
             }
        }
        
        	calculateAvailableStockForDisplay(false);
      }
    return ok;
  }
  
  private boolean checkReasonCode()
  {
	  boolean result = true;
	  // Fails only when the configured free reason code is in use and either its ID lookup failed
	  // or no free reason code is selected.
	  if(setReasonCodeFreeInventorySetting && (reasonCodeFreeInventoryId < 0 || cmbReasonCodeFreeOfCharge.getSelectedItem() == null))
	  {
	       JOptionPane.showMessageDialog( this ,
	               res.getString("freeReasonCodeNotValid1") + " <"+settingReasonCodeFreeInventory+"> " +
	               res.getString("freeReasonCodeNotValid2"),
	             res.getString("msgError"),
	             JOptionPane.ERROR_MESSAGE);
	       result = false;
	  }
	return result;
  }

  
  public void refreshReasonCode(boolean free, String dialogCode)
  {
	  // The free list adds trigger 5; the chargeable list adds trigger 6 and requires
	  // forCentralStockRoom; the dialog code is set before each refresh.
	  SelectionCriteria sc1  = new SelectionCriteria();
	  sc1.addCondition("garmentReason",1,"Y",9);
	    if(free)
	    {
	      sc1.addCondition("inventoryTrigger",1,Integer.valueOf(5),9);
	      sc1.addCondition("invoiceAdjustment",2,Integer.valueOf(1),9);
	      cmbReasonCodeFreeOfCharge.setDialogCode(dialogCode);
	      cmbReasonCodeFreeOfCharge.refresh(sc1);
	    }
	    else
	    {
	      sc1.addCondition("invoiceAdjustment",2,Integer.valueOf(1),9);
	      sc1.addCondition("inventoryTrigger",1,Integer.valueOf(6),9);
	      sc1.addCondition("forCentralStockRoom",1,"Y",9);
	      cmbReasonCode.setDialogCode(dialogCode);
	      cmbReasonCode.refresh(sc1);
	    }
  }
  
	public void refreshAndEnableStockRoomCombobox(long customerID, String productCode, String sizeCode, 
				String finishingMethodCode, long reasonCodeID, boolean checkExistingPLPC)
	{
	    try
	    {
	      // The default stockroom for the codes decides the combo's list, which is rebuilt from
	      // the stockrooms serviced by the business unit managing it.
	      StockRoom stockRoom = ProxyAppServer.getInstance().getStockRoomMgr().getDefaultStockroomForPLPC(customerID, productCode, sizeCode,
	    		  finishingMethodCode, reasonCodeID, checkExistingPLPC);
	      BusinessUnit currentBU = ProxyAppServer.getInstance().getStockRoomMgr().getManagedByBUForStockRoom(stockRoom.getID()).toBusinessUnit();
	      cmbStockRoom.refreshServicedByBU(currentBU);
	      // A default stockroom missing from that list is replaced by the highest-priority
	      // stockroom of the customer's business unit, when one exists.
	      if(!cmbStockRoom.getDataArray().contains(stockRoom))
	      {
	          StockRoom stockRoomBU = ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomHighestPriorityForCustomerBU(customerID);
	          if(stockRoomBU != null)
	            stockRoom = stockRoomBU;
	      }
	      isFixedStockroom=stockRoom.isFixedStockroom();
	      // A fixed stockroom present in the list locks the combo, which then becomes optional.
	      cmbStockRoom.setEnabled(!(stockRoom.isFixedStockroom() && cmbStockRoom.getDataArray().contains(stockRoom)));
	      cmbStockRoom.setNotNull(cmbStockRoom.isEnabled());
	      cmbStockRoom.setSelectedItem(stockRoom);
	      currentStockroom = stockRoom;
	      if (doReplacementRenewal)
	      {
	        // Replacement shows priority as 11 minus the level the stockroom was defined at: level
	        // 2 gives 9 and the text for "defaultstockroomlevel2".
	        if (txtStockroomPriority.isVisible() )
	        	txtStockroomPriority.setText(String.valueOf(11 - stockRoom.getStockroomDefinedAtLevel()));
	        if (txtStockroomLevel.isVisible())
	        	txtStockroomLevel.setText(resStockRoom.getString("defaultstockroomlevel"+stockRoom.getStockroomDefinedAtLevel()));
	        previousStockroomID = cmbStockRoom.getSelectedItem() != null ? ((StockRoom)cmbStockRoom.getSelectedItem()).getID() : -1;
	      } 
	    }
	    catch (Exception e)
	    {
	        // Failures are only logged, with a message naming the CentralStock case.
	        ExceptionHandler.handleWithLogOnly(e,"Error on determining default StockRoom for module CentralStock ( for one wearerInv ): " + e.getMessage());
	    } 
}
	
	public void setMultipleWorkOrdersCreated(boolean multipleWorkOrdersCreated)
	{
		// Lets a caller force the requested date to ABSUtil.getABSMaxDate() when generating.
		this.multipleWorkOrdersCreated = multipleWorkOrdersCreated;
	}
	
	public void setCalledFromExtendedWearerSearch(boolean calledFromExtendedWearerSearch)
	{
		// Read by the constructor when building the stockroom list and by actionOk when creating
		// the stock review form.
		this.calledFromExtendedWearerSearch = calledFromExtendedWearerSearch;
	}
}
