/*
 * Table panel for local print server records. Rows come from the scan manager's generic get-all
 * call, and deletes go through the same manager's generic delete. Adds and edits open the nested
 * dialog, whose form is a JLocalPrintServer. The base panel drives loading, selection and the
 * dialog life cycle; this class supplies the data source, delete action, table model, column
 * widths and dialog factory. The constructor calls populate() once the title is set, so the first
 * load happens during construction.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.models.applicationaccess.LocalPrintServerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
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

public class LocalPrintServerTable extends JABSTablePanel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("LocalPrintServer_Res");
	
	public LocalPrintServerTable(Frame f)
	{
		super(true,111);
		setTitle(res.getString("titleLocalPrintServers"));
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception
	{
		return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, LocalPrintServer.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getScanMgr().genericDelete(id, LocalPrintServer.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog gets the same tableModel field that this panel displays.
		return new LocalPrintServerDialog(getAccessLevel(), tableModel);
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new LocalPrintServerTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		// There are eight columns with preferred pixel widths. Each TableColumn's first argument
		// is a model column index, so these must match the columns LocalPrintServerTableModel
		// reports.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 125));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 125));
		tcm.addColumn(new TableColumn(6, 125));
		tcm.addColumn(new TableColumn(7, 175));
	
		return tcm;
	}
	
	public class LocalPrintServerDialog extends JDataEntryDialog
	{
		public LocalPrintServerDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel,true);
			setTitleForm(res.getString("titleLocalPrintServer"));
		}

		@Override
		protected JABSPresentationObjectGeneric<LocalPrintServer> createPresentationObject()
		{
			return new JLocalPrintServer();
		}
	}
}
