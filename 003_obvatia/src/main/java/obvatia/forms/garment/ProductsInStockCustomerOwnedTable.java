/*
 * Shows the products stocked in a stockroom for one customer picked in a header search field, with
 * a checkbox to show all products. The data is loaded from the application server's stockroom
 * manager. getCollection records the customer, checkbox state and stockroom it loaded with, and
 * populate compares against these to skip reloads when nothing changed. Each row is a list whose
 * element 1 is a Boolean flag that drives both toolbar enablement and the table's index validator.
 * Opening the detail dialog in mode 1 copies the selected row into a ProductPerStock shown by a
 * JStockQuantitiesPerProduct, and saving there clears the remembered stockroom so the table
 * reloads.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.ProductsInStockCustomerOwnedTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.IndexValidator;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductsInStockCustomerOwnedTable extends JABSTablePanel {
  ABSResourceBundle res;
  JLabel lblCustomer;
  JABSCustomerSearchField srfCustomer;
  JABSCheckBox cbShowAllProducts;
  /**
   * Together with lastShowAllProducts and lastStockroom, holds the inputs of the last
   * getCollection call; populate skips reloading while all three still match the current customer,
   * checkbox and stockroom.
   */
  private long lastCustomer;
  private boolean lastShowAllProducts;
  private long lastStockroom;  

  //----------------------------------------------------------------------------
  public ProductsInStockCustomerOwnedTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 99);
    this.setTitle(res.getString("Products_in_Stock"));
    this.setAccessLevel(parentDataEntryForm.getAccessLevel());
    this.setParentPresentationObject(parentDataEntryForm);
    this.setOneFaddingLabel();
    this.btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
    btnModify.setText(res.getString("btnModify_Text"));
    btnModify.setToolTipText(res.getString("btnModify_ToolTipText"));
    if (ABSSettings.isShowToolbarText())
        btnModify.setABSText();    
    this.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
      public void valueChanged(ListSelectionEvent e) {
        actionSelectionChanged();
      }
    });

  }

  //----------------------------------------------------------------------------
  private void actionSelectionChanged() {
    // The selected view row is mapped to its model row before the model is read; a negative result
    // means there is nothing to act on.
    int row = this.getTable().convertViewRowToModelRow(this.getTable().getSelectedRow());
    if(row < 0)
      return;
    ArrayList prod = ((ArrayList)this.getTableModel().getObjectAt(row));
    if(prod == null)
      return;
    // The toolbar is reset to its base state first, then the row's flag at index 1 turns off one
    // button: a false flag disables Modify, a true flag disables Add.
    this.refreshToolbar();
    if (!((Boolean)prod.get(1)).booleanValue()) {
      this.btnModify.setEnabled(false);
    } else {
      this.btnAdd.setEnabled(false);
    }
  }

  //----------------------------------------------------------------------------
  protected void refreshToolbar() {
    super.refreshToolbar();
    StockRoom sr = (StockRoom)this.getParentObject();
    // Add stays disabled unless the parent is a stockroom with an ID above zero and the table
    // holds at least one row.
    if(sr == null || sr.getID() <= 0 || this.tableModel.getRowCount() <= 0) {
      this.btnAdd.setEnabled(false);
    }
  }

  //----------------------------------------------------------------------------
  protected void openDialog(int mode) throws Exception {
    super.openDialog(mode);
    ((JDataEntryDialog)dataEntryDialog).setSize(1050,600);
    // Mode 1 fills the dialog from the selected row, whose layout is read as ID at 0, code at 2,
    // description at 3, model flag at 5, fabric code at 6, color code at 7 and supplier name at 8;
    // index 4 is not used.
    if (mode == 1) {
      ArrayList rec = (ArrayList)this.tableModel.getObjectAt(this.getTable().convertViewRowToModelRow(this.getTable().getSelectedRow()));
      ProductPerStock pps = new ProductPerStock();
      pps.setProductID(((Long)rec.get(0)).longValue());
      pps.setProductCode((String)rec.get(2));
      pps.setProductDescription((String)rec.get(3));
      pps.setModel(((Boolean)rec.get(5)).booleanValue());
      pps.setFabricCode((String)rec.get(6));
      pps.setColorCode((String)rec.get(7));
      pps.setSupplierName((String)rec.get(8));

      ((JStockQuantitiesPerProduct)((JDataEntryDialog)dataEntryDialog).getPresentationObject()).resetDummyStockDefinitionPerItem();
      ((JDataEntryDialog)dataEntryDialog).getPresentationObject().setCurrentObject(pps);
    }
  }

  //----------------------------------------------------------------------------
  public void populateLastSelectionCriteria() {
  }

  //----------------------------------------------------------------------------
  protected void createHeaderPanel() {
    res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
    headerPanel = new JPanel(new BorderLayout());
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));

    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setFilterForBusinessUnit(true);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // The customer search is limited to the current business unit and to customer-related entries,
    // using filter value 1.
    srfCustomer.setFilterForCustomerRelated(1);

    cbShowAllProducts = new JABSCheckBox();
    cbShowAllProducts.setText(res.getString("cbShowAllProducts_Text"));

    ABSGridBagPanel panel = new ABSGridBagPanel();
    // The label, search field and checkbox sit in row 1, columns 1 to 3, and the grid is pinned to
    // the west side of the header.
    panel.addComponent(lblCustomer, 1,1);
    panel.addComponent(srfCustomer, 1,2);
    panel.addComponent(cbShowAllProducts, 1,3);
    headerPanel.add(panel, BorderLayout.WEST);
  }

  //----------------------------------------------------------------------------
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new InquiryQuantitiesDialog(this.getAccessLevel(), tableModel);
  }

  //----------------------------------------------------------------------------
  public void deleteRecord(long id) throws Exception {
    // do nothing
  }

  //----------------------------------------------------------------------------
  protected IABSTableModel initTableModel() {
    return new ProductsInStockCustomerOwnedTableModel();
  }

  //----------------------------------------------------------------------------
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Three columns bound to model columns 0, 1 and 2, with widths 100, 200 and 150.
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 150));
    return tcm;
  }

  //----------------------------------------------------------------------------
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    StockRoom sr = (StockRoom)this.getParentObject();
    if (sr == null)
      return null;
    // Nothing is fetched until both a stockroom parent and a customer are present; either one
    // missing returns null.
    if (this.srfCustomer.getSelectedCustomer() == null)
      return null;
    this.lastCustomer = this.srfCustomer.getSelectedCustomer().getID();
    this.lastShowAllProducts = this.cbShowAllProducts.isSelected();
    if (this.getParentObject() != null)
      this.lastStockroom = this.getParentObject().getID();
    // Always requests customer-owned stock, passing laundryOwned as false and no selection
    // criteria.
    return this.getProducts(sr.getID(), false, this.srfCustomer.getSelectedCustomer().getID(), null, this.cbShowAllProducts.isSelected());
  }

  //----------------------------------------------------------------------------
  public void populate() {
    if (this.getParentObject() == null)
      return;

    int row = this.table.getSelectedRow();

    // Reload is skipped only when a customer is selected and its ID, the checkbox and the
    // stockroom ID all equal the values saved by the last getCollection. For example, after
    // saveCurrentRecord sets lastStockroom to -1, the stockroom test fails and the table reloads.
    if ((this.srfCustomer.getSelectedCustomer() != null && (long)this.lastCustomer == (long)this.srfCustomer.getSelectedCustomer().getID()) &&
         this.cbShowAllProducts.isSelected() == this.lastShowAllProducts &&
        (long)this.lastStockroom == (long)this.getParentObject().getID()) {
      return;
    } else {
      super.populate();
      // The view row that was selected before the reload is selected again afterwards.
      table.setRowSelectionInterval(row, row);
    }
  }

  //----------------------------------------------------------------------------
  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    StockRoom sr = (StockRoom)this.getParentObject();
    // The printed header has one row giving the stockroom's code and name.
    header.add(new ABSPrintGridHeaderRow(this.res.getString("Stockroom"),sr.getCode(),sr.getName()));
    return header;
  }

  //----------------------------------------------------------------------------
  private class InquiryQuantitiesDialog extends JDataEntryDialog {
    //--------------------------------------------------------------------------
    public InquiryQuantitiesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      this.setTitleForm(res.getString("titleStock_Quantities_Per"));
    }
    //--------------------------------------------------------------------------
    protected JABSPresentationObject createPresentationObject() {
      return new JStockQuantitiesPerProduct(false);
    }

    //--------------------------------------------------------------------------
    public boolean saveCurrentRecord() {
      // Repopulates after saving; the remembered stockroom is cleared so populate reloads.
      boolean ret = super.saveCurrentRecord();
      ProductsInStockCustomerOwnedTable.this.lastStockroom = -1;
      populate();
      return ret;
    }
  }

  //----------------------------------------------------------------------------
  public long getCustomerRelatedID() {
    // Returns 0 when no customer is selected, otherwise the selected customer's ID.
    if (this.srfCustomer.getSelectedCustomer() == null)
      return 0;
    return this.srfCustomer.getSelectedCustomer().getID();
  }

  //----------------------------------------------------------------------------
  protected void configureTable() {
    table.setIndexValidator(new MyIndexValidator());
  }

  //----------------------------------------------------------------------------
  private class MyIndexValidator implements IndexValidator {
    //--------------------------------------------------------------------------
    public boolean validate(int index) {
      ArrayList prod = ((ArrayList)getTableModel().getObjectAt(index));
      // A row passes validation only when its flag at index 1 is true, the same flag that leaves
      // Modify enabled in actionSelectionChanged.
      return ((Boolean)prod.get(1)).booleanValue();
    }
  }

  //----------------------------------------------------------------------------
  protected Collection getProducts(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws Exception {
    try {
      return ProxyAppServer.getInstance().getStockRoomMgr().getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID,sc, allProducts);
    } catch (ExhaustedResultSetException e) {
      // An exhausted result set from the server yields null instead of an exception, the same
      // result getCollection gives when the stockroom or customer is missing.
      return null;
    }
  }

}
