package obvatia.forms.customer;

import obvatia.bl.customer.EDIInfo;
import obvatia.models.customer.EDIInfoComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box over EDIInfo records. The constructor is private, so instances come only from the
 * factory methods.
 */
public class EDIInfoComboBox extends JABSComboBox {

    private EDIInfoComboModel model;

    /**
     * Constructs a combo-box for the specified model. The model has to be a subclass of EDIInfoComboModel.
     * @param model The model to be used by the combo-box.
     */
    private EDIInfoComboBox(EDIInfoComboModel model) {
        super(model);
        this.model = model;
    }

    /**
     * Initializes the data needed to be shown in it and returns a new instance of the combo box with the model
     * and the data set.
     * @return a new combo box initialized with all EDIInfo objects.
     */
    public static EDIInfoComboBox createComboBox() {
        ArrayList ediInfos = null;
        // A null filter fetches all records. On failure the exception is handled and the model is
        // built with a null list.
        try {
            ediInfos = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null,
                    EDIInfo.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        EDIInfoComboModel ediInfoTM = new EDIInfoComboModel(ediInfos);
        return new EDIInfoComboBox(ediInfoTM);
    }

    /** Refresh the content of the combo box initializing the model data again
     * using the same call as in createComboBox().
     */
    public void refresh() {
        ArrayList ediInfos = null;
        try {
            ediInfos = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null,
                    EDIInfo.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return;
        } finally {
            // This also runs after the return in the catch. A failed reload therefore sets the
            // model data to null rather than keeping the old list.
            model.setDataArray(ediInfos);
        }
    }

    /**
     * An empty combo box means that it will not be initialized with any data.
     * @return an empty EDIInfoComboBox.
     */
    public static EDIInfoComboBox createEmptyComboBox() {
        EDIInfoComboModel ediInfoTM = new EDIInfoComboModel(null);
        return new EDIInfoComboBox(ediInfoTM);
    }

    /** Sets the data into the model. */
    public void setModelData(ArrayList data) {
        model.setDataArray(data);
    }
}
