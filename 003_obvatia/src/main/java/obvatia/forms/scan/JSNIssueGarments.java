/*
 * Issues garments against a sales-note work order in a Swing form. Choosing a work order in
 * srfSalesNote calls mapObjectToScreen, which fills the read-only header and the lines table and
 * selects the first line. mapObjectToItemDetails then shows that line's product, size,
 * modifications and emblems, and sets the scan mode and default quantity of the assign panel. A
 * scanned code goes through doValidateIDCode, which looks up the unique item for the customer and
 * matches it to a line with foundLine. doProcessAssign validates the quantity, runs the picking,
 * reservation, modification and emblem dialogs, calls issueSalesItem on the server, and then
 * updates the status, the filled quantity and the table.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.garment.JABSWorkOrderSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.StockReservationPerGradeNUForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JSNIssueGarments extends JIssueGarments {

  /**
   * Resource Bundle for internationalization
   */
  ABSResourceBundle res;

  protected JLabel lblSalesNote;
  protected JABSWorkOrderSearchField srfSalesNote;
  protected JLabel lblStatus;
  protected JABSRedisplayField txtStatus;
  protected JLabel lblCustomerReference;
  protected JABSRedisplayField txtCustomerReference;
  protected JLabel lblDepartment;
  protected JABSRedisplayField txtDepartment;
  protected JLabel lblDistributionPoint;
  protected JABSRedisplayField txtDistributionPoint;
  protected ABSRBBtnGroup btnGroupFrom;
  protected JABSCheckBox cbCustomerRelatedStock;
  /**
   * True unless the work order has no status or its status code is "30" or "40". Recomputed in
   * mapObjectToScreen and cleared in doProcessAssign once the new status is "30"; it gates scan
   * mode, default quantity and whether the item details are enabled.
   */
  protected boolean worderActive = true;

  /**
   * nuForm = Stockreservation form that can be opened if pool item is encoded
   */
  protected StockReservationPerGradeNUForm nuForm = null;
  /**
   * The work order last passed to mapObjectToScreen, or null after it was cleared; later steps
   * read its deliver-from value, stock room and customer-related flag.
   */
  protected WorkOrder workOrder = null;

  /**
   * Chooses the stock status a scanned item must have in doValidateIDCode, and whether
   * doProcessAssign requires a pick list line before issuing generated stock.
   */
  private boolean isPickingSalesNotes = false;

  /**
   * When set, doProcessAssign skips both pick-list checks and passes the flag on to
   * issueSalesItem; reinitialize resets it to false.
   */
  protected boolean calledFromReceiveItemsFromPO = false;

  /**
   * Queried once in the constructor and left false if the query throws; it controls the
   * instructions button and whether the form exits after the work order reaches status "30".
   */
  protected boolean hasTradeModule;

  /**
   * -1 until setPurchaseOrderLineID is called; the value is passed unchanged to issueSalesItem.
   */
  private long purchaseOrderLineID = -1;

  private boolean isAssignedToPurchaseOrder = false;

  /**
   * -1 by default; mapObjectToScreen tells the table to populate in a special way only when this
   * is 1.
   */
  private int receiveByOption = -1;

  /**
   * Builds the form in direct mode and starts with an empty WorkOrder as the current object, so
   * nothing is loaded until a sales note is chosen.
   */
  public JSNIssueGarments() {
    super(false);

    this.setDirect(true);

    setCurrentObject(new WorkOrder());

    // The second radio button of the scan-or-generate group takes the quantity label's text, so
    // the separate label is hidden when a generation configuration exists and would otherwise show
    // the same text twice.
    panelAssignIDCode.rbScanOrGenerate.getRBButton(2).setText(this.panelAssignIDCode.lblQuantity.getText());
    if (panelAssignIDCode.isGenConfigFound()) {
      panelAssignIDCode.lblQuantity.setVisible(false);
    }
    // Scan mode stays off until mapObjectToItemDetails switches it on for a line whose items are
    // coded uniquely.
    panelAssignIDCode.setScanModeOn(false);

    hasTradeModule = false;
    try {
      // The module check uses the plant code of the current business unit; any failure counts as
      // no trade module.
      hasTradeModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
    } catch (Exception ex) {
      hasTradeModule = false;
    }
    // the empty work order and the labels shown while the form is built are no change of the user's
    setSomethingChanged(false);
  } // constructor

  /**
   * Runs after the superclass and forces the header state: only the sales-note search stays
   * usable, while customer, deliver-from, customer-related stock and the emblems button are always
   * read-only, whatever value was passed.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    srfSalesNote.setEnabled(true);
    srfCustomer.setEnabled(false);
    btnGroupFrom.setEnabled(false);
    cbCustomerRelatedStock.setEnabled(false);
    btnShowEmblems.setEnabled(false);
  }

  /**
   * Also disposes the stock reservation form if doProcessAssign opened one, so it does not outlive
   * this form.
   */
  public void actionDestroy() {
    super.actionDestroy();
    if (nuForm != null) {
      nuForm.dispose();
    }
  }

  /**
   * The reason code combo stays disabled even when details are enabled; it only shows the line's
   * reason code.
   */
  protected void enableItemDetails(boolean enabled) {
    super.enableItemDetails(enabled);
    cmbReasonCode.setEnabled(false);
    panelAssignIDCode.setEnabled(enabled);
  }

  /**
   * Keeps the table in sync with this value. The cast relies on createTablePanel having installed
   * a WorkOrderLinesToIssueTable, so call this only after the panels exist.
   */
  public void setPurchaseOrderLineID(long purchaseOrderLineID) {
    this.purchaseOrderLineID = purchaseOrderLineID;
    ((WorkOrderLinesToIssueTable) tablePanel).setPurchaseOrderLineID(purchaseOrderLineID);
  }

  /**
   * Same as setPurchaseOrderLineID: the flag is stored here and mirrored on the lines table.
   */
  public void setAssignedToPurchaseOrder(boolean isAssignedToPurchaseOrder) {
    this.isAssignedToPurchaseOrder = isAssignedToPurchaseOrder;
    ((WorkOrderLinesToIssueTable) tablePanel).setAssignedToPurchaseOrder(isAssignedToPurchaseOrder);
  }

  public long getPurchaseOrderLineID() {
    return this.purchaseOrderLineID;
  }

  public boolean getAssignedToPurchaseOrder() {
    return this.isAssignedToPurchaseOrder;
  }



  /////////////////////////////////////
  // Header Panel
  /////////////////////////////////////
  protected void createHeaderPanel() {
    // Loads the resource bundle into res; createDetailsPanel and every dialog message read res, so
    // this method has to run before them.
    super.createHeaderPanel();
    panelRedisplayWearer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

    lblSalesNote = new javax.swing.JLabel();
    lblSalesNote.setText(res.getString("lblSalesNote_Text"));
    srfSalesNote = new JABSWorkOrderSearchField();
    // The search is limited to garment work orders of business units or stock rooms managed by the
    // business unit, and to the single origin value added below.
    srfSalesNote.setFilterForGarments(1);
    srfSalesNote.setFilterForBUorStockroomManagedByBU(true);
    srfSalesNote.setFilterForBusinessUnit(false);
    srfSalesNote.getAccessibleContext().setAccessibleName(res.getString("lblSalesNote_Text"));
    srfSalesNote.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    ArrayList possibleOrigins = new ArrayList();
    possibleOrigins.add(Integer.valueOf(6));
    srfSalesNote.setPossibleOrigins(possibleOrigins);
    lblSalesNote.setLabelFor(srfSalesNote);
    lblStatus = new javax.swing.JLabel();
    lblStatus.setText(res.getString("lblStatus_Text"));
    txtStatus = new JABSRedisplayField();
    txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    lblStatus.setLabelFor(txtStatus);
    lblCustomerReference = new javax.swing.JLabel();
    lblCustomerReference.setText(res.getString("lblCustomerReference_Text"));
    txtCustomerReference = new JABSRedisplayField();
    txtCustomerReference.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
    lblCustomerReference.setLabelFor(txtCustomerReference);
    lblDepartment = new javax.swing.JLabel();
    lblDepartment.setText(res.getString("lblDepartment_Text"));
    txtDepartment = new JABSRedisplayField();
    txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDistributionPoint = new javax.swing.JLabel();
    lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text"));
    txtDistributionPoint = new JABSRedisplayField();
    txtDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // The deliver-from group offers value 1 (Direct) and value 2 (From_Stock) from FromRBGroup;
    // mapObjectToScreen selects the work order's deliver-from value in it.
    btnGroupFrom = (new FromRBGroup()).createABSRBBtnGroup();
    cbCustomerRelatedStock = new JABSCheckBox();
    cbCustomerRelatedStock.setText(res.getString("cbCustomerRelatedStock_Text"));

    btnShowEmblems = new JShowEmblemsButton(this);
    btnShowEmblems.setText(res.getString("btnShowEmblems_Text"));

    // This remark area ignores setEnabled(true), so once disabled here it stays read-only even
    // when a superclass enables the header.
    txtRemark = new JABSTextArea(3, 30) {
      @Override
      public void setEnabled(boolean enabled) {
        if (!enabled) {
          super.setEnabled(enabled);
        }
      }
    };
    txtRemark.setEnabled(false);
    txtRemark.setPreferredSize(new java.awt.Dimension(250, 38));
  }

  /**
   * Uses two row counters: lineNo for the left-hand fields and lineNoRightControls for the
   * right-hand deliver-from controls. Without the fixed reference module, Direct sits on row 2 and
   * From_Stock with the checkbox on row 3; with the module the reference fields take row 2 and
   * both shift down one row. The remark row is 5, and that value is returned.
   */
  protected int layoutHeaderPanel(ABSGridBagPanel gridBagPanel) {
    int lineNo = 1;
    int lineNoRightControls = lineNo;
    gridBagPanel.addComponent(lblSalesNote, lineNo, 1);
    gridBagPanel.addComponent(srfSalesNote, lineNo, 2);
    gridBagPanel.addComponent(lblStatus, lineNo, 3);
    gridBagPanel.addFilledComponent(txtStatus, lineNo, 4, 2, 1, 2);
    gridBagPanel.addComponent(lblCustomerReference, lineNo, 6);
    gridBagPanel.addFilledComponent(txtCustomerReference, lineNo, 7, 2, 1, 2);
    lineNo++;
    gridBagPanel.addComponent(lblCustomer, lineNo, 1);
    gridBagPanel.addFilledComponent(srfCustomer, lineNo, 2, 4, 1, 2);

    lineNoRightControls = lineNo;
    // When present, the work order reference pushes the right-hand controls one row lower than the
    // left-hand fields.
    if (moduleFixedWoReference) {
      gridBagPanel.addComponent(lblWorkOrderReferenceNumber, lineNo, 6);
      gridBagPanel.addFilledComponent(txtWorkOrderReferenceNumber, lineNo, 7, 3, 1, 2);
      lineNoRightControls++;
    }

    gridBagPanel.addComponent(btnGroupFrom.getRBButton(1), lineNoRightControls, 6, 2, 1);

    lineNo++;lineNoRightControls++;
    gridBagPanel.addComponent(lblDepartment, lineNo, 1);
    gridBagPanel.addFilledComponent(txtDepartment, lineNo, 2, 4, 1, 2);
    gridBagPanel.addComponent(btnGroupFrom.getRBButton(2), lineNoRightControls, 6, 2, 1);
    gridBagPanel.addComponent(cbCustomerRelatedStock, lineNoRightControls, 8);

    lineNo++;lineNoRightControls++;
    gridBagPanel.addComponent(lblDistributionPoint, lineNo, 1);
    gridBagPanel.addFilledComponent(txtDistributionPoint, lineNo, 2, 4, 1, 2);

    lineNo++;lineNoRightControls++;
    gridBagPanel.addComponent(lblRemark, lineNo, 1);
    gridBagPanel.addFilledComponent(txtRemark, lineNo, 2, 4, 1, 2);
    gridBagPanel.addAnchoredComponent(btnShowEmblems, lineNo, 8, 1, 1, 13);

    // The post-increment does not change the returned value, so the caller gets the remark row, 5.
    return lineNo++;
  }

  //////////////////////
  // Details Panel
  //////////////////////

  protected void createDetailsPanel() {
    // Replaces the superclass reason code combo with a ReasonCodeComboBox; it relies on res
    // already being set by createHeaderPanel.
    super.createDetailsPanel();
    cmbReasonCode = ReasonCodeComboBox.createComboBox();

    txtEndDateDescription.setText(res.getString("txtEndDateDescription_Text"));
  }

  protected void initializePanelAssignIDCode() {
    // Installs the subclass panel below, which has only an ID-code row and a quantity row.
    panelAssignIDCode = new MyAssignIDCodesPanel(getParentDataEntryForm());
  }

  /**
   * Starts four rows below the row passed in, so a header ending on row 5 puts the details title
   * on row 9. Returns the row where the assign panel starts; that panel spans three rows.
   */
  protected int layoutDetailsPanel(ABSGridBagPanel gridBagPanel, int lineNo) {
    lineNo += 4;
    gridBagPanel.addFilledComponent(titleDetails, lineNo, 1, 12, 1, 2);
    lineNo++;
    gridBagPanel.addComponent(lblProductSize, lineNo, 1);
    gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 4, 1, 2);
    gridBagPanel.addFilledComponent(txtSizeDefinition, lineNo, 6, 3, 1, 2);
    lineNo++;
    gridBagPanel.addComponent(lblReasonCode, lineNo, 1);
    gridBagPanel.addFilledComponent(cmbReasonCode, lineNo, 2, 4, 1, 2);
    gridBagPanel.addFilledComponent(txtEndDateDescription, lineNo, 6, 3, 1, 2);
    lineNo++;
    gridBagPanel.addAnchoredComponent(btnInfo, lineNo, 1, 1, 3, 16);
    gridBagPanel.addAnchoredComponent(panelAssignIDCode, lineNo, 2, 10, 3, 13);
    return lineNo;
  }

  protected void createTablePanel() {
    // The column model shows ten model columns in the order added, with the given preferred
    // widths. The indices refer to WorkOrderLinesToIssueTable's model, so some model columns are
    // left out of the view.
    tablePanel = new WorkOrderLinesToIssueTable(this){
      protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 60));
        tcm.addColumn(new TableColumn(1, 60));
        tcm.addColumn(new TableColumn(3, 120));
        tcm.addColumn(new TableColumn(4, 60));
        tcm.addColumn(new TableColumn(6, 60));
        tcm.addColumn(new TableColumn(23, 70));
        tcm.addColumn(new TableColumn(8, 70));
        tcm.addColumn(new TableColumn(9, 70));
        tcm.addColumn(new TableColumn(20, 70));
        tcm.addColumn(new TableColumn(12, 70));
        return tcm;
      }
    };
    tablePanel.setPreferredSize(new Dimension(400, 160));
  }

  //////////////////////////////////
  // Mapping methods
  //////////////////////////////////

  protected void clearAll() {
    // Besides the superclass fields, this empties the sales-note header fields, removes every
    // table row and clears the emblem templates behind the emblems button.
    super.clearAll();
    txtStatus.setText("");
    txtCustomerReference.setText(null);
    txtDepartment.setText(null);
    txtDistributionPoint.setText(null);
    txtRemark.setText(null);
    ((WorkOrderLinesToIssueTable) tablePanel).getTableModel().removeAllRows();
    btnShowEmblems.setEmblemTemplateLines(null);
  }

  /**
   * Copies a work order into the header and table. A null object clears everything and disables
   * the form. Without a customer it stops after the sales note, status and customer fields,
   * because the remaining steps need a customer.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    workOrder = (WorkOrder) po;

    if (po == null) {
      srfCustomer.setPersistentObject(null);
      clearAll();
      setEnabled(false);
      enableItemDetails(false);
      return;
    }

    srfSalesNote.setPersistentObject(workOrder);

    if (workOrder.getStatus() != null) {
      try {
        // Falls back to the raw status code when there is no description in the current language,
        // which ends up as a NullPointerException.
        txtStatus.setText(workOrder.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
      } catch (NullPointerException e) {
        txtStatus.setText(workOrder.getStatus().getCode());
      }
    } else {
      txtStatus.setText("");
    }

    customer = workOrder.getCustomer();
    srfCustomer.setPersistentObject(customer);
    // if no customer we will have problems, customer is mandatory
    if (customer == null) {
      return;
    }

    // Status codes "30" and "40", or no status at all, make the work order inactive for issuing.
    worderActive = (workOrder.getStatus() != null) && !workOrder.getStatus().getCode().equals("30") && !workOrder.getStatus().getCode().equals("40");
    if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getDepartment() != null) {
      txtDepartment.setText(workOrder.getDistributionPoint().getDepartment().getNumber() + "", workOrder.getDistributionPoint().getDepartment().getDescription());
    }
    if (workOrder.getDistributionPoint() != null) {
      txtDistributionPoint.setText(workOrder.getDistributionPoint().getDistributionPointNumber() + "", workOrder.getDistributionPoint().getDescription());
    }
    txtCustomerReference.setText(workOrder.getReferenceNumber());

    // The deliver-from value is narrowed to int for the radio group: 1 selects Direct and 2
    // selects From_Stock.
    btnGroupFrom.setSelectedValue((int) workOrder.getDeliverFrom());
    cbCustomerRelatedStock.setSelected(workOrder.isBillToCustomerRelated());

    txtRemark.setText(workOrder.getRemark());

    ((WorkOrderLinesToIssueTable) tablePanel).setWorkOrderID(workOrder.getID());
    ((WorkOrderLinesToIssueTable) tablePanel).populate(workOrder.getAllWorkOrderLines(), this.getReceiveByOption() == 1);

    // enable/disable details part
    boolean bOk = worderActive && (workOrder.getAllWorkOrderLines() != null) && (workOrder.getAllWorkOrderLines().size() > 0);
    // The header is always made read-only here; setEnabled still leaves the sales-note search
    // usable.
    setEnabled(false);
    // Details are disabled when the order is inactive or has no lines; otherwise the first row is
    // selected instead.
    if (!bOk) {
      enableItemDetails(bOk);
    } else {
      tablePanel.getTable().setRowSelectionInterval(0, 0);
    }


    // The reference number shows only with the fixed reference module and a reference on the work
    // order; otherwise it is cleared.
    if ( this.moduleFixedWoReference && workOrder.getWorkOrderReferenceNumber() != null) {
      txtWorkOrderReferenceNumber.setText(String.valueOf(workOrder.getWorkOrderReferenceNumber().getReferenceNumber()), workOrder.getWorkOrderReferenceNumber().getDescription());
    } else {
      txtWorkOrderReferenceNumber.setText(null);
    }
  }

  /**
   * Left empty: the form never writes header values back to the work order, and changes go to the
   * server through issueSalesItem.
   */
  protected void mapScreenToObject(PersistentObject
      po) {
  }

  /**
   * Passes the request to the customer field, if it exists, to bring its instructions dialog to
   * the front.
   */
  public void bringToFrontInstructionsScreenDialog() {
    if (srfCustomer != null) {
      srfCustomer.bringToFrontInstructionsScreenDialog();
    }
  }

  /*
   * return true if the sales notes is NOT linked
   * to a direct PO
   */
  protected boolean isNotDirectPurchaseOrder() {
    // Value 1 is the Direct option of FromRBGroup, so this is true for From_Stock (2) and for any
    // other deliver-from value.
    return (this.workOrder.getDeliverFrom() != 1L);
  }

  /**
   * Fills the item details for the selected line, but only when both a current line and a customer
   * exist; otherwise only the superclass fields are cleared, and the header and table stay as they
   * are.
   */
  protected void mapObjectToItemDetails(Object obj) throws Exception {
    super.mapObjectToItemDetails(obj);
    if (crtWorkOrderLine != null && customer != null) {
      //			read modifications for crtWorkOrderLine
      try {
        // Modifications are reloaded from the server each time a line is shown; a failure is
        // reported, and the line keeps whatever modifications it already had.
        crtWorkOrderLine.setAllWorkOrderLineModification(ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLineModifications(crtWorkOrderLine.getID()));
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      DescriptionObject dObj = crtWorkOrderLine.getProduct().getDescription(ABSSettings.getCurrentLanguage());
      txtProduct.setText(crtWorkOrderLine.getProduct().getCode(), dObj == null ? null : dObj.getDescription());
      txtSizeDefinition.setText(crtWorkOrderLine.getSizeDefinition().getCode());
      cmbReasonCode.setSelectedItem(crtWorkOrderLine.getReasonCode());



      txtEndDateDescription.setVisible(true);
      txtEndDateDescription.setText(res.getString("txtEndDateDescription_Text"));
      txtEndDateDescription.setBackground(Color.blue);
      txtEndDateDescription.setDisabledTextColor(Color.white);


      // fillModifications runs both before and after the emblem templates are read; each run
      // rewrites the same three slots.
      this.fillModifications();
      emblemTemplateLines = JIssuePoolItem.getEmblemTemplates(crtWorkOrderLine.getAllEmblems());
      btnShowEmblems.setEmblemTemplateLines(emblemTemplateLines);
      fillModifications();

      // Only an active work order switches scan mode to match the line's coding and proposes the
      // quantity still to do as the default, e.g. 5 ordered with 2 filled proposes 3 if quantity
      // to do is their difference.
      if (worderActive) {
        panelAssignIDCode.setScanModeOn(this.isCodeUniquely());
        panelAssignIDCode.setScanModeOnly(false);
        panelAssignIDCode.setDefaultQuantity((int) crtWorkOrderLine.getQuantityTODO());
      }
      enableItemDetails(worderActive == true);
      if (this.hasTradeModule) {
        btnInfo.setTextToDisplay(crtWorkOrderLine.getInstructions());
        btnInfo.setVisible(crtWorkOrderLine.getInstructions() != null);
      }


      // picking: stock type and quantity come from the pick list line
      if (this.pickListLineOriginID > 0) {

        if (confirmPickNoScan == 1){
          if(!crtWorkOrderLine.isCodeUniquely()){
            btnGroupFromStock.setSelectedValue(1);
            btnGroupFromStock.setEnabled(false);
          }else{
            btnGroupFromStock.setSelectedValue(pll.getStockType()==1?1:2);
            btnGroupFromStock.setEnabled(true);
            panelAssignIDCode.setScanModeOn(pll.getStockType()!=1);
          }
        }
        panelAssignIDCode.rbScanOrGenerate.setEnabled(true);
        // The pick list origin's pending quantity replaces the line's default quantity, and its
        // maximum becomes the ceiling in maxQtyAllowed.
        PickListLineOrigin ploTemp = getDefaultQuantity(this.pickListLineOriginID);
        panelAssignIDCode.setDefaultQuantity(ploTemp.getPendingQty());
        this.maxQtyAllowed = ploTemp.getMaxQtyAllowed();
        
      }
      // The issued size is set lazily, then shown with its description when one exists in the
      // current language, or else by code only.
      if (this.issuedSize == null) {
        this.setIssuedSize();
      }
      if(this.issuedSize.getDescription(ABSSettings.getCurrentLanguage())!=null){
        txtSizeDefinition.setText(this.issuedSize.getCode(),this.issuedSize.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
      }else{
        txtSizeDefinition.setText(this.issuedSize.getCode());
      }
    } else {
      super.clearAll();
    }

  }

  /**
   * Work orders come in through the sales-note search field, not through load, so this always
   * returns null.
   */
  public PersistentObject load(long id) throws Exception {
    // Not required, return null
    return null;
  }

  /**
   * Looks for a work order line with the product and size of the scanned item
   * and quantity left to issue. A line whose requested grade priority equals
   * the item's grade priority is taken at once; otherwise the closest line not
   * below the item's grade is selected, asking for confirmation if its grade
   * is higher.
   * @param scannedUI the scanned unique item
   * @return true if a line was selected
   */
  protected boolean foundLine(UniqueItem scannedUI) {
    // uiPriority stays -1 when the item has no quality grade. Trace with item priority 2 and
    // matching lines of priority 1, 4, 3: take 1; then 4, because it is not below 2 and the
    // current one is; then 3, because it is lower than 4. No exact match is found, so the user is
    // asked to confirm grade 3. With only priority 1 available, an error is shown.
    WorkOrderLine selectedWOL = null;
    int uiPriority = -1;
    if (scannedUI.getUniqueItemFixedInfo().getQualityGrade() != null) {
      uiPriority = scannedUI.getUniqueItemFixedInfo().getQualityGrade().getPriority();
    }

    boolean found = false;
    int selectedRow = -1;
    for (int crtRow = 0; crtRow < tablePanel.getTableModel().getDataArray().size(); crtRow++) {
      WorkOrderLine crtWOL = (WorkOrderLine) tablePanel.getTableModel().getDataArray().get(crtRow);
      if (crtWOL.getProduct().getID() == scannedUI.getProduct().getID()
          && crtWOL.getSizeDefinition().getID() == scannedUI.getSizeDefinition().getID()
          && crtWOL.getQuantityTODO() > 0) { // only lines that still have quantity to issue
        if (selectedWOL != null) {
          if (crtWOL.getRequestedGrade().getPriority() >= uiPriority) {
            if (selectedWOL.getRequestedGrade().getPriority() > crtWOL.getRequestedGrade().getPriority()
                || selectedWOL.getRequestedGrade().getPriority() < uiPriority) {
              selectedWOL = crtWOL;
              selectedRow = crtRow;
            }
          }
        } else {
          selectedWOL = crtWOL;
          selectedRow = crtRow;
        }
        // in case it can be found a line with the same grade level,
        // the search can be ended.
        if (selectedWOL.getRequestedGrade().getPriority() == uiPriority) {
          // The table selection is what sets the current line used by later validation and
          // issuing.
          tablePanel.setSelectedModelIndex(selectedRow);
          return true;
        }
      }
    }
    // in case we have the possibility for one selected WOL, double check
    // the different grade...
    if (selectedWOL != null) {
      if (selectedWOL.getRequestedGrade().getPriority() < uiPriority) {
        JOptionPane.showMessageDialog(this, res.getString("Grade_is_lower_than1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
        panelAssignIDCode.showNormalPanel();
        return false;
      } else {
        if (selectedWOL.getRequestedGrade().getPriority() > uiPriority) {
          if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("Grade_of_item_is1"), res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
            panelAssignIDCode.showNormalPanel();
            return false;
          }
        }
        tablePanel.setSelectedModelIndex(selectedRow);
        return true;
      }

    } else {
      JOptionPane.showMessageDialog(this, res.getString("Product_Size_not1"),
          res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      panelAssignIDCode.showNormalPanel();
      return false;
    }
  }

  //	returns true if the label should be printed (default value)
  protected boolean getSelectDefaultNameLabelPrinting() {
    // Needs crtWorkOrderLine and customer to be set. It returns false when the line's emblem
    // template says not to print name labels, or when the customer has no name label layout;
    // otherwise it returns true.
    if (crtWorkOrderLine.getEmblemTemplate() != null) {
      if (!crtWorkOrderLine.getEmblemTemplate().isPrintNameLabel()) {
        return false;
      }
    }
    if (customer.getNameLabelLayout() == null) {
      return false;
    }
    return true;
  }

  /**
   * Reads the ID from the object in the search field rather than from workOrder, which
   * mapObjectToScreen keeps in step with it.
   */
  protected long getWorkOrderID() {
    return srfSalesNote.getPersistentObject().getID();
  }

  /**
   * Fills the modifications from the current work order line
   */
  protected void fillModifications() {
    // After the superclass fill, the first three slots of allModifications get modifications 1 to
    // 3 of the current line. This requires allModifications to be an Object array of at least
    // three elements and a current line.
    super.fillModifications();
    for (int i = 0; i < 3; i++) {
      ((Object[]) allModifications)[i] = crtWorkOrderLine.getModification((short) (i + 1));
    }
  }

  protected boolean doValidateIDCode(ScanEvent e) {
    try {

      // ui is cleared first, so a failed scan or lookup leaves no item from an earlier scan.
      ui = null;
      if (!e.isScanOk()) {
        return false;
      }

      // The item is looked up in unique stock for this customer with its debtor, master account
      // and common customer; -1 is passed when there is no common customer.
      ui = ProxyAppServer.getInstance().getScanMgr().getUniqueItemFromUniqueStock(
          e.getIDCode(), customer.getID(), customer.getDebtor().getID(),
          customer.getMasterAccount().getID(), customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1,
          customer.getCommonCustomer() != null ? customer.getCommonCustomer().getID() : -1, true,true);

      // foundLine shows its own error or confirmation and also selects the matching table row.
      if (!foundLine(ui)) {
        ui = null;
        return false;
      }

      // Outside picking, or when picking with confirmPickNoScan set to 1, the item must have UI
      // status "10"; in other picking cases status "25" is expected, and any other status needs
      // the user's confirmation.
      if ((isPickingSalesNotes && confirmPickNoScan == 1) || !isPickingSalesNotes) {
        // check on 10: on stock
        if (ui.getStatus().getID() != ProxyAppServer.getInstance().getAppServerMgr().getStatusID(
            "UI", "10", Locale.getDefault())) {
          JOptionPane.showMessageDialog(this, res.getString("ID_Code_not_on_stock"),
              res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      } else {
        // check on 25: Picked
        if (ui.getStatus().getID() != ProxyAppServer.getInstance().getAppServerMgr().getStatusID(
            "UI", "25", Locale.getDefault())) {

          if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("ID_Code_not_picked"),
              res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
            return false;
          }
        }
      }

      // Work orders billed to customer-related stock reject items without a related customer;
      // other work orders accept related items only after confirmation.
      if (workOrder.isBillToCustomerRelated()) {
        if (ui.getRelatedCustomer() == null) {
          JOptionPane.showMessageDialog(this, res.getString("Only_customer_related1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      } else {
        if (ui.getRelatedCustomer() != null) {
          if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("Item_is_customer1"), res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
            return false;
          }
        }
      }

      return true;
    } catch (NoDataFoundException ex) {
      panelAssignIDCode.showErrorPanel();
      JOptionPane.showMessageDialog(this, res.getString("ID_Code_does_not"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      panelAssignIDCode.showNormalPanel();
    } catch (ScanException ex) {
      panelAssignIDCode.showErrorPanel();
      JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
      panelAssignIDCode.showNormalPanel();
    } catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));

    }
    return false;
  }

  protected boolean doValidateQuantity(long quantity) {
    // Checks in order: zero quantity, no selected line, nothing left to do, and a quantity above
    // what is left. For example, 3 left to do with a quantity of 5 is rejected with
    // msgQtyIssueSales.
    ui = null;
    if (quantity == 0) {
      JOptionPane.showMessageDialog(this, res.getString("msgQuantity_should_be_at"),
          res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (crtWorkOrderLine == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgNo_row_selected_"),
          res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (crtWorkOrderLine.getQuantityTODO() <= 0) {
      JOptionPane.showMessageDialog(this, res.getString("Work_order_line_is1"),
          res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (crtWorkOrderLine.getQuantityTODO() < quantity) {
      JOptionPane.showMessageDialog(this, res.getString("msgQtyIssueSales"),
          res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // the selected quality grade overrides the requested one
    QualityGrade grade = crtWorkOrderLine.getRequestedGrade();
    // A grade chosen in the quality grade combo replaces the line's requested grade for the
    // picked-quantity check.
    if (cmbQualityGrade.getSelectedItem() != null) {
      grade = (QualityGrade)cmbQualityGrade.getSelectedItem();
    }

    if (!this.checkPickedQuantity((int) quantity, this.workOrder, grade)) {
      return false;
    }
    return true;
  }

  /**
   * Without a current line this returns false, which also keeps scan mode off in
   * mapObjectToItemDetails.
   */
  protected boolean isCodeUniquely() {
    if (crtWorkOrderLine == null) {
      return false;
    } else {
      return crtWorkOrderLine.isCodeUniquely();
    }
  }

  /**
   * Issues the chosen quantity or item for the current line. It returns false when a check fails
   * or when the user cancels the reservation, detach or emblem dialog, but true when the user
   * cancels the sale or modification confirmation and after any exception, which is reported in a
   * dialog.
   */
  protected boolean doProcessAssign() {
    try {
      int quantDirect = 0;
      if (!super.doProcessAssign()) {
        return false;
      }

      if (!validateObject()) {
        return false;
      }

      // In scan mode (value 1) the quantity checked is always 1; otherwise it is the panel's
      // quantity.
      if (!doValidateQuantity(panelAssignIDCode.rbScanOrGenerate.getSelectedValue() == 1 ? 1 : panelAssignIDCode.getQuantity())) {
        return false;
      }

      boolean isWorkOrderLineLinkedToPickList = false;

      // check if the workorder (only for sales notes) has been picked
      if (!calledFromReceiveItemsFromPO) {
        // The picked check applies only outside the PO flow, in non-direct mode, for work orders
        // delivering from stock (2), with advanced picking and a stock room that registers picking
        // from stock. A failing server call is reported and issuing goes on with the flag still
        // false.
        if (!this.direct && this.workOrder.getDeliverFrom() == 2L
            && (hasADVANCEDPICKING == true
                && this.workOrder.getProcessingStockRoom().isRegisterPickingFromStock())) {
          ArrayList possibleStatuses = new ArrayList();
          possibleStatuses.add(Integer.valueOf(30));
          possibleStatuses.add(Integer.valueOf(50));
          try {
            isWorkOrderLineLinkedToPickList = ProxyAppServer.getInstance().getScanMgr().isWorkOrderLineLinkedToPickList(
                this.workOrder.getID(),
                possibleStatuses);
            if (!isWorkOrderLineLinkedToPickList) {
              JOptionPane.showMessageDialog(this, res.getString("msgNoItemsPicked"),
                  res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
              return false;
            }
          } catch (Exception e) {
            ExceptionHandler.handle(e);
          }
        }
      }

      // passive items
      RagReason ragReason = null;
      if (panelAssignIDCode.getIDCode() != null) {
        // Chip codes need the sale confirmation dialog. Cancelling it returns true without
        // issuing, and its rag reason, if any, is sent as an ID, or -1.
        if (panelAssignIDCode.isChipCode()) {
          ConfirmSaleDlg dlg = new ConfirmSaleDlg(getParentFrame());
          if (!dlg.isOk()) {
            return true;
          } // else
          ragReason = dlg.getRagReason();

        }
      }

      ArrayList stockReservations = null;

      // check for specific stock
      if(btnGroupFrom.getSelectedValue() == 2 && crtWorkOrderLine.getProduct().isRecordPassiveStock()){
        // only for generated items
        if (panelAssignIDCode.isGenerateSelected()){
          QualityGrade grade = crtWorkOrderLine.getRequestedGrade();
          // when picking sales notes, the work order line must be linked to a pick list line
          if(isPickingSalesNotes&& calledFromReceiveItemsFromPO == false){
            boolean isPickListLine = ProxyAppServer.getInstance().getStockRoomMgr().isPickListLineRelated("WORKORDERLINE", crtWorkOrderLine.getID());
            if(!isPickListLine){
              JOptionPane.showMessageDialog(this, res.getString("msgNoPickListLine"),
                  res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
              return false;
            }
          }else{
            StockRoom defaultStockRoom = getCurrentObject()!=null?((WorkOrder)getCurrentObject()).getProcessingStockRoom():null;
            // Any earlier reservation form is disposed before a new one is shown, so at most one
            // is kept in nuForm.
            if(nuForm != null){
              nuForm.dispose();
              nuForm = null;
            }
            nuForm = new StockReservationPerGradeNUForm(getParentFrame());
            // A quantity of 0 is shown as 1. Cancelling aborts the issue; otherwise the chosen
            // reservations and the direct quantity go to issueSalesItem.
            nuForm.show(crtWorkOrderLine.getProduct(), crtWorkOrderLine.getSizeDefinition(), panelAssignIDCode.getQuantity()==0?1:panelAssignIDCode.getQuantity(),
                customer,productListPerCustomer != null ? productListPerCustomer.isCustomerRelated() : false,
                    grade,true, null, defaultStockRoom, crtWorkOrderLine.getID());

            if(!nuForm.isCancel()){
              stockReservations = nuForm.getStockReservations();
              quantDirect = nuForm.getIssueDirectQty();
            }else{
              return false;
            }
          }

        }
      }

      // confirm changed modifications
      ArrayList confirmModifications = new ArrayList();
      ArrayList uiFlagMissingModifications = new ArrayList();
      // Missing-modification flags start from the item's own flags, and flags confirmed in the
      // dialog are added to them.
      if (ui != null && ui.getAllUniqueItemFlags() != null) {
        uiFlagMissingModifications = ui.getAllUniqueItemFlags();
      }
      // The confirmation runs when the line has a modification or the item carries modifications;
      // cancelling returns true without issuing.
      if (this.oneModificationExist()
          || (ui != null && ui.getAllUniqueItemModifications() != null && ui.getAllUniqueItemModifications().size() != 0)) {
        if (ui != null && ui.getAllUniqueItemModifications() != null) {
          confirmModifications = ui.getAllUniqueItemModifications();
        }
        ConfirmModificationsDlg dlg = new ConfirmModificationsDlg(getParentFrame(), crtWorkOrderLine.getProduct().getID(), this.allModifications, confirmModifications);
        if (!dlg.isOk()) {
          return true;
        } else {
          if (dlg.getUIFlagMissingModifications() != null && dlg.getUIFlagMissingModifications().size() > 0) {
            uiFlagMissingModifications.addAll(dlg.getUIFlagMissingModifications());
          }
        }
      }

      // check for emblems to detach
      if (ui != null) {
        // The server decides whether the scanned item's emblems must be detached first; declining
        // the detach dialog aborts the issue.
        if (ProxyAppServer.getInstance().getScanMgr().shouldDetachEmblems(ui.getID(), -1, this.crtWorkOrderLine.getID())) {
          DetachEmblemDialog detachDlg = new DetachEmblemDialog(
              getParentFrame(), this, ui, null, 1, 6, crtWorkOrderLine);
          if (!detachDlg.isOkPressed()) {
            return false;
          }
        }
      }

      // confirm emblems
      ArrayList confirmEmblems = new ArrayList();
      boolean putMissingFlag    = false;
      Date    missingFlagDate   = null;
      String  missingFlagRemark = null;
      ArrayList uiEmblemLines=null;

      //check that the required quantity exists all the available emblems in the central stock
      if (this.emblemTemplateLines != null && this.emblemTemplateLines.size() > 0) {
          int qty = panelAssignIDCode.getQuantity();
          if (qty == 0) {
            qty = 1;
          }
          uiEmblemLines = ProxyAppServer.getInstance().getScanMgr().getUniqueIemEmblemsToAttachWOL(crtWorkOrderLine.getID(), ui!=null?ui.getID():-1);
          if(!EmblemAttachDlg.checkAvailableStockEmblems(this,qty,uiEmblemLines)){
            return false;
          }
      }


      if (this.emblemTemplateLines != null && this.emblemTemplateLines.size() > 0) {
        boolean showPutMissingFlag = false;
        // The put-missing-flag choice is offered only when auto flagging is defined and the work
        // order is not Direct; for a scanned item, only when it has no auto flag of kind 11 yet.
        if (this.autoFlagMissingEmblemDefined) {
          if (this.isNotDirectPurchaseOrder()) {
            if (ui == null) {
              showPutMissingFlag = true;
            } else {
              showPutMissingFlag = !ProxyAppServer.getInstance().getScanMgr().hasAutoFlagDefined(ui.getID(), 11);
            }
          }
        }
        // The action value passed to the dialog is 5 in direct mode, 7 in non-direct mode, and 6
        // whenever the work order delivers Direct (deliver-from 1).
        int action = 5;
        if (this.isNotDirectPurchaseOrder()) {
          if (direct) {
            action = 5;
          } else {
            action = 7;
          }
        } else {
          action = 6;
        }
        int qty = panelAssignIDCode.getQuantity();
        if (qty == 0) {
          qty = 1;
        }

        // uiEmblemLines was fetched by the stock check above under the same condition, so the
        // dialog runs whenever emblem templates exist.
        if(uiEmblemLines!=null){
          EmblemAttachDlg dlg = new EmblemAttachDlg(
              getParentFrame(), uiEmblemLines, qty, showPutMissingFlag, action,
              null, this.isCodeUniquely() && this.panelAssignIDCode.isGenerateSelected(), this.workOrder.getProcessingStockRoom());
          if (!dlg.isOkPressed()) {
            return false;
          }
          confirmEmblems    = dlg.getUIEmblems();
          putMissingFlag    = dlg.isPutMissingFlag();
          missingFlagDate   = dlg.getDate();
          missingFlagRemark = dlg.getRemark();
        }
      }


      // The pick list ID and pick list origin ID come from the parent form only when it is an
      // IssueGarmentsForm, and are -1 otherwise. The call returns the work order's new status ID.
      long newStatusID = ProxyAppServer.getInstance().getScanMgr().issueSalesItem(
          crtWorkOrderLine.getID(),
          ABSSettings.getCurrentBusinessUnit().getID(),
          this.panelAssignIDCode.getIDCode(),
          this.panelAssignIDCode.getQuantity(),
          ragReason != null ? ragReason.getID() : -1,
          confirmModifications,
          stockReservations,
          confirmEmblems,
          putMissingFlag,
          ABSUtil.fromDateToLong(missingFlagDate),
          missingFlagRemark,
          uiFlagMissingModifications,
          calledFromReceiveItemsFromPO, quantDirect, this.isCodeUniquely(),
          getParentDataEntryForm() instanceof IssueGarmentsForm
              ? ((IssueGarmentsForm) this.getParentDataEntryForm()).pickListId : -1,
          getParentDataEntryForm() instanceof IssueGarmentsForm
              && ((IssueGarmentsForm) this.getParentDataEntryForm()).pickListLineOrigin != null
                  ? ((IssueGarmentsForm) this.getParentDataEntryForm()).pickListLineOrigin.getID() : -1,
          isWorkOrderLineLinkedToPickList, this.purchaseOrderLineID, this.workOrder.getReferenceImmediateIssue());

      // The new status is loaded and stored on the work order in the search field, and shown by
      // its description, or blank when no description exists.
      Status newStatus = (Status) ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(newStatusID, Status.class);

      ((WorkOrder) srfSalesNote.getPersistentObject()).setStatus(newStatus);
      if (newStatus.getDescription(ABSSettings.getCurrentLanguage()) != null) {
        txtStatus.setText(newStatus.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
      } else {
        txtStatus.setText("");
      }

      // The issued quantity is added locally with 0 counted as 1, e.g. filled 2 plus a scan
      // becomes 3, so the table shows progress without reloading.
      int quantity = this.panelAssignIDCode.getQuantity();
      if (quantity == 0) {
        quantity = 1;
      }
      this.crtWorkOrderLine.setQuantityFilled(this.crtWorkOrderLine.getQuantityFilled() + quantity);
      PickListLineOrigin ploTemp = new PickListLineOrigin();

      // update quantity presented by qty scanner
      if (this.pickListLineOriginID > 0) {
        ploTemp = getDefaultQuantity(this.pickListLineOriginID);
        panelAssignIDCode.setDefaultQuantity(ploTemp.getPendingQty());
        this.maxQtyAllowed = ploTemp.getMaxQtyAllowed();
      }else{
        panelAssignIDCode.setDefaultQuantity((int)crtWorkOrderLine.getQuantityTODO());
      }

      ((WorkOrderLinesToIssueTable) tablePanel).checkSelections();
      tablePanel.getTable().repaint();

      // Status "30" shows the completed-order pane, marks the order inactive and disables the
      // details. Without the trade module, the parent form is closed as well.
      if(newStatus.getCode().equals("30")){
        new JIssueGarments.CompletedWOOptionPane(getParentFrame(), res.getString("msgWork_order_completed_"), res.getString("msgWork_order_completed_"), (WorkOrder) srfSalesNote.getPersistentObject());
        worderActive =false;
        srfSalesNote.requestFocus();
        enableItemDetails(false);
        cmbQualityGrade.setEnabled(false);
        //get back to main menu only if there is no trade module
        if (!hasTradeModule){
          ((IssueGarmentsForm) getParentDataEntryForm()).actionExit(false);
          return true;
        }
      }
      return true;
    } catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_issue_1"), getParentFrame());
      return true;
    }
  }

  /**
   * Exposes the sales-note search so other forms can set or read the chosen work order.
   */
  public JABSWorkOrderSearchField getWorkOrderSearchField() {
    return srfSalesNote;
  }

  public void setIsPickingSalesNotes(boolean isPickingSalesNotes) {
    this.isPickingSalesNotes = isPickingSalesNotes;
  }

  public boolean isIsPickingSalesNotes() {
    return isPickingSalesNotes;
  }

  public void setCalledFromReceiveItemsFromPO(boolean calledFromReceiveItemsFromPO) {
    this.calledFromReceiveItemsFromPO = calledFromReceiveItemsFromPO;
  }

  /**
   * Besides the superclass reset, this clears the PO flag, so a later normal issue does not skip
   * the pick-list checks.
   */
  public void reinitialize() {
    super.reinitialize();
    this.calledFromReceiveItemsFromPO = false;
  }

  public void setReceiveByOption(int receiveByOption) {
    this.receiveByOption = receiveByOption;
  }

  public int getReceiveByOption() {
    return receiveByOption;
  }

  /**
   * Forwards the PO link and receive option to the lines table only; this form keeps neither
   * value.
   */
  public void setWOIssueParams(boolean poLinked, int poReceiveOption) {
    ((WorkOrderLinesToIssueTable) tablePanel).setPoLinked(poLinked);
    ((WorkOrderLinesToIssueTable) tablePanel).setPoReceiveOption(poReceiveOption);

  }

  /**
   * The deliver-from options: value 1 labelled Direct and value 2 labelled From_Stock, matching
   * the values workOrder.getDeliverFrom uses in this form.
   */
  static private class FromRBGroup extends ABSRBBtnGroupModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

    public FromRBGroup() {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("Direct");
      optionValues[1] = 2;
      optionText[1] = res.getString("From_Stock");
    }
  }

  /**
   * A modal dialog confirming the sale of a chip-coded item. The constructor shows it and only
   * returns once the dialog is disposed, so isOk and getRagReason are read afterwards.
   */
  private class ConfirmSaleDlg extends JDialog implements ActionListener {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

    // Screen items
    private JABSFaddingLabel titleLabel;
    private JLabel lblMessage;
    private JABSCheckBox cbReuse;
    private JLabel lblRagReason;
    private RagReasonComboBox cmbRagReason;

    private JABSOKButton btnOk;
    private JABSCancelButton btnCancel;

    /**
     * Becomes true only through OK with a valid reuse choice; Cancel sets it false, and closing
     * the window is disabled.
     */
    private boolean ok = false;

    public ConfirmSaleDlg(Frame parent) {
      super(parent);
      titleLabel = new JABSFaddingLabel();
      titleLabel.setText(res.getString("titleIssue_Sales"));
      titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));

      lblMessage = new JLabel();
      lblMessage.setText(res.getString("lblMessage_Text1"));
      cbReuse = new JABSCheckBox();
      cbReuse.setText(res.getString("cbReuse_Text1"));
      cbReuse.setSelected(true);
      // State change 1 is ItemEvent.SELECTED. Unticking reuse disables and clears the rag reason,
      // so getRagReason then gives no reason and -1 is sent.
      cbReuse.addItemListener(new ItemListener() {

        public void itemStateChanged(ItemEvent ie) {
          cmbRagReason.setEnabled(ie.getStateChange() == 1);
          if (ie.getStateChange() != 1) {
            cmbRagReason.setSelectedItem(null);
          }
        }
      });

      lblRagReason = new JLabel();
      lblRagReason.setText(res.getString("lblRagReason_Text1"));
      cmbRagReason = RagReasonComboBox.createComboBox(true, "IssueSalesItems");
      cmbRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
      gridBagPanel.addComponent(lblMessage, 1, 1, 2, 1);
      gridBagPanel.addComponent(cbReuse, 2, 1, 2, 1);
      gridBagPanel.addComponent(lblRagReason, 3, 1);
      gridBagPanel.addComponent(cmbRagReason, 3, 2);
      // Buttons
      btnOk = new JABSOKButton();
      btnOk.addActionListener(this);
      btnCancel = new JABSCancelButton();
      btnCancel.setText(res.getString("btnCancel_Text"));
      btnCancel.addActionListener(this);
      JPanel panelButton = new JPanel();
      panelButton.add(btnOk);
      panelButton.add(btnCancel);

      getContentPane().add(titleLabel, BorderLayout.NORTH);
      getContentPane().add(gridBagPanel, BorderLayout.CENTER);
      getContentPane().add(panelButton, BorderLayout.SOUTH);

      pack();
      this.setTitle(res.getString("titleIssue_Sales"));
      // Closing the window is ignored, so the user has to choose OK or Cancel and ok always gets
      // set deliberately.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

      this.setLocationRelativeTo(parent);

      // Being modal, setVisible blocks the constructor until actionPerformed disposes the dialog.
      this.setModal(true);
      this.setVisible(true);
    }

    public RagReason getRagReason() {
      return (RagReason) cmbRagReason.getSelectedItem();
    }

    public boolean isOk() {
      return ok;
    }

    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == btnOk) {
        // With reuse ticked, OK is refused until a rag reason is filled; the dialog stays open
        // after the error.
        if (cbReuse.isSelected()) {
          if (!cmbRagReason.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("Rag_reason_should_be1"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
        ok = true;
        this.dispose();
      } else if (e.getSource() == btnCancel) {
        ok = false;
        this.dispose();
      }
    }
  }

  /**
   * An assign panel with two rows: the scan option with the ID-code field, then the quantity
   * option with the quantity field and the assign button.
   */
  public class MyAssignIDCodesPanel extends JIssueGarments.MyAssignIDCodesPanel {

    public MyAssignIDCodesPanel(DataEntryFormIC dataEntryFormIC) {
      super(dataEntryFormIC);
    }

    protected void paintComponents() {
      // setting layout
      int lineNo = 1;
      addComponent(rbScanOrGenerate.getRBButton(1), lineNo, 1);
      addFilledComponent(txtIDCode, lineNo, 2, 3, 1, 1);
      lineNo++;
      addComponent(rbScanOrGenerate.getRBButton(2), lineNo, 1);
      addFilledComponent(txtQuantity, lineNo, 2, 1);
      addAnchoredComponent(btnAssign, lineNo, 4, 13);
    }

    /**
     * useTCPIP is ignored: the ID field is always a JIDCodeFieldNew that passes each scan to this
     * panel's doScan.
     */
    protected void buildIDField(boolean useTCPIP) {
      txtIDCode = new JIDCodeFieldNew();
      txtIDCode.setScanConsumer(this::doScan);
    }

  }

}
