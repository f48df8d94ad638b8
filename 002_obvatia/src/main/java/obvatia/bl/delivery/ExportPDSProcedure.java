/*
 * Exports route controls to tab-separated text files, one file per route control, with names built
 * from plant, route and date. export makes two passes over the given route controls. The first
 * pass, through addPickProducts, makes sure each qualifying route control has stored packing
 * notes, packing note lines and delivery-scheme links. The second pass writes the file and sets
 * the route control's PocketPCStatus column to 1. Each file starts with one TRIP line;
 * exportDeliveryNotesAndLines then hands the writer and a stop iterator to the packing-note-line
 * DAL, and the static exportStopDeliveryNote and exportDeliveryNoteLine each write one RCHDR or
 * RCPOS line. initialize must run before export, because it loads the day codes, export directory,
 * messages and output charset.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDPackingNoteLinePerDelScheme;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so per-run state such as proxyPL, notesIt
 * and the loaded settings is not shared between exports; the static formatters and number format
 * are shared by all instances.
 */
@Service
@Scope("prototype")
public class ExportPDSProcedure implements MethodObject {


    /**
     * Record identifiers written as the first field of each line: one TRIP line per file, an RCHDR
     * line per stop and an RCPOS line per packing note line.
     */
    private final static String TRIP_RECORD = "TRIP";
    private final static String RCHDR_RECORD = "RCHDR";
    private final static String RCPOS_RECORD = "RCPOS";

    private final static String TAB_CHAR = "\t";
    private final static String LF_CHAR = "\n";
    private final static String SPACE = " ";

    /**
     * The char with value 0 is the "no padding" marker for formatString: with it, the text is only
     * cut to width, neither trimmed nor padded.
     */
    private final static char ZERO = 0;


    /**
     * Shared iterator over the stops of the route control being exported;
     * exportDeliveryNotesAndLines exhausts it once and then replaces it with a fresh one before
     * passing it on.
     */
    private Iterator notesIt;

    private ProxyCallbackProgressListener proxyPL;
    private ABSResourceBundle res;

    /**
     * Taken from the app server when the instance is created, not when export runs; it supplies
     * the business unit, the language for day codes and the session passed to endProcess.
     */
    private Session session = AppServer.getCurrentSession();

    private IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDPackingNoteLinePerDelScheme pdPackingNoteLinePerDelScheme;
    private IPDStop pdStop;
    private IPDDay pdDay;
    private IPDPlant pdPlant;
    private IPDRouteControl pdRouteControl;

    /**
     * Directory that prepareFile creates export files in, read from the EXPDIRPDA setting of the
     * current business unit's plant.
     */
    private String systemSettingExpDirPDA;

    /**
     * SimpleDateFormat is not thread-safe and these instances are static, so the formatField
     * overloads that use them are synchronized.
     */
    private static SimpleDateFormat completeDateFormat = new SimpleDateFormat("yyyyMMdd");
    private static SimpleDateFormat completeTimeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Static and shared; initialize fixes it to exactly three fraction digits, and the en-US
     * locale makes the decimal separator a dot whatever the server locale is.
     */
    private static NumberFormat nf = NumberFormat.getInstance(new Locale("EN", "US"));

    /**
     * Index 0 to 6 holds the Day with code 1 to 7, so a day-of-week value d from ABSUtil is looked
     * up at d - 1.
     */
    private Day[] allDays = new Day[7];

    private Charset utf8Charset;
    private String charsetName;

    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Dereferences pdDay, session and the settings service, so the DAL fields must already be set;
     * export, exportRouteControl and prepareFile all depend on the values loaded here.
     */
    public void initialize() throws ServerArchipelException {
        for (int i = 0; i < 7; i++) {
            allDays[i] = new Day(i + 1);
            pdDay.load(allDays[i]);
        }
        systemSettingExpDirPDA = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPDIRPDA");
        res = ABSResourceBundle.getBundle("ServerMessages_Res");
        // The charset name comes from system setting 7; despite the field name, it is whatever
        // charset that setting names.
        charsetName = ABSUtil.getCharsetForSystemSetting(7);
        utf8Charset = Charset.forName(charsetName);

        // Reapplied on every initialize call to the shared static format, so all instances format
        // amounts with three decimals.
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        // Forcing INFO makes the isInfoEnabled checks in this class pass, so the step and
        // route-control messages are always logged.
        logger.setLevel(Level.INFO);
    }

