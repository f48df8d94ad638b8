/*
 * Lists the serial-port configurations of the parent workstation and lets the user add, modify and
 * delete them. getCollection loads rows by the parent's ID and returns null when the parent is
 * missing or not yet stored. deleteRecord removes a record on the server by ID. Rows open in a
 * JDataEntryDialog that holds a JComportConfiguration, and five columns show port, device, sort
 * device number, rows and boxes per row.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The serial ports of a workstation and the devices on them; a row opens JComportConfiguration.
 */
public class ComportConfigurationTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

    public ComportConfigurationTable(JABSPresentationObject parentDataEntryForm) {
        super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
        res = ABSResourceBundle.getBundle("Workstation_Res");
        setTitle(res.getString("tabComPorts"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDelFromDatabase(true);
        setDisplayCounterInStatusBar(false);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // A workstation with an ID of 0 or less has not been stored and has no saved ports, so no
        // query is made.
        if (getParentObject() == null || getParentObject().getID() <= 0) {
            return null;
        }
        return ProxyAppServer.getInstance().getConfigurationMgr().genericLoadAll(getParentObject().getID(),
                ComportConfiguration.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getConfigurationMgr().genericDelete(id, ComportConfiguration.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog edits rows of this table's model through a JComportConfiguration form.
        return new JDataEntryDialog(getAccessLevel(), tableModel, true) {
            protected JABSPresentationObject createPresentationObject() {
                return new JComportConfiguration();
            }
        };
    }

    protected IABSTableModel initTableModel() {
        final ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
        return new ABSPOTableModel() {
            public int getColumnCount() {
                return 5;
            }

            public String getColumnName(int col) {
                // The key order must match the columns in getValueAt.
                String[] keys = {"lblComport_Text", "colSerialDevice", "colSortDeviceNumber", "colSortRows", "colSortBoxesPerRow"};
                return res.getString(keys[col]);
            }

            public Object getValueAt(int row, int col) {
                ComportConfiguration cc = (ComportConfiguration) getObjectAt(row);
                switch (col) {
                case 0:
                    return cc.getComport();
                case 1:
                    // Joins the device type and brand with a space, so type X and brand Y give "X
                    // Y". A row with no device shows a blank cell.
                    return cc.getSerialDevice() == null ? null : cc.getSerialDevice().getDevicetype() + " " + cc.getSerialDevice().getBrandtype();
                case 2:
                    return cc.getSortDeviceNumber();
                case 3:
                    return cc.getSortRows();
                // Every index past 3 falls here, so column 4 shows boxes per row.
                default:
                    return cc.getSortBoxesPerRow();
                }
            }
        };
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        for (int i = 0; i < 5; i++) {
            // Column 1, the device text, is 150 pixels wide, and the other four columns are 70.
            tcm.addColumn(new TableColumn(i, i == 1 ? 150 : 70));
        }
        return tcm;
    }
}
