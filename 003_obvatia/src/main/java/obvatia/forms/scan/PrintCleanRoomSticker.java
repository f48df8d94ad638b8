/*
 * Prints clean-room stickers for a list of scanned unique items by writing printer command lines
 * to a local text file and sending that file to the workstation's ASCII print routine.
 * printStickers starts a daemon thread that runs the synchronized printStickersWithinThread. That
 * method writes one sticker block per item, built by printOneSticker from formatLine-framed
 * commands, in the charset chosen by the EXPORTCHARSET setting. The file name, charset, date
 * format and user name are fixed when the object is constructed and reused for every job.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class PrintCleanRoomSticker {
    /**
     * Background worker that runs one print job off the calling thread and logs any exception
     * instead of throwing it.
     */
    private class MyThread extends Thread {
        ArrayList manyUniqueItemScanInfo;
        String cleanRoomBatchNumber;

        MyThread(ArrayList manyUniqueItemScanInfo, String cleanRoomBatchNumber) {
            // As a daemon thread, a print job still running doesn't keep the JVM alive when the
            // application exits.
            setDaemon(true);
            this.manyUniqueItemScanInfo = manyUniqueItemScanInfo;
            this.cleanRoomBatchNumber = cleanRoomBatchNumber;
        }

        public void run() {
            try {
                printStickersWithinThread(manyUniqueItemScanInfo, cleanRoomBatchNumber);
            }
            catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrPrintingStickers"));
            }
        }
    }

    private static final boolean DEBUG = false;
    private static final String EMPTY = "";
    private static final String CRLF = "\r\n";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String TAB = "\t";
    private static final String BLANK = " ";
    private static final char ESC_CHAR = 0x1B;
    private static final char LINE_FEED_CHAR = 0x0A;
    private static final char NULL_CHAR = 0x00; //END of line
    private static final int LEFT_MARGIN = 0;
    private static final int LEFT_MARGIN_DETAIL = 0;
    /**
     * Page length used by printExtraEmptyLines to pad a partly filled page.
     */
    private static final int LINES_PER_PAGE = 28;
    private String printFileName;
    private File printJobsFolder = null;
    private Charset asciiCharset;
    protected String charsetName = EMPTY;

    private FileOutputStream fos;
    private OutputStreamWriter osw;
    private SimpleDateFormat df;
    ABSResourceBundle res;
    private String binPath = null;
    /**
     * Resolved once when the object is built; this name is printed on every sticker in every job.
     */
    private String userName = ProxyAppServer.getInstance().getSysUserProfile().getName();

    /**
     * Creates a new PrintCleanRoomSticker object.
     *
     */
    public PrintCleanRoomSticker() {
        res = ABSResourceBundle.getBundle("PrintCleanRoomSticker_Res");
        printFileName = "CRSTICKER";
        printFileName = ABSUtil.getLocalAsciiTempFileName(printFileName, ABSSettings.getWorkstationSettings().getCode());
        binPath = ABSFolders.getInstance().getBinFolder();
        df = new SimpleDateFormat("dd-MM-yyyy");

        // Get the system setting for retrieving the charset. If it can't be read, fall back to 0.
        int chset = 0;
        try {
            chset = ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
        }
        catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + " " + "EXPORTCHARSET");
            chset = 0;
        }

        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        // Charset.forName throws on an unknown or unsupported name, and that exception is not
        // caught here, so it propagates out of the constructor.
        asciiCharset = Charset.forName(charsetName);
    }

    /**
     * Returns at once for a null or empty list. Otherwise printing runs asynchronously, and the
     * caller gets no result or error back.
     */
    public void printStickers(ArrayList manyUniqueItemScanInfo, String cleanRoomBatchNumber) {
        if (manyUniqueItemScanInfo == null || manyUniqueItemScanInfo.size() == 0)
        {
            return;
        }

        try {
            new PrintCleanRoomSticker.MyThread(manyUniqueItemScanInfo, cleanRoomBatchNumber).start();
        }
        catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrPrintingStickers"));
        }
    }

    /**
     * Synchronized because fos, osw, printJobsFolder and the single print file name are instance
     * state. Two jobs on the same object therefore run one after another instead of writing the
     * same file together.
     */
    public synchronized void printStickersWithinThread(ArrayList manyUniqueItemScanInfo, String cleanRoomBatchNumber) {
        if (manyUniqueItemScanInfo == null || manyUniqueItemScanInfo.size() == 0)
        {
            return;
        }

        // Taken once, so every sticker in the job shares the same print date and the same base for
        // its expiration date.
        Date currentDate = new Date(System.currentTimeMillis());

        try {
            String strPrintJobsFolder = ABSFolders.getInstance().getUserPrintJobsFolder();
            printJobsFolder = new File(strPrintJobsFolder);

            if (!printJobsFolder.isDirectory()) {
                boolean createFile = printJobsFolder.mkdirs();
                if (!createFile)
                    throw new Exception("Error creating file!");
            }

            File file = new File(printJobsFolder, printFileName);
            // A file of that name left over from an earlier run is removed first; if createNewFile
            // still fails, the job is aborted.
            if (file.exists())
                file.delete();
            boolean createFile = file.createNewFile();
            if (!createFile)
                throw new Exception("Error creating file!");

            // The append flag is file.exists(), which is true for the file just created. Because
            // the file is empty, writing starts at its beginning either way.
            fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
            osw = new OutputStreamWriter(fos, asciiCharset);
            String sbuff = "";
            int couRc = 0;
            // the loop for each scanned cleanroom sticker
            Iterator it = manyUniqueItemScanInfo.iterator();
            UniqueItemScanInfo uisi = null;
            // Each sticker is written and flushed as soon as it is built, and couRc counts the
            // stickers written.
            while (it.hasNext()) {
                uisi = (UniqueItemScanInfo)it.next();
                sbuff = printOneSticker(uisi, cleanRoomBatchNumber, currentDate);
                osw.write(sbuff);
                osw.flush();
                couRc++;
            }
            if (osw != null)
                osw.close();
            if (fos != null)
                fos.close();
            // replaceAll takes a regular expression, so the leading dot matches any character. For
            // example, "CRSTICKER.~~~" becomes "CRSTICKER.TXT".
            String destFileName = printFileName.replaceAll(".~~~", ".TXT");
            File fdest = new File(printJobsFolder, destFileName);
            boolean renameFile = file.renameTo(fdest);
            if (!renameFile)
                throw new Exception("Error renaming the file!");

            // Print the file
            if (couRc > 0) {
                // The file is handed to the print routine only after it is closed and renamed, and
                // only when at least one sticker was written.
                ABSUtil.printLocalAsciiFileAndWaitToFinish(ExceptionHandler.getErrorLog(), binPath, strPrintJobsFolder, ABSSettings.getWorkstationSettings().getCode(), "CRSTICKER", destFileName, ABSSettings.getCurrentBusinessUnit().getPlant()
                        .getCode());
            }
        }
        catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
        }
        finally {
            // Closes the streams again if an exception skipped the normal close. Errors while
            // closing are ignored.
            try {
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
            }
            catch (Exception e2) {
            }
        }
    }

    /**
     * Frames one printer command as ESC, the command text, a line feed and a NUL. For example, "C"
     * becomes ESC + "C" + LF + NUL.
     */
    private String formatLine(String initLine) {
        return (ESC_CHAR + initLine + LINE_FEED_CHAR + NULL_CHAR); //EOL
    }

    private String getDesc(PersistentObjectDesc obj) {
        if (obj != null && obj.getDescription(ABSSettings.getCurrentLanguage()) != null && obj.getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null)
        {
            return obj.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        }
        else
        {
            return "";
        }
    }

    /**
     * Builds the full command block for one sticker. It starts with the "C" and "D..." commands
     * and ends with the "XS..." and "IB" commands. The text fields in between carry the customer,
     * department, wearer, bank/locker, product, size, batch number, print date, expiration date
     * and user.
     */
    private String printOneSticker(UniqueItemScanInfo uisi, String cleanRoomBatchNumber, Date currentDate) {
        String line = EMPTY;
        String sbuf = "";

        line = "C";
        sbuf += formatLine(line);

        line = "D0530,0750,0500";
        sbuf += formatLine(line);

        //customer name
        //row 1
        line = "PC000;0040,0125,1,1,Q,00,B=" + ((uisi.getCustomerID() > 0) ? uisi.getCustomerName() : ""); //X;Y
        // The customer name is printed only when the item has a positive customer ID; otherwise
        // the field is empty.
        sbuf += formatLine(line);
        //row 1
        //display the garment department here
        if (uisi.getDepartmentID() > 0) {
            // Department descriptions of up to 25 characters use the "R" field variant, and longer
            // ones use the "Q" variant. Without a department, an empty "R" field is sent.
            if (uisi.getDepartmentDescription().length() <= 25)
                line = "PC000;0040,0180,1,1,R,00,B=" + uisi.getDepartmentDescription(); //X;Y
            else
                line = "PC000;0040,0180,1,1,Q,00,B=" + uisi.getDepartmentDescription(); //X;Y
        }
        else {
            line = "PC000;0040,0180,1,1,R,00,B="; //X;Y
        }

        sbuf += formatLine(line);
        //row 1
        //wearer description, left empty for pool items
        line = "PC000;0040,0235,1,1,Q,00,B=" + (uisi.isPoolItem() ? "" : uisi.getWearerConsDescription());
        sbuf += formatLine(line);
        //row 1
        if ("".equals(uisi.getBankCrSticker()) && "".equals(uisi.getLockerCrSticker()))
            line = "";
        else
            line = "PC000;0365,0060,1,1,R,00,B=" + uisi.getBankCrSticker() + "/" + uisi.getLockerCrSticker();
        // When bank and locker are both empty, line is "", but formatLine still emits an ESC, LF,
        // NUL frame for it.
        sbuf += formatLine(line);

        //row 1
        line = "PC000;0040,0290,1,1,Q,00,B=" + uisi.getProductDescription();
        sbuf += formatLine(line);
        //row 1
        line = "PC000;0615,0060,1,1,R,00,B=" + uisi.getSizeCodeCrSticker();
        sbuf += formatLine(line);

        //row 2
        line = "PC000;0010,0420,1,1,A,00,B=" + cleanRoomBatchNumber;
        sbuf += formatLine(line);
        //row 2
        line = "PC000;0175,0420,1,1,A,00,B=" + df.format(currentDate);
        sbuf += formatLine(line);
        //row 2
        Date expDate = ABSUtil.getDatePlusDays(currentDate, uisi.getExpirationDays());
        line = "PC000;0365,0420,1,1,A,00,B=" + df.format(expDate);
        sbuf += formatLine(line);
        //row 2
        line = "PC000;0585,0420,1,1,A,00,B=" + userName;
        sbuf += formatLine(line);
        line = "XS;I,0001,0002D5201";
        sbuf += formatLine(line);

        line = "IB";
        sbuf += formatLine(line);

        return sbuf;
    }

    /**
     * Returns one CRLF for each line still left on a 28-line page. For example, 25 lines printed
     * gives 3 CRLFs, and 28 or more gives an empty string.
     */
    private String printExtraEmptyLines(int totalLinesPrintedPerPage) {
        StringBuffer returnValue = new StringBuffer(EMPTY);

        for (int k = totalLinesPrintedPerPage + 1; k <= LINES_PER_PAGE; k++) {
            returnValue.append(CRLF);
        }

        return returnValue.toString();
    }

    /**
     * Fits str into strLen characters: null becomes empty, longer text is cut to strLen, and the
     * result is trimmed and then right-padded with spaces. For example, ("ab ", 4) gives "ab  ". A
     * length of 0 returns an empty string.
     */
    private String formatString(String str, int strLen) {
        if (strLen == 0)
        {
            return EMPTY;
        }

        String hlp = str;

        if (hlp == null)
        {
            hlp = EMPTY;
        }

        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }

        // left align the result
        hlp = ABSUtil.rightPad(hlp.trim(), strLen, ' ');

        return hlp;
    }

    /**
     * Like formatString, but left-pads with spaces so the text is right-aligned. For example,
     * ("ab", 4) gives "  ab".
     */
    private String formatStringRightAlign(String str, int strLen) {
        String hlp = str;

        if (hlp == null)
        {
            hlp = EMPTY;
        }

        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }

        // right align the result
        hlp = ABSUtil.LeftPad(hlp.trim(), strLen, ' ');

        return hlp;
    }

    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
        return formatNumber(nr, strLen, leadZero, truncLeft, false);
    }

    /**
     * Turns nr into exactly strLen characters. Too many digits are cut from the left when
     * truncLeft is set (12345 with length 3 gives "345") and from the right otherwise ("123").
     * When ifZeroReturnSpace is set, a zero becomes all spaces.
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace) {
        String hlp = String.valueOf(nr);

        if (nr == 0 && ifZeroReturnSpace)
            return ABSUtil.LeftPad("", strLen, ' ');

        // first trim
        hlp = hlp.trim();

        if (hlp.length() > strLen) {
            if (truncLeft) {
                hlp = hlp.substring(hlp.length() - strLen, hlp.length());
            }
            else {
                hlp = hlp.substring(0, strLen);
            }
        }

        // now right align the result
        if (leadZero && (nr >= 0)) {
            // Zero padding is used only for non-negative numbers, e.g. 7 with length 3 gives
            // "007". Negative values are padded with spaces, so no zeros come before the minus
            // sign.
            hlp = ABSUtil.LeftPad(hlp, strLen, '0');
        }
        else {
            hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
        }

        return hlp;
    }

    private String formatDouble(double qty, int noOfDecimals, int strLen) {
        return formatDouble(qty, noOfDecimals, strLen, false);
    }

    /**
     * Rounds qty to noOfDecimals places. A value that rounds to 0 becomes strLen spaces through
     * formatString. Any other value is formatted with exactly that many decimals, without
     * grouping, and left-padded to strLen, e.g. 1234.5 with 2 decimals gives "1234.50".
     */
    private String formatDouble(double qty, int noOfDecimals, int strLen, boolean ifZeroThenSuppress) {
        double d = ABSUtil.round(qty, noOfDecimals);

        if (d == 0) {
            return formatString(EMPTY, strLen);
        }

        // NumberFormat.getInstance uses the default locale, so the decimal separator depends on
        // it, e.g. "3.14" in English but "3,14" in Dutch.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(noOfDecimals);
        nf.setMaximumFractionDigits(noOfDecimals);
        nf.setParseIntegerOnly(false);
        nf.setGroupingUsed(false);

        String hlp = nf.format(d);

        // now right align the result
        return ABSUtil.LeftPad(hlp, strLen, ' ');
    }
}
