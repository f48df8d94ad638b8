/*
 * Runs a report server: a listener on a port receives report requests, logs who asked for which
 * report and what action to a shared UI, exports finalized invoices to PDF and rewrites the
 * request's report name to a resolved path. For each engine, the second checkProperties overload
 * turns on an Oracle session option, writes connection logging data and reloads the server
 * properties. setEnginePropertiesFromRequest applies paper size, margins, prompt values, locale
 * and print date, then setSubreportsSettings walks the main report and every subreport,
 * translating labels and swapping number and date fields for generated string formula fields. All
 * methods post errors through the static reportServerUI, so a listener must be constructed, or
 * setReportServerUI called, before they run.
 */
package obvatia.reportserver;

import obvatia.util.ExceptionHandler;

import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.Listener;
import com.inet.report.Paragraph;
import com.inet.report.ReportException;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;
import com.inet.report.cache.Cache;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Hooks into the reporting library's Listener, whose callbacks receive each request's properties
 * before the engine runs.
 */
public class ReportListener extends Listener
{
    // Passed to the helpers that colour and format the fields in debug mode.
    static boolean disableColors = false;
    /**
     * Loaded once when the class is initialised; a missing bundle fails class initialisation, and
     * every log line is assembled from its localized fragments.
     */
    static ResourceBundle res = ResourceBundle.getBundle("FrameReportServer_Res");
    
    /**
     * Static, so the UI passed to the most recent constructor or setter is used by every instance
     * and by all the static helpers below.
     */
    private static ProxyReportServerUI reportServerUI;

    /**
     * Each constant carries a folder name that is identical to its own name, returned by
     * getFolderName.
     */
    public static enum ReportLocationType
    {
      STANDARD("STANDARD"), CUSTOMER("CUSTOMER"), ABSMODIFIED("ABSMODIFIED");
      private String folderName;
      private ReportLocationType(String folderName) {
      this.folderName = folderName;
      }
      public String getFolderName() {
          return folderName;
      }
    }
    
    /**
     * Constructor
     * 
     * @param reportServerUI
     * @param portNumber
     * @throws Exception
     */
    public ReportListener( ProxyReportServerUI reportServerUI, int portNumber )
            throws Exception
    {
        // Passes the port to the base Listener, which serves requests on it.
        super( portNumber );
        ReportListener.reportServerUI = reportServerUI;
        // Installs the engine factory on the shared cache, so it applies to engines the cache
        // creates from now on, not only to this listener.
        Cache.setEngineFactory( new ABSEngineFactory() );
    }

    /**
     * Replaces the UI for every instance at once, because the field is static.
     */
    public void setReportServerUI( ProxyReportServerUI reportServerUI ){
    	ReportListener.reportServerUI = reportServerUI;
    }
    
    public static ProxyReportServerUI getReportServerUI()
    {
        return reportServerUI;
    }

