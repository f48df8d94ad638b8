/*
 * Lists the workstations serviced by one local print server. Rows come from the configuration
 * manager, keyed by the ID of the parent print server. createDataEntryDialog returns null and
 * deleteRecord does nothing, so this panel only displays what the server returns.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.models.applicationaccess.WorkstationPerLocalPrintServerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkstationPerLocalPrintServerTable extends JABSTablePanel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("LocalPrintServer_Res");

	/**
	 * constructor
	 * 
	 * @param parentPresentationObject
	 */
	public WorkstationPerLocalPrintServerTable(JABSPresentationObjectGeneric<LocalPrintServer> parentPresentationObject)
	{
		super(false, 0);
		// getCollection reads the print server's ID from this parent, so the parent must be set
		// before any rows are loaded.
		setParentPresentationObject(parentPresentationObject);
		setTitle(res.getString("titleServicedWorkstations"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JABSTablePanel#createDataEntryDialog()
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JABSTablePanel#initTableModel()
	 */
	protected IABSTableModel initTableModel()
	{
		return new WorkstationPerLocalPrintServerTableModel();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		// The selection criteria are ignored, so the rows depend only on the parent print server's
		// ID.
		return ProxyAppServer.getInstance().getConfigurationMgr().getServicedWorkstations(getParentObject().getID());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JABSTablePanel#deleteRecord(long)
	 */
	public void deleteRecord(long recID) throws Exception
	{}

	/*
	 * (non-Javadoc)
	 * 
	 * @see JABSTablePanel#initTableColumnModel()
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();

		// The two columns map to model indexes 0 and 1 of
		// WorkstationPerLocalPrintServerTableModel, with widths 150 and 250.
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 250));

		return tcm;
	}

}
