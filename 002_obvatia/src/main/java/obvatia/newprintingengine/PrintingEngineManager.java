package obvatia.newprintingengine;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.reportserver.IReportServer;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.SwingUtilities;

/**
 * Prints, previews and exports reports through the report server. Exports are asked for over
 * RMI (the server's "ReportServer" binding) and written by the server into the export folder;
 * print and preview render the report through the server's report listener (HTTP). Where and
 * whether a report is printed or previewed comes from the workstation's print configurations.
 */
public class PrintingEngineManager {

	/** Print without asking for the printer; other modes show the print dialog first. */
	private static final int PRINT_WITHOUT_DIALOG = 2;

	private static PrintingEngineManager instance;

	private String reportServerName = "localhost";
	private int reportServerRMIport = 2004;
	private int reportServerHTTPport = 9000;
	private String propertyFileName;
	private String charsetUsedForEncoding = "UTF-8";
	private String workstationCode;
	private String workstationServerDescription;
	private IReportServer reportServer;

	private final Set<AbstractPrintBatch> batchesInProgress = new LinkedHashSet<AbstractPrintBatch>();
	private final HashMap<Integer, ArrayList<String>> openedReports = new HashMap<Integer, ArrayList<String>>();
	private final AtomicInteger jobNumber = new AtomicInteger();

	public static synchronized PrintingEngineManager getInstance() {
		if (instance == null) {
			instance = new PrintingEngineManager();
		}
		return instance;
	}

	public void setReportServerName(String reportServerName) {
		this.reportServerName = reportServerName;
	}

	public void setReportServerRMIport(int reportServerRMIport) {
		this.reportServerRMIport = reportServerRMIport;
	}

