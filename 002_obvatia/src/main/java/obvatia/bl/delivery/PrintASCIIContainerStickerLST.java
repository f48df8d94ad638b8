/*
 * Builds container stickers as text files of label printer commands and sends them to the plant's
 * print step. Each public printStickers overload opens a fresh per-workstation file and records
 * the number of colli against the packing note or notes. It then writes, through doPrint, one
 * header plus one detail block per collo, and finally calls ABSUtil.printAsciiFile with the same
 * file name. The session, output encoding and folders are fixed once in the constructor.
 * Exceptions inside the print methods are logged and not rethrown.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance for each lookup, so the session, charset and
 * file name captured in the constructor belong to whoever requested this bean.
 */
@Service
@Scope("prototype")
public class PrintASCIIContainerStickerLST implements MethodObject {

    private static final boolean DEBUG = false;

    private static final String EMPTY = "";

    private static final String CRLF = "\r\n"; // Carriage Return & Line Feed
    private static final String CR = "\r"; // Carriage Return
    private static final String LF = "\n"; // Line Feed
    private static final String TAB = "\t"; // Tabulator
    private static final String BLANK = " ";
    private static final String BDE_SEPARATOR = ";";
    private static final String SPACE = " ";
    private static final char ESC_CHAR = '^'; // Escape character
    private static final char LINE_FEED_CHAR = (char) 16;
    private static final char NULL_CHAR = '\0';
    private static final char DOUBLE_QUOTES = '\"';
    private static final String QUO = "'";

    private static final int LEFT_MARGIN = 0;
    private static final int LEFT_MARGIN_DETAIL = 0;
    private static final int LINES_PER_PAGE = 28;

    /**
     * Session current on the constructing thread; every later call reads the plant and workstation
     * code from it, not from whatever session is current at print time.
     */
    private Session session;
    private IPDPackingNote pdPackingNote;
    private IPDCustomer pdCustomer;
    /**
     * Encoding used for every sticker writer, resolved from the plant's EXPORTCHARSET setting.
     */
    private Charset asciiCharset;
    protected String charsetName = EMPTY;
    ABSResourceBundle res;

    private String strPrintJobsFolder = null;
    /**
     * Overwritten in the constructor with "Sticker_" plus the workstation code plus ".txt";
     * createFileOutputStream builds the identical name locally, and the two must stay equal
     * because printAsciiFile is given only this name.
     */
    private String printFileName = "Sticker";
    private String binPath = null;

