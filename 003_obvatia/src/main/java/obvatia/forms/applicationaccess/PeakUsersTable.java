/*
 * Read-only panel showing peak user counts from the configuration manager. It listens for both
 * action and date-change events and repopulates on either. The fetch itself takes no input from
 * the selection criteria or from this panel's fields. The delete and data-entry hooks are no-ops,
 * and the constructor's populate() does the first load.
 */
package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.PeakUsersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PeakUsersTable extends JABSTablePanel implements ActionListener, DateChangeListener
{
	/**
	 * This has no initialiser, so it is loaded on demand in the constructor and keeps any value
	 * set earlier.
	 */
	ABSResourceBundle res;
	
	private JLabel lblAppServer;
	private ApplicationServerComboBox cmbAppServer;
	
	private JLabel lblShowFrom;
	private JABSDateField dfShowFrom;
	
	public PeakUsersTable()
	{
		super(false, 64);
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");
		}
		
		setTitle(res.getString("titlePeak_Users"));
		
		populate();
	}

	@Override
	public void dateChanged(DateChangeEvent event)
	{
		this.populate();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		this.populate();
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		Collection data;
		try
		{
			// On failure the error is handled through ExceptionHandler and null is returned
			// instead of the exception propagating.
			data = ProxyAppServer.getInstance().getConfigurationMgr().getActualPeakUsers();		
		} 
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
			data = null;
		}
		
		return data;
	}
	
	@Override
	public void deleteRecord(long id) throws Exception
	{
		// no modifications allowed
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// no modifications allowed
		return null;
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new PeakUsersTableModel(0);
	}
	
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 308));
		tcm.addColumn(new TableColumn(1, 145));
		tcm.addColumn(new TableColumn(2, 140));

		return tcm;
	}
}
