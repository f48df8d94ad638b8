/*
 * Shows one client's item scans, which can only be viewed here: rows cannot be edited and
 * deleteRecord does nothing. The header holds a two-option radio group and a "from" date field.
 * ShowFilterChangeListener reacts to the group: option 1 disables the date field, clears fromDate
 * and reloads, and option 2 enables the field and sets it to today. dateChanged rejects a date
 * later than now, or stores it in fromDate and reloads. getCollection adds a SCANTIMESTAMP
 * condition only while fromDate is set, then asks the PWB manager for the scans of clientID.
 */
package obvatia.forms.pwb;

import obvatia.models.pwb.ClientSpecialScansTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ClientSpecialScansTable extends JABSTablePanel  implements DateChangeListener{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

    /**
     * -1 until setClientID is called; getCollection passes it to the server as it is.
     */
    private long clientID = -1;

    /**
     * Null means no date condition is added in getCollection.
     */
    private java.sql.Date fromDate = null;

    private JLabel lblShowFrom;
    ABSRBBtnGroup rbShowFilter;
    private JABSDateField dfShowFrom;

    public ClientSpecialScansTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 96);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        res = ABSResourceBundle.getBundle("Client_Res");
        setTitle( res.getString("titleSpecialScansPerClient"));
        setDelFromDatabase(false);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDisplayCounterInStatusBar(false);
        setParentPresentationObject(parentDataEntryForm);

    }

    protected void createHeaderPanel() {
        // res gets its field initializer only after the superclass constructor returns, so this
        // guard covers a call that comes before then.
        if (res == null) {
            res = ABSResourceBundle.getBundle("Client_Res");
        }
        headerPanel = new JPanel();

        lblShowFrom = new JLabel();
        lblShowFrom.setText(res.getString("lblShowSpecialScans"));
        dfShowFrom = new JABSDateField();
        dfShowFrom.addDateChangeListener(this);
        lblShowFrom.setLabelFor(dfShowFrom);

        // The group gets option values 1 and 2 from ShowFilterRBBtnGroup; the listener switches on
        // these values.
        rbShowFilter = (new ShowFilterRBBtnGroup()).createABSRBBtnGroup();
        rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());

        ABSGridBagPanel gbLabels = new ABSGridBagPanel();
        gbLabels.addFilledComponent(lblShowFrom, 1, 1);
        gbLabels.addComponent(rbShowFilter.getRBButton(1), 1, 2);
        gbLabels.addComponent(rbShowFilter.getRBButton(2), 1, 3);
        gbLabels.addFilledComponent(dfShowFrom, 1, 4);

        headerPanel.setLayout(new java.awt.BorderLayout());
        headerPanel.add(gbLabels, BorderLayout.WEST);

    }

    /**
     * Uses rbShowFilter, so createHeaderPanel must already have run; selecting value 1 switches
     * back to the unfiltered view for the new client.
     */
    public void setClientID(long clientID) {
        this.clientID = clientID;
        rbShowFilter.setSelectedValue(1);
    }

    public void setFromDate(java.sql.Date fromDate) {
        this.fromDate = fromDate;
    }

    public void dateChanged(DateChangeEvent e) {
        java.util.Date currentDate = new java.util.Date(System.currentTimeMillis());
        // When the chosen date compares greater than the current time, the error is shown and the
        // method returns, leaving fromDate and the rows unchanged.
        if (ABSUtil.compareSQLDates(dfShowFrom.getSQLDate(), currentDate)>0) {
	        JOptionPane.showMessageDialog(this,
	                res.getString("msgFromScanDate"),
	                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	        return;
	    }
        setFromDate(dfShowFrom.getSQLDate());
        populate();
    }

    /**
     * Returns no dialog, so there is no data-entry form for these rows.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    protected IABSTableModel initTableModel() {
        IABSTableModel model = new ClientSpecialScansTableModel();
        return model;
    }

    protected TableColumnModel initTableColumnModel() {
        // Nine columns, mapped to model indexes 0 to 8, each 100 pixels wide.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(8, 100));

        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        if (fromDate != null) {
            // A null criteria object is replaced by a new one so that the date condition is not
            // lost.
            if (sc == null) {
                sc = new SelectionCriteria();
            }
            sc.addCondition("SCANTIMESTAMP", 4, fromDate, 9);
        }
        return ProxyAppServer.getInstance().getPWBMgr().getResidentialItemScansForClient(sc, clientID);
    }

    public void deleteRecord(long myID) throws Exception {

    }

    private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * This is the inner class's own bundle, shadowing the outer one; it is set before the
         * constructor body runs, so the option texts can use it.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

        ShowFilterRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbNot_yet_Invoiced");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbAll_from_Scan_Date");
        }
    }

    private class ShowFilterChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts only to events from rbShowFilter, ignoring other property changes on the
            // group.
            if (evt.getSource() == rbShowFilter) {
                switch (rbShowFilter.getSelectedValue()) {
                case 1:
                    dfShowFrom.setEnabled(false);
                    setFromDate(null);
                    populate();
                    break;
                // Does not call populate itself; only dateChanged reloads with a date filter,
                // after its date check.
                case 2:
                    dfShowFrom.setEnabled(true);
                    dfShowFrom.setDate(new java.sql.Date(System.currentTimeMillis()));
                    break;
                }
            }
        }
    }
}
