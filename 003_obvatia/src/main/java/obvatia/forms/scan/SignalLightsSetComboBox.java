/*
 * Combo box of the signal lights sets the scan manager returns for an empty SelectionCriteria,
 * showing each set's code and description through a code/description table model.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.SignalLightsSet;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class SignalLightsSetComboBox extends JABSComboBox {

    private ABSCodeDescriptionTableModel comboModel;

    /**
     * Private, so instances come only from createComboBox.
     */
    private SignalLightsSetComboBox(ABSCodeDescriptionTableModel comboModel) {
        super(comboModel);
        this.comboModel = comboModel;
    }

    public static SignalLightsSetComboBox createComboBox() {

        ArrayList data = null;

        // On failure the error is reported, data stays null, and the model is still built with it.
        try {
            data = ProxyAppServer.getInstance().getScanMgr().genericGetAll(new SelectionCriteria(), SignalLightsSet.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // Column 0 gives the code and column 1 the description of each row, cast to
        // SignalLightsSet; any other column gives null.
        ABSCodeDescriptionTableModel comboModel = new ABSCodeDescriptionTableModel(data) {
            @Override
            public Object getValueAt(int row, int col) {
                switch (col) {
                    case 0: {
                        return ((SignalLightsSet) this.getObjectAt(row)).getCode();
                    }
                    case 1: {
                        return ((SignalLightsSet) this.getObjectAt(row)).getDescription();
                    }
                    default: {
                        return null;
                    }
                }
            }
        };
        return new SignalLightsSetComboBox(comboModel);
    }
}
