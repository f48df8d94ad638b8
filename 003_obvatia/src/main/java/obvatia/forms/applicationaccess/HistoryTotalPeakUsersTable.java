/*
 * Shows a read-only history of peak user counts, starting from a date picked in the toolbar and
 * fetched from the configuration manager. Changing the date reloads the table through populate and
 * getCollection. No data entry dialog is created, and deleteRecord does nothing.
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class HistoryTotalPeakUsersTable extends JABSTablePanel implements ActionListener, DateChangeListener {
	
	ABSResourceBundle res;

	private JLabel lblShowFrom;

	private JABSDateField dfShowFrom;

	public HistoryTotalPeakUsersTable() {
		super(false, 64);
		// Here and in createAddToolPanel the bundle is loaded only while res is still null, so
		// whichever runs first loads it.
		if (res == null) {
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");
		}
		
		setTitle(res.getString("secondTabTitle1"));
		// If the date field is empty, this first load gets null from getCollection.
		populate();
	}

	@Override
	protected void createAddToolPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");
		}
		
		lblShowFrom = new JLabel();
		
		addToolPanel = new JPanel();
		
		lblShowFrom.setText(res.getString("lblShowFrom_Text"));

		dfShowFrom = new JABSDateField();
		// Every date change reloads the table through dateChanged.
		dfShowFrom.addDateChangeListener(this);

		lblShowFrom.setLabelFor(dfShowFrom);
		addToolPanel.add(lblShowFrom);
		addToolPanel.add(dfShowFrom);
	}

	@Override
	public void dateChanged(DateChangeEvent event) {
		populate();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		populate();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		try {
			Date dateFrom = dfShowFrom.getSQLDate();
			// With no date there is no server call, and the result is null.
			if (dateFrom == null) {
				return null;
			}
			// The server takes the start date as a long, converted by ABSUtil.fromDateToLong.
			return ProxyAppServer.getInstance().getConfigurationMgr().getHistoryPeakUsers(
					ABSUtil.fromDateToLong(dateFrom));
		} catch (Exception e) {
			// Errors are reported here and also end in a null result.
			ExceptionHandler.handle(e);
		}
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new PeakUsersTableModel(2);
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		final TableColumnModel tcm = new DefaultTableColumnModel();

		// Five columns: the first is 118 pixels wide and the other four are 120.
		tcm.addColumn(new TableColumn(0, 118));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 120));
		tcm.addColumn(new TableColumn(4, 120));

		return tcm;
	}
}
