/*
 * Table model listing contract purchase-order headers that are waiting for import, one
 * DTOEDI_I_ContractPOHeader per row. Only column 0, the selection check box, is editable, and
 * setValueAt writes it into the DTO. Reading column 0 also sets the Import button of the owning
 * ContractPOAwaitingImportTable. The button therefore follows the selections whenever that cell is
 * rendered. Column 11 carries the row's error value and declares the nested ErrorRBBtnGroup as its
 * class. That group maps the codes 0 to 2 to localized error texts.
 */
package obvatia.models.contract;

import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.forms.contract.ContractPOAwaitingImportTable;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class ContractPOAwaitingImportTableModel extends ABSPOTableModel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");
    
    /**
     * Held as JABSTablePanel but cast back to ContractPOAwaitingImportTable wherever
     * enableImportBtn is called; the constructor only accepts that subtype, so the casts match.
     */
    private JABSTablePanel parentTable;

    public ContractPOAwaitingImportTableModel(ContractPOAwaitingImportTable contractPOAwaitingImportTable) {
        parentTable = contractPOAwaitingImportTable;
    }

    @Override
    public int getColumnCount() {
        // Twelve columns, indexes 0 to 11, matching the switch labels below.
        return 12;
    }

    @Override
    public String getColumnName(int col) {

        switch (col) {
            case 0:
                return res.getString("colSelect");
            case 1:
                return res.getString("colUSPSOrderNumber");
            case 2:
                return res.getString("colFedStrip");
            case 3:
                return res.getString("colImportCustomer");
            case 4:
                return res.getString("colAbssoluteCustomerNumber");
            case 5:
                return res.getString("colAbssoluteCustomerName");
            case 6:
                return res.getString("colBUCode");
            case 7:
                return res.getString("colBUName");
            case 8:
                return res.getString("colProducts");
            case 9:
                return res.getString("colValue");
            case 10:
                return res.getString("colStartDate");
            case 11:
                return res.getString("colError");
            default:
                return "";
        }
    }

    /**
     * Column 11 reports ErrorRBBtnGroup instead of a standard type; the value it carries is
     * cpo.getError().
     */
    @Override
    public Class getColumnClass(int col) {

        switch (col) {
            case 0:
                return Boolean.class;
            case 8:
                return Integer.class;
            case 9:
                return Double.class;
            case 11:
                return ErrorRBBtnGroup.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        DTOEDI_I_ContractPOHeader cpo = (DTOEDI_I_ContractPOHeader) getObjectAt(rowIndex);

        switch (columnIndex) {
            case 0:

                // A selected row alone is enough to enable the button, so no scan is needed.
                if (cpo.isSelected()) {
                    ( (ContractPOAwaitingImportTable) parentTable).enableImportBtn(true);
                }
                else {
                    // Otherwise all rows are scanned; for example, with row A unselected and row B
                    // selected, reading A's cell finds B and keeps the button enabled, while with
                    // no selection anywhere it is disabled.
                    boolean atLeastOneISSelected = getDataArray().stream().anyMatch(t -> ((DTOEDI_I_ContractPOHeader)t).isSelected() == true);

                    if (atLeastOneISSelected) {
                        ( (ContractPOAwaitingImportTable) parentTable).enableImportBtn(true);
                    }
                    else {
                        ((ContractPOAwaitingImportTable) parentTable).enableImportBtn(false);
                    }
                    
                }

                // The cell value is the DTO's flag, whatever the button update did.
                return cpo.isSelected();
            case 1:
                return cpo.getUspsOrderNumber();
            case 2:
                return cpo.getFedstripNumber();
            case 3:
                return cpo.getImportCustomerName();
            case 4:
                return cpo.getAbssoluteCustomerNumber();
            case 5:
                return cpo.getAbssoluteCustomerName();
            case 6:
                return cpo.getBusinessUnitCode();
            case 7:
                return cpo.getBusinessUnitName();
            case 8:
                return cpo.getProductsCount();
            case 9:
                return cpo.getValue();
            case 10:
                return cpo.getStartDate();
            case 11:
                return cpo.getError();
            default:
                // Out-of-range columns yield null.
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {

        // Only the selection column accepts edits.
        if (col == 0) {
            return true;
        }

        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {

        // Non-Boolean values and edits to other columns are ignored.
        if (columnIndex == 0 && value instanceof Boolean) {

            DTOEDI_I_ContractPOHeader cpo = (DTOEDI_I_ContractPOHeader) getObjectAt(rowIndex);
            cpo.setSelected((Boolean) value);
        }
    }

    /**
     * Fills the inherited option arrays so that index i holds error code i and its localized text.
     */
    public static class ErrorRBBtnGroup extends ABSRBBtnGroupModel {

        public ErrorRBBtnGroup() {

            // The static nested class cannot reach the outer instance field res, so it loads the
            // same bundle itself.
            ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");

            // Three options; each value equals its array index.
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 0;
            optionText[0] = res.getString("errorMissingFedStrip");

            optionValues[1] = 1;
            optionText[1] = res.getString("errorPONumberAlreadyInUse");

            optionValues[2] = 2;
            optionText[2] = res.getString("errorOnPOLine");
        }
    }
}
