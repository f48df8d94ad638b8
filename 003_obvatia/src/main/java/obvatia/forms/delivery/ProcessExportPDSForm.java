package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.billing.RouteStatusControlTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Dialog showing the chosen routes and driving date; its OK button starts the PDS export in a
 * background thread.
 */
public class ProcessExportPDSForm extends ABSSelectionDialog {

	ABSResourceBundle res;

	private JLabel lblRoute;
	private JABSRedisplayField rfRoute;

	private JLabel lblDrivingDate;
	private JABSRedisplayField rfDrivingDate;

	private ArrayList routeControlList;

	private RouteStatusControlTable rtsTable;

	public ProcessExportPDSForm() {
		this(MainFrame.getInstance(), null, null);
	}

	/**
	 * Konstruktor okna
	 * 
	 * @param f
	 *            - okno wywołujące - okno nadrzędne
	 */
	public ProcessExportPDSForm(Frame f, ArrayList routeControlList, RouteStatusControlTable rtsTable) {
		super(f);
		this.routeControlList = routeControlList;
		this.rtsTable = rtsTable;
		// res must already be loaded by initializeMainPanel, since the title and fillDefaults read
		// from it.
		setTitle(res.getString("title"));
		fillDefaults();
	}

	/**
	 * An empty or null list leaves both fields blank.
	 */
	private void fillDefaults() {
		if (routeControlList == null || routeControlList.size() == 0)
			return;
		// For several routes the route field shows the "multiple" text. The date is shown only if
		// every driving date equals the first one; one mismatch stops the scan.
		if (routeControlList.size() > 1) { // wiele
			rfRoute.setText(res.getString("txtMultiple"));
			Iterator it = routeControlList.iterator();
			RouteControl rc = (RouteControl) it.next();
			java.sql.Date drivingDate = rc.getDrivingDate();
			boolean same = true;
			while (it.hasNext()) {
				rc = (RouteControl) it.next();
				if (ABSUtil.compareSQLDates(drivingDate, rc.getDrivingDate()) != 0) {
					same = false;
					break;
				}
			}
			if (same)
				rfDrivingDate.setText(String.valueOf(drivingDate));
			else
				rfDrivingDate.setText(res.getString("txtMultiple"));
			return;
		} else if (routeControlList.size() == 1) { // pojedyncza
			// A single route is reloaded from the server first. If the load fails, the route
			// object passed in is shown instead.
			RouteControl rc = (RouteControl) routeControlList.get(0);
			try {
				rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			rfRoute.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
			rfDrivingDate.setText(String.valueOf(rc.getDrivingDate()));
		}

	}

	/**
	 * Inicjalizacja głównej części okna np. pola edytowalne
	 * 
	 * @throws Exception
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		// wczytanie zasobów do mapy - zasoby w zależności od komputera mogą być inne np. dla innych języków
		res = ABSResourceBundle.getBundle("ProcessExportPDSForm_Res");

		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute"));
		rfRoute = new JABSRedisplayField();
		rfRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblDrivingDate = new JLabel();
		lblDrivingDate.setText(res.getString("lblDrivingDate"));
		rfDrivingDate = new JABSRedisplayField();
		rfDrivingDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// utworzenie panelu, gdzie umieszczone zostaną pola i do niego dołączony zostanie panel z tytułem okna
		// umieszczony w absSelectionDialog
		mainPanel = new ABSGridBagPanel();
		int line = 1;
		mainPanel.addComponent(lblRoute, line, 1);
		// line++ moves the next label and field to the following row.
		mainPanel.addComponent(rfRoute, line++, 2, 2, 1);
		mainPanel.addComponent(lblDrivingDate, line, 1);
		mainPanel.addComponent(rfDrivingDate, line++, 2, 1, 1);

		btnOk.setText(res.getString("btnExport_Text"));
	}

	/**
	 * Returns true as soon as the thread starts; the export keeps running after the dialog closes.
	 */
	@Override
	public boolean actionOk() {
		try {
			new MyThread(routeControlList).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}

	/**
	 * Wątek eksportu PDS
	 */
	private class MyThread extends Thread implements ABSProcessListener {
		/**
		 * The progress dialog and its callback thread are created in the constructor, on the
		 * calling thread, before run starts.
		 */
		JGenerationProgress progressDlg;
		ArrayList routeControlList;

		MyThread(ArrayList routeControlList) throws RemoteException {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessExportPDSForm_Res");
			this.routeControlList = routeControlList;

			// utworzenie okna
			progressDlg = new JGenerationProgress(res.getString("title"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			// utworzenie obiektu CallbackObject, który umożliwia komunikację pomiędzy wątkiem rozpoczynającym (actionOk()) i
			// wykonującym
			CallbackObject callbackObj = new CallbackObject("" + ((Object) this).hashCode());
			progressDlg.setCallbackObject(callbackObj);
			// callbackObj musi być przekazane do wątku, który wykonuje zadanie i jest nim CallbackThread
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run() {
			// filter out route controls with packing status less than 2 or pocket PC status 2
			ArrayList allRouteControls = new ArrayList();
			Iterator it = routeControlList == null ? allRouteControls.iterator() : routeControlList.iterator();
			while (it.hasNext()) {
				RouteControl rc = (RouteControl) it.next();
				// Only routes with packing status 2 or higher and a pocket PC status other than 2
				// are exported. The filtered list may be empty.
				if (rc.getPackingstatus() >= 2 && rc.getPocketPCStatus() != 2)
					allRouteControls.add(rc);
			}
			try {
				ProxyAppServer.getInstance().getDeliveryMgr().exportPDS(progressDlg.getCallbackObject(), allRouteControls);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		@Override
		public void processStarted() {
		}

		/**
		 * Po zakończeniu pracy odświeżamy tabelę
		 */
		@Override
		public void processFinished() {
			// Refreshes the table that opened this dialog, if one did, once the progress dialog
			// reports it is finished.
			if (rtsTable != null)
				rtsTable.refreshAll();
		}
	}

}
