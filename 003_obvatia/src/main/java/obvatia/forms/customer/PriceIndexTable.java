/*
 * Lists all price indexes from the customer manager, loading them when the panel is built and
 * deleting them by ID. Records are edited in a JPriceIndex dialog. After a successful save, that
 * form is flagged as externally changed and told to refresh its actual prices.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.models.customer.PriceIndexTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class PriceIndexTable extends JABSTablePanel {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("PriceIndex_Res");

  public PriceIndexTable(Frame f) {
    super(true, 111);

    this.setTitle(res.getString("lblPriceIndex"));
    // Rows are loaded as soon as the panel is built.
    populate();
  }

  public Collection getCollection(SelectionCriteria conditions) throws
      Exception {
    return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, PriceIndex.class);
  }

  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id,
      PriceIndex.class);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new PriceIndexDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel() {
    return new PriceIndexTableModel();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Twelve columns: the second is 125 wide and the rest are 75 wide.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 125));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 75));
    tcm.addColumn(new TableColumn(5, 75));
    tcm.addColumn(new TableColumn(6, 75));
    tcm.addColumn(new TableColumn(7, 75));
    tcm.addColumn(new TableColumn(8, 75));
    tcm.addColumn(new TableColumn(9, 75));
    tcm.addColumn(new TableColumn(10, 75));
    tcm.addColumn(new TableColumn(11, 75));
    return tcm;
  }

  public class PriceIndexDialog extends JDataEntryDialog{
    /**
     * The dialog loads its own copy of the PriceIndex_Res bundle.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("PriceIndex_Res");

    public PriceIndexDialog(int accessLevel, IABSTableModel myModel) throws
        Exception {
      // Uses the two-argument constructor, passing no modal flag.
      super(accessLevel, myModel);
      setTitleForm(res.getString("lblPriceIndex"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JPriceIndex();
    }

    public boolean actionSave() {
      boolean ret = super.actionSave();
      // The cast relies on absPresentationObject being the JPriceIndex built by
      // createPresentationObject. The null check skips the follow-up when no form exists.
      if(ret && absPresentationObject !=null){
        absPresentationObject.setExternalDataChanged(true);
        ((JPriceIndex)absPresentationObject).refreshActualPrices();
      }

      return ret;
    }

  }
}
