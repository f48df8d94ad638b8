/*
 * Runs a list of SQL scripts against an Oracle database by starting sqlplus once per script and
 * records the outcome of the run. getConversionScriptsToRun picks up to three version-specific
 * scripts from the scripts folder. executeScripts walks the list it is given: for each script,
 * executeScriptOracle rewrites the shared command.file wrapper and builds the sqlplus command,
 * executeOneCommand runs it and returns the exit code, and a script that succeeds is moved to the
 * completed folder. The last script name, error code and log name are stored in fields for the
 * caller to read through the getters after the run.
 */
package obvatia.bl.session;

import obvatia.bl.IServerMgr;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.VersionDto;
import obvatia.dal.session.DBToolSQLHelper;
import obvatia.exceptions.DBToolException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.FrameServer;
import obvatia.forms.MainUI;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.JABSProgressBar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;
import javax.swing.JOptionPane;

public class UpdateDBTool{

    private String dbUser = null;
    private String dbPassword = null;
    private File sqlScriptsDir = null;
    private String databaseHomeDir = null;
    /**
     * Compared without regard to case against "procedure"; that value turns on the wrapping mode
     * for Script_ and deleteITables files and the removal of their temporary files after a run.
     */
    private String dbUpdateType = null;
    /**
     * These three fields hold the result of the latest executeScripts call; they are written only
     * by setValues in its finally block.
     */
    private String currentScriptName;
    private int    currentErrorCode;
    private String currentLogName;
    
    /**
     * Set once in the constructor to either the remote or the local server manager; every log
     * call, the connection URL and the post-script hook go through it.
     */
    IServerMgr serverMgr;
    /**
     * Used only to mark a script as failed when the user chooses to stop after the script could
     * not be moved.
     */
    protected DBToolSQLHelper dbToolSQLHelper;

