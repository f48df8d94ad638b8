package obvatia.forms.delivery;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.PackContents;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Prints wiper stickers (BNL) or writes wiper sticker export files (BDE), one file per route.
 *
 */
public class PrintWiperSticker {

    private static final boolean DEBUG = false;
    private static final String EMPTY = "";
    private static final String CRLF = "\r\n";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static final String TAB = "\t";
    private static final String BLANK = " ";
    private static final String BDE_SEPARATOR = ";";
    private static final char ESC_CHAR = '^';
    private static final char LINE_FEED_CHAR = '\u0010';
    private static final char NULL_CHAR = '\u0000';
    private static final int LEFT_MARGIN = 0;
    private static final int LEFT_MARGIN_DETAIL = 0;
    private static final int LINES_PER_PAGE = 28;
    private String printFileName;
    private File printJobsFolder = null;
    private Charset asciiCharset;
    protected String charsetName = EMPTY;
    private SimpleDateFormat df;
    private NumberFormat nf0;
    ABSResourceBundle res;
    private String binPath = null;
    private String companyShortName = EMPTY;

    public PrintWiperSticker() {
        res = ABSResourceBundle.getBundle("PrintWiperSticker_Res");
        try {
            companyShortName = ProxyAppServer.getInstance().getCompanyShortName();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, EMPTY);
            companyShortName = EMPTY;
        }
        if (companyShortName == null) {
            companyShortName = BLANK;
        }
        binPath = ABSFolders.getInstance().getBinFolder();
        df = new SimpleDateFormat("ddMMyyyy");
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        int chset = 0;
        try {
            chset = ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + BLANK + "EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSUtil.getCharsetForSystemSetting(chset);
        asciiCharset = Charset.forName(charsetName);
    } // PrintWiperSticker()

    public void printStickers(long packingNoteID, boolean overwriteIfExists) {
        if (packingNoteID <= 0)
            return;
        ArrayList more = new ArrayList();
        more.add(Long.valueOf(packingNoteID));
        printStickers(more, overwriteIfExists);
    } // printStickers()

    public void printStickers(ArrayList packingNoteIDs, boolean overwriteIfExists) {
        if (packingNoteIDs == null || packingNoteIDs.size() == 0)
            return;
        try {
            new MyThread(packingNoteIDs, overwriteIfExists).start();
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrPrintingStickers"));
        }
    } // printStickers()