    /**
     * 
     * @param requestProp
     * @param trustedObject
     */
    public void checkProperties( Properties requestProp, Object trustedObject )
    {
      // Any exception in the steps below is caught at the end, so a failed log or export never
      // aborts the request.
      try
      {
        // Stays empty when the report resolves; otherwise holds the localized not-found text,
        // which is spliced into every message built below.
        String reportNotFound = "";
        // Resolves the name in "report" to a path; null when it cannot be found, and each message
        // then falls back to the raw extracted name.
        String report = Utils.getReportPath(RptServerUtils.extractRptName(requestProp.getProperty("report")));
        if (report == null)
           reportNotFound = res.getString("msgRptNotFound");
        
        // Falls back to "dbwktcode"; "workstation" is then removed from the request either way.
        String workstation = requestProp.getProperty("workstation");
        if (workstation == null)
           workstation = requestProp.getProperty("dbwktcode");  
        requestProp.remove("workstation");
          
        // Starts as " Action: " and gets one localized verb appended, since cmd can match at most
        // one of the branches below.
        String actionMsg = " Action: ";
        String action = actionMsg;

        final String cmd = requestProp.getProperty("cmd");
        boolean printOfFinalizedInvoice = false;
        boolean previewOfFinalizedInvoice = false;
        final String pdfExportPath = requestProp.getProperty("pdfexportpath","");
        final String absoperation = requestProp.getProperty("absoperation", "");
        // A non-empty invoice number marks the request as concerning a finalized invoice.
        final String invoicenumber = requestProp.getProperty("invoicenumber");
        boolean absPreview = false;
        boolean inetPreview = false;
        if (cmd!=null)
        {
           // "get_pg" fetches a page for viewing, so it counts as a preview.
           if (requestProp.getProperty("cmd").equalsIgnoreCase("get_pg"))
           {
              inetPreview = true;
              action += res.getString("msgRptView");
              previewOfFinalizedInvoice = invoicenumber != null && invoicenumber.length() > 0;
           }
           // "get_lpg" and "get_pg_count" count as printing, so a finalized invoice here becomes a
           // print candidate.
           if (requestProp.getProperty("cmd").equalsIgnoreCase("get_lpg") || 
               requestProp.getProperty("cmd").equalsIgnoreCase("get_pg_count")) 
     	   { 
        	  inetPreview = false;
     	      action += res.getString("msgRptPrint"); 
     	      printOfFinalizedInvoice = invoicenumber != null && invoicenumber.length() > 0;
     	   }
           // Refresh and export are logged at once, independent of the page checks below.
           if (requestProp.getProperty("cmd").equalsIgnoreCase("rfsh")) 
           {
              inetPreview = true;
              action += res.getString("msgRptRefresh");
              String s = res.getString("msgUser") + ": " + workstation + "; " + res.getString("msgReport") + " " + reportNotFound + ": /" + 
                               Utils.getReportFolderName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+"/"+Utils.getReportFileName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+";"+action+".";
              reportServerUI.addMessage(s);
           }
           if (requestProp.getProperty("cmd").equalsIgnoreCase("export"))
           {
              inetPreview = true;
              action += res.getString("msgRptExport");
              String s = res.getString("msgUser") + ": " + workstation + "; " + res.getString("msgReport") + " " + reportNotFound + ": /" + 
                               Utils.getReportFolderName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+"/"+Utils.getReportFileName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+";"+action+".";
              reportServerUI.addMessage(s);
           }
        }    
        String s;
        // Requests for the page limit or the group tree skip all logging and export; only the
        // report rewrite at the end still happens. A missing cmd passes this test.
        if (requestProp.getProperty("cmd")==null || 
            (!requestProp.getProperty("cmd").equalsIgnoreCase("get_pg_limit") &&
             !requestProp.getProperty("cmd").equalsIgnoreCase("get_grouptree")))
        {
           // A first character of "p" in absoperation sets absPreview and any other value clears
           // it; with no absoperation the flag copies inetPreview.
           if (absoperation != null && absoperation.length() > 0){
              absPreview = absoperation.substring(0, 1).equals("p");
           }
           else absPreview = inetPreview;
    	  
           // Logs plain prints, where neither preview flag nor an invoice number is set.
           if (!inetPreview && !absPreview && !previewOfFinalizedInvoice && !printOfFinalizedInvoice){
        	   s = res.getString("msgUser") + ": " + workstation + "; " + res.getString("msgReport") + " " + reportNotFound + ": /" + 
                   Utils.getReportFolderName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+"/"+Utils.getReportFileName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+";"+action+"."; 
        	   reportServerUI.addMessage(s);
           }
           
           // Only an explicit page "1" counts as the first page.
           boolean firstPage = false;
           s = requestProp.getProperty("page");
           if(s != null)
           {
		      if (requestProp.getProperty("page").equalsIgnoreCase("1"))
		      {
		         firstPage = true;
                 // Previews are logged only on page 1, so paging through a preview adds one
                 // message, not one per page; finalized invoices are excluded here and logged by
                 // the export branch instead.
                 if (inetPreview && absPreview
                 	        && !previewOfFinalizedInvoice
                 	        && !printOfFinalizedInvoice){
		           s = res.getString("msgUser") + ": " + workstation + "; " + res.getString("msgReport") + " " + reportNotFound + ": /" + 
		                               Utils.getReportFolderName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+"/"+Utils.getReportFileName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+";"+action+".";
		           reportServerUI.addMessage(s);
		         }
		      }
           }
              else
              {
              // With no page property, a message goes out only when the report was not found, and
              // without the action suffix.
              if (reportNotFound != null && reportNotFound.length() > 0){
	                 s = res.getString("msgUser") + ": " + workstation + "; " + res.getString("msgReport") + " " + reportNotFound + ": /" + 
	                                 Utils.getReportFolderName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+"/"+Utils.getReportFileName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")));
	                 reportServerUI.addMessage(s);
               }
             }
              // Example: cmd=get_lpg with an invoice number and no absoperation gives absPreview
              // false, so the first clause exports. Example: cmd=get_pg, page=1, an invoice number
              // and no absoperation gives absPreview true and firstPage true, so the second clause
              // exports.
              if ((printOfFinalizedInvoice && !absPreview) || (previewOfFinalizedInvoice && firstPage && absPreview)){
                 s = res.getString("msgUser") + ": " + workstation + "; " + res.getString("msgReport") + " " + reportNotFound + ": /" + 
                                Utils.getReportFolderName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+"/"+Utils.getReportFileName(report!=null?report:RptServerUtils.extractRptName(requestProp.getProperty("report")))+";"+action+".";
                 reportServerUI.addMessage(s);
                 ExportReport.exportInvoiceToPDF(requestProp, report, workstation, 
                                                                                                                                                          reportNotFound,
                                                                                                                                                          pdfExportPath,
                                                                                                                                                          res);
              }
            }
            // The engine later loads whatever "report" holds, so the resolved path replaces the
            // short name; an unresolved name is left as it was.
            if (report!=null){
              requestProp.setProperty("report", report);
            }
      }
      catch( Exception ex )
      {
          // The reportServerUI field must be set here, or posting the message throws from inside
          // the catch.
          ExceptionHandler.handle( ex );
          reportServerUI.addMessage( "Unexpected exception " + ex.getMessage() );
      }
    }

