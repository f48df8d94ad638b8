package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.models.applicationaccess.LinceseInfoComboModel;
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
        return new LicenseInfoComboBox(new LinceseInfoComboModel());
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
