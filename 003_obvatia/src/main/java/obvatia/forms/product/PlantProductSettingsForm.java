/*
 * Data-entry panel for plant-level product settings, hosting a JPlantProductSettings presentation.
 * On creation the presentation is linked back to this panel, the current business unit's plant is
 * preselected, and checkPlantSelection runs. Plant and product group act as key fields and stay
 * enabled when the other fields are disabled. Export picks the grid that belongs to the selected
 * tab.
 */
package obvatia.forms.product;

import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

public class PlantProductSettingsForm extends JDataEntryPanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProductSettings_Res");
    JPlantProductSettings presentation;

    public PlantProductSettingsForm(final java.awt.Frame f) {
        // Uses access type 0 by default.
        this(0, f);
    }

    public PlantProductSettingsForm(final int accessType, final java.awt.Frame f) {
        super(accessType, f, "", false);
        setTitle(res.getString("titlePlantProductSettings"));
    }

    protected JABSPresentationObject createPresentationObject() {
        presentation = new JPlantProductSettings();
        presentation.setParentPresentationObject(this);

        presentation.cmbPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());

        presentation.checkPlantSelection();

        return presentation;
    }

    /**
     * Uses the counter hook to disable the product-group-specific tab fields; it does nothing
     * before the presentation exists.
     */
    public void displayCounter() {
        if (presentation != null) {
            presentation.disableProductGroupSpecificSettingsTabFields();
        }
    }

    protected void actionEnterPressed() {
        // no enter pressed in this form.
    }

    /**
     * After the key fields are re-enabled, mapping null clears the screen.
     */
    public void disableAllFields() {
        super.disableAllFields();
        // enable the key fields
        presentation.cmbPlant.setEnabled(true);
        presentation.cmbProductGroup.setEnabled(true);
        presentation.mapObjectToScreen(null);
    }

    public void enableKeyFields() {
        presentation.cmbPlant.setEnabled(true);
        presentation.cmbProductGroup.setEnabled(true);
    }

    public void firstKeyFieldGetFocus() {

    }

    public void firstModifiableFieldGetFocus() {

    }

    /**
     * Tab 0 exports the product table; any other tab exports the product size table.
     */
    @Override
    public JABSTablePanel getTableToExport() {
        int index;
        index = presentation.mainPanel.getSelectedIndex();

        if (index == 0) {
            return presentation.productTable;
        } else {
            return presentation.productSizeTable;
        }
    }

    /**
     * Only product group and product are cleared; the plant keeps its value.
     */
    @Override
    public void clearAllFields() {
        presentation.cmbProductGroup.clearField();
        presentation.srfProduct.clearField();
    }
}
