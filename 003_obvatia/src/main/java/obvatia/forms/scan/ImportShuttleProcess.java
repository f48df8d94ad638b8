/*
 * Finds files in the import folder whose names start with "shuttle" and end with "imp" in any
 * letter case, and processes them one at a time. Before reading a file it renames it to an .ABS
 * extension, then sends each line to the application server's scan manager and prints one
 * fixed-width row per line with its outcome. Messages go both to the log writer, flushed on each
 * write, and to the progress dialog; either may be null. The constructor writes a header block at
 * once, and a single-run import also unregisters the business unit's import process and ends the
 * dialog when it finishes.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ImportShuttleProcessServerUtils;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ScanMgrHelper;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Process to perform import operation.
 */

@SuppressWarnings("unchecked")
public class ImportShuttleProcess {
	
    /**
     * Loaded in the constructor before the header is written, because every label and message text
     * comes from it.
     */
    private ABSResourceBundle res;
    private static final String importFileNameMask = "SHUTTLE";
    private static final String importFileNameExtension = "IMP";
	/**
	 * Column widths shared by the header row and formatLogLine so the columns line up; they sum to
	 * 89, and with 6 single-space separators the dotted line is 95 characters.
	 */
	private static final int COL1  =  7;
	private static final int COL2  =  7;
	private static final int COL3  =  5;
	private static final int COL4  =  5;
	private static final int COL5  = 10;
	private static final int COL6  = 10;
	private static final int COL7  = 45;
	private String importFolder = null;
	private JGenerationProgress progressDlg;
	private FileWriter logProcessing;
	private static final String SPACE = " ";
	private static final String CRLF = "\r\n";
	/**
	 * Day-first timestamp pattern used for the start time in the header and for showTimeMsg, e.g.
	 * 05-03-2024 14:07:09.
	 */
	private SimpleDateFormat dateFormat = null;
	private BusinessUnit businessUnit;

	/**
	 * The header is written here, so businessUnit must be non-null and its plant loaded, or the
	 * constructor throws.
	 */
	public ImportShuttleProcess(BusinessUnit businessUnit, FileWriter logProcessing , JGenerationProgress progressDlg, String importFolder) throws Exception {
		this.businessUnit = businessUnit;
		this.logProcessing = logProcessing;
		this.progressDlg   = progressDlg;
		this.importFolder = importFolder;
	    res = ABSResourceBundle.getBundle("ImportShuttleProcess_Res");
	    
	 	dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	    
		writeStartProcessInfo();
	}
	
	/**
	 * Prints a blank line, the title, plant code and name, business unit code and description, the
	 * start time, the system user and the import folder, then an empty line.
	 */
	private void writeStartProcessInfo() throws Exception{
		 showMessage(SPACE);
		 showMessage(res.getString("titleImportShuttleProcess"));
		 
		 showMessage(res.getString("plant") + SPACE + 
					businessUnit.getPlant().getCode()  + SPACE + 
					businessUnit.getPlant().getName()); 
		 
		 showMessage(res.getString("businessUnit") + SPACE +
					businessUnit.getCode() + SPACE +
					businessUnit.getDescription());
		 
		 showMessage(res.getString("logImportDateTime") + SPACE +
				     dateFormat.format(Calendar.getInstance().getTime()));
		 
		 showMessage(res.getString("sysUser") + SPACE +
			         ProxyAppServer.getInstance().getSysUserProfile().getName());
		 
		 showMessage(res.getString("logImpDirectory") + SPACE + importFolder);
		 showMessage("");
	}
	
	public void doImport() throws Exception{
		doImport(false);
	}
	