    /**
     * If the database home directory cannot be fetched, the error is only logged and the field
     * stays null, so the first executeScripts call then throws before any script runs.
     */
    public UpdateDBTool(String dbUser, String dbPassword, File sqlScriptsDir, String updateType)
            throws RemoteException, NamingException {
        if (FrameServer.isRemoteServer()) {
            this.serverMgr = MainUI.getServerManager();
        } else {
            this.serverMgr = ServerMgr.getInstance();
        }
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        this.sqlScriptsDir = sqlScriptsDir;
        this.dbUpdateType = updateType;
        try {
            this.databaseHomeDir = this.serverMgr.getDatabaseHomeDir();
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        dbToolSQLHelper = Main.getBean(DBToolSQLHelper.class);

    }

    /**
     * Collects files whose names start with "script_" and end with ".tmp", ignoring case, which
     * matches the temporary wrappers made for Script_ files in procedure mode. An error is passed
     * to the server exception handler, and whatever was gathered is still returned.
     */
    private ArrayList getTempFilesToDelete() throws ServerArchipelException {
        ArrayList scripts = new ArrayList();
        try {
            FilenameFilter ff = new FilenameFilter() {
                                          public boolean accept(File dir, String name) {
                                              return ((name.toLowerCase()).startsWith("script_".toLowerCase())) 
                                                 && name.toLowerCase().endsWith(".tmp");
                                          }
                                }; 
            // listFiles returns null when the folder is not a directory or cannot be read; that
            // case gives an empty list.
            File[] files = sqlScriptsDir.listFiles(ff);
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            scripts.add(files[i]);
                        }
                    }    
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ");
        }    
        return scripts;
    }
 
  
    /**
     * Scripts run in list order and the loop stops at the first non-zero result. The outcome is
     * always stored through setValues, even when an exception ends the run.
     */
    public void executeScripts( Object parentObj, List<File> scriptsToRun, 
                                JABSProgressBar progressBar, boolean disposeProgressBar)     
           throws DBToolException{    
        int errorCode = 0;
        String scriptName = "";
        String logName = "";
        if (this.databaseHomeDir == null){
            throw new DBToolException("OracleHome must be defined in server.properties file!", "");
        }    
        
            try{    
                // A null or empty list runs nothing and leaves errorCode at 0, but the
                // temporary-file cleanup and the finally block still run.
                if ((scriptsToRun != null)&&(scriptsToRun.size() > 0)) {
                    // the move-failure question is asked only once per run
                    boolean reportError = true;
                    for (Iterator it = scriptsToRun.iterator(); it.hasNext();) {
                        File currentScript = (File)it.next();
                        scriptName = currentScript.getName();
                        String command = ""; 
                        // This rewrites command.file and sits outside the inner try. A failure
                        // here, such as an old log that cannot be deleted, therefore reaches the
                        // outer catch and ends the whole run with error code 1.
                        command = this.executeScriptOracle(currentScript);
                        if (progressBar != null) {
                            progressBar.setTitle("Run script " + scriptName);
                        }
                        try {
                            errorCode = this.executeOneCommand(command);
                            
                            // The post-script hook's result is added to the sqlplus exit code, so
                            // either one being non-zero counts as a failure.
                            errorCode += serverMgr.afterScriptExecutionAction(currentScript);
                            if (progressBar != null)
                                progressBar.increment();
                            if (progressBar != null)
                                progressBar.repaint();
                            // A failed script is not moved; it stays in the scripts folder and its
                            // name ends up in currentScriptName.
                            if (errorCode != 0)
                                break;
                            // The source path is rebuilt from the scripts folder and the file
                            // name, while the completed-folder path is joined to the name with no
                            // separator added.
                            File script = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + scriptName);
                            File renameToScript = new File(ABSFolders.getInstance().getSQLScriptsCompletedFolder() + scriptName);
                            boolean b = false;
                            // An older copy with the same name is removed first, because
                            // File.renameTo may fail when the target already exists.
                            if (renameToScript.exists())
                                b = renameToScript.delete();
                            b = script.renameTo(renameToScript); 
                            if (!b) {
                                String errMessage = "Script " + script.getName() + " can't be moved to 'Completed' folder. Please check access rights!";
                                serverMgr.addToLog(errMessage);
                                // The question is asked only when a progress bar is present. The
                                // bar is made non-modal so the confirm dialog can take input.
                                if (reportError && progressBar!=null) {
                                    progressBar.setModal(false);
                                    // A result of 1 is JOptionPane.NO_OPTION: the script is marked
                                    // unsuccessful and the run stops with error code 1. Answering
                                    // yes keeps the run going and suppresses any further prompts.
                                    if (1==JOptionPane.showConfirmDialog(progressBar, 
                                            errMessage + "\nDo you want to continue ?", "", JOptionPane.YES_NO_OPTION)) {
                                        progressBar.setModal(true);
                                        this.dbToolSQLHelper.updateScriptStatus(script.getName(), false);                                        
                                        errorCode = 1;
                                        break;
                                    }
                                    else {
                                        reportError = false;
                                        progressBar.setModal(true);
                                    }
                                }
                            }    
                       }catch (Exception ex) {
                           try {
                              serverMgr.handleWithLogOnly(ex, "Skipped running "+currentScript+" due to incorrect file name "+ex.getMessage());
                           }catch(Exception x){
                            ExceptionHandlerServer.handleWithLogOnly(x, "");
                           }
                       }    
                    }
		}
		// After the loop, procedure mode deletes the temporary wrapper files. The result of each
		// delete is not checked.
		if (this.dbUpdateType.compareToIgnoreCase("procedure") == 0) {
                    try {
                        ArrayList tmpFiles = getTempFilesToDelete();
                        boolean b = false;
                        for (Iterator it = tmpFiles.iterator(); it.hasNext();)
                            b = ((File)it.next()).delete();
                    } catch (Exception x) {
                        ExceptionHandlerServer.handleWithLogOnly(x, "");
                    }                
		}
                if (errorCode != 0) {
                    // The log path matches the one getNewLogFileName gave the failing script: "My
                    // Script.sql" loses its last three characters and becomes "My_Script.log" in
                    // the log folder.
                    logName = ABSFolders.getInstance().getSQLScriptsLogFolder() + scriptName.substring(0, scriptName.length()-3).replace(' ', '_') + "log";
                }    
        } catch (Exception ex) {
            // Any error outside the per-script handling, including a wrapper that could not be
            // written, counts as a failed run. scriptName then holds the last script that was
            // attempted.
            errorCode = 1;
            try {
               serverMgr.addToLog("!!! Fail to run " + scriptName+ "!\n"+ex.getMessage());
            } catch(Exception x){
               ExceptionHandlerServer.handleWithLogOnly(x, "");
            }
        } finally {
                setValues(scriptName, errorCode, logName);
                if (progressBar != null) {
                    // The bar is disposed only on request, so a caller can keep using it for later
                    // steps.
                    if (disposeProgressBar) {
                        progressBar.dispose();
                    }
                } 
        }
  }

   /**
    * Returns the command line for a single script after writing command.file for it. With home H,
    * user U and connection URL C it yields "H/bin/sqlplus U@C @<scripts folder>/command.file".
    * Because Runtime.exec(String) splits this on whitespace, none of these parts may contain a
    * space.
    */
   public String executeScriptOracle(File currentScript) throws Exception{
        rewriteCommandFileOracle(currentScript);
        serverMgr.addToLog("... running " + currentScript.getPath());
        // Every script runs through the same command.file, which is rewritten just before each
        // call. Scripts must therefore run one at a time.
        // The password is not part of the command; executeOneCommand passes it on standard input.
        String s = databaseHomeDir + File.separatorChar + "bin" + File.separatorChar + "sqlplus " + dbUser
                + "@" + serverMgr.getDBConnectionURL()+" @" + sqlScriptsDir + File.separatorChar + "command.file";
        return s;
    }

    /**
     * Runs the command and blocks until it ends. The result is the process exit code; under
     * "whenever sqlerror exit sql.sqlcode" that is the SQL error code of the first failing
     * statement.
     */
    private int executeOneCommand(String command) throws Exception {
        Runtime rt = Runtime.getRuntime();
        Process process = null;
        process = rt.exec(command);
        OutputStream processInput = process.getOutputStream();
        // The password is the first line sqlplus reads. Closing the stream right after means
        // sqlplus sees end of input instead of waiting for more.
        processInput.write((dbPassword + "\n").getBytes(Charset.defaultCharset()));
        processInput.close();
        // Both output streams are handed to StreamGobbler threads that are started before waitFor,
        // so the process output is consumed while sqlplus runs.
        StreamGobbler errorGobbler = new StreamGobbler(ExceptionHandlerServer.getErrorLog(), process.getErrorStream());
        StreamGobbler outputGobbler = new StreamGobbler(ExceptionHandlerServer.getErrorLog(), process.getInputStream());
        errorGobbler.start();
        outputGobbler.start();
        int ret = process.waitFor();
        return ret;
    }
    
      /**
       * Chooses a wrapper type from the script name. The default is 1, "Plsql_" gives 2,
       * "System_Settings" gives 3, and in procedure mode "Script_" or "deleteITables" gives 4,
       * which takes precedence. It then overwrites command.file with that wrapper.
       */
      private void rewriteCommandFileOracle(File script) throws ServerArchipelException{
        String scriptName = script.getName();
        String abssoluteName = script.getAbsolutePath();
        File f = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + "command.file");
        OutputStream fileOutput = null;
        int scriptType = 1;
        if(scriptName.startsWith("Plsql_"))
            scriptType = 2;
        if(scriptName.startsWith("System_Settings"))
            scriptType = 3;
        
        if (scriptName.startsWith("Script_") || scriptName.startsWith("deleteITables"))
            if (dbUpdateType.compareToIgnoreCase("procedure")==0)
                scriptType = 4;
            
        
        // There are 25 slots; the longest wrapper (type 4) fills 24, so adding lines to a block
        // can overflow the array. Unused slots stay null and are skipped when the file is written.
        String[] line = new String[25];
        // The log name is worked out, and any old log deleted, before the try block. A log that
        // cannot be deleted aborts the call before command.file is touched.
        String logName = getNewLogFileName(ABSFolders.getInstance().getSQLScriptsLogFolder(), scriptName);
        int i=0;
        try{
            // Types 1 and 3 share one wrapper. It sets the script's row in the sqlscript table to
            // 'N' (an insert, or an update if the name already exists), commits, runs the script,
            // then sets 'Y'. Because any SQL error exits sqlplus, 'Y' is reached only on a clean
            // run.
            if (scriptType == 1 || scriptType == 3){
                        line[i++] = "set echo on"+"\r\n";
                        // With define off, '&' in scripts is not read as a substitution variable.
                        // The error-logging table is emptied so it holds only this script's
                        // errors.
                        line[i++] = "set define off"+"\r\n";
                        line[i++] = "set errorlogging on table " + dbUser + ".my_sperrorlog"+"\r\n";
                        line[i++] = "truncate table " + dbUser + ".my_sperrorlog;"+"\r\n";
                        line[i++] = "whenever sqlerror exit sql.sqlcode"+"\r\n";
                        line[i++] = "spool " + logName+"\r\n";
//                            writing to file sql script for spooling logfile.
                        line[i++] = "\r\n"+"declare"+"\r\n";
                        line[i++] = "begin"+"\r\n";
                        line[i++] = "  insert into " + dbUser + ".sqlscript (scriptname, issuccessful, createddate) values ('" 
                                + scriptName + "', 'N', sysdate);"+"\r\n";
                        line[i++] = "exception when dup_val_on_index then "+"\r\n";
                        line[i++] = "  update " + dbUser + ".sqlscript set issuccessful = 'N', modifieddate = sysdate where scriptname = '" 
                                + scriptName + "';"+"\r\n";
                        line[i++] = "end;"+"\r\n";
                        line[i++] = "/"+"\r\n";
                        line[i++] = "commit;"+"\r\n"+"\r\n";
                        line[i++] = "@\"" + abssoluteName + "\""+"\r\n";
                        line[i++] = "\r\n"+"update " + dbUser + ".sqlscript set issuccessful = 'Y' where scriptname = '" + scriptName + "';"+"\r\n";
                        line[i++] = "commit;"+"\r\n";
                        line[i++] = "set errorlogging off"+"\r\n";
                        line[i++] = "set define on"+"\r\n";
                        line[i++] = "set echo off"+"\r\n";
                        line[i++] = "spool off"+"\r\n";
                        line[i++] = "exit"+"\r\n";
                    } 
                    // Type 2 has no "whenever sqlerror exit" and no commit after the status
                    // insert. Errors inside the package script therefore do not stop sqlplus, and
                    // the script continues to its end.
                    if (scriptType == 2){
                        line[i++] = "set echo on"+"\r\n";
                        line[i++] = "set define off" +"\r\n";
                        line[i++] = "set errorlogging on table " + dbUser + ".my_sperrorlog"+"\r\n";
                        line[i++] = "truncate table " + dbUser + ".my_sperrorlog;"+"\r\n";
                        line[i++] = "spool " + logName+"\r\n";
//                            writing to file sql script for spooling logfile.
                        line[i++] = "\r\n"+"declare"+"\r\n";
                        line[i++] = "begin"+"\r\n";
                        line[i++] = "  insert into " + dbUser + ".sqlscript (scriptname, issuccessful, createddate) values ('" 
                                + scriptName + "', 'N', sysdate);"+"\r\n";
                        line[i++] = "exception when dup_val_on_index then "+"\r\n";
                        line[i++] = "  update " + dbUser + ".sqlscript set issuccessful = 'N', modifieddate = sysdate where scriptname = '" 
                                + scriptName + "';"+"\r\n";
                        line[i++] = "end;"+"\r\n";
                        line[i++] = "/"+"\r\n";
                        line[i++] = "@\"" + abssoluteName + "\"" +"\r\n";
                        line[i++] = "\r\n"+"update " + dbUser + ".sqlscript set issuccessful = 'Y' where scriptname = '" + scriptName + "';"+"\r\n";
                        line[i++] = "set errorlogging off"+"\r\n";
                        line[i++] = "set define on"+"\r\n";
                        line[i++] = "set echo off"+"\r\n";
                        line[i++] = "spool off"+"\r\n";
                        line[i++] = "exit"+"\r\n";
                        line[i++] = "\r\n"+"\r\n"+"\r\n";
                    }
                    // Type 4 copies the script into a temporary file that builds the whole text
                    // into the CLOB c and passes it to Pack_Script.execScriptFile. The command
                    // file then runs that temporary file instead of the script.
                    if (scriptType == 4){
                        BufferedReader in = null;
                        BufferedWriter out = null;
                        try {
                            // The prefix is the name up to and including the dot before ".sql":
                            // "Script_12.sql" gives "Script_12.", and createTempFile adds a random
                            // part and ".tmp". A name without ".sql" gives an empty prefix, which
                            // createTempFile rejects with IllegalArgumentException.
                            File tempFile = File.createTempFile(scriptName.substring(0,scriptName.indexOf(".sql")+1),".tmp", sqlScriptsDir);
                            tempFile.deleteOnExit();
                            String str;
                            Path path;
                            path = Paths.get(abssoluteName);
                            in = Files.newBufferedReader(path, Charset.defaultCharset());
                            
                            path=Paths.get(tempFile.getAbsolutePath());
                            out = Files.newBufferedWriter(path, Charset.defaultCharset()); 
                            out.write("declare\r\nc clob := '';\r\nbegin\r\n");
                            // Server output is enabled here and again through "set serveroutput"
                            // in the wrapper, so messages from the package appear in the spooled
                            // log.
                            out.write("dbms_output.enable(100000);\r\nc := c || '");
                            while ((str = in.readLine()) != null) {       
                                // A "--section break" line closes the current string literal and
                                // begins a new concatenation onto c, so the text is split into
                                // several literals.
                                if(str.contains("--section break"))
                                    out.write("';\r\nc := c || '");
                                // Lines that hold only "/" are dropped, since the text is now
                                // inside a single PL/SQL block. Each single quote is doubled, so a
                                // line reading x := 'a'; is stored as x := ''a'';.
                                if (!str.trim().equalsIgnoreCase("/"))
                                    out.write(str.replaceAll("'", "''")+'\r'+'\n');
                            }
                            out.write("';\r\n");
                            out.write(dbUser + ".Pack_Script.execScriptFile(c);\r\nend;\r\n/");

                            line[i++] = "set echo on"+"\r\n";
                            line[i++] = "set define off" +"\r\n";
                            line[i++] = "set errorlogging on table " + dbUser + ".my_sperrorlog"+"\r\n";
                            line[i++] = "truncate table " + dbUser + ".my_sperrorlog;\r\n";
                            line[i++] = "whenever sqlerror exit sql.sqlcode"+"\r\n";
                            line[i++] = "spool " + logName+"\r\n"; 
                            //writing to file sql script for spooling log file
                            line[i++] = "\r\ndeclare\r\n";
                            line[i++] = "begin" +"\r\n";
                            line[i++] = "  insert into " + dbUser + ".sqlscript (scriptname, issuccessful, createddate) values ('" 
                                    + scriptName + "', 'N', sysdate);" +"\r\n";
                            line[i++] = "exception when dup_val_on_index then "+"\r\n";
                            line[i++] = "  update " + dbUser + ".sqlscript set issuccessful = 'N', modifieddate = sysdate where scriptname = '" 
                                    + scriptName + "';"+"\r\n";
                            line[i++] = "end;" +"\r\n";
                            line[i++] = "/"+"\r\n";
                            line[i++] = "commit;" +"\r\n"+"\r\n";
                            line[i++] = "set serveroutput on size 100000"+"\r\n";
                            line[i++] = "@\"" + tempFile.getAbsolutePath() + "\"" +"\r\n";
                            line[i++] = "\r\nset serveroutput off" +"\r\n";
                            line[i++] = "update " + dbUser + ".sqlscript set issuccessful = 'Y' where scriptname = '" + scriptName + "';"+"\r\n";
                            line[i++] = "commit;" +"\r\n";
                            line[i++] = "set errorlogging off" +"\r\n";
                            line[i++] = "set define on" +"\r\n";
                            line[i++] = "set echo off" +"\r\n";
                            line[i++] = "spool off" + "\r\n";
                            line[i++] = "exit" + "\r\n";
                        } 
                        catch (IOException x) {
                            serverMgr.handleWithLogOnly(x, "Error while writing command file for script " + scriptName + "\n");
                            throw new ServerArchipelException("Error while writing command file!", x.getMessage());
                        }    
                        finally {
                            // Closing the writer here flushes the temporary file before
                            // command.file is written and sqlplus reads it.
                            try {
                                if (in != null)
                                    in.close();
                                if (out != null)
                                    out.close();
                            } catch (Exception ex) {
                                serverMgr.handleWithLogOnly(ex, "");
                            }
                        }
                    }
                    boolean b = false;
                    // The result of the delete is ignored. Only a failure of createNewFile is
                    // reported, wrapped as ServerArchipelException.
                    b = f.delete();
                    try {
                        b = f.createNewFile();
                    }catch (Exception ex) {
                        throw new ServerArchipelException("Command file can not be created: "+ex.getMessage(),ex.getMessage());
                    }    
                    Path path;
                    path = Paths.get(f.getAbsolutePath());
                    fileOutput = Files.newOutputStream(path);          
//Write content to command file.                    
                    for (i=0; i<line.length; i++ ) {
                        if (line[i]!=null)
                            fileOutput.write(line[i].getBytes(Charset.defaultCharset()));
                    }    
                    fileOutput.flush();
                 } catch (IOException ex) {
                      try {
                         serverMgr.handle(ex);
                      } catch(Exception x){
                         ExceptionHandlerServer.handleWithLogOnly(x, "");
                      }
                      throw new ServerArchipelException("Error while writing command file!", ex.getMessage());
                }
                finally {
                    try {
                        if (fileOutput != null)
                            fileOutput.close();
                    } catch (Exception ex) {
                        try {
                          serverMgr.handle(ex);
                        } catch(Exception x){
                         ExceptionHandlerServer.handleWithLogOnly(x, "");
                        }
                    }
                }
    }
    
    /**
     * Replaces everything after the last dot with ".log" and turns spaces into underscores:
     * "Plsql_pk 1.sql" becomes "Plsql_pk_1.log". The folder path is prefixed as given. A name with
     * no dot makes substring throw StringIndexOutOfBoundsException.
     */
    private String getNewLogFileName(String path, String scriptName) 
            throws DBToolException {
        String logName = scriptName.substring(0, scriptName.lastIndexOf(".")) + ".log";
        logName = logName.replace(' ', '_');
        File f = new File(path + logName);
        // An old log is removed so that the spool starts a new file. If it cannot be removed, the
        // script is not run.
        if (f.exists() && !f.delete()) //still exists - not deleted
            throw new DBToolException ("Existing log file "+f.getAbsolutePath()+" can't be deleted.\r\nPlease check access permissions!", "");
        return path + logName;
    }    
    
    /**
     * Looks for three scripts named after the server version and revision. They are added in a
     * fixed order: deleteITables, then EmptyITableDatabaseScript, then the Plsql_import_packages
     * file. That order is the order executeScripts runs them in.
     */
    public List<File> getConversionScriptsToRun() throws ServerArchipelException{
        List<File> scripts = new ArrayList();
        try {
                VersionDto serverVersion = serverMgr.getServerVer(); 
                String version = serverVersion.getMajor() + "." + ABSUtil.LeftPad(serverVersion.getMinor(), 2, '0')+"."+ABSUtil.LeftPad(serverVersion.getMicro(), 2, '0');        
                String revisionNumberForScript = ""; 
                // The revision is looked up in ABSUtil.hashToRevision by the server build hash;
                // when there is no entry, the hash itself is used. For revision R the first name
                // is "deleteITables.R.sql".
                if(ABSUtil.hashToRevision.get(serverVersion.getHash())!= null)
                    revisionNumberForScript = ABSUtil.hashToRevision.get(serverVersion.getHash()).toString();
                else
                    revisionNumberForScript = serverVersion.getHash();
                final String[] template = {"deleteITables."+revisionNumberForScript+".sql", "EmptyITableDatabaseScript."+revisionNumberForScript+".sql", "Plsql_import_packages_"+version+"."+revisionNumberForScript+".sql"};
                
                FilenameFilter ff = new FilenameFilter() {
                                          public boolean accept(File dir, String name) {
                                              return name.equalsIgnoreCase(template[0]);
                                          }
                                }; 
                // Names are matched without regard to case, and only the first match of each name
                // is taken.
                File[] files = sqlScriptsDir.listFiles(ff);
                    if (files != null && files.length > 0) {
                           scripts.add(files[0]);
                   }
                ff = new FilenameFilter() {
                                          public boolean accept(File dir, String name) {
                                              return name.equalsIgnoreCase(template[1]);
                                          }
                                }; 
                files = sqlScriptsDir.listFiles(ff);
                    if (files != null && files.length > 0) 
                           scripts.add(files[0]);

                ff = new FilenameFilter() {
                                          public boolean accept(File dir, String name) {
                                              return name.equalsIgnoreCase(template[2]);
                                          }
                                }; 
                  files = sqlScriptsDir.listFiles(ff);
                    if (files != null && files.length > 0) 
                           scripts.add(files[0]);
                    // A partial set logs each name not found among the collected files. An empty
                    // or a complete set logs nothing.
                    if (scripts.size() >0 && scripts.size() < 3) {
                        for (int i=0; i<template.length; i++) {
                            File scriptChk = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + template[i]);
                            if (!scripts.contains(scriptChk)) {
                                ExceptionHandlerServer.addToLog(template[i] + " is missing.", 2);
                             }
                        }
                    }    
        } catch (Exception ex) {
            // An error is handed to the server exception handler, and the scripts found so far are
            // still returned.
            ExceptionHandlerServer.handle(ex, " ");
        }    
        return scripts;
    }

    /**
     * Called only from executeScripts' finally block, so the three values always describe the same
     * run.
     */
    private void setValues(String scriptName, int errorCode, String logName) {
        this.currentScriptName = scriptName;
        this.currentErrorCode = errorCode;
        this.currentLogName = logName;
    }

    /**
     * Holds the last script attempted; it is null before any run and empty after a run with an
     * empty list.
     */
    public String getCurrentScriptName() {
        return currentScriptName;
    }

    /**
     * Zero means every script ran and none failed; any other value is the exit code plus the
     * post-script result, or 1.
     */
    public int getCurrentErrorCode() {
        return currentErrorCode;
    }

    /**
     * Set only when the run ended with a non-zero error code; otherwise it is an empty string, or
     * null before any run.
     */
    public String getCurrentLogName() {
        return currentLogName;
    }


}
