/*
 * Lets the user generate packing notes for a list of route controls and, if asked, print them. The
 * constructor fills the date, deadline and route fields from the routes. actionOk builds MyThread,
 * whose constructor opens the progress dialog and starts a callback thread for it; its run then
 * calls doGenerate, which makes one server call per route. When the dialog reports the end,
 * MyThread.processFinished prints the processed packing notes through printReport and then
 * notifies the form's listener. The shared progressDlg field links these steps, so MyThread must
 * be built before doGenerate runs. printSalesNotes and printTruckLoadReport reuse printReport for
 * callers that only print.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.bl.garment.PickList;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Generates the put-up documents (packing notes) of the selected route controls and prints them;
 * its print helpers also reprint sales notes and truck load lists for other forms.
 */
public class GeneratePutUpDocumentsForm extends ABSSelectionDialog {

	private ABSResourceBundle res;
	private JLabel lblSelectedRoutes;
	private JABSRedisplayField txtSelectedRoutes;
	private JLabel lblDeliveryDate;
	private JABSDateField dfDeliveryDate;
	private JABSRedisplayDate txtRedisplayDeliveryDate;
	private JLabel lblProductionDate;
	private JABSDateField dfProductionDate;
	private JABSRedisplayDate txtRedisplayProductionDate;
	private JLabel lblDeadline;
	private JABSTimeField txtDeadline;
	private JCheckBox cbSkipDepartments;
	private JCheckBox cbStdDelOnly;
	private JCheckBox cbPrint;

	/**
	 * Route controls, used here only for their IDs, since each is reloaded from the server before
	 * use; null or empty makes actionOk refuse.
	 */
	private ArrayList routes;
	private ABSProcessListener processListener;
	/**
	 * Set by the MyThread constructor, then read by doGenerate for its callback object and by
	 * processFinished for the results; null until the first accepted OK.
	 */
	private JGenerationProgress progressDlg;

	public GeneratePutUpDocumentsForm(Frame f, ArrayList routes, ABSProcessListener processListener) throws Exception {
		this(f, false, routes, processListener);
	}

