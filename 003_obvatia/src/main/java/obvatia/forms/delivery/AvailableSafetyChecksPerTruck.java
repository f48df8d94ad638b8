/*
 * Lets the user pick which safety checks apply to the truck that is the parent object. The
 * available side lists all SafetyCheck records; the selected side is built from the parent table
 * rows not flagged 'D'. getCollectionSelected also remembers rows that carry a real last check
 * date in selectedArrayValues, and selectedObject2TableObject later turns each chosen SafetyCheck
 * into a SafetyCheckPerTruck. It reuses the ID, user and timestamp of the truck's existing record
 * and that remembered date. Dates only carry over when getCollectionSelected has run before the
 * conversion.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SafetyCheck;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class AvailableSafetyChecksPerTruck extends JABSAvailableOptions {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Truck_Res");

    JLabel lblTruck;
    JABSRedisplayField txtTruck;

    /**
     * Filled by getCollectionSelected and read by selectedObject2TableObject; null until the
     * former has run.
     */
    ArrayList selectedArrayValues;

    public AvailableSafetyChecksPerTruck(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel, false);
        setTitleForm(res.getString("title_Safety_Checks"));
        setTitleAvailable(res.getString("title_Available_Safety_Checks"));
        setTitleSelected(res.getString("title_Selected_Safety_Checks"));
    }

    public ArrayList getInitialCollectionAvailable() {
        ArrayList allData = new ArrayList();
        try {
            // Passing null with the class asks the billing manager for every SafetyCheck; on
            // failure the empty list is returned.
            allData = (ArrayList) (ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, SafetyCheck.class));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return allData;
    }

    protected IABSTableModel initTableModel() {
        // Two columns: the check's code and its description.
        return new DefaultAvailableTableModel() {

            @Override
            public Object getValueAt(int row, int col) {
                SafetyCheck sc = (SafetyCheck) getObjectAt(row);
                switch (col) {
                    case 0:
                        return sc.getCode();
                    case 1:
                        return sc.getDescription();
                    default:
                        return null;
                }
            }
        };
    }

    public ArrayList getCollectionSelected() {
        ArrayList selectedArray = new ArrayList();
        selectedArrayValues = new ArrayList();
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()) {
            SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it.next();
            // Rows marked 'D' are left off the selected side.
            if (sct.getDbFlag() != 'D') {
                selectedArray.add(sct.getSafetyCheck());
            }
            // The ABS max date counts as no recorded check, so only rows with another date are
            // remembered.
            if (sct.getLastCheckDate() != null && 0 != ABSUtil.compareSQLDates(sct.getLastCheckDate(), ABSUtil.getABSMaxDate())) {
                selectedArrayValues.add(sct);
            }
        }
        return selectedArray;
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        Truck truck = (Truck) getParentObject();
        SafetyCheck sc = (SafetyCheck) po;
        SafetyCheckPerTruck sct = new SafetyCheckPerTruck();
        sct.setTruck(truck);
        sct.setSafetyCheck(sc);
        // Starts with the max date, meaning not yet checked, until a remembered date replaces it
        // below.
        sct.setLastCheckDate(ABSUtil.getABSMaxDate());
        for (int i = 0; (truck.getAllSafetyChecks() != null) && (i < truck.getAllSafetyChecks().size()); i++) {
            SafetyCheckPerTruck safetyCheckTruck = (SafetyCheckPerTruck) truck.getAllSafetyChecks().get(i);
            // Rows match on both truck ID and safety check ID; there is no break, so the last
            // match in the truck's list supplies the values.
            if (sct.getTruck().getID() == safetyCheckTruck.getTruck().getID() && sct.getSafetyCheck().getID() == safetyCheckTruck.getSafetyCheck().getID()) {
                sct.setSystemUserID(safetyCheckTruck.getSystemUserID());
                sct.setTimestamp(safetyCheckTruck.getTimestamp());
                sct.setID(safetyCheckTruck.getID());
            }
        }
        // With no existing record, the current user and the current time are stamped.
        if (sct.getSystemUserID() <= 0) {
            sct.setSystemUserID(ProxyAppServer.getInstance().getSysUserProfile().getID());
            sct.setTimestamp(new Timestamp(System.currentTimeMillis()));
        }
        if (sct.getID() <= 0) {
            // Without an existing record, the ID falls back to the safety check's own ID.
            sct.setID(sc.getID());
        }

        for (int i = 0; (selectedArrayValues != null) && (i < selectedArrayValues.size()); i++) {
            SafetyCheckPerTruck safetyCheckTruck = (SafetyCheckPerTruck) selectedArrayValues.get(i);
            // Only the first match is used; its date is copied unless it is the max date.
            if (sct.getTruck().getID() == safetyCheckTruck.getTruck().getID() && sct.getSafetyCheck().getID() == safetyCheckTruck.getSafetyCheck().getID()) {
                if (safetyCheckTruck.getLastCheckDate() != null && 0 != ABSUtil.compareSQLDates(safetyCheckTruck.getLastCheckDate(), ABSUtil.getABSMaxDate())) {
                    sct.setLastCheckDate(safetyCheckTruck.getLastCheckDate());
                }
                break;
            }
        }
        return sct;
    }

    public void fillHeaderPanelControls() {
        Truck truck = (Truck) getParentObject();
        if (truck != null) {
            // Without a parent truck the field is cleared.
            txtTruck.setText(truck.getCode(), truck.getDescription());
        } else {
            txtTruck.setText("");
        }
    }

    protected void createHeaderPanel() {
        // Covers res being null, as it is if this runs from the superclass constructor before this
        // class's field initializers.
        if (res == null) {
            res = ABSResourceBundle.getBundle("Truck_Res");
        }

        headerPanel = new ABSGridBagPanel();
        lblTruck = new JLabel();
        lblTruck.setText(res.getString("titleTruck"));

        txtTruck = new JABSRedisplayField();
        txtTruck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblTruck.setLabelFor(txtTruck);

        // Fills the truck field as soon as it is built.
        fillHeaderPanelControls();

        ((ABSGridBagPanel) headerPanel).addComponent(lblTruck, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtTruck, 1, 2);
    }
}
