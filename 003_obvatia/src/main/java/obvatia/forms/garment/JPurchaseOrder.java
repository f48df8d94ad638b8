/*
 * Builds a four-tab purchase order form with header, lines, approvals and confirmations tabs, and
 * keeps the header fields, the lines table and the shown total in step. initialize creates every
 * widget and reads the module and database settings, and jbInit then lays them out. Listeners tie
 * the supplier list to the chosen stockroom, the total to any change in the lines table, and field
 * enabling to the confirmation box. mapObjectToScreen fills the header, then the three tables,
 * then enabling and the total. mapScreenToObject copies the header and lines back with a
 * recomputed total before create or store send the order to the garment manager.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.OrderPriority.OrderType;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.Supplier;
import obvatia.forms.plant.PlantCompanyComboBox;
import obvatia.forms.product.SupplierComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Purchase order: the header (supplier, ordering stockroom, priority, dates, shipping, the company of
 * the plant it is made out for and remarks)
 * on the first tab and the ordered lines on the second. The header can be changed while the order
 * is new (status "05" or "10"); confirming (confirmMode) is done by JConfirmPurchaseOrder.
 */
public class JPurchaseOrder extends JABSPresentationObject
{
  /** set in initialize(), which runs from the superclass constructor before field initializers */
  protected ABSResourceBundle res;

  /**
   * Fixed by the constructor; in this class it only decides whether cbCompleteConfirmation is
   * shown.
   */
  protected boolean confirmMode;
  /**
   * Read once in initialize for the current plant's code; it stays false if the server call fails.
   */
  protected boolean hasADVANCEDPURCHASING;
  /** code of the database (customer) the program runs for */
  protected String dbCode;
  /**
   * Holds the last non-null supplier shown; a header without a supplier leaves the previous value
   * in place.
   */
  protected Supplier supplier;
  /**
   * Only set and read through its two accessors.
   */
  private boolean orderedItemsTabPopulated;

  protected JTabbedPane workPanel;
  protected JABSRedisplayField txtOrderNumber;
  protected JABSRedisplayField txtStatus;
  protected SupplierComboBox cmbSupplier;
  protected StockRoomComboBox cmbStockroom;
  protected OrderPriorityComboBox cmbPriority;
  protected JABSDateField dfOrderDate;
  protected JABSDateField dfRequestedDeliveryDate;
  protected JABSDateField dfConfirmedDeliveryDate;
  protected ABSRBBtnGroup rbShipTo;
  protected ABSRBBtnGroup rbBillToCompany;
  /** the active company of the current plant the order is made out for */
  protected PlantCompanyComboBox cmbPlantCompany;
  protected JABSCheckBox cbCompleteConfirmation;
  protected JABSStringTextField txtExternalRemark;
  protected JABSStringTextField txtInternalRemark;
  protected JABSRedisplayField txtTotalAmount;
  protected JABSFaddingLabel titleOrderedItems;
  protected PurchaseOrderLinesTable linesTable;
  protected PurchaseOrderApprovalsTable approvalsTable;
  protected POLineConfirmationsTable confirmationsTable;

  public JPurchaseOrder()
  {
    // The no-argument form is the non-confirming one.
    this(false);
  }

  public JPurchaseOrder(boolean confirmMode)
  {
    super();
    // Assigned only after super() has returned, so anything run from initialize still sees false;
    // the value is used later, in enableDisableFields.
    this.confirmMode = confirmMode;
    setCurrentObject(new PurchaseOrderHeader());
  }

