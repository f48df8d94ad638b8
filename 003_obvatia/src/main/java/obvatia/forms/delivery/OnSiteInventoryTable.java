/*
 * Shows the on-site inventory adjustment history of one product list per distribution point (the
 * plpdp field) as a table, with today's on-site quantity and a show-from date in the header.
 * Setting the plpdp, changing the show-from date, or saving in the dialog (unless its mode is 1)
 * reloads the rows through getCollection. getCollection fetches the adjustments from the delivery
 * manager and gives each one a running balance. The private dialog and its JOnSiteInventoryAdj
 * form create and edit single adjustments, and they receive the same plpdp so that saved rows are
 * linked to it. Whenever the table data changes, tableChanged writes the current quantity and the
 * row list back onto the plpdp.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.models.delivery.OnSiteInventoryAdjustmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OnSiteInventoryTable extends JABSTablePanel implements DateChangeListener, ListSelectionListener {

  private ABSResourceBundle res;
  private JLabel lblCurrentQty;
  private JABSRedisplayField txtCurrentQuantity;
  private JLabel lblShowFrom;
  private JABSDateField dfShowFrom;
  /**
   * Shared with the dialog's form through setPLPDP; getCollection and tableChanged read it without
   * a null check, so it has to be set before the table loads or changes.
   */
  private ProductListPerDistributionPoint plpdp;

  public OnSiteInventoryTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 101);
    // res and dfShowFrom are assigned only in createHeaderPanel, so this constructor relies on
    // that method having already run.
    setTitle(res.getString("History"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
    setDelFromDatabase(true);
    setDisplayCounterInStatusBar(false);
    titleLabel.setVisible(false);
    // A change to the show-from date reloads the rows through dateChanged, and a change of row
    // selection updates the delete button through valueChanged.
    dfShowFrom.addDateChangeListener(this);
    table.getSelectionModel().addListSelectionListener(this);
    table.clearSortColumns(true);
  }

  public void dateChanged(DateChangeEvent event) {
    populate();
  }

  public void setProductListPerDistributionPoint(ProductListPerDistributionPoint plpdp) {
    this.plpdp = plpdp;
    // The dialog is built lazily in createDataEntryDialog, which passes the plpdp itself; this
    // line keeps a dialog that already exists in step when the plpdp changes.
    if (dataEntryDialog != null) ((OnSiteInventoryAdjustmentDialog)dataEntryDialog).setPLPDP(plpdp);
    try {
      txtCurrentQuantity.setText("" + this.getInventoryAmount());
    } catch (Exception ex) {
       ExceptionHandler.handle(ex);
    }
    populate();
  }

  /**
   * Returns the on-site quantity as of today, or 0 when no plpdp is set. For a plpdp whose ID is
   * not positive, the quantity comes from the object's own on-site entries through
   * getSumOnSiteInvQuantities. Otherwise the delivery manager computes it by ID.
   */
  public int getInventoryAmount() throws Exception {
    if (plpdp == null) return 0;
    if (plpdp.getID() <= 0) return plpdp.getSumOnSiteInvQuantities(new java.sql.Date(System.currentTimeMillis())); 
    return ProxyAppServer.getInstance().getDeliveryMgr().getOnSiteInvQuantityPerPLPDP( plpdp.getID(), ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
  }

  /**
   * Runs after each change to the table model. It refreshes the header quantity, copies that
   * quantity into the plpdp's onSiteQuantity, and replaces the plpdp's on-site inventory list with
   * the model's current rows. As a result, the plpdp reflects the adjustments added or deleted
   * here.
   */
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    try {
      txtCurrentQuantity.setText("" + this.getInventoryAmount());
      plpdp.setOnSiteQuantity(this.getInventoryAmount()); // sets the onSiteQuantity also
    } catch (Exception ex) {
       ExceptionHandler.handle(ex);
    }
    if (plpdp.getAllOnSiteInventories() == null) plpdp.setAllOnSiteInventories(new java.util.ArrayList());
    plpdp.setAllOnSiteInventories(tableModel.getDataArray());
      
  }

  /**
   * Builds the header with the current quantity on the left and the show-from date on the right.
   * The show-from date starts one month before today, so the first load lists about the last month
   * of adjustments.
   */
  protected void createHeaderPanel() {
      res = ABSResourceBundle.getBundle("OnSiteInventory_Res");
      headerPanel = new JPanel();
      lblCurrentQty = new JLabel();
      lblCurrentQty.setText(res.getString("lblCurrentQty_Text"));
      txtCurrentQuantity = new JABSRedisplayField();
      txtCurrentQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      txtCurrentQuantity.setHorizontalAlignment( SwingConstants.RIGHT );    
      lblShowFrom = new JLabel();
      lblShowFrom.setText(res.getString("lblShowFrom_Text"));
      dfShowFrom = new JABSDateField();
      dfShowFrom.setDate(ABSUtil.getDatePlusMonths(new java.sql.Date(System.currentTimeMillis()), -1));
      JPanel panelLeft = new JPanel();
      panelLeft.add(lblCurrentQty);
      panelLeft.add(txtCurrentQuantity);
      JPanel panelRight = new JPanel();
      panelRight.add(lblShowFrom);
      panelRight.add(dfShowFrom);
      headerPanel.setLayout(new BorderLayout());
      headerPanel.add(panelLeft, BorderLayout.WEST);
      headerPanel.add(panelRight, BorderLayout.EAST);
  }

  /**
   * Loads the adjustments for the current plpdp, filtered on inventoryDate against the show-from
   * date, and returns null while no date is entered. The conditions parameter is not used, because
   * the criteria are built here.
   */
  public java.util.Collection getCollection( obvatia.util.SelectionCriteria conditions ) throws Exception {
    if ( dfShowFrom.getSQLDate() == null ) {
      return null;
    }
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("productListPerDistribPoint", 1, new Long(plpdp.getID()), 9);
    sc.addCondition("inventoryDate", 4, dfShowFrom.getSQLDate(), 9);
    java.util.Collection resultCollection = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, OnSiteInventoryAdjustment.class);
    ArrayList<OnSiteInventoryAdjustment> adjustomentsList = new ArrayList<OnSiteInventoryAdjustment>();
    for (Object o : resultCollection) {
        adjustomentsList.add((OnSiteInventoryAdjustment)o);
    }
    // The quantity as of the ABS max date seeds the balance of the first row.
    int currentQty = ProxyAppServer.getInstance().getDeliveryMgr().getOnSiteInvQuantityPerPLPDP(plpdp.getID(), ABSUtil.fromDateToLong(obvatia.util.ABSUtil.getABSMaxDate()));
    if (adjustomentsList.size() > 0) {
      adjustomentsList.get(0).setBalance(currentQty);
      // Each later row's balance is the previous row's balance minus the previous row's quantity,
      // working back from the current total. For example, a current quantity of 50 with row
      // quantities 10, -5 and 20 gives balances 50, 40 and 45.
      for(int i=1; i<adjustomentsList.size(); i++) {
          adjustomentsList.get(i).setBalance(adjustomentsList.get(i-1).getBalance() - adjustomentsList.get(i-1).getQuantity());
      }
    }
    return adjustomentsList;
  }

  /**
   * Ignores intermediate selection events and empty selections. The view row is mapped to the
   * model row because the table may be sorted. Delete is enabled only at access level 0 and only
   * for adjustments whose origin is 1, the value the form writes when saving outside mode 2.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
        return;
    }
    int row = table.getSelectedRow();
    if (row < 0) return;
    if (row >= 0) row = table.convertViewRowToModelRow(row);
    OnSiteInventoryAdjustment osia = (OnSiteInventoryAdjustment)tableModel.getObjectAt(row);
    btnDelete.setEnabled((getAccessLevel() == 0) && (osia != null) && (osia.getOrigin() == 1));
  }

  public void deleteRecord(long id) throws Exception {
    // IDs of zero or less are skipped, so rows never stored on the server cause no server call.
    if (id > 0) ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, OnSiteInventoryAdjustment.class);
  }
    
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog shares this table's model and gets the current plpdp for the adjustments it
    // creates.
    OnSiteInventoryAdjustmentDialog dlg = new OnSiteInventoryAdjustmentDialog(getAccessLevel(), this.tableModel);
    dlg.setPLPDP(plpdp);
    return dlg;
  }
  
  protected IABSTableModel initTableModel() {
    return new OnSiteInventoryAdjustmentTableModel();
  }

  protected javax.swing.table.TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Shows model columns 0 to 3 and 8 at these pixel widths; model columns 4 to 7 are not
    // displayed.
    tcm.addColumn(new TableColumn(0, 78));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 128));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(8, 100));
    return tcm;
  }

  /**
   * Add and edit dialog bound to the table model. After a save, actionAfterSave reloads the whole
   * table unless the dialog mode is 1, so the recomputed balances appear.
   */
  private class OnSiteInventoryAdjustmentDialog extends JDataEntryDialog {
    
    private ABSResourceBundle res = ABSResourceBundle.getBundle(
                                      "OnSiteInventory_Res");

    public OnSiteInventoryAdjustmentDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, true);
      setTitleForm(res.getString("On_Site_Inventory"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JOnSiteInventoryAdj();
    }
    
    /**
     * Forwards the plpdp to the form, which attaches it to each adjustment in mapScreenToObject.
     */
    public void setPLPDP(ProductListPerDistributionPoint plpdp) {
        ((JOnSiteInventoryAdj)absPresentationObject).setPLPDP(plpdp);
    }

    public void actionAfterSave() {
      if (getMode() != 1) OnSiteInventoryTable.this.populate();
    }


  }

  /**
   * Form for one adjustment, with a date, a quantity and a reference of up to 20 characters; it
   * starts with a fresh OnSiteInventoryAdjustment as its current object.
   */
  public class JOnSiteInventoryAdj extends JABSPresentationObject {
    
    private ABSResourceBundle res;
    private JLabel lblInventoryDate;
    private JABSDateField dfInventoryDate;
    private JLabel lblQuantity;
    private JABSSpinField spQuantity;
    private JLabel lblReference;
    private JABSStringTextField txtReference;
    private ProductListPerDistributionPoint plpdp;

    public JOnSiteInventoryAdj() {
        setCurrentObject(new OnSiteInventoryAdjustment());
    }

    public void setPLPDP(ProductListPerDistributionPoint plpdp) {
        this.plpdp = plpdp;
    }
        
    protected void mapObjectToScreen(PersistentObject po) {
      OnSiteInventoryAdjustment onsiteinventoryadjustment = (OnSiteInventoryAdjustment)po;
      dfInventoryDate.setDate(onsiteinventoryadjustment.getInventoryDate());
      spQuantity.setIntValue(onsiteinventoryadjustment.getQuantity());
      txtReference.setText(onsiteinventoryadjustment.getReference());
    }

    protected void mapScreenToObject(PersistentObject po) {
      OnSiteInventoryAdjustment onsiteinventoryadjustment = (OnSiteInventoryAdjustment)po;
      // Links the adjustment to the plpdp received through setPLPDP; if none was set, null is
      // stored.
      onsiteinventoryadjustment.setProductListPerDistribPoint(plpdp);
      onsiteinventoryadjustment.setInventoryDate(dfInventoryDate.getSQLDate());
      onsiteinventoryadjustment.setQuantity(spQuantity.getIntValue());
      // Origin 1 is written in every mode except 2, so in mode 2 the existing origin is kept;
      // valueChanged allows deleting only rows with origin 1.
      if (this.getMode() != 2) {
          onsiteinventoryadjustment.setOrigin(1);
      }
      onsiteinventoryadjustment.setReference(txtReference.getText());
    }

    public PersistentObject load(long oid) throws Exception {
      return ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(oid, OnSiteInventoryAdjustment.class);
    }

    public void store() throws Exception {
      ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
      ProxyAppServer.getInstance().getDeliveryMgr().genericCreate(getCurrentObject());
    }

    /**
     * Does nothing; the only server delete in this file is the table's deleteRecord.
     */
    public void remove() {
        return;
    }

    protected boolean validateObject() {
      if (!super.validateObject()) {
        return false;
      }
      // Rejects dates after today; today itself passes, because only a positive comparison fails.
      if ( ABSUtil.compareSQLDates(dfInventoryDate.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) > 0 ) {
        JOptionPane.showMessageDialog(this, res.getString("msgInventoryDate"),
                                      res.getString("msgError"), JOptionPane.
            ERROR_MESSAGE);
        dfInventoryDate.requestFocus();
        return false;
      }
      // A quantity of zero is refused; negative values inside the spinner's -99999 to 99999 range
      // are accepted.
      if ( spQuantity.getIntValue() == 0 ) {
        JOptionPane.showMessageDialog(this, res.getString("msgQuantity"),
                                      res.getString("msgError"), JOptionPane.
            ERROR_MESSAGE);
        spQuantity.requestFocus();
        return false;
      }
      return true;
    }

    protected void initialize() {
      res = ABSResourceBundle.getBundle("OnSiteInventory_Res");
      lblInventoryDate = new JLabel();
      lblInventoryDate.setText(res.getString("lblInventoryDate_Text"));
      dfInventoryDate = new JABSDateField();
      dfInventoryDate.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
      dfInventoryDate.setNotNull(true);
      lblInventoryDate.setLabelFor(dfInventoryDate);
      lblQuantity = new JLabel();
      lblQuantity.setText(res.getString("lblQuantity_Text"));
      spQuantity = new JABSSpinField();
      spQuantity.setNotNull(true);
      spQuantity.setMinMaxValues(-99999, 99999);
      spQuantity.setPreferredSize( ABSGridBagPanel.MEDIUM_FIELD );
      lblQuantity.setLabelFor(spQuantity);
      lblReference = new JLabel();
      lblReference.setText(res.getString("lblReference_Text"));
      txtReference = new JABSStringTextField();
      txtReference.setNoOfChars(20);
      txtReference.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
      lblReference.setLabelFor(txtReference);
    }

    protected void jbInit() {
      // initialize must run first, because the grid below places the components it creates: rows 1
      // to 3, with labels in column 1 and fields in column 2.
      initialize();
      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
      gridBagPanel.addComponent(lblInventoryDate, 1, 1);
      gridBagPanel.addComponent(dfInventoryDate, 1, 2);
      gridBagPanel.addComponent(lblQuantity, 2, 1);
      gridBagPanel.addComponent(spQuantity, 2, 2);
      gridBagPanel.addComponent(lblReference, 3, 1);
      gridBagPanel.addComponent(txtReference, 3, 2);
      this.setLayout(new BorderLayout());
      this.add(gridBagPanel, BorderLayout.CENTER);
    }
  }


}
