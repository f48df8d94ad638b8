/*
 * Dialog for choosing the washing processes of the parent machine from all washing processes.
 * getCollectionSelected lists the washing processes of the grid rows that are not flagged 'D'.
 * selectedObject2TableObject maps each chosen process back to its existing MachineWashingProcess
 * row, or else to a new row for the machine flagged 'I'. saveSelectedItems is not overridden here.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineWashingProcess;
import obvatia.bl.product.WashingProcess;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Lets the user pick the washing processes a machine runs; rows already there keep their link,
 * new ones are flagged for insert.
 */
public class AvailableMachineWashingProcess extends JABSAvailableOptions {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");

    public AvailableMachineWashingProcess(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("MachineWashingProcess"));
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new POCodeMLDescriptionTableModel();
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        try {
            return ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, WashingProcess.class);
        } catch (Exception ex) {
            // A load failure is reported and gives an empty offer.
            ExceptionHandler.handle(ex);
            return new ArrayList();
        }
    }

    @Override
    public ArrayList getCollectionSelected() {
        ArrayList<WashingProcess> selected = new ArrayList<WashingProcess>();
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            MachineWashingProcess mwp = (MachineWashingProcess) row;
            // Rows flagged 'D' and rows without a washing process are left out of the chosen list.
            if (mwp.getDbFlag() != 'D' && mwp.getWashingProcess() != null) {
                selected.add(mwp.getWashingProcess());
            }
        }
        return selected;
    }

    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // Matching uses equals on the WashingProcess over all rows. A process that is already
        // linked returns its existing row, including a row flagged 'D', and its flag is not
        // changed.
        for (Object row : parentTablePanel.getTableModel().getDataArray()) {
            MachineWashingProcess mwp = (MachineWashingProcess) row;
            if (po.equals(mwp.getWashingProcess())) {
                return mwp;
            }
        }
        // A new link gets ID -1 and takes the parent object as its machine, so the parent must be
        // a Machine or null.
        MachineWashingProcess mwp = new MachineWashingProcess(-1);
        mwp.setMachine((Machine) getParentObject());
        mwp.setWashingProcess((WashingProcess) po);
        mwp.setDbFlag('I');
        return mwp;
    }

    @Override
    public void fillHeaderPanelControls() {
        // the machine is shown on the machine screen that holds the grid
    }
}
