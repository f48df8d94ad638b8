/*
 * Runs the database upgrade for a server install: it finds SQL scripts in the configured scripts
 * folder, decides which ones the database still needs, lets the operator confirm them in a file
 * chooser, runs them through UpdateDBTool and then runs follow-up steps that subclasses supply.
 * The public updateDB first runs a pack script if one is on disk, then hands off to the private
 * overload. That overload builds the run list from versioned update scripts, PL/SQL object scripts
 * and a system-settings script, and adds conversion scripts in interactive mode. Run status
 * travels through static fields (script name, error code, log name), which setValues copies out of
 * each UpdateDBTool and which handleScriptError and the callers read. Database lookups are
 * delegated to a DBToolSQLHelper bean, and database-specific operations are left abstract for
 * subclasses.
 */
package obvatia.dal.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.bl.session.UpdateDBTool;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.forms.LogViewer;
import obvatia.forms.MainUI;
import obvatia.forms.MyFileChooser;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.JABSProgressBar;

import java.awt.Dimension;
import java.io.File;
import java.io.FilenameFilter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.naming.NamingException;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Subclasses supply the abstract database operations. This base class owns the script selection
 * and run sequence that uses them after each update run.
 */
public abstract class DBTool {

    /**
     * Message bundle used for every dialog and exception text in this class and in the anonymous
     * file filter of showFileChooser.
     */
    protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("FrameServer_Res");
    /**
     * Credentials are only read in this class, by each new UpdateDBTool and by the pack-script
     * check. They stay null unless something else sets these protected fields before updateDB is
     * called.
     */
    protected String dbUser = null;
    protected String dbPassword = null;
    /**
     * Kept so the anonymous Thread subclasses can pass this tool to executeScripts, because inside
     * them "this" is the thread.
     */
    protected DBTool thisObj = null;
    /**
     * Static, so the status of the most recent run is shared by every DBTool instance and is
     * overwritten by each setValues call.
     */
    private static String thisScriptName;
    private static int thisErrorCode;
    
    /**
     * Set to true by getUpdateScriptsToRun when it finds versioned scripts in update mode, and
     * reset by updateDB. If the pack script failed, a true value makes the private updateDB throw
     * instead of running the remaining scripts.
     */
    public boolean thisUpdateScripts;
    /**
     * Name of the log from the last run; handleScriptError opens it in a LogViewer with spaces
     * turned into underscores.
     */
    static String thisLogName;
    protected File sqlScriptsDir = null;
    /**
     * Assigned by updateDB, and replaced with the freshly retrieved database version after a run
     * that reports no error.
     */
    protected VersionDto dbVersion;
    protected VersionDto serverVersion;
    /**
     * Loaded from the server manager in the constructor and passed to every missing-script check;
     * getlastScriptOfCurrentVersion reads the value stored under its highest key.
     */
    static TreeMap<String,String> lastScriptList = null;
    protected JFrame parentFrame;
    protected DBToolSQLHelper dbToolSQLHelper;
    
    /**
     * Chosen in the constructor: the remote manager from MainUI when the frame runs against a
     * remote server, otherwise the local ServerMgr singleton.
     */
    private IServerMgr serverMgr;
    
    /**
     * Written to the error code before each run. If executeScripts throws before setValues runs,
     * the code keeps this value, so runUpdateScripts skips its follow-up steps and the private
     * updateDB throws DBToolException, while handleScriptError shows nothing.
     */
    private static final int SCRIPT_IN_PROGRESS = -999999;
    public static final String ABSDUMPDIR = "ABSDUMPDIR";
    public static final int CHECK_PRIV_ALL = 0;
    public static final int CHECK_PRIV_EXP_ONLY = 1;
    public static final int CHECK_PRIV_IMP_ONLY = 2;
    public static final int CHECK_PRIV_DIRECTORY_ONLY = 3;

