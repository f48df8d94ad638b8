/*
 * Table panel for maintaining acquisition codes. It loads its rows through getCollection, which
 * asks the customer manager for all AcquisitionCode records that match the given
 * SelectionCriteria, and it deletes a row by id through the same manager. Editing goes through the
 * nested dialog, which hosts a JAcquisitionCode form and receives the panel's access level and
 * table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.AcquisitionCode;
import obvatia.models.customer.AcquisitionCodeTableModel;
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

public class AcquisitionCodeTable extends JABSTablePanel {
  private ABSResourceBundle res = ABSResourceBundle.getBundle(
      "AcquisitionCode_Res");

  public AcquisitionCodeTable(Frame f) {
    super(true, 111);
    setTitle(res.getString("titleAcquisitionCodes"));
    // The table is filled during construction, so the customer manager is queried as soon as the
    // panel is built.
    populate();
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return
        ProxyAppServer.getInstance().getCustomerMgr().
        genericGetAll(sc, AcquisitionCode.class);
  }

  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getCustomerMgr().
        genericDelete(id, AcquisitionCode.class);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new AcquisitionCodeDialog(getAccessLevel(), tableModel);
  }

  private class AcquisitionCodeDialog extends JDataEntryDialog {
    public AcquisitionCodeDialog(int accessLevel, IABSTableModel myModel) throws
        Exception {
      super(accessLevel, myModel);
      setTitleForm(res.getString("titleAcquisitionCode"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JAcquisitionCode();
    }

  }

  protected IABSTableModel initTableModel() {
    return new AcquisitionCodeTableModel();
  }

  /**
   * Four columns bound to model indexes 0 to 3, with these pixel widths as their starting sizes.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 181));
    tcm.addColumn(new TableColumn(2, 76));
    tcm.addColumn(new TableColumn(3, 150));
    return tcm;
  }

}