    /**
     * Enables the database usage of bind variables.
     * 
     * @param engine
     */
    public static void enableBindVariablesUsage( Engine engine )
    {
      // Only the exact, case-sensitive value "true" enables this; anything else, or no value,
      // returns before touching the database.
      String enableBindVariablesUsage = MainReportServer.getInstance().getStringPropertyValue("EnableBindVariables");
      if (enableBindVariablesUsage==null || !enableBindVariablesUsage.equals("true"))
         return;
      try
      {
        Connection con = null;
        // Only the first data source of the engine is affected; subreports using other data
        // sources are not.
        con = engine.getDatabaseTables().getDatasource(0).getConnection();
        if (con!=null){
        	Statement stmt = null;
        	stmt = con.createStatement();
        	// Sets a per-session option on the first data source only. The statement is closed
        	// whether or not execute succeeds.
        	try {
        	    // An Oracle ALTER SESSION; cursor_sharing lets the database replace literals in
        	    // later statements on this connection with system-generated bind variables.
        	    stmt.execute("alter session set cursor_sharing=similar");
        	} finally {
        	    stmt.close();
        	}
        }
      }
      catch (ReportException ex)
      {
        // Failures are logged and posted but not rethrown, so the report still runs without the
        // session option.
        ExceptionHandler.handle(ex);
        String s = "Unexpected exception " + ex.getMessage();
        reportServerUI.addMessage( s );
      }
      catch (SQLException ex){
          ExceptionHandler.handle(ex);
          String s = "Unexpected exception " + ex.getMessage();
          reportServerUI.addMessage( s );
	  }
   }
    /**
     * This method updates the engine's connections related data such as
     * database, workstation and business unit codes, database host name, OS user,
     * etc, with the respective values given in the request properties.
     * 
     * @param engine The Engine object that will be updated with connection data.
     * @param requestProp The Properties object that contains the connection related data.
     */
    public static void updateConnectionInfo(Engine engine, Properties requestProp)
    {
        // Nothing is written without both inputs, and nothing is written at all unless the logging
        // setting checked next is on.
        if(requestProp  == null || engine == null)
        {
            return;
        }
        // Check Properties File if logging database and app server info and stack trace for Report Server is true
        if (!(DatabaseLoggingInfoForReportServer.getInstance().getDatabaseSettingsLoggingInfo().isLogDBSessionRepServer()))
        {
          return;
        }
         
        try
        {
          String dbWorkstationCode = null; 
          String dbSystemUserName = null; 
          String dbCurrentBusinessUnitCode = null; 
          String dbAppSrvHostName = null; 
          String dbAppSrvPortNr = null; 

          // Request keys are read in lowercase, so this looks up "dbinfotype"; the same holds for
          // every key below.
          String dbInfoType = requestProp.getProperty("dbInfoType".toLowerCase()); 
          // "1" selects client data (workstation, system user, business unit); any other value or
          // none selects application server host and port, and the other group stays null.
          boolean isClientInfo = dbInfoType != null && dbInfoType.equalsIgnoreCase("1");
          if (isClientInfo)
          {
            dbWorkstationCode = requestProp.getProperty("dbWktCode".toLowerCase()); 
            dbSystemUserName = requestProp.getProperty("dbSysUserName".toLowerCase()); 
            dbCurrentBusinessUnitCode = requestProp.getProperty("dbBUCode".toLowerCase());
          }
          else
          {
            dbAppSrvHostName = requestProp.getProperty("dbAppSrvHostName".toLowerCase());
            dbAppSrvPortNr = requestProp.getProperty("dbAppPortNr".toLowerCase());
          }
          String dbClientStackTrace = null;
          if (DatabaseLoggingInfoForReportServer.getInstance().getDatabaseSettingsLoggingInfo().isLogStackTraceRepServer())
          {
            // The client stack trace travels URL-encoded and is decoded as ISO-8859-1, and only
            // when stack trace logging is enabled as well.
            String encodedStackTrace = requestProp.getProperty("dbClientStackTrace".toLowerCase());
            if (encodedStackTrace != null)
              dbClientStackTrace = java.net.URLDecoder.decode(encodedStackTrace, "ISO-8859-1");
          }
            
          String rptFileName = Utils.getReportFileName(Utils.getReportPath(RptServerUtils.extractRptName(requestProp.getProperty("report"))));
          String host = MainReportServer.getInstance().getHostNameFromPropertiesFile();
          // Concatenating with "" turns the numeric port into the string the logging call expects.
          String port = "" + MainReportServer.getInstance().getPortNumber();

          Connection conn = engine.getDatabaseTables().getDatasource(0).getConnection();
          // Only an open connection from the first data source is updated.
          if (conn!=null && !conn.isClosed())
          {
            ((DatabaseLoggingInfoForReportServer)DatabaseLoggingInfoForReportServer.getInstance()).updateConnectionInfoForReportServer(conn, rptFileName, isClientInfo, dbSystemUserName, dbWorkstationCode, dbCurrentBusinessUnitCode, 
              dbAppSrvHostName, dbAppSrvPortNr, dbClientStackTrace, host, port);
          }
        }
        catch(Exception ex)
        {
          // Errors go only to the standard error stream, not to the UI, and never stop the report.
          ex.printStackTrace();
        }
    }
    