    /**
     * Wires up the manager and helper, loads lastScriptList and checks that the scripts folders
     * exist. Any failure inside the try, including a missing folder, goes to
     * ExceptionHandlerServer.handle instead of propagating straight out of the constructor.
     */
    protected DBTool(JFrame parentFrame) throws RemoteException, NamingException, ServerArchipelException {
        thisObj = this;
        this.parentFrame = parentFrame;
        
        if (FrameServer.isRemoteServer()) {
        	serverMgr = MainUI.getServerManager();
        } else {
        	serverMgr = ServerMgr.getInstance();
        }
        
        // The SQL helper comes from Main.getBean, so every query-based check in this class runs
        // through that bean.
        dbToolSQLHelper = Main.getBean(DBToolSQLHelper.class);
        
        try {
            // Loaded before the folder checks, so a missing folder does not stop the list from
            // being read.
            lastScriptList = serverMgr.getLastScriptList();
            String sqlScriptsDirString = ABSFolders.getInstance().getSQLScriptsFolder();
            sqlScriptsDir = new File(sqlScriptsDirString);
            String sqlCompletedDirString = ABSFolders.getInstance().getSQLScriptsCompletedFolder();
            File fCompleted = new File(sqlCompletedDirString);
            // The completed-scripts folder is only checked for existence here; its path is not
            // stored in a field.
            if (!fCompleted.isDirectory()) {
                throw new ServerArchipelException(res.getString("msgFolder1") + " " + sqlCompletedDirString
                        + " " + res.getString("msgFolder2") + "!", "");
            }
            String sqlLogDirString = ABSFolders.getInstance().getSQLScriptsLogFolder();
            File fLog = new File(sqlLogDirString);
            if (!fLog.isDirectory()) {
                throw new ServerArchipelException("Directory " + sqlLogDirString
                        + " does not exist!", "");
            }
            // The create-database folder must also exist even though this class reads nothing from
            // it.
            String sqlCreateDBDirString = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
            File fCreateDB = new File(sqlCreateDBDirString);
            if (!fCreateDB.isDirectory()) {
                throw new ServerArchipelException("Directory " + sqlCreateDBDirString
                        + " does not exist!", "");
            }
            if (!fLog.isDirectory()) {
                throw new ServerArchipelException(res.getString("msgFolder1") + " " + sqlLogDirString
                        + " " + res.getString("msgFolder2") + "!", "");
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        }
    }

    /**
     * Must run after executeScripts, because the static status fields only reflect a run once this
     * copies the tool's current script name, error code and log name.
     */
    private static void setValues(UpdateDBTool tool) {
        thisScriptName = tool.getCurrentScriptName();
        thisErrorCode = tool.getCurrentErrorCode();
        thisLogName = tool.getCurrentLogName();

    }

    public static void setErrorCode(int errorCode) {
        thisErrorCode = errorCode;
    }


    /**
     * Entry point for an upgrade. With updateDB true the operator confirms scripts in a chooser;
     * with only automaticUpdate true scripts run without dialogs; with both false missing scripts
     * are only reported. A null database home directory aborts before anything runs.
     */
    public void updateDB(VersionDto dbVersion, VersionDto serverVersion, boolean updateDB, boolean automaticUpdate) throws Exception {
    	if (serverMgr.getDatabaseHomeDir() == null) {
            throw new ServerArchipelException("OracleHome must be defined in server.properties file!", "");
        }
        this.dbVersion = dbVersion;
        this.serverVersion = serverVersion;

        int retValue = 0;
        // Clears any error code left by an earlier run, because the final check in the private
        // overload fails on any non-zero value.
        setErrorCode(0);
        thisUpdateScripts = false;
        File packScriptToRun = null;

        // 1 here means "no pack script ran". runPackScript replaces it with the run's error code,
        // so 0 means the pack script succeeded.
        retValue = 1;
        // A plain PACK_SCRIPT.sql takes precedence over the versioned name.
        packScriptToRun = new File(sqlScriptsDir, "PACK_SCRIPT.sql");
        if (packScriptToRun.exists()) {
            retValue = runPackScript(parentFrame, packScriptToRun);
        } else {
            String packScriptName = "PACK_SCRIPT.";
            // Versioned name: if hashToRevision maps the server hash, for example a hash "abc"
            // mapped to "123", the file is PACK_SCRIPT.123.sql; otherwise it is
            // PACK_SCRIPT.abc.sql.
            if (ABSUtil.hashToRevision.get(serverVersion.getHash()) != null) {
                packScriptName = packScriptName + ABSUtil.hashToRevision.get(serverVersion.getHash()) + ".sql";
            } else {
                packScriptName = packScriptName + serverVersion.getHash() + ".sql";
            }
            packScriptToRun = new File(sqlScriptsDir, packScriptName);
            if (packScriptToRun.exists()) {
                retValue = runPackScript(parentFrame, packScriptToRun);
            }
        }

        // When no pack script ran, the database must already record one, or the upgrade stops.
        // When that check passes, the value becomes 0 and the flow continues as if the pack script
        // had run now.
        if (retValue == 1) {
            if (!isPackScriptRunIntoDB(true)) {
                throw new ServerArchipelException(res.getString("msgPackScriptMissing"), res.getString("msgPackScriptMissing"));
            }
            retValue = 0;
        }

        // Any other non-zero value, from a failed pack run, reaches the overload and sends it down
        // its failure branch.
        updateDB(dbVersion, serverVersion, updateDB, automaticUpdate, retValue);
    }

    /**
     * Builds the run list, runs it and rechecks for missing scripts. retValue 0 means the pack
     * script is in place.
     */
    private void updateDB(VersionDto dbVersion, VersionDto serverVersion, boolean updateDB, boolean automaticUpdate,
            int retValue) throws Exception {
        // The flag decides whether getUpdateScriptsToRun moves outdated files and sets
        // thisUpdateScripts, so check-only mode leaves the folder untouched.
        List<File> scriptsToRun = getDBScriptsToRun(updateDB || automaticUpdate);

        // Check-only mode: report missing scripts and return without running anything. A
        // DBToolException is turned into a ServerArchipelException carrying the missing-scripts
        // message.
        if (!updateDB && !automaticUpdate) {
            try {
                dbToolSQLHelper.getMissingScripts(false, scriptsToRun, sqlScriptsDir, lastScriptList, dbVersion, serverVersion);
            } catch (DBToolException ex) {

                throw new ServerArchipelException("", res.getString("msgMissingUpdateScripts"));
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ");
            }
            return;
        }

        if (updateDB) {
            List<File> conversionScripts = new ArrayList<File>();
            // Conversion scripts are only gathered in interactive mode, and setValues records the
            // status of this UpdateDBTool before any script has run.
            UpdateDBTool tool = new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, this.serverMgr.getDBUpdateType());
            conversionScripts.addAll(tool.getConversionScriptsToRun());
            setValues(tool);
            if (conversionScripts != null && conversionScripts.size() > 0) {
                // Conversion scripts are all or nothing: with 2 found they are all dropped after a
                // warning, and with 3 or more they are all appended after the regular scripts.
                if (conversionScripts.size() < 3) {
                    JOptionPane.showMessageDialog(parentFrame, "Conversion scripts not run. Not all scripts provided. See server log for details.", "Conversion warning", JOptionPane.ERROR_MESSAGE);
                	conversionScripts.clear();
                	
                } else {
                	scriptsToRun.addAll(conversionScripts);
                }
            }

            // The "procedure" update type, compared case-insensitively, triggers the helper's
            // tablespace check before the pre-run missing-script check.
            if (serverMgr.getDBUpdateType().compareToIgnoreCase("procedure") == 0) {
                tablespaceCheck();
            }
            try {
                dbToolSQLHelper.getMissingScripts(false, scriptsToRun, sqlScriptsDir, lastScriptList, dbVersion, serverVersion);
            } catch (DBToolException ex) {

                throw new ServerArchipelException("", res.getString("msgMissingUpdateScripts"));
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ");
            }

        }
        
        if (scriptsToRun != null && scriptsToRun.size() > 0) {
            // Normal branch. Under the "procedure" update type, a user without rights for the pack
            // script makes the method return quietly, without running scripts or doing the final
            // checks.
            if (retValue == 0) {
            	
                if ((serverMgr.getDBUpdateType().compareToIgnoreCase("procedure") == 0)
                        && !hasUserRightsForPackScript()) {
                    return;
                }
                Thread.sleep(2000);
                // The chooser only decides approve or cancel; the full scriptsToRun list is run
                // either way. Cancelling here throws DBToolException.
                if (updateDB) {
                    retValue = showFileChooser(scriptsToRun);
                    if (retValue != JFileChooser.APPROVE_OPTION) {
                        throw new DBToolException("", "");
                    }
                    runUpdateScripts(parentFrame, scriptsToRun); 
                } else {
                    // Automatic mode runs the same list with no chooser and no progress bar.
                    runMuteUpdateScripts(parentFrame, scriptsToRun);
                }
                
            } else {
                // Pack-script failure branch. If versioned update scripts are pending, the upgrade
                // stops. Otherwise the PL/SQL and settings scripts may still run, and cancelling
                // the chooser here just returns.
                if (thisUpdateScripts) {
                    throw new DBToolException("", "");
                }

                Thread.sleep(2000);

                if (updateDB) {
                    retValue = showFileChooser(scriptsToRun);
                    if (retValue != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    runUpdateScripts(parentFrame, scriptsToRun);
                } else {
                    runMuteUpdateScripts(parentFrame, scriptsToRun);
                }            
            }
        }

        // Any non-zero code stops the method before versions are refreshed, including
        // SCRIPT_IN_PROGRESS from a run that threw.
        if (thisErrorCode != 0) {

            throw new DBToolException("", "");
        }
        // Versions are re-read so the last missing-script check, called with true, compares
        // against the database version after the run.
        serverMgr.retrieveVersions();
        this.dbVersion=serverMgr.getDBVersion();
        try {
            dbToolSQLHelper.getMissingScripts(true, scriptsToRun, sqlScriptsDir, lastScriptList, this.dbVersion, serverVersion);
        } catch (DBToolException ex) {

            throw new ServerArchipelException("", res.getString("msgMissingUpdateScripts"));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        }

    }

    /**
     * Shows the candidate scripts preselected and returns the JFileChooser option. The filter
     * hides any file that is not in scriptsToRun.
     */
    private int showFileChooser(List<File> scriptsToRun) throws Exception {
        File[] fs = new File[scriptsToRun.size()];
        Iterator<File> itf = scriptsToRun.iterator();
        int i = 0;
        while (itf.hasNext()) {
            // The list is copied into an array because setSelectedFiles takes File[].
            fs[i++] = itf.next();
        }
        MyFileChooser fc = new MyFileChooser(sqlScriptsDir, false, false);
        fc.addPropertyChangeListener(fc);
        fc.setDialogTitle(res.getString("titleRunScripts"));
        fc.setPreferredSize(new Dimension(500, 400));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(true);
        FileFilter ff = new FileFilter() {

            public boolean accept(File f) {
                // indexOf relies on File.equals, which compares pathnames, so only files whose
                // paths match those from sqlScriptsDir.listFiles are shown.
                return (scriptsToRun.indexOf(f) > -1);
            }

            public String getDescription() {
                return res.getString("msgScriptFileFilter") + " (*.sql)";
            }
        };
        fc.addChoosableFileFilter(ff);
        fc.setSelectedFiles(fs);
        return fc.showDialog(parentFrame, res.getString("titleRun"));
    }
    
    /**
     * Runs the scripts under a modal progress bar, then, only if the run's error code is 0,
     * compiles invalid objects, creates public synonyms and runs the three grant steps.
     */
    private void runUpdateScripts(JFrame parentFrame, final List<File> scriptsToRun) throws Exception {
        thisErrorCode = SCRIPT_IN_PROGRESS;
        JABSProgressBar progressBar = new JABSProgressBar(parentFrame);
        progressBar.setModal(true);
        progressBar.setSize(new Dimension(300, 50));
        progressBar.validate();
        progressBar.setTitle("Run script...");
        try {
            // One progress unit per script plus one for each of the five follow-up steps. For
            // example, 4 scripts give 9 units.
            progressBar.setNoOfUnitsBar(scriptsToRun.size() + 5);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e," ");
        }

        Thread th = new Thread() {

            public void run() {
                try {
                    UpdateDBTool tool = new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, serverMgr.getDBUpdateType());
                    tool.executeScripts(thisObj, scriptsToRun, progressBar, false);
                    // Status is copied before handleScriptError, which reads the static fields to
                    // decide whether to show the log and error dialog.
                    setValues(tool);
                    handleScriptError();
                } catch (Exception e) {
                    // Exceptions are only logged. If they happen before setValues, the error code
                    // keeps the SCRIPT_IN_PROGRESS value set above.
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
            }
        };
        // run() executes synchronously on the calling thread
        th.run();

        // Follow-up steps run only after a fully successful script run.
        if (thisErrorCode == 0) {
            int retCompileInvalidObjects = 0;
            try {
                progressBar.setTitle("Compile invalid objects");
                retCompileInvalidObjects = compileInvalidObjectsWrapper();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Create public synonyms");
                createPublicSynonyms();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Grant select tables");
                grantToAbssoluteSelectTables();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Grant select to views");
                grantToAbssoluteSelectViews();
                progressBar.increment();
                progressBar.repaint();

                progressBar.setTitle("Grant to sorting users");
                grantToSortingUsers(dbUser);
                progressBar.increment();
                progressBar.repaint();


            } catch (Exception ex) {
                // A failing step skips the remaining steps and is reported in a dialog. Any
                // compile result already returned is still checked below.
                ExceptionHandlerServer.handleWithDialog(parentFrame, ex, "");
            }

            // A non-zero compile result from the subclass is reported as a PL/SQL object error
            // pointing to the server log, after the progress bar has been closed.
            if (retCompileInvalidObjects != 0) {
                progressBar.setVisible(false);
                progressBar.dispose();
                ExceptionHandlerServer.handleWithDialog(parentFrame, new Exception("Pl/Sql " + res.getString("msgObjError") + ". " + res.getString("msgSee_ServerLog")), "Pl/Sql " + res.getString("msgObjError") + ".");

            }
        }
        progressBar.setVisible(false);
        progressBar.dispose();

    }

