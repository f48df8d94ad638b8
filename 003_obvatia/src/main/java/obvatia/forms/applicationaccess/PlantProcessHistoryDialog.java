/*
 * Non modal window that lists the logged runs of one plant process, read from the server as
 * AbsLogProcessJob rows. The constructor does all the work. It queries the jobs for the ID of the
 * screen's current object and puts them in HistoryTable. It then routes the window's close button
 * to actionClose, sizes and centres the window and shows it. closeShowColumns and actionDestroy
 * pass straight through to the grid.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The execution history of a plant process: when each run started and ended and how many lines,
 * warnings and errors it logged. Shown as soon as it is made.
 */
public class PlantProcessHistoryDialog extends JDialog {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
    private final HistoryTable historyTable;

    public PlantProcessHistoryDialog(Frame owner, JABSPresentationObject plantProcessScreen) {
        // false makes the dialog non modal, so the constructor returns while the window stays
        // open.
        super(owner, false);
        setTitle(res.getString("titleProcessLogTable"));
        historyTable = new HistoryTable();
        // jobs stays null when the screen has no object or the query fails, and the grid is handed
        // null in both cases.
        ArrayList jobs = null;
        if (plantProcessScreen.getObject() != null) {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // Restricts the query to jobs whose PLANTPROCESS_ID equals the ID of the screen's
                // object, passed as a Long.
                sc.addCondition("PLANTPROCESS_ID", 1, Long.valueOf(plantProcessScreen.getObject().getID()), 9);
                jobs = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, AbsLogProcessJob.class);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        historyTable.getTableModel().setDataArray(jobs);
        getContentPane().add(historyTable, BorderLayout.CENTER);
        // The default close is turned off so that the frame's close button goes through
        // actionClose, the same path as closing from code.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                actionClose();
            }
        });
        setSize(700, 400);
        setLocationRelativeTo(owner);
        // Shown last, after data, size and position are set, so the window appears complete.
        setVisible(true);
    }

    /**
     * Closes the window.
     *
     * @return whether it closed
     */
    public boolean actionClose() {
        // Hides the window, then frees its resources; it always reports true.
        setVisible(false);
        dispose();
        return true;
    }

    /** Closes the window in which the columns of the history grid are chosen, if it is open. */
    public void closeShowColumns() {
        // Only the grid's column chooser is closed; the history window stays open.
        historyTable.closeShowColumns();
    }

    /** Lets go of the grid and its rows. */
    public void actionDestroy() {
        historyTable.actionDestroy();
    }

    /** the grid of the runs, with the standard column chooser and print */
    private static class HistoryTable extends JABSTablePanel {

        HistoryTable() {
            // Only the column chooser and print are enabled; the history cannot be edited here.
            super(false, CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
        }

        protected IABSTableModel initTableModel() {
            final ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
            // The order of the keys is the order of the columns, and both getColumnCount and
            // getColumnName follow it.
            final String[] keys = {"colStartTimestamp", "colEndTimestamp", "colNoOfLines", "colNoOfWarnings", "colNoOfErrors"};
            return new ABSPOTableModel() {
                public int getColumnCount() {
                    return keys.length;
                }

                public String getColumnName(int col) {
                    return res.getString(keys[col]);
                }

                public Class getColumnClass(int col) {
                    // Columns 0 and 1 are times; columns 2 to 4 are counts typed Long, so JTable
                    // renders them with its number renderer.
                    return col < 2 ? Timestamp.class : Long.class;
                }

                public Object getValueAt(int row, int col) {
                    // Every row is cast to AbsLogProcessJob, so the array must hold only jobs.
                    AbsLogProcessJob job = (AbsLogProcessJob) getObjectAt(row);
                    switch (col) {
                    case 0:
                        return job.getStartTimestamp();
                    case 1:
                        return job.getEndTimestamp();
                    case 2:
                        return job.getNoOfLines();
                    case 3:
                        return job.getNoOfWarnings();
                    default:
                        // Column 4, and any column past it, shows the error count.
                        return job.getNoOfErrors();
                    }
                }
            };
        }

        void closeShowColumns() {
            // The chooser may never have been opened, hence the null check.
            if (customizeTableDialog != null) {
                customizeTableDialog.dispose();
            }
        }
    }
}
