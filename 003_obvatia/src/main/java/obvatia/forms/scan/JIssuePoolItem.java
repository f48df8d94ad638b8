/*
 * Shows a work order with its lines and issues garments against the selected line, either from
 * stock (non-unique or unique ID-coded items) or as a direct issue. load fetches the order,
 * mapObjectToScreen fills the header and the lines table, and each settled table selection runs
 * selectOneRow and then mapObjectToScreenDetails, which sets crtWorkOrderLine, the detail fields,
 * the stock-type choice and the default quantity. The inner MyAssignIDCodesPanel checks scanned
 * codes and quantities against that line. Its processAssign then collects grade, reservations,
 * emblems, fabric charges and label layout and calls the scan manager's issuePoolItem, once or in
 * a loop. The outer form and the panel share fields such as crtWorkOrderLine, scannedUniqueItem,
 * pll, pickListLineOriginID, maxQtyAllowed and quantDirect, so a line must be mapped before a scan
 * or an assign can pass validation.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWorkOrderSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.StockReservationPerGradeNUForm;
import obvatia.forms.product.FabricChargeButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ScanMgrHelper;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Issues pool items for the lines of a work order.
 */


public class JIssuePoolItem extends JABSPresentationObject implements ListSelectionListener
{
  /**
   * Loaded from IssuePoolItem_Res in initialize and used for every label and message of the outer
   * form; the inner panel and the radio group models load their own copy of the same bundle.
   */
  protected ABSResourceBundle res;

  protected JLabel lblWorkOrder;
  protected JABSWorkOrderSearchField srfWorkOrder;

  protected JLabel lblCustomerReference;
  protected JABSRedisplayField txtCustomerReference;

  protected JLabel lblStatus;
  protected JABSRedisplayField txtStatus;

  protected JLabel lblWorkOrderType;
  protected JABSRedisplayField txtWorkOrderType;

  protected JLabel lblCustomer;
  public JABSCustomerSearchField srfCustomer;

  protected JLabel lblRemark;
  protected JABSRedisplayField txtRemark;

  protected JLabel lblDepartment;
  protected JABSRedisplayField txtDepartment;

  protected JLabel lblConsumptionPoint;
  protected JABSRedisplayField txtConsumptionPoint;

  protected JCheckBox cbFromCustomerOwnedStock;
  protected JCheckBox cbFromCustomerRelatedStock;

  /**
   * Table of the current order's lines. This form is its selection listener, so every settled
   * selection change refreshes the detail panel through selectOneRow.
   */
  protected WorkOrderLinesToIssueTable linesTable;
  
  protected final static int DELIVERY_STOCKROOM = 1;
  protected final static int DELIVERY_OUTSCAN = 2;

  /**
   * Number of emblem rows in the detail panel. It sizes txtNoRequiredEmblems and
   * txtRequiredEmblems and bounds displayEmblems, while jbInitDetails lays out exactly three rows,
   * so the arrays and the layout must change together with this value.
   */
  protected int NO_REQUIRED_FIELDS = 3;

  protected JABSFaddingLabel titleDetails;
  protected JLabel lblProductSize;
  protected JABSRedisplayField txtProduct;
  protected JABSRedisplayField txtSizeDefinition;
  protected JABSRedisplayField txtOutScanDelivery;
  protected JLabel lblReasonCode;
  protected JABSRedisplayField txtReasonCode;
  protected JLabel lblQualityGrade;
  protected QualityGradeComboBox cmbQualityGrade;
  protected JLabel lblEndDateRent;
  protected JABSDateField dfEndDateRent;
  protected JABSRedisplayField txtItemWillBeSold;
  protected JLabel lblRequiredEmblems;
  protected JShowEmblemsButton btnShowEmblems;
  protected JABSRedisplayField[] txtNoRequiredEmblems;
  protected JABSRedisplayField[] txtRequiredEmblems;
  protected JLabel lblWorkOrderReferenceNumber;
  protected JABSRedisplayField txtWorkOrderReferenceNumber;

  protected ABSGridBagPanel gridBagPanel;
  /**
   * Running grid row used during layout: jbInitHeader resets it to 1 and jbInitDetails continues
   * from wherever the header left it.
   */
  protected int lineNo;


  /**
   * Stock-type choice with values 1 (ISSUE_TYPE_STOCK + 1, non-unique stock) and 2
   * (ISSUE_TYPE_STOCK + 2, unique stock); the code compares against both the sums and the plain
   * numbers.
   */
  protected ABSRBBtnGroup rbUniqueOrNOTStock;
  /**
   * Chip now/later choice with values 1 and 2; shown only when ALLOWCHIPNOWLATER is above 0 and
   * matching primary and secondary ID configurations exist.
   */
  protected ABSRBBtnGroup rbChipItems;
  /**
   * Static, so shared by every instance in the running JVM: ChipItemsChangeListener stores each
   * new chip choice here and initializeDetails starts the next form with it.
   */
  protected static int DEFAULTCHIPNOWORLATER = 1;
  /**
   * Built at the end of initializeDetails; usesIdCodesPanel guards most uses, and processAssign
   * runs inside it.
   */
  protected MyAssignIDCodesPanel idCodesPanel;

  protected JInfoButton btnInfo;
  /**
   * Emblem templates of crtWorkOrderLine built by getEmblemTemplates; null when no line is
   * selected. processAssign uses them to decide whether emblem stock checks and the attach dialog
   * are needed.
   */
  protected ArrayList emblemTemplateLines;

  /**
   * True for direct issue. It decides which checks validateIDCode runs, whether the stock-origin
   * boxes and stock-type buttons are shown, and how processAssign derives fromUniqueStock.
   */
  protected boolean isDirectIssue;
  /**
   * Issue types accepted by setIssueType; ISSUE_TYPE_STOCK also serves as the base of the
   * stock-type radio values 1 and 2.
   */
  public static final int ISSUE_TYPE_STOCK = 0;
  public static final int ISSUE_TYPE_DIRECT = 1;

  /**
   * Line shown in the detail panel: set by mapObjectToScreenDetails and cleared by clearDetails.
   * Quantity and code validation refuse while it is null, and every issuePoolItem call takes its
   * product, size, finishing method, reason code and grade from it.
   */
  protected WorkOrderLine crtWorkOrderLine;
  /**
   * Order last mapped by mapObjectToScreen; the panel reads its customer, processing stock room
   * and delivery source during validation and issue.
   */
  protected WorkOrder crtWorkOrder;

  /**
   * Read from FROMUNIQUESTOCK in initializeDetails to pick the starting stock type; processAssign
   * overwrites it on each assign before passing it to issuePoolItem.
   */
  protected boolean fromUniqueStock;
  /**
   * Value of ALLOWCHIPNOWLATER, 0 when reading fails. Above 0 it shows the chip choice, locks
   * scan/generate to generating and enables the secondary ID steps in processAssign.
   */
  protected int allowChipNowLater;
  /**
   * True when ALLOWCHIPNOWLATER is not at its default value; the chip buttons then show the
   * setting but cannot be changed.
   */
  protected boolean fixedAllowChipNowLater;
  /**
   * True when FROMUNIQUESTOCK is not at its default value; the stock-type buttons are then
   * disabled in setEnabledBottomPanel and initializeDetails.
   */
  protected boolean isFixedFromUniqueStock;

  /**
   * Item found for the last scanned code. validateIDCode sets it, validateQuantity clears it, and
   * a completed processAssign clears it again; it stays null when issuing by quantity or creating
   * new codes.
   */
  protected UniqueItem scannedUniqueItem;
  /**
   * False once the order has status 30 or 40 or an issue returns status 30; while false the bottom
   * panel and the grade stay disabled.
   */
  boolean isWorderActive = true;
  /**
   * Set by selectMatchingWorkOrderLine when the user declined a grade warning (result -2), so
   * validateIDCode does not add its own no-match message.
   */
  boolean scanCancelledBecauseOfGrade = false;
  protected ChangeIDCode changeIDCodeform;

  /** Grade used instead of the requested grade of the current order line
   * when called from receiving items from a purchase order.
   */
  protected QualityGrade newQualityGrade;
  /** true if this window is called from ReceiveItemsFromPO */
  protected boolean calledFromReceiveItemsFromPO = false;
  /**
   * True when the current workstation has a printer of its own; openConfirmPrintLabelDlg asks for
   * a label layout only then.
   */
  protected boolean isPrinterDefinedPerWorkStation;
  /**
   * Layout chosen in openConfirmPrintLabelDlg; its ID goes to issuePoolItem, or -1 when null.
   */
  protected LabelLayout codeLabelLayout;
  /**
   * Set on each row selection and cleared by openConfirmPrintLabelDlg, so the label dialog appears
   * at most once per selected line.
   */
  protected boolean newLineSelected;
  /**
   * Customer product list for the selected line, or null; it drives the rent end date, automatic
   * sale, lease billing and replacement price.
   */
  protected ProductListPerCustomer productListPerCustomer;
  /**
   * True when the plant has an auto flag 11; the emblem attach dialog then may offer to set a
   * missing-emblem flag.
   */
  protected boolean autoFlagMissingEmblemDefined;
  /**
   * Set only by the issue-type constructor and passed to DetachEmblemDialog; null for forms built
   * through the other constructors.
   */
  protected JABSPresentationObject absPresentationObject;
  /**
   * Read from EDITABLERENTENDDATE; lets the user edit the rent end date when the issue is not an
   * automatic sale.
   */
  protected boolean editableRentEndDate;
  /**
   * Read from USEWORKORDERPICKING; when true the reservation checks in validateQuantity and
   * validateIDCode are skipped.
   */
  protected boolean bIsUseWorkOrderPicking;
  /**
   * Read from ALLOWCOGSALES: in validateObject 0 refuses a customer-owned item sold twice, 1 asks
   * the user, any other value accepts it.
   */
  int allowCOGSales;

  /**
   * Reservation dialog of the last assign, kept to tell whether the next assign is for the same
   * line so the dialog need not be shown again.
   */
  protected StockReservationPerGradeNUForm nuForm = null;
  protected DataEntryFormIC parentForm;
	/**
	 * Direct quantity returned by the reservation dialog; the non-unique loop in processAssign
	 * decrements it after each issuePoolItem call.
	 */
	int quantDirect = 0;


  /**
   * Cached EMBROIDERYLETTERING module flag shared by all instances; filled on the first call of
   * hasEmbroidery.
   */
  private static boolean hasEMBROIDERY = false;
  private static boolean hasEmbroideryInitialized = false;
  
  /**
   * Read from the FIXEDWOREFERENCE module in jbInit before layout; it decides whether the work
   * order reference field is laid out and filled.
   */
  protected boolean moduleFixedWoReference;  
  /**
   * Alternative size of some table line that equals the scanned item's size, found during
   * matching; validateIDCode uses it only to choose its refusal message.
   */
  private SizeDefinition alternativeSizeFound;
  /** set when another work order than the current one is selected */
  protected boolean isWOChanged;
  /**
   * ADVANCEDPICKING module flag; with it, processAssign may demand that the line is linked to a
   * pick list.
   */
  protected boolean hasADVANCEDPICKING;
  /**
   * Value of CONFIRMPICKNOSCAN; at 1 the stock type and quantity follow the pick list line and
   * differences from the pick must be confirmed.
   */
  private int confirmPickNoScan;
  /**
   * Pick list line taken from the parent form's pick list line origin; fetched once and then kept
   * for later selections.
   */
  protected PickListLine pll;
  /**
   * ID of the parent form's pick list line origin, -1 until one is found; above 0 it makes default
   * and maximum quantities come from the stock room.
   */
  protected long pickListLineOriginID = -1;
  /**
   * Maximum quantity that validateQuantity accepts; -1 means no limit. It is reloaded with the
   * pick list origin.
   */
  protected int maxQtyAllowed = -1; 
  /**
   * Size actually issued and displayed: the reserved pick list size or the line's size, see
   * setIssuedSize.
   */
  protected SizeDefinition issuedSize=null;
  boolean assignChipModule = false;
  /**
   * Secondary code from the last secondary ID dialog; passed to each issuePoolItem call and
   * cleared when the dialog returns below 1.
   */
  protected String secondaryIDCode; //secondary ID code entered when chips are assigned now
  /**
   * Gates every use of btnFabricCharges, which initializeDetails builds only when this is true.
   */
  @LicenseModuleAvailable(moduleCode="FABRICCHARGE")
  private boolean hasFABRICCHARGE;
  private FabricChargeButton btnFabricCharges;

  
  /**
   * Builds the form without a parent form; all set-up happens in the parent-form constructor.
   */
  public JIssuePoolItem()
  {
    this(null);
  }
  
  public JIssuePoolItem( DataEntryFormIC parent )
  {
    super( 2, 0, parent );
    this.parentForm = parent;
    // Only selection changes after this point reach the listeners: a stock-type change recomputes
    // scan mode and issued size, and a chip change is stored in DEFAULTCHIPNOWORLATER.
    rbUniqueOrNOTStock.addPropertyChangeListener(new UniqueOrNOTStockChangeListener());    
    rbChipItems.addPropertyChangeListener(new ChipItemsChangeListener());
    try
    {
      // The three lookups share one handler; if one fails, a dialog is shown and the later ones
      // are not read, leaving their fields false or 0.
      isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr().isAnyPrinterDefinedPerWorkStation( ABSSettings.getWorkstationSettings().getID() );
      // The auto flag is looked up for the plant of the current business unit, or -1 when no unit
      // or plant is set; only whether a flag exists is kept.
      autoFlagMissingEmblemDefined = ProxyAppServer.getInstance().getAutoFlag(11,
                (ABSSettings.getCurrentBusinessUnit() == null || ABSSettings.getCurrentBusinessUnit().getPlant() == null) ?
                    -1L : ABSSettings.getCurrentBusinessUnit().getPlant().getID() ) != null;
      confirmPickNoScan = ProxyAppServer.getInstance().getIntegerSettingValue("CONFIRMPICKNOSCAN"); 
    }
    catch (Exception e)
    {
      ExceptionHandler.handleWithDialog(e, "");
    }

    try 
    {
      // Reading failure disables work order picking, which keeps the reservation checks active,
      // and is only logged.
      this.bIsUseWorkOrderPicking = ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");
    }
    catch(Exception e)
    {
      this.bIsUseWorkOrderPicking = false;
      ExceptionHandler.handleWithLogOnly(e, res.getString("msgError")); 
    }

    // Applied once with the starting stock type so scan-only mode and chip code uniqueness match
    // it before any line is selected.
    actionAfterSelectingFromStockType();


    try {
		 // On failure ALLOWCOGSALES counts as 0, so a customer-owned item sold twice is refused.
		 this.allowCOGSales = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCOGSALES");
	}
	catch(Exception e) {
		this.allowCOGSales = 0;
		ExceptionHandler.handle(e);
	}
  }
  
  /**
   * Fixes the issue type up front and records this form as absPresentationObject for the detach
   * dialog; the parent form stays null.
   */
  public JIssuePoolItem( int issueType)
  {
    this(null);
    setIssueType( issueType );
    this.absPresentationObject = this;
  }

  /**
   * Only stores the parent; widgets already built with the earlier parent keep it.
   */
  public void setParentForm( DataEntryFormIC parent)
  {
	  this.parentForm = parent;
  }
  
  /**
   * Used when items are received from a purchase order with a quality grade
   * other than that of the work order line.
   * @param calledFromReceiveItemsFromPO true if called from ReceiveItemsFromPO
   * @param qualityGradeID grade to use; if not positive, the grade with priority 1 is used
   */
  public void setCalledFromReceiveItemsFromPO(boolean calledFromReceiveItemsFromPO, long qualityGradeID)
  {
    this.calledFromReceiveItemsFromPO = calledFromReceiveItemsFromPO;
    try
    {
    // Example: an ID of 0 or -1 takes the grade returned for priority 1, while 12 builds a grade
    // with ID 12. A lookup failure is reported and leaves newQualityGrade as it was.
    this.newQualityGrade = qualityGradeID > 0 ? new QualityGrade(qualityGradeID) : (ProxyAppServer.getInstance().getGarmentMgr().getQualityGradeForPriority(1));
    }
    catch (Exception e)
    {
    	ExceptionHandler.handle(e);
    }
    // Fabric charges appear only for direct issue outside purchase order receiving; setIssueType
    // applies just the direct-issue part, so whichever runs last decides.
    if(hasFABRICCHARGE)
    {
    	btnFabricCharges.setVisible(this.isDirectIssue && !calledFromReceiveItemsFromPO);
    }
  }

  public void setIssueType( int issueType )
  {
    // Direct issue hides the stock-origin check boxes and both stock-type buttons; processAssign
    // then derives fromUniqueStock from the generate choice instead of these buttons.
    isDirectIssue = issueType == ISSUE_TYPE_DIRECT;

    cbFromCustomerOwnedStock.setVisible( !isDirectIssue );
    cbFromCustomerRelatedStock.setVisible( !isDirectIssue );
    rbUniqueOrNOTStock.getRBButton( 1 ).setVisible( !isDirectIssue );
    rbUniqueOrNOTStock.getRBButton( 2 ).setVisible( !isDirectIssue );

    // With the stock-type buttons visible and unique stock (2) selected, both chip buttons are
    // disabled.
    if( rbUniqueOrNOTStock.getRBButton( 1 ).isVisible() && 
        rbUniqueOrNOTStock.getRBButton( 1 ).isVisible() &&
        rbUniqueOrNOTStock.getSelectedValue() == 2 )
    {
		  rbChipItems.getRBButton(1).setEnabled(false);
		  rbChipItems.getRBButton(2).setEnabled(false);
    } 
    if(hasFABRICCHARGE)
    {
    	btnFabricCharges.setVisible(this.isDirectIssue);
    }
  }

  /**
   * Exposes only the table's option 32 button for the host form's tool bar.
   */
  public ArrayList getToolBarButtons()
  {
    ArrayList buttons = new ArrayList();
    buttons.add( linesTable.getButtonForOption( 32 ) );
    return buttons;
  }

