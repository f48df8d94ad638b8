/*
 * Combo box of contract QM records whose contents are reloaded from the server for given selection
 * criteria; the factory builds the model and the private constructor keeps it for refresh.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractQM;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class QMComboBox extends JABSComboBox {

    private static final long serialVersionUID = 1L;
    private QMTableModel model;

    /**
     * The constructor is private; createComboBox supplies a fresh QMTableModel.
     */
    private QMComboBox(QMTableModel model) {
        super(model);
        this.model = model;
    }

    public static QMComboBox createComboBox() {
        QMTableModel model = new QMTableModel();
        return new QMComboBox(model);
    }

    public void refresh(SelectionCriteria sc) {

        ArrayList<ContractQM> lines = null;
        try {
            // Fetches all ContractQM records that match the criteria; on failure lines stays null.
            lines = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ContractQM.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            // Update model even if lines is null, so the combo box is cleared
            model.setDataArray(lines);
        }

    }
}
