/*
 * Table of peak user counts for one application server from a chosen start date. The tool panel
 * holds a server combo box and a date field, and changing either one calls populate, which asks
 * getCollection for rows. getCollection returns null until both a server and a date are set, and
 * it ignores the selection criteria it receives.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.models.applicationaccess.PeakUsersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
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

public class ServerTotalPeakUsersTable extends JABSTablePanel
        implements ActionListener, DateChangeListener {

	/**
	 * res has no initializer, so whichever of the constructor and createAddToolPanel runs first
	 * loads the bundle, and a value loaded before the constructor body runs is kept.
	 */
	ABSResourceBundle res;

    private JLabel lblAppServer;
	private ApplicationServerComboBox cmbAppServer;
	private JLabel lblShowFrom;
	private JABSDateField dfShowFrom;

    public ServerTotalPeakUsersTable(){
		super(false, 64);
		if (res == null)
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");
        setTitle(res.getString("thirdTabTitle1"));
        // Loads rows right away; getCollection returns null while the server combo has no
        // selection or the date field is empty.
        populate();
    }

    protected void createAddToolPanel(){
		if (res == null)
			res = ABSResourceBundle.getBundle("LicenseInfo_Res");

		addToolPanel = new JPanel();
		lblAppServer = new JLabel();
		lblAppServer.setText(res.getString("lblAppServer_Text"));
        cmbAppServer = ApplicationServerComboBox.createComboBox();
        // This panel listens to both controls, so each server choice (actionPerformed) or date
        // change (dateChanged) reloads the table.
        cmbAppServer.addActionListener(this);
        cmbAppServer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblAppServer.setLabelFor(cmbAppServer);
		addToolPanel.add(lblAppServer);
		addToolPanel.add(cmbAppServer);

		lblShowFrom = new JLabel();
		lblShowFrom.setText(res.getString("lblShowFrom_Text"));
		dfShowFrom = new JABSDateField();
		dfShowFrom.addDateChangeListener(this);
		lblShowFrom.setLabelFor(dfShowFrom);
		addToolPanel.add(lblShowFrom);
		addToolPanel.add(dfShowFrom);
    }

	public void dateChanged(DateChangeEvent event) { populate(); }

	public void actionPerformed(ActionEvent e) { populate(); }

	public Collection getCollection(SelectionCriteria conditions) throws Exception{
        try{
            if(cmbAppServer.getSelectedIndex() < 0)
                return null;
            ApplicationServer as =
                    (ApplicationServer)cmbAppServer.getSelectedItem();
            // getSQLDate gives null while the field is empty. Otherwise the date goes to the
            // server as a long from ABSUtil.fromDateToLong, together with the server name and
            // port.
            Date dateFrom = dfShowFrom.getSQLDate();
            if(dateFrom == null)
                return null;
            return ProxyAppServer.getInstance().getConfigurationMgr()
                .getPeakUsers(as.getServerName(), as.getServerPort(),ABSUtil.fromDateToLong(dateFrom));
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
        return null;
    }

    public void deleteRecord(long id) throws Exception {

    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    protected IABSTableModel initTableModel() {
        return new PeakUsersTableModel(3);
    }

    /**
     * Five columns mapped to model columns 0 to 4; the first is 118 wide and the rest are 120
     * wide.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 118));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 120));
		tcm.addColumn(new TableColumn(4, 120));

		return tcm;
    }
}
