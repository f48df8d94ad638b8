/*
 * Shows every first delivery scheme in a four-column grid and opens FirstDeliverySchemeDialog on
 * the shared table model to edit them. Rows are loaded as soon as the panel is built. Fetching and
 * deleting both go through the customer manager on the application server proxy.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.models.customer.FirstDeliverySchemeTableModel;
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

public class FirstDeliverySchemeTable extends JABSTablePanel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");
	public FirstDeliverySchemeTable(Frame parent)  
	{
		super(true,103);
		setTitle(res.getString("titleFirstDeliveryScheme"));
		// Loads the rows here, so the data is fetched while the panel is being constructed rather
		// than later.
		populate();
	}
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{	
		return new FirstDeliverySchemeDialog(getAccessLevel(),tableModel);
	}
	protected IABSTableModel initTableModel() 
	{
		return new FirstDeliverySchemeTableModel();
	}
	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();			
		tcm.addColumn(new TableColumn(0,75));
		tcm.addColumn(new TableColumn(1,300));
		tcm.addColumn(new TableColumn(2,75));
		tcm.addColumn(new TableColumn(3,75));
		return tcm;
	}
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		// No parent filter is added, so the caller's criteria alone decides which schemes come
		// back.
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions,FirstDeliveryScheme.class);
	}
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id,FirstDeliveryScheme.class);
	}
}
