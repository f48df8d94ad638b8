package obvatia.forms.billing;

import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

/**
 * Opens on the plant of the current business unit: its invoice settings, turnover groups, invoice line types and
 * invoice and statement frequencies, saved together through the presentation object's store.
 */
public class InvoiceSettingsPerPlantForm extends JDataEntryPanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
    JInvoiceSettingsPerPlant presentation;

    public InvoiceSettingsPerPlantForm(Frame f) {
        this(0, f);
    }

    public InvoiceSettingsPerPlantForm(int accessType, Frame f) {
        // no add, delete or duplicate: the form always shows the one plant
        super(accessType, f, "", 0);
        setTitle(res.getString("titleInvoiceSettingsPerPlant"));
        populate();
    }

    protected JABSPresentationObject createPresentationObject() {
        presentation = new JInvoiceSettingsPerPlant();
        return presentation;
    }

    /**
     * Shows the plant of the current business unit as it is stored. The presentation object loads nothing itself, so
     * the plant is loaded here.
     */
    public void populate() {
        try {
            Plant plant = ProxyAppServer.getInstance().getPlantMgr().genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), Plant.class);
            presentation.setCurrentObject(plant);
            presentation.setMode(getAccessLevel() == 0 ? 2 : 3);
            enableAllFields();
            // a plant without a remark start date shows today's date, which is not stored yet
            presentation.setSomethingChanged(presentation.activateSaveButton);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, resDE.getString("msgError"));
        }
    }

    /** Drops the changes and shows the plant as it is stored again. */
    public void actionCancel() {
        presentation.setSomethingChanged(false);
        populate();
    }

    protected void actionEnterPressed() {
    }

    public void enableKeyFields() {
    }

    public void firstKeyFieldGetFocus() {
    }

    public void firstModifiableFieldGetFocus() {
    }
}