	/**
	 * Takes the report server's host, RMI port and listener port from a properties file
	 * (NSReportServerHost, NSReportServerRMIPort, NSReportServerHTTPPort).
	 */
	public void setReportServerRMIport(String propertyFileName) throws IOException {
		this.propertyFileName = propertyFileName;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(propertyFileName)) {
			props.load(in);
		}
		reportServerName = props.getProperty("NSReportServerHost", reportServerName).trim();
		reportServerRMIport = Integer.parseInt(props.getProperty("NSReportServerRMIPort", "" + reportServerRMIport).trim());
		reportServerHTTPport = Integer.parseInt(props.getProperty("NSReportServerHTTPPort", "" + reportServerHTTPport).trim());
	}

	/** Reads the report server's settings again from the properties file given last. */
	public void readSystemSettings() throws IOException {
		if (propertyFileName == null) {
			throw new IOException("No settings file for the report server");
		}
		setReportServerRMIport(propertyFileName);
	}

	/** The charset in which the values of a request to the report listener are encoded. */
	public void setCharsetUsedForEcoding(String charset) {
		this.charsetUsedForEncoding = charset;
	}

	/** The workstation named in the server's log for requests that name none. */
	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	/** The application server (host:port) named in the log when no workstation is known. */
	public void setWorkstationServerDescription(String workstationServerDescription) {
		this.workstationServerDescription = workstationServerDescription;
	}

	public synchronized void connectReportServer() throws ServerArchipelException {
		try {
			IReportServer server = (IReportServer) Naming.lookup("rmi://" + reportServerName + ":" + reportServerRMIport + "/ReportServer");
			server.testPing();
			reportServer = server;
		} catch (Exception e) {
			throw new ServerArchipelException("Cannot connect to the report server " + reportServerName + ": " + e.getMessage(), e.toString());
		}
	}

	public synchronized void disconnectReportServer() {
		reportServer = null;
	}

	private synchronized IReportServer getReportServer() throws Exception {
		if (reportServer == null) {
			connectReportServer();
		}
		return reportServer;
	}

	private String workstation(String workstation) {
		if (workstation != null) {
			return workstation;
		}
		return workstationCode != null ? workstationCode : workstationServerDescription;
	}

	/**
	 * Has the report server export the report as PDF into the report's export path; for
	 * DocuWare the file is named after the document number only. Returns the exported file, or
	 * null when nothing was exported.
	 */
	public String exportReportOnServer(ReportEngineNew ren, String workstation, boolean docuWare) throws ServerArchipelException {
		try {
			return track(ren, () -> getReportServer().exportReport(ren.getRequestProperties(), workstation(workstation), ren.getPdfExportPath(), docuWare));
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			throw new ServerArchipelException("Export of report " + ren.getReportFileName() + " failed: " + e.getMessage(), e.toString());
		}
	}

	/**
	 * Has the report server export the report in the given format ("PDF", or "PS3" for
	 * PostScript level 3) in the locale given, with the further request properties given, and
	 * the export type of the server (0 a folder per customer, 1 named by the document number,
	 * 2 named by the report's file name for export, 3 like 0 with the delivery customer first).
	 * Returns the exported file and its page count, or an empty list when nothing was exported.
	 */
	public ArrayList exportReportOnServerAndReturnPageCount(ReportEngineNew ren, String workstation, Locale locale,
			String format, Properties additionalProperties, int exportType) throws Exception {
		Properties props = ren.getRequestProperties();
		if (locale != null) {
			props.setProperty("locale", locale.getLanguage());
			props.setProperty("localecountry", locale.getCountry());
		}
		if (additionalProperties != null) {
			props.putAll(additionalProperties);
		}
		return track(ren, () -> {
			if ("PS3".equalsIgnoreCase(format)) {
				String file = getReportServer().exportReportToPostscript3(props, workstation(workstation), ren.getPdfExportPath());
				return file == null ? new ArrayList() : new ArrayList(Arrays.asList(file));
			}
			return getReportServer().exportReportOnServerAndReturnPageCount(props, workstation(workstation), ren.getPdfExportPath(), exportType);
		});
	}

	private interface Job<T> {
		T run() throws Exception;
	}

	/** Lists the report as open while the job runs. */
	private <T> T track(ReportEngineNew ren, Job<T> job) throws Exception {
		Integer number = jobNumber.incrementAndGet();
		synchronized (openedReports) {
			openedReports.put(number, new ArrayList<String>(Arrays.asList(ren.getReportFileName())));
		}
		try {
			return job.run();
		} finally {
			synchronized (openedReports) {
				openedReports.remove(number);
			}
		}
	}

	/** The reports being printed, previewed or exported now, by job. */
	public HashMap<Integer, ArrayList<String>> getOpenedReports() {
		synchronized (openedReports) {
			return new HashMap<Integer, ArrayList<String>>(openedReports);
		}
	}

	/** Renders the report through the report server's listener. */
	private String render(ReportEngineNew ren) throws Exception {
		Properties props = ren.getRequestProperties();
		props.setProperty("cmd", "get_pg");
		props.setProperty("page", "1");
		props.setProperty("workstation", String.valueOf(workstation(null)));
		props.setProperty("locale", Locale.getDefault().getLanguage());
		props.setProperty("localecountry", Locale.getDefault().getCountry());
		StringBuilder query = new StringBuilder();
		for (String name : props.stringPropertyNames()) {
			query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(name, charsetUsedForEncoding)).append('=')
					.append(URLEncoder.encode(props.getProperty(name), charsetUsedForEncoding));
		}
		return track(ren, () -> {
			HttpURLConnection con = (HttpURLConnection) new URL("http://" + reportServerName + ":" + reportServerHTTPport + "/" + query).openConnection();
			boolean ok = con.getResponseCode() == HttpURLConnection.HTTP_OK;
			try (InputStream in = ok ? con.getInputStream() : con.getErrorStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (in != null) {
					in.transferTo(out);
				}
				String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
				if (!ok) {
					throw new IOException("Report " + ren.getReportFileName() + ": " + body);
				}
				return body;
			}
		});
	}

	public void printPreview(ReportEngineNew ren) throws Exception {
		String document = render(ren);
		SwingUtilities.invokeLater(() -> JReportPreviewFrameNew.getInstance().showReport(ren.getReportFileName(), document));
	}

	public void print(ReportEngineNew ren) throws Exception {
		print(ren, 0);
	}

	/**
	 * Prints the report on its printer (the default printer when it names none), as often as its
	 * copies say; mode 2 prints without the print dialog. A report of a one-job batch is kept for
	 * the batch's print job.
	 */
	public void print(ReportEngineNew ren, int printMode) throws Exception {
		String document = render(ren);
		if (ren.getPrintBatch() instanceof OnePrintJobBatch) {
			((OnePrintJobBatch) ren.getPrintBatch()).addDocument(document);
			return;
		}
		printDocuments(Arrays.asList(document), ren.getPrinterName(), ren.getNoOfCopies(), printMode != PRINT_WITHOUT_DIALOG);
	}

	private void printDocuments(List<String> documents, String printerName, int copies, boolean withDialog) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String document : documents) {
			lines.addAll(Arrays.asList(document.split("\n")));
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		if (printerName != null) {
			for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
				if (service.getName().equalsIgnoreCase(printerName)) {
					job.setPrintService(service);
				}
			}
		}
		job.setCopies(Math.max(1, copies));
		job.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat pf, int page) {
				int lineHeight = 12;
				int perPage = Math.max(1, (int) (pf.getImageableHeight() / lineHeight));
				if (page * perPage >= lines.size()) {
					return NO_SUCH_PAGE;
				}
				g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
				for (int i = 0; i < perPage && page * perPage + i < lines.size(); i++) {
					g.drawString(lines.get(page * perPage + i), (int) pf.getImageableX(), (int) pf.getImageableY() + (i + 1) * lineHeight);
				}
				return PAGE_EXISTS;
			}
		});
		if (!withDialog || job.printDialog()) {
			job.print();
		}
	}

	/** The workstation's print configuration for the report in the dialog, or null. */
	public FormPrintConfiguration hasPrintConfiguration(String dialogCode, String reportName, Workstation ws) {
		return findConfiguration(dialogCode, reportName, ws);
	}

	private static FormPrintConfiguration findConfiguration(String dialogCode, String reportName, Workstation ws) {
		if (ws == null || ws.getFormPrintConfigurations() == null) {
			return null;
		}
		for (FormPrintConfiguration fpc : ws.getFormPrintConfigurations()) {
			if (fpc.getPredefinedReportSettings() != null && fpc.getPredefinedReportSettings().getDialogs() != null
					&& (dialogCode == null || dialogCode.equalsIgnoreCase(fpc.getPredefinedReportSettings().getDialogs().getCode()))
					&& (reportName == null || reportName.equalsIgnoreCase(fpc.getPredefinedReportSettings().getRptFileName()))) {
				return fpc;
			}
		}
		return null;
	}

	private static String printerName(FormPrintConfiguration fpc) {
		if (fpc.getLocalPrinter() != null) {
			return fpc.getLocalPrinter().getPrinterName();
		}
		return fpc.getPrinter() != null ? fpc.getPrinter().getName() : null;
	}

	/** The printer configured for the report in the dialog, or null. */
	public static String getPrinterNameForReport(String dialogCode, String reportName, Workstation ws) {
		FormPrintConfiguration fpc = findConfiguration(dialogCode, reportName, ws);
		return fpc == null ? null : printerName(fpc);
	}

	/**
	 * Gives the report the printer and copies configured for it, found by the dialog or report
	 * name given.
	 */
	public void setPrintConfiguration(ReportEngineNew ren, String dialogOrReportName, Workstation ws) {
		FormPrintConfiguration fpc = findConfiguration(dialogOrReportName, ren.getReportFileName(), ws);
		if (fpc == null) {
			fpc = findConfiguration(null, dialogOrReportName, ws);
		}
		applyConfiguration(ren, fpc);
	}

	private static void applyConfiguration(ReportEngineNew ren, FormPrintConfiguration fpc) {
		if (fpc != null) {
			ren.setPrinterName(printerName(fpc));
			if (fpc.getNumberOfCopies() > 0) {
				ren.setNoOfCopies(fpc.getNumberOfCopies());
			}
		}
	}

	/**
	 * Prints or previews the report as the workstation's configuration for it in the dialog says;
	 * without a configuration the preview flag given decides. Copies above 0 replace the
	 * configured number.
	 */
	public void doPrintConfigured(ReportEngineNew ren, String reportName, int printMode, String dialogCode,
			boolean preview, int copies, Workstation ws) throws Exception {
		FormPrintConfiguration fpc = findConfiguration(dialogCode, reportName != null ? reportName : ren.getReportFileName(), ws);
		applyConfiguration(ren, fpc);
		if (copies > 0) {
			ren.setNoOfCopies(copies);
		}
		if (fpc != null ? fpc.isPreview() : preview) {
			printPreview(ren);
		} else {
			print(ren, printMode);
		}
	}

	public String getDefaultPrinterName() {
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		return service == null ? null : service.getName();
	}

	public AbstractPrintBatch startBatch(Collection<String> printers) {
		AbstractPrintBatch batch = new AbstractPrintBatch(printers) {
		};
		synchronized (batchesInProgress) {
			batchesInProgress.add(batch);
		}
		return batch;
	}

	public OnePrintJobBatch startOnePrintJobBatch(String printerName, String dialogCode) {
		OnePrintJobBatch batch = new OnePrintJobBatch(printerName, dialogCode);
		synchronized (batchesInProgress) {
			batchesInProgress.add(batch);
		}
		return batch;
	}

	public void endBatch(AbstractPrintBatch batch) {
		synchronized (batchesInProgress) {
			batchesInProgress.remove(batch);
		}
	}

	/** The number of batches started and not ended yet. */
	public int getBatchedInProgress() {
		synchronized (batchesInProgress) {
			return batchesInProgress.size();
		}
	}

	/** Prints the reports collected by the batch as one print job on its printer. */
	public void printReportsInOnePrintJob(OnePrintJobBatch batch) throws Exception {
		if (!batch.getDocuments().isEmpty()) {
			printDocuments(batch.getDocuments(), batch.getPrinterName(), 1, false);
			batch.getDocuments().clear();
		}
	}
}