    /**
     * With runOnlyOnce false, as the no-argument overload passes, the finally block does nothing,
     * so registration and the progress dialog stay open for a later call.
     */
    public void doImport(boolean runOnlyOnce) throws Exception{
    	try {
	        // A null, empty or whitespace-only folder is reported as an error and nothing is
	        // scanned.
	        if (importFolder == null || importFolder.trim().equalsIgnoreCase("")){
	        	showErrorMessage(res.getString("msgNoImpDirectory"));
	        	return;
	        }
	
	        //Check if completed path exists.
	        try {
	        	// Only a missing folder is reported here; any other exception falls through to the
	        	// outer catch.
	        	ABSUtil.checkFolderExists(importFolder);
	        } catch (FileNotFoundException fnfe){
	        	showErrorMessage(res.getString("msgImpDirectoryInvalid"));
	        	return;
	        }
	
	       	showTimeMsg(res.getString("lookingForFiles") + SPACE + importFolder);
	
	       	File folderWithExports = new File(importFolder);
	       	// The mask and extension are lowercased and compared to the lowercased name, so
	       	// "Shuttle_01.Imp" is accepted; directories are rejected by isFile.
	       	File[] filesToProcess = folderWithExports.listFiles(new FileFilter() {
	        		public boolean accept(File pathname) {
	                    String fileName = pathname.getName().toLowerCase();
	                    boolean fileOk = pathname.isFile() && 
	                    				 fileName.startsWith(importFileNameMask.toLowerCase()) && 
	                    				 fileName.endsWith(importFileNameExtension.toLowerCase());
	                    return  fileOk;
	        		}
	        });
	
	        // listFiles returns null when the path is not a readable directory, which is handled
	        // like an empty folder.
	        if (filesToProcess == null || filesToProcess.length == 0){
	        	showTimeMsg(res.getString("msgNoFiles"));
	        	return;
	        }
	        
	        showTimeMsg(res.getString("processing") + SPACE + filesToProcess.length + SPACE + res.getString("files"));
	        
	        File importFile = null;
	        // Receives processImportFile's result: imported count at index 0, rejected count at
	        // index 1.
	        ArrayList numbers = null;
	        long noOfRowsImported = 0;
	        long noOfRowsNotImported = 0;
	        
	        // Create header.
	        String columnHeaders = ABSUtil.LeftPad(res.getString("order"), COL1) + SPACE + 
	        					   ABSUtil.rightPad(res.getString("Product"), COL2, ' ') + SPACE + 
	        					   ABSUtil.rightPad(res.getString("Size"), COL3, ' ') + SPACE + 
	        					   ABSUtil.rightPad(res.getString("State"), COL4, ' ') + SPACE + 
	        					   ABSUtil.LeftPad(res.getString("Quantity"), COL5) + SPACE + 
	        					   ABSUtil.LeftPad(res.getString("OrderType"), COL6) + SPACE + 
	        					   ABSUtil.rightPad(res.getString("ErrorMessage"), COL7, ' ') ;
	        
	        // Create dotted line. 
	        String dottedLine = ABSUtil.LeftPadAndTrim("", COL1+COL2+COL3+COL4+COL5+COL6+COL7+6, '-');
	        
	        // Counts are per file and printed after each file's rows; no total across files is
	        // kept.
	        for (int i = 0; i < filesToProcess.length; i++){
	        	importFile = filesToProcess[i];
	        	
	        	showMessage(res.getString("msgProcessingFile") + SPACE + importFile.getName());
	        	showMessage(columnHeaders);
	        	showMessage(dottedLine);
	        	
	        	numbers = processImportFile(importFile);
	        	// A null result, as when the rename fails, is reported as 0 imported and 0
	        	// rejected.
	        	if (numbers != null && numbers.size()== 2){
	        		noOfRowsImported = (Long)numbers.get(0);
	        		noOfRowsNotImported = (Long)numbers.get(1);	        		
	        	} else {
	        		noOfRowsImported = 0;
	        		noOfRowsNotImported = 0;
	        	} 
	        	
	        	showMessage(res.getString("msgLinesOk") + SPACE + noOfRowsImported + SPACE + res.getString("msgLinesErr") + SPACE + noOfRowsNotImported);
	        	showMessage(SPACE);
	        }
	            
      	} catch (Exception e){
      		ExceptionHandler.handleWithLogOnly(e, "");
      	} finally {
      		if (runOnlyOnce){
      			try {
					// Wrapped in its own try so a failure to unregister still lets the dialog be
					// ended below.
					ProxyAppServer.getInstance().getApplicationAccessMgr().unregisterImportProcessForBusinessUnit(businessUnit.getID());
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "");
				}         
				if (progressDlg != null){
		    		progressDlg.endProcess();
		    	}
      		}
      	}
    }
    
    private ArrayList processImportFile(File importFile){
    	if (importFile == null){
    		return null;
    	}
    	
    	String  errMsg     = "";
    	String  warningMsg     = "";
    	
    	String  path = importFile.getPath();
    	// Replaces the last four characters of the path, e.g. C:\in\SHUTTLE01.IMP becomes
    	// C:\in\SHUTTLE01.ABS, so the file no longer matches the filter on a later scan.
    	File    file = new File(path.substring(0, path.length()-4) + ".ABS");
    	
    	try{	    	
    	    // If the rename fails the file is skipped and no lines are read or counted.
    	    if (!importFile.renameTo(file)){
    	    	showErrorMessage(res.getString("msgCannotRenameFile") + SPACE + file.getPath());
    	    	return null;
    	    }	    	
    	} catch (Exception ex){
    		ExceptionHandler.handleWithLogOnly(ex, "");
    		showErrorMessage(ex.getMessage());
    		return null;
    	}
   	
    	long   lineOk  = 0;
    	long   lineErr = 0;
           	    	    	    
        BufferedReader input = null;
        try {
	        String  line = null; 
	        String  logLine = "";
	             
	        //use buffering, reading one line at a time
	        input =  new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));	        		
	        // Each line is handled on its own, so a failing line is reported and reading continues
	        // with the next one.
	        while (( line = input.readLine()) != null){
	        	logLine = formatLogLine(line);
	        	errMsg = null;
	        	warningMsg = null;
	        	try{
	                // The server parses and processes the line; the helper then returns warning
	                // text or null, and a warning is rethrown as type 2 so it takes the same path
	                // as a warning thrown by the server.
	                ArrayList data = ProxyAppServer.getInstance().getScanMgr().parseAndProcessShuttleImportLine(businessUnit.getID(), line);
	                String warningMessage = ScanMgrHelper.parseAndProcessShuttleImportLine(data);
					if (warningMessage != null){
						throw new ImportShuttleProcessException(warningMessage, 2);
					}
	        	} catch (ImportShuttleProcessException ipe){
					// Type 2 marks a warning; any other type is an error, with a fixed text when
					// the exception has no message.
					if (ipe.getExceptionType() == 2){
						errMsg = null;
						warningMsg = ipe.getMessage();
					} else {
			        	errMsg = ipe.getMessage();
			        	if (errMsg == null){
			        		errMsg = "There was an error processing import line...";
			        	}
			        	warningMsg = null;			        	
					}
	        	}  catch (Exception e) {
	        		ExceptionHandler.handleWithLogOnly(e, "");
		        	errMsg = e.getMessage();
		        	if (errMsg == null){
		        		errMsg = "There was an error processing import line.";
		        	}
				}
	        	// Errors raise lineErr and skip lineOk through continue; warnings and successes
	        	// both raise lineOk.
	        	if (errMsg != null){
	        		logLine = logLine + errMsg;
	        		showErrorMessage(logLine);	        		
	        		lineErr++;
	        		continue;
	        	} else if (warningMsg != null) {
	        		logLine = logLine + warningMsg;
	        		showMessage(logLine, false, true);
	        	} else {
	        		logLine = logLine + "OK";
	        		showMessage(logLine);	        		
	        	}    	        	
	        	lineOk++;
	        }
        } catch (Exception ex){
        	ExceptionHandler.handleWithLogOnly(ex, "Error processing file " + importFile.getName());
		} finally {
		   	try {
		   		if (input!= null){
		   			input.close();
		   		}
		   	} catch (IOException ex) {
		   		ExceptionHandler.handleWithLogOnly(ex, "");
		   	}
		}
	        
        // Same index order that doImport reads back.
        ArrayList result = new ArrayList(2);
        result.add(0, Long.valueOf(lineOk));
        result.add(1, Long.valueOf(lineErr));        
        return result;
    }
    
    /**
     * Takes fields 3, 5, 7, 8, 9 and 13 of the raw line and pads them to the header widths; the
     * trailing space leaves the appended message under the message column.
     */
    private String formatLogLine(String importLine){
		String hlp = importLine;
		if (hlp == null){
			hlp = "";
		}
    	String formattedLogLine =  ABSUtil.LeftPad   (ImportShuttleProcessServerUtils.extractField(3 , hlp), COL1) + SPACE + 
				   				   ABSUtil.rightPad  (ImportShuttleProcessServerUtils.extractField(5 , hlp), COL2, ' ') + SPACE + 
				   				   ABSUtil.rightPad  (ImportShuttleProcessServerUtils.extractField(7 , hlp), COL3, ' ') + SPACE + 
				   				   ABSUtil.rightPad  (ImportShuttleProcessServerUtils.extractField(8 , hlp), COL4, ' ') + SPACE + 
				   				   ABSUtil.LeftPad   (ImportShuttleProcessServerUtils.extractField(9 , hlp), COL5) + SPACE +
				   				   ABSUtil.LeftPad   (ImportShuttleProcessServerUtils.extractField(13, hlp), COL6) + SPACE +
				   				   ""; 
    	return formattedLogLine;
    }
    
    private void showTimeMsg(String msg){
		showMessage(dateFormat.format(Calendar.getInstance().getTime()) + SPACE + msg);
    }
	
	private void showMessage(String message){
		showMessage(message, false, false);
	}
	
	private void showErrorMessage(String message){
		showMessage(message, true,  false);
	}
	
	private void showWarningMessage(String message){
		showMessage(message, false, true);
	}
	
	/**
	 * Writes to the log first, then to the dialog, where the error flag wins over the warning
	 * flag.
	 */
	private void showMessage(String message, boolean isError, boolean isWarning){
		if (logProcessing != null){
    		try {
				logProcessing.write(message + CRLF);
				logProcessing.flush();
			} catch (IOException ex) {
	    		ExceptionHandler.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
    	}
    	
    	if (progressDlg != null){
    		if (isError){
    			progressDlg.setErrorMessage(message);
    		} else if (isWarning){
    			progressDlg.setWarningMessage(message);
    		} else {
    			progressDlg.setMessage(message);
    		}
    	}
	}
	
	/**
	 * Same log write as showMessage, without passing the text to the progress dialog.
	 */
	private void addToLogOnly(String msg){
    	if (logProcessing != null){
    		try {
				logProcessing.write(msg + CRLF);
				logProcessing.flush();
			} catch (IOException ex) {
	    		ExceptionHandler.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
    	}
	}
}
