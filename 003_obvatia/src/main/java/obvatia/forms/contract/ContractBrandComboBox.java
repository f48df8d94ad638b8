package obvatia.forms.contract;

import obvatia.bl.contract.ContractBrand;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box of the brands of one contract, showing each brand's code and description. It is built
 * through createComboBox, which pairs the box with its own model, and its rows are either loaded
 * by contract ID or handed in ready-made.
 */
public class ContractBrandComboBox extends JABSComboBox {

    private ContractBrandComboModel model;

    private ContractBrandComboBox(ContractBrandComboModel model) {
        super(model);
        this.model = model;
    }

    public static ContractBrandComboBox createComboBox() {
        ContractBrandComboModel tableModel = new ContractBrandComboModel();
        return new ContractBrandComboBox(tableModel);
    }

    public void refreshForContract(long contractID) {
        try {
            // If the load fails, the error goes to ExceptionHandler and the model is emptied, so
            // the box never keeps brands from an earlier contract.
            ArrayList<ContractBrand> data = ProxyAppServer.getInstance().getContractMgr().getContractBrandsForContract(contractID);
            model.setDataArray(data);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }

    public void setModelData(ArrayList<ContractBrand> data) {
        model.setDataArray(data);
    }

    public static final class ContractBrandComboModel extends ABSCodeDescriptionTableModel {

        /**
         * Column 0 gives the brand's code and column 1 its description; any other column gives
         * null.
         */
        public Object getValueAt(int row, int col) {
            switch (col) {
                case 0:
                    return ((ContractBrand) getObjectAt(row)).getCode();
                case 1:
                    return ((ContractBrand) getObjectAt(row)).getDescription();

            }
            return null;
        }
    }
}