    /**
     * Needs a current session with a business unit and plant; the plant setting lookup sits in a
     * try so a failure falls back to setting value 0, but the later workstation code lookup is not
     * guarded.
     */
    public PrintASCIIContainerStickerLST() {
        this.session = AppServer.getCurrentSession();
        res = ABSResourceBundle.getBundle("PrintASCIIContainerStickerLST_Res");
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + " " + "EXPORTCHARSET");
            chset = 0;
        }
        // The integer setting is mapped to a charset name by ABSUtil, and Charset.forName throws
        // if that name is unknown, which makes construction fail.
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        asciiCharset = Charset.forName(charsetName);
        
        binPath = ABSFolders.getInstance().getBinFolder();
        strPrintJobsFolder = ABSFolders.getInstance().getUserReportsFolder();
        HelperTools.makeFolder(strPrintJobsFolder);
        printFileName = "Sticker_" + session.getWorkstationCode() + ".txt";
    }

    /**
     * Opens the sticker file in the plant's print jobs folder, creating the folder if needed;
     * append is false, so each print run truncates the previous content for this workstation.
     */
    private FileOutputStream createFileOutputStream() throws IOException {
        // create the sticker file in the plant's print jobs folder
        File printJobsFolder = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
        if (!printJobsFolder.isDirectory()) {
            printJobsFolder.mkdirs();
        }
        String printFileName = "Sticker_" + session.getWorkstationCode() + ".txt";
        File file = new File(printJobsFolder, printFileName);
        file.createNewFile();
        return new FileOutputStream(file.getAbsolutePath(), false);
    }

    /**
     * Writes the header once, then one detail block per collo numbered from 1, so noOfColli 3
     * yields labels "1/3", "2/3" and "3/3"; flushing after each block pushes it to the file before
     * the next is built.
     */
    private void doPrint(OutputStreamWriter osw, String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1,
            long customerNumber, String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli) throws IOException {
        String sbuff = getStickerHeader();
        osw.write(sbuff);
        osw.flush();
        for (int i = 0; i < noOfColli; i++) {
            sbuff = getStickerDetail(customerName, customerExtraName1, customerStreet, customerStreet2, customerCity,
                    customerNumber, departmentNumber, (i + 1), noOfColli, routeNumber, stopNumber, regionCode);
            osw.write(sbuff);
            osw.flush();
        }
    }

    /**
     * Fixed command lines sent before the detail blocks of one call; they do not depend on the
     * sticker data.
     */
    private String getStickerHeader() {
        String sbuff = EMPTY;
        sbuff = sbuff + CRLF;
        sbuff = sbuff + "ON" + CRLF;
        sbuff = sbuff + "q480" + CRLF;
        return sbuff;
    }

    /**
     * Builds one label as a block that opens with "N" and ends with "P1", with every text field
     * wrapped in double quotes. Fields are cut to fixed lengths by formatString and then trimmed,
     * so padding never reaches the label.
     */
    private String getStickerDetail(String customerName, String customerExtraName1, String street, String street2, String city,
            long customerNumber, long departmentNumber, int coliNr, int totalColli, int routeNumber, int stopNumber, String regionCode) {
        String sbuff = EMPTY;
        sbuff = sbuff + CRLF;
        sbuff = sbuff + "N" + CRLF;
        // Name and extra name share one line when their trimmed lengths add up to less than 45;
        // for example "Bakery" (6) and "North" (5) make 11 and print as "BakeryNorth", with no
        // space between. Otherwise each goes on its own line, cut to 30 characters.
        if (customerExtraName1 != null) {
            if ((customerName.trim().length() + customerExtraName1.trim().length()) < 45) {
                sbuff = sbuff + "A440,60,1,4,2,1,N," + DOUBLE_QUOTES + customerName.trim() + customerExtraName1.trim() + DOUBLE_QUOTES + CRLF;
            } else {
                sbuff = sbuff + "A440,60,1,4,2,1,N," + DOUBLE_QUOTES + formatString(customerName, 30).trim() + DOUBLE_QUOTES + CRLF;
                sbuff = sbuff + "A385,60,1,4,2,1,N," + DOUBLE_QUOTES + formatString(customerExtraName1, 30).trim() + DOUBLE_QUOTES + CRLF;
            }
        } else {
            sbuff = sbuff + "A440,60,1,4,2,1,N," + DOUBLE_QUOTES + formatString(customerName, 30).trim() + DOUBLE_QUOTES + CRLF;
        }
        // Street is cut to 25 characters and the city only trimmed, so a long city can still widen
        // this line.
        sbuff = sbuff + "A340,60,1,4,2,1,N," + DOUBLE_QUOTES + formatString(street, 25).trim() + ", " + formatString(city).trim() + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A295,60,1,4,2,1,N," + DOUBLE_QUOTES + formatString(street2, 30).trim() + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A250,80,1,3,1,1,N," + DOUBLE_QUOTES + res.getString("Customer") + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A220,80,1,5,1,1,N," + DOUBLE_QUOTES + customerNumber + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A250,400,1,3,1,1,N," + DOUBLE_QUOTES + res.getString("Department") + DOUBLE_QUOTES + CRLF;
        // Department number turned into text and cut to its first 4 characters, so 123456 prints
        // as "1234".
        sbuff = sbuff + "A220,400,1,5,1,1,N," + DOUBLE_QUOTES + formatString(departmentNumber + "", 4).trim() + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A220,560,1,5,1,1,N," + DOUBLE_QUOTES + coliNr + "/" + totalColli + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A150,80,1,3,1,1,N," + DOUBLE_QUOTES + res.getString("Route") + DOUBLE_QUOTES + CRLF;
        // Negative route or stop numbers print as empty text; the packing note overloads pass -1
        // when a note has no route.
        sbuff = sbuff + "A110,80,1,5,1,1,N," + DOUBLE_QUOTES + (routeNumber >= 0 ? routeNumber + "" : "") + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A150,400,1,3,1,1,N," + DOUBLE_QUOTES + res.getString("Stop") + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "A110,400,1,5,1,1,N," + DOUBLE_QUOTES + (stopNumber >= 0 ? stopNumber + "" : "") + DOUBLE_QUOTES + CRLF;
        // Region code cut to 3 characters and framed by one space on each side.
        sbuff = sbuff + "A110,560,1,5,1,1,N," + DOUBLE_QUOTES + SPACE + formatString(regionCode, 3).trim() + SPACE + DOUBLE_QUOTES + CRLF;
        sbuff = sbuff + "P1" + CRLF;
        return sbuff;
    }

    /**
     * Prints stickers from values the caller supplies; nothing is written when noOfColli is zero
     * or negative. A positive pnlID also stores the colli count before printing, so a storing
     * failure skips both the file content and the print.
     */
    public void printStickers(String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1, long customerNumber,
            String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli, long pnlID) {
        if (noOfColli <= 0) {
            return;
        }

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = createFileOutputStream();
            osw = new OutputStreamWriter(fos, asciiCharset);

            if (pnlID > 0) {
                pdPackingNote.storeNumberOfColliGivenPNL(noOfColli, pnlID);
            }

            doPrint(osw, regionCode, routeNumber, stopNumber, customerName, customerExtraName1, customerNumber, customerStreet,
                    customerStreet2, customerCity, departmentNumber, noOfColli);

            ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), binPath, session.getWorkstationCode(),
                    "CONTAINERSTICKER", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY);
            }
        }
    }

    /**
     * Loads one packing note, stores the new colli count and commits before printing. Because of
     * that order, a later printing failure leaves the count saved.
     */
    public void printStickers(long pnID, int noOfColli) {
        if (noOfColli <= 0) {
            return;
        }

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = createFileOutputStream();
            osw = new OutputStreamWriter(fos, asciiCharset);

            PackingNote pn = pdPackingNote.getPackingNoteForContainerStickerLST(pnID);
            pn.setNumberOfColli(noOfColli);

            pdPackingNote.storeNumberOfColli(pn);
            Transaction.commit();
            
            // The extra name is fetched separately and copied onto the loaded customer, which
            // feeds the name-combining rule in getStickerDetail.
            String extraname1 = pdCustomer.getExtraname1ByCustomerId(pn.getCustomer().getID());
            pn.getCustomer().setExtraname1(extraname1);
            
            Address visitAddress = pn.getCustomer().getVisitAddress();
            if (visitAddress == null) {
                visitAddress = new Address();
            }
            // Region comes from the note's process business unit, not from the session's business
            // unit.
            doPrint(osw, pn.getProcessBU().getRegion().getCode(), (pn.getRoute() != null ? pn.getRoute().getRouteNumber() : -1), pn.getStopNumber(),
                    pn.getCustomer().getName(), pn.getCustomer().getExtraname1(), pn.getCustomer().getNumber(), visitAddress.getStreet(), visitAddress.getStreet2(), visitAddress.getCity(),
                    pn.getDepartment().getNumber(), noOfColli);

            ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), binPath, session.getWorkstationCode(),
                    "CONTAINERSTICKER", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY);
            }
        }
    }

    /**
     * Prints noOfColli stickers for every packing note in one file and sends it once. Each note
     * gets its own header, because doPrint writes one per call, so 2 notes with 3 colli give 2
     * headers and 6 detail blocks. A null or empty ID list, or an empty lookup result, returns
     * before any file is created.
     */
    public void printStickers(ArrayList packingNoteIDs, int noOfColli) {
        if (noOfColli <= 0 || packingNoteIDs == null || packingNoteIDs.size() == 0) {
            return;
        }

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            ArrayList packingNotes = pdPackingNote.getPackingNotesForContainerStickerLST(packingNoteIDs);

            if (packingNotes == null || packingNotes.size() == 0) {
                return;
            }

            fos = createFileOutputStream();
            osw = new OutputStreamWriter(fos, asciiCharset);

            PackingNote pn = null;
            Iterator it = packingNotes.iterator();
            while (it.hasNext()) {
                // Elements are cast to PackingNote; any other element type throws, which the catch
                // below only logs.
                pn = (PackingNote) it.next();
                
                String extraname1 = pdCustomer.getExtraname1ByCustomerId(pn.getCustomer().getID());
                pn.getCustomer().setExtraname1(extraname1);
                
                pn.setNumberOfColli(noOfColli);
                // Counts are stored note by note while the file is written; this overload has no
                // commit of its own.
                pdPackingNote.storeNumberOfColli(pn);
                
                Address address = pn.getCustomer().getVisitAddress();
                // A note without a visit address still prints; a fresh Address stands in for it.
                // The single-note overload does the same.
                if (address == null) {
                    address = new Address();
                }
                doPrint(osw,
                        pn.getProcessBU().getRegion().getCode(),
                        (pn.getRoute() != null ? pn.getRoute().getRouteNumber() : -1), pn.getStopNumber(),
                        pn.getCustomer().getName(),pn.getCustomer().getExtraname1(), pn.getCustomer().getNumber(), address.getStreet(),address.getStreet2(),
                        address.getCity(),
                        pn.getDepartment().getNumber(),
                        noOfColli);
            }

            // Sent only after every note has been written, so a failure on any note leaves the
            // whole batch unprinted.
            ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), binPath, session.getWorkstationCode(),
                    "CONTAINERSTICKER", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
        } finally {
            try {
                // Closing the writer also closes the stream under it; the stream is closed
                // directly as well, for the case where the writer was never created.
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY);
            }
        }
    }

    // Trim string, null becomes empty
    private String formatString(String hlp) {
        if (hlp == null) {
            return EMPTY;
        }
        return hlp.trim();
    }

    // Format string to given length with space padding
    private String formatString(String text, int strLen) {
        if (strLen == 0) {
            return EMPTY;
        }
        String hlp = text;
        if (hlp == null) {
            hlp = EMPTY;
        }
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        hlp = ABSUtil.rightPad(hlp.trim(), strLen, BLANK.charAt(0));
        return hlp;
    }

    // Format string to given length with given char padding
    private String formatString(String text, int strLen, char charToFill) {
        if (strLen == 0) {
            return EMPTY;
        }
        String hlp = text;
        if (hlp == null) {
            hlp = EMPTY;
        }
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        hlp = ABSUtil.rightPad(hlp.trim(), strLen, charToFill);
        return hlp;
    }

    // Right align string to given length with space padding
    private String formatStringRightAlign(String text, int strLen) {
        String hlp = text;
        if (hlp == null) {
            hlp = EMPTY;
        }
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        hlp = ABSUtil.LeftPad(hlp.trim(), strLen, BLANK.charAt(0));
        return hlp;
    }

    /**
     * Keeps the zero value as digits instead of blanking it.
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
        return formatNumber(nr, strLen, leadZero, truncLeft, false);
    }
// Format number with zero or space padding

    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace) {
        String hlp = String.valueOf(nr);
        // Checked before any formatting so that a zero can print as an empty field of strLen
        // instead of digits.
        if (nr == 0 && ifZeroReturnSpace) {
            return ABSUtil.LeftPad("", strLen, BLANK.charAt(0));
        }
        hlp = hlp.trim();
        if (hlp.length() > strLen) {
            if (truncLeft) {
                hlp = hlp.substring(hlp.length() - strLen, hlp.length());
            } else {
                hlp = hlp.substring(0, strLen);
            }
        }
        if (leadZero && nr >= 0) {
            hlp = ABSUtil.LeftPad(hlp, strLen, '0');
        } else {
            hlp = ABSUtil.LeftPad(hlp, strLen, BLANK.charAt(0));
        }
        return hlp;
    }

// Format number according to given number of decimals with space padding
    private String formatDouble(double qty, int noOfDecimals, int strLen) {
        return formatDouble(qty, noOfDecimals, strLen, false);
    }

    /**
     * The rounded value decides the zero case, so 0.004 with 2 decimals gives a blank field.
     * NumberFormat.getInstance uses the default locale, so the decimal separator follows it. With
     * grouping off, 1234.567 with 2 decimals becomes "1234.57" where the locale uses a point.
     */
    private String formatDouble(double qty, int noOfDecimals, int strLen, boolean ifZeroThenSuppress) {
        double d = ABSUtil.round(qty, noOfDecimals);
        if (d == 0.0) {
            return formatString(EMPTY, strLen);
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(noOfDecimals);
        nf.setMaximumFractionDigits(noOfDecimals);
        nf.setParseIntegerOnly(false);
        nf.setGroupingUsed(false);
        String hlp = nf.format(d);
        return ABSUtil.LeftPad(hlp, strLen, BLANK.charAt(0));
    }
}
