/*
 * Builds a week-statistics CSV export over a year/week range that may cross into the following
 * year, adding end-year and end-week spinners to the inherited start-week form. When the user
 * confirms, the inputs are validated and a daemon worker thread is started. That thread shows a
 * progress dialog, fetches the records from the billing manager and writes one CSV row per record.
 * Each row holds 16 descriptive columns followed by pieces and turnover cells for each week in the
 * range. The separator, and the decimal mark that follows from it, come from a server setting read
 * when the worker is created.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.DTOExportData;
import obvatia.bl.billing.DTOWeekExport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.DTOCodeDesc;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportWeekStatisticsWeekSelectionForm extends ExportWeekStatisticsForm {
	private JLabel 			lblToYearWeek;
	private JABSSpinField 	spToYear, spToWeek;
	
	public ExportWeekStatisticsWeekSelectionForm(Frame owner) throws Exception {
		super(owner);
		this.setTitle(res.getString("titlelExportWeekStatisticsWeekSelection"));
	}
	
	@Override
	public void initializeMainPanel() throws Exception {
		super.initializeMainPanel();

		lblToYearWeek	= new JLabel();
		lblToYearWeek.setText(res.getString("lblToYearWeek"));

		spToYear		= new JABSSpinField();
		spToYear.setMinMaxValues(1950, 2099);
		
		lblToYearWeek.setLabelFor(spToYear);
		spToWeek		= new JABSSpinField();
		spToWeek.setMinMaxValues(1, 53);
		
		spToYear.addPropertyChangeListener(this);
		spToWeek.addPropertyChangeListener(this);
		
		int line		= 3;
		mainPanel.addComponent(lblToYearWeek, line, 6, 1, 1);
		mainPanel.addComponent(spToYear, line, 7, 1, 1);
		mainPanel.addComponent(spToWeek, line++, 8, 1, 1);
		 
		int year		= ABSUtil.getYearNumberOfWeek(today);
		int week		= ABSUtil.getWeekNumber(today);
		spToYear.setIntValue(year);
		spToWeek.setIntValue(week);
	}

	@Override
	protected void putDefaultsForPathName() {
		// spToYear and spToWeek are assigned only in initializeMainPanel, so before that the end
		// of the range falls back to today's year and week. For example, one business unit with
		// code BU and the range 2024/1 to 2024/10 gives weekstat_BU_2024_1_2024_10_ followed by a
		// formatted timestamp and .csv.
		String path = System.getenv("USERPROFILE") + "\\My Documents\\weekstat";
		
		ArrayList allBUs	= extBusinessUnit.getSelectedBusinessUnits();

		if (allBUs != null && allBUs.size() == 1) {
			BusinessUnit bu	= (BusinessUnit)allBUs.get(0);
			path			+= "_" + bu.getCode();
		}
		
		if (spToYear != null && spToWeek != null) {
			path += "_" + spYear.getValue() + "_" + spWeek.getValue() + "_" + spToYear.getValue() + "_" + spToWeek.getValue() + "_" + dtFormat.format(Calendar.getInstance().getTime()) + ".csv";
		} else {		
			int year		= ABSUtil.getYearNumberOfWeek(today);
			int week		= ABSUtil.getWeekNumber(today);
			path			+= "_" + spYear.getValue() + "_" + spWeek.getValue() + "_" + year + "_" + week + "_" + dtFormat.format(Calendar.getInstance().getTime()) + ".csv";
		}
		
		btnExportFile.setStartedLocation(path);
		txtExportFile.setText(path);
		
		checkDirectory();
	}
	
	@Override
	public boolean actionOk() {
		removeListeners();
		if (startExport())
			return true;
		addListeners();
		return false;
	}

	/**
	 * Each failed check shows its own error message and returns false, so no thread is started.
	 * Only after every check passes are the customer bounds resolved and the worker launched.
	 */
	private boolean startExport() {
		int fromYear = 0, fromWeek = 0, toYear = 0, toWeek = 0;
		long minCustomerNo		= 0;
		long maxCustomerNo		= 0;
		int currentWeek			= ABSUtil.getWeekNumber(today);
		int currentYear			= ABSUtil.getYearNumberOfWeek(today);
		
		fromYear	= this.spYear.getIntValue();
		fromWeek	= this.spWeek.getIntValue();
		toYear		= this.spToYear.getIntValue();
		toWeek		= this.spToWeek.getIntValue();
		
		if (fromYear > toYear) {
			JOptionPane.showMessageDialog(this, res.getString("msgToYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (fromYear == toYear && toWeek < fromWeek) {
			JOptionPane.showMessageDialog(this, res.getString("msgToWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// The year*100+week encoding caps the span. For example, 2023/50 to 2024/10 gives
		// 202410-202350=60 and is accepted, while 2023/1 to 2024/1 gives 100 and is rejected. The
		// cap also means any range reaching two years past the start is refused, so the week loops
		// below only ever see the start year and the year after it.
		if (((toYear * 100 + toWeek) - (fromYear * 100 + fromWeek)) > 60) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxYearWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (fromYear > currentYear) {
			JOptionPane.showMessageDialog(this, res.getString("msgFromYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (toYear > currentYear) {
			JOptionPane.showMessageDialog(this, res.getString("msgToYear1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (fromYear == currentYear && fromWeek > currentWeek) {
			JOptionPane.showMessageDialog(this, res.getString("msgFromWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (toYear == currentYear && toWeek > currentWeek) {
			JOptionPane.showMessageDialog(this, res.getString("msgToWeek1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (extBusinessUnit.getSelectedBusinessUnits() == null || extBusinessUnit.getSelectedBusinessUnits().size() == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgAtLeastOneBU"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		File	file = new File(txtExportFile.getText());
		
		if (file.exists() && JOptionPane.showConfirmDialog(this, res.getString("msgFileExists"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
	
		// With all customers selected, both bounds become -1. Otherwise a bound whose field is
		// empty stays 0.
		if (cbAllCustomers.isSelected()) {
			minCustomerNo	= -1;
			maxCustomerNo	= -1;
		} else {
			if (srfFromCustomer.isFilled()) {
				minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			}
			
			if (srfToCustomer.isFilled()) {
				maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			}
		}
		
		try {
			new MyThread(extBusinessUnit.getSelectedBusinessUnits(), minCustomerNo, maxCustomerNo, fromYear, fromWeek, toYear, toWeek, txtExportFile.getText()).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The constructor runs on the calling thread and opens the progress dialog before start() is
	 * called. The sep field is fetched from the server when the worker is created: a setting of 1
	 * gives a comma, anything else a semicolon.
	 */
	private class MyThread extends Thread {
		private ArrayList 		allBUs;
		private long 			minCustomerNr;
		private long 			maxCustomerNr;

		private int				fromYear, fromWeek;
		private int 			toYear, toWeek;
		private String 			fileName;
		private DTOExportData	data;
		private String			sep	= ProxyAppServer.getInstance().getIntegerSettingValue("CSVGRIDEXPORTSEPARATOR") == 1 ? "," : ";";

		private NumberFormat 		numberFormat			= NumberFormat.getInstance(Locale.ENGLISH);
		DecimalFormatSymbols		decimalFormatSymbols	= DecimalFormatSymbols.getInstance(Locale.ENGLISH);
		
		/**
		 * A null value becomes an empty cell, and a value containing the separator is wrapped in
		 * double quotes. Values are cast to String.
		 */
		private String safeText(Object text) {
			String theText	= text != null ? (String)text : "";
			return theText.contains(sep) ? "\"" + theText + "\"" : theText;
		}
		
		/**
		 * The fraction digits are fixed to exactly the given number, and the decimal mark is
		 * chosen so it never equals the separator. For example, with sep ";" the value 12.5 and 2
		 * decimals give "12,50". The shared formatter is reconfigured on every call.
		 */
		private String amount(double value, int decimals) {
			numberFormat.setMaximumFractionDigits(decimals);
			numberFormat.setMinimumFractionDigits(decimals);
			decimalFormatSymbols.setDecimalSeparator(sep.equals(",") ? '.' : ','); 
			((DecimalFormat)numberFormat).setDecimalFormatSymbols(decimalFormatSymbols);
			return numberFormat.format(value);
		}	
		
		private void exportData(DTOExportData data) throws Exception {
			// Grouping is switched off before any call to amount, so thousands separators can
			// never add extra cells.
			numberFormat.setGroupingUsed(false);

			int					chset = 0;
			
			try {
				// If reading the setting fails, charset setting 0 is used.
				chset = ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
			} catch (Exception ex) {
				chset = 0;
			}
			
			Charset			asciiCharset		= Charset.forName(ABSUtil.getCharsetForSystemSetting(chset));
			FileOutputStream 	fos 			= null;
			OutputStreamWriter	osw				= null;
			BufferedWriter 		bw 				= null;
			
			HashMap				bus				= data.getBus();
			HashMap				custs			= data.getCusts();
			HashMap				activities		= data.getActivities();
			HashMap				productGroups	= data.getProductGroups();
			HashMap				invoiceLineTypes	= data.getInvoiceLineTypes();
			HashMap				turnoverGroups	= data.getTurnoverGroups();
			HashMap				invoiceFreqs	= data.getInvoiceFreqs();
			
			try {
				File file = new File(fileName);
				
				// An existing file is deleted and recreated, so its earlier content is replaced.
				if (file.exists()) {
					file.delete();
				}
				
				file.createNewFile();
				fos = new FileOutputStream(file, false);
				osw	= new OutputStreamWriter(fos, asciiCharset);
				bw 	= new BufferedWriter(osw);
				
				DTOWeekExport	dto;
				Iterator		it	= data.getAllRecords().iterator();
				
				// write header line
				StringBuffer	header	= new StringBuffer();
				
				// The header starts with 16 placeholder cells, matching the 16 descriptive columns
				// written for each record.
				for (int i = 1; i <= 16; i++) {
					header.append(safeText("-") + sep);
				}

				bw.write(header.toString());
				
				String yearWeek = "";
				
				// Week labels use the form year/week. A cross-year range runs from the start week
				// to the last week of the start year, then from week 1 to the end week of the end
				// year.
				if (fromYear == toYear) {
					for (int week = fromWeek; week <= toWeek; week++) {
						yearWeek = fromYear + "/" + week;
						bw.write(yearWeek + sep);
					}
				} else {
					// first, the weeks in the year that defines as from year
					for (int week = fromWeek; week <= ABSUtil.getWeeksInYear(fromYear); week++) {
						yearWeek = fromYear + "/" + week;
						bw.write(yearWeek + sep);
					}
					
					// second, the weeks up until end_year_week
					for (int week = 1; week <= toWeek; week++) {
						yearWeek = toYear + "/" + week;
						bw.write(yearWeek + sep);
					}
				}

				bw.write("\n");

				while(it.hasNext()) {
					dto = (DTOWeekExport)it.next();
					
					// Each ID is resolved through the lookup maps returned with the data, and
					// bill-to and deliver-to customers share the same map.
					DTOCodeDesc	dtoBu		= (DTOCodeDesc)bus.get(dto.getBuID());
					DTOCodeDesc dtoBillTo	= (DTOCodeDesc)custs.get(dto.getBillToCustID());
					DTOCodeDesc dtoDellTo	= (DTOCodeDesc)custs.get(dto.getDelToCustID());
					DTOCodeDesc	dtoActivity	= (DTOCodeDesc)activities.get(dto.getActivityID());
					DTOCodeDesc dtoProdGr	= (DTOCodeDesc)productGroups.get(dto.getProductGroupID());
					DTOCodeDesc	dtoInLnType	= (DTOCodeDesc)invoiceLineTypes.get(dto.getInvoiceLineTypeID());
					DTOCodeDesc	dtoTurnoverGr	= (DTOCodeDesc)turnoverGroups.get(dto.getTurnoverGroupID());
					
					bw.write(
							safeText(dtoBu.getCode()) + sep + safeText(dtoBu.getDescription()) + sep + 
							safeText(dtoBillTo.getCode()) + sep + 
							safeText(dtoDellTo.getCode()) + sep + 
							safeText(dtoDellTo.getDescription()) + sep + 
							
							
							safeText(invoiceFreqs.get(dto.getInvoiceFreqID())) + sep +
							
							safeText(dtoActivity.getCode()) + sep + 
							safeText(dtoActivity.getDescription()) + sep +
							safeText(dtoProdGr.getCode()) + sep +
							safeText(dtoProdGr.getDescription()) + sep +
							safeText(dtoTurnoverGr.getCode()) + sep +
							safeText(dto.getCode()) + sep + 
							safeText(dto.getDescription()) + sep + 
							safeText(dtoInLnType.getCode()) + sep +
							safeText(dtoInLnType.getDescription()) + sep +
							
							amount(dto.getActualPrice(), dto.getDecimals()) + sep
							);
					
					yearWeek = "";
					
					// writes the pieces and turnover for each selected week
					if (fromYear == toYear) {
						for (int week = fromWeek; week <= toWeek; week++) {
							yearWeek			= fromYear + "/" + week;
							bw.write(writePiecesAndTurnover(dto, yearWeek));
						}
					} else {
						// first, the weeks in the year that defines as from year
						for (int week = fromWeek; week <= ABSUtil.getWeeksInYear(fromYear); week++) {
							yearWeek			= fromYear + "/" + week;
							bw.write(writePiecesAndTurnover(dto, yearWeek));
						}
						
						// second, the weeks up until end_year_week
						for (int week = 1; week <= toWeek; week++) {
							yearWeek			= toYear + "/" + week;
							bw.write(writePiecesAndTurnover(dto, yearWeek));
						}
					}
					
					bw.write("\n");
				}
			} finally {
				// The writers are closed outermost first, in the finally block, so the file is
				// released even when writing fails.
				if (bw != null) {
					bw.close();
				}
	
				if (osw != null) {
					osw.close();
				}
	
				if (fos != null) {
					fos.close();
				}
			}
		}

		/**
		 * Returns two cells, pieces and then turnover, for one week. A week missing from either
		 * map is written as 0. Pieces get 2 decimals when the invoice line type ID is 3 or 4, and
		 * 0 otherwise. Turnover always uses the record's own decimals. For example, 1.5 pieces on
		 * line type 3 become 1.50, but on line type 1 they become 2.
		 */
		private String writePiecesAndTurnover(DTOWeekExport dto, String yearWeek) {
			int			decimalsForKG			= 2;
			Double		piecesPerWeek			= (Double)dto.getPiecesWeekSelection().get(yearWeek);
			
			if (piecesPerWeek == null) {
				piecesPerWeek	= new Double(0.0D);
			}
			
			Double		turnoverPerWeek			= (Double)dto.getTurnoverWeekSelection().get(yearWeek);
			
			if (turnoverPerWeek == null) {
				turnoverPerWeek	= new Double(0.0D);
			}
			
			if (dto.getInvoiceLineTypeID() == 3L || dto.getInvoiceLineTypeID() == 4L) {
				// we need to force 2 dec positions for kg, since the number of pieces are in kg (and for lm for the same motive)
				return amount(piecesPerWeek.doubleValue(), decimalsForKG) + sep + amount(turnoverPerWeek.doubleValue(), dto.getDecimals()) + sep;
			}

			return amount(piecesPerWeek.doubleValue(), 0) + sep + amount(turnoverPerWeek.doubleValue(), dto.getDecimals()) + sep;
		}
				
		public MyThread(ArrayList allBUs, long minCustomerNr, long maxCustomerNr, int fromYear, int fromWeek, int toYear, int toWeek, String fileName) throws RemoteException {
			super();

			// As a daemon thread, it does not keep the JVM alive if the application exits while an
			// export is running.
			this.setDaemon(true);
			
			this.minCustomerNr 		= minCustomerNr;
			this.maxCustomerNr 		= maxCustomerNr;
			this.allBUs				= allBUs;
			this.fromYear			= fromYear;
			this.fromWeek			= fromWeek;
			this.toYear				= toYear;
			this.toWeek				= toWeek;
			this.fileName 			= fileName;
			
			progressDlg = new JGenerationProgress(res.getString("titlelExportWeekStatistics"), false, true, true);
			progressDlg.setSize(800, 400);
			progressDlg.setVisible(true);
			
			// The callback object is named after this thread's hash code and is shared by the
			// progress dialog and the CallbackThread. The same object is passed to the server call
			// in run.
			CallbackObject callbackObj	= new CallbackObject("" + hashCode());
			progressDlg.setCallbackObject(callbackObj);
			
			CallbackThread callbackThread	= new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}
		
		public void processFinished() {
		}
		
		public void processStarted() {
		}
		
		@Override
		public void run() {
			// The bar has two units, one after fetching and one after writing the file. A
			// cancellation ends the process normally, and any other failure closes the dialog
			// before the exception is reported.
			try {
				progressDlg.startProcess();
				progressDlg.setNoOfUnitsBar(2);
				
				data = ProxyAppServer.getInstance().getBillingMgr().getRecordsForExportWeekStatisticsPerWeek(progressDlg.getCallbackObject(), allBUs, minCustomerNr, maxCustomerNr, fromWeek, fromYear, toWeek, toYear);
				progressDlg.incrementBar();

				exportData(data);
				progressDlg.incrementBar();
				
				progressDlg.endProcess();
			} catch (ProcessCancelledException pce) {
				try {
					progressDlg.endProcess();
				} catch (Exception e) {
					progressDlg.dispose();
				}
			} catch (Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handle(ex);
			}
		}
	}
}
