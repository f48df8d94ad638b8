/*
 * Child table panel that lists the activities attached to one postal code inside a parent
 * data-entry form. It takes its access level and parent from that form and loads rows by the
 * parent PostalCode's ID through the customer manager. It deletes the selected row's object as a
 * child record. The nested dialog hosts a JActivityPerPostalCode form over the same table model.
 * populate lets the parent push an already loaded list straight into the child table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.PostalCode;
import obvatia.bl.customer.PostalCodeActivities;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ActivityPerPostalCodeTable extends JABSTablePanel {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("ActivityPerPostalCode_Res");
  public ActivityPerPostalCodeTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 103);

    setTitle(res.getString("titleActivitesPerPostalCode"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm);
    setDisplayCounterInStatusBar(false);
  }
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new ActivityPerPostalCodeDialog(getAccessLevel(), tableModel);
  }
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // getParentObject must return a PostalCode, or this cast fails; its ID selects which
    // activities are loaded.
    long parentID = ( (PostalCode)getParentObject()).getID();
    ArrayList collection = ProxyAppServer.getInstance().getCustomerMgr().genericLoadAll(parentID,
        PostalCodeActivities.class);
    return collection;
  }
  /**
   * The record deleted is the one in the currently selected table row. The view index is converted
   * to a model index first, so the view's row order cannot cause the wrong object to be deleted.
   */
  public void deleteRecord(long id) throws Exception {
    PostalCodeActivities ac = new PostalCodeActivities();
    ac.setPostalCode((PostalCode)getParentObject());
    // take the object from the table model, not from the database
    int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
   ac = (PostalCodeActivities)tableModel.getObjectAt(row);
    ProxyAppServer.getInstance().getCustomerMgr().genericChildDelete(ac,PostalCodeActivities.class);
  }
  private class ActivityPerPostalCodeDialog extends JDataEntryDialog {
    public ActivityPerPostalCodeDialog(int accessLevel, IABSTableModel myModel)  throws
        Exception                     {
      super(accessLevel, myModel, true);
      setTitleForm(res.getString("titleActivitesPerPostalCode"));
    }
    protected JABSPresentationObject createPresentationObject() {
      JActivityPerPostalCode jActivityPerPostalCode = new JActivityPerPostalCode();
      return jActivityPerPostalCode;
    }
  }
  protected IABSTableModel initTableModel() {
    return new ActivityPerPostalCodeTableModel();
  }
  /**
   * Five columns bound to model indexes 0 to 4, with these pixel widths as their starting sizes.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 150));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 85));
    return tcm;
  }
  public void populate(ArrayList data) {
    // may be called before the field initializers have run
    if (res == null)  {
      res = ABSResourceBundle.getBundle("ActivityPerPostalCode_Res");
    }
    // Requires tableModel to be an ABSPOChildTableModel. The list is used as given, unlike
    // getCollection, which queries the customer manager.
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
    poChildTM.populate(data);
  }
}
