/*
 * Polls the application server for a planned shutdown time and shows or hides a warning about it.
 * Each run asks the server's manager for the shutdown timestamp. When one is returned, the shared
 * warning dialog gets that time, is made visible and the login menu is disabled. When none is
 * returned and the dialog is showing, it is hidden and the login menu is enabled again. The Swing
 * work is passed to the event dispatch thread, and any failure is only logged, so one bad poll
 * does not stop later runs.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.forms.ApplicationMessageWarningDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSMenuBar;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.TimerTask;

/**
 * Task that checks period of action of swap from current application server.
 */
public class TaskCheckServerShutDownTime extends TimerTask {
    
    /**
     * Delay
     */
    public static final int DELAY_TIME = 10000;
    
    /**
     * Periodical execution time 
     */
    public static final int PERIODICAL_TIME = 1 * 60 * 1000;
    
    /**
     * Shutdown time of the application server.
     */
    private Timestamp shutDownTime;
    
    /**
     * Parent frame of dialog
     */
    private Frame parentFrameOfDialog;

    /**
     * Menu bar whose login entry is turned off while the warning is visible; may be null, in which
     * case only the dialog is handled.
     */
    private JABSMenuBar menuBar;

    /**
     * Dialog
     */
    private ApplicationMessageWarningDlg warningDialog = null;

    /**
     * Current languageID
     */
    private long currentLanguageID;

    /**
     * Stores the frame, menu bar and language that each later run uses to fetch and show the
     * warning dialog.
     */
    public TaskCheckServerShutDownTime(Frame parentFrame, JABSMenuBar menuBar, long currentLanguageID) {
        parentFrameOfDialog = parentFrame;
        this.menuBar = menuBar;
        this.currentLanguageID = currentLanguageID;
    }
   
    @Override
    public void run() {
        try {            
            
            // A non-null value means a shutdown is scheduled; null means none is pending.
            shutDownTime = ProxyAppServer.getInstance().getAppServerMgr().getServerShutDownTime();
            
            if (shutDownTime != null) {     // if shutDownTime != null show warning to user
                
                // The dialog comes from getInstance, so repeated runs reuse it, and the field is
                // set only once a shutdown time has been seen.
                warningDialog = ApplicationMessageWarningDlg.getInstance(parentFrameOfDialog, ApplicationServerMessage.Type.ROLLING_PATCHES, currentLanguageID);
                if (!warningDialog.isVisible()) {
                    warningDialog.setAlwaysOnTop(true);
                }
                
                
                // The timestamp update and visibility change run on the event dispatch thread
                // because this task runs on the timer's thread.
                ABSUtil.executeOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        
                        warningDialog.setWarningTimestamp(shutDownTime);

                        // The menu is disabled only when the dialog first appears; later runs that
                        // find it visible only refresh the timestamp.
                        if (!warningDialog.isVisible()) {
                            warningDialog.setVisible(true);
                            if (menuBar != null) {
                               menuBar.setEnabledLoginMenu(false);
                            }
                        }
                    }
                });

            } else {                        // if shutDownTime == null hide dialog
            
                // Stays null until a shutdown time has been seen, so before that there is nothing
                // to hide.
                if (warningDialog != null && warningDialog.isVisible()) {
                    ABSUtil.executeOnEventDispatchThread(new Runnable() {
                        @Override
                        public void run() {
                            warningDialog.setVisible(false);
                            if (menuBar != null) {
                               menuBar.setEnabledLoginMenu(true);
                            }
                        }
                    });
                }
            }
            
            
        } catch (Exception ex) {
            // Errors are logged without a dialog, so a polling failure never interrupts the user.
            ExceptionHandler.handleWithLogOnly(ex, null);

        }
    }
}