  protected void mapObjectToScreen( PersistentObject po )
  {
    // With no order the grade and bottom panel are locked; the header fields keep their previous
    // text.
    if( po == null )
    {
      cmbQualityGrade.setEnabled( false );
      setEnabledBottomPanel( false );
      return;
    }

    WorkOrder wo = (WorkOrder) po;
    // Kept for the panel's checks. Setting the search field goes through its override, which marks
    // isWOChanged when the ID differs.
    crtWorkOrder = wo;
    srfWorkOrder.setPersistentObject( wo );

    if( wo.getStatus() != null )
    {
      // A missing description in the current language surfaces as a NullPointerException and the
      // status code is shown instead.
      try
      {
        txtStatus.setText( wo.getStatus().getDescription( ABSSettings.getCurrentLanguage() ).getDescription() );
      }
      catch( NullPointerException e )
      {
        txtStatus.setText( wo.getStatus().getCode() );
      }
    }
    else
    {
      txtStatus.setText( "" );
    }
    txtCustomerReference.setText( wo.getReferenceNumber() );

    // The type text depends only on the customer: none gives txtWorkOrderType_Text, any customer
    // txtWorkOrderType_Text1.
    if( wo.getCustomer() == null )
    {
      txtWorkOrderType.setText( res.getString( "txtWorkOrderType_Text" ) );
    }
    else
    {
      txtWorkOrderType.setText( res.getString( "txtWorkOrderType_Text1" ) );
    }

    // The boxes mirror the order's stock origin; their setEnabled override keeps them disabled, so
    // the extra calls change nothing.
    cbFromCustomerOwnedStock.setSelected( wo.isCustomerOwned() );
    cbFromCustomerRelatedStock.setSelected( wo.isBillToCustomerRelated() );
    cbFromCustomerOwnedStock.setEnabled( false );
    cbFromCustomerRelatedStock.setEnabled( false );

    Customer cust = wo.getCustomer();
    srfCustomer.setPersistentObject( cust );

    DistributionPoint dip = wo.getDistributionPoint();
    // The consumption point text joins number and description without a separator, e.g. 12 and
    // "Floor" give "12Floor".
    if( dip != null )
    {
      txtDepartment.setText( "" + dip.getDepartment().getNumber(), dip.getDepartment().getDescription() );
      txtConsumptionPoint.setText( "" + dip.getDistributionPointNumber() + dip.getDescription() );
    }
    else
    {
      txtDepartment.setText( "" );
      txtConsumptionPoint.setText( "" );
    }
    
    txtRemark.setText( wo.getRemark() );
    // A null or blank order remark falls back to the wearer's remark when the order has a wearer
    // employment with a wearer.
    if((wo.getRemark() == null || wo.getRemark().trim().equals(""))
            && wo.getWearerEmployment() != null && wo.getWearerEmployment().getWearer() != null )
        txtRemark.setText(wo.getWearerEmployment().getWearer().getRemark());

    // Filled only with the FIXEDWOREFERENCE module, the same flag that decides in jbInitHeader
    // whether the field is laid out.
    if(moduleFixedWoReference && wo.getWorkOrderReferenceNumber() != null)
    {
      txtWorkOrderReferenceNumber.setText(String.valueOf( wo.getWorkOrderReferenceNumber().getReferenceNumber()),
                                          wo.getWorkOrderReferenceNumber().getDescription());
    }
    else
    {
      txtWorkOrderReferenceNumber.setText(null);
    }
    
    // clearDetails runs after populating, so the detail panel starts empty and crtWorkOrderLine is
    // null until a row is selected.
    linesTable.setWorkOrderID( wo.getID() );
    linesTable.populate( wo.getAllWorkOrderLines() );
    clearDetails();

    //work orders with status 30 or 40 are no longer active
    if( wo.getStatus() != null && 
        ( wo.getStatus().getCode().equals( "30" ) || 
          wo.getStatus().getCode().equals( "40" ) ) )
    {
      isWorderActive = false;
    }
    else
    {
      isWorderActive = true;
    }

    // For stock issue with lines, the bottom panel opens at once for an active order; for direct
    // issue it waits for a row, where mapObjectToScreenDetails enables it.
    if( !isDirectIssue && wo.getAllWorkOrderLines() != null && 
        wo.getAllWorkOrderLines().size() > 0 )
    {
      setEnabledBottomPanel( isWorderActive );
      // The grade stays fixed when receiving from a purchase order, because the override grade is
      // used.
      cmbQualityGrade.setEnabled( isWorderActive && !calledFromReceiveItemsFromPO );
    }
    else
    {
      setEnabledBottomPanel( false );
      cmbQualityGrade.setEnabled( false );
    }
    
    // When receiving from a purchase order the first row is selected and its details mapped at
    // once, so issuing can start without choosing a line.
    if( calledFromReceiveItemsFromPO && linesTable.getTableModel().getDataArray().size() >= 1)
    {

      linesTable.getTable().grabFocus();
      linesTable.getTable().setRowSelectionInterval(0,0);
      selectOneRow();
    }    
  }
  
  /**
   * Nothing is written back: issuing goes through processAssign, and store, create and remove are
   * empty too.
   */
  protected void mapScreenToObject( PersistentObject po )
  {}
  
  /**
   * Enabling the form never enables the grade, emblems button, bottom panel or rent date; the
   * mapping methods turn these on again for an active order.
   */
  public void setEnabled( boolean enable )
  {
    super.setEnabled( enable );
    cmbQualityGrade.setEnabled( false );
    btnShowEmblems.setEnabled( false );
  
    setEnabledBottomPanel( false );
    dfEndDateRent.setEnabled( false );
  }


