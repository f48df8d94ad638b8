package obvatia.models.plant;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * <p>Title: ORDeliverBusinessUnitComboBox</p>
 * <p/>
 * <p>Description:  The businessunit to Deliver combobox</p>
 *
 */

public class ORDeliverBusinessUnitComboBox extends JABSComboBox {
    /**
     * getModel() is called while field initializers run, after super() has installed the combo
     * model, so the cast relies on that constructor argument.
     */
    private ORDeliverBusinessUnitComboModel cmbModel = (ORDeliverBusinessUnitComboModel) getModel();

    /**
     * Creates an empty ORDeliverBusinessUnitComboBox
     */
    public ORDeliverBusinessUnitComboBox() {

        super(new ORDeliverBusinessUnitComboModel()); //Create and set the tablemodel


    }

    /**
     * Deze functie vult de lijst met alle deliverBusinessUnits als argument de FromBusinessUnit wordt gegeven. Als
     * argument wordt gevraagd wie de aanleverende unit is.
     *
     * @param BUID AanleverendeBusinessUnit
     */
    public void refresh(long BUID) {

        try {
            // Replaces the whole list with the units that BUID delivers to; on failure the old
            // list stays and the error is reported.
            ArrayList dataArray = ProxyAppServer.getInstance().getOrsMgr().getAllORDeliverToBU(BUID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Setter di cmbModel
     *
     * @param cmbModel di cmbModel
     */
    public void setCmbModel(ORDeliverBusinessUnitComboModel cmbModel) {
        // Replaces only the field used by refresh; the combo box keeps showing its original model.
        this.cmbModel = cmbModel;
    }

    /**
     * Getter di cmbModel
     *
     * @return cmbModel
     */
    public ORDeliverBusinessUnitComboModel getCmbModel() {
        return cmbModel;
    }
}
