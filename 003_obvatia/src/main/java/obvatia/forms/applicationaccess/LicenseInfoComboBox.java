package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;

import java.util.ArrayList;

/**
 * Shows one licence (its file name) of a licence comparison.
 */
public class LicenseInfoComboBox extends JABSComboBox {

    private final ABSPOTableModel model;

    private LicenseInfoComboBox(ABSPOTableModel model) {
        super(model);
        this.model = model;
    }

    public static LicenseInfoComboBox createComboBox() {
        return new LicenseInfoComboBox(new ABSPOTableModel() {
            public int getColumnCount() {
                return 1;
            }

            public Object getValueAt(int row, int col) {
                Object o = getObjectAt(row);
                return o instanceof LicenseInfo ? ((LicenseInfo) o).getLicenseFilename() : null;
            }
        });
    }

    /** Shows the licence and selects it; null empties the combo. */
    public void refreshDataForLicenseInfo(LicenseInfo licenseInfo) {
        ArrayList data = new ArrayList();
        if (licenseInfo != null) {
            data.add(licenseInfo);
        }
        model.setDataArray(data);
        setSelectedItem(licenseInfo);
    }
}
