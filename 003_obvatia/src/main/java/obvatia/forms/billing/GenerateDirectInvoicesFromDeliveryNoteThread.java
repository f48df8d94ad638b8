/*
 * Creates direct EU invoices for a list of delivery notes on a worker thread under a progress
 * dialog, then prints or emails each resulting invoice. The constructor shows the dialog,
 * registers this object and the optional outer listener on it, and starts a CallbackThread for
 * progress. run() discards the server result. processFinished instead asks the server again for
 * the invoices belonging to the same notes. A JDeliveryNote listener is not called through
 * processFinished here and receives the invoice list afterwards.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNote;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.delivery.JDeliveryNote;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class GenerateDirectInvoicesFromDeliveryNoteThread extends Thread implements ABSProcessListener {

	private ArrayList notes;

	private boolean forAll;

	private Date date;

	private Frame f;

	private JGenerationProgress progressDlg;

	private boolean printed = false;

	private ABSProcessListener processListener;

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

	private String calledFromDialog;

	private long debtorID;

	private int tabNr;

	public GenerateDirectInvoicesFromDeliveryNoteThread(ABSProcessListener processListener,
			Frame f, ArrayList notes, boolean forAll, Date date,
			String calledFromDialog, long debtorID) throws RemoteException {
		// Short form that passes tabNr -1 and previewAppendix false.
		this(processListener, f, notes, forAll, date, calledFromDialog, -1, debtorID, false);
	}

	/**
	 * When false, appendixes are dropped before printing; the value is also handed to the
	 * non-email print call.
	 */
	private boolean defaultPreviewAppendix;

	public GenerateDirectInvoicesFromDeliveryNoteThread(ABSProcessListener processListener,
			Frame f, ArrayList notes, boolean forAll, Date date,
			String calledFromDialog, int tabNr, long debtorID, boolean previewAppendix) throws RemoteException {
		defaultPreviewAppendix = previewAppendix;
		progressDlg = new JGenerationProgress(res.getString("titleGenerateDirectInvoices"), false,
				true, true);
		progressDlg.setSize(600, 300);
		progressDlg.setVisible(true);
		printed = false;
		progressDlg.addABSProcessListener(this);
		progressDlg.setCreateFinishedThread(true);
		if (processListener != null) {
			progressDlg.addABSProcessListener(processListener);
		}
		this.notes = notes;
		this.forAll = forAll;
		this.date = date;
		this.f = f;
		this.processListener = processListener;
		this.calledFromDialog = calledFromDialog;
		this.debtorID = debtorID;
		this.tabNr = tabNr;

		CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
		progressDlg.setCallbackObject(callbackObj);
		CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
		callbackThread.start();
	}

	public void processFinished() {
		if (!printed && progressDlg.getProcessedObjects().size() != 0) {
			printed = true;
		}
		// A JDeliveryNote listener is skipped here and gets the invoices after printing instead.
		if (this.processListener != null && !(this.processListener instanceof JDeliveryNote)) {
			this.processListener.processFinished();
		}
		ArrayList<InvoiceHeader> invoices = doPrintInvoicesEU(notes);

		// The list handed over may be null when the export path lookup failed, notes were null, or
		// the no-invoices warning was shown.
		if (this.processListener instanceof JDeliveryNote) {
			((JDeliveryNote) this.processListener).setInvoiceHeaderShortCut(invoices);
		}

	}

	public void processStarted() {
		if (this.processListener != null) {
			this.processListener.processStarted();
		}
	}

	public void run() {
		try {
			// The return value is not kept; doPrintInvoicesEU fetches the invoices for the same
			// notes later.
			ProxyAppServer.getInstance().getBillingMgr()
					.generateDirectEUInvoicesForDeliveryNotes(progressDlg.getCallbackObject(),
							forAll, ABSSettings.getCurrentBusinessUnit(), notes,
							ABSUtil.fromDateToLong(date), calledFromDialog, tabNr, debtorID);
		} catch (ProcessCancelledException e) {

			// ///Don't do anything
		} catch (Exception ex) {
			progressDlg.dispose();
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generateInv_"));
		}
	}

	/**
	 * The PDF export path is read first, for the current unit's plant; if that fails, the error is
	 * handled and nothing is printed.
	 */
	private ArrayList<InvoiceHeader> doPrintInvoicesEU(ArrayList deliveryNotes) {
		String pdfExportPath = null;
		try {
			pdfExportPath = (String) ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return null;
		}
		ArrayList<InvoiceHeader> invoices = new ArrayList<InvoiceHeader>();

		if (deliveryNotes == null)
			return null;
		try {
			invoices = ProxyAppServer.getInstance().getBillingMgr()
					.getInvoicesToPrintForDeliveryNotes(deliveryNotes);

			// Warns only when no invoices exist but at least one note has lines. For example, two
			// notes with 0 lines and no invoices give no warning.
			if ((invoices == null || invoices.size() == 0) && !noLinesInDeliveryNotes(deliveryNotes)) {
				JOptionPane.showMessageDialog(f, res.getString("msgThere_are_no_Invoices"), res
						.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return null;
			}
			Iterator it = invoices.iterator();
			ReportEngineNew ren = null;
			while (it.hasNext()) {
				InvoiceHeader ih = (InvoiceHeader) it.next();
				// Each header is reloaded by ID with its export data, which supplies the debtor
				// billing info read below.
				ih = (InvoiceHeader) ProxyAppServer.getInstance().getBillingMgr()
						.getInvoiceInfoForExport(new InvoiceHeader(ih.getID()));

				boolean sendDirectInvoiceByEmail = false;
				// The email flag is consulted only when getSendInvoiceBy() is above 0; otherwise
				// the invoice takes the print path.
				if (ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() > 0)
					sendDirectInvoiceByEmail = ih.getDebtor().getCustomerBillingInfo()
							.isSendDirectInvoiceByEmail();

				// A fresh report engine is created for every invoice.
				ren = new ReportEngineNew(null);

				ArrayList appendixes = ProxyAppServer.getInstance().getBillingMgr()
						.getAppendixesToPrintForInvoice(ih.getID(), false, false, true);
				if (!defaultPreviewAppendix)
					appendixes = null;

				// The email path passes the PDF export path to the print call and then writes an
				// EMAILSTATUS value on this invoice's header row.
				if (sendDirectInvoiceByEmail) {
					new PrintInvoiceReportNew(calledFromDialog, false)
							.printDirectInvoiceEURptWithAppendixes(ren, true, ih, true,
									appendixes, -1, pdfExportPath);

					ProxyAppServer.getInstance().getBillingMgr()
							.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), 1, 4);

				} else
					new PrintInvoiceReportNew(calledFromDialog, false)
							.printDirectInvoiceEURptWithAppendixes(ren, ih, true, appendixes, -1, defaultPreviewAppendix);

			}
		} catch (Exception e) {
			// Any failure in the loop shows a dialog with an empty message, and the invoices
			// loaded so far are still returned.
			ExceptionHandler.handleWithDialog(e, "");
		}
		return invoices;
	}

	/**
	 * Returns true for a null or empty list or when no note has lines, and false at the first note
	 * that has any.
	 */
	private boolean noLinesInDeliveryNotes(ArrayList deliveryNotes) {
		if (deliveryNotes == null || deliveryNotes.size() == 0)
			return true;

		Iterator it = deliveryNotes.iterator();
		boolean bool = true;
		while (it.hasNext()) {
			PackingNote dn = (PackingNote) it.next();
			if (dn.getAllPackingNoteLines() != null && dn.getAllPackingNoteLines().size() > 0) {
				return false;
			}
		}
		return bool;

	}

}
