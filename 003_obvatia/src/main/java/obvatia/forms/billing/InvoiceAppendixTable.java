/*
 * Lists the invoice appendixes that the billing manager returns and lets the user add, edit and
 * delete them. Editing goes through an InvoiceAppendixDialog showing a JInvoiceAppendix form, and
 * a delete removes the record on the server by its ID.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.models.billing.InvoiceAppendixTableModel;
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

/**
 * Table panel of the invoice appendixes, loaded at construction time.
 */
public class InvoiceAppendixTable extends JABSTablePanel
{

	ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceAppendix_Res");

	public InvoiceAppendixTable(Frame parent)
	{
		super(true, 111);
		setTitle(res.getString("titleInvoiceAppendixes"));
		// Loads the rows at once, so the table is filled as soon as it is built.
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new InvoiceAppendixDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, InvoiceAppendix.class);
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new InvoiceAppendixTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Shows seven model columns; model column 6 sits between 3 and 4, so the visible order is
		// 0, 1, 2, 3, 6, 4, 5, each with the width given beside it.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(3, 200));
		tcm.addColumn(new TableColumn(6, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 130));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// Reads the appendixes matching the table's criteria from the billing manager.
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceAppendix.class);
	}

	/**
	 * Edit dialog for one appendix, working on this table's model.
	 */
	public class InvoiceAppendixDialog extends JDataEntryDialog
	{

		public InvoiceAppendixDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleInvoiceAppendix"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject()
		{
			return new JInvoiceAppendix();
		}
	}
}
