/*
 * Writes a set of soil tickets to a comma-separated text file in the plant's print-jobs folder and
 * then sends that file to printing. The constructor reads plant settings and builds a temporary
 * file name. printSoilTicket loads each ticket with its route and customer, sorts them, and works
 * out how many copies each needs. It writes one quoted CSV line per copy, renames the temporary
 * file and prints it only when at least one line was written. getLine builds each line, using
 * formatString to clean text fields.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection a fresh instance, which matters because fileName,
 * reportsPrinted, proxyPL and session are per-run state held in fields.
 */
@Service
@Scope(value = "prototype")
public class PrintSoilTicketToTextFileHUE implements MethodObject {

  private static final String SP = " ";
  public static final String CRLF = "\r\n";
  public static final String CR = "\r";
  public static final String LF = "\n";
  private static final String TAB = "\t";
  private static final String BLANK = " ";
  private static final String SEPARATOR = ",";
  private static final char QUOTE = '"';
  private ProxyCallbackProgressListenerWithLogger proxyPL;
  /**
   * Captured once when the instance is built, so every later call uses the session that was
   * current at construction.
   */
  private Session session = AppServer.getCurrentSession();

  IPDSoilTicket pdSoilTicket;

  IPDDay pdDay;

  IPDRouteControl pdRouteControl;

  IPDRoute pdRoute;

  IPDRouteStop pdRouteStop;

  IPDCustomer pdCustomer;

  String fileName = "SOILTICKET";
  int reportsPrinted = 0;

  SimpleDateFormat fmt;

  protected String charsetName = "";

  /**
   * Chooses where the copy count comes from: the ticket's own stored copy count when true,
   * otherwise the soil ticket count on the customer's route stop.
   */
  boolean splitSoilTickets = false;
  private String printBatchPath = null;

  /**
   * A workstation code is needed for the report file name, and "localhost" stands in when the
   * session has none. A failed read of EXPORTCHARSET is logged and falls back to setting value 0.
   * A failed read of PRINTBATCHPATH leaves the path null.
   */
  public PrintSoilTicketToTextFileHUE() throws ServerArchipelException {
    String ws = null;

    if (session.getWorkstation() == null)
      ws = "localhost";
    else
      ws = session.getWorkstation().getCode();

    fileName = ABSUtil.getReportFileNameTemp(fileName, ws);

    fmt = new SimpleDateFormat("MM/dd/yyyy");

    int chset = 0;
    try {
      chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
              "EXPORTCHARSET");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
      chset = 0;
    }
    charsetName = ABSUtil.getCharsetForSystemSetting(chset);

    splitSoilTickets = AppServer.getInstance().getBooleanSettingValue(
            session.getCurrentBusinessUnit().getPlant(), "SPLITSOILTICKETS");
    
