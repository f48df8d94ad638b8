/*
 * Lists a stockroom's customer owned products so their suppliers can be defined per size. The
 * products come from the stock room manager's define-supplier query. A row opens in a dialog whose
 * form is JDefineStockroomSuppPerProdSize built with false, and the table reloads itself after
 * each save in that dialog.
 */
package obvatia.forms.garment;

import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

/**
 * Customer owned products of a stockroom whose suppliers are defined per product size.
 */
public class DefineSuppProdInStockCustomerTable extends ProductsInStockCustomerOwnedTable {

  public DefineSuppProdInStockCustomerTable(JABSPresentationObject parentDataEntryForm) {
    super(parentDataEntryForm);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new DefineSuppDialog(this.getAccessLevel(), tableModel);
  }

  protected Collection getProducts(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws Exception {
    try {
      // The arguments are passed on as given. An ExhaustedResultSetException is returned as null
      // instead of being thrown.
      return ProxyAppServer.getInstance().getStockRoomMgr().getProdPerStockRoomDefineSupp(stockroomID, laundryOwned, customerRelatedID, sc, -1, allProducts);
    } catch (ExhaustedResultSetException e) {
      return null;
    }
  }

  private class DefineSuppDialog extends JDataEntryDialog {
    public DefineSuppDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      this.setTitleForm(res.getString("titleStock_Quantities_Per"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JDefineStockroomSuppPerProdSize(false);
    }

    public boolean saveCurrentRecord() {
      boolean ret = super.saveCurrentRecord();
      // The grid is read again whether or not the save succeeded, so it shows what is stored; the
      // save's own result is still returned.
      populate();
      return ret;
    }
  }
}
