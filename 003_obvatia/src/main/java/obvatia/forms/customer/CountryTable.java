/*
 * Shows Country records in a table panel and connects the inherited panel's hooks to the customer
 * manager on the application server. The constructor sets the localized title and then calls
 * populate(). The overrides supply the table model, the column layout, the fetch of all Country
 * objects matching a SelectionCriteria, deletion by id, and a CountryDialog for entry. Each server
 * call goes through the ProxyAppServer singleton and passes Country.class, which tells the generic
 * manager methods what type to handle.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Country;
import obvatia.models.customer.CountryTableModel;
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

public class CountryTable extends JABSTablePanel 

{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Country_Res");
	
	public CountryTable(Frame parent) 
	{
		super(true, 111);
		setTitle(res.getString("titleCountries"));
		populate();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog receives this panel's own tableModel and its current access level.
		return new CountryDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id,Country.class);
	}

	protected IABSTableModel initTableModel()
	{
		return new CountryTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Each TableColumn pairs a model index with a preferred width. This gives six columns in
        // model order: index 0 is 60 wide, indexes 1 to 4 are 80 each, and index 5 is 100.
        tcm.addColumn(new TableColumn(0, 60));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(5, 100));

		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Country.class);
	}
}
