/*
 * A five-column table of EDI customer purchase order lines: transfer id, line number, transfer
 * status, process status and text. getColumnName, getColumnClass and getValueAt share indices 0 to
 * 4. Headers come from the same bundle the ERP log message forms use.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.EDI_I_CustPurchaseOrderLinePO;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

/**
 * EDI customer purchase order line table model.
 *
 */
public class EDIMessageChildTableModel extends ABSPOTableModel
{
    
    /**
     * Shares the ERPLogMessagesForm_Res bundle, with its own lbl-prefixed keys.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

    public int getColumnCount() {
        return 5;
    }

    public String getColumnName(int col) {
        switch(col){
            case 0:
                return res.getString("lblTransferId");
            case 1:
                return res.getString("lblLine");
            case 2:
                return res.getString("lblTransferStatus");
            case 3:
                return res.getString("lblProcessStatus");
            case 4:
                return res.getString("lblText");
        }
        // An index outside 0 to 4 gives a null header.
        return null;
    }

    /**
     * Column 0 is typed as StringAsNumber; the two status columns are plain strings here, unlike
     * the button-group columns in the log message models.
     */
    public Class getColumnClass(int col) {
        switch(col){
            case 0:
                return StringAsNumber.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
        }
        return String.class;
    }

    /**
     * A row with no object gives null for every column, and a column outside 0 to 4 also gives
     * null.
     */
    public Object getValueAt(int row, int col) {
        EDI_I_CustPurchaseOrderLinePO edi_I_CustPurchaseOrderLinePO = (EDI_I_CustPurchaseOrderLinePO)getObjectAt(row);
        if(edi_I_CustPurchaseOrderLinePO == null) return null;
        switch (col){
            case 0:
                return edi_I_CustPurchaseOrderLinePO.getTransfer_id();
            case 1:
                return edi_I_CustPurchaseOrderLinePO.getPurchaseorderlinenumber();
            case 2:
                return edi_I_CustPurchaseOrderLinePO.getTransfer_status();
            case 3:
                return edi_I_CustPurchaseOrderLinePO.getProcess_status();
            case 4:
                return edi_I_CustPurchaseOrderLinePO.getText();
        }
        return null;
    }

}
