/*
 * Table panel that lists, adds, edits and deletes SIC codes. Rows come from the customer manager's
 * generic fetch for SicCode with the panel's selection criteria, deletions go to its generic
 * delete by id, and editing opens SicCodeDialog, which shows a JSicCode presentation over the same
 * table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SicCode;
import obvatia.models.customer.SicCodeTableModel;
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
* This class implements the task related to sic codes - adding, removing,
* deleting, modifying etc of the <code>SIC Codes</code>. <p>
* This class extends class <code>JABSTablePanel</code>. <p>
* It uses the resource bundle
* <code>SicCode_Res</code>. <p>
*
* @see JABSTablePanel
* @see SelectionCriteria
*/
public class SicCodeTable extends JABSTablePanel
{
	private ABSResourceBundle res =
		ABSResourceBundle.getBundle("SicCode_Res");

	public SicCodeTable(Frame parent)
	{
		super(true, 111);
		setTitle(res.getString("titleSicCodes"));
		// Loads the rows at once, so the table is filled when the constructor returns.
		populate();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog shares tableModel, so the records it edits are the ones the table shows.
		return new SicCodeDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getCustomerMgr().
			genericDelete(id, SicCode.class);
	}

	protected IABSTableModel initTableModel()
	{
		return new SicCodeTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		// Two columns: model column 0 at width 75 and model column 1 at width 300.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// The criteria are handed to the server unchanged.
		return ProxyAppServer.getInstance().getCustomerMgr().
			genericGetAll(sc, SicCode.class);
	}

	public class SicCodeDialog extends JDataEntryDialog
	{
		public SicCodeDialog(int accessLevel, IABSTableModel myModel)
			throws Exception
		{
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleSicCode"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
			return new JSicCode();
		}
	}
}