    /**
     * Same run sequence as runUpdateScripts without a progress bar and without the compile,
     * synonym and grant steps.
     */
    private void runMuteUpdateScripts(JFrame parentFrame, final List<File> scriptsToRun) throws Exception {
        thisErrorCode = SCRIPT_IN_PROGRESS;
        Thread th = new Thread() {

            public void run() {
                try {
                    UpdateDBTool tool = new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, serverMgr.getDBUpdateType());
                    tool.executeScripts(thisObj, scriptsToRun, null, false);
                    setValues(tool);
                    handleScriptError();
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
            }
        };
        th.run();
    }
    
    /**
     * Runs the single pack script and returns the resulting error code. The code is 0 on success,
     * the tool's code on a script failure, or SCRIPT_IN_PROGRESS if the run threw before
     * setValues.
     */
    private int runPackScript(JFrame parentFrame, File packScript) throws Exception {
        thisErrorCode = SCRIPT_IN_PROGRESS;
        @SuppressWarnings("unchecked")
        final ArrayList scripts =  new ArrayList();
        scripts.add(packScript);
       
        Thread th = new Thread() {

            public void run() {
                try {
                    UpdateDBTool tool = new UpdateDBTool(dbUser, dbPassword, sqlScriptsDir, serverMgr.getDBUpdateType());
                    tool.executeScripts(thisObj, scripts, null, false);
                    setValues(tool);
                    handleScriptError();
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                }
            }
        };
        th.run();
        return thisErrorCode;
    }