	/**
	 * @param showImmediately whether the dialog opens at once
	 * @param routes the selected route controls; null for a form used only to print
	 * @param processListener told when the generation has finished, may be null
	 */
	public GeneratePutUpDocumentsForm(Frame f, boolean showImmediately, ArrayList routes, ABSProcessListener processListener)
			throws Exception {
		super(f, showImmediately);
		this.routes = routes;
		this.processListener = processListener;
		// Uses res and the controls, which must already have been created by initializeMainPanel;
		// these fields have no initializers, so values set during the superclass constructor are
		// kept.
		setTitle(res.getString("titleGenerate_Put_Up_Documents"));
		// Fills the routes text, the dates, the deadline and the skip-departments box from the
		// selected routes.
		GeneratePutUpDocumentsManager.fillRouteInformation(ProxyAppServer.getInstance(), routes, txtSelectedRoutes, res,
				dfDeliveryDate, dfProductionDate, txtDeadline, txtRedisplayDeliveryDate, txtRedisplayProductionDate,
				cbSkipDepartments);
	}

	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("GeneratePutUpDocuments_Res");
		lblSelectedRoutes = new JLabel(res.getString("lblSelectedRoutes_Text"));
		txtSelectedRoutes = new JABSRedisplayField();
		lblDeliveryDate = new JLabel(res.getString("lblDeliveryDate_Text"));
		dfDeliveryDate = new JABSDateField();
		txtRedisplayDeliveryDate = new JABSRedisplayDate();
		txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);
		lblProductionDate = new JLabel(res.getString("lblProductionDate_Text"));
		dfProductionDate = new JABSDateField();
		txtRedisplayProductionDate = new JABSRedisplayDate();
		txtRedisplayProductionDate.setRedisplayFor(dfProductionDate);
		lblDeadline = new JLabel(res.getString("lblPackingDeadline_Text"));
		txtDeadline = new JABSTimeField();
		cbSkipDepartments = new JCheckBox(res.getString("cbSkipDepartments_Text"));
		cbStdDelOnly = new JCheckBox(res.getString("cbStdDelOnly_Text"));
		cbPrint = new JCheckBox(res.getString("cbPrint_Text"));
		// Printing is on by default; processFinished reads the box when the generation ends, not
		// when OK is pressed.
		cbPrint.setSelected(true);

		mainPanel.addComponent(lblSelectedRoutes, 1, 1);
		mainPanel.addComponent(txtSelectedRoutes, 1, 2, 2, 1);
		mainPanel.addComponent(lblDeliveryDate, 2, 1);
		mainPanel.addComponent(dfDeliveryDate, 2, 2);
		mainPanel.addComponent(txtRedisplayDeliveryDate, 2, 3);
		mainPanel.addComponent(lblProductionDate, 3, 1);
		mainPanel.addComponent(dfProductionDate, 3, 2);
		mainPanel.addComponent(txtRedisplayProductionDate, 3, 3);
		mainPanel.addComponent(lblDeadline, 4, 1);
		mainPanel.addComponent(txtDeadline, 4, 2);
		mainPanel.addComponent(cbSkipDepartments, 5, 2, 2, 1);
		mainPanel.addComponent(cbStdDelOnly, 6, 2, 2, 1);
		mainPanel.addComponent(cbPrint, 7, 2, 2, 1);
	}

	/**
	 * Without routes there is nothing to generate. The generation runs in a thread with a progress
	 * dialog; the dialog closes at once.
	 */
	public boolean actionOk() {
		if (routes == null || routes.isEmpty()) {
			JOptionPane.showMessageDialog(this, res.getString("msgNoRoutes"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// The MyThread constructor opens the progress dialog on this thread before the work
			// starts on the new one, so a failure there is caught here, while errors of the
			// generation itself are handled in run.
			new MyThread().start();
			return true;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return false;
		}
	}

	/**
	 * Generates the packing notes of each route control: on its driving date (or the date entered
	 * for a single route), for the route's own depot and route number.
	 */
	private void doGenerate() throws Exception {
		// The entered dates and deadline apply only when exactly one route is selected; with two
		// routes, for example, each uses its own driving date and packing deadline and the fields
		// are ignored.
		boolean single = routes.size() == 1;
		for (Iterator it = routes.iterator(); it.hasNext();) {
			RouteControl rc = (RouteControl) it.next();
			// Reloads the route control by ID, so its driving date, deadline and route come from
			// the server's current data.
			rc = ProxyAppServer.getInstance().getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
			Date deliveryDate = single && dfDeliveryDate.getSQLDate() != null ? dfDeliveryDate.getSQLDate() : rc.getDrivingDate();
			// An empty production date follows the delivery date chosen on the line above,
			// including one the user entered.
			Date productionDate = single && dfProductionDate.getSQLDate() != null ? dfProductionDate.getSQLDate() : deliveryDate;
			// A route with no packing deadline passes 0 to the server below.
			Time deadline = single && txtDeadline.getTime() != null ? txtDeadline.getTime() : rc.getPackingDeadline();
			// Depot code and route number go in as both bounds of a range, so each call covers
			// just this route; a route without a depot passes null for both bounds.
			String depotCode = rc.getRoute().getDepot() != null ? rc.getRoute().getDepot().getCode() : null;
			int routeNumber = rc.getRoute().getRouteNumber();
			// If this call throws, the exception leaves the loop, so later routes get no call.
			ProxyAppServer.getInstance().getDeliveryMgr().generatePackingNotes(progressDlg.getCallbackObject(), 2, 1,
					ABSSettings.getCurrentBusinessUnit().getPlant().getID(), ABSSettings.getCurrentBusinessUnit().getID(),
					ABSUtil.fromDateToLong(deliveryDate), cbSkipDepartments.isSelected(), cbStdDelOnly.isSelected(), depotCode,
					depotCode, routeNumber, routeNumber, -1, -1, 0, 999999, -1, -1, null, null,
					ABSUtil.fromDateToLong(productionDate), deadline != null ? ABSUtil.fromTimeToLong(deadline) : 0, false,
					getDialogName(), -1, false, false);
		}
	}

	/** Prints the packing notes that the generation made. */
	private void printPackingNotes(ArrayList packNotes) {
		ArrayList ids = new ArrayList();
		for (Iterator it = packNotes.iterator(); it.hasNext();) {
			PackingNoteVO pnVO = PackingNoteVO.extractVO(it.next());
			// Entries that extractVO turns into null, or that have no positive note number, are
			// skipped; the report is keyed by note number, not by ID.
			if (pnVO != null && pnVO.getNoteNumber() > 0)
				ids.add(Long.valueOf(pnVO.getNoteNumber()));
		}
		printReport("Packingnote.rpt", ids);
	}

	/** Prints the sales notes with the given IDs. */
	public void printSalesNotes(ArrayList salesNoteIds) {
		printReport("SalesNote.rpt", salesNoteIds);
	}

	/** Prints the truck load list of the route controls of the pick lists. */
	public void printTruckLoadReport(ArrayList pickLists) {
		// Null pickLists gives an empty list, so nothing prints.
		ArrayList ids = new ArrayList();
		if (pickLists != null) {
			for (Iterator it = pickLists.iterator(); it.hasNext();) {
				PickList pickList = (PickList) it.next();
				// Pick lists without a route control are skipped; several pick lists of one route
				// control add its ID more than once.
				if (pickList.getRouteControl() != null)
					ids.add(Long.valueOf(pickList.getRouteControl().getID()));
			}
		}
		printReport("TruckLoadList.rpt", ids);
	}

	/**
	 * The IDs go to the report as report parameters of one run; the report prints as configured
	 * for this dialog. Nothing prints for no IDs.
	 */
	private void printReport(String reportName, ArrayList ids) {
		if (ids == null || ids.isEmpty())
			return;
		try {
			ReportEngineNew ren = new ReportEngineNew(reportName);
			ArrayList parameters = new ArrayList();
			for (Iterator it = ids.iterator(); it.hasNext();) {
				// Each ID must be a Number; any other element throws ClassCastException, which the
				// catch below reports, and then nothing prints.
				parameters.add(new ReportParam(((Number) it.next()).longValue()));
			}
			// The server stores the parameters and returns a run ID; the report gets only this run
			// ID, not the IDs themselves.
			long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			ren.setParameter("{?REPRINT}", "false");
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(getReportLanguage().getCode()));
			PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, getDialogName(), true, 0,
					ABSSettings.getWorkstationSettings());
		} catch (Exception ex) {
			// Failures are reported here and not rethrown, so processFinished still goes on to
			// notify its listener.
			ExceptionHandler.handle(ex);
		}
	}

	/** The user's language when descriptions are translated, else the plant's. */
	private Language getReportLanguage() throws Exception {
		Language language = ABSSettings.getCurrentLanguage().isTranslateDescription() ? ABSSettings.getCurrentLanguage()
				: ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		// Reloads the language by ID so its code comes from the server's current record.
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	}

	/**
	 * Runs the generation off the calling thread and listens to the progress dialog for its end.
	 */
	private class MyThread extends Thread implements ABSProcessListener {

		private boolean finished = false;

		MyThread() {
			// Built in the constructor, so on the thread that calls actionOk and before start;
			// doGenerate reads progressDlg, which would still be null if it were set in run.
			progressDlg = new JGenerationProgress(res.getString("titleGenerate_Put_Up_Documents"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			// The callback object is named from this thread's hash code; doGenerate passes it to
			// generatePackingNotes, and a CallbackThread is started with the dialog and this
			// object.
			CallbackObject callbackObj = new CallbackObject(hashCode() + "");
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		/** Prints once, when asked to, and tells the listener of the form. */
		public void processFinished() {
			// A second end notification does nothing, so the notes cannot be printed twice.
			if (finished)
				return;
			finished = true;
			// Prints only the objects the dialog collected as processed; with none, or with the
			// box unticked, only the listener is told.
			if (cbPrint.isSelected() && progressDlg.getProcessedObjects() != null && progressDlg.getProcessedObjects().size() > 0)
				printPackingNotes(progressDlg.getProcessedObjects());
			if (processListener != null)
				processListener.processFinished();
		}

		public void processStarted() {
		}

		public void run() {
			try {
				doGenerate();
			} catch (ProcessCancelledException pce) {
			} catch (Exception ex) {
				// On any other failure the progress dialog is closed before the error is shown.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_generate"));
			}
		}
	}
}
