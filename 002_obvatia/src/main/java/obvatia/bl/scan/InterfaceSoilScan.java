/*
 * Imports soil scan files for one plant. It reads the import folder from the plant's
 * IMPDIRSOILSCAN setting and lists the files that match the plant's mask. It then takes those
 * files in name order. Each file is renamed to an .ABS or .ABC ending, and the new name goes to
 * pdScan.callImportSoilScan. The renamed file is then copied into the PROCESSED subfolder. These
 * errors are caught here and passed to ExceptionHandlerServer: a setting that can't be read, an
 * invalid folder, no matching files, or a failure inside the file loop. A failure in the loop
 * stops the files that remain.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.scan.IPDScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance, but res and importFileNameMask are static
 * and shared by every instance; the file filter uses its own per-call copy of the mask.
 */
@Service
@Scope(value="prototype")
public class InterfaceSoilScan
implements MethodObject {
    protected static ABSResourceBundle res;
    public static String importFileNameMask = null;
    public static final String importFileNameExtensionTxt = ".txt";
    public static final String importFileNameExtensionCor = ".cor";
    protected static final String SPACE = " ";
    /**
     * Read from the plant's DEBUG_LEVEL setting and left at 0 if that read fails. Level 6 turns on
     * the per-file log lines, and any level above 0 logs the no-files message.
     */
    private int debugLevel = 0;
    /**
     * Not assigned anywhere in this class, yet the loop calls it for every renamed file, so it
     * must be set before importSoilScan runs.
     */
    private IPDScan pdScan;
    /**
     * Taken once, when the instance is built; its locale chooses the message bundle.
     */
    private Session session = AppServer.getCurrentSession();

    public void importSoilScan(PlantProcess plantProcess) throws ServerArchipelException {
        // Because res is static, each call reloads it for its own session's locale, and every
        // instance then reads the bundle loaded last.
        res = ABSResourceBundle.getBundle("InterfaceSoilScan_Res", this.session.getLocale());
        Plant plant = plantProcess.getPlant();
        // The file filter reads this per-call mask, so it must be set before listFiles runs; only
        // files starting with SOILSCAN_<plant code> and ending in .txt or .cor are picked up,
        // ignoring case.
        final String fileNameMask = "SOILSCAN_" + plant.getCode();
        // The static field is updated for other readers, but the filter below captures the local
        // final copy.
        importFileNameMask = fileNameMask;
        try {
            String dirPath = "";
            try {
                dirPath = AppServer.getInstance().getStringSettingValue(plant, "IMPDIRSOILSCAN");
            }
            catch (Exception ex) {
                // A failed read is only logged; the null then falls through to the invalid-folder
                // check below.
                ExceptionHandlerServer.handleWithLogOnly(ex, new StringBuilder().append(res.getString("msgErrSystemSetting")).append(" ").append("IMPDIRSOILSCAN").toString());
                dirPath = null;
            }
            try {
                this.debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
            }
            catch (Exception e) {
                ExceptionHandlerServer.addToLogOnly("Could not get debug Level");
            }
            // Covers both a failed read and a blank setting. The plain Exception is caught by the
            // outermost handler and only logged.
            if (dirPath == null || dirPath.trim().equals("")) {
                throw new Exception(res.getString("msgImpDirectoryInvalid"));
            }
            try {
                // A missing folder raises FileNotFoundException, which is turned into the same
                // invalid-folder message.
                ABSUtil.checkFolderExists(dirPath);
            }
            catch (FileNotFoundException fnfe) {
                throw new Exception(res.getString("msgImpDirectoryInvalid"));
            }
            File folderWithExports = new File(dirPath);
            File[] filesToProcess = folderWithExports.listFiles(new FileFilter(){

                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName().toLowerCase();
                    // Example with plant code P1: "soilscan_p1_01.TXT" is accepted, while
                    // "SOILSCAN_P1_01.csv" and any directory are rejected.
                    boolean fileOk = pathname.isFile() && (fileNameMask == null || fileName.toLowerCase().startsWith(fileNameMask.toLowerCase()) && (fileName.toLowerCase().endsWith(".txt".toLowerCase()) || fileName.toLowerCase().endsWith(".cor".toLowerCase())));
                    return fileOk;
                }
            });
            // Sorting by path means files are imported in name order. listFiles returns null when
            // the folder cannot be read, so the null check comes before the sort.
            if (filesToProcess == null || filesToProcess.length <= 0) {
                // Caught by its own handler below, so an empty folder ends the call quietly unless
                // debugLevel is above 0.
                throw new NoFilesException(res.getString("msgNoFilesToImport"));
            }
            Arrays.sort(filesToProcess);
            try {
                if (this.debugLevel == 6) {
                    ExceptionHandlerServer.addToLog(res.getString("msgCheckingForFiles") + " " + dirPath);
                }
                for (int i = 0; i < filesToProcess.length; ++i) {
                    String fileName = filesToProcess[i].getName();
                    if (this.debugLevel == 6) {
                        ExceptionHandlerServer.addToLog(res.getString("msgFileName") + " " + fileName);
                    }
                    File src = new File(dirPath, fileName);
                    // Drops the last three characters and appends ABS for .txt or ABC for .cor, so
                    // "SOILSCAN_P1_01.txt" becomes "SOILSCAN_P1_01.ABS". The new name no longer
                    // passes the filter, so this file is not listed again on a later call.
                    fileName = fileName.substring(0, fileName.length() - 3) + (fileName.toLowerCase().endsWith(".txt") ? "ABS" : "ABC");
                    File tgt = new File(dirPath, fileName);
                    // If the rename fails, the file is not imported, keeps its old name and
                    // matches again on the next call.
                    boolean isRenamed = src.renameTo(tgt);
                    if (!isRenamed) {
                        if (this.debugLevel != 6) continue;
                        ExceptionHandlerServer.addToLog(res.getString("msgFileExtensionChanged") + " " + dirPath);
                        continue;
                    }
                    // The import receives the renamed name and the plant, not the original name.
                    this.pdScan.callImportSoilScan(plant, fileName);
                    // Points src at the renamed file, because the original path no longer exists
                    // after the rename.
                    src = new File(dirPath, fileName);
                    boolean isLinuxOS = System.getProperty("os.name").equalsIgnoreCase("linux");
                    String del = "\\";
                    // Uses "/" on Linux or on any system whose separator is "/", and a backslash
                    // otherwise.
                    if (isLinuxOS || File.separatorChar == '/') {
                        del = "/";
                    }
                    File destFolder = new File(dirPath + del + "PROCESSED");
                    if (!destFolder.isDirectory()) {
                        // Thrown after the current file is already imported. The inner catch hands
                        // it to ExceptionHandlerServer.handle, and the files that remain are
                        // skipped.
                        throw new Exception("destination folder is not a Directory " + destFolder.getName());
                    }
                    tgt = new File(dirPath + del + "PROCESSED", src.getName());
                    // The file is copied, so the renamed file stays in the import folder as well.
                    ABSUtil.copyFile(src, tgt);
                }
            }
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        catch (NoFilesException ex) {
            if (this.debugLevel > 0) {
                ExceptionHandlerServer.addToLog(ex.getMessage());
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Marks the no-files case, so the outer handler can treat it apart from real errors.
     */
    public class NoFilesException extends Exception {

        public NoFilesException( String strMessage ) {
            super( strMessage );
        }
    }
}
