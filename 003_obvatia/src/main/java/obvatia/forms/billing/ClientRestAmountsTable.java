/*
 * Variant of the excess-amount table meant to sit inside a parent data-entry form. It lists the
 * invoice headers linked to the customer of the parent's InvoiceLineExcessAmount. Selection is
 * limited to one row, and the generate button is hidden. Its details dialog opens an invoice
 * header form whose load also attaches the header's excess line. getSelectedCustomers in the base
 * class detects this type and reads the customer from the parent.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientRestAmountsTable extends ClientExcessAmountsTable {

  public ClientRestAmountsTable(JABSPresentationObject parentDataEntryForm) {
    // The base constructor never uses its frame, so null is passed. The base constructor's
    // populate runs before the parent is set here, so that first load adds no customer condition.
    super(null);
    // The inherited setAccessLevel stores level 1 whatever the parent's level is.
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
    this.setPreferredSize(new Dimension(800, 600));
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    btnGenerateInvoice.setVisible(false);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new ClientRestAmountsDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel() {
    return new ClientRestAmountsTableModel();
  }

  /**
   * A null criteria object is replaced by an empty one. The customer-link condition is added only
   * when the parent, its object and that object's invoice customer are all present; otherwise the
   * call runs with the criteria as given.
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    if (conditions == null) {
      conditions = new SelectionCriteria();
    }

    if (getParentPresentationObject() != null
        && getParentPresentationObject().getObject() != null
        && ( (InvoiceLineExcessAmount)getParentPresentationObject().getObject()).getInvoiceCustomer() != null) {
      conditions.addCondition("invoicecustomer_link_id", 1,
                              Long.valueOf(( (InvoiceLineExcessAmount)getParentPresentationObject().getObject()).
                                       getInvoiceCustomer().getID()),
                              9);
    }
      return ProxyAppServer.getInstance().getBillingMgr().
        getCollectionForClientRestExcessAmounts(conditions);
  }

  public void deleteRecord(long id) {
  }

  /**
   * Only the first five of the model's 13 columns are shown: client number, client name, invoice
   * number, date and excess amount.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 90));
    tcm.addColumn(new TableColumn(1, 220));
    tcm.addColumn(new TableColumn(2, 100));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 100));
    return tcm;
  }

  private class ClientRestAmountsDialog extends JDataEntryDialog {
    ABSResourceBundle res;

    public ClientRestAmountsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, true);
      // res has no initializer, so the bundle is loaded here before the title is set.
      if (res == null) {
        res = ABSResourceBundle.getBundle("ClientExcessAmounts_Res");
      }
      setTitleForm(res.getString("InvoiceTitle"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JMaintainInvoiceHeader(this){
        // Loads the header, attaches its excess line by header ID and, when a line exists, copies
        // the line's adjustment price into the header's line sum before the DTO objects are set.
        public PersistentObject load(long id) throws Exception {
            InvoiceHeader po = (InvoiceHeader)ProxyAppServer.getInstance().getBillingMgr().getInvoiceHeader(id);
            po.setInvoicelineExcess(ProxyAppServer.getInstance().getBillingMgr().
                                    getInvoiceLineExcessAmountDummy(po.getID()));
            if( po.getInvoicelineExcess() != null )
              po.setSumInvoiceLineAmounts(po.getInvoicelineExcess().getAdjustmentPrice());
            po = setDTOObjects(po);
          return po;
        }
      } ;
    }
  }
}
