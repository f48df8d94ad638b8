/*
 * Table panel listing transaction types from the scan manager in two columns and opening an edit
 * dialog for a row. The constructor sets the title and fills the table at once with no selection
 * criteria, through getCollection(). The edit dialog shares the panel's table model, and on a
 * successful close it repopulates the panel and reselects the row that was selected before.
 */
package obvatia.forms.scan;

import obvatia.models.scan.TransactionTypeTableModel;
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

public class TransactionTypeTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("TransactionType_Res");
	
	public TransactionTypeTable(Frame parent) 
	{
		super(true, 98);
		this.setTitle(res.getString("titleTransactionType1"));
		populate(null);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		return ProxyAppServer.getInstance().getScanMgr().getAllTransactionTypes(conditions);
	}
	
	public void deleteRecord(long id) throws Exception
	{
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{	
		// The dialog uses this panel's access level and table model, so edits act on the same rows
		// the panel shows.
		return new TransactionTypeDialog(getAccessLevel(), tableModel);
	}
	
	protected IABSTableModel initTableModel()
	{
		return new TransactionTypeTableModel();
	}
	
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Shows model columns 0 and 1 at preferred widths of 50 and 250 pixels.
		tcm.addColumn(new TableColumn( 0, 50 ));
		tcm.addColumn(new TableColumn( 1, 250 ));
			
		return tcm; 
	}

	private class TransactionTypeDialog extends JDataEntryDialog
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("TransactionType_Res");
	
		public TransactionTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception 
		{
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titleTransactionType"));
		}
	
	
		protected JABSPresentationObject createPresentationObject() 
		{
			return new JTransactionType();
		}
		
		public boolean actionClose()
		{
			// The selected row index is captured before closing because repopulating the table can
			// change the selection.
			int row = table.getSelectedRow();
			boolean ret = super.actionClose();
			
			// The panel reloads only when the base close reports success.
			if(ret)
				tablePanel.populate();
				
			// The row is reselected by index, not by record, so after a reload it marks whichever
			// record now sits at that index.
			table.setRowSelectionInterval(row, row);
			
			return ret;
		}
		
			
	}
}
