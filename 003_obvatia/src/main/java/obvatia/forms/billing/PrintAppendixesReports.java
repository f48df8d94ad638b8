/*
 * Prints, previews or exports the report for one invoice appendix. The main method loads the
 * plant's language, works out from the customer which language the report uses, fills the report
 * parameters, and stops if no records are found. It then looks up the workstation's print
 * configuration to pick the printer and whether to preview, and hands the report engine to
 * PrintingEngineManager for the chosen operation. The overloads only fill in defaults: a new
 * report engine, no debtor number and no export.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.PrintAppendixesReportsUtils;

public class PrintAppendixesReports
{
	public static final String RPTNAME_GENERIC="Appendixes.rpt";
	public static final String RPTNAME_ACCEPT_GIRO="AppendixAcceptGiro_CH.rpt";
	public static final int PREVIEW=1;
	public static final int PRINT=2;
	public static final int EXPORT=3;
	/**
	 * Holds one of PREVIEW, PRINT or EXPORT; the two-argument constructor sets it to PRINT and the
	 * three-argument one overrides that.
	 */
	private int operation;

	private String invoiceLanguageCode = null;
	private String strWEIGHTUNIT = null;
	/**
	 * -1 when no CSV export session is given; the value is passed on into the report parameters.
	 */
	private long csvExportSessionNo = -1;

	public PrintAppendixesReports(){
		// No invoice language override and no CSV export session.
		this(null,-1);
	}
	
	public PrintAppendixesReports(String invoiceLanguageCode,long csvExportSessionNo)
	{
		this.invoiceLanguageCode = invoiceLanguageCode;
		this.csvExportSessionNo = csvExportSessionNo;
		try
		{
			// If setting the report server port throws, the next two assignments are skipped:
			// operation stays 0, which is none of the three constants, and the weight unit stays
			// null.
			PrintingEngineManager.getInstance().setReportServerRMIport(MainFrame.getPropertyFileName());
			operation = PRINT;
			strWEIGHTUNIT = this.getWeightUnitSystemSetting();
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}	
	
	public PrintAppendixesReports(String invoiceLanguageCode,long csvExportSessionNo,int operation){
		this(invoiceLanguageCode, csvExportSessionNo);
		// Runs the two-argument constructor first, then replaces its PRINT default.
		this.operation=operation;
	}
	
	public boolean doPrintAppendix(ReportEngineNew ren,InvoiceHeader ih,InvoiceAppendix ia) throws Exception{
		return doPrintAppendix(ren, ih, ia, false);
	}	
	
	public boolean doPrintAppendix(InvoiceHeader ih,InvoiceAppendix ia) throws Exception{
		return doPrintAppendix(ih, ia, false);
	}
	
	public boolean doPrintAppendix(ReportEngineNew ren,InvoiceHeader ih,InvoiceAppendix ia, boolean useSamePrintJob) throws Exception
	{
		// -1 and null mean no debtor number and no export.
		return doPrintAndExportAppendix(ren, ih, ia, -1, null, useSamePrintJob);
	}
	
	public boolean doPrintAppendix(InvoiceHeader ih, InvoiceAppendix ia, boolean useSamePrintJob) throws Exception
	{
		return doPrintAndExportAppendix(ih, ia, -1, null, useSamePrintJob);
	}
	
	public boolean doPrintAndExportAppendix(InvoiceHeader ih, InvoiceAppendix ia, long debtorNr, String exportReport, boolean useSamePrintJob) throws Exception{
		return doPrintAndExportAppendix(null, ih, ia, debtorNr, exportReport, useSamePrintJob);
	}
	
	public boolean doPrintAndExportAppendix(ReportEngineNew ren,InvoiceHeader ih, InvoiceAppendix ia, long debtorNr, String exportReport, boolean useSamePrintJob) throws Exception
	{
		String languageCodePlant = "";
		Language languagePlant = null;
		Language usedLanguage = null;
		
		languagePlant = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		// The plant's language is reloaded from the server by its ID before its code is read.
		languagePlant = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(languagePlant.getID(), Language.class);
		languageCodePlant = languagePlant.getCode();	
	
		if (ren == null)
		{
			// Without a given engine, a new one is built for the appendix report under dialog code
			// MaintainInvoices. A given engine keeps its own dialog code and only receives the
			// appendix's report file.
			ren = new ReportEngineNew(ia.getReportName());
			ren.setDialogCode("MaintainInvoices");
		}
		else
		{
			//reuse the given report engine
			ren.setReportFileName(ia.getReportName());	
		}
		String languageCode = "";
		boolean filterOnCustLanguage = false;

		if ((ih.getCustomer() != null) && (ih.getCustomer().getLanguage() == null))
		{
			// A customer whose language is not loaded gets it from the server first, so the test
			// below can see it.
			Language custLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(ih.getCustomer().getID());
			ih.getCustomer().setLanguage(custLang);
		}
		// The customer's language is used, with filtering on it, only when that language
		// translates descriptions; otherwise the plant's language is used without filtering.
		// Example: a customer language with translation off gives the plant's code and
		// filterOnCustLanguage false.
		if ((ih.getCustomer() != null) && (ih.getCustomer().getLanguage() != null) && ih.getCustomer().getLanguage().isTranslateDescription())
		{
			languageCode = ih.getCustomer().getLanguage().getCode();
			usedLanguage = ih.getCustomer().getLanguage();
			filterOnCustLanguage = true;
		}
		else
		{
			languageCode = languageCodePlant;
			usedLanguage = languagePlant;
			filterOnCustLanguage = false;
		}
		
		if(invoiceLanguageCode != null)
		{
			// An explicit invoice language replaces only the code; usedLanguage and the filter
			// flag stay as chosen above.
			languageCode = invoiceLanguageCode;
		}	
		
		boolean hasRecords = new PrintAppendixesReportsUtils().fillReportParameters(ren, ia.getInvoiceAppendixType(), ih, ABSSettings.getCurrentBusinessUnit(), languageCode, usedLanguage, filterOnCustLanguage, strWEIGHTUNIT, csvExportSessionNo, ProxyAppServer.getInstance().getCompanyShortName());
	
		// With no records nothing is output and false is returned; a report type of 2 skips output
		// but still returns true.
		if (hasRecords)
		{
			if(ia.getReportType() != 2)
			{
				if(exportReport != null)
				{
					int emailPdfPrefix = 0;
					// The e-mail PDF prefix setting is read only for invoices whose frequency ID
					// is not 0; otherwise 0 is passed. An invoice with no customer passes -1 as
					// the customer number.
					if(ih.getInvoiceFrequency().getID() != 0)
					{
						emailPdfPrefix = ProxyAppServer.getInstance().getIntegerSettingValue( "EMAILPDFPREFIX");
					}
					
					ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(ih.getInvoiceNumber(), 3, debtorNr, emailPdfPrefix, ih.getCustomer() == null ? -1 : ih.getCustomer().getNumber()));
					String pdfExportPath = null;
					pdfExportPath = (String)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
					
					// A missing or blank PDF export path is reported in a dialog, but the method
					// does not stop, and the engine is given that path as it is.
					if(pdfExportPath == null || pdfExportPath.trim().length() == 0)
					{
						Exception ex = new Exception();
						ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
						ExceptionHandler.handleWithDialog(ex, res.getString("msgPDFExport"));
					}
					
					ren.setPdfExportPath(pdfExportPath);
					
					if(operation == EXPORT)
					{
						PrintingEngineManager.getInstance().setReportServerRMIport(MainFrame.getPropertyFileName());
					}					
				}
				
				String rptName = RPTNAME_GENERIC;
				if(ia.getInvoiceAppendixType() == 18) 
					rptName = RPTNAME_ACCEPT_GIRO;	
				
				//print configuration
				boolean bPreview = true;
				
				Workstation ws = ABSSettings.getWorkstationSettings();										
				// The print configuration is looked up first under the generic or accept-giro
				// report name and, if none is found, under the engine's own report file name.
				FormPrintConfiguration hasConfig = PrintingEngineManager.getInstance().hasPrintConfiguration(ren.getDialogCode(), rptName, ws);
				if(hasConfig == null)
				{
					hasConfig = PrintingEngineManager.getInstance().hasPrintConfiguration(ren.getDialogCode(), ren.getReportFileName(), ws);
				}
				if(hasConfig != null)
				{
					// With no configuration, bPreview stays true and the engine's printer is left
					// unchanged; a configured printer takes precedence over a local printer.
					bPreview = hasConfig.isPreview();
				
					if(hasConfig.getPrinter() != null)
					{
						ren.setPrinterName(hasConfig.getPrinter().getName());
					}
					else if(hasConfig.getLocalPrinter() != null)
					{
						ren.setPrinterName(hasConfig.getLocalPrinter().getPrinterName());
					}
				}							
				// With no preview configured, PREVIEW is turned into PRINT; EXPORT is kept. Only
				// this call is affected; the field keeps the requested operation.
				int currentOperation = operation;
				if (!(bPreview) && currentOperation != EXPORT) currentOperation=PRINT;
				
				if (currentOperation==PRINT)
				{
					PrintingEngineManager.getInstance().print(ren, 2);
				}
				else if (currentOperation==EXPORT)
				{
					PrintingEngineManager.getInstance().connectReportServer();
					PrintingEngineManager.getInstance().exportReportOnServer(ren, ABSSettings.getWorkstationSettings().getCode(), false);
				}
				else if (currentOperation==PREVIEW)
				{
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			}
			return true;
		}
		return false;
	}
	
	private String getWeightUnitSystemSetting()
	{
		String s = null;
		try
		{
			// A failure is only logged and null is returned, so reading this setting never makes
			// the constructor fail.
			s = (String)ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");
			s = null;
		}
		return s;
	}

	public long getCsvExportSessionNo()
	{
		return csvExportSessionNo;
	}

}
