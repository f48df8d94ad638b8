/*
 * Presents a list of plant process objects as a table of 17 columns that cannot be edited.
 * getValueAt pulls each cell from the process row, getColumnName supplies localized headers from
 * the PlantProcess_Res bundle, and getColumnClass tells the table what type each column holds.
 * Columns 7 and 16 depend on whether the app server reports the new scheduling mechanism. That
 * answer is fetched through newScheduling and cached, so once a call has succeeded the header,
 * value and visibility of those columns agree. Two static factories build the option-group models
 * whose classes are reported for the frequency and status columns.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Time;
import java.sql.Timestamp;

public class PlantProcessTableModel extends ABSPOTableModel {
    /**
     * Loaded once when the model is built and used for every header lookup.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantProcess_Res");

    /**
     * Milliseconds taken off the start time before it is shown. It is zero here, so the time
     * passes through unchanged, but a subclass may override it; for example, a return of 3,600,000
     * would show a start of 08:00:00 as 07:00:00.
     */
    protected long getTimezoneDiff() {
        return 0L;
    }
    @Override
    public Object getValueAt (int row, int col) {
        // Every column reads from this one row object, and the cast assumes the model holds only
        // PlantProcess rows.
        PlantProcess plantprocess = (PlantProcess) getObjectAt(row);
        switch (col) {
            case 0:
                return plantprocess.getProcess()==null?null:plantprocess.getProcess().getDescription();
            case 1:
                return plantprocess.getFrequency();
            case 2:
                // A new Time is built from the shifted millisecond value, so the start time stored
                // on the process is not changed; a missing start time stays null.
                return (plantprocess.getStartTime() != null ?
                        (new Time(plantprocess.getStartTime().getTime() - getTimezoneDiff())) : null);
            case 3:
                return plantprocess.getLastRun();
            case 4:
                return plantprocess.getStatus();
            case 5:
                return plantprocess.getScheduledDateTime();
            case 6:
                return plantprocess.isActive();
            case 7: {
                // Under the new mechanism the cluster code is shown; otherwise the single
                // application server is shown as server:port. The header from getColumnName
                // switches on the same flag.
                if (newScheduling()) {
                    if (plantprocess.getAppServerCluster() != null) {
                        return plantprocess.getAppServerCluster().getCode();
                    } else {
                        return null;
                    }
                } else {
                    // In the old mode a process without an application server shows nothing.
                    if (plantprocess.getApplicationServer() == null) {
                        return null;
                    }
                    // Example: a server named appsrv1 on port 8080 is shown as appsrv1:8080.
                    return plantprocess.getApplicationServer().getServerName() + ":" +
                            plantprocess.getApplicationServer().getServerPort();
                }
            }
            case 8:
                // The stored user ID is turned into a display name through the app server each
                // time this cell is read.
                return ProxyAppServer.getInstance().getSysUserName(plantprocess.getSystemUserID());
            case 9:
                return plantprocess.getTimestamp();
            case 10:
                // Columns 10 to 15 come in code and description pairs for the scheduled, pre and
                // post scripts, and each pair shows null when its script is absent.
                return (plantprocess.getScheduledScript() == null ? null : plantprocess.
                        getScheduledScript().getCode());
            case 11:
                return (plantprocess.getScheduledScript() == null ? null : plantprocess.
                        getScheduledScript().getDescription());
            case 12:
                return (plantprocess.getPreScript() == null ? null : plantprocess.
                        getPreScript().getCode());
            case 13:
                return (plantprocess.getPreScript() == null ? null : plantprocess.
                        getPreScript().getDescription());
            case 14:
                return (plantprocess.getPostScript() == null ? null : plantprocess.
                        getPostScript().getCode());
            case 15:
                return (plantprocess.getPostScript() == null ? null : plantprocess.
                        getPostScript().getDescription());
            case 16:
                // Under the new mechanism the server that processed the run is shown as
                // server:port. In the old mode the value is null and isColumnSuposeToShow also
                // hides the column.
                if (newScheduling()) {
                    if (plantprocess.getProcessedByAppSrv() != null) {
                        return plantprocess.getProcessedByAppSrv().getServerName() + ":" +
                                plantprocess.getProcessedByAppSrv().getServerPort();
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * eval records that the scheduling flag was read; val keeps the answer for the life of this
     * model.
     */
    private boolean eval = false;
    private boolean val = false;

    /**
     * Asks the app server until a call succeeds; if that call throws, the trace is printed, false
     * is returned for now, and the next use asks again.
     */
    private boolean newScheduling() {
        // Once a call has succeeded, eval stays true and the cached val is returned without
        // another remote call.
        if (!eval) {
            try {
                val = ProxyAppServer.getInstance().getAppServerMgr().isNewSchedulingMechanism();
                // Set only after the call returns, so a thrown exception leaves eval false and the
                // question is asked again on the next use.
                eval = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return val;
    }


    /**
     * Writes are ignored, since isCellEditable reports no cell as editable.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Column 16 is shown only while the new scheduling mechanism is in use; every other column
        // follows the base class rule.
        if (columnIndex==16) {
            return newScheduling();
        }
        return super.isColumnSuposeToShow(columnIndex);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {

        // Must match the cases 0 to 16 handled in getValueAt, getColumnName and getColumnClass.
        return 17;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
            case 0: {
                return res.getString("lblProcess_Text");
            }
            case 1: {
                return res.getString("lblFrequency_Text");
            }
            case 2: {
                return res.getString("lblStartTime_Text");
            }
            case 3: {
                return res.getString("titleLastRun_Text");
            }
            case 4: {
                return res.getString("lblStatus_Text");
            }
            case 5: {
                return res.getString("lblNext_Run_at");
            }
            case 6: {
                return res.getString("cbActive_Text");
            }
            case 7: {
                // The header follows the same flag as the cell value, so a cluster code is never
                // labelled as a server name.
                return newScheduling()?
                        res.getString("lblAppServerCluster_Text"):
                        res.getString("lblServer_Name");
            }
            case 8: {
                return res.getString("lblSystem_User_ID");
            }
            case 9: {
                return res.getString("lblTimestamp");
            }
            case 10: {
                return res.getString("lblDatabaseScript_Code");
            }
            case 11: {
                return res.getString("lblDatabaseScript_Description");
            }
            case 12: {
                return res.getString("lblDatabasePreScript_Code");
            }
            case 13: {
                return res.getString("lblDatabasePreScript_Description");
            }
            case 14: {
                return res.getString("lblDatabasePostScript_Code");
            }
            case 15: {
                return res.getString("lblDatabasePostScript_Description");
            }
            case 16: {
                return res.getString("lblProcessedByServer_Name");
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Columns 1 and 4 report option-group model classes, while getValueAt returns getFrequency()
     * and getStatus() directly.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
            case 0: {
                return String.class;
            }
            case 1: {
                return FrequencyComboModel.class;
            }
            case 2: {
                return Time.class;
            }
            case 3: {
                return Timestamp.class;
            }
            case 4: {
                return StatusRBGroupModel.class;
            }
            case 5: {
                return Timestamp.class;
            }
            case 6: {
                return Boolean.class;
            }
            case 7: {
                return String.class;
            }
            case 8: {
                return String.class;
            }
            case 9: {
                return Timestamp.class;
            }
            case 10: {
                return String.class;
            }
            case 11: {
                return String.class;
            }
            case 12: {
                return String.class;
            }
            case 13: {
                return String.class;
            }
            case 14: {
                return String.class;
            }
            case 15: {
                return String.class;
            }
            case 16: {
                return String.class;
            }
            default: {
                return String.class;
            }
        }
    }

    /**
     * Builds the option group whose class is reported for the status column.
     */
    public static ABSRBBtnGroupModel createStatusRBGroup() {
        return new StatusRBGroupModel();
    }

    /**
     * Builds the option group whose class is reported for the frequency column.
     */
    public static ABSRBBtnGroupModel createFrequencyComboModel() {
        return new FrequencyComboModel();
    }
}
