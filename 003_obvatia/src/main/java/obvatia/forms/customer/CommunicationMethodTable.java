/*
 * Lists communication methods in a table panel backed by the customer manager: getCollection loads
 * them, deleteRecord removes one by id, and CommunicationMethodDialog edits a record through the
 * shared tableModel. CommunicationMethodTableModel turns each CommunicationMethod into five cells
 * (code, current-language description, default flag, user name and timestamp), while
 * initTableColumnModel maps only model columns 0 to 2 onto visible columns. Both inner classes
 * read the enclosing table's resource bundle.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CommunicationMethod;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Gestion des méthodes de communication
 */
public final class CommunicationMethodTable extends POCodeMLDescriptionTable
{
  /**
   * Field initializers run only after the superclass constructor returns, so this bundle cannot
   * supply the title in the super call; the constructor passes an empty title and sets the real
   * one afterwards.
   */
  private ABSResourceBundle res = ABSResourceBundle.getBundle("CommunicationMethod_Res");

//------------------------------------------------------------------------------
  public CommunicationMethodTable(Frame parent)
  { super(parent, ""); setTitle(res.getString("titleCommunication_methods")); }

//------------------------------------------------------------------------------
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  { return new CommunicationMethodDialog(getAccessLevel(), tableModel); }

//------------------------------------------------------------------------------
  public void deleteRecord(long id) throws Exception
  { ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, CommunicationMethod.class); }

//------------------------------------------------------------------------------
  public Collection getCollection(SelectionCriteria sc) throws Exception
  { return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, CommunicationMethod.class); }

//------------------------------------------------------------------------------
  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Widths are 100, 400 and 75 for code, description and default; the user and timestamp columns
    // that the model also offers get no column here.
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 400));
    tcm.addColumn(new TableColumn(2, 75));
    return tcm;
  }

//------------------------------------------------------------------------------
  protected IABSTableModel initTableModel()
  { return new CommunicationMethodTableModel(); }

//------------------------------------------------------------------------------
  public class CommunicationMethodDialog extends JDataEntryDialog
  {
    /**
     * This dialog's own bundle field shadows the table's and, like it, is set only after
     * super(...) returns, which is why setTitleForm follows the super call.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CommunicationMethod_Res");
    public CommunicationMethodDialog(int accessLevel, IABSTableModel myModel) throws Exception
    { super(accessLevel, myModel); setTitleForm(res.getString("titleCommunication_method")); }

    protected JABSPresentationObject createPresentationObject()
    { return new JCommunicationMethod(); }

    public boolean saveCurrentRecord()
    {
      // The selected index is taken before saving because populate reloads the rows; afterwards
      // the same index is selected again whether or not the save succeeded.
      int row = table.getSelectedRow();
      boolean ret = super.saveCurrentRecord();
      if (ret)
        tablePanel.populate();

      table.setRowSelectionInterval(row, row);
      return ret;
    }
  }

//------------------------------------------------------------------------------
  public class CommunicationMethodTableModel extends ABSPOTableModel
  {
    /**
     * Five columns, though initTableColumnModel shows only the first three; getColumnName,
     * getColumnClass and getValueAt must stay in step for indices 0 to 4, and any other index
     * yields null from each of them.
     */
    public int getColumnCount()
    { return 5; }

    public String getColumnName(int col)
    {
      // res here is the enclosing table's field, which can still be null if this runs before that
      // table's field initializers, so it is loaded on demand.
      if (res == null)
        res = ABSResourceBundle.getBundle("CommunicationMethod_Res");

      switch (col)
      {
        case 0 : return res.getString("lblCode_Text");
        case 1 : return res.getString("lblDescription_Text");
        case 2 : return res.getString("lblDefault_Text");
        case 3 : return res.getString("System_user");
        case 4 : return res.getString("Timestamp");
      }
      return null;
    }

    public Class getColumnClass(int col)
    {
      switch (col)
      {
        case 0 : return StringAsNumber.class;
        case 1 : return String.class;
        case 2 : return Boolean.class;
        case 3 : return String.class;
        case 4 : return Timestamp.class;
      }
      return null;
    }

    public Object getValueAt(int row, int col)
    {
      CommunicationMethod cm = (CommunicationMethod) getObjectAt(row);
      if (cm==null)
      	return null;
      
      switch (col)
      {
        case 0 :
          return new StringAsNumber(cm.getCode());
          
        case 1 :
        	// A missing description for the current language surfaces as a NullPointerException
        	// and leaves the cell empty instead of propagating.
        	try
        	{
        		return cm.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        	}
        	catch (NullPointerException npe)
        	{ return null; }
          
        case 2 :
          return cm.isDefault();

        case 3 :
          return ProxyAppServer.getInstance().getSysUserName(cm.getSystemUserID());

        case 4 :
          return cm.getTimestamp();
      }
      return null;
    }
  }
}
