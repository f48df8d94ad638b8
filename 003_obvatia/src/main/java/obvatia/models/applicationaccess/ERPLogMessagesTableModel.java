/*
 * A six-column table of ERP log messages: ERP table name, transfer id, transfer status, process
 * status, text and timestamp. getColumnName, getValueAt, getColumnProperty and getColumnClass
 * switch on the same indices 0 to 5, so a column must be added or moved in all four together with
 * getColumnCount. The transfer-status and process-status columns declare nested button-group
 * classes, whose values 0 to 1 and 0 to 2 are mapped to localized labels.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.ERPLogMessage;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * ERP log messages table model.
 */
public class ERPLogMessagesTableModel extends ABSPOTableModel
{

    /**
     * Loaded once per instance; getColumnName reloads it if the field is null.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

    public int getColumnCount() {
        return 6;
    }

    public String getColumnName(int col) {
        // Guards the header lookups against a null bundle field by fetching it again.
        if(res == null)
            res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
        switch(col){
            case 0:
                return res.getString("colERPTableName");
            case 1:
                return res.getString("colTransferID");
            case 2:
                return res.getString("colTransferStatus");
            case 3:
                return res.getString("colProcessStatus");
            case 4:
                return res.getString("colText");
            case 5:
                return res.getString("colTimestamp");
        }
        // An index outside 0 to 5 gives a null header.
        return null;
    }

    public Object getValueAt(int row, int col) {
        // The row object is cast to ERPLogMessage; a column outside 0 to 5 returns null.
        ERPLogMessage logMessage = (ERPLogMessage)getObjectAt(row);
        switch (col){
            case 0:
                return logMessage.getERPTableName();
            case 1:
                return logMessage.getTranferID();
            case 2:
                return logMessage.getTransferStatus();
            case 3:
                return logMessage.getProcessStatus();
            case 4:
                return logMessage.getText();
            case 5:
                return logMessage.getTimestamp();
        }
        return null;
    }

    /**
     * Positional property names; index 0 maps to ERP_TABLE_NAME and index 5 to
     * ERP_LOG_MESSAGE_TIMESTAMP.
     */
    public String getColumnProperty(int col) {
        switch (col){
            case 0:
                return "ERP_TABLE_NAME";
            case 1:
                return "TRANFER_ID";
            case 2:
                return "TRANSFER_STATUS";
            case 3:
                return "PROCESS_STATUS";
            case 4:
                return "TEXT";
            case 5:
                return "ERP_LOG_MESSAGE_TIMESTAMP";
        }
        return null;
    }

    /**
     * Unknown indices default to String.class; the button-group classes at 2 and 3 tie those
     * columns to the option sets below.
     */
    public Class getColumnClass(int col) {
        switch(col){
            case 0:
                return String.class;
            case 1:
                return Long.class;
            case 2:
                return TransferStatusRBBtnGroupModel.class;
            case 3:
                return StatusRBBtnGroupModel.class;
            case 4:
                return String.class;
            case 5:
                return Timestamp.class;
        }
        return String.class;
    }

    //inner class
    public static class StatusRBBtnGroupModel extends ABSRBBtnGroupModel {

        /**
         * The field initializer runs before the constructor body, so getString works while the
         * labels are built.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

        /**
         * optionValues and optionText are parallel; index 2 pairs value 2 with the
         * statusREPROCESSED label.
         */
        public StatusRBBtnGroupModel()
        {
            // 0 = OK, 1 = error, 2 = reprocessed
            optionValues = new int[] {0, 1, 2};
            optionText = new String[] {res.getString("statusOK"), res.getString("statusERROR"), res.getString("statusREPROCESSED") };
        }
    }//end of inner class

    //inner class
    public static class TransferStatusRBBtnGroupModel extends ABSRBBtnGroupModel {

        /**
         * Loaded per instance, before the constructor fills optionText.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");


        /**
         * Two parallel entries: value 0 with statusNotRead and value 1 with statusRead.
         */
        public TransferStatusRBBtnGroupModel()
        {
            // 0 = not read, 1 = read
            optionValues = new int[] {0, 1};
            optionText = new String[] {res.getString("statusNotRead"), res.getString("statusRead") };
        }
    }//end of inner class
}
