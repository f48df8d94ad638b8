/*
 * Shows customer user instructions in seven columns: ID, start date, end date, instruction text,
 * an end-date-auto value, system user and timestamp. Headers come from the
 * CustomerUserInstruction_Res bundle. mapObjectToRow turns one CustomerUserInstruction into a list
 * whose entries are appended in exactly the column order.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.CustomerUserInstruction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * CustomerUserInstruction table model.
 */
public class CustomerUserInstructionTableModel extends ABSDefaultTableModel {

    /**
     * Initialized before the constructor body runs, so the header lookups in the constructor can
     * use it.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");

    public CustomerUserInstructionTableModel() {
      addColumn("COLUMN_0", "ID", Long.class, false, null);
      addColumn("COLUMN_1", res.getString("Start_Date1"), Date.class, true, null);
      addColumn("COLUMN_2", res.getString("End_Date1"), Date.class, true, null);
      addColumn("COLUMN_3", res.getString("Instruction"), String.class, true, null);
      addColumn("COLUMN_4", res.getString("lblEndDateAuto"), Date.class, true, null);
      addColumn("COLUMN_5", res.getString("System_User1"), String.class, true, null);
      addColumn("COLUMN_6", res.getString("Timestamp1"), Timestamp.class, true, null);      
    }

    /**
     * The cast means any object other than a CustomerUserInstruction throws ClassCastException;
     * entries are added in order for COLUMN_0 to COLUMN_6.
     */
    protected ArrayList mapObjectToRow(Object obj) {
       ArrayList row = new ArrayList();
       CustomerUserInstruction cui = (CustomerUserInstruction)obj;
                
       // Wrapped as a Long to match the Long.class type declared for COLUMN_0.
       row.add(Long.valueOf(cui.getID()));
       row.add(cui.getDateActive());
       row.add(cui.getDateInactive());
       // The description uses the language current at mapping time, not the language current when
       // the model was created.
       row.add(cui.getDescription(ABSSettings.getCurrentLanguage()));
       row.add(cui.getEndDateAutoMsg());
       // The system-user id is resolved to a name through the app-server proxy once for every row
       // mapped.
       row.add(ProxyAppServer.getInstance().getSysUserName(cui.getSystemUserID()));
       row.add(cui.getTimestamp());
       return row;
 }
}
