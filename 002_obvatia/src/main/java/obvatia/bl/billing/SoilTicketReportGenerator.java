/*
 * Builds a fixed-width plain-text soil ticket print file and passes it to ABSUtil.printAsciiFile.
 * printSoilTicket loads each ticket by ID, sorts tickets by ticket number and their lines by
 * invoice line number, and decides how many copies each ticket gets. For every copy it writes the
 * header held in alHeader, then the ticket lines in pages of DATALINES rows, pads with blank lines
 * and ends with a footer showing copy number and copy count. All output goes through writeline,
 * which counts lines in linesWritten so the page padding can be computed. initialize, run after
 * construction, sets the temp file name, the charset and the split mode that printSoilTicket
 * relies on.
 */
package obvatia.bl.billing;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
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
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Per-run state such as the line counter, header list and copy counters lives in fields, and
 * prototype scope gives each lookup its own instance.
 */
@Service
@Scope("prototype")
public class SoilTicketReportGenerator implements MethodObject{

  private static final String SP = " ";
  public  static final String NEWLINE="\r\n";
  private static final String TAB="\t";
  private static final String BLANK=" ";

  private ProxyCallbackProgressListenerWithLogger proxyPL;

  public static final int LEFT   = 1;
  public static final int RIGHT  = 2;
  public static final int CENTER = 3;

  /**
   * One page is exactly REPORTLINES lines: a 9-line header, DATALINES rows of 3 lines each (42)
   * and a FOOTERLINES footer, so 9 + 42 + 5 = 56.
   */
  public static final int REPORTLINES = 56;
  public static final int DATALINES = 14;
  public static final int FOOTERLINES = 5;
  private Session session;
  private static final String[] days = { "MON","TUE","WED","THU","FRI","SAT","SUN" };


  /**
   * Filled once per ticket and replayed at the top of every page and every copy of that ticket.
   */
  ArrayList  alHeader = new ArrayList();
  ArrayList  alFooter = new ArrayList();

  NumberFormat fmt = NumberFormat.getInstance();

  /**
   * Counts every line written to the file and is never reset, so the position on the current page
   * is found by taking it modulo REPORTLINES.
   */
  int linesWritten = 0;
  IPDSoilTicket pdSoilTicket;
  IPDProduct pdProduct;
  IPDSizeDefinition pdSizeDefinition;
  IPDRouteControl pdRouteControl;
  IPDRoute pdRoute;
  IPDRouteStop pdRouteStop;
  IPDBusinessUnit pdBusinessUnit;
  IPDPlant pdPlant;
  IPDDepot pdDepot;
  IPDCustomer pdCustomer;
  IPDAddress pdAddress;
  String fileName = "SOILTICKET";
  /**
   * soilTicketNo holds the copy count of the current ticket and soilTicketNoBag the copy being
   * written; writeFooter reads both.
   */
  int soilTicketNo = 1;
  int soilTicketNoBag = 0;
  int reportsPrinted = 0;
  protected String charsetName = "";
  boolean splitSoilTickets = false;

  /**
   * The session captured here supplies the workstation, plant and settings for both initialize and
   * printSoilTicket.
   */
  public SoilTicketReportGenerator(){
    session = AppServer.getCurrentSession();
  }

