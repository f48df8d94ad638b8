/*
 * Shows Currency records in a table panel backed by the customer manager on the application
 * server. The constructor sets the localized title and then calls populate(). The overrides
 * provide the table model, five fixed-width columns, the fetch of all Currency objects matching a
 * SelectionCriteria, deletion by id, and a CurrencyDialog that shares this panel's tableModel.
 * configureTable adds a renderer that shows column 2 as an amount.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.models.customer.CurrencyTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CurrencyTable extends JABSTablePanel 
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Currency_Res");
	
	public CurrencyTable(Frame parent) 
    {
        super(true, 111);
		setTitle(res.getString("titleCurrency"));
		populate();
	}

    
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new CurrencyDialog(getAccessLevel(), tableModel);
	}


	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id,Currency.class);
	}
	

	protected IABSTableModel initTableModel()
	{
		return new CurrencyTableModel();
	}

	
	protected TableColumnModel initTableColumnModel()
	{
        TableColumnModel tcm = new DefaultTableColumnModel();

		// Columns in model order have preferred widths 60, 300, 100, 60 and 80. Index 2, at 100
		// wide, is the column configureTable gives an amount renderer.
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 300));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 80));

		return tcm;
	}

	
	protected void configureTable() 
	{
		// The renderer is set to 8 fraction digits, so every value in column 2 is formatted with
		// that precision.
		AmountCellRenderer renderer = new AmountCellRenderer();
		renderer.setFractionDigits(8);
		table.setCellRenderer(2, renderer);
	}
	
	
	public Collection getCollection(SelectionCriteria sc) throws Exception 
	{
		return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Currency.class);
	}
}