    /**
     * Makes sure every packing note, line and delivery-scheme link that the PDS export needs
     * exists in the database for one route control, creating only what is missing. Because
     * existing lines and links are checked first, a second run for the same route control adds no
     * duplicate lines or links.
     */
    public void addPickProducts(RouteControl rc) throws Exception {
        if(logger.isInfoEnabled())
              logger.info("addPickProducts for routecontrol id="+rc.getID());
        ArrayList allPNs = pdPackingNote.getPackingNotesForExportPDS(rc.getID());
        Iterator it = allPNs.iterator();
        Date now = new Date(System.currentTimeMillis());
        while (it.hasNext()) {
            PackingNote pn = (PackingNote) it.next();
            // An ID of -1 marks a note the DAL returned but has not stored; it gets the current
            // date, the consignment note ID -999 and the ID from create before any line can refer
            // to it.
            if(pn.getID()==-1){
                pn.setProductionDate(now);
                pn.setConsignmentNoteID(-999);
                pn.setID(pdPackingNote.create(pn));
                proxyPL.setMessage(res.getString("msgCreatedpackingnote") + " " + pn.getNoteNumber());
            }
            // Finds an existing line by note, product, size and finishing method; a result of zero
            // or less means no such line exists.
            long pnlID = pdPackingNoteLine.getPackingNoteLine(pn.getID(), pn.getDummyExportInfo().getProductID(), pn.getDummyExportInfo().getSizeID(), pn.getDummyExportInfo().getFinMethodID());
            if (pnlID <= 0) {
                PackingNoteLine pnl = new PackingNoteLine();
                ExportInfoVO info = pn.getDummyExportInfo();
                pnl.setProduct(new Product(info.getProductID()));
                pnl.setPackingSequence(info.getPackingSequence());
                pnl.setFinishingMethod(new FinishingMethod(info.getFinMethodID()));
                pnl.setSizeDefinition(new SizeDefinition(info.getSizeID()));
                // New lines are created with price 0 and no custom description or code; product,
                // size, finishing method and packing sequence come from the note's dummy export
                // info.
                pnl.setPrice(0);
                pnl.setPackingNote(pn);
                pnl.setCustomDesc(null);
                pnl.setCustomCode(null);
                pnl.setID(pdPackingNoteLine.create(pnl));
                pnlID =  pnl.getID();
            }
            PackingNoteLinePerDelScheme pnlds = new PackingNoteLinePerDelScheme();
            pnlds.setPackingNoteLine(new PackingNoteLine(pnlID));
            pnlds.setDeliveryScheme(new DeliveryScheme(pn.getDummyExportInfo().getDeliverySchemeID()));
            // The link starts on the note's original date, not on the production date set above.
            pnlds.setStartDate(pn.getOriginalDate());
            // The existence check on the line and scheme pair keeps repeated exports from adding
            // the same link twice.
            if (!pdPackingNoteLinePerDelScheme.existsPackingNoteLinePerDelivScheme(pnlds.getPackingNoteLine().getID(), pnlds.getDeliveryScheme().getID()))
                pdPackingNoteLinePerDelScheme.create(pnlds);
        }
    }