    public void printStickersWithinThread(ArrayList packingNoteIDs, boolean overwriteIfExists) {
        if (packingNoteIDs == null || packingNoteIDs.size() == 0)
            return;
        printFileName = EMPTY;

        // BDE writes export files; other companies print the stickers locally
        boolean isBDE = String.valueOf(CustomerCode.BDE).equals(companyShortName);
        File file = null;
        File fdest = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        String sbuff = EMPTY;
        try {
            String strPrintJobsFolder = null;
            if (isBDE) {
                try {
                    strPrintJobsFolder = ProxyAppServer.getInstance().getStringSettingValue("EXPDIRWIPERSTICKER");
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + BLANK + "EXPDIRWIPERSTICKER");
                    strPrintJobsFolder = null;
                }
                if (strPrintJobsFolder == null) {
                    strPrintJobsFolder = EMPTY;
                    return;
                }
            } else {
                strPrintJobsFolder = ABSFolders.getInstance().getUserPrintJobsFolder();
            }
            HelperTools.makeFolder(strPrintJobsFolder);
            printJobsFolder = new File(strPrintJobsFolder);
            if (!(printJobsFolder.isDirectory())) {
                boolean isCreated = printJobsFolder.createNewFile();
                if (!isCreated) {
                    throw new Exception("File " + printJobsFolder.getName() + " cannot be created!");
                }
            }

            ArrayList packingNotes = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNotesForWiperSticker(packingNoteIDs);
            if (packingNotes == null || packingNotes.size() == 0) {
                return;
            }
            Iterator it = packingNotes.iterator();
            long prevRouteNr = -1;
            PackingNote pn = null;
            file = null;
            int countPerRoute = 0;
            while (it.hasNext()) {
                pn = (PackingNote) it.next();
                if (pn.getRouteControl() == null ||
                    pn.getRouteControl().getRoute() == null ||
                    pn.getRouteControl().getRoute().getRouteNumber() == prevRouteNr) {
                    // same document -> add nextline to the existing document for this route
                    if (osw == null) {
                        continue;
                    }
                } // end-if (same document)
                else {
                    // NOT the same document (new route) -> start a new document

                    if (file != null) {
                        // send PrintOut to the default printer
                        if (osw != null) osw.close();
                        if (fos != null) fos.close();
                        if (!isBDE) {
                            ABSUtil.printLocalAsciiFile(
                                    ExceptionHandler.getErrorLog(), binPath, strPrintJobsFolder,
                                    ABSSettings.getWorkstationSettings().getCode(), "WIPERSTICKER", printFileName,
                                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
                        }
                    } // end-if (file != null)   // NOT the same document (new route) -> start a new document

                    printFileName = nf0.format(pn.getRouteControl().getRoute().getRouteNumber()) + (isBDE ? "_" + df.format(pn.getRouteControl().getDrivingDate()) : EMPTY) + ".TXT";
                    file = null;
                    file = new File(printJobsFolder, printFileName);  // e.g. 15.TXT
                    file.createNewFile();
                    fos = new FileOutputStream(file.getAbsolutePath(), overwriteIfExists ? false : file.exists()); // "append" is FALSE only if overwriteIfExists is TRUE
                    osw = new OutputStreamWriter(fos, asciiCharset);
                    sbuff = EMPTY;
                    prevRouteNr = pn.getRouteControl().getRoute().getRouteNumber();
                    countPerRoute = 0;
                } // end-if (NOT the same document)

                if (!isBDE) {
                    sbuff = printOneWiperSticker_BNL(pn);
                } else {
                    sbuff = printOneWiperSticker_BDE(pn);
                }

                osw.write(sbuff);
                osw.flush();
                countPerRoute += 1;

            }  // end-while

            if (file != null) {
                // create/send PrintOut to the default printer
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
                if (!isBDE) {
                    ABSUtil.printLocalAsciiFile(
                            ExceptionHandler.getErrorLog(), binPath, strPrintJobsFolder,
                            ABSSettings.getWorkstationSettings().getCode(), "WIPERSTICKER", printFileName,
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
                }
            } // end-if (file != null) // create/send PrintOut to the default printer
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
        } finally {
            try {
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
            }
        }
    } // printStickersWithinThread()

    private String getDesc(PersistentObjectDesc obj) {
        if (obj != null && obj.getDescription(ABSSettings.getCurrentLanguage()) != null && obj.getDescription(ABSSettings.getCurrentLanguage()).getDescription() != null)
            return obj.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        else
            return EMPTY;
    } // getDesc()

    private PackContents getWiperProduct(PackingNoteLine pnl) {
        if (pnl == null || pnl.getProduct() == null
                || pnl.getProduct().getAllPackContents() == null
                || pnl.getProduct().getAllPackContents().size() == 0)
            return null;
        Iterator it = pnl.getProduct().getAllPackContents().iterator();
        boolean found = false;
        PackContents packContents = null;
        while (!found && it.hasNext()) {
            packContents = (PackContents) it.next();
            if (packContents.getAmount() == 1) {
                found = true;
            }
        }
        return packContents;
    } // getWiperProduct()

    private PackContents getWiperContent(PackingNoteLine pnl) {
        if (pnl == null || pnl.getProduct() == null
                || pnl.getProduct().getAllPackContents() == null
                || pnl.getProduct().getAllPackContents().size() == 0)
            return null;
        Iterator it = pnl.getProduct().getAllPackContents().iterator();
        boolean found = false;
        PackContents packContents = null;
        while (!found && it.hasNext()) {
            packContents = (PackContents) it.next();
            if (packContents.getAmount() > 1) {
                found = true;
            }
        }
        return packContents;
    } // getWiperContent()

    private String printOneWiperSticker_BNL(PackingNote pn) {
        StringBuffer sbuf = new StringBuffer(EMPTY);
        if (pn.getAllPackingNoteLines() == null
                || pn.getAllPackingNoteLines().size() == 0) {
            return EMPTY;
        } // end-if (no lines)

        String[] lines = new String[11];
        String line = EMPTY;
        lines[1] =  "^XA^LH0^LT00^CI13,142,196,143,197,153,214,132,228,157,216,146,198";
        line = formatString(nf0.format(pn.getDeliveryPoint().getCustomer().getNumber()), 8);
        lines[2] =  "^FO30,50^ASN,30,15^FDKlant: " + line +  ESC_CHAR + "FS";
        lines[4] =  "^FO30,90^ASN,30,10^FD" + formatString(pn.getDeliveryPoint().getCustomer().getName(), 47) +  ESC_CHAR + "FS";
        lines[5] =  "^FO30,130^ASN,30,10^FD" + formatString(pn.getDeliveryPoint().getDeliveryAddress().getStreet(), 47) +  ESC_CHAR + "FS";
        lines[6] =  "^FO30,170^ASN,30,10^FD" +  formatString(pn.getDeliveryPoint().getDeliveryAddress().getZipCode(), 7) +  "   " +  formatString(pn.getDeliveryPoint().getDeliveryAddress().getCity(), 37) +  ESC_CHAR + "FS";
        lines[10] =  "^PQ1,,1,N^XZ";

        Iterator it = pn.getAllPackingNoteLines().iterator();
        PackingNoteLine pnl = null;
        PackContents wiperProduct = null;
        PackContents wiperContent = null;
        // get the wiper product:
        while (it.hasNext()) {
            pnl = (PackingNoteLine) it.next();

            wiperContent = getWiperContent(pnl);
            wiperProduct = getWiperProduct(pnl);
            if (wiperContent == null) {
                continue;
            }

            lines[7] =  "^FO30,210^ASN,30,10^FD" +  formatString(nf0.format(ABSUtil.round(wiperContent.getAmount(), 0)), 5) +  "     " +  formatString(getDesc(wiperContent.getProduct()), 37) +  ESC_CHAR + "FS";
            lines[8] =  "^FO30,255^ASN,30,15^FDRoute " +  formatString(nf0.format(pn.getRouteControl().getRoute().getRouteNumber()), 3) +  "  " +  formatString(getDesc(wiperProduct.getProduct()), 10) +  ESC_CHAR + "FS";
            lines[9] =  "^FO550,235^AUN,30,25^FD" +  formatString(getDesc(wiperContent.getFinishingMethod()), 15) +  ESC_CHAR + "FS";

            for (int cnt = 1; cnt <= pnl.getToBeDeliveredAmount(); cnt++) {
                // NEW LABEL
                lines[3] =  "^FO550,50^ASN,30,15^FDLabel: " +  formatString(nf0.format(cnt), 3) + "-" +  formatString(nf0.format(pnl.getToBeDeliveredAmount()), 3) +  ESC_CHAR + "FS";
                sbuf.append(getWiperStickerFromlines(lines));
            } // end-for (labels)
        } // end-while (printing stickers)

        return sbuf.toString();
    } // printOneWiperSticker_BNL()

    private String getWiperStickerFromlines(String[] lines) {
        if (lines == null)
            return EMPTY;
        StringBuffer sbuf = new StringBuffer(EMPTY);
        for (int i = 1; i <= 10; i++) {
            sbuf.append(lines[i] + CRLF);
        } // labelSize
        return sbuf.toString();
    } // getWiperStickerFromlines()

    private PackingNoteLine getBDELine(PackingNote pn, boolean getBox) {
        if (pn.getAllPackingNoteLines() == null) {
            return null;
        }
        Iterator it = pn.getAllPackingNoteLines().iterator();
        PackingNoteLine pnl = null;
        // find the box line (put-up type 3) or the wiper line (put-up type 0)
        while (it.hasNext()) {
            pnl = (PackingNoteLine) it.next();
            if (getBox) {
                if (pnl.getProduct().getPutUpType() == 3)
                    return pnl;
            } else {
                if (pnl.getProduct().getPutUpType() == 0)
                    return pnl;
            }
        } // end-while
        return null;
    } // getBDELine()

    private String printOneWiperSticker_BDE(PackingNote pn) {
        String sbuf = EMPTY;
        PackingNoteLine boxLine = getBDELine(pn, true);
        PackingNoteLine wiperLine = getBDELine(pn, false);
        if (boxLine == null || wiperLine == null) {
            return EMPTY;
        }
        // - first line with overall header information:
        // KlantNr, KlantNaam, Straat, Facturatie Straat, Postcode+Plaats, RouteNr+Dag, product-bk, Leverings-week+dag
        String routeDayStr = formatNumber(
                pn.getRouteControl().getRoute().getRouteNumber(), 2, true, false) +
                formatNumber(pn.getRouteControl().getRoute().getDrivingDay().getID(), 1, true, false);
        String delWeekDay =
                formatNumber(pn.getWeek(), 2, true, false) +
                formatNumber(pn.getDayNumber(), 1, true, false);
        sbuf = "1" + BDE_SEPARATOR +
                formatString(nf0.format(pn.getDeliveryPoint().getCustomer().getNumber())) + BDE_SEPARATOR +
                formatString(pn.getDeliveryPoint().getCustomer().getName()) + BDE_SEPARATOR +
                formatString(pn.getDeliveryPoint().getDeliveryAddress().getStreet()) + BDE_SEPARATOR +
                BDE_SEPARATOR +
                formatString(pn.getDeliveryPoint().getDeliveryAddress().getZipCode() + " " + pn.getDeliveryPoint().getDeliveryAddress().getCity()) + BDE_SEPARATOR +
                formatString(routeDayStr) + BDE_SEPARATOR +
                formatString(boxLine.getProduct().getStrDescription()) + BDE_SEPARATOR +
                formatString(delWeekDay) + BDE_SEPARATOR +
                CRLF;
        String wiperAmtStr = EMPTY;
            wiperAmtStr = nf0.format(wiperLine.getToBeDeliveredAmount());
        String boxAmtStr = EMPTY;
            boxAmtStr = nf0.format(boxLine.getToBeDeliveredAmount());
        String finMethDesc = EMPTY;
            if (wiperLine.getFinishingMethod().getStrDescription() != null)
                finMethDesc = wiperLine.getFinishingMethod().getStrDescription().trim();
            if (finMethDesc != null && !finMethDesc.equals(EMPTY))
                finMethDesc = ", " + finMethDesc;
        // - second line with the wiper product:
        // KlantNr, product, Omschrijving, AantalWiperRol, AantalDrager
        sbuf = sbuf +
                "2" + BDE_SEPARATOR +
                formatString(nf0.format(pn.getDeliveryPoint().getCustomer().getNumber())) + BDE_SEPARATOR +
                formatString(wiperLine.getProduct().getCode()) + BDE_SEPARATOR +
                formatString(wiperLine.getProduct().getStrDescription() + finMethDesc) + BDE_SEPARATOR +
                formatString(wiperAmtStr) + BDE_SEPARATOR +
                formatString(boxAmtStr) + BDE_SEPARATOR +
                CRLF;
        return sbuf;
    } // printOneWiperSticker_BDE()

    private String formatString(String hlp) {
        if (hlp == null)
            return EMPTY;
        hlp = hlp.trim();
        return hlp;
    } // formatString()

    private String formatString(String str, int strLen) {
        if (strLen == 0)
            return EMPTY;
        String hlp = str;
        if (hlp == null)
            hlp = EMPTY;
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        hlp = ABSUtil.rightPad(hlp.trim(), strLen, BLANK.charAt(0));
        return hlp;
    } // formatString()

    private String formatString(String str, int strLen, char charToFill) {
        if (strLen == 0)
            return EMPTY;
        String hlp = str;
        if (hlp == null)
            hlp = EMPTY;
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        hlp = ABSUtil.rightPad(hlp.trim(), strLen, charToFill);
        return hlp;
    } // formatString()

    private String formatStringRightAlign(String str, int strLen) {
        String hlp = str;
        if (hlp == null)
            hlp = EMPTY;
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        hlp = ABSUtil.LeftPad(hlp.trim(), strLen, BLANK.charAt(0));
        return hlp;
    } // formatStringRightAlign()

    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
        return formatNumber(nr, strLen, leadZero, truncLeft, false);
    } // formatNumber()

    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace) {
        String hlp = String.valueOf(nr);
        if (nr == 0 && ifZeroReturnSpace)
            return ABSUtil.LeftPad(EMPTY, strLen, BLANK.charAt(0));
        hlp = hlp.trim();
        if (hlp.length() > strLen) {
            if (truncLeft)
                hlp = hlp.substring(hlp.length() - strLen, hlp.length());
            else
                hlp = hlp.substring(0, strLen);
        }
        if (leadZero && nr >= 0)
            hlp = ABSUtil.LeftPad(hlp, strLen, '0');
        else
            hlp = ABSUtil.LeftPad(hlp, strLen, BLANK.charAt(0));
        return hlp;
    } // formatNumber()

    private String formatDouble(double qty, int noOfDecimals, int strLen) {
        return formatDouble(qty, noOfDecimals, strLen, false);
    } // formatDouble()

    private String formatDouble(double qty, int noOfDecimals, int strLen, boolean ifZeroThenSuppress) {
        double d = ABSUtil.round(qty, noOfDecimals);
        if (d == 0.0)
            return formatString(EMPTY, strLen);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(noOfDecimals);
        nf.setMaximumFractionDigits(noOfDecimals);
        nf.setParseIntegerOnly(false);
        nf.setGroupingUsed(false);
        String hlp = nf.format(d);
        return ABSUtil.LeftPad(hlp, strLen, BLANK.charAt(0));
    } // formatDouble()

    private class MyThread extends Thread {

        ArrayList packingNoteIDs;
        boolean overwriteIfExists;

        MyThread(ArrayList packingNoteIDs, boolean overwriteIfExists) {
            setDaemon(true);
            this.packingNoteIDs = packingNoteIDs;
            this.overwriteIfExists = overwriteIfExists;
        } // MyThread()

        @Override
        public void run() {
            try {
                printStickersWithinThread(packingNoteIDs, overwriteIfExists);
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrPrintingStickers"));
            }
        } // run()
    } // MyThread

} // class PrintWiperSticker