  @PostConstruct private void initialize()throws ServerArchipelException{
    String ws = null;
    // With no workstation, "localhost" is used to build the file name. Printing at the end uses
    // the same value.
    if (session.getWorkstation()==null){
      ws = "localhost";
    }
    else{
      ws = session.getWorkstation().getCode();
    }
    // The temp name is later turned into the final one by replacing ".~~~" with ".TXT".
    fileName = ABSUtil.getReportFileNameTemp(fileName,ws);

    int chset = 0;
    // If the EXPORTCHARSET setting cannot be read, the error is only logged and 0 is passed on to
    // pick the charset.
    try{
      chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"EXPORTCHARSET");
    }
    catch(Exception ex){
      ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting system setting EXPORTCHARSET");
      chset = 0;
    }
    charsetName = ABSUtil.getCharsetForSystemSetting(chset);
    // Chooses where the copy count comes from: the ticket's own copies when true, the matching
    // route stop otherwise.
    splitSoilTickets = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),"SPLITSOILTICKETS");
  }

  /**
   * pl may be null, in which case no progress is reported. soilTicketIDList must hold Long values;
   * IDs of zero or less are skipped. Errors inside the run are logged and shown on the progress
   * listener rather than thrown.
   */
  public void printSoilTicket(CallbackObject pl, ArrayList soilTicketIDList, long  languageID, String dialogCode)throws ServerArchipelException{
    if (pl!=null){
      proxyPL= new ProxyCallbackProgressListenerWithLogger(pl,dialogCode,fileName,session,true);
    }
    else{
      proxyPL = null;
    }
    if (proxyPL!=null) proxyPL.startProcess();

    Charset asciiCharset = Charset.forName(charsetName);

    Language language = new Language(languageID);

    File dir = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));

    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    long soilTicketID;
    String line;
    ArrayList soilTicketList = null;
    reportsPrinted = 0;
    try{
      File file = new File(dir,fileName);
      // Opened with append false, so an existing temp file of the same name is overwritten.
      fos = new FileOutputStream(file.getAbsolutePath(),false);
      osw = new OutputStreamWriter(fos,asciiCharset);

      soilTicketList = new ArrayList();
      for (int i=0;i<soilTicketIDList.size();i++){
        soilTicketID = ((Long)soilTicketIDList.get(i)).longValue();
        if (soilTicketID > 0){
          SoilTicket st = new SoilTicket(soilTicketID);
          try{
            pdSoilTicket.load(st);
          }
          catch (NoDataFoundException e){
            ExceptionHandlerServer.addToLogOnly("Soil Ticket "+ soilTicketID + " " + "Not Found");
            throw e;
          }
          soilTicketList.add(st);
        }
      }

      if (proxyPL!=null) proxyPL.setNoOfUnitsBar(soilTicketList.size());

      // Tickets are printed in ascending soil ticket number.
      Collections.sort(soilTicketList, new ComparatorSoilTickets());

      RouteStop rs;
      // Counts every loaded ticket reached, including those later skipped for having zero copies,
      // and is reported as the total at the end.
      int cou = 0;
      for (int reportNo=0;reportNo < soilTicketList.size();reportNo++){
        SoilTicket st = (SoilTicket) soilTicketList.get(reportNo);
        cou++;
        if (proxyPL!=null) proxyPL.setMessage("Printing Soil Ticket: " + ABSUtil.LeftPad(String.valueOf(st.getSoilTicketNumber()),12,' '));

        ArrayList soilTicketsLines = st.getAllSoilTicketsLines();
        Collections.sort(soilTicketsLines, new ComparatorSoilTicketsLines());
        SoilTicketLine sline;
        // Reset per ticket so a ticket without a usable route stop ends with zero copies.
        soilTicketNoBag = 0;
        soilTicketNo = 0;
        boolean hasRouteNumber=false;
        boolean hasDepotCode=false;
        boolean hasCustomer=false;
        boolean hasPlant=false;

        //routecontrol, route, depot
        if (st.getRouteControl() != null) {
          pdRouteControl.loadInfo(st.getRouteControl());
          pdRoute.loadInfo(st.getRouteControl().getRoute());
          hasRouteNumber = true;
          if (st.getRouteControl().getRoute().getDepot() != null) {
            pdDepot.loadInfo(st.getRouteControl().getRoute().getDepot());
            hasDepotCode = true;
          }
        }

        //plant
        if (st.getProcessBusinessUnit() != null) {
          pdBusinessUnit.loadInfo(st.getProcessBusinessUnit());
          pdPlant.loadInfo(st.getProcessBusinessUnit().getPlant());
          hasPlant = true;
        }
        //customer
        if (st.getCustomer() != null) {
          pdCustomer.loadInfo(st.getCustomer());
          pdAddress.loadInfo(st.getCustomer().getVisitAddress());
          hasCustomer = true;
        }

        if (splitSoilTickets){
          soilTicketNo = pdSoilTicket.getNoOfCopiesToPrint(st.getID());
        }
        else{
          //routestop
          if (hasRouteNumber && hasCustomer){
            long routeStopID = 0;
            try{
              routeStopID = HelperService.getIDByCode("ROUTESTOP","ROUTESTOP_ID","CUSTOMER_ID",st.getCustomer().getID(),"ROUTE_ID", st.getRouteControl().getRoute().getID(),"STOPNUMBER",st.getRouteStopNumber());
              rs = new RouteStop(routeStopID);
              pdRouteStop.loadInfo(rs);
              soilTicketNo = rs.getSoilTickets();//soilTickets
            }
            catch(ExhaustedResultSetException e){
              // no route stop found: no copies are printed
            }
          }
        }

        // Tickets with no copies are skipped, but the bar still advances so it reaches the total
        // set earlier.
        if (soilTicketNo == 0){
          if (proxyPL!=null) proxyPL.incrementBar();
          continue;
        }
        line = "";
        alHeader.clear();
        // The header starts with a blank line; together with the lines below it has 9 lines.
        alHeader.add(line);

        // The day index from getABSDayOfWeek is treated as 1 to 7 and shifted to the 0-based
        // array, so 1 gives "MON".
        String day3 = days[ABSUtil.getABSDayOfWeek(st.getInvoiceDate()) - 1];

        // Route, day, stop, invoice date, plant, depot, marking and customer number; the field
        // widths add up to 47 columns, with blanks written for missing route, plant, depot or
        // customer.
        line =
          (hasRouteNumber?this.fill("" + st.getRouteControl().getRoute().getRouteNumber(),2,LEFT):this.fill(2)) +
          this.fill(1)  +
          this.fill(day3,3,LEFT)+
          this.fill(1) +
          this.fill("" + st.getRouteStopNumber(),3,RIGHT) +
          this.fill(getDateFormatted(st.getInvoiceDate()),9,LEFT) +
          this.fill(1) +
          (hasPlant?this.fill(st.getProcessBusinessUnit().getPlant().getCode(),3,CENTER):this.fill(3)) +
          this.fill(3) +
          (hasDepotCode?this.fill(st.getRouteControl().getRoute().getDepot().getCode(),3,LEFT):this.fill(3)) +
          this.fill(1) +
          (hasCustomer?this.fill(st.getCustomer().getMarkingGarment(),8,RIGHT):this.fill(8)) +
          this.fill(1) +
          (hasCustomer?this.fill("" + st.getCustomer().getNumber(),8,RIGHT):this.fill(8));
          alHeader.add(line);

        alHeader.add("");
        alHeader.add("");
        // Customer name (31), stop number (4), blank, day (3), 7 blanks and the copy count centred
        // in 3 columns.
        line =
          (hasCustomer?this.fill(st.getCustomer().getName(),31,RIGHT):this.fill(31)) +
          this.fill(fmtNo(st.getRouteStopNumber(), false),4,LEFT) +
          this.fill(1) +
          this.fill(day3,3) +
          this.fill(7) +
          this.fill("" + soilTicketNo,3,CENTER);
          alHeader.add(line);

        String s = "";
        // Street lines are written unpadded, and a null street becomes an empty line.
        if (hasCustomer) {
          s = st.getCustomer().getVisitAddress().getStreet();
          if (s == null) s = "";
        }
        line =
          "" + (hasCustomer?s:"");
        alHeader.add(line);

        if (hasCustomer) {
          s = st.getCustomer().getVisitAddress().getStreet2();
          if (s == null) s = "";
        }
        line =
          "" + (hasCustomer?s:"");
        alHeader.add(line);

        if (hasCustomer) {
          s = st.getCustomer().getVisitAddress().getState();
          if (s == null) s = "";
        }
        // City (15), state (6) and zip code (15) separated by single blanks, followed by the
        // invoice number in 6 columns.
        line =
          (hasCustomer?this.fill(st.getCustomer().getVisitAddress().getCity(),15,RIGHT):this.fill(15)) +
          this.fill(1) +
          (hasCustomer?this.fill( s,6,RIGHT):this.fill(6)) +
          this.fill(1) +
          (hasCustomer?this.fill(st.getCustomer().getVisitAddress().getZipCode(),15,RIGHT):this.fill(15)) +
          this.fill(1);
        // Grouping is off so the invoice number has no separators, and only its last six digits
        // are kept: 1234567 prints as "234567".
        NumberFormat nf0 = NumberFormat.getIntegerInstance();
        nf0.setGroupingUsed(false);
        String hlp = nf0.format(st.getInvoiceNumber());
        if (hlp.length()>6) hlp = hlp.substring(hlp.length() - 6,hlp.length());
        line += this.fill( hlp,6,LEFT);
        alHeader.add(line);

        alHeader.add("");

        // Each copy repeats the full header, all lines and the footer; soilTicketNoBag runs from 1
        // to soilTicketNo.
        for (soilTicketNoBag = 1;soilTicketNoBag <= soilTicketNo;soilTicketNoBag++){
          writeHeader(osw);
          for (int row=0;row<soilTicketsLines.size();row++){
            // new page after every DATALINES rows
            if ((row>0) && (((row/DATALINES)*DATALINES)==row)){
              writeFooter(osw);
              writeHeader(osw);
            }

            writeline(osw,"");
            sline = (SoilTicketLine) soilTicketsLines.get(row);

            boolean hasProduct=false;
            boolean hasSizeDefinition=false;

            //product
            if (sline.getProduct() != null) {
              pdProduct.loadInfo(sline.getProduct());
              hasProduct=true;
            }

            String sizeDefinition = "";
            //size definition
            if (sline.getSizeDefinition() != null){
              pdSizeDefinition.loadInfo(sline.getSizeDefinition());
              sizeDefinition = sline.getSizeDefinition().getCode();
              // A size code of "-" is treated as no size.
              if (sizeDefinition.equals("-")){
                sizeDefinition = "";
              }
              hasSizeDefinition=true;
            }

              String productDesc="";
              String serviceDescription="";
              // If the product has no description for the language, the description stays empty
              // even when a size exists.
              if (hasProduct){
                if (sline.getProduct().getDescription(language)!=null){
                  productDesc = sline.getProduct().getDescription(language).getDescription();
                  if (productDesc == null) productDesc = "";
                  serviceDescription = productDesc.trim();

                  if (hasSizeDefinition){
                    serviceDescription = serviceDescription + SP + sizeDefinition.trim();
                  }

                  // When "description size" exceeds 31 characters, it is rebuilt as description in
                  // 18 columns, a space and size in 12 columns, which is exactly 31.
                  if (serviceDescription.length() > 31){
                    serviceDescription = this.fill(productDesc,18,RIGHT) + SP;

                    serviceDescription = serviceDescription + this.fill(sizeDefinition,12,RIGHT);
                  }
                }
              }
              else{
                if (hasSizeDefinition){
                  serviceDescription = sizeDefinition.trim();
                }
              }

            line= (hasProduct?this.fill(sline.getProduct().getCode(),6,LEFT):this.fill(6)) +
                  this.fill(2) +
                  serviceDescription +
                  this.fill(1);
            // Pads to column 40 so the invoice line number always lands in the same place; product
            // code 6 + 2 + a 31-character description + 1 gives exactly 40. A longer line gives a
            // negative difference, and fill then adds nothing.
            int coldiff = 40 - line.length();
            line += this.fill(coldiff) + this.fill("" + sline.getInvoiceLineNumber(),3,LEFT);
            writeline(osw,line);
            writeline(osw,"");
          }

          // Lines already on the current page, assuming every earlier page had exactly 56.
          // Example: 5 rows give 9 + 15 = 24 lines, so 56 - (5 + 24) = 27 blank lines are added
          // before the footer.
          int linesWrittenCurrentReport = linesWritten-(((int)(linesWritten/REPORTLINES))*REPORTLINES);
          writeEmptyLines(osw,REPORTLINES-(FOOTERLINES+linesWrittenCurrentReport));
          writeFooter(osw);
          reportsPrinted++;
        }
        if (proxyPL!=null) proxyPL.incrementBar();
      }
      // Streams are set to null after a normal close so the finally block does not close them
      // again.
      osw.flush();
      alHeader.clear();
      alFooter.clear();

      if (osw!=null){
        osw.close();
        osw = null;
      }

      if (fos!=null){
        fos.close();
        fos = null;
      }

      if (proxyPL!=null) {
        String msgTotal = "Total Soil Tickets printed: " + ABSUtil.LeftPad(String.valueOf(cou),12,' ');
        proxyPL.setMessage(msgTotal);
      }

      // A failed rename raises an exception that lands in the generic catch, so nothing is
      // printed.
      fileName = fileName.replaceAll(".~~~",".TXT");
      File fdest = new File(dir,fileName);
      if (!file.renameTo(fdest)){
        throw new Exception("Could not rename report file to " + fdest.getAbsolutePath());
      }

      // The file is created and renamed even when every ticket had zero copies, but it is only
      // printed if at least one copy was written.
      if (reportsPrinted>0){
        ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(),(session.getWorkstation()==null)?"localhost":session.getWorkstation().getCode(),"SOILTICKET",fileName,session.getCurrentBusinessUnit().getPlant().getCode());
      }
    }
    catch (ProcessCancelledException pce){
      ExceptionHandlerServer.handleWithLogOnly(pce,"Printing of Soil Tickets has been canceled by the user!");
    }
    catch (Exception ex) {
      if (proxyPL!=null) proxyPL.setErrorMessage("Error " + ex.getMessage());
      ExceptionHandlerServer.handle(ex);
    }
    finally{
      // Closes whichever stream is still open after an error and always ends the progress process.
      try{
        if (osw!=null) osw.close();
        if (fos!=null) fos.close();
      }
      catch (Exception logex){
        ExceptionHandlerServer.handle(logex);
      }
      if (proxyPL!=null) proxyPL.endProcess(session);
    }
  }

  private void writeHeader(OutputStreamWriter osw) throws Exception {
    write(osw,alHeader);
  }

  private void writeFooter(OutputStreamWriter osw) throws Exception {
    String line;
    writeline(osw, "");
    // Copy number in 18 columns and copy count in 6, with zero not suppressed, for example 2 then
    // 3 for the second of three copies; together with the blank lines the footer is 5 lines,
    // matching FOOTERLINES.
    line = this.fill(fmtNo(soilTicketNoBag,false),18,LEFT) + this.fill(fmtNo(soilTicketNo,false),6,LEFT);
    writeline(osw, line);
    for(int i = 0; i < 3; i++){
      writeline(osw, "");
    }

  }

  private void write(OutputStreamWriter osw, ArrayList al) throws Exception {
    String line;
    for(int i = 0; i < al.size(); i++){
      line = (String) al.get(i);
      writeline(osw, line);
    }
  }

  //padding styles: LEFT (default), RIGHT, CENTER
  public String fill(int no){
    StringBuilder s = new StringBuilder("");
    for(int i = 0; i < no; i++){
      s.append(BLANK);
    }
    return s.toString();
  }

  public String fill(String value, int columns){
    return fill(value, columns, LEFT);
  }

  /**
   * Null gives all blanks; otherwise the text is trimmed and cut to the column width. CENTER puts
   * the odd extra blank on the left: 5 spare columns give 3 blanks before and 2 after. An unknown
   * padding value returns the trimmed text unpadded.
   */
  public String fill(String value, int columns, int padding){
    if (value == null) return fill(columns);
    String s = "";
    s = value.trim();

    if(s.length() > columns){//cut
      s = s.substring(0, columns);
    }
    int spaces = columns - s.length();
    switch(padding){
      case LEFT:
        s = ABSUtil.LeftPad(s, columns,' ');
        break;
      case RIGHT:
        s = ABSUtil.rightPad(s, columns, ' ');
        break;
      case CENTER:
        s = fill(spaces - (spaces / 2)) + s + fill(spaces / 2);
        break;
    }
    return s;
  }

  // the central writing procedure - adds a CR/LF
  public void writeline(OutputStreamWriter osw, String line) throws Exception {
    osw.write(line + NEWLINE);

    linesWritten++;
  }

  public void writeEmptyLines(OutputStreamWriter osw, int linesNo) throws Exception {
    for(int i = 0; i < linesNo; i++){
      writeline(osw, "");
    }
  }

  public String fmtNo(double d){
    return fmtNo(d,true);
  }

  /**
   * Returns an empty string for zero when suppressing; otherwise it uses the default-locale format
   * and strips commas, so 1234 formatted as "1,234" becomes "1234".
   */
  public String fmtNo(double d, boolean suppressIfZero){
    if (suppressIfZero){
      if (d==0) return "";
    }
    String s = fmt.format(d);
    s = s.replaceAll(",","");

    return s;
  }

  public String fmtNo(long n){
    return fmtNo(n,true);
  }

  /**
   * Same as the double version, but with a long; writeFooter and the stop number column call it
   * with suppression off.
   */
  public String fmtNo(long n, boolean suppressIfZero){
    if (suppressIfZero){
      if (n==0) return "";
    }
    String s = fmt.format(n);
    s = s.replaceAll(",","");

    return s;
  }

  public String fmtNo2(double d){
    return fmtNo2(d,true);
  }

  /**
   * Formats exactly like fmtNo(double, boolean) using the shared fmt instance.
   */
  public String fmtNo2(double d, boolean suppressIfZero){
    if (suppressIfZero){
      if (d==0) return "";
    }
    String s = fmt.format(d);
    s = s.replaceAll(",","");

    return s;
  }

  public String getDateFormatted(java.sql.Date date) {
    // Month without leading zero, two-digit day and two-digit year, 7 or 8 characters, which fits
    // the 9-column date field.
    SimpleDateFormat fmt = new SimpleDateFormat("M/dd/yy");
    return fmt.format(date);
  }

  /**
   * Orders tickets ascending by soil ticket number; ties return 0 and keep their order under
   * Collections.sort.
   */
  private static class ComparatorSoilTickets implements Comparator{
    public ComparatorSoilTickets(){}
    public int compare(Object obj1,Object obj2){
      SoilTicket st1 = (SoilTicket)obj1;
      SoilTicket st2 = (SoilTicket)obj2;
      if (st1.getSoilTicketNumber() == st2.getSoilTicketNumber()){
        return 0;
      }
      else if (st1.getSoilTicketNumber() < st2.getSoilTicketNumber()){
            return -1;
      }
      return 1;
    }
  }

  /**
   * Orders ticket lines ascending by invoice line number, which is also the number printed at
   * column 40.
   */
  private static class ComparatorSoilTicketsLines implements Comparator{
    public ComparatorSoilTicketsLines(){}
    public int compare(Object obj1,Object obj2){
      SoilTicketLine st1 = (SoilTicketLine)obj1;
      SoilTicketLine st2 = (SoilTicketLine)obj2;
      if (st1.getInvoiceLineNumber() == st2.getInvoiceLineNumber()){
        return 0;
      }
      else if (st1.getInvoiceLineNumber() < st2.getInvoiceLineNumber()){
            return -1;
      }
      return 1;
    }

  }
}
