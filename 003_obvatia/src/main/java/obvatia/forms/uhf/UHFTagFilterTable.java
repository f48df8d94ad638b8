/*
 * Lists UHF tag filters in a table panel whose rows are loaded and deleted through the application
 * access manager, not the scan manager used by the concentrator and status tables. Filters are
 * added or edited through UHFTagFilterDialog.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.models.uhf.UHFTagFilterTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UHFTagFilterTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("UHFTagFilter_Res");
	
	public UHFTagFilterTable(Frame f)
	{
	    super(true, 127);
	    setTitle(res.getString("titleUHFTagFilter"));
	    populate();
	}
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// Passes this panel's access level and tableModel to the dialog.
		return new UHFTagFilterDialog(getAccessLevel(), tableModel);
	}
	
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, UHFTagFilter.class);
	}
	
	 protected IABSTableModel initTableModel()
	 {
	    return new UHFTagFilterTableModel();
	 }
	
	protected TableColumnModel initTableColumnModel()
	{
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    // Three columns for model indexes 0 to 2, with initial widths 200, 200 and 100.
	    tcm.addColumn(new TableColumn(0,200)); 
	    tcm.addColumn(new TableColumn(1,200)); 
	    tcm.addColumn(new TableColumn(2,100)); 
	     
	    return tcm;
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		return ProxyAppServer.getInstance().getApplicationAccessMgr().
	    	genericGetAll(conditions, UHFTagFilter.class);
	}
}
