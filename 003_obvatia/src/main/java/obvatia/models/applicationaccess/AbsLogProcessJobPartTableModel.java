/*
 * Shows process-log job parts in a 17-column table, where most values come from the parent job
 * returned by getAbsLogProcessJob and not from the part itself. The part supplies only the
 * sub-process name, its own timestamp and the system user. Headers come from the
 * ProcessLogForm_Res bundle, getColumnClass gives each column's type, and getColumnProperty maps
 * some columns to uppercase property names. All four switch blocks use the same indices 0 to 16,
 * so they must be kept aligned when a column is added or moved.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

/**
 * AbsLogProcessJobPartTableModel
 */
public class AbsLogProcessJobPartTableModel extends ABSPOTableModel {

    /**
     * Loaded when the instance is built; getColumnName reloads it if it is still null.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");

    /**
     * getColumnCount
     *
     * @return int
     */
    public int getColumnCount() {
        return 17;
    }

    /**
     * getColumnName
     *
     * @param col int
     * @return String
     */
    public String getColumnName(int col) {
        // Field initializers run only after the superclass constructor has finished, so res is
        // null until then; reloading here keeps an earlier call from failing.
        if (res == null) res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
        switch (col) {
        case 0:
            return res.getString("colJobID");
        case 1:
            return res.getString("colPlant");
        case 2:
            return res.getString("colDialog");
        case 3:
            return res.getString("colProcessDescription");
        case 4:
            return res.getString("colSubProcessName");
        case 5:
            return res.getString("colTimestamp");
        case 6:
            return res.getString("colStartTimestamp");
        case 7:
            return res.getString("colEndTimestamp");
        case 8:
            return res.getString("colNoOfLines");
        case 9:
            return res.getString("colNoOfWarnings");
        case 10:
            return res.getString("colNoOfErrors");
        case 11:
            return res.getString("colSystemuser");
        case 12:
            return res.getString("colWorkstationCode");
        case 13:
            return res.getString("colWorkstationDesc");
        case 14:
            return res.getString("colDuration");
        case 15:
            return res.getString("colMobDeviceCode");
        case 16:
            // Column 16 reads its header from the lblMobileDevice key, unlike the col-prefixed
            // keys used for the other columns.
            return res.getString("lblMobileDevice");
        default:
            return null;
        }
    }

    /**
     * getValueAt
     *
     * @param row int
     * @param col int
     * @return Object
     */
    public Object getValueAt(int row, int col) {
        AbsLogProcessJobPart absLog = (AbsLogProcessJobPart) getObjectAt(row);
        switch (col) {
        // The job ID comes from the parent job, and getColumnClass declares column 0 as Long.
        case 0 : return absLog.getAbsLogProcessJob().getID();
        // Plant and dialog are optional on the job; the null checks leave the cell empty instead
        // of throwing, and otherwise only the code is shown.
        case 1 : return (absLog.getAbsLogProcessJob().getPlant()!=null? absLog.getAbsLogProcessJob().getPlant().getCode():null);
        case 2 : return (absLog.getAbsLogProcessJob().getDialog()!=null? absLog.getAbsLogProcessJob().getDialog().getCode():null);
        // The description needs both the plant process and its process; if either is missing the
        // cell is null.
        case 3: return (absLog.getAbsLogProcessJob().getPlantProcess()!=null
                        && absLog.getAbsLogProcessJob().getPlantProcess().getProcess()!=null
                        ? absLog.getAbsLogProcessJob().getPlantProcess().getProcess().getDescription():null);
        case 4: return (absLog.getProcessName()!=null? absLog.getProcessName():null);
        case 5: return absLog.getTimestamp();
        case 6: return absLog.getAbsLogProcessJob().getStartTimestamp();
        case 7: return (absLog.getAbsLogProcessJob().getEndTimestamp()!=null? absLog.getAbsLogProcessJob().getEndTimestamp():null );
        case 8: return absLog.getAbsLogProcessJob().getNoOfLines();
        case 9: return absLog.getAbsLogProcessJob().getNoOfWarnings();
        case 10: return absLog.getAbsLogProcessJob().getNoOfErrors();
        // The user name is resolved from the part's own system user ID, not from the job.
        case 11: return ProxyAppServer.getInstance().getSysUserName(absLog.getSystemUserID());
        case 12: return (absLog.getAbsLogProcessJob().getWorkstation()!=null? absLog.getAbsLogProcessJob().getWorkstation().getCode():null);
        case 13: return (absLog.getAbsLogProcessJob().getWorkstation()!=null? absLog.getAbsLogProcessJob().getWorkstation().getDescription():null);
        // The duration is computed by ABSUtil from the job's start and end timestamps, and column
        // 14 is declared as String.
        case 14: return ABSUtil.getDuration(absLog.getAbsLogProcessJob().getStartTimestamp(), absLog.getAbsLogProcessJob().getEndTimestamp());
        case 15: return (absLog.getAbsLogProcessJob().getMobileDevice()!=null? absLog.getAbsLogProcessJob().getMobileDevice().getCode():null);
        case 16: return (absLog.getAbsLogProcessJob().getMobileDevice()!=null? absLog.getAbsLogProcessJob().getMobileDevice().getDescription():null);
        }
        // Any column index outside 0 to 16 produces an empty cell.
        return null;
    }

    /**
     * getColumnProperty
     *
     * @param col int
     * @return String
     */
    public String getColumnProperty(int col) {
        // Columns 0, 3, 5, 8, 9, 10 and 14 have no property name and return null; the rest map to
        // fixed uppercase names.
        switch (col) {
        case 0: return null;
        case 1: return "PLANT";
        case 2: return "DIALOG_CODE";
        case 3: return null;
        case 4: return "PROCESSNAME";
        case 5: return null;
        case 6: return "START_TIMESTAMP";
        case 7: return "END_TIMESTAMP";
        case 8: return null;
        case 9: return null;
        case 10: return null;
        case 11: return "SYSTEMUSER";
        case 12: return "WORKSTATION";
        case 13: return "WORKSTATION_DESC";
        case 14: return null;
        case 15: return "MOBILEDEVICE";
        case 16: return "MOBILEDEVICE_DESC";
        }
        return null;
    }

    /**
     * getColumnClass
     *
     * @param col int
     * @return Class
     */
    public Class getColumnClass(int col) {
        switch (col) {
        // The job ID and the three counters in columns 8 to 10 are Long, and columns 5 to 7 are
        // timestamps.
        case 0 : return Long.class;
        case 1 : return String.class;
        case 2 : return String.class; //dialog
        case 3: return String.class; //plantprocess
        case 4: return String.class; //processname
        case 5: return Timestamp.class;
        case 6: return Timestamp.class;
        case 7: return Timestamp.class;
        case 8: return Long.class;
        case 9: return Long.class;
        case 10: return Long.class;
        case 11: return String.class;
        case 12: return String.class; //workstation
        case 13: return String.class;
        case 14: return String.class; //duration
        case 15: return String.class; //mobile device
        case 16: return String.class;
        default:  return String.class;
        }
    }

}