    /**
     * Runs both passes over the route control list and reports progress through the callback. A
     * route control takes part only when its packing status is 2 or higher and its PocketPCStatus
     * is not 2. Any exception rolls back the transaction and is passed to the handler instead of
     * being rethrown.
     */
    public void export(CallbackObject pl, ArrayList routeControlList) throws ServerArchipelException {

        // Stays empty, so the error message shown to the user is a space followed by the exception
        // message.
        String errorMessage = "";


        proxyPL = new ProxyCallbackProgressListener(pl);

        try {
            proxyPL.startProcess();
            // Two bar units per route control, one per pass; the bar is advanced for skipped route
            // controls too, so it always reaches the full count.
            proxyPL.setNoOfUnitsBar(2 * routeControlList.size());
            Iterator it = routeControlList.iterator();
            proxyPL.setMessage(res.getString("msgStep1"));
            if(logger.isInfoEnabled())
              logger.info("step1");                           
            // Step 1 runs over all route controls before step 2 writes any file, so notes and
            // lines created here are already stored when the export reads them.
            while (it.hasNext()) {
                RouteControl rc = (RouteControl) it.next();
                if (rc.getPackingstatus() >= 2 && rc.getPocketPCStatus() != 2) {
                    addPickProducts(rc);
                }
                proxyPL.incrementBar();
            }            
            proxyPL.setMessage(res.getString("msgStep2"));
            if(logger.isInfoEnabled())
              logger.info("step2");             
            it = routeControlList.iterator();
            while (it.hasNext()) {

                RouteControl rc = (RouteControl) it.next();
                if (rc.getPackingstatus() >= 2 && rc.getPocketPCStatus() != 2) {
                    // The plant info is loaded before writing because the file name and TRIP line
                    // both use the plant code.
                    pdPlant.loadInfo(rc.getPlant());
                    exportRouteControl(rc);
                    // Setting PocketPCStatus to 1 happens only after the file has been written
                    // without an exception for this route control.
                    pdRouteControl.updateColumn("routecontrol", "PocketPCStatus", rc.getID(), 1);
                }
                proxyPL.incrementBar();
            }

            proxyPL.setMessage(res.getString("msgFinished"));
        } catch (Exception e) {
            // Rolls back whatever both passes have done in the current transaction, including
            // files already exported; the files themselves stay on disk.
            Transaction.rollback();
            proxyPL.setErrorMessage(errorMessage + " " + e.getMessage());
            ExceptionHandlerServer.handle(e);
        } finally {
            // Runs on success and failure alike, so the callback's process is always ended.
            proxyPL.endProcess(session);
        }
    }

    /**
     * Builds the file name from the plant code (4 chars), the route number (6 chars) and the
     * original driving date as yyMMdd, all concatenated without separators. The left truncation
     * keeps the last characters, so plant code "ABCDE" contributes "BCDE". Failing to delete or
     * create the file is only logged; the file object is returned anyway.
     */
    public File prepareFile(RouteControl rc) throws IOException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String printFileName =
                formatString(rc.getPlant().getCode(), 0, 4, '0', true, true) +
                formatString(rc.getRoute().getRouteNumber() + "", 0, 6, '0', true, true) +
                sdf.format(rc.getOriginalDrivingDate());
        File file = new File(systemSettingExpDirPDA, printFileName);