  protected void initialize()
  {
    res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
    // If either server call fails, the error is reported and the form is still built, with the
    // module flag false and dbCode unset.
    try
    {
      hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
      dbCode = ProxyAppServer.getInstance().getStringSettingValue("DBCODE");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    txtOrderNumber = new JABSRedisplayField();
    txtStatus = new JABSRedisplayField();
    cmbSupplier = SupplierComboBox.createComboBox();
    cmbSupplier.setNotNull(true);
    cmbStockroom = StockRoomComboBox.createComboBox();
    // Filled before the listener below is attached, so this first fill does not refresh the
    // suppliers.
    cmbStockroom.refreshCurrentBU();
    cmbStockroom.setNotNull(true);
    // the order goes to a supplier of the ordering stockroom
    cmbStockroom.addActionListener(e -> {
      // An empty selection, a non-StockRoom item or an ID of 0 or below leaves the supplier list
      // as it was.
      if (cmbStockroom.getSelectedItem() instanceof StockRoom && ((StockRoom) cmbStockroom.getSelectedItem()).getID() > 0)
        cmbSupplier.refresh(((StockRoom) cmbStockroom.getSelectedItem()).getID());
    });
    cmbPriority = OrderPriorityComboBox.createComboBox(OrderType.PURCHASEORDER);
    dfOrderDate = new JABSDateField();
    dfRequestedDeliveryDate = new JABSDateField();
    dfConfirmedDeliveryDate = new JABSDateField();
    // Ship-to options come from ShipToRBGroupModel and bill-to options from the inner
    // BillToCompanyRBBtnGroup.
    rbShipTo = new ShipToRBGroupModel().createABSRBBtnGroup();
    rbBillToCompany = new BillToCompanyRBBtnGroup().createABSRBBtnGroup();
    cmbPlantCompany = new PlantCompanyComboBox();
    cbCompleteConfirmation = new JABSCheckBox();
    cbCompleteConfirmation.setText(res.getString("titleConfirmation_Text"));
    // Ticking or unticking reruns the enabling rules on the current order.
    cbCompleteConfirmation.addActionListener(e -> enableDisableFields((PurchaseOrderHeader) getCurrentObject()));
    txtExternalRemark = new JABSStringTextField(60);
    txtInternalRemark = new JABSStringTextField(60);
    txtTotalAmount = new JABSRedisplayField();
    // Has to run before jbInit, which adds titleOrderedItems and linesTable to the lines tab.
    initializeOrderedItemsTab();
    approvalsTable = new PurchaseOrderApprovalsTable(this);
    confirmationsTable = new POLineConfirmationsTable(this);
  }

  protected void initializeOrderedItemsTab()
  {
    titleOrderedItems = new JABSFaddingLabel();
    titleOrderedItems.setText(res.getString("titleOrderedItems"));
    // The inner subclass is used because openInAddMode casts linesTable to it to reach the line
    // dialog.
    linesTable = new MyPurchaseOrderLinesTable(this);
    linesTable.setPreferredSize(new Dimension(400, 200));
    // Any change to the table model, such as an added line or an edited quantity, refreshes the
    // shown total.
    linesTable.getTableModel().addTableModelListener(ev -> recalculateTotalAmount());
  }

  protected void jbInit()
  {
    initialize();
    ABSGridBagPanel panel = new ABSGridBagPanel();
    // Each row++ moves to the next grid row: rows 1 to 4 and 7 are label-field pairs, row 5 holds
    // the two radio groups, row 6 the plant company on the right, and row 8 the internal remark
    // under the external one with the confirmation box beside it.
    int row = 1;
    addRow(panel, row++, "lblOrderNumber_Text1", txtOrderNumber, "lblOrderStatus", txtStatus);
    addRow(panel, row++, "lblSupplier_Text1", cmbSupplier, "lblOrderingStockroom", cmbStockroom);
    addRow(panel, row++, "lblPriority", cmbPriority, "lblOrder_Date", dfOrderDate);
    addRow(panel, row++, "lblRequestedDeliveryDate", dfRequestedDeliveryDate, "ConfirmedDeliveryDate", dfConfirmedDeliveryDate);
    panel.addComponent(rbShipTo, row, 2);
    panel.addComponent(rbBillToCompany, row++, 4);
    JLabel lblPlantCompany = new JLabel(res.getString("lblPlantCompany"));
    lblPlantCompany.setLabelFor(cmbPlantCompany);
    panel.addComponent(lblPlantCompany, row, 3);
    panel.addComponent(cmbPlantCompany, row++, 4);
    // The external remark is labelled with the same text key as the header tab's title.
    addRow(panel, row++, "tabOrdering_Info", txtExternalRemark, "lblOrderAmount_Text", txtTotalAmount);
    panel.addComponent(txtInternalRemark, row, 2);
    panel.addComponent(cbCompleteConfirmation, row++, 4);
    JPanel header = new JPanel(new BorderLayout());
    // NORTH keeps the header rows at their preferred height instead of stretching them over the
    // tab.
    header.add(panel, BorderLayout.NORTH);

    JPanel lines = new JPanel(new BorderLayout());
    lines.add(titleOrderedItems, BorderLayout.NORTH);
    lines.add(linesTable, BorderLayout.CENTER);

    workPanel = new JTabbedPane();
    // Tab order matters: openInAddMode selects index 1 as the lines tab.
    workPanel.addTab(res.getString("tabOrdering_Info"), header);
    workPanel.addTab(res.getString("titleOrdered"), lines);
    workPanel.addTab(res.getString("titleApprovals"), approvalsTable);
    workPanel.addTab(res.getString("titleConfirmation_Text"), confirmationsTable);
    setLayout(new BorderLayout());
    add(workPanel, BorderLayout.CENTER);
  }

  /**
   * Puts two label-field pairs into columns 1 to 4 of one grid row, with each label bound to its
   * field.
   */
  private void addRow(ABSGridBagPanel panel, int row, String key1, java.awt.Component c1, String key2, java.awt.Component c2)
  {
    // the label names its field in the warning of an empty mandatory field
    JLabel label1 = new JLabel(res.getString(key1));
    label1.setLabelFor(c1);
    JLabel label2 = new JLabel(res.getString(key2));
    label2.setLabelFor(c2);
    panel.addComponent(label1, row, 1);
    panel.addComponent(c1, row, 2);
    panel.addComponent(label2, row, 3);
    panel.addComponent(c2, row, 4);
  }

  public void fillDefaultValues()
  {
    super.fillDefaultValues();
    // Defaults are written only in mode 1, after the superclass defaults, and then redisplayed so
    // the fields show them.
    if (getMode() == 1)
    {
      putDefaultValues((PurchaseOrderHeader) getCurrentObject());
      mapObjectToScreen(getCurrentObject());
    }
  }

  /**
   * A new order of the current business unit is in status "10" (new), ordered today, with the standard priority; the
   * server gives it the next number of the business unit (-999).
   */
  protected void putDefaultValues(PurchaseOrderHeader po)
  {
    po.setPurchaseOrderNumber(-999);
    po.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
    // The order date is today, taken from the client's clock.
    po.setOrderDate(new java.sql.Date(System.currentTimeMillis()));
    try
    {
      // If the lookup fails, the error is reported and the status stays unset; enableDisableFields
      // then treats the order as status "10".
      po.setStatus(ProxyAppServer.getInstance().getDeliveryMgr().getStatus("PO", "10"));
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    // The priority is read back from the combo after the default is selected, so header and combo
    // agree.
    cmbPriority.selectDefaultPriority(OrderType.PURCHASEORDER);
    po.setOrderPriority((OrderPriority) cmbPriority.getSelectedItem());
  }

  public PersistentObject load(long id) throws Exception
  {
    return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, PurchaseOrderHeader.class);
  }

  public void store() throws Exception
  {
    ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
  }

  public void create() throws Exception
  {
    PurchaseOrderHeader po = (PurchaseOrderHeader) getCurrentObject();
    // a new order is in the currency of its supplier
    po.setCurrency(ProxyAppServer.getInstance().getGarmentMgr().genericLoad(po.getSupplier().getID(), Supplier.class).getCurrency());
    // The server's new ID is written onto the header, so later store calls update this order.
    po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
  }

  protected void mapObjectToScreen(PersistentObject obj)
  {
    PurchaseOrderHeader po = (PurchaseOrderHeader) obj;
    // A null header leaves every field and table as it was.
    if (po == null)
      return;
    mapObjectToScreenHeader(po);
    linesTable.setParentObject(po);
    // The lines come from the header's own list, not from a new server query.
    linesTable.populate(po.getAllPurchaseOrderLines());
    // who approved the order and the confirmations of its lines, as the server holds them
    approvalsTable.setParentObject(po);
    approvalsTable.populate((obvatia.util.SelectionCriteria) null);
    confirmationsTable.setParentObject(po);
    confirmationsTable.populate((obvatia.util.SelectionCriteria) null);
    // Enabling and the total run after the tables are filled, so the total covers the lines just
    // shown.
    enableDisableFields(po);
    recalculateTotalAmount();
  }

  protected void mapObjectToScreenHeader(PurchaseOrderHeader po)
  {
    // Numbers of 0 or below, such as the -999 of a new order, show as empty text.
    txtOrderNumber.setText(po.getPurchaseOrderNumber() > 0 ? String.valueOf(po.getPurchaseOrderNumber()) : "");
    txtStatus.setText(po.getStatus() == null ? "" : po.getStatus().getCode());
    if (po.getSupplier() != null)
      supplier = po.getSupplier();
    cmbSupplier.setSelectedItem(po.getSupplier());
    cmbStockroom.setSelectedItem(po.getStockRoom());
    cmbPriority.setSelectedItem(po.getOrderPriority());
    dfOrderDate.setDate(po.getOrderDate());
    dfRequestedDeliveryDate.setDate(po.getRequestedDate());
    // The confirmed delivery date is only displayed: its field is always disabled and
    // mapScreenToObject does not copy it back.
    dfConfirmedDeliveryDate.setDate(po.getConfirmDate());
    rbShipTo.setSelectedValue(po.getShipTo());
    rbBillToCompany.setSelectedValue(po.getBillToCompany());
    cmbPlantCompany.setSelectedItem(po.getPlantCompany());
    txtExternalRemark.setText(po.getRemark());
    txtInternalRemark.setText(po.getInternalRemark());
  }

  protected void mapScreenToObject(PersistentObject obj)
  {
    PurchaseOrderHeader po = (PurchaseOrderHeader) obj;
    if (po == null)
      return;
    po.setSupplier((Supplier) cmbSupplier.getSelectedItem());
    po.setStockRoom((StockRoom) cmbStockroom.getSelectedItem());
    po.setOrderPriority((OrderPriority) cmbPriority.getSelectedItem());
    po.setOrderDate(dfOrderDate.getSQLDate());
    po.setRequestedDate(dfRequestedDeliveryDate.getSQLDate());
    po.setShipTo(rbShipTo.getSelectedValue());
    po.setBillToCompany(rbBillToCompany.getSelectedValue());
    po.setPlantCompany((PlantCompany) cmbPlantCompany.getSelectedItem());
    po.setRemark(txtExternalRemark.getText());
    po.setInternalRemark(txtInternalRemark.getText());
    // The header takes the lines as the table holds them, and the total is computed from that same
    // array.
    po.setAllPurchaseOrderLines(linesTable.getTableModel().getDataArray());
    po.setTotalOrderAmount(totalAmount());
  }

  /** The header is open while the order is new ("05" waiting for approval or "10"). */
  protected void enableDisableFields(PurchaseOrderHeader po)
  {
    // A missing header or status counts as "10", so a blank form is open for editing.
    String code = (po == null || po.getStatus() == null) ? "10" : po.getStatus().getCode();
    boolean open = "05".equals(code) || "10".equals(code);
    // An ID of 0 or below means the order is not stored yet; only then, and only while the order
    // is open, can supplier and stockroom be changed.
    boolean isNew = po == null || po.getID() <= 0;
    cmbSupplier.setEnabled(open && isNew);
    cmbStockroom.setEnabled(open && isNew);
    cmbPriority.setEnabled(open);
    // The order date is never editable in this form.
    dfOrderDate.setEnabled(false);
    dfRequestedDeliveryDate.setEnabled(open);
    rbShipTo.setEnabled(open);
    rbBillToCompany.setEnabled(open);
    cmbPlantCompany.setEnabled(open);
    txtExternalRemark.setEnabled(open);
    // The internal remark stays editable in every status except "40" and "50", for example in
    // "20", where the rest of the header is locked.
    txtInternalRemark.setEnabled(!"40".equals(code) && !"50".equals(code));
    dfConfirmedDeliveryDate.setEnabled(false);
    cbCompleteConfirmation.setVisible(confirmMode);
  }

  private double totalAmount()
  {
    double total = 0;
    ArrayList lines = linesTable.getTableModel().getDataArray();
    // A null data array gives a total of 0.
    if (lines != null)
      for (Object o : lines)
      {
        PurchaseOrderLine pol = (PurchaseOrderLine) o;
        // Example: 10 ordered and 2 cancelled at a price of 3.50 add (10 - 2) x 3.50 = 28.00.
        total += (pol.getQuantityOrdered() - pol.getQuantityCancelled()) * pol.getPurchasePrice();
      }
    return total;
  }

  /** Shows the amount of the lines: (ordered - cancelled) x purchase price, added up. */
  protected void recalculateTotalAmount()
  {
    // Skipped until both the total field and the lines table exist; the amount is shown with two
    // decimals, for example 28 as 28.00, with the decimal mark of the default locale.
    if (txtTotalAmount != null && linesTable != null)
      txtTotalAmount.setText(String.format("%.2f", totalAmount()));
  }

  public void setOrderedItemsTabPopulated(boolean orderedItemsTabPopulated)
  {
    this.orderedItemsTabPopulated = orderedItemsTabPopulated;
  }

  public boolean isOrderedItemsTabPopulated()
  {
    return orderedItemsTabPopulated;
  }

  /**
   * Opens the line dialog to add the given line, on the ordered items tab.
   *
   * @param selectTab the tab of the line dialog to show
   */
  public void openInAddMode(PurchaseOrderLine line, int selectTab) throws Exception
  {
    // Index 1 is the lines tab; the check avoids selecting a tab that does not exist.
    if (workPanel.getTabCount() > 1)
      workPanel.setSelectedIndex(1);
    ((MyPurchaseOrderLinesTable) linesTable).openInAddMode(line, selectTab);
  }

  /** Lines table of the order form; it can open its dialog on a line made by the caller. */
  public class MyPurchaseOrderLinesTable extends PurchaseOrderLinesTable
  {
    public MyPurchaseOrderLinesTable(JABSPresentationObject parent)
    {
      super(parent);
    }

    public void openInAddMode(PurchaseOrderLine line, int selectTab) throws Exception
    {
      // The dialog is opened first because the presentation object read next belongs to it; the
      // caller's line then replaces that object's current object.
      openDialog(1);
      JABSPresentationObject pres = ((JDataEntryDialog) dataEntryDialog).getPresentationObject();
      pres.setCurrentObject(line);
      // A tab is selected only when the object is a JPurchaseOrderLine with a tab panel and
      // selectTab is below its tab count; otherwise no tab is changed.
      if (pres instanceof JPurchaseOrderLine && ((JPurchaseOrderLine) pres).tabbedPanel != null
          && selectTab < ((JPurchaseOrderLine) pres).tabbedPanel.getTabCount())
        ((JPurchaseOrderLine) pres).tabbedPanel.setSelectedIndex(selectTab);
    }
  }

  private class BillToCompanyRBBtnGroup extends ABSRBBtnGroupModel
  {
    BillToCompanyRBBtnGroup()
    {
      // Values and texts pair by index: 0 goes with the ordering stockroom text and 1 with the
      // company text.
      optionValues = new int[] { 0, 1 };
      optionText = new String[] { res.getString("rbBillToOrderingStockroom"), res.getString("rbBillToCompany") };
    }
  }
}
