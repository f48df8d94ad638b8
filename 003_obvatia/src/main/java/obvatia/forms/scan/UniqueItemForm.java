/*
 * Provides a scan-driven panel that looks up a unique item by its scanned ID code on the
 * application server, shows it, and signals the result by colouring the top panel for a timed
 * interval. A scan arrives through actionScanPerformed, which locks the ID field, loads the item
 * through getUniqueItem, and rejects items from another business unit unless IDs are unique across
 * all units. It then starts the timer whose actionPerformed restores the colours and reading.
 * actionAfterLoad decides from the loaded item's status, route and pool data whether the container
 * sticker button is enabled, and caches pool delivery info in dtoRouteDeliveryDateInfo. The inner
 * dialog turns that shared state into report parameters and prints container stickers, either on
 * F10 or automatically after a good scan.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.IUniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.diagnostics.ClientDiagnostics;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.EpcSgtin96Encoder;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class UniqueItemForm extends JDataEntryPanel implements ActionListener {

	/**
	 * Checked for null in getAdditionalButtons, since a method called while the superclass
	 * constructor runs sees this field before its initializer has run.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");

	private JUniqueItem jUniqueItem;

	/**
	 * Duration in milliseconds of the success or error colour, read from SCANMESSAGETIME, or 800
	 * if that lookup fails.
	 */
	private int scanMessageTime;

	/**
	 * Swing timer with this form as listener; started after each scan and stopped again in
	 * actionPerformed, so it acts once per scan.
	 */
	private Timer timer;

	/**
	 * Original background of the top panel, restored when the timer fires and on destroy.
	 */
	private Color savColor;

	/**
	 * Value given to the three-argument constructor; the shorter constructors pass true.
	 */
	boolean openComPorts = true;

	protected JABSButton btnPrintContainerSticker;

	/**
	 * Combined with the requested flag in enableSaveExitButtons; while false, save and exit
	 * buttons stay disabled.
	 */
	private boolean allowedSave = true;

	/**
	 * When true, items from any business unit are accepted on scan; when false, an item of a
	 * business unit other than the current one is treated as not found.
	 */
	private boolean isOverallUniqueID;

	/**
	 * EPC Settings
	 */
	protected int settingUseURIcode = 0;

	/**
	 * Delivery info fetched for pool items in actionAfterLoad, reset to null on each load, and
	 * read by the sticker dialog in preference to the route data.
	 */
	protected DTORouteDeliveryDateInfo dtoRouteDeliveryDateInfo;

	public UniqueItemForm(Frame f) {
		this(0, f);
	}

	public UniqueItemForm(int accessType, Frame f) {
		this(accessType, f, true);
	}

	/**
	 * Full constructor; the shorter ones pass access type 0 and openComPorts true.
	 */
	public UniqueItemForm(int accessType, Frame f, boolean openComPorts) {
		super(accessType, f, "", 2);
		this.openComPorts = openComPorts;
		setTitle(res.getString("titleUnique_Items")); //$NON-NLS-1$
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 0));
		panel.setOpaque(false);
		panel.setBorder(null);
		// jUniqueItem must already be set here, and createPresentationObject is the only place in
		// this class that assigns it; the COM devices panel of the ID field goes to the right of
		// the title.
		panel.add(jUniqueItem.txtPrimaryID.getCOMDevicesPanel());
		titleLabel.add(panel, BorderLayout.EAST);
		// Settings must be read before the timer is built, since the timer takes its delay from
		// scanMessageTime.
		initializeSystemSettingsAndModules();
		jUniqueItem.topPanel.setOpaque(true);
		// Captured after making the panel opaque, so the colour restored later is the panel's own
		// background.
		savColor = jUniqueItem.topPanel.getBackground();
		timer = new Timer(scanMessageTime, this);
		// Disabled while the form is open and re-enabled in actionDestroy.
		ABSSettings.enableEnterOnOptionPane(false);
	}

	/**
	 * Each setting has its own try block, so one failed lookup does not skip the others; a failure
	 * is passed to ExceptionHandler and leaves the fallback (800 ms, URI code 0, IDs unique per
	 * business unit).
	 */
	private void initializeSystemSettingsAndModules() {
		try {
			scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError")); //$NON-NLS-1$
			scanMessageTime = 800;
		}
		// Getting EPC Settings
		try {
			settingUseURIcode = ProxyAppServer.getInstance().getIntegerSettingValue("USEURICODE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error");
		}
		isOverallUniqueID = false;
		try {
			isOverallUniqueID = ProxyAppServer.getInstance().getAppServerMgr()
					.isDatabaseSettingsOverAllUniqueGarmentID();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void openComports() throws Exception {
		if (jUniqueItem != null) {
			jUniqueItem.openComports();
		}
	}

	public void closeComports() {
		if (jUniqueItem != null) {
			jUniqueItem.closeComports();
		}
	}

	/**
	 * Save starts disabled on every mode change, and the sticker button waits for actionAfterLoad;
	 * cancel is enabled only for mode 2.
	 */
	public void setMode(int dialogMode) {
		super.setMode(dialogMode);
		btnModify.setVisible(false);
		btnSave.setVisible(true);
		btnCancel.setVisible(true);
		btnSave.setEnabled(false);
		if (btnPrintContainerSticker != null) {
			btnPrintContainerSticker.setEnabled(false);
		}

		btnCancel.setEnabled(dialogMode == 2);

	}

	/**
	 * Returns the F10 sticker button only when the workstation prints container stickers, else
	 * null, which leaves btnPrintContainerSticker null and skips every sticker branch in this
	 * class. res is reloaded if null because a call from the superclass constructor runs before
	 * this class's field initializers.
	 */
	protected ArrayList getAdditionalButtons() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		}
		if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
			btnPrintContainerSticker = new JABSButton(true) {
				public void setEnabled(boolean enabled) {
					super.setEnabled(enabled);
				}
			};
			btnPrintContainerSticker.setText("F10" + " " + res.getString("printContainerSticker"));
			btnPrintContainerSticker
					.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printgrid.gif"));
			btnPrintContainerSticker.setToolTipText("F10" + " " + res.getString("printContainerSticker"));
			// F10 puts focus back on the ID field before opening the quantity dialog, so the next
			// scan goes to that field.
			AbstractAction printContainerStickerAction = new AbstractAction("printContainerSticker") {
				public void actionPerformed(ActionEvent e) {
					jUniqueItem.grabFocusOnIDCodeField();
					printContainerSticker();
				}
			};
			JABSTablePanel.linkActionToButton(printContainerStickerAction, btnPrintContainerSticker,
					KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true));

			ArrayList btn = new ArrayList(1);
			btn.add(btnPrintContainerSticker);
			return btn;
		} else {
			return null;
		}
	}

	public void firstModifiableFieldGetFocus() {

	}

	public PersistentObject getParentObject() {
		return null;
	}
	
	public void firstKeyFieldGetFocus() {
		if (jUniqueItem != null && jUniqueItem.txtPrimaryID != null) {
			jUniqueItem.txtPrimaryID.requestFocusInWindow();
		}
	}

	public boolean actionOpen(int rowIndex, JABSTable table, PersistentObject persistentObject) {
		return false;
	}

	public void actionEnterPressed() {

	}

	/**
	 * Handles one scan from the ID field. The field is made read-only and reading stops until the
	 * timer fires, so no second scan is taken while this result is shown. Each outcome starts the
	 * timer: a found item of an allowed business unit shows the OK colour; a missing or foreign
	 * item, a lookup error, or a failed scan event shows the error colour, clears the fields and
	 * disables modifying buttons.
	 */
	public void actionScanPerformed(ScanEvent event) {

		long beginTime = System.currentTimeMillis();
		// Used only for timestamps in the optional scan log lines.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

		boolean isScansLoggingEnabled = ClientDiagnostics.isScansLoggingEnabled();
		if (isScansLoggingEnabled) {
			ExceptionHandler.addToLog(ABSUtil._getHeaderForExtralogging(
					jUniqueItem.txtPrimaryID != null ? jUniqueItem.txtPrimaryID.getText() : ""));
		}

		jUniqueItem.txtPrimaryID.setEditable(false);
		jUniqueItem.txtPrimaryID.stopReading();
		jUniqueItem.txtPrimaryID.requestFocus();
		// Clears any earlier message before the new result is shown.
		jUniqueItem.setMessagePanelError("", false, savColor); //$NON-NLS-1$
		if (event.isScanOk()) {
			String idCode = event.getIDCode();
			try {
				if (isScansLoggingEnabled) {
					ExceptionHandler
							.addToLog("2. BEFORE GET UNIQUE ITEM " + (jUniqueItem.txtPrimaryID != null
									? jUniqueItem.txtPrimaryID.getText() : "") + " TIME: "
									+ dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
				}

				//We read the Unique Item
				PersistentObject po = getUniqueItem(idCode);
				if (isScansLoggingEnabled) {
					ExceptionHandler.addToLog("3. AFTER GET UNIQUE ITEM "
							+ (jUniqueItem.txtPrimaryID != null ? jUniqueItem.txtPrimaryID.getText() : "") + " TIME: "
							+ dateFormat.format(new java.sql.Date(System.currentTimeMillis())));

					ExceptionHandler.addToLog("4. BEFORE SET CURRENT OBJ "
							+ (jUniqueItem.txtPrimaryID != null ? jUniqueItem.txtPrimaryID.getText() : "") + " TIME: "
							+ dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
				}

				//We set current object in jUniqueItem
				jUniqueItem.setCurrentObject(po);

				if (isScansLoggingEnabled) {
					ExceptionHandler.addToLog("5. AFTER SET CURRENT OBJ "
							+ (jUniqueItem.txtPrimaryID != null ? jUniqueItem.txtPrimaryID.getText() : "") + " TIME: "
							+ dateFormat.format(new java.sql.Date(System.currentTimeMillis())));
				}

				// Sets up the route data and sticker button for the loaded item before the
				// business unit check judges it.
				actionAfterLoad();
				jUniqueItem.setSomethingChanged(false);
				jUniqueItem.txtPrimaryID.selectAll();
				BusinessUnit uiProcessingBU = null;
				// Example: with IDs unique per business unit, an item of unit 5 scanned while unit
				// 3 is current becomes null here, and the message then names unit 5's code and
				// description instead of "not found".
				if (!isOverallUniqueID && po != null) {
					uiProcessingBU = ((IUniqueItem) po).getBusinessUnit();
					if (uiProcessingBU.getID() != ABSSettings.getCurrentBusinessUnit().getID())
						po = null;
				}
				if (po == null) {
					timer.start();
					jUniqueItem.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
					if (uiProcessingBU != null) {
						jUniqueItem
								.setMessagePanelError(
										"ID Code " + idCode + " " + res.getString("msgBelongsToBU") + " "
												+ uiProcessingBU.getCode() + "/" + uiProcessingBU.getDescription(),
										true, ABSScanSettings.COLOR_ERROR);
					} else {
						jUniqueItem.setMessagePanelError("ID Code " + idCode + " " + res.getString("msgnot_found"),
								true, ABSScanSettings.COLOR_ERROR);
					}
					clearAllFields();
					disableModifyingButtons();
					jUniqueItem.setSomethingChanged(false);
				} else {
					timer.start();
					jUniqueItem.topPanel.setBackground(ABSScanSettings.COLOR_OK);
					jUniqueItem.setMessagePanelError("", false, ABSScanSettings.COLOR_OK);
					// Automatic printing is tried only when actionAfterLoad enabled the button,
					// that is when the item passed the status and route checks.
					if (btnPrintContainerSticker != null && btnPrintContainerSticker.isEnabled()) {
						printAutomaticallyContainerStickers();
					}
				}
			} catch (Exception e) {
				// reset current object
				jUniqueItem.setCurrentObject(null);
				// Run again with no current object, so route state and the sticker button are
				// recomputed for an empty form.
				actionAfterLoad();

				timer.start();
				jUniqueItem.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
				jUniqueItem.txtPrimaryID.requestFocus();
				String messageToBeShown = e.getMessage();
				// With USEURICODE set to 1, each occurrence of the scanned hex code in the message
				// is shown as its EPC URI instead.
				if (e.getMessage() != null && settingUseURIcode == 1
						&& e.getMessage().contains(event.getIDCode())) {
					messageToBeShown = e.getMessage().replaceAll(event.getIDCode(),
							new EpcSgtin96Encoder().getURIfromHex(event.getIDCode()));
				}

				// Keep only the first stack frame of the exception
				StackTraceElement[] noStack = {e.getStackTrace()[0]};
				// After this only the top frame is left, so the loop below logs at most that one
				// frame, and only when the exception has no message.
				e.setStackTrace(noStack);

				if (e.getMessage() == null || e.getMessage().equals("")) {
					StringBuffer stringbuffer = new StringBuffer();
					if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
						for (int i = 0; i < e.getStackTrace().length; i++) {
							StackTraceElement stacktraceelement = e.getStackTrace()[i];

							stringbuffer.append("\r\n");
							stringbuffer.append(stacktraceelement.toString());
						} // end for

						ExceptionHandler.handleWithLogOnly(e, stringbuffer.toString());
					} // end if
				}
				// A missing item gets the same "not found" text as a null result; other errors
				// show their message, URI-converted where that applied.
				if (e instanceof NoDataFoundException) {
					jUniqueItem.setMessagePanelError("ID Code " + idCode + " " + res.getString("msgnot_found"), true,
							ABSScanSettings.COLOR_ERROR);
				} else {
					jUniqueItem.setMessagePanelError(messageToBeShown, true, ABSScanSettings.COLOR_ERROR);
				}
				jUniqueItem.txtPrimaryID.requestFocus();
				clearAllFields();
				disableModifyingButtons();
				btnSave.setEnabled(false);
			}
		} else {
			// Failed scan event: the scanner's own error message is shown and the form is emptied,
			// as in the error path above.
			timer.start();
			jUniqueItem.topPanel.setBackground(ABSScanSettings.COLOR_ERROR);
			jUniqueItem.txtPrimaryID.requestFocus();
			jUniqueItem.setMessagePanelError(event.getErrorMessage(), true, ABSScanSettings.COLOR_ERROR);
			jUniqueItem.txtPrimaryID.requestFocus();
			jUniqueItem.setCurrentObject(null);
			clearAllFields();
			disableModifyingButtons();
			btnSave.setEnabled(false);
		}

		// Closes the log entry opened by the header written at the start of the scan.
		if (isScansLoggingEnabled) {
			ExceptionHandler.addToLog(ABSUtil._getFooterForExtralogging(
					jUniqueItem.txtPrimaryID != null ? jUniqueItem.txtPrimaryID.getText() : "", beginTime));
		}

	}

	/**
	 * Prints a single container sticker without showing the dialog
	 * when the workstation is set to print them automatically
	 */
	private void printAutomaticallyContainerStickers() {
		// Builds the dialog with an empty main panel and never shows it, so actionOk finds it
		// invisible and prints exactly one sticker; if printing fails the dialog is cancelled.
		if (ABSSettings.getWorkstationSettings().isAutoPrintCntSticker()) {
			PrintContainerStickerDialog printContainerStickerDialog = new PrintContainerStickerDialog() {
				public void initializeMainPanel() throws Exception {
				}
			};
			printContainerStickerDialog.actionOkPressed();
			if (!printContainerStickerDialog.isPrintedOk()) {
				printContainerStickerDialog.actionCancel();
			}
		}
	}

	/**
	 * Loads the route of the current item, then enables the sticker button only when the status
	 * check passes and either the non-pool or the pool check passes. Example: status "30", no
	 * wearer employment, pool flag 1 and a delivery scan found on the server make statusOK and
	 * poolOK true, so the button is enabled; the same item with no delivery scan leaves it
	 * disabled.
	 */
	public void actionAfterLoad() {
		super.actionAfterLoad();
		IUniqueItem uniqueItem = (IUniqueItem) jUniqueItem.getObject();
		try {
			if (uniqueItem != null) {
				jUniqueItem.initializeUniqueItemRoute((PersistentObject) uniqueItem);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		UniqueItemRoute uir = jUniqueItem.getUniqueItemRoute();

		if (btnPrintContainerSticker != null) {
			// True only when the whole chain from the non-pool item to its delivery point and
			// customer exists, which actionOk later walks without null checks.
			boolean nonPoolCondition = jUniqueItem.getIUniqueItemNonPool() != null
									&& jUniqueItem.getIUniqueItemNonPool().getWearerEmployment() != null
									&& jUniqueItem.getIUniqueItemNonPool().getWearerEmployment().getDistributionPoint() != null
									&& jUniqueItem.getIUniqueItemNonPool().getWearerEmployment().getDistributionPoint().getDeliveryPoint() != null
									&& jUniqueItem.getIUniqueItemNonPool().getWearerEmployment().getWearer() != null 
									&& jUniqueItem.getIUniqueItemNonPool().getWearerEmployment().getWearer().getCustomer()  != null;
			
			// Only status codes 20 and 30 qualify.
			boolean statusOK  = uniqueItem!=null && ("20".equals(uniqueItem.getStatus().getCode()) || "30".equals(uniqueItem.getStatus().getCode()));
			// Non-pool items also need a planned or last out date on their route.
			boolean nonPoolOK = nonPoolCondition && uir!=null && ( uir.getPlannedOutDate()!=null || uir.getLastOutDate()!= null);
			boolean poolOK 	  = uniqueItem!=null && !nonPoolCondition && uniqueItem.getPoolItem()==1;
			
			// Pool items additionally need a delivery scan on the server; info from an earlier
			// item is cleared first, and poolOK becomes false if that lookup throws.
			dtoRouteDeliveryDateInfo = null;
			if(poolOK) {
				try {
					dtoRouteDeliveryDateInfo = ProxyAppServer.getInstance().getScanMgr().getDeliveryScanForUniqueItem(uniqueItem.getPrimaryID());
					poolOK = dtoRouteDeliveryDateInfo != null;
				} catch(ServerArchipelException e) {
					poolOK = false;
					ExceptionHandler.handle(e);
				}
			}

			btnPrintContainerSticker.setEnabled(statusOK && (nonPoolOK || poolOK));
		}

	}

	public void enableKeyFields() {

	}

	public void enableAllFields() {
		super.enableAllFields();
	}

	public void clearAllFields() {
		super.clearAllFields();
	}

	protected JABSPresentationObject createPresentationObject() {
		// Built here, and built again if its top panel is missing; the scan consumer links the ID
		// field to actionScanPerformed.
		jUniqueItem = new JUniqueItem();

		if (jUniqueItem.topPanel == null) {
			jUniqueItem = new JUniqueItem();
		}
		jUniqueItem.txtPrimaryID.setText(null);
		jUniqueItem.txtPrimaryID.setEditable(true);
		jUniqueItem.setParentPresentationObject(this);
		jUniqueItem.txtPrimaryID.setScanConsumer(this::actionScanPerformed);
		jUniqueItem.createUserInstructionsDlg(getParentFrame(), true);
		return jUniqueItem;
	}

	protected PersistentObject getPersistentObject() {
		return null;
	}

	/**
	 * The second server flag comes from jUniqueItem.isAmm() only for 7-character codes and is
	 * false for any other length; exceptions reach the caller unchanged.
	 */
	protected PersistentObject getUniqueItem(String idCode) throws Exception {
		try {
			return ProxyAppServer.getInstance().getScanMgr().getUniqueItem(idCode,
					(idCode.length() == 7) ? jUniqueItem.isAmm() : false, true);
		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * Returns false without any cleanup when the superclass refuses. Otherwise it stops a pending
	 * timer so it cannot fire on a destroyed form, and undoes the colour and option pane changes
	 * made in the constructor.
	 */
	public boolean actionDestroy() {
		if (!super.actionDestroy())
			return false;

		if (timer.isRunning()) {
			timer.stop();
		}
		jUniqueItem.topPanel.setBackground(savColor);
		jUniqueItem.actionDestroy();
		ABSSettings.enableEnterOnOptionPane(true);
		return true;
	}

	/**
	 * Timer callback that ends the result display: it restores the colours, makes the ID field
	 * editable again, resumes reading and resets the scanned barcodes.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == timer) {
			if (timer.isRunning())
				timer.stop();
			jUniqueItem.txtPrimaryID.setEditable(true);
			jUniqueItem.topPanel.setBackground(savColor);
			jUniqueItem.setColorMessagePanelError(savColor);
			jUniqueItem.txtPrimaryID.startReading();
			jUniqueItem.txtPrimaryID.resetBarcodesScanned();
		}
	}
	
	/**
	 *Create a dialog to print quantity of container stickers for an unique item
	 */
	private void printContainerSticker() {
		// Shown with the quantity spinner, so actionOk uses the chosen count because the dialog is
		// visible.
		ABSSelectionDialog printContainerStickerDialog = new PrintContainerStickerDialog();
		printContainerStickerDialog.setVisible(true);
	}

	public void setCalledFromORPackDetails(boolean calledFromORPackDetails) {
		jUniqueItem.setCalledFromORPackDetails(calledFromORPackDetails);
	}

	public boolean isCalledFromORPackDetails() {
		return jUniqueItem.isCalledFromORPackDetails();
	}

	/**
	 * Reads the current item, its route and dtoRouteDeliveryDateInfo from the enclosing form, so
	 * actionAfterLoad must have run for the item before this dialog prints.
	 */
	private class PrintContainerStickerDialog extends ABSSelectionDialog {

		private JLabel lblQuantity;
		private JABSCustomSpinner spnQuantity;
		private boolean isPrintedOk;

		PrintContainerStickerDialog() {
			super(UniqueItemForm.this.getParentFrame(), false, true,
					UniqueItemForm.this.res.getString("printContainerStickerTitle")); //$NON-NLS-1$
			setResizable(false);
			btnOk.requestFocus();
		}

		/**
		 * Collects the IDs for the report, using -1 wherever nothing is found.
		 */
		public boolean actionOk() {
			try {
				UniqueItemRoute uir = jUniqueItem.getUniqueItemRoute();
				IUniqueItemNonPool uniqueItemNonPool = jUniqueItem.getIUniqueItemNonPool();
				IUniqueItem uniqueItem = jUniqueItem.iUniqueItem;
				UniqueItemPool uniqueItemPool = null;
				// The cast fails for non-pool items and leaves uniqueItemPool null; it is used
				// only in the pool branch below.
				try{
					uniqueItemPool = (UniqueItemPool)uniqueItem;
				}catch(Exception ex){
					uniqueItemPool = null;
				}
				// Route priority is pool delivery info, then the planned out route, then the last
				// out route. Example: no delivery info, a null planned route and last route 42
				// give routeID 42.
				long routeID = -1;
				if(UniqueItemForm.this.dtoRouteDeliveryDateInfo != null) {
					routeID = UniqueItemForm.this.dtoRouteDeliveryDateInfo.getID();
				} else if (uir.getPlannedOutRoute() != null) {
					routeID = uir.getPlannedOutRoute().getID();
				} else if (uir.getLastOutRoute() != null) {
					routeID = uir.getLastOutRoute().getID();
				}
				// Delivery date follows the same priority, with the planned date before the last
				// out date.
				Date deliveryDate = null;
				if(UniqueItemForm.this.dtoRouteDeliveryDateInfo != null) {
					deliveryDate = UniqueItemForm.this.dtoRouteDeliveryDateInfo.getDeliveryDate();
				} else if (uir != null) {
					deliveryDate = (uir.getPlannedOutDate() != null ? uir.getPlannedOutDate() : uir.getLastOutDate());
				}
				long delPointID = -1;
				long distributionPointID = -1;
				long customerID = -1;
				if (uniqueItemNonPool != null) {
					//Unique item is non-Pool
					delPointID = uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID();
					customerID = uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getID();
					// A delivery point on the wearer employment replaces the one from the
					// distribution point.
					if (uniqueItemNonPool.getWearerEmployment().getDeliveryPoint() != null) {
						//Delivery point from Wearerer Employment overriddes distribution point delivery point
						delPointID = uniqueItemNonPool.getWearerEmployment().getDeliveryPoint().getID();
					}
					distributionPointID = uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID();
				
				} else {
					//Unique item is Pool
					if (uniqueItemPool.getDistributionPoint() != null){
						// Pool item with its own distribution point: that point is used, with its
						// delivery point or -1, and the item's customer.
						distributionPointID = uniqueItemPool.getDistributionPoint().getID();
						delPointID = uniqueItemPool.getDistributionPoint().getDeliveryPoint() != null ? uniqueItemPool.getDistributionPoint().getDeliveryPoint().getID() : -1;
						customerID = uniqueItem.getCustomer().getID();
					} else if (uniqueItem.getLastDistributionPoint() != null){
						// Falls back to the last distribution point; customerID stays -1 in this
						// case.
						distributionPointID = uniqueItem.getLastDistributionPoint().getID();
						delPointID = uniqueItem.getLastDistributionPoint().getDeliveryPoint() != null ? uniqueItem.getLastDistributionPoint().getDeliveryPoint().getID() : -1;
					}
				}
				
				// The auto-print dialog is never shown and has no spinner, so it always prints one
				// sticker.
				boolean isPrintingAutomatically = !isVisible();
				
				isPrintedOk = printContainerStickers(uniqueItem.getID(), routeID, distributionPointID, delPointID, customerID, deliveryDate, isPrintingAutomatically ? 1 : spnQuantity.getIntValue());
				return isPrintedOk;
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				return false;
			}
		}

		public boolean isPrintedOk() {
			return isPrintedOk;
		}

		public void initializeMainPanel() throws Exception {
			lblQuantity = new JLabel(res.getString("lblQuantity")); //$NON-NLS-1$
			spnQuantity = new JABSCustomSpinner();

			spnQuantity.initializePanel();

			mainPanel = new ABSGridBagPanel();
			mainPanel.addComponent(lblQuantity, 1, 1);
			mainPanel.addFilledComponent(spnQuantity, 1, 2, 1);
		}

		/**
		 * Creates and launches report to print the stickers
		 * @param uniqueItemID
		 * @param routeID
		 * @param distributionPointID
		 * @param deliveryPointID
		 * @param customerID
		 * @param deliveryDate
		 * @param noOfStickers
		 * @return true when the stickers were sent to the printer
		 */
		public boolean printContainerStickers(long uniqueItemID, long routeID, long distributionPointID, long deliveryPointID, long customerID, Date deliveryDate,
				int noOfStickers) {

			// Looks up the stop number and builds one ReportParam per sticker. It stores these on
			// the server to get a report run ID, then prints through a print configuration if this
			// workstation has one. Any failure is handled and returns false.
			try {
				ReportEngineNew ren = new ReportEngineNew("ContainerStickersInAdvance.rpt");

				int stopNr = 0;
				try {
					RouteStop rs = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForCustRouteDelPoint(
							customerID, routeID, deliveryPointID, false);
					// If no route stop matches, the stop number and route come from the delivery
					// date instead; the result holds the stop number at index 0 and the route ID
					// at index 1.
					if (rs != null) {
						stopNr = rs.getStopNumber();				
					} else {
						// No route stop found: take stop number and route from the delivery date
						ArrayList result = ProxyAppServer.getInstance().getDeliveryMgr().getStopNumberAndRouteForDelDateCustDelPoint(ABSUtil.fromDateToLong(deliveryDate), customerID, deliveryPointID);
						stopNr = ((Integer) result.get(0)).intValue();
						routeID = ((Long) result.get(1)).longValue();
					}
				} catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, res.getString("Error")); //$NON-NLS-1$
					return false;
				}

				Language language = null;
				// Uses the user's language when descriptions are translated, else the plant's; it
				// is reloaded from the server before its code is used.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
					language = ABSSettings.getCurrentLanguage();
				} else {
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				ReportParam rp = null;
				ArrayList parameters = new ArrayList();
				// Example: noOfStickers 3 gives three params numbered 1, 2 and 3, each with the
				// same route, item, delivery point and language code.
				for (int k = 1; k <= noOfStickers; k++) {
					rp = new ReportParam(distributionPointID, k);
					rp.setNumber1Value(routeID);
					rp.setNumber2Value(uniqueItemID);
					rp.setNumber4Value(deliveryPointID);
					rp.setStringValue2(language.getCode());
					parameters.add(rp);
				}

				// Without a delivery date the report gets the maximum date.
				ren.setParameter("{?PARAM_DELIVERYDATE}", deliveryDate != null ? String.valueOf(deliveryDate) : String.valueOf(ABSUtil.getABSMaxDate()));
				ren.setParameter("{?PARAM_STOP_NUMBER}", String.valueOf(stopNr));
				ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				String phone = ABSSettings.getCurrentBusinessUnit().getPlant().getPhoneNo();
				// A null phone number is passed as empty text.
				if (phone == null) {
					phone = "";
				}
				ren.setParameter("{?PARAM_PLANT_PHONE_NO}", phone);
				ren.setParameter("{?PARAM_BUSINESSUNIT_DESC}", ABSSettings.getCurrentBusinessUnit().getDescription());
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

				long reportRunID = -1;

				try {
					// The run ID ties the report to the stored params; if it cannot be created,
					// nothing is printed.
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					return false;
				}

				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				FormPrintConfiguration printConfigured = PrintingEngineManager.getInstance().hasPrintConfiguration(
						"UniqueItem", ren.getReportFileName(), ABSSettings.getWorkstationSettings());
				// A print configuration for "UniqueItem" and this report file takes precedence
				// over the default print.
				if (printConfigured != null) {
					PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "UniqueItem", true, 0, ABSSettings.getWorkstationSettings());
				} else {
					PrintingEngineManager.getInstance().print(ren);
				}
				return true;
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
		}

		/**
		 * Quantity input with plus and minus buttons; the field is limited to values from 1 to 99.
		 */
		public class JABSCustomSpinner extends JPanel {
			private JABSNumberTextField txtField = new JABSNumberTextField(1, 2);
			private JABSButton plusButton;
			private JABSButton minusButton;
			private ABSGridBagPanel containerPanel;

			JABSCustomSpinner() {
				plusButton = new JABSButton() {		
					public Insets getInsets() {
						return new Insets(5,5,6,5);
					}
				};
				minusButton = new JABSButton() {
					public Insets getInsets() {
						return new Insets(5,5,6,5);
					}
				};
				containerPanel = new ABSGridBagPanel(new Insets(0, 0, 0, 0));
			}

			public void initializePanel() {
				Font quantityFont = new Font("SansSerif", Font.BOLD, 30);
				txtField.setPreferredSize(new Dimension(80, 60));
				txtField.setHorizontalAlignment(JABSNumberTextField.RIGHT);
				txtField.setFont(quantityFont);
				txtField.setMinValue(1);
				txtField.setMaxValue(99);

				plusButton.setFont(quantityFont);
				plusButton.setText("+");
				plusButton.setPreferredSize(new Dimension(60, 30));
				plusButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Plus stops at the maximum of 99.
						if (txtField.getValue() < txtField.getMaxValue()) {
							txtField.setValue(txtField.getValue() + 1);
						}
					}
				});

				minusButton.setFont(quantityFont);
				minusButton.setText("-");
				minusButton.setPreferredSize(new Dimension(60, 30));
				minusButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						// Minus stops at 1, so at least one sticker is printed.
						if (txtField.getValue() > 1) {
							txtField.setValue(txtField.getValue() - 1);
						}
					}
				});

				containerPanel.addFilledComponent(txtField, 1, 1, 1, 2, 3);
				containerPanel.addComponent(plusButton, 1, 2);
				containerPanel.addComponent(minusButton, 2, 2);
				this.add(containerPanel);
			}

			/**
			 * The field value is cast to int for printContainerStickers.
			 */
			public int getIntValue() {
				return (int) txtField.getValue();
			}
		}
	}

	public boolean isAllowedSave() {
		return allowedSave;
	}

	public void setAllowedSave(boolean allowedSave) {
		this.allowedSave = allowedSave;
	}

	public JABSButton getBtnSave() {
		return btnSave;
	}
	
	/**
	 * Enables the save and exit buttons only when saving is allowed
	 */
	public void enableSaveExitButtons(boolean enabled) {
		// Example: enabled true with allowedSave false still disables the buttons.
		super.enableSaveExitButtons(enabled && isAllowedSave());
	}

}