        // Any existing file of the same name is deleted first; creation is only attempted if that
        // delete succeeded.
        boolean operationDone = true;
        if(file.exists())
        operationDone = file.delete();
        if(operationDone)
        operationDone = file.createNewFile();
        if(!operationDone){
          ExceptionHandlerServer.handleWithLogOnly(new ServerArchipelException(""),
                    "file " + file.getName() + "was not created; " + LocalDate.now());
        }
      return file;
    }

    /**
     * Writes one route control's whole file: the TRIP line here, then the stop and line records
     * through exportDeliveryNotesAndLines. Opening with append set to false truncates the file
     * even if prepareFile could not recreate it. Write errors propagate to export, which then
     * rolls back.
     */
    public void exportRouteControl(RouteControl rc) throws Exception {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;


        if (logger.isInfoEnabled()) {
            logger.info("exporting route control id =" + rc.getID());
        }

        proxyPL.setMessage(res.getString("msgExportingRoute") + " " + rc.getDrivingDate().toString());
        try {
            fos = new FileOutputStream(prepareFile(rc).getAbsolutePath(), false);
            osw = new OutputStreamWriter(fos, utf8Charset);
            bw = new BufferedWriter(osw);


            // Each field formatter appends its own tab, so the fields concatenate directly; only
            // the last field before the line feed omits it.
            String sbuf = "";


            // trip header record

            sbuf =  TRIP_RECORD + TAB_CHAR +                                                                   // identifier
                    formatField(rc.getID(), 10) +                                                              // transactionno
                    formatField(rc.getDriver().getEmployeeNumber(), 8) +                                       //  drivername
                    formatField(rc.getTruckcode(), 18) +                                                       // truckpalte
                    formatField(rc.getDrivingDate()) +                                                         // trasactiondate
                    formatField(rc.getOriginalDrivingDate()) +                                                 // liveorderdate
                    formatField(rc.getRoute().getRouteNumber(), 6) +                                           // routenumber
                    formatField(ABSUtil.getWeekNumber(rc.getOriginalDrivingDate()), 2) +                       // week 1
                    formatField(allDays[ABSUtil.getABSDayOfWeek(rc.getOriginalDrivingDate()) - 1].getCode(session.getCurrentLanguage()).toString(), 2) + // day 1
                    formatField(ABSUtil.getWeekNumber(rc.getOriginalDrivingDate()), 2) +                       // week 2
                    formatField(rc.getPlant().getCode(), 4) +                                                  // homeplant
                    formatField(rc.getRoute().getDepot() == null ? " \t" : rc.getRoute().getDepot().getCode(), 4, false) +  // homedepot
                    LF_CHAR;

            bw.write(sbuf);

            // delivery note headers
            exportDeliveryNotesAndLines(rc, bw);

        } finally {
            // Closing the buffered writer first flushes the pending text into the stream writer
            // and file stream before they close.
            if (bw != null) bw.close();
            if (osw != null) osw.close();
            if (fos != null) fos.close();
        }


    }

    /**
     * Collects the route stop ID of every stop returned for export and, only if there is at least
     * one, passes the writer, a fresh stop iterator and the ID list to the packing-note-line DAL.
     * With no stops, the file holds only the TRIP line.
     */
    public void exportDeliveryNotesAndLines(RouteControl rc, BufferedWriter bw) throws Exception {
        proxyPL.setMessage(TAB_CHAR + res.getString("msgPreparingPN"));
        ArrayList allStopDeliveryNotes = pdStop.getStopDeliveryNotesForExportPDS(rc);
        notesIt = allStopDeliveryNotes.iterator();
        ArrayList allDeliveryNotes = new ArrayList();
        while (notesIt.hasNext()) {
            Stop stop = (Stop) notesIt.next();
            allDeliveryNotes.add(stop.getRouteStop().getID());
        }
        // The first iterator was used up collecting IDs, so a new one is stored in notesIt for the
        // DAL call.
        notesIt = allStopDeliveryNotes.iterator();
        proxyPL.setMessage(TAB_CHAR + res.getString("msgPreparingPNL"));
        if(allDeliveryNotes.size() > 0 )
        pdPackingNoteLine.getStopDeliveryNotesForExportPDS(bw, notesIt, allDeliveryNotes);
    }

    /**
     * Consumes at most one stop from the iterator and writes its RCHDR line. Returns that stop's
     * ID, or -1 with nothing written when the iterator is empty. A failing signature setting
     * lookup counts as false, and a write error is only logged, so the ID is returned even when
     * the line did not reach the writer.
     */
    public static long exportStopDeliveryNote(BufferedWriter bw, Iterator notesIt) {

        boolean systemSettingExpDeliverySignature = false;

        try {
            systemSettingExpDeliverySignature = AppServer.getBooleanSettingValue("EXPORTDELIVERYSIGNATURE");
        } catch (ServerArchipelException e1) {
            ExceptionHandlerServer.handleWithLogOnly(e1, e1.getMessage());
            systemSettingExpDeliverySignature = false;
        }

        String sbuf = "";
        long delivNoteID = -1L;
        if (notesIt.hasNext()) {
            Stop stop = (Stop) notesIt.next();
            DeliveryPoint dp = stop.getRouteStop().getDeliveryPoint();
            sbuf = RCHDR_RECORD + TAB_CHAR +                                                                                   // identifier
                    formatField(stop.getID(), 10) +                                                                            // transactionno
                    formatField(stop.getSystemUserID(), 10) +                                                                  // deliverynoteid
                    formatField(stop.getStopNumber(), 4) +                                                                     //  deliverynotenumber
                    formatField(stop.getCustomer().getNumber(), 10) +                                                          // customer
                    formatField(dp.getCode(), 12) +                                                                                    // deliverypoint
                    formatField(null, 5) +                                                                                     // deliveryday
                    formatField(stop.getCustomer().getName(), 35) +                                                            // customername
                    formatField(stop.getCustomer().getExtraname1(), 35) +                                                      // customername2
                    formatField(stop.getCustomer().getExtraname2(), 35) +
                    formatField(stop.getCustomer().getVisitAddress().getStreet(), 35) +
                    formatField(stop.getCustomer().getVisitAddress().getZipCode(), 35) +
                    formatField(stop.getCustomer().getVisitAddress().getCity(), 35) +
                    formatField(stop.getCustomer().getPhoneNo(), 30) +
                    (systemSettingExpDeliverySignature ? formatField(stop.getCustomer().getEMail(), 30):SPACE + TAB_CHAR)+       // emailAddress
                    formatField(stop.getCustomer().getBillToCustomer(), 10) +
                    formatField(null, 7) +                                                                                     // day stop
                    formatField(stop.getArrivalTime()) +                                                                       // estimated arrival time
                    formatField(stop.getDepartureTime()) +                                                                     // estimated departure time
                    formatField(dp.getBreakStartTime()) +                                                                      // break start time
                    formatField(dp.getBreakEndTime()) +                                                                        // break end time
                    formatField(null, 7) +                                                                                     // Sequence number
                    formatField(null, 5) +                                                                                     // Route num
                    formatField(null, 5) +                                                                                     // Org route num
                    formatField(null, 5) +                                                                                     // OrgBO week num
                    formatField(null, 5) +                                                                                     // Org BO day num
                    formatString(stop.getRouteListInstructions(), 0, 52, SPACE.charAt(0), false, false) + TAB_CHAR +    // RequestedContainerInstructions
                    formatString(stop.getRouteListInstructions(), 52, 30, SPACE.charAt(0), false, false) + TAB_CHAR +   // InstructionPerCont1
                    formatString(stop.getRouteListInstructions(), 82, 30, SPACE.charAt(0), false, false) + TAB_CHAR +   // InstructionPerCont2
                    formatString(stop.getRouteListInstructions(), 112, 30, SPACE.charAt(0), false, false) + TAB_CHAR +  // InstructionPerCont3
                                                                                                                   // InstructionPerCont4
                    formatString(formatString(stop.getRouteListInstructions(), 142, 30, ZERO, false, false) + stop.getCustomer().getSoldToCustomer(), 0, 30, SPACE.charAt(0), false, false) + TAB_CHAR +

                    formatString(formatString(stop.getRouteListInstructions(), 142, 30, ZERO, false, false) +
                            stop.getCustomer().getSoldToCustomer(), 30, 30, SPACE.charAt(0), false, false) +
                    TAB_CHAR +                                                                                         // overflow of InstructionPerCont4
                    formatField(stop.getContainerNumber(), 4) +                                                        // Number of requested containers
                    formatField(null, 3) +                                                                             // Remarks
                    formatField(null, 3) +                                                                             // cod1amount
                    formatField(null, 2) +                                                                             // cod2amount
                    formatField(null, 4) +                                                                             // Current Containers
                    formatField(null, 8) +                                                                             // Last delivered bill date
                    formatField(null, 8) +                                                                             // Last orderdate
                    formatField("N", 1) +                                                                              // Change of rental containers
                    formatField(null, 3) +                                                                             // Skip reason
                    formatField(stop.getRouteStop().getStopType() == 2, "J", SPACE) +                      // Take over zone
                    formatField(null, 3) +                                                                             // ESB delivery location
                    formatField(null, 15) +                                                                            // Actual bottle stock
                    formatField(null, 8) +                                                                             // Transaction date
                    formatField(null, 1) +                                                                             // Nonmember program member
                    formatField(stop.getCustomer().isSignatureRequired(), "Y", "N", false) +                           // signature
                    LF_CHAR;
            delivNoteID = stop.getID();
        }

        try {
            bw.write(sbuf);
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return delivNoteID;
    }

    public static void exportDeliveryNoteLine(BufferedWriter bw, PackingNoteLine pnl) {
        String sbuf = RCPOS_RECORD + TAB_CHAR +                                                                     // identifier
                formatField(pnl.getSystemUserID(), 10) +                                   // orderlineid
                formatString(pnl.getID() + "", 0, 10, '0')+    // transactionno, no tab: with the bundles it is the line and scheme key that the PDS import reads
                (pnl.getScannedBundles() == -1 ? TAB_CHAR : formatField(pnl.getScannedBundles(), 8)) +   // delivered bundles
                formatField(pnl.getProduct().getCode(), 18) +                                                       // product code
                formatField(pnl.getProduct().getLegacyProductCode(), 18) +         // priceupconversion product code
                formatField(null, 1) +                                                                                 //  priceupconversion active
                formatField(pnl.getCustomCode(), 3) +                                                                  // custom code
                formatField(pnl.getProduct().getDescription(null).getDescription(), 40) +                                  // product discription
                formatField((float)pnl.getToBeDeliveredAmount(), 13) +                                                 // ordered pcs
                formatField((float)(pnl.getStandardAmount()), 13) +                                                    // ordered std amount
                formatField(null, 13) +                                                                                 // credit pcs
                formatField(pnl.getProduct().getABCCode(), 3) +                                                            // abc class
                formatField((float)pnl.getDeliveredAmount(), 13) +                                                       // deliveredpcs
                formatField((float)pnl.getVariationAmount(), 13) +                                                                          // variation pcs
                formatField((float)pnl.getReplacementQty(), 13) +                                                      // replacement pcs
                formatField(pnl.getAmount(), 13) +                                                                     // actual amount
                formatField(null, 8) +                                                                                 // trasacation date
                formatField(null, 8) +                                                                                 // last order date
                formatField(null, 4) +                                                                                 //last order qty
                formatField(null, 1) +                                                                                 // active status
                formatField(null, 3) +                                                                                 // color
                formatField(pnl.getLocation(), 6, false) +                                                             // location
                LF_CHAR;

        try {
            bw.write(sbuf);
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

    }


    /**
     * A null time or date is written as a space followed by a tab, like every other empty field.
     */
    private static synchronized String formatField(java.sql.Time time) {
        if (time == null)
            return SPACE + TAB_CHAR;
        else
            return completeTimeFormat.format(time) + TAB_CHAR;
    }


    private static synchronized String formatField(java.sql.Date date) {
        if (date == null)
            return SPACE + TAB_CHAR;
        else
            return completeDateFormat.format(date) + TAB_CHAR;
    }

    /**
     * Left-pads with '0' to resLen; a longer number keeps its first resLen digits, because the
     * four-argument formatString does not truncate from the left.
     */
    private static String formatField(long no, int resLen) {
        return formatString(no + "", 0, resLen, '0') + TAB_CHAR;
    }

    private static String formatField(int no, int resLen) {
        return formatField((long) no, resLen);
    }

    /**
     * Synchronized because the shared NumberFormat is not thread-safe; the float arguments from
     * exportDeliveryNoteLine arrive here widened to double.
     */
    private static synchronized String formatField(double no, int resLen) {
        return formatString(nf.format(no) + "", 0, resLen, '0') + TAB_CHAR;
    }

    /**
     * Trims the text and cuts it to resLen chars from the start; because ZERO is passed as
     * padding, shorter text stays shorter, and null becomes a single space.
     */
    private static String formatField(String str, int resLen) {
        return formatField(str != null ? str.trim() : null, resLen, true);
    }


    private static String formatField(String str, int resLen, boolean putTab) {
        return formatString(str, 0, resLen, ZERO) + (putTab ? TAB_CHAR : "");
    }

    private static String formatField(boolean bool, String trueChar, String falseChar) {
        return formatField(bool, trueChar, falseChar, true);
    }

    private static String formatField(boolean bool, String trueChar, String falseChar, boolean putTab) {
        return (bool ? trueChar : falseChar) + (putTab ? TAB_CHAR : "");
    }


    /**
     * Defaults to left padding and keeps the start of text that is too long.
     */
    private static String formatString(String str, int idxStart, int resLen, char padding) {

        return formatString(str, idxStart, resLen, padding, true, false);
    }

    /**
     * Returns the text from idxStart on, cut to at most resLen chars: from the end when leftTrunc
     * is set, otherwise from the start. A start past the end gives empty text. Null input gives a
     * single space whatever the width, so null fields never take the padded width.
     */
    private static String formatString(String str, int idxStart, int resLen, char padding, boolean leftPad, boolean leftTrunc) {
        String hlp = str;
        if (hlp == null) {
            return SPACE;
        }
        if (idxStart > hlp.length()) {
            hlp = "";
        } else {

            hlp = hlp.substring(idxStart);
        }
        if (hlp.length() > resLen) {
            if (leftTrunc) {
                hlp = hlp.substring(hlp.length() - resLen, hlp.length());
            } else {
                hlp = hlp.substring(0, resLen);
            }
        }

        // Text is trimmed only when a real padding char is given, and is then passed to ABSUtil's
        // left or right pad with resLen and that char.
        if (padding != ZERO) {
            if (leftPad) {
                hlp = ABSUtil.LeftPad(hlp.trim(), resLen, padding);
            }
            else hlp = ABSUtil.rightPad(hlp.trim(), resLen, padding);
        }
        return hlp;

    }


}
