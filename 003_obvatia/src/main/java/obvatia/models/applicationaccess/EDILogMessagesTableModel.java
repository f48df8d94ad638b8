/*
 * A six-column table of EDI log messages: EDI table name, transfer id, transfer status, process
 * status, text and timestamp. The four column methods switch on the same indices 0 to 5, and
 * getColumnProperty gives an uppercase property name for each of the six. The two status columns
 * declare nested button-group classes whose option values, 0 to 1 and 0 to 2, carry the meanings
 * noted in them. The layout matches ERPLogMessagesTableModel except for the first column's header
 * key, accessor and property, and the timestamp property.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.EDILogMessage;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * EDI log messages table model.
 */
public class EDILogMessagesTableModel extends ABSPOTableModel {

    /**
     * Loaded once per instance; getColumnName reloads it if it has been set to null.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

    public int getColumnCount() {
        return 6;
    }

    public String getColumnName(int col) {
        // Re-fetches the bundle if it is null, so header lookups do not depend on the field still
        // being set.
        if(res == null) {
            res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");
        }

        switch (col) {
            case 0:
                return res.getString("colEDITableName");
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
        // The row object is cast to EDILogMessage; a column outside 0 to 5 returns null.
        EDILogMessage logMessage = (EDILogMessage)getObjectAt(row);
        switch (col) {
            case 0:
                return logMessage.getEDITableName();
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
     * Property names are positional, so index 5 maps to EDI_LOG_MESSAGE_TIMESTAMP.
     */
    public String getColumnProperty(int col) {
        switch (col) {
            case 0:
                return "EDI_TABLE_NAME";
            case 1:
                return "TRANFER_ID";
            case 2:
                return "TRANSFER_STATUS";
            case 3:
                return "PROCESS_STATUS";
            case 4:
                return "TEXT";
            case 5:
                return "EDI_LOG_MESSAGE_TIMESTAMP";
        }
        return null;
    }

    /**
     * An unknown index defaults to String.class, while getColumnName returns null for the same
     * index.
     */
    public Class getColumnClass(int col) {
        switch (col) {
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
         * The instance field initializer runs before the constructor body, so the bundle is ready
         * when optionText is built.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

        /**
         * Parallel arrays: index 1 pairs value 1 with the statusERROR label.
         */
        public StatusRBBtnGroupModel() {
            // 0 = OK, 1 = error, 2 = reprocessed
            optionValues = new int[]{0, 1, 2};
            optionText = new String[]{res.getString("statusOK"), res.getString("statusERROR"), res.getString("statusREPROCESSED")};
        }
    }//end of inner class

    //inner class
    public static class TransferStatusRBBtnGroupModel extends ABSRBBtnGroupModel {

        /**
         * Loaded per instance before the constructor body fills the labels.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ERPLogMessagesForm_Res");

        /**
         * Two options; value 0 pairs with statusNotRead and value 1 with statusRead.
         */
        public TransferStatusRBBtnGroupModel() {
            // 0 = not read, 1 = read
            optionValues = new int[]{0, 1};
            optionText = new String[]{res.getString("statusNotRead"), res.getString("statusRead")};
        }
    }//end of inner class
}
