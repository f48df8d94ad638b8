/*
 * Exports a batch of invoice headers to PDF and then emails them, writing progress to an RA log.
 * initialize must be called first: it stores the batch, plant and log, and reads three plant
 * settings, logging an error and using a default for any that is missing. exportAndEmailInvoices
 * runs in its own transaction. Within it, exportFilesToPDF exports each header as a statement or
 * an invoice and collects it into one of two lists, and emailPdfFiles then sends each non-empty
 * list. The first header that fails to export is marked on its route transaction and ends the
 * batch before any email is sent, and the log is closed at the end of every run.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SendReportsFromServer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@SuppressWarnings("unchecked")
@Service
@Scope("prototype")
public class ExportAndSendInvoicesForRA
                              implements MethodObject {

   private ABSResourceBundle res;
   /**
    * Taken when the bean is constructed; with prototype scope each instance keeps the session that
    * was current at its creation, and initialize reads its locale.
    */
   private Session session = AppServer.getCurrentSession();
   private IPDLanguage pdLanguage;
   private IPDEmailSetting pdEmailSetting;
   private IPDBusinessUnit pdBusinessUnit;
   private IPDInvoiceHeader pdInvoiceHeader;
   private IPDReportParam pdReportParam;
   private IPDRouteTransaction pdRouteTransaction;
   private IPDStatementLine pdStatementLine;
   private IPDCustomer pdCustomer;
   private Plant plant;
   private RALogFile raLog;

   /**
    * Filled by exportFilesToPDF and read by emailPdfFiles; both lists stay null until an export
    * runs, which emailPdfFiles tolerates.
    */
   private ArrayList<InvoiceHeader> statementsToBeEmailed;
   private ArrayList<InvoiceHeader> invoicesToBeEmailed;

   private List<InvoiceHeader> invoices;

   private static final String SPACE = " ";

   /**
    * Holds the text of the last error; writeError logs whatever is here, so it must be set before
    * each call.
    */
   private String msg;
   
   private String pdfExportPath;
   
   /**
    * Passed to the statement generator; 0 when the setting is missing.
    */
   private int arAggingMethod;
   
   private boolean settlementActive;

   /**
    * Each setting is read in its own try, so one missing setting does not stop the others from
    * loading; raLog is assigned first because writeError needs it.
    */
   public void initialize(List<InvoiceHeader> invoices, Plant plant, RALogFile raLog) {
      this.invoices = invoices;
      this.plant = plant;
      this.raLog = raLog;
      this.res =  ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());
      try {
      	arAggingMethod = AppServer.getInstance().getIntSettingValue(plant, "ARAGINGMETHOD");
      } catch (Exception e) {
      	msg = res.getString("System_Setting") +SPACE+"ARAGINGMETHOD"+SPACE+
									 res.getString("for_plant") +SPACE+plant.getCode()+SPACE+
									 res.getString("not_defined_process");
      	arAggingMethod = 0;
      	writeError();
      }
      try {
      	pdfExportPath = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
      } catch (Exception e) {
      	msg = res.getString("System_Setting") +SPACE+"PDFEXPORTPATH"+SPACE+
									 res.getString("for_plant") +SPACE+plant.getCode()+SPACE+
									 res.getString("not_defined_process");
      	// A null path is passed on unchanged to the report exporter and the statement generator.
      	pdfExportPath = null;
      	writeError();
      }
      try {
      	settlementActive = AppServer.getInstance().getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
      } catch (Exception e) {
      	msg = res.getString("System_Setting") +SPACE+"SETTLEMENTACTIVE"+SPACE+
									 res.getString("for_plant") +SPACE+plant.getCode()+SPACE+
									 res.getString("not_defined_process");
      	settlementActive = false;
      	writeError();
      }
   }

   /**
    * Exceptions from export or email are logged and not rethrown, so callers see no failure; the
    * log is closed in finally, so the same RALogFile cannot serve a second run.
    */
   @AbsTransactional(propagation=AbsPropagation.REQUIRES_NEW)
   public void exportAndEmailInvoices() throws Exception {
   	try {
	   	raLog.write("Export Invoices and Statements To PDF", 1);
	   	exportFilesToPDF();
	   	raLog.write("Email Invoices and Statements to Customers", 1);
	   	emailPdfFiles();
   		
   	} catch (Exception e) {
      	ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
   	} finally {
   		if (raLog!=null){
				raLog.close();
			}
   	}
   }

   public void exportFilesToPDF() throws Exception{
      // Returning here leaves both email lists null, so emailPdfFiles sends nothing.
      if(invoices == null || invoices.isEmpty())
         return;
      // New lists for each run, so headers from an earlier batch are not emailed again.
      statementsToBeEmailed = new ArrayList<InvoiceHeader>();
      invoicesToBeEmailed = new ArrayList<InvoiceHeader>();
      for(InvoiceHeader invoiceHeader : invoices) {
         pdInvoiceHeader.loadInfo(invoiceHeader);
			try {
				// document type 2 is a statement, everything else is handled as an invoice
				if(invoiceHeader.getDocumentType()==2) {
               exportStatementsToPDF(invoiceHeader);
               statementsToBeEmailed.add(invoiceHeader);
            }else {
					exportInvoicesToPDF(invoiceHeader);
               invoicesToBeEmailed.add(invoiceHeader);
				}
			} catch (Exception e) {
				// The failing header is logged at level 3 and its route transaction is updated
				// with status 3 and the error text. The rethrow ends the loop, so later headers
				// are not exported and, through exportAndEmailInvoices, nothing is emailed.
				raLog.write(e.getMessage(),3);
				pdRouteTransaction.updateTransactionToProcessed(invoiceHeader.getID(), 3, e.getMessage());
				throw e;
			}
      }
   }

   private void exportInvoicesToPDF(InvoiceHeader invoiceHeader) throws Exception {
   	// The type computed here selects the export method in the switch below and the kind of report
   	// parameter.
   	int type = SendReportsFromServer.getInvoiceType(invoiceHeader.getID(), invoiceHeader.getParentInvoiceHeaderID(), invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber(), settlementActive);
   	Language language = getLanguageFromCustomer(invoiceHeader);
		SendReportsFromServer sendReportsFromServer = (SendReportsFromServer) Main.getBean(SendReportsFromServer.class);
		// A new exporter bean is fetched and initialized with the export path for every invoice.
		sendReportsFromServer.initialize(pdfExportPath, 0);
		// If creating the parameters failed, this is -1 and the invoice is not exported.
		long reportRunID = createReportParamForInvoice(invoiceHeader, type);
		if(reportRunID == -1)
			throw new Exception("Report parameters for invoice "+invoiceHeader.getInvoiceNumber()+" could not be created");
		String fileName = null;
		// Type 1 is exported as consolidated, 3 as US direct, 4 as periodical, and any other value
		// as EU direct; only the periodical call passes false.
		switch(type) {
		  case 1: fileName = sendReportsFromServer.exportConsolidatedInvoice(this.plant, invoiceHeader, reportRunID, language.getCode()); break;
		  case 3: fileName = sendReportsFromServer.exportDirectInvoiceUS(this.plant, invoiceHeader, reportRunID, language.getCode(), true); break;
		  case 4: fileName = sendReportsFromServer.exportPeriodicalInvoice(this.plant, invoiceHeader, reportRunID, language.getCode(), false); break;
		  default: fileName = sendReportsFromServer.exportDirectInvoiceEU(this.plant, invoiceHeader, reportRunID, language.getCode(), true); break;
		}
		// A null file name only logs a message; the header is still added to the invoice email
		// list by exportFilesToPDF.
		if(fileName!=null){
			// Sets EMAILSTATUS to 1 for this header's ID after a successful export.
			pdReportParam.updateColumn("INVOICEHEADER","EMAILSTATUS",invoiceHeader.getID(),Integer.valueOf(1),4);
			raLog.write("Export invoice "+invoiceHeader.getInvoiceNumber()+" to "+pdfExportPath);
		}else {
			raLog.write("Invoice "+invoiceHeader.getInvoiceNumber()+" has not been exported...");
		}
   }

	private Language getLanguageFromCustomer(InvoiceHeader invoiceHeader) throws Exception{
		// The customer is preferred and the debtor used when there is none; with neither, getID
		// fails.
		Customer cust = (invoiceHeader.getCustomer() != null) ? invoiceHeader.getCustomer() : invoiceHeader.getDebtor();
		Language language = pdLanguage.getLanguageForCustomer(cust.getID());
  		// An empty language code falls back to the plant language; with no plant the empty
  		// language is returned.
  		if(language.getCode().isEmpty() && plant != null)
  			language = plant.getLanguage();
  		return language;
	}
   
   private long createReportParamForInvoice(InvoiceHeader invoiceHeader, int type) {
      try {
      	ArrayList<ReportParam> params = new ArrayList<ReportParam>();
         ReportParam rp = null;
         // Type 3 passes the invoice number as the single report parameter, other types the header
         // ID; the value returned by createReportParams is the report run ID.
         if(type==3)
        	 rp = new ReportParam(invoiceHeader.getInvoiceNumber(), 0);
         else
        	 rp = new ReportParam(invoiceHeader.getID(), 0);
      	params.add(rp);
      	return pdReportParam.createReportParams(params);
      } catch (Exception e) {
         // The error is only logged; -1 tells the caller to abort this invoice.
         ExceptionHandlerServer.handleWithLogOnly(e,"");
         return -1;
      }
   }

   private void exportStatementsToPDF(InvoiceHeader invoiceHeader) throws Exception{
		StatementGeneratorProcess statementGeneratorProcess = (StatementGeneratorProcess) Main.getBean(StatementGeneratorProcess.class);
      // The statement generator presumably reads the language from the session plant, so the
      // customer's language is set on that shared plant. The previous language is restored afterwards.
      Plant sessionPlant = session.getCurrentBusinessUnit().getPlant();
      Language previousLanguage = sessionPlant.getLanguage();
      sessionPlant.setLanguage(getLanguageFromCustomer(invoiceHeader));
      try {
         statementGeneratorProcess.exportStatementsToPDFForRA(raLog,3,pdfExportPath,arAggingMethod,invoiceHeader,1);
      } finally {
         sessionPlant.setLanguage(previousLanguage);
      }
   }

   public void emailPdfFiles() throws Exception{
   	
      // Statements are sent with kind 2 and the statement-line DAO, invoices with kind 1 and null
      // in its place.
      if(statementsToBeEmailed != null && !statementsToBeEmailed.isEmpty())
         EmailInvoicesProcess.sendAllInvoices(raLog,statementsToBeEmailed, 2,true,session,pdInvoiceHeader,pdEmailSetting,pdBusinessUnit,pdRouteTransaction,pdStatementLine, pdCustomer);
      if(invoicesToBeEmailed != null && !invoicesToBeEmailed.isEmpty()) {
         EmailInvoicesProcess.sendAllInvoices(raLog,invoicesToBeEmailed,1,true,session,pdInvoiceHeader,pdEmailSetting,pdBusinessUnit,pdRouteTransaction,null,pdCustomer);
      }
   }
   
   /**
    * Writes msg at level 3.
    */
   private void writeError(){
   	raLog.write(msg,3);
   }
}
