/*
 * Holds the user groups allowed for a price list, filled by the caller instead of a database
 * query: populate copies a given list into the child table model. Rows are added through an
 * AvailableUserGroupsPerPriceList dialog. Several rows can be deleted at once, and each deletion
 * marks the parent form as changed. The grid shows two model columns, group and description.
 */
package obvatia.forms.customer;

import obvatia.models.customer.UserGroupsPerPriceListTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Defines the table, used to hold the Usergroups table where the current pricelist is allowed to appear
 *
 */

public class UserGroupsPerPriceListTable extends JABSTablePanel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

  public UserGroupsPerPriceListTable(JABSPresentationObject parentDataEntryForm)
  {
    super(false, 101);

    setTitle(res.getString("titleAllowedUserGroups"));

    if (parentDataEntryForm != null)
    {
      setAccessLevel(parentDataEntryForm.getAccessLevel());
    }

    // Together with the empty deleteRecord, this keeps row removal inside the table model until
    // the parent form saves.
    setDelFromDatabase(false);

    setParentPresentationObject(parentDataEntryForm);




    this.table.setRowSelectionAllowed(true);
    this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }


  public void populate(ArrayList al)
  {
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) this.tableModel;
    // A null or empty list leaves the current rows as they are.
    if (al != null && !al.isEmpty())
    {
      // Copies the elements into a new list so the model does not share the caller's list object.
      // The element objects themselves are the same.
      ArrayList newData = new ArrayList(al.size());
      Iterator it = al.iterator();
      while (it.hasNext())
      {
        newData.add(it.next());
      }
      poChildTM.setDataArrayDBSensitive(newData);
    }
  }


  @Override
  public Collection getCollection(SelectionCriteria conditions) throws Exception
  {
    // not needed for now
    // instead arraylist passed to tablemodel from caller
    return null;
  }


  @Override
  public void deleteRecord(long id) throws Exception
  {

  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    // The dialog receives this panel and the current access level, so additions follow the same
    // access level as the table.
    return new AvailableUserGroupsPerPriceList(getAccessLevel(), this, false);
  }


  @Override
  protected IABSTableModel initTableModel()
  {
    return new UserGroupsPerPriceListTableModel();
  }

  @Override
  public boolean isAllowedDeleteMultipleRows()
  {
    return true;
  }



  @Override
  protected void actionsAfterDelete()
  {
    // Relies on the parent passed to the constructor; with a null parent this call throws
    // NullPointerException.
    getParentPresentationObject().setSomethingChanged(true);
  }

  @Override
  public void actionRefreshGrid()
  {

  }



  @Override
  protected TableColumnModel initTableColumnModel()
  {
    // Model index 0 is shown at width 80 and index 1 at width 200.
    TableColumnModel tcm = new DefaultTableColumnModel();

//    0 - user group
    tcm.addColumn(new TableColumn(0, 80));
//    1 - user group description
    tcm.addColumn(new TableColumn(1, 200));


    return tcm;
  }
}
