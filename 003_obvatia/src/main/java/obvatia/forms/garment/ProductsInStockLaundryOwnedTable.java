/*
 * Shows the laundry owned stock of the stockroom that is this panel's parent object. getCollection
 * takes the stockroom from the parent and hands its ID to getProducts, with laundryOwned true, the
 * customer ID from getCustomerRelatedID (0) and allProducts false. getProducts asks the stockroom
 * manager for the rows. The rows use the customer-owned table model, and each opens in a dialog
 * that shows JStockQuantitiesPerProduct.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.models.garment.ProductsInStockCustomerOwnedTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel listing the laundry owned stock (no related customer) of one stockroom, the parent
 * object; the laundry owned counterpart of ProductsInStockCustomerOwnedTable.
 */
public class ProductsInStockLaundryOwnedTable extends JABSTablePanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

  /**
   * The parent must not be null, since its access level is read here.
   */
  public ProductsInStockLaundryOwnedTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 99);
    this.setTitle(res.getString("Products_in_Stock"));
    this.setAccessLevel(parentDataEntryForm.getAccessLevel());
    this.setParentPresentationObject(parentDataEntryForm);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog gets the grid's own table model.
    return new InquiryQuantitiesDialog(this.getAccessLevel(), tableModel);
  }

  public void deleteRecord(long id) throws Exception {
  }

  protected IABSTableModel initTableModel() {
    // The customer-owned model also serves the laundry owned rows.
    return new ProductsInStockCustomerOwnedTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 150));
    return tcm;
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    StockRoom sr = (StockRoom)this.getParentObject();
    // Without a stockroom no query is sent and null is returned.
    if (sr == null)
      return null;
    return this.getProducts(sr.getID(), true, getCustomerRelatedID(), sc, false);
  }

  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    StockRoom sr = (StockRoom)this.getParentObject();
    // A single print header row holds the stockroom label, code and name.
    header.add(new ABSPrintGridHeaderRow(this.res.getString("Stockroom"), sr.getCode(), sr.getName()));
    return header;
  }

  /** Laundry owned stock belongs to no customer. */
  public long getCustomerRelatedID() {
    return 0;
  }

  protected Collection getProducts(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws Exception {
    try {
      return ProxyAppServer.getInstance().getStockRoomMgr().getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, sc, allProducts);
    } catch (ExhaustedResultSetException e) {
      return null;
    }
  }

  private class InquiryQuantitiesDialog extends JDataEntryDialog {
    public InquiryQuantitiesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      this.setTitleForm(res.getString("titleStock_Quantities_Per"));
    }

    protected JABSPresentationObject createPresentationObject() {
      // The true argument is passed on to JStockQuantitiesPerProduct for every row opened here.
      return new JStockQuantitiesPerProduct(true);
    }
  }
}