  public void setEnabledBottomPanel( boolean enable )
  {
    if( usesIdCodesPanel() )
    {
      idCodesPanel.setEnabled( enable );
    }

    // The stock-type buttons follow enable unless FROMUNIQUESTOCK is fixed.
    rbUniqueOrNOTStock.getRBButton( 1 ).setEnabled( enable && !isFixedFromUniqueStock );
    rbUniqueOrNOTStock.getRBButton( 2 ).setEnabled( enable && !isFixedFromUniqueStock );
    if(calledFromReceiveItemsFromPO)
    {
      // Receiving from a purchase order forces the stock type: unique stock (2) only when
      // FROMUNIQUESTOCK is true and fixed, otherwise non-unique (1).
      rbUniqueOrNOTStock.setSelectedValue( ( fromUniqueStock && isFixedFromUniqueStock ) ? ISSUE_TYPE_STOCK + 2 : ISSUE_TYPE_STOCK + 1);
    }
    if(crtWorkOrderLine != null && usesIdCodesPanel())
    {
      // Scan/generate buttons and the ID code field are shown only for uniquely coded lines; with
      // no line they keep their state.
      idCodesPanel.rbScanOrGenerate.getRBButton(1).setVisible(crtWorkOrderLine.isCodeUniquely());
      idCodesPanel.rbScanOrGenerate.getRBButton(2).setVisible(crtWorkOrderLine.isCodeUniquely());
      idCodesPanel.lblScanIDCode.setVisible(crtWorkOrderLine.isCodeUniquely());
      idCodesPanel.txtIDCode.setVisible(crtWorkOrderLine.isCodeUniquely());
    }
    
    if(calledFromReceiveItemsFromPO)
    {
      //if the work order line has no purchase order line or the order is not for unique items, then leave as fixed above
      if(crtWorkOrderLine != null && crtWorkOrderLine.getPurchaseOrderLine() != null)
      {
        // Non-unique stock selected for a line whose purchase order line is for unique items:
        // scan/generate default 1 is set and setDefaultLastUserScanOrGenSelection(true) is
        // applied.
        if(rbUniqueOrNOTStock.getSelectedValue() == ISSUE_TYPE_STOCK + 1 && crtWorkOrderLine.getPurchaseOrderLine().isUniqueitem())
        {
          if( usesIdCodesPanel() )
          {
            idCodesPanel.DEFAULTSCANORGENERATE = 1;
          }

          if( usesIdCodesPanel() )
          {
            idCodesPanel.setDefaultLastUserScanOrGenSelection(true);
          }
        }

      }
    }
    
    if( usesIdCodesPanel() )
    {
      // Scan mode follows the ID code field's visibility as just set, so this step must come after
      // the visibility step.
      idCodesPanel.setScanModeOn( idCodesPanel.txtIDCode.isVisible() );
    }

    if( !isDirectIssue && usesIdCodesPanel() )
    {
      // For stock issue, unique stock allows scanning only, unless a generating configuration
      // exists for secondary codes.
      idCodesPanel.setScanModeOnly( rbUniqueOrNOTStock.getSelectedValue() == 2 && !idCodesPanel.isGenConfigForSecondary() );
    }

    // With chip now/later, the chip choice appears only if the business unit has a primary
    // configuration of type 1 that generates codes and a secondary one of type 2 that does not,
    // both of package type 1.
    if( allowChipNowLater > 0 && usesIdCodesPanel() )
    {
      ArrayList<UniqueIdConfiguration> listPrimaryConfig = null;
      ArrayList<UniqueIdConfiguration> listSecondaryConfig = null;
      try
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition( "primaryID", 1, true, 9);
        sc.addCondition( "packageType", 1, 1, 9);
        sc.addCondition( "type", 1, 1, 9);
        sc.addCondition( "generateIDCodes", 1, "Y", 9);
        sc.addCondition( "businessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        listPrimaryConfig = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);

        sc = new SelectionCriteria();
        sc.addCondition( "primaryID", 1, false, 9);
        sc.addCondition( "packageType", 1, 1, 9);
        sc.addCondition( "type", 1, 2, 9);
        sc.addCondition( "generateIDCodes", 1, "N", 9);
        sc.addCondition( "businessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        listSecondaryConfig = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
      }
      catch( Exception e )
      {
        // A failed lookup leaves a list null, which hides both chip buttons below.
        ExceptionHandler.handle( e );
      }
      rbChipItems.getRBButton( 1 ).setVisible( listPrimaryConfig!=null && listSecondaryConfig!= null && listPrimaryConfig.size() > 0 && listSecondaryConfig.size() > 0 );
      rbChipItems.getRBButton( 2 ).setVisible( listPrimaryConfig!=null && listSecondaryConfig!= null && listPrimaryConfig.size() > 0 && listSecondaryConfig.size() > 0);
      // A fixed setting shows its value but locks the buttons; otherwise they follow enable. Both
      // select allowChipNowLater, so the setting value is also the default button.
      if( rbChipItems.getRBButton( 1 ).isVisible() 
          && fixedAllowChipNowLater )
      {
        rbChipItems.getRBButton(1).setEnabled(false);
        rbChipItems.getRBButton(2).setEnabled(false);
        rbChipItems.setSelectedValue( allowChipNowLater );
      }
      else if( rbChipItems.getRBButton(1).isVisible() 
               && !fixedAllowChipNowLater )
      {
        rbChipItems.getRBButton(1).setEnabled(enable);
        rbChipItems.getRBButton(2).setEnabled(enable);
        rbChipItems.setSelectedValue( allowChipNowLater );
      } 

      // Chip now/later locks scan/generate to option 2. The default quantity is what remains:
      // ordered minus filled minus cancelled, e.g. 10 - 4 - 1 = 5.
      idCodesPanel.rbScanOrGenerate.getRBButton( 1 ).setEnabled(false);
      idCodesPanel.rbScanOrGenerate.getRBButton( 2 ).setEnabled(false);
      idCodesPanel.rbScanOrGenerate.setSelectedValue(2);
      if( crtWorkOrderLine != null )
      {
        idCodesPanel.setDefaultQuantity( crtWorkOrderLine.getQuantityOrdered()-crtWorkOrderLine.getQuantityFilled()
        	                                    -crtWorkOrderLine.getQuantityCancelled() );
      }
    }
    else
    {
      // Without the setting or the panel both chip buttons are hidden.
      rbChipItems.getRBButton( 1 ).setVisible( false );
      rbChipItems.getRBButton( 2 ).setVisible( false );
    }
  }

  protected boolean usesIdCodesPanel()
  {
    // Null until initializeDetails has built the panel, so methods running earlier skip all panel
    // steps.
    return idCodesPanel != null;
  }

  public void clearDetails()
  {
    // With the line cleared, quantity and code validation refuse until a new row is selected.
    crtWorkOrderLine = null;

    txtProduct.setText( "" );
    txtSizeDefinition.setText( "" );
    txtReasonCode.setText( "" );
    // Receiving from a purchase order keeps the override grade; otherwise the grade is emptied,
    // which validateObject rejects.
    if(calledFromReceiveItemsFromPO)
      cmbQualityGrade.setSelectedItem( newQualityGrade );
    else cmbQualityGrade.setSelectedItem( null );
    txtOutScanDelivery.setText( "" );
    dfEndDateRent.setDate(null);
    txtItemWillBeSold.setVisible( false );
    revalidate();
    emblemTemplateLines = null;
    // Passing null blanks all emblem rows.
    displayEmblems( emblemTemplateLines, txtNoRequiredEmblems, txtRequiredEmblems, NO_REQUIRED_FIELDS );
    btnInfo.setTextToDisplay( "" );
    btnShowEmblems.setEmblemTemplateLines( null );
    if( hasFABRICCHARGE )
    {
      btnFabricCharges.reset();
    }
  }


  protected boolean isCodeUniquely()
  {
    // False with no line selected, so callers can use it before a selection.
    if( crtWorkOrderLine == null ) return false;
    return crtWorkOrderLine.isCodeUniquely();
  }

  

  protected void mapObjectToScreenDetails( PersistentObject po )
  {
    if( po == null ) return;
    // This local variable hides the crtWorkOrder field; the order is read from the form's current
    // object here.
    WorkOrder crtWorkOrder = (WorkOrder) getCurrentObject();
    crtWorkOrderLine = (WorkOrderLine) po;
    ReasonCode reasonCode = crtWorkOrderLine.getReasonCode();

    // Product shown as code with description in the current language, or code alone when no
    // description exists.
    if( crtWorkOrderLine.getProduct().getDescription( ABSSettings.getCurrentLanguage() ) != null )
    {
      txtProduct.setText( crtWorkOrderLine.getProduct().getCode(), crtWorkOrderLine.getProduct().getDescription( ABSSettings.getCurrentLanguage() ).getDescription() );
    }
    else
    {
      txtProduct.setText( crtWorkOrderLine.getProduct().getCode() );
    }

    if(hasFABRICCHARGE)
    {
    	 // Fabric charges are offered only for a direct issue of a uniquely coded line on an
    	 // active order with a processing stock room, outside purchase order receiving; the button
    	 // is enabled when the product's pack-contents value is non-zero. Otherwise the product ID
    	 // is reset to 0 and the button disabled.
    	 if( isDirectIssue
    		 && !calledFromReceiveItemsFromPO 
    		 && isCodeUniquely()
    		 && isWorderActive
    		 && crtWorkOrder.getProcessingStockRoom() != null )
	     {
	    	 btnFabricCharges.setStockroomID( crtWorkOrder.getProcessingStockRoom().getID() );
	    	 btnFabricCharges.setProductID( crtWorkOrderLine.getProduct().getID() );
	    	 btnFabricCharges.setEnabled( crtWorkOrderLine.getProduct().getOrPackContentsAllowed() != 0 );
	     }
	     else
	     {
	    	 btnFabricCharges.setProductID( 0 );
	    	 btnFabricCharges.setEnabled( false );
	     }
    }
    // Reason code shown with its description in the current language when one exists.
    if( crtWorkOrderLine.getReasonCode().getDescription( ABSSettings.getCurrentLanguage() ) != null )
    {
      txtReasonCode.setText( reasonCode.getCode(), reasonCode.getDescription( ABSSettings.getCurrentLanguage() ).getDescription() );
    }
    else
    {
      txtReasonCode.setText( reasonCode.getCode() );
    }
    // Receiving from a purchase order selects the override grade; otherwise the line's requested
    // grade.
    if(calledFromReceiveItemsFromPO)
      cmbQualityGrade.setSelectedItem( newQualityGrade );
    else cmbQualityGrade.setSelectedItem( crtWorkOrderLine.getRequestedGrade() );

    //determine default end_date for rent
    Customer customer = crtWorkOrder.getCustomer();
    try
    {
      // The customer product list is looked up only for a customer order that is not
      // customer-owned, by product, size, finishing method and today's date.
      if(customer != null && !crtWorkOrder.isCustomerOwned())
      {
        productListPerCustomer = ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerForIssue(
              customer.getID(),
              crtWorkOrderLine.getProduct().getID(),
              crtWorkOrderLine.getSizeDefinition().getID(),
              crtWorkOrderLine.getFinishingMethod().getID(),
              ABSUtil.fromDateToLong( new Date(System.currentTimeMillis()))
        );
      }
      else
      {
        productListPerCustomer = null;
      }

      // No product list: the rent end date is fixed at the maximum date and locked, and the
      // will-be-sold note hidden.
      if( productListPerCustomer == null )
      {
        dfEndDateRent.setDate( ABSUtil.getABSMaxDate() );
        dfEndDateRent.setEnabled( false );
        txtItemWillBeSold.setVisible( false );
      }
      else
      {
        // With a residual value scheme the default end date is today plus its calculation weeks,
        // e.g. 26 weeks gives today plus 182 days; without one, the maximum date.
        ResidualValueScheme rvs = productListPerCustomer.getResidualValueScheme();
        if( rvs != null )
        {
          Date defaultDate;
          defaultDate = ABSUtil.getDatePlusWeeks( new Date( System.currentTimeMillis() ), rvs.getCalculationWeeks() );
          dfEndDateRent.setDate( defaultDate );
        }
        else
        {
          dfEndDateRent.setDate( ABSUtil.getABSMaxDate() );
        }
        // An automatic sale follows from the product list flag or from inventory trigger 9 of the
        // reason code; then the note shows and the date is locked at the maximum, otherwise it is
        // editable only with EDITABLERENTENDDATE.
        boolean automaticSale = productListPerCustomer.isAutomaticSales() || 
                        (reasonCode.getInventoryTrigger() == 9);
        if( automaticSale )
        {
          txtItemWillBeSold.setText( res.getString( "txtItemWillBeSold_Text" ) );
          txtItemWillBeSold.setVisible( true );
          dfEndDateRent.setDate( ABSUtil.getABSMaxDate() );
          dfEndDateRent.setEnabled( false );

        }
        else
        {
          txtItemWillBeSold.setVisible( false );
          dfEndDateRent.setEnabled( editableRentEndDate );
        }
      }

      // For a customer-owned order the first lookup was skipped; the list is fetched now for
      // pricing and later checks, after the rent fields were set as if there were none.
      if(customer != null && productListPerCustomer == null)
      {
        productListPerCustomer = ProxyAppServer.getInstance().getContractMgr().getProductListPerCustomerForIssue(
              customer.getID(),
              crtWorkOrderLine.getProduct().getID(),
              crtWorkOrderLine.getSizeDefinition().getID(),
              crtWorkOrderLine.getFinishingMethod().getID(),
              ABSUtil.fromDateToLong( new Date(System.currentTimeMillis()))
        );
      }
      // For billing method 5 the price of type 3 is resolved now; processAssign reads it back as
      // the replacement price.
      if( productListPerCustomer != null && productListPerCustomer.getBillingMethod() == 5)
      {
        productListPerCustomer.setCurrentPrice(3, ProxyAppServer.getInstance().getContractMgr().findPrice(3, 
                    productListPerCustomer, ABSUtil.fromDateToLong( new Date(System.currentTimeMillis())) ));
      }
    }
    catch(Exception e)
    {
      // Any failure in this block is reported and leaves the remaining rent and price steps
      // undone.
      ExceptionHandler.handle( e );
    }
    //end rent code

    txtOutScanDelivery.setText( isCodeUniquely() ?
          res.getString( "txtOutScanDelivery_Text" ) : "" );
    txtItemWillBeSold.setText( res.getString( "txtItemWillBeSold_Text" ) );
    revalidate();

    // Templates are rebuilt for every selection; the emblems button receives them only for
    // uniquely coded lines.
    emblemTemplateLines = getEmblemTemplates( crtWorkOrderLine.getAllEmblems() );
    displayEmblems( emblemTemplateLines, txtNoRequiredEmblems, txtRequiredEmblems, NO_REQUIRED_FIELDS );

    btnInfo.setTextToDisplay( crtWorkOrderLine.getInstructions() );
    btnShowEmblems.setEmblemTemplateLines( isCodeUniquely() ? emblemTemplateLines : null );

    if( usesIdCodesPanel() )
    {
      // With a pick list origin, the default quantity is its pending quantity and the maximum
      // comes from the stock room; otherwise the line's quantity still to do.
      if( pickListLineOriginID > 0 )
      {
    	  PickListLineOrigin ploTemp = getDefaultQuantity( pickListLineOriginID );
	      idCodesPanel.setDefaultQuantity( ploTemp.getPendingQty() );
	      this.maxQtyAllowed = ploTemp.getMaxQtyAllowed(); 
      }
      else
      {
        idCodesPanel.setDefaultQuantity( (int) crtWorkOrderLine.getQuantityTODO() );
      }
    }

    if( isDirectIssue )
    {
      // Direct issue opens the bottom panel only here, once a line is selected.
      setEnabledBottomPanel( isWorderActive );
      cmbQualityGrade.setEnabled( isWorderActive && !calledFromReceiveItemsFromPO );
    }

    // For an active order, a uniquely coded line without chip now/later turns scanning on. Stock
    // issue restricts to scanning for unique stock without secondary generation; direct issue
    // restricts to scanning when no generating configuration exists. Otherwise scanning is off.
    if( usesIdCodesPanel() && this.isWorderActive )
    {
    	if(isCodeUniquely() && allowChipNowLater == 0)
    	{
    		idCodesPanel.setScanModeOn( true );
    		if(!isDirectIssue)
    			idCodesPanel.setScanModeOnly( rbUniqueOrNOTStock.getSelectedValue() == 2 && !idCodesPanel.isGenConfigForSecondary() );
    		else
        	  idCodesPanel.setScanModeOnly( !idCodesPanel.isGenConfigFound() && !idCodesPanel.isGenConfigForSecondary() );
    	}
    	else
    	{
    		idCodesPanel.setScanModeOn(false);
    		idCodesPanel.setScanModeOnly(false);
    	}
    }

    // A line that is not uniquely coded is forced to non-unique stock (1) with locked buttons;
    // otherwise unique stock (2) is preselected. This replaces the setting-based choice on every
    // selection.
    if( !crtWorkOrderLine.isCodeUniquely() )
    {
      rbUniqueOrNOTStock.getRBButton( 1 ).setEnabled( false );
      rbUniqueOrNOTStock.getRBButton( 2 ).setEnabled( false );
      rbUniqueOrNOTStock.setSelectedValue( ISSUE_TYPE_STOCK + 1 );
    }
    else
    {
      rbUniqueOrNOTStock.getRBButton( 1 ).setEnabled( true );
      rbUniqueOrNOTStock.getRBButton( 2 ).setEnabled( true );
      rbUniqueOrNOTStock.setSelectedValue( ISSUE_TYPE_STOCK + 2 );
    }
    if( !isDirectIssue
        && rbUniqueOrNOTStock.getSelectedValue() == 2 
        && usesIdCodesPanel() 
        && idCodesPanel.rbScanOrGenerate != null )
    {
      // For stock issue from unique stock only the scan option stays enabled and the quantity
      // label is disabled.
      idCodesPanel.rbScanOrGenerate.getRBButton( 1 ).setEnabled(true);
      idCodesPanel.rbScanOrGenerate.getRBButton( 2 ).setEnabled(false);
      idCodesPanel.lblQuantity.setEnabled(false);
      idCodesPanel.setScanModeOnly( rbUniqueOrNOTStock.getSelectedValue() == 2 && !idCodesPanel.isGenConfigForSecondary() );
    }
    if( pickListLineOriginID <= 0 )
    {
      // Without an origin ID yet, it is taken from the parent form, for either of the two parent
      // types that carry a pick list line origin; other parents leave it at -1.
      PickListLineOrigin plo  =    getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm ?
    		  						((IssuePoolGarmentsDirectForm)getParentDataEntryForm()).pickListLineOrigin : 
    		  						(getParentDataEntryForm() instanceof IssueGarmentsForm ? 
    		  								((IssueGarmentsForm)getParentDataEntryForm()).pickListLineOrigin : null);
      if( plo != null )
      {
          pickListLineOriginID = plo.getID();
      }
    }
    if( pickListLineOriginID > 0 )
    {
    	if( pll == null )
    	{
    		// The pick list line is read once from the same parent origin and then kept across
    		// later selections.
    		pll = getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm ?
    						((IssuePoolGarmentsDirectForm)getParentDataEntryForm()).pickListLineOrigin.getPickListLine() : 
    						(getParentDataEntryForm() instanceof IssueGarmentsForm ? 
    								((IssueGarmentsForm)getParentDataEntryForm()).pickListLineOrigin.getPickListLine() : null);
    	}

    	// With CONFIRMPICKNOSCAN = 1 the stock type follows the pick list line: stock type 1 gives
    	// non-unique, any other unique, while lines not coded uniquely stay at non-unique. Default
    	// and maximum quantity are reloaded from the origin.
    	if( confirmPickNoScan == 1 )
    	{
    		
    		if( !crtWorkOrderLine.isCodeUniquely() )
    		{
            rbUniqueOrNOTStock.setSelectedValue( ISSUE_TYPE_STOCK + 1 );
            rbUniqueOrNOTStock.setEnabled( false );
    		}
    		else
    		{
    		  rbUniqueOrNOTStock.setSelectedValue( pll.getStockType() == 1 ? ISSUE_TYPE_STOCK + 1 : ISSUE_TYPE_STOCK + 2 );
    		  rbUniqueOrNOTStock.setEnabled( true );
    		}

            PickListLineOrigin ploTemp = getDefaultQuantity(pickListLineOriginID);
            idCodesPanel.setDefaultQuantity(ploTemp.getPendingQty());
            this.maxQtyAllowed = ploTemp.getMaxQtyAllowed();
    	}
    }

    // Computed here for every selected line; a change of the stock type recomputes it through
    // actionAfterSelectingFromStockType.
    if( crtWorkOrderLine != null )
    {
    	// Recomputed on each selection; a later stock-type change recomputes it through
    	// actionAfterSelectingFromStockType.
    	setIssuedSize();
    }
    
    // issuedSize can be the reserved pick list size, so the displayed size can differ from the
    // line's size.
    if( issuedSize.getDescription( ABSSettings.getCurrentLanguage() ) != null )
    {
      txtSizeDefinition.setText( issuedSize.getCode(), issuedSize.getDescription( ABSSettings.getCurrentLanguage() ).getDescription() );
    }
    else
    {
      txtSizeDefinition.setText( issuedSize.getCode() );
    }

  }
  
  /**
   * Get the default quantity for the item issue, based on id of the corresponding pickListLineOrigin.
   * If no pickListLineOrigin id given, then use quantityTODO
   * @return the pick list line origin holding the pending and the maximum allowed quantity
   */
  protected PickListLineOrigin getDefaultQuantity(long plloId)
  {
	    // Without an origin ID a local origin with ID -1 carries the line's quantity to do as
	    // pending quantity, e.g. 7 to do gives pending 7, and maxQtyAllowed is left as it was.
	    int ret=(int)crtWorkOrderLine.getQuantityTODO();
	    PickListLineOrigin plo = new PickListLineOrigin(-1);
	    if( plloId <= 0 )
	    {
	    	plo.setPendingQty( ret );
	    	return plo; 
	    }

	    // The limit is reset before the server call, so a failure leaves no limit; on failure a
	    // dialog is shown and the unfilled origin with ID -1 is returned.
	    this.maxQtyAllowed = -1;
	    try
	    {
	    	plo = ProxyAppServer.getInstance().getStockRoomMgr().getDefaultIssueQty(plloId);
	    }
	    catch (Exception e)
	    {
	      ExceptionHandler.handleWithDialog(e, e.getMessage());
	    }

        return plo;
  }


  /**
   * Builds one template per work order line emblem, in the same order. Returns null for null
   * input, and an empty list as soon as a template, placement or font fails to load, so callers
   * get all templates or none.
   */
  public static ArrayList getEmblemTemplates( ArrayList allWorkOrderLineEmblems )
  {
    ArrayList allEmblemTemplateLines;
    EmblemTemplateLine emblemTemplateLine;
    WorkOrderLineEmblem workOrderLineEmblem;
    Product product;  ABSResourceBundle res3 = ABSResourceBundle.getBundle("IssuePoolItem_Res");
    Iterator it;

    if( allWorkOrderLineEmblems == null ) return null;
    allEmblemTemplateLines = new ArrayList();
    it = allWorkOrderLineEmblems.iterator();
    while( it.hasNext() )
    {
      workOrderLineEmblem = (WorkOrderLineEmblem) it.next();
      emblemTemplateLine = workOrderLineEmblem.getEmblemTemplateLine();
      // An emblem without template gets a temporary template with ID -1, filled from the emblem
      // and, when it has a product, from the product and its emblem product.
      if( emblemTemplateLine == null )
      {
        emblemTemplateLine = new EmblemTemplateLine( -1 );
        emblemTemplateLine.setAttachmentBy( workOrderLineEmblem.getAttachmentBy() );
        emblemTemplateLine.setPlacement( workOrderLineEmblem.getPlacement() );
        emblemTemplateLine.setPlacementImage( workOrderLineEmblem.getImage() );
        emblemTemplateLine.setQtyPerGarment( workOrderLineEmblem.getQtyRequested() );
        emblemTemplateLine.setSizeDefinition( workOrderLineEmblem.getSizeDefinition() );
        if( workOrderLineEmblem.getProduct() != null )
        {
          product = workOrderLineEmblem.getProduct();
          emblemTemplateLine.setProduct( product );
          emblemTemplateLine.setBkgColor( product.getColor() );
          emblemTemplateLine.setBorderColor( product.getEmblemProduct().getBorderColor() );

          if( product.getDescription( ABSSettings.getCurrentLanguage() ) != null )
          {
            emblemTemplateLine.setDescription( product.getDescription( ABSSettings.getCurrentLanguage() ).getDescription() );
          }

          emblemTemplateLine.setEmblemImage( product.getImage() );
          emblemTemplateLine.setEmblemType( product.getEmblemProduct().getEmblemType() );
          emblemTemplateLine.setFabric( product.getFabric() );
          emblemTemplateLine.setFont( product.getEmblemProduct().getFont() );
          emblemTemplateLine.setTextColor( product.getEmblemProduct().getTextColor() );
        }
      }
      else
      {
        try
        {
          // An existing template is reloaded from the server; a failure to load its placement
          // image is ignored and the template keeps the image reference it had.
          emblemTemplateLine = (EmblemTemplateLine) ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplateLine( emblemTemplateLine.getID() );
          try
          {
          if( emblemTemplateLine.getPlacementImage() != null )
          {
            emblemTemplateLine.setPlacementImage( (Image)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(
                                    emblemTemplateLine.getPlacementImage().getID(), Image.class ));
          }
          }
          catch(Exception e )
          {}
        }
        catch( Exception ex )
        {
          ExceptionHandler.handleWithDialog( ex, res3.getString( "msgError" ) );
          return new ArrayList();
        }
      }
      // Placement is reloaded for temporary and stored templates alike; the font only when its ID
      // is positive.
      if( emblemTemplateLine.getPlacement() != null )
      {
        try
        {
          emblemTemplateLine.setPlacement( (Placement) ProxyAppServer.getInstance().getGarmentMgr().genericLoad(
                      emblemTemplateLine.getPlacement().getID(), Placement.class ) );
        }
        catch( Exception ex )
        {
          ExceptionHandler.handleWithDialog( ex, res3.getString( "msgError" ) );
          return new ArrayList();
        }
      }
      if( emblemTemplateLine.getFont() != null && emblemTemplateLine.getFont().getID() > 0 )
      {
        try
        {
          emblemTemplateLine.setFont( (EmblemFont) ProxyAppServer.getInstance().getProductMgr().genericLoad( emblemTemplateLine.getFont().getID(), EmblemFont.class ) );
        }
        catch( Exception ex )
        {
          ExceptionHandler.handleWithDialog( ex, res3.getString( "msgError" ) );
          return new ArrayList();
        }
      }
      //embroidery lettering
      if( hasEmbroidery() && emblemTemplateLine.getEmblemType() == 2 )
      {
        emblemTemplateLine.setEmbroideryLetteringLine1( workOrderLineEmblem.getEmbroideryLetteringLine1() );
        emblemTemplateLine.setEmbroideryLetteringLine2( workOrderLineEmblem.getEmbroideryLetteringLine2() );
        emblemTemplateLine.setEmbroideryLetteringLine3( workOrderLineEmblem.getEmbroideryLetteringLine3() );
      }
      
      allEmblemTemplateLines.add( emblemTemplateLine );
    }
    return allEmblemTemplateLines;
  }


  /**
   * Fills at most noOfRequiredFields rows in list order and blanks the rest: with 5 templates and
   * 3 rows only the first 3 appear; with 1 template, rows 2 and 3 are blanked. A null entry still
   * takes a row but blanks only its description.
   */
  public static void displayEmblems( ArrayList allEmblemTemplateLines,
                                     JABSRedisplayField[] txtNoRequiredEmblems,
                                     JABSRedisplayField[] txtRequiredEmblems,
                                     int noOfRequiredFields )
  {
    EmblemTemplateLine emblemTemplateLine;
    Iterator it;
    int i = 0;

    if( allEmblemTemplateLines != null )
    {
      it = allEmblemTemplateLines.iterator();
      while( it.hasNext() && i < noOfRequiredFields )
      {
        emblemTemplateLine = (EmblemTemplateLine) it.next();
        if( emblemTemplateLine != null )
        {
          txtNoRequiredEmblems[ i ].setText( String.valueOf(emblemTemplateLine.getQtyPerGarment() ) );
          txtRequiredEmblems[ i ].setText( String.valueOf(emblemTemplateLine.getEmblemType() ),
              emblemTemplateLine.getTextToDisplay( ABSSettings.getCurrentLanguage() ) );
        }
        else
        {
          txtRequiredEmblems[ i ].setText( "" );
        }
        i++;
      }
    }
    for( int j = i; j < noOfRequiredFields; j ++ )
    {
      txtNoRequiredEmblems[ j ].setText( "" );
      txtRequiredEmblems[ j ].setText( "" );
    }
  }


  public PersistentObject load( long id )
    throws Exception
  {
    PersistentObject po;

    // Fetches the whole work order, including the lines that mapObjectToScreen loads into the
    // table.
    po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder( id );
    return po;
  }


  public void store()
    throws Exception
  {
  }


  public void create()
    throws Exception
  {
  }


  public void remove()
    throws Exception
  {
  }

  protected void initialize()
  {
    // Loaded first because every label below takes its text from it.
    res = ABSResourceBundle.getBundle( "IssuePoolItem_Res" );

    lblWorkOrder = new JLabel();
    lblWorkOrder.setText( res.getString( "lblWorkOrder_Text" ) );
    srfWorkOrder = new JABSWorkOrderSearchField()
    {
      public void setPersistentObject(PersistentObject po)
      {
          // Marks isWOChanged when an order is set for the first time or its ID differs from the
          // current one; null or the same order leaves it as is, and openConfirmPrintLabelDlg
          // clears it.
          if( (srfWorkOrder.getPersistentObject() == null && po != null) ||
              (po != null && srfWorkOrder.getPersistentObject().getID() != po.getID()) )
          {
              isWOChanged  = true;
          }
          super.setPersistentObject( po );
      }
    };
    srfWorkOrder.setFilterForGarments( 1 );
    srfWorkOrder.setFilterForBUorStockroomManagedByBU(true);
    srfWorkOrder.setFilterForBusinessUnit(false);
    srfWorkOrder.getAccessibleContext().setAccessibleName( res.getString( "lblWorkOrder_Text" ) );
    srfWorkOrder.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
    ArrayList possibleOrigins = new ArrayList();
    possibleOrigins.add( Integer.valueOf(2));
    srfWorkOrder.setPossibleOrigins( possibleOrigins );
    
    lblWorkOrder.setLabelFor( srfWorkOrder );

    lblStatus = new JLabel();
    lblStatus.setText( res.getString( "lblStatus_Text" ) );
    txtStatus = new JABSRedisplayField();
    txtStatus.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
    lblStatus.setLabelFor( txtStatus );

    lblCustomerReference = new JLabel();
    lblCustomerReference.setText( res.getString( "lblCustomerReference_Text" ) );
    txtCustomerReference = new JABSRedisplayField();
    txtCustomerReference.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
    lblCustomerReference.setLabelFor( txtCustomerReference );

    lblWorkOrderType = new JLabel();
    lblWorkOrderType.setText( res.getString( "lblWorkOrderType_Text" ) );
    txtWorkOrderType = new JABSRedisplayField();
    txtWorkOrderType.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );
    lblWorkOrderType.setLabelFor( txtWorkOrderType );


    lblCustomer = new JLabel();
    lblCustomer.setText( res.getString( "lblCustomer_Text" ) );
    // Display only: any enable request still disables the field.
    srfCustomer = new JABSCustomerSearchField()
    {
      public void setEnabled( boolean enable )
      {
        //always disabled
        super.setEnabled( false );
      }
    };
    srfCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    lblCustomer.setLabelFor( srfCustomer );

    lblDepartment = new JLabel();
    lblDepartment.setText( res.getString( "lblDepartment" ) );
    txtDepartment = new JABSRedisplayField();
    lblDepartment.setLabelFor( txtDepartment );

    lblConsumptionPoint = new JLabel();
    lblConsumptionPoint.setText( res.getString( "lblConsumptionPoint" ) );
    txtConsumptionPoint = new JABSRedisplayField();
    txtConsumptionPoint.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    lblConsumptionPoint.setLabelFor( txtConsumptionPoint );

    lblRemark = new JLabel();
    lblRemark.setText( res.getString( "lblRemark_Text" ) );
    txtRemark = new JABSRedisplayField();
    lblRemark.setLabelFor( txtRemark );

    // Overridden so any enable request still disables the box; the boxes only show the order's or
    // the scanned item's values.
    cbFromCustomerOwnedStock = new JCheckBox()
    {
      public void setEnabled( boolean enable )
      {
        //always disabled
        super.setEnabled( false );
      }
    };
    cbFromCustomerOwnedStock.setText( res.getString( "cbFromCustomerOwnedStock_Text" ) );
    cbFromCustomerRelatedStock = new JCheckBox()
    {
      public void setEnabled( boolean enable )
      {
        //always disabled
        super.setEnabled( false );
      }
    };
    cbFromCustomerRelatedStock.setText( res.getString( "cbFromCustomerRelatedStock_Text" ) );

    lblWorkOrderReferenceNumber = new JLabel();
    lblWorkOrderReferenceNumber.setText( res.getString( "lblWorkOrderReferenceNumber_Text" ) );
    txtWorkOrderReferenceNumber = new JABSRedisplayField();
    txtWorkOrderReferenceNumber.setPreferredSize( ABSGridBagPanel.SHORT_5_FIELD );
    lblWorkOrderReferenceNumber.setLabelFor( txtWorkOrderReferenceNumber );

    

    // valueChanged ignores adjusting events, so a drag through rows maps only the final row.
    linesTable = new WorkOrderLinesToIssueTable( this );
    linesTable.setPreferredSize( new Dimension( 400, 160) );
    linesTable.getTable().getSelectionModel().addListSelectionListener( this );

  }