    try{
      printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");  
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");
      printBatchPath = null;
    }
  }

  /**
   * Non-positive IDs in the list are skipped. A ticket that cannot be found is logged and
   * rethrown, and the outer handler then reports it and ends the run without printing. Progress
   * reporting is optional and is turned off when pl is null.
   */
  public void printSoilTicket(CallbackObject pl, ArrayList soilTicketIDList, long languageID, String dialogCode)
          throws ServerArchipelException {

    if (pl != null)
      proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, fileName, session, true);
    else
      proxyPL = null;

    if (proxyPL != null)
      proxyPL.startProcess();

    Charset asciiCharset = Charset.forName(charsetName);

    File dir = new File(ABSFolders.getInstance().getPrintJobsFolder(
            session.getCurrentBusinessUnit().getPlant().getCode()));

    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    ArrayList soilTicketList = null;
    reportsPrinted = 0;
    try {

      File file = new File(dir, fileName);
      // Opened with append set to false, so an existing file of the same name is truncated.
      fos = new FileOutputStream(file.getAbsolutePath(), false);
      osw = new OutputStreamWriter(fos, asciiCharset);

      soilTicketList = new ArrayList();
      for (int i = 0; i < soilTicketIDList.size(); i++) {
        long soilTicketID = ((Long) soilTicketIDList.get(i)).longValue();

        if (soilTicketID > 0) {
          SoilTicket st = new SoilTicket(soilTicketID);

          try {
            pdSoilTicket.load(st);
          } catch (NoDataFoundException e) {
            ExceptionHandlerServer.addToLogOnly("Soil Ticket " + soilTicketID + " " + "Not Found");
            throw e;
          }

          // Route and customer details are loaded now because both the sort and the output lines
          // read them.
          if (st.getRouteControl() != null) {
            pdRouteControl.loadInfo(st.getRouteControl());
            pdRoute.loadInfo(st.getRouteControl().getRoute());
          }
          if (st.getCustomer() != null) {
            pdCustomer.loadInfo(st.getCustomer());
          }

          soilTicketList.add(st);
        }
      }

      if (proxyPL != null)
        proxyPL.setNoOfUnitsBar(soilTicketList.size());

      // Sorts by route number ascending, with tickets that have no route first. Within a route,
      // stops are sorted in descending order.
      Collections.sort(soilTicketList, new ComparatorSoilTickets());

      int reportNo, cou = 0;

      for (reportNo = 0; reportNo < soilTicketList.size(); reportNo++) {
        SoilTicket st = (SoilTicket) soilTicketList.get(reportNo);
        // Counts every ticket in the sorted list, including those that get zero copies, and this
        // count is the total shown at the end.
        cou++;

        if (proxyPL != null)
          proxyPL.setMessage("Printing Soil Ticket: "
                  + ABSUtil.LeftPad(String.valueOf(st.getSoilTicketNumber()), 12, ' '));

        int numberOfSoilTickets = 0;
        // If the ticket has no route control or no customer in non-split mode, the count stays 0
        // and the ticket is skipped. A route stop that is not found gives one copy.
        if (splitSoilTickets) {
          numberOfSoilTickets = pdSoilTicket.getNoOfCopiesToPrint(st.getID());

        } else {
          // Number of copies comes from the customer's route stop; default to one if the stop is not found
          RouteStop rs = null;

          if (st.getRouteControl() != null && st.getCustomer() != null) {
            long routeStopID = 0;
            try {
              routeStopID = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "CUSTOMER_ID", Long.valueOf(st
                      .getCustomer().getID()), "ROUTE_ID", Long.valueOf(st.getRouteControl().getRoute().getID()),
                      "STOPNUMBER", Integer.valueOf(st.getRouteStopNumber()));
              rs = new RouteStop(routeStopID);
              pdRouteStop.loadInfo(rs);
              numberOfSoilTickets = rs.getSoilTickets();
            } catch (ExhaustedResultSetException ers) {
              numberOfSoilTickets = 1;
            }
          }
        }

        // A count of 0 only moves the progress bar. A negative count still loads the day but
        // writes nothing.
        if (numberOfSoilTickets == 0) {
          if (proxyPL != null)
            proxyPL.incrementBar();
        } else {

        	String day_desc = "";
          // The day name uses the plant's language and stays empty if the plant has no language or
          // the day has no description in it.
          Day d = new Day(ABSUtil.getABSDayOfWeek(st.getInvoiceDate()));
          pdDay.loadInfo(d);
          if (session.getCurrentBusinessUnit().getPlant().getLanguage() != null
                  && d.getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage()) != null)
            day_desc = d.getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage()).getDescription();

          String line = "";

          int soilTicketNoBag = 0;
          if (numberOfSoilTickets > 0) {

            // print
            line = getLine(st, numberOfSoilTickets, day_desc);

            // Writes the same line once per copy, so a count of 3 gives three identical lines.
            // Each line carries the total count, not the copy's index.
            for (soilTicketNoBag = 1; soilTicketNoBag <= numberOfSoilTickets; soilTicketNoBag++) {

              osw.write(line);
              reportsPrinted++;

            }
          }

          if (proxyPL != null)
            proxyPL.incrementBar();
        }
      }

      // Streams are closed and set to null before the rename so that the finally block does not
      // close them a second time.
      if (osw != null) {

        osw.close();
        osw = null;
      }

      if (fos != null) {
        fos.close();
        fos = null;
      }

      if (proxyPL != null) {
        String msgTotal = "Total Soil Tickets printed: " + ABSUtil.LeftPad(String.valueOf(cou), 12, ' ');
        proxyPL.setMessage(msgTotal);
      }

      // Swaps the temporary suffix for .TXT. The field itself is changed, so the new name is also
      // what the printing call receives.
      fileName = fileName.replaceAll(".~~~", ".TXT");
      File fdest = new File(dir, fileName);
      if (!file.renameTo(fdest))
        throw new Exception("Could not rename report file to " + fdest.getAbsolutePath());
      // Printing uses the workstation code, falling back to "localhost" as the constructor does
      // when the session has no workstation.
      if (reportsPrinted > 0)
        ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath,
            session.getWorkstation() == null ? "localhost" : session.getWorkstation().getCode(), "SOILTICKET",
            fileName, session.getCurrentBusinessUnit().getPlant().getCode());
    } catch (ProcessCancelledException pce) {

      // A cancelled run is only logged. The temporary file is not renamed or printed.
      ExceptionHandlerServer.handleWithLogOnly(pce, "Printing of Soil Tickets has been canceled by the user!");

    } catch (Exception ex) {
      if (proxyPL != null)
        proxyPL.setErrorMessage("Error " + ex.getMessage());
      // Returns after reporting the error, but the finally block still closes the streams and ends
      // the progress process.
      ExceptionHandlerServer.handle(ex);
      return;
    } finally {
      try {
        if (osw != null)
          osw.close();
        if (fos != null)
          fos.close();

      } catch (Exception logex) {
        ExceptionHandlerServer.handle(logex);
      }

      if (proxyPL != null)
        proxyPL.endProcess(session);
    }

  }

  /**
   * A null input becomes empty. The text is trimmed before quotes are replaced, so a quote at the
   * end becomes a trailing space. Example: ' Smith, "Jr" ' gives 'Smith  Jr ', where the comma is
   * removed and each quote is replaced by a space.
   */
  private String formatString(String str) {
    String hlp = str;
    if (hlp == null) {
      hlp = "";
    }
    hlp = hlp.trim();
    hlp = hlp.replace(QUOTE, ' ');
    hlp = hlp.replaceAll(SEPARATOR, "");
    return hlp;
  }

  /**
   * Builds eight comma-separated quoted fields ending in CRLF: customer number, legal name, ticket
   * number, stop number, route number, copy count, day name and invoice date. A missing customer
   * or route leaves that field empty with no quotes. Only the name and the day pass through
   * formatString.
   */
  private String getLine(SoilTicket st, int copyNr, String day_desc) {
    String returnValue = "";

    // Customer's No
    if (st.getCustomer() != null)

      returnValue = returnValue + QUOTE + String.valueOf(st.getCustomer().getNumber()) + QUOTE;

    returnValue = returnValue + SEPARATOR;
    // Name

    if (st.getCustomer() != null && st.getCustomer().getLegalName() != null)
      returnValue = returnValue + QUOTE + formatString(st.getCustomer().getLegalName()) + QUOTE;
    returnValue = returnValue + SEPARATOR;
    // Soil Ticket Number
    returnValue = returnValue + QUOTE + ABSUtil.LeftPad(String.valueOf(st.getSoilTicketNumber()), 12, '0') + QUOTE;
    returnValue = returnValue + SEPARATOR;
    // Route Stop Number
    returnValue = returnValue + QUOTE + String.valueOf(st.getRouteStopNumber()) + QUOTE;
    returnValue = returnValue + SEPARATOR;
    // Route number
    if (st.getRouteControl() != null && st.getRouteControl().getRoute() != null)
      returnValue = returnValue + QUOTE + String.valueOf(st.getRouteControl().getRoute().getRouteNumber()) + QUOTE;
    returnValue = returnValue + SEPARATOR;
    // No of copies

    returnValue = returnValue + QUOTE + String.valueOf(copyNr) + QUOTE;
    returnValue = returnValue + SEPARATOR;
    // Day of week

    returnValue = returnValue + QUOTE + formatString(day_desc) + QUOTE;
    returnValue = returnValue + SEPARATOR;
    // Invoice Date

    returnValue = returnValue + QUOTE + fmt.format(st.getInvoiceDate()) + QUOTE;

    returnValue = returnValue + CRLF;
    return returnValue;
  }

  /**
   * Orders by route number ascending, then stop number descending, then ticket number descending.
   * For example, on route 5, stop 7 comes before stop 3.
   */
  private static class ComparatorSoilTickets implements Comparator {
    public ComparatorSoilTickets() {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
      SoilTicket st1 = (SoilTicket) obj1, st2 = (SoilTicket) obj2;
      // -1 stands in for a ticket without a route, so such tickets sort before any route numbered
      // 0 or above.
      int t1 = -1, t2 = -1;

      if (st1.getRouteControl() != null && st1.getRouteControl().getRoute() != null) {
        t1 = st1.getRouteControl().getRoute().getRouteNumber();
      }
      if (st2.getRouteControl() != null && st2.getRouteControl().getRoute() != null) {
        t2 = st2.getRouteControl().getRoute().getRouteNumber();
      }

      if (t1 != t2) {
        if (t1 < t2)
          return -1;
        return 1;
      } else {
        t1 = st1.getRouteStopNumber();
        t2 = st2.getRouteStopNumber();
        if (t1 != t2) {
          if (t1 > t2)
            return -1;
          return 1;
        } else {
          if (st1.getSoilTicketNumber() == st2.getSoilTicketNumber())
            return 0;
          else if (st1.getSoilTicketNumber() > st2.getSoilTicketNumber())
            return -1;
          return 1;
        }
      }
    }
  }
}