    /**
     * The order of the list is the run order: versioned update scripts first, then PL/SQL object
     * scripts, then the system-settings script.
     */
    protected List<File> getDBScriptsToRun(boolean updateDB) throws ServerArchipelException {
        List<File> scripts = new ArrayList<File>();
        scripts.addAll(getUpdateScriptsToRun(updateDB));

        scripts.addAll(getPlSqlScriptsToRun());
        scripts.addAll(getOtherScriptsToRun());

        return scripts;
    }

    /**
     * Instance field read by the anonymous filters in getPlSqlScriptsToRun through the captured
     * index.
     */
    String[] template = null;

    /**
     * Collects this version's PL/SQL object scripts, one type per template entry, and moves older
     * files of the same types through DBToolUtils.moveOldScripts whatever the update mode.
     */
    private  List<File> getPlSqlScriptsToRun() throws ServerArchipelException {

        List<File> scripts = new ArrayList<File>();
        template = new String[5];
        template[0] = "Plsql_functions";
        template[1] = "Plsql_packages";
        template[2] = "Plsql_procedures";
        template[3] = "Plsql_views";
        template[4] = "Plsql_triggers";
        // Holds, per template index, the name of the file picked in the first pass. It stays empty
        // when none was found, which switches the second pass's upper limit off.
        String[] maxScript = {"", "", "", "", "", ""};
        // Minor and micro are zero-padded to two characters and micro is left out when null. For
        // example, 7/3/1 gives "7.03.01" and 7/3/null gives "7.03".
        String version = serverVersion.getMajor() + "." + (serverVersion.getMinor().length() < 2 ? "0" + serverVersion.getMinor() : serverVersion.getMinor()) + (serverVersion.getMicro() == null ? "" : "." + (serverVersion.getMicro().length() < 2 ? "0" + serverVersion.getMicro() : serverVersion.getMicro()));

        for (int i = 0; i < template.length; i++) {
            final int ind = i;
            try {
                FilenameFilter ff = new FilenameFilter() {

                    public boolean accept(File dir, String name) {
                        // A match is compared case-insensitively against the template, an
                        // underscore, the version, then the hash or its mapped revision and
                        // ".sql", for example plsql_packages_7.03.01.123.sql.
                        return name.equalsIgnoreCase(template[ind].toLowerCase() + "_" + version + "." + serverVersion.getHash() + ".sql") || name.equalsIgnoreCase(template[ind].toLowerCase() + "_" + version + "." + ABSUtil.hashToRevision.get(serverVersion.getHash()) + ".sql");
                    }
                };

                File[] files = sqlScriptsDir.listFiles(ff);

                if (files != null && files.length > 0) {
                    // The last entry of the listed array becomes the reference name for the
                    // cleanup pass below.
                    File maxPlsql = files[files.length-1];
                    maxScript[i] = maxPlsql.getName();

                    for (int k = 0; k < files.length; k++) {
                        scripts.add(files[k]);
                    }
                } else {
                    // When no file is on disk, the expected name is checked against the database,
                    // and a message is only logged at level 2 if it was never run. A missing
                    // PL/SQL script therefore does not stop the upgrade here.
                    String plSqlObjectName = template[ind] + "_" + version;
                    if (ABSUtil.hashToRevision.get(serverVersion.getHash()) != null) {
                        plSqlObjectName = plSqlObjectName + "." + ABSUtil.hashToRevision.get(serverVersion.getHash()) + ".sql";
                    } else {
                        plSqlObjectName = plSqlObjectName + "." + serverVersion.getHash() + ".sql";
                    }
                    if (!isScriptRunIntoDatabase(plSqlObjectName)) {
                        ExceptionHandlerServer.addToLog(plSqlObjectName + " is missing.", 2);
                    }
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ");
            }
        }

        // Second pass: files with the same prefix whose lowercase name sorts at or below
        // template_version.999.sql and strictly below the file picked in the first pass, when
        // there is one, are treated as old.
        ArrayList oldScripts = new ArrayList();
        for (int i = 0; i < template.length; i++) {
            final int ind = i;
            try {
                FilenameFilter ff = new FilenameFilter() {

                    public boolean accept(File dir, String name) {
                        return name.toLowerCase().startsWith(template[ind].toLowerCase()) 
                                && name.toLowerCase().compareTo(template[ind].toLowerCase() + "_" + version + ".999.sql") <= 0  
                                && (maxScript[ind].equals("") || name.toLowerCase().compareTo(maxScript[ind].toLowerCase()) < 0);
                    }
                };

                File[] files = sqlScriptsDir.listFiles(ff);
                if (files != null && files.length > 0) {
                    for (int k = 0; k < files.length; k++) {
                        oldScripts.add(files[k]);
                    }
                }

            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ");
            }
        }

        DBToolUtils.moveOldScripts(oldScripts);
        return scripts;
    }

    /**
     * Same lookup as the first PL/SQL pass for System_Settings.<hash>.sql or
     * System_Settings.<revision>.sql. There is no cleanup pass, and a missing file is only logged
     * if the database never ran it.
     */
    private ArrayList getOtherScriptsToRun() throws ServerArchipelException {
        String[] template = new String[1];
        template[0] = "System_Settings";

        ArrayList scripts = new ArrayList();
        for (int i = 0; i < template.length; i++) {
            final int ind = i;
            try {
                FilenameFilter ff = new FilenameFilter() {

                    public boolean accept(File dir, String name) {
                        return name.equalsIgnoreCase(template[ind].toLowerCase() + "." + serverVersion.getHash() + ".sql") || 
                                name.equalsIgnoreCase(template[ind].toLowerCase() + "." + ABSUtil.hashToRevision.get(serverVersion.getHash()) + ".sql");
                    }
                };

                File[] files = sqlScriptsDir.listFiles(ff);

                if (files != null && files.length > 0) {
                    for (int j = 0; j < files.length; j++) {
                        scripts.add(files[j]);
                    }
                } else {
                    String scriptName = template[ind] + ".";
                    if (ABSUtil.hashToRevision.get(serverVersion.getHash()) != null) {
                        scriptName = scriptName + ABSUtil.hashToRevision.get(serverVersion.getHash()) + ".sql";
                    } else {
                        scriptName = scriptName + serverVersion.getHash() + ".sql";
                    }
                    if (!isScriptRunIntoDatabase(scriptName)) {
                        ExceptionHandlerServer.addToLog(scriptName + " is missing.", 2);
                    }
                }

            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ");
            }
        }
        return scripts;
    }

    public abstract void setDatabaseParameters(String host, String serviceName, String userName, String password, String databaseHomeDir, String dbUpdateType, int port, String tablespace) throws ServerArchipelException;

    public abstract int compileInvalidObjectsWrapper() throws ServerArchipelException;

    public abstract String[] initDatabases() throws ServerArchipelException;

    public abstract String getHostName();

    public abstract boolean connectToDatabase(String userName, String password, String serviceName, boolean asSysdba) throws ServerArchipelException;

    public abstract Vector getDatabaseUsers(String serviceName, boolean includeSorting, String userName) throws ServerArchipelException;

    public abstract Vector createUserInDatabase(String userName, String password, String tablespace, boolean isAdmin) throws ServerArchipelException, Exception;

    public abstract String getDataTS(String userName, String serviceName) throws ServerArchipelException;

    public abstract Vector createSortingUserInDatabase(String userName, String password, String tablespace, String serviceName) throws ServerArchipelException, Exception;

    public abstract Vector dropUserFromDatabase(String userName, String serviceName, boolean dropTablespace, boolean cascade) throws ServerArchipelException, Exception;

    public abstract void rebuildIndexes(String userName, String serviceName) throws ServerArchipelException;

    public abstract void analyseSchema(String userName, String serviceName) throws ServerArchipelException;

    public abstract String getUserDatabaseVersion(String userName, String serviceName)  throws Exception;

    public abstract String getUserCustomerCode(String userName, String serviceName)  throws Exception ;

    public abstract String getDatabaseHomeDir();


    public abstract void actionsAfterImport(String userName, String serviceName) throws Exception;

    public abstract ArrayList getAllTableNames(String userName, String serviceName) throws Exception;

    public abstract ArrayList getAllI_TableNames(String userName, String serviceName) throws Exception;


    protected abstract void createPublicSynonyms() throws ServerArchipelException;

    protected abstract void grantToAbssoluteSelectViews()throws ServerArchipelException;

    protected abstract void grantToAbssoluteSelectTables() throws ServerArchipelException;

    public abstract void grantToSortingUsers(String userName) throws ServerArchipelException, Exception;

    public abstract String retrieveBackupLocation(String userName, String serviceName) throws ServerArchipelException;

    public abstract void updateBackupLocation(String userName, String serviceName, String location) throws ServerArchipelException;
 
    public abstract boolean retreiveBeckupDirectoryAccessForNormalConnection(String userName, String serviceName, boolean isNormal) throws ServerArchipelException;

    public abstract String[] retreiveBackupFileNamesFromBackupLocation(String userName, String serviceName, String location) throws ServerArchipelException;

    public abstract boolean retrieveBackupPermission(String userName, String serviceName, String location, int permission) throws ServerArchipelException;

    public abstract void grantOrRevokeBackupPermission(boolean grant, String userName, String serviceName, String location) throws ServerArchipelException;

    public abstract String retrieveDatabaseSCN(String userName) throws ServerArchipelException;

    public abstract String retrieveDBVersion(String userName) throws ServerArchipelException;

    public abstract void startDataPumpExport(String userName, String password, String serviceName, String directory, String fileName, boolean compress,
            boolean parallel, String logName, String schemaName) throws ServerArchipelException;

    public abstract void startDataPumpImport(String userName, String password, String serviceName, String directory, String fileName,
            String schemaName, boolean overwrite, String logName) throws ServerArchipelException;


    /**
     * Picks the versioned Script_ files to run, sorted with FileComparator. A file is chosen if it
     * falls after the last recorded script up to the server version's upper bound, or if it is an
     * earlier script never recorded as successful that is still newer than its version's first
     * run. Files numbered above the upper bound end up in neither list.
     */
    protected ArrayList getUpdateScriptsToRun(boolean updateDB) throws ServerArchipelException {
        // Upper bound: Script_ with major and minor, then micro plus ".99.sql" when micro exists,
        // or ".99.99.sql" when it does not. These are compared as numbers through
        // DBToolUtils.convertScriptNameToNumber.
        String toScriptS = "Script_" + ABSUtil.fill2chars(serverVersion.getMajor()) + "." + ABSUtil.fill2chars(serverVersion.getMinor());
        if (serverVersion.getMicro() != null) {
            toScriptS = toScriptS + "." + ABSUtil.fill2chars(serverVersion.getMicro()) + ".99.sql";
        } else {
            toScriptS = toScriptS + ".99.99.sql";
        }
        long toScript = DBToolUtils.convertScriptNameToNumber(toScriptS);
        String fromScriptS = dbToolSQLHelper.getLastScriptRunIntoDB();
        // With no recorded last script, the lower bound is built from the database version, adding
        // ".00.00.sql" or ".00.sql" depending on whether it has a micro part.
        if (fromScriptS == null) {
            fromScriptS = "Script_" + dbVersion.toString() + (dbVersion.getMicro() == null ? ".00.00.sql" : ".00.sql");
        }
        long fromScript = DBToolUtils.convertScriptNameToNumber(fromScriptS);

        String firstScriptS = dbToolSQLHelper.getFirstScriptRunIntoDB();
        long firstScript = DBToolUtils.convertScriptNameToNumber(firstScriptS);

        File[] files = null;
        ArrayList allScripts = new ArrayList();
        try {
            FilenameFilter ff = new FilenameFilter() {

                public boolean accept(File dir, String name) {
                    return name.toLowerCase().startsWith("script_".toLowerCase()) && name.toLowerCase().endsWith(".sql");
                }
            };
            files = sqlScriptsDir.listFiles(ff);
            // A null listing, when the folder is unreadable or missing, fails here with a
            // NullPointerException. That is reported as a scripts-folder error, and the method
            // returns an empty list.
            allScripts = new ArrayList(files.length);
            for (int i = 0; i < files.length; i++) {
                allScripts.add(files[i]);
            }
        } catch (NullPointerException ex) {
            ExceptionHandlerServer.handle(new ServerArchipelException("", "sqlscripts " +  res.getString("msgFolder3")), " ");
        }
        ArrayList scripts = new ArrayList();
        ArrayList oldScripts = new ArrayList();
        ArrayList ranScripts = dbToolSQLHelper.getSuccesScriptsIntoDB();

        if (allScripts != null && allScripts.size() > 0) {
            Collections.sort(allScripts, new FileComparator());
            Iterator it = allScripts.iterator();
            while (it.hasNext()) {
                File f = (File) it.next();
                long scriptNo = DBToolUtils.convertScriptNameToNumber(f.getName());
                // Anything numbered before the first script the database ever ran counts as old.
                if (scriptNo < firstScript) {
                    oldScripts.add(f);
                } else {
                    String scriptName = f.getName();
                    if (scriptNo > fromScript && scriptNo <= toScript) {
                        try {
                            // A ".99.sql" script whose major.minor, with leading zeros stripped,
                            // is at or below the database version in a case-insensitive string
                            // comparison is treated as old rather than run.
                            if (scriptName.endsWith(".99.sql") && (dbVersion.toString().compareToIgnoreCase(ABSUtil.DeleteLeadChar(DBToolUtils.getVersionMajorAndMinorFromScript(scriptName, scriptName), '0')) >= 0)) {
                                oldScripts.add(f);
                            } else {
                                scripts.add(f);
                            }
                        } catch (ServerArchipelException e) {

                            // If the version cannot be parsed from the name, update mode rethrows.
                            // Other modes skip the file silently.
                            if (updateDB) {
                                throw e;
                            }
                        }

                    }
                    // Scripts at or below the last recorded one are rechecked. Those recorded as
                    // successful are old; the rest are rerun unless they come at or before the
                    // first script run for their own version, or are a covered ".99.sql".
                    if (scriptNo <= fromScript) {

                        if (!ranScripts.contains(scriptName)) {
                            try {
                                String startScriptByVersS = dbToolSQLHelper.getFirstOrLastScriptRunIntoDBbyVers(true, DBToolUtils.getVersionMajorAndMinorFromScript(scriptName, scriptName));
                                long startScriptByVers = DBToolUtils.convertScriptNameToNumber(startScriptByVersS);
                                if (scriptNo <= startScriptByVers) {
                                    oldScripts.add(f);
                                } else if (scriptName.endsWith(".99.sql") && (dbVersion.toString().compareToIgnoreCase(ABSUtil.DeleteLeadChar(DBToolUtils.getVersionMajorAndMinorFromScript(scriptName, scriptName), '0')) >= 0)) {
                                    oldScripts.add(f);
                                } else {
                                    scripts.add(f);
                                }
                            } catch (Exception e) {
                                // When the per-version lookup fails, update mode reruns the script
                                // and other modes drop it.
                                if (updateDB) {
                                    scripts.add(f);
                                }
                            }
                        } else {
                            oldScripts.add(f);
                        }

                    }
                }

            }
            // Files are only moved in update mode, so check-only and automatic calls with false
            // leave the folder as it is.
            if (updateDB) {
                DBToolUtils.moveOldScripts(oldScripts);
            }
            
            if (scripts.size() > 0 && updateDB) {
                thisUpdateScripts = true;
            }
            
            return scripts;
        }

        return scripts;
    }

    /**
     * Reads the names of successful Script_ runs from SQLSCRIPT. An empty result raises a
     * NO_DATA_FOUND SQLException, which goes to the handler, and the list, possibly empty, is
     * still returned.
     */
    private ArrayList getSuccesScriptsIntoDB() throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList scripts = new ArrayList();
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("select scriptname from SQLSCRIPT where scriptname like 'Script_%.%.%.%.sql'  and issuccessful = 'Y' ");
            rs = stmt.executeQuery();
            while (rs.next()) {
                scripts.add(rs.getString(1));
            }
            if (scripts.size() == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, " ");
            }
        }
        return scripts;
    }

    private boolean isPackScriptRunIntoDB(boolean isMandatory) throws ServerArchipelException {
        return dbToolSQLHelper.isPackScriptRunIntoDB(isMandatory, dbUser);
    }

    /**
     * TreeMap.lastKey throws NoSuchElementException when the list is empty.
     */
    public String getlastScriptOfCurrentVersion() {
        return lastScriptList.get(lastScriptList.lastKey());

    }
    
    public boolean doCheck(CallbackObject progress, long id) {
        return dbToolSQLHelper.doCheck(progress, id);
    }

    private boolean hasUserRightsForPackScript() throws ServerArchipelException {
        return dbToolSQLHelper.hasUserRightsForPackScript(parentFrame);
    }

    private void tablespaceCheck() throws ServerArchipelException {
        dbToolSQLHelper.tablespaceCheck(res, parentFrame);
    }

    public ArrayList getDatabaseSettingsLocaleAndTimezone() throws ServerArchipelException {
        return dbToolSQLHelper.getDatabaseSettingsLocaleAndTimezone();
    }

    public void storeDatabaseSettingsLocaleAndTimezone(String locale, String timezone) throws ServerArchipelException {
        dbToolSQLHelper.storeDatabaseSettingsLocaleAndTimezone(locale, timezone);
    }

    private boolean isScriptRunIntoDatabase(String scriptName) throws ServerArchipelException {
        return dbToolSQLHelper.isScriptRunIntoDatabase(scriptName);
    }

    /**
     * Called with the tool after each script; the helper's return value is passed back unchanged.
     */
    public int afterScriptExecutionAction(File script) throws ServerArchipelException {
        return dbToolSQLHelper.afterScriptExecutionAction(script);
    }


    public void checkSperrorlogTable() throws ServerArchipelException {
        dbToolSQLHelper.checkSperrorlogTable();
    }

    /**
     * Shows failure feedback only for a real error code, meaning neither 0 nor SCRIPT_IN_PROGRESS.
     * The run log opens first if a log name was recorded, then the error dialog, and then the main
     * frame is made visible again.
     */
    private void handleScriptError() {
        if (thisErrorCode != 0 && thisErrorCode != SCRIPT_IN_PROGRESS) {

            if (!"".equals(thisLogName)) {
                new LogViewer(FrameServer.getInstance(), thisLogName.replace(' ', '_'));
            }
            JOptionPane.showMessageDialog(FrameServer.getInstance(), "Unexpected exception.\nFail to run " + thisScriptName + ".", "Error", JOptionPane.ERROR_MESSAGE);
            if (FrameServer.getInstance() != null) {
                FrameServer.getInstance().setVisible(true);
            }
        }
    }
}
