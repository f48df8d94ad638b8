package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.models.billing.InvoiceLineTypeTableModel;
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
 * Table panel of the invoice line types. The types are a fixed catalogue, so a row is only modified (its description,
 * tax and turnover group, special charges and sub types), never added or deleted.
 */
public class InvoiceLineTypeTable extends JABSTablePanel
{

	ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceLineType_Res");

	public InvoiceLineTypeTable(Frame parent)
	{
		super(true, 98);
		setTitle(res.getString("titleInvoice_Line_Types"));
		populate();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new InvoiceLineTypeDialog(getAccessLevel(), tableModel);
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, InvoiceLineType.class);
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new InvoiceLineTypeTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The model hides its ID, so the grid's columns start at the type; those that the model does not show for the
		// plant's settings (turnover group, tax type, EAN) are left out.
		int[] widths = { 50, 250, 60, 250, 80, 200, 80, 200, 100, 130, 100, 80, 150 };
		for (int col = 0; col < widths.length; col++)
			if (tableModel.isColumnSuposeToShow(col))
				tcm.addColumn(new TableColumn(col, widths[col]));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceLineType.class);
	}

	public class InvoiceLineTypeDialog extends JDataEntryDialog
	{

		public InvoiceLineTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleInvoice_Line_Type"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject()
		{
			return new JInvoiceLineType();
		}
	}
}