    /**
     * 
     * @param engine
     * @param requestProp
     * @param trustedObject
     */
    public void checkProperties( Engine engine, Properties requestProp, Object trustedObject )
    {
            // Both calls use the first data source's connection, and both read settings loaded
            // before the reload below, so edits to the properties file apply to them from the next
            // request on.
            enableBindVariablesUsage( engine );
            updateConnectionInfo(engine, requestProp);

           // In debug mode the whole request is printed to standard output.
           if( MainReportServer.isDebugMode() )
            System.out.println("2 checkProperties = " + requestProp);   
           // for adding the possibility for updates in Properties file to take effect without the need of restart
           try
           {
        	  MainReportServer.getInstance().loadProperties();
           }
           catch(Exception ex)
           {
        	   ExceptionHandler.handle(ex);
               String s = "Unexpected exception " + ex.getMessage();
               reportServerUI.addMessage( s );  
           }
    }
    
    /**
     * 
     * @param engine
     * @param requestProp
     * @param reportServerUI
     */
    public static void setEnginePropertiesFromRequest( Engine engine, 
                                                       final Properties requestProp, 
                                                       final ProxyReportServerUI reportServerUI )
    {
        try
        {
        	// Takes the file name part of the requested report.
        	String reportName = Utils.getReportFileName(RptServerUtils.extractRptName(requestProp.getProperty( "report" )));
            // Drops the last four characters, a ".rpt" extension, so "invoice.rpt" becomes
            // "invoice"; the name must have at least four characters.
            reportName = reportName.substring(0, reportName.length() - 4);
            // Per-report sizes use keys like "invoiceWidth" and "invoiceHeight"; values of zero or
            // less leave the report's own setting.
            int width = MainReportServer.getInstance().getPropertyValue( reportName+"Width" );
            if( width > 0 ){
                engine.getReportProperties().setPaperWidth( width );
            }
            int height = MainReportServer.getInstance().getPropertyValue( reportName+"Height" );
            if( height > 0 ){
                engine.getReportProperties().setPaperHeight( height );
            }
            int marginLeft = MainReportServer.getInstance().getPropertyValue( "MarginLeft" );
            if( marginLeft > 0 ){
           	 	engine.getReportProperties().setMarginLeft( marginLeft );
            }
            int marginTop = MainReportServer.getInstance().getPropertyValue( "MarginTop" );
            if( marginTop > 0 ){
           	 	engine.getReportProperties().setMarginTop( marginTop );
            }
            int marginRight = MainReportServer.getInstance().getPropertyValue( "MarginRight" );
            if( marginRight > 0 ){
           	 	engine.getReportProperties().setMarginRight( marginRight );
            }
            int marginBottom = MainReportServer.getInstance().getPropertyValue( "MarginBottom" );
            if( marginBottom > 0 ){
           	 	engine.getReportProperties().setMarginBottom( marginBottom );
            }
            // The global PaperWidth and PaperHeight are applied after the per-report ones, so when
            // both are positive the global value wins.
            int paperWidth = MainReportServer.getInstance().getPropertyValue( "PaperWidth" );
            if( paperWidth > 0 ){
           	 	engine.getReportProperties().setPaperWidth( paperWidth );
            }
            int paperHeight = MainReportServer.getInstance().getPropertyValue( "PaperHeight" );
            if( paperHeight > 0 ){
           	 	engine.getReportProperties().setPaperHeight( paperHeight );
            }
            
            String s;
            String s2 = null;
            boolean abscustomreport = false;
            // Chooses the request key scheme for prompt values: a prompt named "StartDate" is read
            // from "promptstartdate" for custom reports and from "param_startdate" otherwise.
            abscustomreport = Boolean.valueOf(requestProp.getProperty("abscustomreport", "false"));

            Fields fields = engine.getFields();
            int promptFieldsCount = fields.getPromptFieldsCount();
            for (int i=0; i<promptFieldsCount; ++i)
            {
              s = fields.getPromptField(i).getName();
              if(abscustomreport)
              	s2 = requestProp.getProperty("prompt" + s.toLowerCase());
              else
            	  s2 = requestProp.getProperty("param_" + s.toLowerCase());
              
              // Prompts with no matching request key keep their defaults.
              if (s2!=null)
              {
                if(abscustomreport) {
                	// Values for custom reports are passed on unchanged, with no date or time
                	// conversion.
                	engine.setPrompt(s2, i);
               	}
                else
            	{
                   // prompt type 9 is a date, 15 a date-time and 10 a time prompt
                   if ( (fields.getPromptField(i).getPromptType()==9 || fields.getPromptField(i).getPromptType()==15)
                           && !s2.equals("null"))
                   {               
                     try
                     {
                        String date = "";
                        if (fields.getPromptField(i).getPromptType()==9)
                           date = "Date(" + s2.substring(0, 4) + "," + s2.substring(5, 7) + "," + s2.substring(8, 10) + ")";
                        else
                           date = "DateTime(" + s2.substring(0, 4) + "," + s2.substring(5, 7) + "," + s2.substring(8, 10) + "," + 
                                                s2.substring(11, 13) + "," + s2.substring(14, 16) + "," + s2.substring(17, 19) + ")";
                            engine.setPrompt(date, i);
                     }
                     catch( Exception ex ) {
                            ExceptionHandler.handle( ex );
                     }
                    }
                    else
                         if (fields.getPromptField(i).getPromptType()==10 && !s2.equals("null"))
                         {               
                           try
                           {            
                              // A time value is rewritten by the Utils helper before being set; a
                              // conversion failure is logged and leaves the prompt unset.
                              s2 = Utils.getTimeFromStringToString(s2);
                              
                              engine.setPrompt(s2, i);
                           }
                           catch( Exception ex ) {
                                  ExceptionHandler.handle( ex );
                           }
                         }
                         else
                         engine.setPrompt(s2, i);
            	}
              }
            }

            String localeLanguage = requestProp.getProperty( "locale" );
            String localeCountry = requestProp.getProperty( "localecountry" );
            
            // Both "locale" and "localecountry" are needed; if either is missing, language and
            // country both come from the JVM default.
            if( localeLanguage == null  || localeCountry == null ){
              localeLanguage = Locale.getDefault().getLanguage();
              localeCountry =  Locale.getDefault().getCountry();
            }
            Locale localeOfReport = new Locale(localeLanguage,localeCountry);
            
            // The returned index is what the date and time formulas built in setSubreportsSettings
            // receive.
            final int indexLocale = ReportFormatFunctions.addLocale(localeOfReport);
           
            // To set the print date of all the subreports and to set the number decimal
            // and thousands number separator by a setting from ABS configuration file

            String userPrintDateStr = requestProp.getProperty( "userprintdate" );
            Date userPrintDate = null;
            // Absent or blank values leave userPrintDate null, so every engine keeps its own print
            // date.
            if( userPrintDateStr != null && !"".equals( userPrintDateStr.trim() ) )
            {
            	try
            	{
            		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            		// The value arrives URL-encoded and is decoded before being parsed as
            		// "yyyy-MM-dd HH:mm:ss"; an unparsable value falls back to the current time.
            		userPrintDate = sdf.parse( java.net.URLDecoder.decode(userPrintDateStr, "ISO-8859-1"));
                }
                catch(Exception ex)
                {
                   ex.printStackTrace();
                   userPrintDate = new Date( System.currentTimeMillis());
                }
            }
            // Receives the name with its extension stripped, which later forms the label lookup
            // keys.
            setSubreportsSettings(engine, localeOfReport, indexLocale, reportName, userPrintDate);
        }
        catch ( ReportException e ){
            // Only ReportException is caught here, and it is posted to the UI passed as a
            // parameter, not to the static field.
            ExceptionHandler.handle( e );
            reportServerUI.addMessage("Unexpected exception " + e.getMessage());
        } 
    }

    
    /**
     * It sets the following settings in the report ingine object:
     * - for the subreports it sets engine's locale equal to locale of the main report
     * - set thousand and decimal separators from application settings - these settings has
     *   priority if they are specified and not empty
     * - it formats the date, date-time and time fields
     * - it sets a new field of type "String" to all fields with value type "Number",
     *   instead the initial field and set an formatting formula to the field showing a number,
     *   i.e. in the new field name like ABS field
     * - in debug mode, set colors for date and number fields newly formatted (ABS fields)
     * - translate labels.
     * 
     * @param engine
     */
    private static void setSubreportsSettings( Engine engine, 
                                               Locale localeOfReport, 
                                               int indexLocale, 
                                               String reportName,
                                               Date userPrintDate )
    {
     // Shared by the main report and all subreports, so generated field names stay unique across
     // the whole call: two number fields in the main report and one in a subreport give ABS1, ABS2
     // and ABS3.
     int nameIndex = 1;
     try
     {
       ResourceBundle propsResourceLabels = null;
       String absTranslation = MainReportServer.getInstance().getStringPropertyValue("TranslateLabelPerReport");
       // "1" or "true" in any letter case turns per-report label translation on.
       boolean translateLabelsPerReport = (absTranslation == null?false:absTranslation.equalsIgnoreCase("1") || absTranslation.equalsIgnoreCase("true"));
       boolean isTaylorMadeRpt = Utils.isTaylorMadeReport(Utils.getReportFileName(reportName) + ".rpt");
       boolean translateLabels = false;

       if(translateLabelsPerReport){
         Locale localeEngine = engine.getLocale();
         String localeLanguage  = localeOfReport != null ? localeOfReport.getLanguage() : localeEngine.getLanguage();
         String resourceFileName = MainReportServer.getResourceFileName(localeLanguage);
         // Labels are translated when a bundle name exists and the report is tailor-made or the
         // language is not English; a standard English report keeps its labels.
         translateLabels = (resourceFileName != null && translateLabelsPerReport && (isTaylorMadeRpt || !localeLanguage.toLowerCase().equals( "en" )));

         if (translateLabels)
         {
           try
           {
             if (isTaylorMadeRpt)
             {
               // Tailor-made reports try the bundle prefixed with "Custom" first and fall back to
               // the standard bundle when it is missing.
               try {
                   propsResourceLabels = ResourceBundle.getBundle("Custom" + MainReportServer.getResourceFileName(), new Locale(localeLanguage, localeOfReport.getCountry()));
               } catch (MissingResourceException mre) {
                   propsResourceLabels = ResourceBundle.getBundle(MainReportServer.getResourceFileName(), new Locale(localeLanguage, localeOfReport.getCountry()));
               }
             }
             else 
             {
               propsResourceLabels = ResourceBundle.getBundle(MainReportServer.getResourceFileName(),new Locale(localeLanguage, localeOfReport.getCountry()));
             }
           }
           catch(Exception exc)
           {
             // A failure to load labels switches translation off; it is only logged for reports
             // that are not tailor-made.
             if(!isTaylorMadeRpt)
                ExceptionHandler.handle( exc );
             translateLabels = false;
           }
         } 
        }
        
         Engine mainReport = engine;
         // Slot 0 holds the main report and slots 1 to n its subreports, so one loop treats them
         // alike.
         Engine[] subreports = new Engine[mainReport.getSubReportCount()+1];
         subreports[0] = engine;
         for( int subReport=0; subReport< mainReport.getSubReportCount(); subReport++ ){
            subreports[subReport+1] = engine.getSubReport(subReport);
         }
         
         String decimalSeparator = MainReportServer.getInstance().getStringPropertyValue( "DecimalSeparator" ); 
         String thousandSeparator = MainReportServer.getInstance().getStringPropertyValue( "ThousandSeparator" ); 

         // Each separator is trimmed and cut to its first character, so " ., " becomes "."; a
         // blank value becomes null and counts as not configured.
         if (decimalSeparator != null) {
              decimalSeparator = decimalSeparator.trim();
              if (decimalSeparator.length() > 0)
                  decimalSeparator = decimalSeparator.substring(0, 1);

              if(decimalSeparator.length() == 0)
                  decimalSeparator = null;
          }

         if (thousandSeparator != null) {
              thousandSeparator = thousandSeparator.trim();
              if (thousandSeparator.length() > 0)
                  thousandSeparator = thousandSeparator.substring(0, 1);

              if(thousandSeparator.length() == 0)
                  thousandSeparator = null;
         }

         // Number fields are reformatted when at least one separator is configured.
         boolean formatNumbers = (decimalSeparator != null && decimalSeparator.length() == 1) || (thousandSeparator != null && thousandSeparator.length() == 1);

         for( int subReport=0; subReport< subreports.length; subReport++ )
         {
            engine = subreports[subReport];
            
            if( userPrintDate != null ){
                // The same print date is set on every engine, subreports included.
                engine.setPrintDate( userPrintDate );
            }
           if(engine !=  mainReport)
           {
              // Subreports take the main report's locale, so their formatting matches it.
              engine.setLocale( mainReport.getLocale() );
           }

           // Groups are numbered from 1; any group that repeats its header also repeats it within
           // the footer.
           for (int kg = 1; kg <= engine.getGroupCount(); kg++)
           {
             Group gr = engine.getGroup(kg);
             if (gr.getRepeatGroupHeader())
               gr.setRepeatGroupHeaderWithinFooter(true);
           }                

           final Fields fields = engine.getFields();
           List<Section> sections = engine.getSections();
           // A missing section list is treated as empty.
           if (sections == null)
             sections = new Vector<Section>();
           
           int secCount = sections.size();
           for( int s = 0; s < secCount; s++)
           {
             Section section = (Section)sections.get(s);
             Vector elementsV = section.getElementsV();
             Element elem;
             
             for( int i = 0; elementsV != null && i < elementsV.size(); i++ )
             {
               elem = (Element)elementsV.elementAt(i);
               if (elem != null){
                  try
                  {
                    // Translation runs on every text part of every paragraph in a Text element.
                    if(translateLabels && elem instanceof Text)
                    {
                      for(int paragraph = 0; paragraph < ((Text)elem).getParagraphCount(); paragraph ++)
                      {
                        Paragraph para = ((Text)elem).getParagraph(paragraph);
                        for(int part = 0; part < para.getPartCount(); part ++)
                        {
                          Element elemPart = para.getPart(part);
                          if(elemPart instanceof TextPart)
                          {
                            TextPart tPart = (TextPart)elemPart;
                            String label = tPart.getText();
                            label = Utils.trimNewLineAndSpaceChars(label);
                            if (label != null && label.trim().length() > 0 && !Utils.isVersionLabel(label)){
                               // The lookup key is the lowercased report name, a dot and the
                               // trimmed label, so "Invoice" with label "Total" looks up
                               // "invoice.Total"; a missing key leaves the text as it is, and
                               // version labels are never touched.
                               final String searchLabel = reportName.toLowerCase() + "."+ label;
                               String newLabel = null;   
                               try {
                                   newLabel = propsResourceLabels.getString(searchLabel);
                               } catch (MissingResourceException mre) {
                                   newLabel = null;
                               }
                               if ( newLabel != null ) {
                                     tPart.setText(newLabel);
                               }
                             }
                          }
                        }
                      }
                    }
                  }
                  catch(Throwable translateTh)
                  {
                     // Translation errors are caught per element, so the field formatting below
                     // still runs for that element.
                     if(!isTaylorMadeRpt)
                        ExceptionHandler.handle( translateTh );
                  }
                  
                if (elem instanceof FieldElement)
                {
                    FieldElement fElem = (FieldElement)elem;
                    Field field = fElem.getField();

                    // To format NUMBER FIELDS (value type 6)
                    //
                    String formula = null;
                    // Only visible number fields (value type 6) are reformatted, and only when a
                    // separator is configured.
                    if (formatNumbers && field.getValueType()==6 &&
                        !fElem.isSuppress()) {
                        if( MainReportServer.isDebugMode() )
                        {
                          Utils.setColorsForFormattedFields(fElem, 255, disableColors);
                        }

                        // The thousands separator is passed only when the element itself uses one.
                        formula = FormatReportFields.formatNumber(fElem, decimalSeparator, (fElem.getUseThousandsSeparator() && thousandSeparator != null) ? thousandSeparator : null, disableColors);

                        if( MainReportServer.isDebugMode() )
                        {
                        	 // field type 13 is a formula field
                        	 if (field.getType() == 13 ){
                        		 ExceptionHandler.addToLog("oldFormula=" +((FormulaField)field).getName()+ "=" +((FormulaField)field).getFormula());
                        		 ExceptionHandler.addToLog("newFormula(ABS" + nameIndex + ")=" + formula);
                        		 ExceptionHandler.addToLog("");
                        	 }
                         }

                        // A null formula means the field cannot be reformatted; the element keeps
                        // its original field.
                        if (formula == null)
                            continue;
                    }
                    
                    // To format ALL DATE, DATE_TIME and TIME fields (value types 9, 15 and 10)
                    //
                    if (  (field.getValueType()==9 || 
                          field.getValueType()==15 || 
                          field.getValueType()==10 ) && 
                          !fElem.isSuppress())
                    { 
                        formula = FormatReportFields.formatDateTime(fElem, indexLocale);
                        if (formula == null)
                            continue;
                        if ( MainReportServer.isDebugMode() )
                        {
                            ExceptionHandler.addToLog("newDateFormatFormula(ABS" + nameIndex + ")=" + formula);
                            ExceptionHandler.addToLog("");
                        }
                    }

                    // If no formula is valid for the field of FieldElement fElem, we continue
                    // with the next field
                    //
                    if (formula == null)
                      continue;

                    String msg = "";
                    if( MainReportServer.isDebugMode() )
                    {
                    }
                    // The counter advances only when a formula field is actually created, so
                    // skipped elements leave no gaps in the numbering.
                    final String name = "ABS" + nameIndex++;
                    // The field is added to the current engine's fields, since fields was read
                    // from the engine of this loop pass.
                    final FormulaField ff = fields.addFormulaField( name, formula, 0 );
                    if( MainReportServer.isDebugMode() )
                    {
                    }
                    // value type 11 is a string
                    ff.setValueType(11);
                    ff.setFormulaType(0);
                    // The element's position and size are read here but not used further.
                    int x = fElem.getX();
                    int y = fElem.getY();
                    int width = fElem.getWidth();
                    int height = fElem.getHeight(); 

                    // numbers with the default alignment (0) are aligned right (3)
                    if (field.getValueType()==6 &&
                        0 == fElem.getHorAlign())
                        fElem.setHorAlign(3);

                    if( MainReportServer.isDebugMode() )
                    {
                       Utils.setColorsForFormattedFields(fElem, disableColors);
                    }
                    // The element now shows the formatted string; the original field stays in the
                    // report and may still be used elsewhere.
                    fElem.setField( ff );
                }
              }
            }
           }
         }
         propsResourceLabels = null;
      }
      catch(Exception e)
      {
        // An exception ends processing for all remaining elements and engines; it is logged but
        // not posted to the UI.
        ExceptionHandler.handle( e );
      }
    }  
    
	 /**
	  * Runs Utils.trimComments on two formulas containing "//" comments, one at line end and one
	  * at line start; results are printed only in debug mode.
	  */
	 public static void main(final String[] args)
	 {
		String formula = "";
		String rez = "";

		formula = "a //123\nb ";
		rez = Utils.trimComments(formula);
		if (MainReportServer.isDebugMode()){
		System.out.println("formula1=" + formula);
		System.out.println("rez1=" + rez);
		}

		formula = "a \n//123 b ";
		rez = Utils.trimComments(formula);
		if (MainReportServer.isDebugMode()){
			System.out.println("formula2=" + formula);
			System.out.println("rez2=" + rez);
		}
	 }
}
