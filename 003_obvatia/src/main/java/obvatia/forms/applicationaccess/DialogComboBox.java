package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.models.applicationaccess.DialogComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo of the dialogs (screens) of the application; each refresh replaces the list.
 */
public class DialogComboBox extends JABSComboBox {

    private final DialogComboModel model;

    public DialogComboBox(DialogComboModel model) {
        super(model);
        this.model = model;
    }

    /** an empty combo; a refresh fills it */
    public static DialogComboBox createComboBox() {
        return new DialogComboBox(new DialogComboModel());
    }

    /** the dialogs that have flex fields */
    public void refreshForFlexFields() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("FLEXFIELDS", 1, "Y", 9);
        refresh(sc);
    }

    /** the dialogs that have fields with access rights */
    public void refreshOnlySecurityDialogs() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("OnlySecurityDialogs", 1, Boolean.TRUE, 9);
        refresh(sc);
    }

    /** the active dialogs, whose processes write the process log */
    public void refreshForProcessLog() {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("active", 1, "Y", 9);
        refresh(sc);
    }

    private void refresh(SelectionCriteria sc) {
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, Dialogs.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }
}