  protected void selectOneRow()
  {
    WorkOrderLine wol;

    wol = (WorkOrderLine) linesTable.getSelectedObject();
    // Marks a new selection so openConfirmPrintLabelDlg asks for a label layout again on the next
    // assign.
    newLineSelected = true;
    if( wol != null )
    {
      mapObjectToScreenDetails( wol );

    }
    else
    {
      clearDetails();
    }
  }

  public void valueChanged( ListSelectionEvent e )
  {
    // Intermediate events of a selection still being changed are ignored.
    if( e.getValueIsAdjusting() )
    {
      return;
    }
    selectOneRow();
  }


  protected void initializeDetails()
  {
    try
    {
      // isFixedFromUniqueStock is true when FROMUNIQUESTOCK is not at its default; on failure
      // unique stock is preferred and the choice left free.
      fromUniqueStock = ProxyAppServer.getInstance().getBooleanSettingValue("FROMUNIQUESTOCK");
      isFixedFromUniqueStock = !ProxyAppServer.getInstance().isSettingUsedAsDefault("FROMUNIQUESTOCK");
    }
    catch(Exception e)
    {
      fromUniqueStock = true;
      isFixedFromUniqueStock = false;
      ExceptionHandler.handle(e);
    }
    try
    {
      // A reading failure keeps the rent end date read-only and is only logged.
      editableRentEndDate = ProxyAppServer.getInstance().getBooleanSettingValue("EDITABLERENTENDDATE");
    }
    catch(Exception ex)
    {
      editableRentEndDate = false;
      ExceptionHandler.handleWithLogOnly(ex, res.getString( "msgError" ));
    }
    
    try
    {
      // On failure chip now/later is off (0); fixedAllowChipNowLater keeps its earlier value.
      allowChipNowLater = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCHIPNOWLATER");
      fixedAllowChipNowLater = !ProxyAppServer.getInstance().isSettingUsedAsDefault("ALLOWCHIPNOWLATER");
    }
    catch(Exception e)
    {
      allowChipNowLater = 0;
      ExceptionHandler.handle(e);
    }
    
    try {
    	// Checked for the plant of the current business unit; a failure is logged and counts as no
    	// module.
    	assignChipModule = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ASSIGNCHIP");
         } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "");
      assignChipModule = false;
    }
    
    titleDetails = new JABSFaddingLabel();
    titleDetails.setText( res.getString( "titleDetails_Text" ) );

    lblProductSize = new JLabel();
    lblProductSize.setText( res.getString( "lblProductSize_Text" ) );
    
    txtProduct = new JABSRedisplayField();
    txtProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    txtSizeDefinition = new JABSRedisplayField();
    txtSizeDefinition.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );

    txtOutScanDelivery = new JABSRedisplayField();
    txtOutScanDelivery.setText( res.getString( "txtOutScanDelivery_Text" ) );
    txtOutScanDelivery.setPreferredSize( ABSGridBagPanel.SHORT_FIELD );

    lblReasonCode = new JLabel();
    lblReasonCode.setText( res.getString( "lblReasonCode_Text1" ) );
    txtReasonCode = new JABSRedisplayField();
    txtReasonCode.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    lblReasonCode.setLabelFor( txtReasonCode );

    lblQualityGrade = new JLabel();
    lblQualityGrade.setText( res.getString( "lblQualityGrade_Text" ) );
    cmbQualityGrade = QualityGradeComboBox.createComboBox();
    cmbQualityGrade.refreshOnlyForNewAndUsed();
    cmbQualityGrade.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
    lblQualityGrade.setLabelFor( cmbQualityGrade );

    lblEndDateRent = new JLabel();
    lblEndDateRent.setText( res.getString( "lblEndDateRent_Text" ) );
    dfEndDateRent = new JABSDateField();
    lblEndDateRent.setLabelFor( dfEndDateRent );

    txtItemWillBeSold = new JABSRedisplayField()
    {
      public void setEnabled( boolean enabled )
      {
        //always disabled, shown highlighted
        super.setEnabled( false );
        // Always disabled and drawn white on dark blue, so the note stands out from the input
        // fields.
        setBackground( new Color( 0, 0, 128 ) );
        setForeground( Color.white );
        setDisabledTextColor( Color.white );
      }
    };
    txtItemWillBeSold.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
    
    lblRequiredEmblems = new JLabel( );
    lblRequiredEmblems.setText( res.getString( "lblRequiredEmblems_Text" ) );
    btnShowEmblems = new JShowEmblemsButton( this );
    
    // Three emblem rows; jbInitDetails places exactly indices 0 to 2.
    NO_REQUIRED_FIELDS = 3;
    txtNoRequiredEmblems = new JABSRedisplayField[NO_REQUIRED_FIELDS];
    txtRequiredEmblems = new JABSRedisplayField[NO_REQUIRED_FIELDS];
    for( int i = 0; i < NO_REQUIRED_FIELDS; i++ )
    {
      txtNoRequiredEmblems[ i ] = new JABSRedisplayField();
      txtNoRequiredEmblems[ i ].setPreferredSize( ABSGridBagPanel.TINY_3_FIELD );
      txtRequiredEmblems[ i ] = new JABSRedisplayField();
      txtRequiredEmblems[ i ].setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
    }

    
    if( hasFABRICCHARGE )
    {
    	 // Built only with the fabric charge module; every later use checks hasFABRICCHARGE first.
    	 btnFabricCharges = new FabricChargeButton(getParentFrame(), res.getString( "titleFabricCharges" ));
    }
    btnInfo = new JInfoButton( this );
    // The radio groups are built from the models below: stock type values 1 and 2, chip values 1
    // and 2.
    rbUniqueOrNOTStock = new UniqueOrNOTStockRBBtnGroup().createABSRBBtnGroup();
    rbChipItems = new ChipItemsRBBtnGroup().createABSRBBtnGroup();
    rbChipItems.setSelectedValue( DEFAULTCHIPNOWORLATER );

    // The starting stock type follows FROMUNIQUESTOCK; mapObjectToScreenDetails overrides it per
    // selected line.
    if( fromUniqueStock )
    {
      rbUniqueOrNOTStock.setSelectedValue( ISSUE_TYPE_STOCK + 2 );
    }
    else
    {
      rbUniqueOrNOTStock.setSelectedValue( ISSUE_TYPE_STOCK + 1 );
    }
    
    // A fixed setting locks both stock-type buttons from the start.
    if( isFixedFromUniqueStock )
    {
      rbUniqueOrNOTStock.getRBButton( 1 ).setEnabled( false );
      rbUniqueOrNOTStock.getRBButton( 2 ).setEnabled( false );
    }

    // Built last, after the settings above were read, with the parent data entry form;
    // setUniqueIdConfigurations(1) is applied right away.
    idCodesPanel = new MyAssignIDCodesPanel(getParentDataEntryForm());
    idCodesPanel.setUniqueIdConfigurations(1);
  }
  
  
  protected void jbInitDetails()
  {
    // Detail rows follow the header from lineNo: title, product and size, reason code with the
    // emblems button, grade, rent end date, fabric charges, then the info button, the radio groups
    // and the ID codes panel. The three emblem rows run down columns 7 to 9 beside the grade, date
    // and fabric rows.
    gridBagPanel.addFilledComponent( titleDetails, lineNo, 1, 9, 1, 2 );

    lineNo ++;
    gridBagPanel.addComponent( lblProductSize, lineNo, 1 );
    gridBagPanel.addFilledComponent( txtProduct, lineNo, 2, 3, 1, 2 );
    gridBagPanel.addFilledComponent( txtSizeDefinition, lineNo, 5, 2, 1, 2 );
    gridBagPanel.addComponent( txtOutScanDelivery, lineNo, 7, 3, 1 );

    lineNo ++;
    gridBagPanel.addComponent( lblReasonCode, lineNo, 1 );
    gridBagPanel.addFilledComponent( txtReasonCode, lineNo, 2, 3, 1, 2 );
    gridBagPanel.addComponent( lblRequiredEmblems, lineNo, 7, 2, 1 );
    gridBagPanel.addAnchoredComponent( btnShowEmblems, lineNo, 9, 1, 1, GridBagConstraints.EAST );

    lineNo ++;
    gridBagPanel.addComponent( lblQualityGrade, lineNo, 1 );
    gridBagPanel.addFilledComponent( cmbQualityGrade, lineNo, 2, 3, 1, 2 );
    gridBagPanel.addComponent( txtNoRequiredEmblems[ 0 ], lineNo, 7 );
    gridBagPanel.addFilledComponent( txtRequiredEmblems[ 0 ], lineNo, 8, 2, 1, 2 );

    lineNo ++;
    gridBagPanel.addComponent( lblEndDateRent, lineNo, 1 );
    gridBagPanel.addComponent( dfEndDateRent, lineNo, 2 );
    gridBagPanel.addFilledComponent( txtItemWillBeSold, lineNo, 3, 2, 1, 2 );
    gridBagPanel.addComponent( txtNoRequiredEmblems[ 1 ], lineNo, 7 );
    gridBagPanel.addFilledComponent( txtRequiredEmblems[ 1 ], lineNo, 8, 2, 1, 2 );

    lineNo++;
    if(hasFABRICCHARGE)
    {
          gridBagPanel.addComponent( btnFabricCharges, lineNo, 2 );
    }
    gridBagPanel.addComponent( txtNoRequiredEmblems[ 2 ], lineNo, 7 );
    gridBagPanel.addFilledComponent( txtRequiredEmblems[ 2 ], lineNo, 8, 2, 1, 2 );
    
    lineNo ++;
    gridBagPanel.addAnchoredComponent( btnInfo, lineNo, 1, 1, 2, GridBagConstraints.SOUTHWEST );
    // The four stock and chip buttons share a small two-column panel: stock type in column 1, chip
    // choice in column 2.
    ABSGridBagPanel smallPanel = new ABSGridBagPanel();
    smallPanel.addComponent( rbUniqueOrNOTStock.getRBButton( 1 ), 1, 1 );
    smallPanel.addComponent( rbUniqueOrNOTStock.getRBButton( 2 ), 2, 1 );
    smallPanel.addComponent( rbChipItems.getRBButton( 1 ), 1, 2 );
    smallPanel.addComponent( rbChipItems.getRBButton( 2 ), 2, 2 );    
    gridBagPanel.addAnchoredComponent( smallPanel, lineNo, 2, 2, 1, GridBagConstraints.NORTHWEST );
    gridBagPanel.addAnchoredComponent( idCodesPanel, lineNo, 4, 6, 1, GridBagConstraints.EAST );
    lineNo ++;
  }


  protected void jbInitHeader()
  {
    // Rows 1 to 4 hold the header and the lines table starts at row 5, spanning four rows.
    lineNo = 1;
    
    gridBagPanel = new ABSGridBagPanel();
    {
      gridBagPanel.addComponent( lblWorkOrder, lineNo, 1 );
      gridBagPanel.addComponent( srfWorkOrder, lineNo, 2 );

		JTextField dumJTextField = new JTextField()
		{
			public void setEnabled(boolean enabled)
			{
				super.setEnabled(true);
			}
			
			public void setVisible(boolean enabled)
			{
				super.setVisible( false );
			}
		};
		dumJTextField.setBorder(null);
      gridBagPanel.addComponent( lblStatus, lineNo, 3 );
      gridBagPanel.addFilledComponent( txtStatus, lineNo, 4, 2 );
      gridBagPanel.addComponent( lblCustomerReference, lineNo, 5 );
      gridBagPanel.addComponent( txtCustomerReference, lineNo, 6 );
      gridBagPanel.addComponent( lblWorkOrderType, lineNo, 8 );
      gridBagPanel.addFilledComponent( txtWorkOrderType, lineNo, 9, 2 );
    }
    lineNo ++;

    {
      gridBagPanel.addComponent( lblCustomer, lineNo, 1 );
      gridBagPanel.addFilledComponent( srfCustomer, lineNo, 2, 3, 1, 2 );
      gridBagPanel.addComponent( lblConsumptionPoint, lineNo, 5, 2, 1 );
      gridBagPanel.addComponent( cbFromCustomerOwnedStock, lineNo, 8, 2, 1 );
    }

    lineNo ++;
    {
    	gridBagPanel.addComponent( lblDepartment, lineNo, 1 );
    	gridBagPanel.addFilledComponent( txtDepartment, lineNo, 2, 3, 1, 2 );
    	gridBagPanel.addComponent( txtConsumptionPoint, lineNo, 5 ,4 ,1 );
    }

    lineNo ++;
    {
      gridBagPanel.addComponent( lblRemark, lineNo, 1 );
      gridBagPanel.addFilledComponent( txtRemark, lineNo, 2, 3, 1, 2 );
      // The reference number is laid out only with FIXEDWOREFERENCE; mapObjectToScreen fills it
      // under the same flag.
      if(moduleFixedWoReference)
      {
          gridBagPanel.addComponent( lblWorkOrderReferenceNumber, lineNo, 5 );
          gridBagPanel.addFilledComponent( txtWorkOrderReferenceNumber, lineNo, 6, 2, 1, 2 );
      }
      gridBagPanel.addComponent( cbFromCustomerRelatedStock, lineNo, 8, 2, 1 );
    }

    lineNo ++;
    {
      gridBagPanel.addFilledComponent( linesTable, lineNo, 1, 9, 4, 1 );
    }
    lineNo += 3;
  }

  protected void jbInit()
  {
    // Module flags are read before the widgets are built, because jbInitHeader uses
    // moduleFixedWoReference for layout; a failure counts as no module.
    moduleFixedWoReference=false;
    try
    {
        moduleFixedWoReference = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDWOREFERENCE" );
    }
    catch( Exception e )
    {
      moduleFixedWoReference=false;
    }

    
    try
    {
      hasADVANCEDPICKING = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING" );
    }
    catch( Exception ex )
    {
      this.hasADVANCEDPICKING = false;
    }

    // initialize builds the header widgets, initializeDetails reads settings and builds the detail
    // widgets, and only then do the two layout steps place them.
    initialize();
    initializeDetails();

    jbInitHeader();    
    jbInitDetails();

    setLayout( new BorderLayout() );
    add( gridBagPanel, BorderLayout.CENTER );
  }

  public  void actionDestroy()
  {
    super.actionDestroy();
    // The ID codes panel's serial ports and readers and the fabric charge button are released only
    // when they were built.
    if( idCodesPanel != null )
    {
      idCodesPanel.closeCOMPorts();
      idCodesPanel.shutdown();
    }
    if(btnFabricCharges != null)
    {
    	btnFabricCharges.actionDestroy();
    }
  }
  
  public boolean validateObject()
  {
    //if quality Grade is empty
    if(cmbQualityGrade.getSelectedItem() == null)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgGrade_should_be"));
      cmbQualityGrade.requestFocus();
      return false;
    }

    // The end date must be today or later; an empty date also fails and shows the full-rent
    // message.
    Date today = new Date( System.currentTimeMillis() );
    
    if( dfEndDateRent.getSQLDate() != null && 
        ABSUtil.compareSQLDates( dfEndDateRent.getSQLDate(), today ) >= 0 )
    {
      
      //a garment with lease weeks is only accepted for lease billing
      if( productListPerCustomer != null &&
          productListPerCustomer.getBillingMethod() != 5 && 
          !isDirectIssue && 
          scannedUniqueItem != null && scannedUniqueItem.getLeaseWeeks() != null )
      {
        JOptionPane.showMessageDialog( this, res.getString( "msgGarment_NOT_Accepted_" ) + "\n" + res.getString( "msg_nGarment_is_related3" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
        if( usesIdCodesPanel() )
        {
          idCodesPanel.txtIDCode.requestFocus();
        }

        return false;
      }

      //check for sold twice
      boolean bSoldTwice = crtWorkOrderLine.getReasonCode().getInventoryTrigger() == 9;
      // An item counts as sold twice when the line's reason code has inventory trigger 9 or the
      // product list sells automatically; this applies only to a customer-owned item scanned for
      // stock issue.
      if( !bSoldTwice && productListPerCustomer != null )
        bSoldTwice =  productListPerCustomer.isAutomaticSales();
 
      if( bSoldTwice && !isDirectIssue && scannedUniqueItem != null && scannedUniqueItem.isCustomerOwned() )
      {
          // ALLOWCOGSALES decides: 0 refuses with a message, 1 asks and returns the answer at
          // once, any other value lets the item pass.
          if(this.allowCOGSales==0) //not allowed
          {
            JOptionPane.showMessageDialog( this, res.getString( "msg_nGarment_SoldTwice" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
            if( usesIdCodesPanel() )
            {
              idCodesPanel.txtIDCode.requestFocus();
            }
            return false;
          }
          else if(this.allowCOGSales==1) //user defined
          {
              // Any answer other than Yes, including closing the dialog, refuses.
              if(JOptionPane.showConfirmDialog( this, res.getString( "msgCOGSoldTwice" ), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION )!=JOptionPane.YES_OPTION)
              {
                  if( usesIdCodesPanel() )
                  {
                      idCodesPanel.txtIDCode.requestFocus();
                  }
                  return false;
              }
              else
              {
                  if( usesIdCodesPanel() )
                  {
                      idCodesPanel.txtIDCode.requestFocus();
                  }
                  return true;
              }
          }
          //other values: accepted automatically
      }

      return true;
    }
    else
    {
      JOptionPane.showMessageDialog( this, res.getString( "msgEnd_Date_Full_Rent" ) );
      dfEndDateRent.requestFocus();
      return false;
    }
  }

  /**
   * return the Panel containing the readers, if such a panel is currently used
   * @return the readers panel, or null
   */
  public JPanel getCOMDevicesPanel()
  {
    // Null when no ID codes panel exists.
    if( usesIdCodesPanel() )
    {
      return idCodesPanel.getCOMDevicesPanel();
    }
    return null;
  }

  /**
   * Returns the model row for the scanned item, -1 when no line has the same product and size, or
   * -2 when the user declines a grade warning. With uniquelyCodedLines only uniquely coded lines
   * count. The first match with quantity to do and the item's grade, or any grade when the item
   * has none, is returned at once; otherwise the best candidate is kept by the rules below.
   */
  protected int getMatchingWorkOrderLineIndex( JPanel parentPanel, UniqueItem scannedUI, JABSTablePanel linesTable, boolean uniquelyCodedLines )
  {
    int crtRow;
    WorkOrderLine selectedWOL = null;
    WorkOrderLine crtWOL;
    int selectedRow = -1;
    int uniqueItemPriority = -1;
    int crtPriority, selectedPriority, highestPriorityReserved;
    QualityGrade uniqueItemGrade = scannedUI.getUniqueItemFixedInfo().getQualityGrade();

    if(uniqueItemGrade != null)
      uniqueItemPriority = uniqueItemGrade.getPriority();
    // Reset per scan; after the loop it holds an alternative size of some line that equals the
    // item's size, whether that line matched or not.
    alternativeSizeFound=null;

    for( crtRow = 0; crtRow < linesTable.getTableModel().getDataArray().size(); crtRow++ )
    {
      crtWOL = (WorkOrderLine) linesTable.getTableModel().getDataArray().get( crtRow );
      ArrayList alternativeSizes= new ArrayList();
        try {
                // Alternative sizes are fetched for every line; a failure is only logged and
                // leaves the list empty.
                alternativeSizes = ProxyAppServer.getInstance().getProductMgr().getAllAlternativeSizesForProductSize(
                                crtWOL.getSizeDefinition().getID(),
                                crtWOL.getProduct().getID());
        } catch( Exception ex ) {
                ExceptionHandler.handleWithLogOnly(ex,"");
        }
        Iterator itAlt=alternativeSizes.iterator();
        while (itAlt.hasNext())
        {
            SizeDefinition sd=(SizeDefinition) itAlt.next();
            if(sd.getID()== scannedUI.getSizeDefinition().getID())
            {
                alternativeSizeFound=sd;
                break;
            }
        } 
                                                                 
      if( crtWOL.getProduct().equals( scannedUI.getProduct() ) &&
         crtWOL.getSizeDefinition().equals( scannedUI.getSizeDefinition() ) &&
         (crtWOL.isCodeUniquely() || !uniquelyCodedLines) ) //condition to match code uniquely
      {
        // The first matching line is the starting candidate, even with nothing left to do.
        if(selectedWOL == null )
        {
          selectedWOL = crtWOL;
          selectedRow = crtRow;
        }
        //take the first line for the grade of the item (any grade if the item has none) with quantity still to do
        if( (uniqueItemPriority == -1 || crtWOL.getRequestedGrade().equals(uniqueItemGrade)) && crtWOL.getQuantityTODO() > 0 )
        {
          return crtRow;
        }
        crtPriority = crtWOL.getRequestedGrade().getPriority();
        selectedPriority = selectedWOL.getRequestedGrade().getPriority();
        // Replacement rules: a line with quantity to do beats one without; a line of the item's
        // grade beats one of another grade; otherwise the closer priority wins, and on a tie the
        // lower number. Example: item priority 2, candidate priority 4 (distance 2), current line
        // priority 1 (distance 1): the current line is taken.
        if( (crtWOL.getQuantityTODO() > 0 && selectedWOL.getQuantityTODO() <= 0)
         || (uniqueItemGrade != null
           && crtWOL.getRequestedGrade().equals(uniqueItemGrade)
           && !selectedWOL.getRequestedGrade().equals(uniqueItemGrade) )
         || ( !crtWOL.getRequestedGrade().equals(uniqueItemGrade)
           && !selectedWOL.getRequestedGrade().equals(uniqueItemGrade)
           && Math.abs(crtPriority-uniqueItemPriority) < Math.abs(selectedPriority-uniqueItemPriority) )  //crt grade is closer
         || ( !crtWOL.getRequestedGrade().equals(uniqueItemGrade)
           && !selectedWOL.getRequestedGrade().equals(uniqueItemGrade)
           && Math.abs(crtPriority-uniqueItemPriority) == Math.abs(selectedPriority-uniqueItemPriority)
           && crtPriority < selectedPriority ) //same distance: higher quality is preferred
        )
        {
          selectedRow = crtRow;
          selectedWOL = crtWOL;
        }
      }
    }
    // Final check on the chosen line: an item priority above the line's, e.g. 3 against 2, asks
    // for confirmation. Otherwise the highest reserved priority for the line (9 if the lookup
    // fails) is compared, and an item priority below it, e.g. 1 against 2, also asks. Declining
    // returns -2.
    if(uniqueItemGrade != null && selectedWOL != null)
    {
      selectedPriority = selectedWOL.getRequestedGrade().getPriority();
      if(uniqueItemPriority > selectedPriority)//current uniqueItems has lower grade than requested
      {
        String strLH = res.getString("msglower");
        if(JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(parentPanel,
                                                                 res.getString("msgGrade_of_item_is")+ " " + strLH
                                                                  + " " + res.getString("msgthen_requested_grade_") + "\n"+ res.getString("msg_nAccept_scan_Y_N_"),
                                                                  res.getString("msgWarning"), JOptionPane.YES_NO_OPTION))
          return -2;
      }
      else //compare with reservation
      {
        highestPriorityReserved = 9;
        try{
          highestPriorityReserved = ProxyAppServer.getInstance().getStockRoomMgr().getHighestPriorityReserved(selectedWOL.getID());
        }
        catch(Exception ex)
        {
          ExceptionHandler.handleWithLogOnly(ex, "Issue");
        }
        if(highestPriorityReserved > uniqueItemPriority)
        {
          if(JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(parentPanel,res.getString("msgGrade_of_item_is")+ " "
                    + res.getString("msghigher")
                    + " " + res.getString("msgthen_requested_grade_") + "\n"+ res.getString("msg_nAccept_scan_Y_N_"),
                                                                  res.getString("msgWarning"), JOptionPane.YES_NO_OPTION))
            return -2;
        }
      }
    }
    return selectedRow;
  }
  
  private boolean selectMatchingWorkOrderLine()
  {
    int selectedRow;
    int tableRow;

    // Matching runs on this form's table with all lines allowed, coded uniquely or not.
    selectedRow=this.getMatchingWorkOrderLineIndex( this, scannedUniqueItem, linesTable, false );

	// A grade refusal is recorded so validateIDCode does not show a second message.
	scanCancelledBecauseOfGrade = (selectedRow == -2);

    if( selectedRow >= 0 )
    {
      // The model index is converted to the view row before the table selection is set.
      tableRow = linesTable.getTable().convertModelRowToViewRow( selectedRow );
      linesTable.getTable().setRowSelectionInterval( tableRow, tableRow );
      if( !isDirectIssue )
      {
        // For stock issue the check boxes take the scanned item's ownership and relation, which
        // processAssign later sends with the issue.
        cbFromCustomerOwnedStock.setSelected( scannedUniqueItem.isCustomerOwned() );
        cbFromCustomerRelatedStock.setSelected( scannedUniqueItem.getRelatedCustomer() != null );
      }
      // Maps the matched line directly, replacing crtWorkOrderLine with it.
      selectOneRow();
      return true;
    }
    else
    {
      if( usesIdCodesPanel() )
      {
        // The rejected code is cleared from the field for the next scan.
        idCodesPanel.txtIDCode.setText( "" );
      }
      return false;
    }
  }
  

  /**
   * Adapts the ID code panel to this form: it validates quantities and scanned codes against
   * crtWorkOrderLine and the order, and processAssign performs the issue. It reads and writes the
   * outer form's fields directly, including scannedUniqueItem, secondaryIDCode, codeLabelLayout
   * and quantDirect.
   */
  public class MyAssignIDCodesPanel extends AssignIDCodesPanel implements ABSProcessListener
  {
    MyAssignIDCodesPanel( DataEntryFormIC parentForm )
    {
      super( true, parentForm );
    }
    
    ABSResourceBundle res = ABSResourceBundle.getBundle( "IssuePoolItem_Res" );

    /**
     * Process callbacks do nothing here.
     */
    public void processFinished()
    {
    }


    public void processStarted()
    {
    }
  
    protected boolean validateQuantity( long quantity )
    {
      // Issuing by quantity involves no scanned item, so the previous one is dropped before the
      // checks.
      JIssuePoolItem.this.scannedUniqueItem = null;
      // A quantity of 0 is refused here; processAssign treats 0 as a single scanned code instead.
      if( quantity == 0 )
      {
        JOptionPane.showMessageDialog( this, res.getString( "msgQuantity_should_be_at" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
        txtQuantity.requestFocus();
        return false;
      }
      if( JIssuePoolItem.this.crtWorkOrderLine == null )
      {
        JOptionPane.showMessageDialog( this, res.getString( "msgNo_row_selected_" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
        return false;
      }
      else
      {
        // A line with nothing left to do can still be issued after the user confirms.
        if( JIssuePoolItem.this.crtWorkOrderLine.getQuantityTODO() <= 0 )
        {
          if( JOptionPane.OK_OPTION !=
              JOptionPane.showConfirmDialog( this, res.getString( "msgWork_orderline" ) +
                         "\n" + res.getString( "msg_nAre_you_sure_you" ),
                         res.getString( "msgWarning" ), JOptionPane.YES_NO_OPTION ) )
          {
            return false;
          }
        }
      }

      //check whether issued qty becomes larger than requested qty
      long toDoQty = Math.max(0, JIssuePoolItem.this.crtWorkOrderLine.getQuantityTODO());
      // A negative to-do counts as 0, e.g. to do 3 and quantity 5 asks for confirmation. The
      // answer is returned at once: Yes gives true, anything else false.
      if( toDoQty < quantity)
      {
        if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog( this,
            res.getString( "msgThe_EnteredQty" ),
            res.getString( "msgWarning2" ),
            JOptionPane.YES_NO_OPTION ))
        {
          txtQuantity.requestFocus();
          return true;
        }
        else
        {
          txtQuantity.requestFocus();
          return false;
        }
      }

      // For stock issue of a product that records passive stock, available non-unique stock must
      // cover the quantity (skipped when receiving from a purchase order), and without work order
      // picking a reservation must exist or be accepted.
      if( !JIssuePoolItem.this.isDirectIssue &&
              JIssuePoolItem.this.crtWorkOrderLine.getProduct().isRecordPassiveStock() &&
          !JIssuePoolItem.this.calledFromReceiveItemsFromPO &&
          !JIssuePoolItem.isQtyEnoughOnStock(this, quantity, JIssuePoolItem.this.crtWorkOrderLine.getID() )
          )
      {
        return false;
      }
      if( !JIssuePoolItem.this.isDirectIssue &&
              JIssuePoolItem.this.crtWorkOrderLine.getProduct().isRecordPassiveStock() &&
          !JIssuePoolItem.this.bIsUseWorkOrderPicking &&
          !JIssuePoolItem.existsWorkOrderlineReservation(this, JIssuePoolItem.this.crtWorkOrderLine.getID() )
        )
      {
        return false;
      }
      
      
      //check for qty picked!
      if(JIssuePoolItem.this.maxQtyAllowed >= 0 && quantity > JIssuePoolItem.this.maxQtyAllowed)
      {
          JOptionPane.showMessageDialog( this, res.getString( "msgQtyMoreThanPicked" ), res.getString( "Error1" ), JOptionPane.ERROR_MESSAGE );
    	  return false;
      }

      return true;
    }

    /**
     * Asks the server for ASSIGNCHIP on each call, using a local flag rather than the outer field;
     * true only with the module and chip now/later off.
     */
    public boolean isAllowSecondaryConfigurationForScanning()
    {
      boolean assignChipModule =false;
      try
      {
          assignChipModule = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ASSIGNCHIP");
      }
      catch( Exception e )
      {
          ExceptionHandler.handleWithLogOnly(e, "");
          assignChipModule = false;
      }
      
      return assignChipModule  && JIssuePoolItem.this.allowChipNowLater == 0;
    }

    protected boolean validateIDCode( ScanEvent event )
    {
      String idCode = event.getIDCode();
      // Cleared first so a failed lookup leaves no item from an earlier scan.
      scannedUniqueItem = null;
      try
      {
        // A lookup failure is reported and the code is refused.
        scannedUniqueItem = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForIssue( idCode );
      }
      catch( Exception e )
      {
        ExceptionHandler.handleWithDialog( e, e.getMessage() );
        txtIDCode.requestFocus();
        return false;
      }

      // The status is reloaded for its code and description; a failure keeps the status already on
      // the item.
      if( scannedUniqueItem != null )
      {
        try
        {
          Status status = (Status)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad( scannedUniqueItem.getStatus().getID(), Status.class );
          scannedUniqueItem.setStatus( status );
        }
        catch( Exception e )
        {
          ExceptionHandler.handleWithLogOnly( e, "");
        }
      }
      //check if exists
      if( isDirectIssue )
      {
        // Direct issue accepts only codes that do not exist yet.
        if( scannedUniqueItem != null )
        {
          JOptionPane.showMessageDialog( this, res.getString( "msgID_Code" ) + " " + idCode +
                                         " " + res.getString( "msgalready_exists" ), res.getString( "msgError4" ), JOptionPane.ERROR_MESSAGE );
          txtIDCode.requestFocus();
          txtIDCode.setText( "" );
          return false;
        }
      }
      else //not direct issue (from stock)
      {
        //first check if exists
        if( rbUniqueOrNOTStock.getSelectedValue() == 2 )
        {
          // Unique stock needs an existing item. Stock rooms that register picking accept status
          // 25 directly and other statuses after confirmation, yet with CONFIRMPICKNOSCAN = 1 the
          // status must be 10; other stock rooms require status 10.
          if( scannedUniqueItem == null )
          {
            JOptionPane.showMessageDialog( this, res.getString( "msgID_Code" ) + " " + idCode +
                                           " " + res.getString( "msgdoes_not_exist" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
            txtIDCode.requestFocus();
            txtIDCode.setText( "" );
            return false;
          }

          //check status
          boolean isRegisterPickingFromStock = false;
          StockRoomLocation stockRoomLocation = scannedUniqueItem.getUniqueItemFixedInfo().getStockRoomLocation();
          if( stockRoomLocation != null && stockRoomLocation.getStockRoom() != null )
          {
        	  isRegisterPickingFromStock = stockRoomLocation.getStockRoom().isRegisterPickingFromStock();
          }
          if( isRegisterPickingFromStock)
          {
        	  if( ! scannedUniqueItem.getStatus().getCode().equals( "25" )) //if an item is not picked - ask if they want to pick it
        	  {
	  		   	int option = JOptionPane.showConfirmDialog(
	  		   							this, 
	  		   							res.getString( "msgGarmentNotPicked" ),
	  		   							res.getString( "Question" ),
	  		   							JOptionPane.YES_NO_OPTION, 
	  		   							JOptionPane.QUESTION_MESSAGE );
	
		   		if( option != JOptionPane.YES_OPTION )
		   		{
		            txtIDCode.requestFocus();
		            txtIDCode.setText( "" );
		            return false;	   			
		   		}
        	  }
        	  if( confirmPickNoScan == 1 && !scannedUniqueItem.getStatus().getCode().equals( "10" ) )
              {
                  JOptionPane.showMessageDialog( this, res.getString( "ID_Code_not_on_stock" ), res.getString( "Error1" ), JOptionPane.ERROR_MESSAGE );
                  return false;
              }          
          }          
          else
          {
	        if( !scannedUniqueItem.getStatus().getCode().equals( "10" ) )
	        {
	          JOptionPane.showMessageDialog( this, res.getString( "msgGarment_NOT_Accepted" ) + scannedUniqueItem.getStatus().getDescription( ABSSettings.getCurrentLanguage() ) + ".", res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
	          txtIDCode.requestFocus();
	          txtIDCode.setText( "" );
	          return false;
	        }
          }
          //check whether it is owned by an other customer
          if( JIssuePoolItem.this.crtWorkOrder.getCustomer() == null && scannedUniqueItem.isCustomerOwned() )
          {
            JOptionPane.showMessageDialog( this, res.getString( "msgNotAllowed3" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
            txtIDCode.requestFocus();
            txtIDCode.setText( "" );
            return false;
          }
          // Owned or related items must belong to the order's customer, its debtor or its master
          // account; e.g. an item owned by another customer is refused. Orders without a customer
          // refuse any related item and any item with lease weeks.
          if( JIssuePoolItem.this.crtWorkOrder.getCustomer() != null ) 
          {
          long customerID = JIssuePoolItem.this.crtWorkOrder.getCustomer().getID();
          long billToCustomerID = JIssuePoolItem.this.crtWorkOrder.getCustomer().getDebtor().getID();
          long masterAccountID = JIssuePoolItem.this.crtWorkOrder.getCustomer().getMasterAccount().getID();
          if( scannedUniqueItem.isCustomerOwned() &&  scannedUniqueItem.getCustomer() != null &&
              scannedUniqueItem.getCustomer().getID() != customerID &&
              scannedUniqueItem.getCustomer().getID() != billToCustomerID &&
              scannedUniqueItem.getCustomer().getID() != masterAccountID
               )
          {
            JOptionPane.showMessageDialog( this, res.getString( "msgGarment_NOT_Accepted_" ) + res.getString( "msg_nGarment_is_owned_by" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
            txtIDCode.requestFocus();
            txtIDCode.setText( "" );
            return false;
          }

          //check whether it is related to another customer
          if( scannedUniqueItem.getRelatedCustomer() != null && 
                scannedUniqueItem.getRelatedCustomer().getID() != customerID &&
                scannedUniqueItem.getRelatedCustomer().getID() != billToCustomerID &&
                scannedUniqueItem.getRelatedCustomer().getID() != masterAccountID)
          {
            JOptionPane.showMessageDialog( this, res.getString( "msgGarment_NOT_Accepted_" ) + "\n" + res.getString( "msg_nGarment_is_related" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
            txtIDCode.requestFocus();
            txtIDCode.setText( "" );
            return false;
          } 
          }else 
          {
            if(scannedUniqueItem.getRelatedCustomer() != null )
            {
              JOptionPane.showMessageDialog( this, res.getString( "msgGarment_NOT_Accepted_" ) + "\n" + res.getString( "msg_nGarment_is_relatedAndWO" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
              txtIDCode.requestFocus();
              txtIDCode.setText( "" );
              return false;
            }
            
            if( scannedUniqueItem.getLeaseWeeks() != null )
            {
              JOptionPane.showMessageDialog( this, res.getString( "msgGarment_NOT_Accepted_" ) + "\n" + res.getString( "msg_nGarment_is_related2" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
              txtIDCode.requestFocus();
              txtIDCode.setText( "" );
              return false;
            } 
          }

          //match workOrderLine
          if( !JIssuePoolItem.this.selectMatchingWorkOrderLine() )
          {
            // The message tells whether the item's size is only an alternative size of some line
            // or matches no line at all.
            if(!scanCancelledBecauseOfGrade)
            {
              if(alternativeSizeFound!=null)
              {
                JOptionPane.showMessageDialog( this, res.getString( "msgNotAcceptedAlternativeSizeNotAllowed" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
              }
              else
              {
                JOptionPane.showMessageDialog( this, res.getString( "msgNotAcceptedNoMatchWOL" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
              }
              txtIDCode.requestFocus();
              txtIDCode.setText( "" );
            }
            return false;
          }
          else //check reservation
          {
            try
            {
                // Without work order picking the item's reservation must fit the matched line or
                // the user must accept; a server error refuses the code.
                if( !JIssuePoolItem.this.bIsUseWorkOrderPicking &&
                	!ProxyAppServer.getInstance().getScanMgr().isUniqueItemReservationOK( scannedUniqueItem.getID(), JIssuePoolItem.this.crtWorkOrderLine.getID() ) )
                {
                  if( JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog( this, res.getString( "msgGarment_NOT_Accepted3" ), res.getString( "msgError3" ), JOptionPane.YES_NO_OPTION ) )
                  {
                    txtIDCode.requestFocus();
                    txtIDCode.setText( "" );
                    return false;
                  }
                }
              
            }
            catch( Exception ex )
            {
              ExceptionHandler.handleWithDialog( ex, ex.getMessage() );
              return false;
            }
          }
        }
        else if( scannedUniqueItem != null )
        {
          // Non-unique stock accepts only new codes.
          JOptionPane.showMessageDialog( this, res.getString( "msgID_Code" ) + " " + idCode +
                                         " " + res.getString( "msgalready_exists" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
          txtIDCode.requestFocus();
          txtIDCode.setText( "" );
          return false;
        }
      }//end else not direct issue
      
      // Final check on the selected or matched line; when nothing is left to do, a confirmation
      // moves focus to the assign button.
      if( JIssuePoolItem.this.crtWorkOrderLine == null )
      {
        JOptionPane.showMessageDialog( this, res.getString( "msgNo_row_selected_" ), res.getString( "msgError3" ), JOptionPane.ERROR_MESSAGE );
        txtIDCode.requestFocus();
        txtIDCode.setText( "" );
        return false;
      }
      else
      {
        if( JIssuePoolItem.this.crtWorkOrderLine.getQuantityTODO() <= 0 )
        {

          if( JOptionPane.OK_OPTION !=
              JOptionPane.showConfirmDialog( this, res.getString( "msgWork_orderline" ) +
                         "\n" + res.getString( "msg_nAre_you_sure_you" ),
                         res.getString( "msgWarning" ), JOptionPane.YES_NO_OPTION ) )
          {
            txtIDCode.requestFocus();
            txtIDCode.setText( "" );
            return false;
          }
          else
          {
            btnAssign.requestFocus();
          }
        }
      }
      return true;
    }


    /**
     * Issues garments for crtWorkOrderLine after validateObject and a chain of checks and dialogs;
     * declining any of them returns false before anything is issued. Depending on stock type and
     * chip choice it calls issuePoolItem per item or once for the quantity, prints labels from
     * each result, then refreshes status, filled quantity and default quantity and may close the
     * parent form.
     */
    protected boolean processAssign()
    {
      ArrayList uiEmblemLines = null;
      try
      {
        this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        if( !JIssuePoolItem.this.validateObject() )
        {
          return false;
        }

        try
        {
        try
        {
          // Emblem stock is checked before anything else is asked; a quantity of 0 (single scanned
          // code) counts as 1.
          if( emblemTemplateLines != null && emblemTemplateLines.size() > 0 )
          { //check first whether there are any emblems available on stock
            uiEmblemLines = ProxyAppServer.getInstance().getScanMgr().getUniqueIemEmblemsToAttachWOL( JIssuePoolItem.this.crtWorkOrderLine.getID(),
                                            ( scannedUniqueItem != null ? scannedUniqueItem.getID() : -1) );
            int qty = getQuantity();
            if(qty == 0) qty = 1;
            if( !EmblemAttachDlg.checkAvailableStockEmblems( this, qty, uiEmblemLines ) )
            {
              return false;
            }
          }

          WorkOrder workOrder =   (WorkOrder) JIssuePoolItem.this.getCurrentObject();
          QualityGrade issuedQualityGrade = (QualityGrade) JIssuePoolItem.this.cmbQualityGrade.getSelectedItem();
          boolean isWorkOrderLineLinkedToPickList = false;
          ArrayList stockReservations = null;    	

                if( !calledFromReceiveItemsFromPO &&
                    !isDirectIssue)
                {
                    //with registered picking, stop if nothing is picked for the work order line
		   		    long deliverFrom = JIssuePoolItem.this.crtWorkOrder.getDeliverFrom();
		   		    WorkOrder crtWorkOrder = JIssuePoolItem.this.crtWorkOrder;
		    		// Applies when the order delivers from option 2, ADVANCEDPICKING is on and the
		    		// processing stock room registers picking for this kind of pool; the line must
		    		// then be linked to a pick list with status 30 or 50. A lookup error is
		    		// reported and the issue continues.
		    		if( deliverFrom == 2 &&
		    			JIssuePoolItem.this.hasADVANCEDPICKING &&
		    			
		    				(JIssuePoolItem.this.crtWorkOrder.getCustomer() != null && JIssuePoolItem.this.crtWorkOrder.getProcessingStockRoom().isRegisterPickingForCustomerPool() ||
		    				 JIssuePoolItem.this.crtWorkOrder.getCustomer() == null && JIssuePoolItem.this.crtWorkOrder.getProcessingStockRoom().isRegisterPickingForGeneralPool() ) )
		    		{	        
		    	        ArrayList possibleStatuses = new ArrayList();
		    	        possibleStatuses.add( Integer.valueOf(30) );
		    	        possibleStatuses.add( Integer.valueOf(50) );
		    	        try
		    	        {
		    	        	isWorkOrderLineLinkedToPickList = ProxyAppServer.getInstance().getScanMgr().isWorkOrderLineLinkedToPickList( 
		    	        								JIssuePoolItem.this.crtWorkOrderLine.getID(),
		    	        								possibleStatuses );
		    	        	if( !isWorkOrderLineLinkedToPickList )
		    	        	{
		    	        		JOptionPane.showMessageDialog( 
		    	        									this, 
		    	        									res.getString( "msgNoItemsPicked" ), 
		    	        									res.getString( "msgError1" ),
		    	        									JOptionPane.ERROR_MESSAGE );
			    	        	return false;
		    	        	}
		    	        }
		    	        catch( Exception e )
		    	        {
		    	        	ExceptionHandler.handle( e );
		    	        }
		    		}
                }

                // The reservation dialog is used for non-unique stock of a passive-stock product
                // when the stock room does not register picking for this pool; its reservations
                // and direct quantity go to the issue calls.
                if( !calledFromReceiveItemsFromPO &&
                	!isDirectIssue &&                		
                    JIssuePoolItem.this.rbUniqueOrNOTStock.getSelectedValue() == 1 &&
                    JIssuePoolItem.this.crtWorkOrderLine.getProduct().isRecordPassiveStock() &&
                    ( (JIssuePoolItem.this.crtWorkOrder.getCustomer() != null && !JIssuePoolItem.this.crtWorkOrder.getProcessingStockRoom().isRegisterPickingForCustomerPool()) ||
                      (JIssuePoolItem.this.crtWorkOrder.getCustomer() == null && !JIssuePoolItem.this.crtWorkOrder.getProcessingStockRoom().isRegisterPickingForGeneralPool()) ) )
                {
                    //show stockreservation dialog, to allow user to choose which stock

                    StockRoom defaultStockRoom = JIssuePoolItem.this.getCurrentObject() != null ? ((WorkOrder) JIssuePoolItem.this.getCurrentObject()).getProcessingStockRoom() : null;
                    boolean firstShowNuForm = true;
                    // The previous dialog is disposed; the new one is displayed when the line
                    // changed or its quantity is not OK, otherwise its computed reservations are
                    // used without showing it.
                    if( nuForm != null )
                    { //remember whether the previous dialog was for the same work order line
                     firstShowNuForm = ( nuForm.getWorkOrderLineID() != JIssuePoolItem.this.crtWorkOrderLine.getID() );
                     nuForm.dispose();
                     nuForm = null;
                    }

                    QualityGrade grade = (QualityGrade)cmbQualityGrade.getSelectedItem();
                    nuForm = new StockReservationPerGradeNUForm( JIssuePoolItem.this.getParentFrame() );
                    
                    // The unfinished-size flag needs a line size with an unfinished size; the
                    // alternative-size flag stays null unless the product uses alternative size
                    // reservation.
                    boolean existsWOLRForUnfSize = false;
                    Boolean existsWOLRForAlternativeSize = null;
                    try
                    {
                    	if( JIssuePoolItem.this.crtWorkOrderLine.getSizeDefinition().getUnfinishedSizeDefinition() != null )
                    	{
                		    SelectionCriteria sc = new SelectionCriteria();
                		    sc.addCondition( "sizeDefID", 1, JIssuePoolItem.this.crtWorkOrderLine.getSizeDefinition().getUnfinishedSizeDefinition().getID(), 9 );
                		    sc.addCondition( "productID", 1, JIssuePoolItem.this.crtWorkOrderLine.getProduct().getID(), 9 );
                		    sc.addCondition( "stockType", 1, 1, 9 );
                		    sc.addCondition( "workOrderLineID", 1, JIssuePoolItem.this.crtWorkOrderLine.getID(), 9 );
                    	    existsWOLRForUnfSize = ProxyAppServer.getInstance().getStockRoomMgr().existsWorkOrderlineReservation( sc );
                    	
                    	}
                    	if(crtWorkOrderLine.getProduct().isAlternativeSizeReservation())
                    	{
                    		existsWOLRForAlternativeSize = ProxyAppServer.getInstance().getStockRoomMgr().existsWorkOrderlineReservationForAlternativeSize(
                    				crtWorkOrderLine.getSizeDefinition().getID(),
                    				crtWorkOrderLine.getProduct().getID(),
                    				1, 
                    				crtWorkOrderLine.getID());
                    	}
                    
                    }
                    catch( Exception ex1 )
                    {
                    	ExceptionHandler.handleWithDialog( ex1, "WorkOrderLineRes not found!" );
                    }
                    
                    // The quantity passed is the panel quantity, or 1 when it is 0.
                    nuForm.show( JIssuePoolItem.this.crtWorkOrderLine.getProduct(),
                                 JIssuePoolItem.this.crtWorkOrderLine.getSizeDefinition(),  
                                 idCodesPanel != null && idCodesPanel.getQuantity() != 0 ? idCodesPanel.getQuantity() : 1L, //qty
                                 workOrder.getCustomer(), 
                                 (productListPerCustomer == null ? false : productListPerCustomer.isCustomerRelated()),
                                 grade,
                                 existsWOLRForUnfSize,
                                 existsWOLRForAlternativeSize,
                                 defaultStockRoom,
                                 JIssuePoolItem.this.crtWorkOrderLine.getID(), 
                                 false);

                    if( firstShowNuForm || !nuForm.isQtyOkForIssue() )
                    {
                      nuForm.displayForm();
                    }

                    // Cancelling the dialog stops the assign before anything is issued.
                    if ( nuForm.isCancel() )
                    {
                      return false;
                    }
                    stockReservations = nuForm.getStockReservations();
                    quantDirect = nuForm.getIssueDirectQty();
                }
                

                if( !isDirectIssue )
                {
                  // fromUniqueStock is overwritten per assign: from the stock-type button for
                  // stock issue, and for direct issue true unless codes are generated.
                  fromUniqueStock = JIssuePoolItem.this.rbUniqueOrNOTStock.getSelectedValue() == 2;
                }
                else
                {
                  fromUniqueStock = (idCodesPanel == null || !idCodesPanel.isGenerateSelected());
                }

                String IDCode = getIDCode();

                // A temporary ID on an item from unique stock can be replaced first; the ports are
                // closed during the dialog and reopened in finally, and the item's primary ID
                // afterwards is the code issued.
                if ( scannedUniqueItem != null && 
                     scannedUniqueItem.getUniqueItemFixedInfo().isTemporaryID() && 
                     !isDirectIssue && fromUniqueStock )
                {
                    //allow to change the IDCode
                    try
                    {
                      closeCOMPorts();
                      if(changeIDCodeform != null) changeIDCodeform.dispose();
                      changeIDCodeform = new ChangeIDCode( JIssuePoolItem.this.getParentFrame(), this,
                                                           ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations( 
                                                                    ABSSettings.getCurrentBusinessUnit().getID(), 1),
                                                                    scannedUniqueItem,
                                                                    null, false);
                      IDCode = scannedUniqueItem.getPrimaryID();
                    }
                    catch (Exception ex)
                    {
                      ExceptionHandler.handleWithDialog( ex, ex.getMessage() );

                    }
                    finally
                    {
                      try
                      {
                        openCOMPorts();
                      }
                      catch (Exception ex)
                      {
                        ExceptionHandler.handleWithDialog( ex, ex.getMessage() );
                      }
                    }
                }
                
                int reference=0;
                // With CONFIRMPICKNOSCAN = 1 and a pick list line, each difference from the pick
                // is described and reference records the case: 1 for grade and 4, 5 or 6 for stock
                // type of a scanned item, 7, 2 or 3 for non-unique issue. Each difference must be
                // confirmed.
                if(confirmPickNoScan == 1 &&
                   pickListLineOriginID > 0 && 
                   pll != null )
                {
                	String message ="";
                	if( scannedUniqueItem != null && scannedUniqueItem.getUniqueItemFixedInfo() != null )
                    {
                    	 if( scannedUniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null && scannedUniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID() != pll.getStockReservationPerGrade().getQualityGrade().getID() )
                         {
                              message = res.getString( "msgPickedGrade" ) + " " + scannedUniqueItem.getUniqueItemFixedInfo().getQualityGrade().getCode() + " " + res.getString("msgDoNotMatchGrade") + " " + pll.getStockReservationPerGrade().getQualityGrade().getCode() + ".\n" + res.getString("msgStockCorrections");
                              reference = 1;
                         }
                         else
                         {
                        	 if( pll.getStockType() == 1 ) //grade matches, only the stock type differs
                        	 {
                                 message = res.getString( "msgPickedStockType" ) + " (unique) " + res.getString("msgDoNotMatchStockType") + " (not unique) .\n" + res.getString("msgStockCorrections");
                                 reference = 4;	 
                        	 }
                        	 else //see what kind is indeed picked
                        	 {
                        		 try
                        		 {
                        			 // The modification count separates stock type 2 from 3 here:
                        			 // 1 or more for a type 2 line gives reference 5, 0 or less
                        			 // for a type 3 line gives reference 6.
                        			 long numModif = ProxyAppServer.getInstance().getScanMgr().getNoOfExistingModifications( scannedUniqueItem.getID() );
                        			 
                        			 if( pll.getStockType() == 2 && numModif >= 1 )//standard size required but store modification found
                        			 {
                                         message = res.getString( "msgPickedStockType" ) + " " + res.getString("msgStoreModification") + " " + res.getString("msgDoNotMatchStockType") + " " + res.getString("msgStoreStandardSize") + ".\n" + res.getString("msgStockCorrections");
                                         reference = 5;	 
                        			 }
                        			 if( pll.getStockType() == 3 && numModif <= 0 )//store modification required but standard size found
                        			 {
                                         message = res.getString( "msgPickedStockType" ) + " " + res.getString("msgStoreStandardSize") + " " + res.getString("msgDoNotMatchStockType") + " " + res.getString("msgStoreModification") + ".\n" + res.getString("msgStockCorrections");
                                         reference = 6;	 
                        			 }
                           		 }
                        		 catch( Exception ex )
                        		 {
                          		   ExceptionHandler.handleWithDialog( ex, ex.getMessage() );                        			 
                        		 }
                        	 }
                         }
                    }                     
                    else if( JIssuePoolItem.this.rbUniqueOrNOTStock.getSelectedValue() == 1 )
                    {
                    	// Non-unique issue first asks to confirm the selected grade against the
                    	// picked grade; only an explicit No stops, closing the dialog continues.
                    	QualityGrade requestedGrade = JIssuePoolItem.this.cmbQualityGrade != null ? 
                        								(QualityGrade) (JIssuePoolItem.this.cmbQualityGrade.getSelectedItem()) : 
                        								JIssuePoolItem.this.crtWorkOrderLine.getRequestedGrade();
                                                        

	                	int option = JOptionPane.showOptionDialog( 
	                										this, 
	                										res.getString( "msgGrade" ) + " " + pll.getStockReservationPerGrade().getQualityGrade().getCode() + " " + res.getString( "msgIssuingGrade" ) + " " + requestedGrade.getCode() + res.getString( "msgSure" ),
	                        								res.getString( "Question" ),
	                                                        JOptionPane.YES_NO_OPTION,
	                                                        JOptionPane.QUESTION_MESSAGE,
	                                                        null,
	                                                        null,
	                                                        null);
	
                        if( option == JOptionPane.NO_OPTION )
                        {
                                return false;
                        }

                        if( pll.getStockType() == 1 )
                        {
                        	if( pll.getStockReservationPerGrade().getQualityGrade().getID() != requestedGrade.getID())
                        	{
    		                    message = res.getString( "msgPickedGrade" ) + " " + requestedGrade.getCode() + " " + res.getString("msgDoNotMatchGrade") + " " + pll.getStockReservationPerGrade().getQualityGrade().getCode() + ".\n" + res.getString("msgStockCorrections");
    		                    reference = 7;
                        	}
                        }
                        
                        // For stock types above 1 an equal grade gives reference 2 and a different
                        // grade reference 3.
                        if( pll.getStockType() > 1 )
                        {
                        	if( pll.getStockReservationPerGrade().getQualityGrade().getID() == requestedGrade.getID())
                        	{
    		                    message = res.getString( "msgPickedStockType" ) + " (not unique) " + res.getString("msgDoNotMatchStockType") + " (unique) .\n" + res.getString("msgStockCorrections");
    		                    reference = 2;
                        	}
                        	
                        	if( pll.getStockReservationPerGrade().getQualityGrade().getID() != requestedGrade.getID())
                        	{
    		                    message = res.getString( "msgPickedGrade" ) + " " + requestedGrade.getCode() + " " + res.getString("msgAndStockType") + " (not unique) " + res.getString("msgDoNotMatchGrade") + " " + pll.getStockReservationPerGrade().getQualityGrade().getCode() + " " + res.getString("msgAndStockType") + " (unique) .\n" + res.getString("msgStockCorrections");
    		                    reference = 3;
                        	}
                        }
                    }
                    // Only an explicit No stops; closing the dialog lets the issue go on with the
                    // reference set.
                    if( reference > 0 )
                    {
                    	int option = JOptionPane.showOptionDialog( 
							    									this, 
							    									message,
							                                        res.getString( "Question" ),
							                                        JOptionPane.YES_NO_OPTION,
							                                        JOptionPane.QUESTION_MESSAGE,
							                                        null,
							                                        null,
							                                        null);
                        if( option == JOptionPane.NO_OPTION )
                        {
                                return false;
                        }
                    }                        
                }

                // Fabric charges are checked for the code to be issued, or an empty code when
                // there is none.
                if(!JIssuePoolItem.this.checkFabricCharges(IDCode != null ? IDCode : ""))
                {
                	return false;
                }

                // The label dialog appears at most once per line selection, see
                // openConfirmPrintLabelDlg.
                openConfirmPrintLabelDlg(workOrder);
                ArrayList selectedEmblemTemplateLines = new ArrayList();
                boolean putMissingFlag = false;
                Date missingFlagDate = null;
                String missingFlagRemark = null;

                // check if emblems need to be detached from the garment
                if( scannedUniqueItem != null  // only if already scanned
                    && ProxyAppServer.getInstance().getScanMgr().shouldDetachEmblems(scannedUniqueItem.getID(), -1, JIssuePoolItem.this.crtWorkOrderLine.getID() ))
                {
                    // Emblems that must come off the scanned item are handled first; cancelling
                    // the dialog stops the assign.
                    DetachEmblemDialog detachDlg = new DetachEmblemDialog( JIssuePoolItem.this.getParentFrame(), absPresentationObject, scannedUniqueItem,
                                                                            null,
                                                                            1,
                                                                            6);
                    if(!detachDlg.isOkPressed())
                    {
                      return false;
                    }
                }

                // let the user choose the emblems to attach
                if( emblemTemplateLines != null && emblemTemplateLines.size() > 0 )
                {
                    // The missing-emblem flag option appears only when the plant has auto flag 11
                    // and, for an existing item, the item has none yet.
                    boolean showPutMissingFlag = false;
                    if(JIssuePoolItem.this.autoFlagMissingEmblemDefined)
                    {
                      if( scannedUniqueItem == null ) //unique item will be created
                      {
                        showPutMissingFlag = true;
                      }
                      else
                      {
                        showPutMissingFlag = !ProxyAppServer.getInstance().getScanMgr().hasAutoFlagDefined( scannedUniqueItem.getID(), 11);
                      }
                      
                    }
                    // Attach dialog action 5 for direct issue, 7 for stock issue.
                    int action = 1;
                    if( JIssuePoolItem.this.isDirectIssue )
                    {
                    	action = 5;
                    }
                    else
                    {
                    	action = 7;
                    }
                    int qty = getQuantity();
                    if(qty == 0) qty = 1;
                    EmblemAttachDlg dlg = new EmblemAttachDlg(                        JIssuePoolItem.this.getParentFrame(), uiEmblemLines, qty,
                                            showPutMissingFlag, action, null, isGenerateSelected());
                    // Cancelling the attach dialog stops the assign; otherwise its chosen emblems
                    // and missing-flag data go to the issue calls.
                    if( !dlg.isOkPressed() )
                    {
                      return false;
                    }
                    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    selectedEmblemTemplateLines = dlg.getUIEmblems();
                    putMissingFlag = dlg.isPutMissingFlag();
                    missingFlagDate = dlg.getDate();
                    missingFlagRemark = dlg.getRemark();
                }

                long customerID = -1;
                if( workOrder.getCustomer() != null )
                {
                  customerID = workOrder.getCustomer().getID();
                }
                // For direct issue customer ownership follows the will-be-sold note; for stock
                // issue both flags come from the check boxes set from the order or the scanned
                // item.
                boolean isCustomerOwnedStock = JIssuePoolItem.this.txtItemWillBeSold.isVisible();
                boolean isCustomerRelatedStock = false;
                if( !JIssuePoolItem.this.isDirectIssue )
                {
                  isCustomerOwnedStock = JIssuePoolItem.this.cbFromCustomerOwnedStock.isSelected();
                  isCustomerRelatedStock = JIssuePoolItem.this.cbFromCustomerRelatedStock.isSelected();
                }

                setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
                long scannedUniqueItemID = -1;
                if( scannedUniqueItem != null )
                  scannedUniqueItemID = scannedUniqueItem.getID();
                
                // Replacement price is the type 3 price resolved in mapObjectToScreenDetails, 0
                // without one; issueAsLeaseItem is true for billing method 5.
                double replacementPrice = 0;
                boolean issueAsLeaseItem = false;
                if(productListPerCustomer != null)
                {
                  GenericPrice genericPrice = productListPerCustomer.getCurrentPrice(3);
                  if(genericPrice != null)
                    replacementPrice = genericPrice.getPrice();
                  
                  issueAsLeaseItem = productListPerCustomer.getBillingMethod() == 5;
                }

                // Fabric charges are read only when the button is visible and enabled.
                long[] fabricCharges = null;
                if( JIssuePoolItem.this.hasFABRICCHARGE
                    && JIssuePoolItem.this.btnFabricCharges.isVisible()
                    && JIssuePoolItem.this.btnFabricCharges.isEnabled() )
                {
                  fabricCharges = JIssuePoolItem.this.btnFabricCharges.getFabricCharges();
                }
                
                long newStatusID=-1;                
                if( JIssuePoolItem.this.rbUniqueOrNOTStock.getSelectedValue() != 2 ) //from non_unique stock
                {
                  // Quantity 0 stands for one scanned code: the loop runs once and passes 0. With
                  // chips now for a uniquely coded line, each pass issues one item with its own
                  // secondary ID; otherwise the first pass issues the full quantity and the loop
                  // ends. E.g. quantity 3: three calls of 1, or one call of 3.
                  int quantity = (int) txtQuantity.getValue();
                  boolean isIDCodeScanned = false;
                  if( quantity == 0 ) {
                	  quantity = 1;
                	  //quantity 0 means a single scanned ID code
                		  isIDCodeScanned = true;
                  }
                  String primaryIdCode;
                  for( int qtyIssued=0; qtyIssued < quantity; qtyIssued++ )
                  {
                    boolean isSecondaryIDScanned = false;
                    primaryIdCode = IDCode;
                    boolean primaryIdCodeAlreadyGenerated = false;
                    if(JIssuePoolItem.this.isCodeUniquely() &&
                       allowChipNowLater > 0 &&
                       rbChipItems.getSelectedValue() == 1 &&
                       !isIDCodeScanned
                       )
                    { //the secondary id is assigned now
                      isSecondaryIDScanned = true;
                      // Without a primary ID one is generated for this pass and used as the code;
                      // secondaryIDCode is cleared when the secondary ID dialog returns below 1.
                      if( scannedUniqueItem == null || 
                    	  scannedUniqueItem.getPrimaryID() == null || 
                    	  scannedUniqueItem.getPrimaryID().equals("") )
                      {//no primary ID yet: generate one
                        primaryIdCode = ProxyAppServer.getInstance().getScanMgr().generateIdCode(1);
                        primaryIdCodeAlreadyGenerated = true; //the generated primary code is used, not generated again
                        UniqueItem uiForAdd = new UniqueItemNonPool();
                        uiForAdd.setPrimaryID(primaryIdCode);
                        uiForAdd.setBusinessUnit( ABSSettings.getCurrentBusinessUnit() );
                        if(addSecondaryID( uiForAdd, true ) < 1)
                          JIssuePoolItem.this.secondaryIDCode = null;

                      }
                      else if(addSecondaryID( scannedUniqueItem,true ) < 1)
                      {
                        JIssuePoolItem.this.secondaryIDCode = null;
                      }
                    }

                    // Generation is not requested again when a primary code was just generated in
                    // this pass.
                    boolean isGenerate = rbScanOrGenerate.getSelectedValue() == 2 && !primaryIdCodeAlreadyGenerated;
                    ArrayList statusIDAndPrintQueue =
                        ProxyAppServer.getInstance().getScanMgr().issuePoolItem(
                            JIssuePoolItem.this.isCodeUniquely(),
                            JIssuePoolItem.this.isDirectIssue, 
                            isGenerate,
                            ( isIDCodeScanned ? 0 : ( !isSecondaryIDScanned ? quantity : 1 ) ),
                              workOrder.getID(),
                              JIssuePoolItem.this.crtWorkOrderLine.getID(),
                              customerID
                              , JIssuePoolItem.this.crtWorkOrderLine.getProduct().getID()
                              , JIssuePoolItem.this.crtWorkOrderLine.getSizeDefinition().getID()
                              , JIssuePoolItem.this.crtWorkOrderLine.getFinishingMethod().getID()
                              , JIssuePoolItem.this.crtWorkOrderLine.getReasonCode().getID()
                              , JIssuePoolItem.this.crtWorkOrderLine.getRequestedGrade().getID()
                              , issuedQualityGrade.getID()
                              , primaryIdCode
                              , ( JIssuePoolItem.this.codeLabelLayout != null ? JIssuePoolItem.this.codeLabelLayout.getID() : -1 )
                              , -1
                              , selectedEmblemTemplateLines
                                , ABSUtil.fromDateToLong( JIssuePoolItem.this.dfEndDateRent.getSQLDate() )
                              , isCustomerOwnedStock
                              , isCustomerRelatedStock
                              , scannedUniqueItemID
                              , JIssuePoolItem.this.calledFromReceiveItemsFromPO
                              , issueAsLeaseItem
                              , replacementPrice
                              , false
                              , ABSUtil.fromDateToLong( null )
                              , null
                              , JIssuePoolItem.this.txtItemWillBeSold.isVisible()
                              , stockReservations
                              , !isGenerate ? (  quantDirect > 0 ? 1 : 0 ) : quantDirect
                              , JIssuePoolItem.this.fromUniqueStock
                              , (JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm ? ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListId : -1)
                              , (JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm && ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListLineOrigin != null ? ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListLineOrigin.getID() : -1 )
                              , isWorkOrderLineLinkedToPickList
                              , JIssuePoolItem.this.pll
                              , reference
                              , -1
                              , JIssuePoolItem.this.secondaryIDCode
                              , JIssuePoolItem.this.crtWorkOrder.getReferenceImmediateIssue()
                              , JIssuePoolItem.this.allowChipNowLater > 0 ? JIssuePoolItem.this.rbChipItems.getSelectedValue()  :  -999
                              ,null);
                        // quantDirect counts down by one per call; the call passes 1 while any
                        // remains when not generating, or the remaining count when generating.
                        if(quantDirect>0)quantDirect--;
                        // Labels are printed from the returned status and print queue; the status
                        // of the last call is kept.
                        newStatusID = ScanMgrHelper.printLabelsForIssue(statusIDAndPrintQueue);
                        if(!isSecondaryIDScanned) break;
                  } //end for
                } //end if non Unique
                else if(rbChipItems.getSelectedValue() == 1 &&
                        allowChipNowLater > 0
                        ) //unique items
                {
                	// Unique stock with chips now: one call per item, 1 when scanning or the panel
                	// quantity when generating. Each item gets a secondary ID, and one without a
                	// primary ID gets a generated code that replaces IDCode.
                	int qty = rbScanOrGenerate.getSelectedValue() == 1 ? 1 : getQuantity();
                	for( int i=0; i<qty; i++ )
                	{
                		if( scannedUniqueItem != null && scannedUniqueItem.getPrimaryID() != null && !scannedUniqueItem.getPrimaryID().equals("") )
                        {
                    	  if(addSecondaryID(scannedUniqueItem,true) < 1)
                            JIssuePoolItem.this.secondaryIDCode = null;
                        }
                        else
                        {//no primary ID yet: generate one
                          IDCode = ProxyAppServer.getInstance().getScanMgr().generateIdCode(1);
                          UniqueItem uiForAdd = new UniqueItemNonPool();
                          uiForAdd.setPrimaryID(IDCode);
                          uiForAdd.setBusinessUnit( ABSSettings.getCurrentBusinessUnit() );
                          if(addSecondaryID(uiForAdd,true) < 1)
                            JIssuePoolItem.this.secondaryIDCode = null;
                        }

                	  ArrayList statusIDAndPrintQueue = ProxyAppServer.getInstance().getScanMgr().issuePoolItem(
                              JIssuePoolItem.this.isCodeUniquely(),
                              JIssuePoolItem.this.isDirectIssue, rbScanOrGenerate.getSelectedValue() == 2, 1, workOrder.getID(),
                              JIssuePoolItem.this.crtWorkOrderLine.getID(), customerID, JIssuePoolItem.this.crtWorkOrderLine.getProduct().getID(),
                              JIssuePoolItem.this.crtWorkOrderLine.getSizeDefinition().getID(),
                              JIssuePoolItem.this.crtWorkOrderLine.getFinishingMethod().getID(),
                              JIssuePoolItem.this.crtWorkOrderLine.getReasonCode().getID(),
                              JIssuePoolItem.this.crtWorkOrderLine.getRequestedGrade().getID(),
                              issuedQualityGrade.getID(),
                              IDCode, ( JIssuePoolItem.this.codeLabelLayout != null ? JIssuePoolItem.this.codeLabelLayout.getID() : -1 ), -1, selectedEmblemTemplateLines,
                                                       ABSUtil.fromDateToLong( JIssuePoolItem.this.dfEndDateRent.getSQLDate() ),
                                                       isCustomerOwnedStock, isCustomerRelatedStock,
                                                       scannedUniqueItemID, JIssuePoolItem.this.calledFromReceiveItemsFromPO, issueAsLeaseItem, replacementPrice,false,ABSUtil.fromDateToLong(
                                                                           null), null    , JIssuePoolItem.this.txtItemWillBeSold.isVisible()
                                                                           , stockReservations
                                                                           ,quantDirect       
                            , JIssuePoolItem.this.fromUniqueStock
                            , (JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm ? ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListId : -1)
                            , (JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm && ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListLineOrigin != null ? ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListLineOrigin.getID() : -1 )
                            , isWorkOrderLineLinkedToPickList
                            , JIssuePoolItem.this.pll
                            , reference
                            , -1
                            , JIssuePoolItem.this.secondaryIDCode
                            , JIssuePoolItem.this.crtWorkOrder.getReferenceImmediateIssue()
                                                                           , JIssuePoolItem.this.allowChipNowLater > 0 ? JIssuePoolItem.this.rbChipItems.getSelectedValue()  :  -999
                                                                                         ,fabricCharges
                        										);
                          newStatusID = ScanMgrHelper.printLabelsForIssue(statusIDAndPrintQueue);

                	}
                }
                else //issue from unique stock
                {
                // Unique stock without chips now: a single call for the panel quantity.
                ArrayList statusIDAndPrintQueue = ProxyAppServer.getInstance().getScanMgr().issuePoolItem(JIssuePoolItem.this.isCodeUniquely(),
                  JIssuePoolItem.this.isDirectIssue, rbScanOrGenerate.getSelectedValue() == 2, (int) txtQuantity.getValue(), workOrder.getID(),
                  JIssuePoolItem.this.crtWorkOrderLine.getID(), customerID, JIssuePoolItem.this.crtWorkOrderLine.getProduct().getID(),
                  JIssuePoolItem.this.crtWorkOrderLine.getSizeDefinition().getID(),
                  JIssuePoolItem.this.crtWorkOrderLine.getFinishingMethod().getID(),
                  JIssuePoolItem.this.crtWorkOrderLine.getReasonCode().getID(),
                  JIssuePoolItem.this.crtWorkOrderLine.getRequestedGrade().getID(),
                  issuedQualityGrade.getID(),
                  IDCode, ( JIssuePoolItem.this.codeLabelLayout != null ? JIssuePoolItem.this.codeLabelLayout.getID() : -1 ), -1, selectedEmblemTemplateLines,
                                           ABSUtil.fromDateToLong( JIssuePoolItem.this.dfEndDateRent.getSQLDate() ),
                                           isCustomerOwnedStock, isCustomerRelatedStock,
                                           scannedUniqueItemID, JIssuePoolItem.this.calledFromReceiveItemsFromPO, issueAsLeaseItem, replacementPrice,false,ABSUtil.fromDateToLong(
                                                                null), null    , JIssuePoolItem.this.txtItemWillBeSold.isVisible()
                                                                , stockReservations
                                                                ,quantDirect       
                    , JIssuePoolItem.this.fromUniqueStock
                    , (JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm ? ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListId : -1)
                    , (JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm && ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListLineOrigin != null ? ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).pickListLineOrigin.getID() : -1 )
                    , isWorkOrderLineLinkedToPickList
                    , JIssuePoolItem.this.pll
                    , reference
                    , -1
                    , JIssuePoolItem.this.secondaryIDCode
                    , JIssuePoolItem.this.crtWorkOrder.getReferenceImmediateIssue()
                                                                   , JIssuePoolItem.this.allowChipNowLater > 0 ? JIssuePoolItem.this.rbChipItems.getSelectedValue()  :  -999
                                                                                 ,fabricCharges
                									);
                  newStatusID = ScanMgrHelper.printLabelsForIssue(statusIDAndPrintQueue);

                }
                // The header shows the status returned by the last print step; a missing
                // description clears it.
                Status newStatus = (Status)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad( newStatusID, Status.class );
                if( newStatus.getDescription( ABSSettings.getCurrentLanguage() ) != null )
                {
                  JIssuePoolItem.this.txtStatus.setText( newStatus.getDescription( ABSSettings.getCurrentLanguage() ).getDescription() );
                }
                else
                {
                  JIssuePoolItem.this.txtStatus.setText( "" );
                }

                // The filled quantity is raised locally by the panel quantity (0 counts as 1), so
                // to-do and the next default quantity update without reloading the order.
                int quantity = getQuantity();
                if(quantity == 0) quantity = 1;
                JIssuePoolItem.this.crtWorkOrderLine.setQuantityFilled( JIssuePoolItem.this.crtWorkOrderLine.getQuantityFilled() + quantity );
                PickListLineOrigin ploTemp = new PickListLineOrigin(); 
                if( pickListLineOriginID > 0 )
                {
                	  ploTemp = JIssuePoolItem.this.getDefaultQuantity( pickListLineOriginID );
             	      setDefaultQuantity( ploTemp.getPendingQty() );
             	      JIssuePoolItem.this.maxQtyAllowed = ploTemp.getMaxQtyAllowed(); 
                }
                else
                {
                	setDefaultQuantity( (int) JIssuePoolItem.this.crtWorkOrderLine.getQuantityTODO() );
                }

                JIssuePoolItem.this.linesTable.getTable().repaint();
                // Status 30 reports the order as completed, locks issuing, and closes a
                // direct-issue parent form without its usual exit handling when the order has
                // lines.
                if( newStatus.getCode().equals( "30" ) )
                {
                  JOptionPane.showMessageDialog( this, res.getString( "msgWork_order_completed_" ),
                                                 res.getString( "msgWarning" ), JOptionPane.PLAIN_MESSAGE );
                  JIssuePoolItem.this.isWorderActive = false;
                  JIssuePoolItem.this.srfWorkOrder.requestFocus();

                  JIssuePoolItem.this.setEnabledBottomPanel( false );
                  JIssuePoolItem.this.cmbQualityGrade.setEnabled( false );
                  if( JIssuePoolItem.this.crtWorkOrder.getAllWorkOrderLines() != null &&
                          JIssuePoolItem.this.crtWorkOrder.getAllWorkOrderLines().size() > 0)
                  {
                	  if( JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm )
                	  {
                          ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).actionExit(false);
                	  }
                  }
                }
                // Receiving from a purchase order closes the parent when the line became inactive
                // and the order has at most one line.
                if( calledFromReceiveItemsFromPO &&
                    !JIssuePoolItem.this.crtWorkOrderLine.isActive() &&  
                    ( JIssuePoolItem.this.crtWorkOrder.getAllWorkOrderLines() == null || 
                      JIssuePoolItem.this.crtWorkOrder.getAllWorkOrderLines().size() <= 1)
                    )
                {
                	if( JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm )
                	{
                      ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).actionExit();
                	}
                }
                //if using pickLists when all items have been issued
                //then go out of presentation window
                if( JIssuePoolItem.this.pickListLineOriginID > 0 && ploTemp.getPendingQty() <= 0 &&
                	( JIssuePoolItem.this.getParentDataEntryForm() instanceof IssuePoolGarmentsDirectForm ) )
                {
                    ((IssuePoolGarmentsDirectForm)JIssuePoolItem.this.getParentDataEntryForm()).actionExit();
                }
            }

            catch( Exception e )
            {
              ExceptionHandler.handleWithDialog( e, res.getString( "msgCannot_issue_item_s_" ) );
            }
        }
        finally
        {
          // The cursor is reset and focus returns to the ID code field, or to quantity when that
          // field is disabled, whatever happened above.
          setCursor( Cursor.getDefaultCursor() );
          if(txtIDCode.isEnabled())
            txtIDCode.requestFocus();
          else txtQuantity.requestFocus();
        }
        // Cleared after the attempt so the next assign cannot reuse this item.
        JIssuePoolItem.this.scannedUniqueItem = null;
        return true;
      }
      finally
      {
        setCursor( Cursor.getDefaultCursor() );
      }
    }
    /**
     * Runs only for uniquely coded lines with a workstation printer and a new selection, then
     * clears newLineSelected so later assigns on the same line reuse codeLabelLayout. The
     * customer's layout is reloaded; an order without wearer employment and without a layout falls
     * back to the pool item layout, and an existing layout locks the dialog's code check box.
     */
    public void openConfirmPrintLabelDlg(WorkOrder workOrder) throws ServerArchipelException
    {
      if( JIssuePoolItem.this.isCodeUniquely() &&
              isPrinterDefinedPerWorkStation && JIssuePoolItem.this.newLineSelected )
      {
        JIssuePoolItem.this.newLineSelected = false;
        JIssuePoolItem.this.isWOChanged = false;
        if(workOrder.getCustomer() != null)
          codeLabelLayout = workOrder.getCustomer().getCodeLabelLayout();
        else
          codeLabelLayout = null;
        if(codeLabelLayout != null)
        {
          try{
            codeLabelLayout = (LabelLayout)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(codeLabelLayout.getID(), LabelLayout.class);
          }
          catch(Exception e)
          {
            ExceptionHandler.handle( e );
          }
        }
        boolean enableCodeCheckBox = true;
        
        if(JIssuePoolItem.this.crtWorkOrder.getWearerEmployment() == null && JIssuePoolItem.this.codeLabelLayout == null)
        {
          //no LabelLayout was found to print code labels: use the one for pool items
          JIssuePoolItem.this.codeLabelLayout = ProxyAppServer.getInstance().getGarmentMgr().getLabelLayoutForPoolItems();
        }
        if(JIssuePoolItem.this.codeLabelLayout != null) //if a layout was found to print codes on it
        {
          enableCodeCheckBox = false;
        }
        ConfirmPrintLabelsDialog confirmPrintLabels = new ConfirmPrintLabelsDialog(
                    JIssuePoolItem.this.getParentFrame(),
                    codeLabelLayout,
                    null, //raiseFrame
                    true, //showPrintCodeLabel
                    false, //showPrintEmblemLabels
                    enableCodeCheckBox,//checkBoxEnabled
                    false); //showPrinterChoice
        // The dialog's selection replaces the layout used by the issue calls.
        JIssuePoolItem.this.codeLabelLayout = confirmPrintLabels.getSelectedCodeLabelLayout();
      }
    }
    public void setScanOrGenerate(int i)
    {
      // Lets callers set scanning (1) or generating (2) directly.
      rbScanOrGenerate.setSelectedValue(i);
    }
    
    /**
     * Opens the secondary ID dialog with the ports closed and returns its action, 0 after an
     * error. The entered code is stored in secondaryIDCode only when insertLater is true; a null
     * item with insertLater gets a new one from the ID code field. Ports reopen and the dialog is
     * disposed in finally.
     */
    public int addSecondaryID( UniqueItem uiForAdd, boolean insertLater)
    {
      JIssuePoolItem.this.secondaryIDCode = null;
      AddSecondaryIDCode addSecondaryIDCodeForm = null;
      try
      {
        try
        {
          idCodesPanel.closeCOMPorts();
        }
        catch( Exception e )
        {
          ExceptionHandler.handleWithDialog( e, res.getString( "msgCannot_close_comports" ) );
        }
        if( uiForAdd == null && insertLater )
        {
          uiForAdd = new UniqueItemNonPool();
          uiForAdd.setPrimaryID(idCodesPanel.txtIDCode.getText());
          uiForAdd.setBusinessUnit( ABSSettings.getCurrentBusinessUnit() );
        }
        addSecondaryIDCodeForm = new AddSecondaryIDCode( JIssuePoolItem.this.getParentFrame(), this, 
                                                getUniqueIdSecConfigurations(uiForAdd.getBusinessUnit().getID()),
                                                uiForAdd,
                                                null,
                                                insertLater, //insertAndSave
                                                null //the scan event
                        
                                               ) 
            {
              // The title is always replaced by the secondary ID title, whatever the dialog sets.
              public void setTitle( String title )
              {
                super.setTitle( res.getString("titleScanSecIDCode") );
              }
              
              // The print-new-label option is cleared and hidden for this use.
              protected void enablePrintNewCodeLabel()
              {
                super.enablePrintNewCodeLabel();
                cbPrintNewCodeLabel.setSelected(false);
                cbPrintNewCodeLabel.setVisible(false);
              }
                    };
                int ret = addSecondaryIDCodeForm.getAction();
                JIssuePoolItem.this.secondaryIDCode = (insertLater ? addSecondaryIDCodeForm.txtIDCode.getText() : null);
                return ret;
        }
        catch (Exception e)
        {
    		ExceptionHandler.handleWithDialog( e, res.getString("msgErrorAddSecondaryID") + e.getMessage() );
    		return 0;
        }
      finally
      {
        try
        {
          idCodesPanel.openCOMPorts();
          if(addSecondaryIDCodeForm != null) addSecondaryIDCodeForm.dispose();
        }
        catch(Exception ex)
        {
          ExceptionHandler.handleWithDialog( ex, res.getString("msgCannot_open_comports_") );
        }
      }
    }
    
    /**
     * Secondary configurations of package type 1 for the given business unit; null after a
     * reported failure.
     */
    public ArrayList getUniqueIdSecConfigurations(long buID)
    {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("packageType", 1, 1, 9);
      sc.addCondition( "businessUnit", 1, buID, 9);
      sc.addCondition( "primaryID", 1, false, 9);
      try
      {
        return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
      }
      catch (Exception e)
      {
        ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieveS"));
      }
      return null;
    }
    
    
    /**
     * Unique stock selects scanning (1) and focuses the ID code field; any other stock type
     * selects generating (2).
     */
    public void setScanOrGenerate()
    {
      if( JIssuePoolItem.this.rbUniqueOrNOTStock != null )
      {
        if( JIssuePoolItem.this.rbUniqueOrNOTStock.getSelectedValue() == 2 )
        {
          rbScanOrGenerate.setSelectedValue( 1 );
          if(JIssuePoolItem.this.idCodesPanel != null && JIssuePoolItem.this.idCodesPanel.txtIDCode != null)
          {
            JIssuePoolItem.this.idCodesPanel.txtIDCode.requestFocus();
          }
        }else rbScanOrGenerate.setSelectedValue( 2 );
      }
    }
    
    public void closeSingleRead()
    {
      // Stops the ID code field's single reader.
      txtIDCode.shutdown();
    }

    public void openSingleRead()
    {
      // Restarts the ID code field's single reader.
      txtIDCode.initializeAndStartReading();
    }

  }

  /**
   * Runs on each stock-type change: recomputes scan-only mode, checks chip code uniqueness only
   * for non-unique stock, and redisplays the issued size, which can switch between the line's size
   * and the reserved pick list size.
   */
  protected void actionAfterSelectingFromStockType()
  {
    if( !isDirectIssue && usesIdCodesPanel() )
    {
      idCodesPanel.setScanModeOnly( rbUniqueOrNOTStock.getSelectedValue() == 2 && !idCodesPanel.isGenConfigForSecondary() );
    }
    if( usesIdCodesPanel() )
    {
      idCodesPanel.setCheckChipCodeUnicity( rbUniqueOrNOTStock.getSelectedValue() == 1 );
    }
    
    setIssuedSize();
    
    if( issuedSize != null )
    {
      if( issuedSize.getDescription( ABSSettings.getCurrentLanguage() ) != null )
      {
        txtSizeDefinition.setText( issuedSize.getCode(), issuedSize.getDescription( ABSSettings.getCurrentLanguage() ).getDescription() );
      }
      else
      {
        txtSizeDefinition.setText( issuedSize.getCode() );
      }
    }
  }
    
  /**
   * For non-unique issues with a pick list line, the size of the reserved stock is issued;
   * otherwise the size of the current work order line.
   */
  protected void setIssuedSize()
  {
    // Example: non-unique stock with a pick list line reserved in another size shows and issues
    // that size; switching to unique stock returns to the line's size. With neither a pick list
    // line nor a selected line, issuedSize keeps its previous value.
    if( rbUniqueOrNOTStock.getSelectedValue() == 1 && pickListLineOriginID > 0 && pll != null )
    {
      issuedSize = pll.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition();
    }
    else if( crtWorkOrderLine != null ) 
    {
      issuedSize = crtWorkOrderLine.getSizeDefinition();
    }
  }
  
  private class UniqueOrNOTStockChangeListener implements PropertyChangeListener
  {
    public void propertyChange( PropertyChangeEvent evt )
    {
      // Only changes of the stock-type group itself trigger the refresh.
      if( evt.getSource() == rbUniqueOrNOTStock )
      {
        actionAfterSelectingFromStockType();
      }
    }
  }
  
  private class ChipItemsChangeListener implements PropertyChangeListener
  {
    public void propertyChange( PropertyChangeEvent evt )
    {
      if( evt.getSource() == rbChipItems )
      {
    	// Writes to the static default, so every form created later starts with this choice.
    	DEFAULTCHIPNOWORLATER = rbChipItems.getSelectedValue();
      }
    }
  }
  
  private class UniqueOrNOTStockRBBtnGroup extends ABSRBBtnGroupModel
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle( "IssuePoolItem_Res" );
    public UniqueOrNOTStockRBBtnGroup()
    {
      // Option values are 1 and 2, the same numbers the rest of the form compares against.
      optionValues = new int[ 2 ];
      optionText = new String[ 2 ];

      optionValues[ 0 ] = ISSUE_TYPE_STOCK + 1;
      optionText[ 0 ] = res.getString( "rbFrom_NOT_Unique_Stock" );

      optionValues[ 1 ] = ISSUE_TYPE_STOCK + 2;
      optionText[ 1 ] = res.getString( "rbFrom_Unique_Stock" );
    }
  }
  
  private class ChipItemsRBBtnGroup extends ABSRBBtnGroupModel
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle( "IssuePoolItem_Res" );
    public ChipItemsRBBtnGroup()
    {
      // Chip now is value 1 and chip later value 2; processAssign assigns secondary IDs only for
      // value 1.
      optionValues = new int[ 2 ];
      optionText = new String[ 2 ];

      optionValues[ 0 ] = 1;
      optionText[ 0 ] = res.getString( "rbChip_Items_Now" );

      optionValues[ 1 ] = 2;
      optionText[ 1 ] = res.getString( "rbChip_Items_Later" );
    }
  }
  
  
  /**
   * static that checks whether the crtWorkOrderLine has reservations!
   * @param jPanel
   * @param crtWorkOrderLineID
   * @return true if a reservation exists or the user accepts the issue without one
   */
  public static boolean existsWorkOrderlineReservation( JPanel jPanel,
                                                 long crtWorkOrderLineID )
  {
    // Returns true when the line has a reservation or the user accepts the warning; a server error
    // is only logged and counts as true.
    boolean isReservationOK = true;
    ABSResourceBundle res = ABSResourceBundle.getBundle( "IssuePoolItem_Res" );
    try
    {
      if( !ProxyAppServer.getInstance().getScanMgr().existsWorkOrderlineReservation( crtWorkOrderLineID ) )
      {
        if( JOptionPane.OK_OPTION ==JOptionPane.showConfirmDialog( jPanel,
            res.getString( "msgGarment_NOT_Accepted3" ),
            res.getString( "msgWarning2" ),
            JOptionPane.YES_NO_OPTION ))
        {
          return isReservationOK; //accept with warning message
        }
        else
          return false;
      }
    }
    catch( Exception e )
    {
      ExceptionHandler.handleWithLogOnly( e, res.getString( "Error1" ));
    }
            return isReservationOK;
  }
  
  
  /** Just check the quantity is enough on stock without doing reservation!
   * @param jPanel
   * @param quantity
   * @param workOrderLineID
   * @return true if the quantity may be issued
   */
  public static boolean isQtyEnoughOnStock( JPanel jPanel,
                                             long quantity,
                                             long workOrderLineID)
  {
    try
    {
      ABSResourceBundle res = ABSResourceBundle.getBundle( "IssuePoolItem_Res" );
      boolean valueISSUENOTAVAILABLEALLOWED = ProxyAppServer.getInstance().getBooleanSettingValue("ISSUENOTAVAILABLEALLOWED");
      boolean isDefaultISSUENOTAVAILABLEALLOWED = ProxyAppServer.getInstance().isSettingUsedAsDefault("ISSUENOTAVAILABLEALLOWED");

      // ISSUENOTAVAILABLEALLOWED set to true and not at its default skips the check entirely.
      if(valueISSUENOTAVAILABLEALLOWED && !isDefaultISSUENOTAVAILABLEALLOWED) //no checking
      {
        return true;
      }


      long qtyOnStock = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableNUQuantityForWO(workOrderLineID);
      // Enough available non-unique stock passes, e.g. 5 on stock for 3 requested.
      if(qtyOnStock >= quantity)  return true;

      // Otherwise, if the setting is true or at its default, the user is asked with Yes
      // preselected when it is true and No otherwise; only the first option continues. A setting
      // explicitly false refuses with a message.
      if(valueISSUENOTAVAILABLEALLOWED || isDefaultISSUENOTAVAILABLEALLOWED)
      { //ask user whether he wants to issue without having items on stock
        String[] options = new String[3];
        options[0] = res.getString("btnYes");
        options[1] = res.getString("btnNo");
        options[2] = res.getString("btnCancel");

        int answer = JOptionPane.showOptionDialog(
          jPanel,
          res.getString("msgThereAreOnly") + " " + qtyOnStock + " " +  res.getString("msgItemsAvOnStock")+ res.getString("msgDoyouwanttocontinue"),
          res.getString("msgWarning2"),
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
          ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Warning.gif"),
          options,
          valueISSUENOTAVAILABLEALLOWED ? options[0] : options[1]);

        if(answer == JOptionPane.OK_OPTION)
        {
          return true;
        }
        else
          return false;
      }
      //else issue not allowed!
      JOptionPane.showMessageDialog( jPanel,
                 res.getString("msgThereAreOnly") + " " + qtyOnStock + " " + res.getString("msgItemsAvOnStock") + res.getString("msgItIsNotAll"),
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE );

      return false;
    }catch(Exception ex)    {
      // Any failure shows its message and refuses the quantity.
      ExceptionHandler.handleWithDialog( ex, ex.getMessage() );
      return false;
    }
  }
  
  public void reinitialize()
  {
    super.reinitialize();
    // Forgets the previously chosen customer in the customer search field.
    srfCustomer.resetPreviousCustomer();
  }
  
  public void repopulateCombos()
  {
    // Reloads the grade choices from the server.
    cmbQualityGrade.refresh();
  }
  
  private static boolean hasEmbroidery()
  {
    // Looked up once and cached statically for the JVM; a failure caches false.
    if( !hasEmbroideryInitialized )
    {
      hasEmbroideryInitialized = true;
      try
      {
        hasEMBROIDERY = ProxyAppServer.getInstance().hasModule( ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EMBROIDERYLETTERING");
      }
      catch( Exception ex )
      {
        hasEMBROIDERY = false;
      }
    }
    return hasEMBROIDERY;
  }
  
  public JABSTablePanel getWorkOrderTablePanel()
  {
    return linesTable;
  }
  
  public MyAssignIDCodesPanel getAssignIDCodesPanel()
  {
    return idCodesPanel;
  }
  
  private boolean checkFabricCharges(String scannedCode)
  {
	  // Without the module or an active button every code passes; otherwise the button checks its
	  // charges for this code.
	  if( this.hasFABRICCHARGE && this.btnFabricCharges.isVisible() && this.btnFabricCharges.isEnabled() )
	  {
		  btnFabricCharges.setIDCode( scannedCode );
		  if( !btnFabricCharges.checkFabricCharges() )
		  {
			  return false;
		  }
	  }
	  return true;
  }
}
