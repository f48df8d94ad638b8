/*
 * Runs a Swing form for multi-read outscan. The user may scan a container ID, then scans
 * packing-note numbers. Each number is checked against the server and against the shared
 * collection returned by PackingNotesInBulkForMultiReadScanContainer.getInstance(), and
 * refreshPackingNotes redraws the rows and enables buttons from that collection. F4 opens a
 * multi-read scan dialog for one note or for a bulk note built from several, F8 processes and/or
 * prints per workstation setting, F10 detaches and clears the notes, and F2 moves focus between
 * the container field and the note field. jbInit must load module flags and unique-ID
 * configurations before building the fields that depend on them, and the container reader is
 * stopped before each dialog and restarted after it.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.ContainerScanInfo;
import obvatia.bl.scan.ScanException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.forms.delivery.JABSDeliveryNoteSearchField;
import obvatia.forms.delivery.MultiReadScanForDeliveryNoteDialog;
import obvatia.forms.delivery.PrintMultipleDeliveryNotesRunnable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Form state lives partly in its own fields (focus and skip flags, row count, print result) and
 * partly in the shared collection singleton, which actionDestroy clears.
 */
public class JMultiReadShipment extends JABSPresentationObject {

	
 /**
  * Loaded again at the start of jbInit, so the field initializer and that call yield the same
  * bundle.
  */
 private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadShipment_Res");

	private JPanel mainPanelMulti;
	private ABSGridBagPanel northPanelMulti;
	
	private JPanel centerPanelMulti;
	private JPanel centerLeftPanel;
	
	private JScrollPane scrollPanePackingNotes;
	private ABSGridBagPanel scannedPackingNotesPanel;
	
	/**
	 * Unique-ID configurations from getUniqueIdConfigurations; null when that lookup failed, which
	 * makes useContainer return false.
	 */
	private ArrayList<UniqueIdConfiguration> allConfigurations;
	
	
	private JABSDeliveryNoteSearchField srfDeliveryNoteMultiPackingNote;
	
	/**
	 * Module flags set once by initSystemSettingsAndModules; each one is false if its server check
	 * throws.
	 */
	private boolean hasInternalCalcAndOverallUniqueID;
	private boolean hasTradeModule;
	private boolean hasContainerRecordingKnt;
	/**
	 * Recomputed on every refreshPackingNotes: it stays true only while every listed note still
	 * allows changes.
	 */
	private boolean removeAllButtonActive;
	
	private JPanel errorMessagePanelMulti;
	private JPanel errorMessagePanelMainMulti;
	private JPanel errorMessagePanelSouthMulti;
	private JLabel errorMessageLabelMulti;

	private JLabel lblCustomer;
	private JLabel lblRedisplayCustomer; 
	private JLabel lblRedisplayCustomerDescription;
	private JIDCodeLabel lblPrimaryIDMultiplePackingNote;
	private JIDCodeLabel lblContainerID;
	
	private JABSFaddingLabel titleDeliverTo;
	
	private JABSFaddingLabel titlePackingNote;
	private JABSFaddingLabel titleDepartment;
	private JABSFaddingLabel titleConsumptinPoint;
	private JABSFaddingLabel titleDeliveryDate;
	
	/**
	 * The most recent multi-read dialog; it is disposed before a new one is created and again in
	 * actionDestroy.
	 */
	private MultiReadScanForDeliveryNoteDialog multiReadScanDialog;
	
    private JScanButton btnStartOutscan;
    private JScanButton btnPrintNotes;
    private JScanButton btnRemoveAll;
    private JScanButton btnSkipScanContainer;
	
	
	private JPanel fieldsPanel1;
	private JPanel fieldsPanel2;
	private JPanel fieldsPanel3;
	private JPanel fieldsGeneral;
	private JPanel customerPanel;
	private JPanel customerLabelPanel;
	private JPanel customerLabelAndNumberPanel;

	/**
	 * Created only when useContainer is true and set to null in actionDestroy, so other methods
	 * check useContainer or null before using it.
	 */
	private JIDCodeFieldNew txtContainerField;
	private FocusListener txtContainerFieldFocusListener;
	/**
	 * Tracks which input holds focus; the focus listener and every method that requests focus
	 * update it, and MoveFocusAction reads it to decide where F2 sends focus.
	 */
	private boolean containerFieldHasFocus;
	/**
	 * Set by the extra listener on the F2 button and reset by MoveFocusAction after each toggle.
	 */
	private boolean skipScanButtonPressed;
	/**
	 * Number of rows built by the last refreshPackingNotes; it doubles as the grid row index,
	 * which starts at 1.
	 */
	private int scannedPackingNotes;

	public static final Insets BTN_MARGIN = new Insets(2, 30, 2, 30);
	public static final java.awt.Font LABELS_FONT = new java.awt.Font(ABSSettings.getABSFontName(),
			java.awt.Font.PLAIN, 18);
	
	
	
	
	/**
	 * Row height in pixels; the list viewport is sized as rows times this value, capped at
	 * MAX_VISIBLE_PNS rows.
	 */
	public static final int PN_ROW_HEIGHT = 44;
	public static final int MAX_VISIBLE_PNS = 7;

	/**
	 * Set in actionDestroy so that focus events arriving later are ignored by the container field
	 * listener.
	 */
	private boolean formDestroyed = false;
	/**
	 * Result of the last actionPrintProcess; PrintNotesAction reads it to decide whether to clear
	 * the collection.
	 */
	private boolean printProcessSucceeded;
	/**
	 * constructor.
	 */
	public JMultiReadShipment() {
		super();
		setAccessLevel(1);
	}

	
	
	
	
	
	/**
	 * GUI init.
	 */
	protected void jbInit() {
		
		 // Reloaded here as well; every label and button text below comes from this bundle.
		 res = ABSResourceBundle.getBundle("MultiReadShipment_Res");

		this.setLayout(new BorderLayout());
		
		// Must come before the search-field and container setup, because the module flags steer
		// the search filters and useContainer.
		initSystemSettingsAndModules();

		mainPanelMulti = new JPanel(new BorderLayout());
		northPanelMulti = new ABSGridBagPanel();

		centerPanelMulti = new JPanel(new BorderLayout());
		centerLeftPanel = new JPanel(new BorderLayout());
		scannedPackingNotesPanel = new ABSGridBagPanel();
		
		// The viewport wraps centerLeftPanel, which holds the rows panel on its west side; with
		// horizontal scrolling off, the rows keep the form width.
		scrollPanePackingNotes = new JScrollPane(centerLeftPanel);
		scrollPanePackingNotes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		lblPrimaryIDMultiplePackingNote = new JIDCodeLabel();
		lblPrimaryIDMultiplePackingNote.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		lblPrimaryIDMultiplePackingNote.setText(res.getString("lblSearchPackingNote"));
		// On the first run srfDeliveryNoteMultiPackingNote is not yet assigned here, so the label
		// is linked again once the field exists.
		lblPrimaryIDMultiplePackingNote.setLabelFor(srfDeliveryNoteMultiPackingNote);
		lblPrimaryIDMultiplePackingNote.setPreferredSize(new Dimension(180, 30));
		lblPrimaryIDMultiplePackingNote.setMinimumSize(new Dimension(180, 30));
		lblPrimaryIDMultiplePackingNote.setMaximumSize(new Dimension(180, 30));
		
		lblContainerID = new JIDCodeLabel();
		lblContainerID.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		lblContainerID.setText(res.getString("lblContainerID"));
		lblContainerID.setLabelFor(txtContainerField);
		lblContainerID.setPreferredSize(new Dimension(180, 30));
		lblContainerID.setMinimumSize(new Dimension(180, 30));
		lblContainerID.setMaximumSize(new Dimension(180, 30));

		
		errorMessagePanelMulti = new JPanel(new BorderLayout());
		errorMessagePanelMainMulti = new ABSGridBagPanel();
		errorMessagePanelSouthMulti = new JPanel();
		
		titleDeliverTo = new JABSFaddingLabel();
		titleDeliverTo.setText(res.getString("titleDeliverTo"));
		titleDeliverTo.setFont(LABELS_FONT);
		titleDeliverTo.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		titleDeliverTo.setPreferredSize(new Dimension(180, 30));
		titleDeliverTo.setMinimumSize(new Dimension(180, 30));
		titleDeliverTo.setMaximumSize(new Dimension(180, 30));
		
		
		lblCustomer = new JLabel(res.getString("lblCustomer"));
		lblCustomer.setFont(LABELS_FONT);
		lblCustomer.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		lblCustomer.setPreferredSize(new Dimension(110, 30));
		lblCustomer.setMinimumSize(new Dimension(110, 30));
		lblCustomer.setMaximumSize(new Dimension(110, 30));

		lblRedisplayCustomer = new JLabel();
		lblRedisplayCustomer.setFont(LABELS_FONT);
		lblRedisplayCustomer.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		lblRedisplayCustomer.setPreferredSize(new Dimension(200, 50));
		
		lblRedisplayCustomerDescription = new JLabel(" ");
		lblRedisplayCustomerDescription.setFont(LABELS_FONT);
		lblRedisplayCustomerDescription.setHorizontalAlignment(SwingConstants.LEFT);
		lblRedisplayCustomerDescription.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));

		fieldsPanel1 = new JPanel(new BorderLayout());
		fieldsPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fieldsPanel3 = new JPanel(new BorderLayout());
		
		fieldsGeneral = new JPanel(new FlowLayout(FlowLayout.LEFT));
		customerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		customerLabelPanel = new JPanel(new BorderLayout());
		customerLabelAndNumberPanel = new JPanel (new FlowLayout(FlowLayout.LEFT));

		
		// The outscan, print and remove buttons start disabled; refreshPackingNotes enables them
		// once the collection holds notes.
		btnStartOutscan = new JScanButton(KeyEvent.VK_F4, res.getString("btnStartOutscan"), new StartOutscanAction());
		btnStartOutscan.setFocusable(false);
		btnStartOutscan.setMargin(BTN_MARGIN);
		btnStartOutscan.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/outscan.gif"));
		btnStartOutscan.setEnabled(false);
		
		btnPrintNotes = new JScanButton(KeyEvent.VK_F8, res.getString("btnPrintNotes"), new PrintNotesAction());
		btnPrintNotes.setFocusable(false);
		btnPrintNotes.setMargin(BTN_MARGIN);
		btnPrintNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
		btnPrintNotes.setEnabled(false);
		
		// The workstation setting picks the print button label: values 1 and 3 show the print
		// text, 2 shows the process text with another icon, and 4 hides the button.
		// actionPrintProcess uses the same values to choose between processing and printing.
		if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 1
				|| ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 3) {
			
				btnPrintNotes.setText("F8 " + res.getString("btnPrintNotes"));
				btnPrintNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
			} else if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 2) {
				btnPrintNotes.setText("F8 " + res.getString("btnProcessNotes"));
				btnPrintNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			}
			if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 4) {
				btnPrintNotes.setVisible(false);
			}
		
		
		btnRemoveAll = new JScanButton(KeyEvent.VK_F10, res.getString("btnRemoveAll"), new RemoveAllAction());
		btnRemoveAll.setFocusable(false);
		btnRemoveAll.setMargin(BTN_MARGIN);
		btnRemoveAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/DeleteAll.gif"));
		btnRemoveAll.setEnabled(false);
		
		// The F2 button carries two handlers: MoveFocusAction toggles focus, and the listener
		// added below sets skipScanButtonPressed.
		btnSkipScanContainer = new JScanButton(KeyEvent.VK_F2, res.getString("btnSkipContainer"),
				new MoveFocusAction());
		btnSkipScanContainer.setMargin(BTN_MARGIN);
		btnSkipScanContainer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveRight.gif"));
		btnSkipScanContainer.setEnabled(true);
		btnSkipScanContainer.setFocusable(false);
		btnSkipScanContainer.addActionListener(ev -> skipScanContainerPressed());
		
		titlePackingNote = new JABSFaddingLabel();
		titlePackingNote.setText(res.getString("titlePackingNote"));
		titlePackingNote.setFont(LABELS_FONT);
		titlePackingNote.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		titlePackingNote.setPreferredSize(new Dimension(150, 30));
		titlePackingNote.setMinimumSize(new Dimension(150, 30));
		titlePackingNote.setMaximumSize(new Dimension(150, 30));
		
		
		titleDepartment = new JABSFaddingLabel();
		titleDepartment.setText(res.getString("lblDepartment"));
		titleDepartment.setFont(LABELS_FONT);
		titleDepartment.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		titleDepartment.setPreferredSize(new Dimension(200, 30));

		titleConsumptinPoint = new JABSFaddingLabel();
		titleConsumptinPoint.setText(res.getString("titleConsumptinPoint"));
		titleConsumptinPoint.setFont(LABELS_FONT);
		titleConsumptinPoint.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		titleConsumptinPoint.setPreferredSize(new Dimension(200, 30));
		
		titleDeliveryDate = new JABSFaddingLabel();
		titleDeliveryDate.setText(res.getString("titleDeliveryDate"));
		titleDeliveryDate.setFont(LABELS_FONT);
		titleDeliveryDate.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		titleDeliveryDate.setPreferredSize(new Dimension(300, 30));
		
		
		
		
		// Bold white text on the banner panel, whose background turns red through
		// showErrorMessageMultiPackingNote.
		errorMessageLabelMulti = new JLabel();
		errorMessageLabelMulti.setFont(new Font("Arial", Font.BOLD, 20));
		errorMessageLabelMulti.setForeground(Color.WHITE);
		
		
		// Must be read before useContainer is first called, because useContainer requires a
		// non-empty configuration list.
		allConfigurations = getUniqueIdConfigurations();
		
		initSrfDeliveryNoteOrContainerMultiplePackingNotes();
		// Repeated here because the earlier setLabelFor call ran before the field was created.
		lblPrimaryIDMultiplePackingNote.setLabelFor(srfDeliveryNoteMultiPackingNote);
		
		// The container field and its reader exist only in container mode; without them the form
		// works with the packing-note field alone.
		if (useContainer()) {
			initContainerField();
			lblContainerID.setLabelFor(txtContainerField);
		}
		
		assambleMainPanelMultiplePackingNotes();
		this.add(mainPanelMulti);
		// Starts the container reader after the panel is assembled; a failure is reported and the
		// form stays usable.
		if(useContainer()) {
			try {
				openComports();
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

		}

	}
	

	/**
	 * Only records that F2 was pressed; MoveFocusAction clears the flag again.
	 */
	private void skipScanContainerPressed() {
		 skipScanButtonPressed = true;
		
	}

	/**
	 * Loads the unique-ID configurations that match two fixed conditions on packageType and
	 * businessUnit. On a server failure it shows a dialog and returns null, which turns container
	 * mode off through useContainer.
	 */
	private ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("packageType", 1, 3, 9);
		sc.addCondition("businessUnit", 13, null, 9);
		
		try {
			return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
		}
		
		return null;
	}
	
	
	
	/**
	 * F4 handler: writes the scanned container to the server, then opens the multi-read scan
	 * dialog either for the single collected note or for a bulk note.
	 */
	private class StartOutscanAction extends AbstractAction {


		@Override
		public void actionPerformed(ActionEvent ev) {
			// Nothing happens when the collection is null or empty.
			List<PackingNote>scannedNotes = PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes();
			if ((scannedNotes != null) && (!scannedNotes.isEmpty())) {
				PackingNote bulkPackingNote = PackingNotesInBulkForMultiReadScanContainer.getInstance().getBulkPackingNote();
				ContainerScanInfo containerScanInfo = PackingNotesInBulkForMultiReadScanContainer.getInstance().getContainerScanInfo();
				
				// The container assignment is sent only when a container was scanned; a server
				// failure here is reported and the dialog step still runs.
				if (containerScanInfo != null) {
					try {
						ProxyAppServer.getInstance().getDeliveryMgr()
								.updateContainersForMultiReadPackingNotes(containerScanInfo.getContainerID(),
										bulkPackingNote, scannedNotes);
					} catch (ServerArchipelException e) {
						ExceptionHandler.handle(e);
					}
				}

				
				// A single note is handled alone; two or more go through a bulk note.
				if (scannedNotes.size() == 1) {
					doForOneScannedNote(scannedNotes, bulkPackingNote);
				} else {
					doForMultipleScannedNotes(bulkPackingNote);
				}

			}
		}
		
		/**
		 * Runs only with a multi-read scanner attached; otherwise the key press has no effect. The
		 * reader is stopped and the container field shut down while the dialog is in use, then
		 * restarted.
		 */
		private void doForMultipleScannedNotes(PackingNote bulkPackingNote) {
			if(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {

				
				if(multiReadScanDialog != null) {
					multiReadScanDialog.dispose();
				}
				
				closeComports();
				
				
				if (useContainer()) {
					txtContainerField.shutdown();
				}
				
				// An existing bulk has its lines rebuilt from all collected notes before the
				// dialog opens. Otherwise a bulk is created from them; if creation fails, no
				// dialog opens but the reader is still restarted.
				if (bulkPackingNote != null ) {
					
					refreshPackingNoteLinesForBulk(bulkPackingNote, PackingNotesInBulkForMultiReadScanContainer
							.getInstance().getAllPackingNotes());
					
					// The dialog parameter manager receives the note under the packingNote key
					// before the dialog is built.
					MultiReadFixedParametersManager.getInstance().setParamter("packingNote", bulkPackingNote);	
					multiReadScanDialog = new MultiReadScanForDeliveryNoteDialog(bulkPackingNote, bulkPackingNote.getCustomer(), 
							15, 2);
					afterMultiReadDialogCloses();
				} else {
					bulkPackingNote = createNewBulkPackingNote();
					if (bulkPackingNote != null) {
					MultiReadFixedParametersManager.getInstance().setParamter("packingNote", bulkPackingNote);	
					multiReadScanDialog = new MultiReadScanForDeliveryNoteDialog(bulkPackingNote, 
							bulkPackingNote.getCustomer(), 
							15, 
							2);
					afterMultiReadDialogCloses();
					}
				}
				
				// After shutdown the container field needs initializeAndStartReading before
				// openComports can start reading again.
				try {
					if (useContainer())
						txtContainerField.initializeAndStartReading();
					openComports();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				
				
				
			} 
			
		}

		/**
		 * Same reader handling as the bulk case, but the dialog gets the single note; without a
		 * multi-read scanner a red message is shown instead.
		 */
		private void doForOneScannedNote(List<PackingNote> scannedNotes, PackingNote bulkPackingNote) {
			
			if(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached()) {

				
				if(multiReadScanDialog != null) {
					multiReadScanDialog.dispose();
				}
				
				closeComports();
				
				
				if (useContainer()) {
					txtContainerField.shutdown();
				}
			
			
			PackingNote pn = scannedNotes.get(0);

				// With no bulk, the note goes straight to the dialog. With a bulk, the note is
				// first removed from the collection and the bulk lines are rebuilt from the
				// remaining notes, which may be none.
				if (bulkPackingNote == null ) {
				MultiReadFixedParametersManager.getInstance().setParamter("packingNote", pn);	
				multiReadScanDialog = new MultiReadScanForDeliveryNoteDialog(pn, pn.getCustomer(), 
						15, 2);
				afterMultiReadDialogCloses();
				} else {
					PackingNotesInBulkForMultiReadScanContainer.getInstance().removePackingNote(pn);
				
					refreshPackingNoteLinesForBulk(bulkPackingNote, PackingNotesInBulkForMultiReadScanContainer
							.getInstance().getAllPackingNotes());
					
					MultiReadFixedParametersManager.getInstance().setParamter("packingNote", pn);	
					multiReadScanDialog = new MultiReadScanForDeliveryNoteDialog(pn, pn.getCustomer(), 
							15, 2);
					afterMultiReadDialogCloses();
				}
			
				try {
					if (useContainer())
						txtContainerField.initializeAndStartReading();
					openComports();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			} else {
				showErrorMessageMultiPackingNote(true, res.getString("msgNoMultiReadAttached"));
				
				
			}
			
			
		}
		
		/**
		 * Runs right after the dialog is constructed and asks it whether the form should reset. If
		 * so, the search field, the collection and the container text are cleared; the rows and
		 * focus are refreshed in both cases.
		 */
		private void afterMultiReadDialogCloses() {
			if (multiReadScanDialog.shouldCleanUpParentDialog()) {
				srfDeliveryNoteMultiPackingNote.setPersistentObject(null);
				PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();
				if (useContainer()) {
					txtContainerField.setText("");
				}	
			}
			
			refreshPackingNotes();
			focusFields();
		}
		
		
		
	}
	
	/**
	 * F8 handler: picks the note to print or process, asks for confirmation if its lines hold scan
	 * products, then runs actionPrintProcess.
	 */
	private class PrintNotesAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Holds the shared collection's monitor for the whole action, so other code that
			// synchronizes on the same instance waits while the notes are read, processed and
			// possibly cleared.
			synchronized (PackingNotesInBulkForMultiReadScanContainer.getInstance()) {
				if (PackingNotesInBulkForMultiReadScanContainer.getInstance().isEmpty()) {
					return;
				}
				List<PackingNote> scannedNotes = PackingNotesInBulkForMultiReadScanContainer.getInstance()
						.getAllPackingNotes();
				PackingNote packingNote = null;
				// A single note is used as it is. For several notes the existing bulk is reused or
				// a new one created, and a failed creation ends the action.
				if (scannedNotes.size() == 1) {
					packingNote = scannedNotes.get(0);
				} else {

					PackingNote bulkPackingNote = PackingNotesInBulkForMultiReadScanContainer.getInstance()
							.getBulkPackingNote();

					if (bulkPackingNote == null) {

						packingNote = createNewBulkPackingNote();
						if (packingNote == null) {
							return;
						}

					} else {
						packingNote = bulkPackingNote;
					}

				}

				try {
					boolean uniqueItems = ProxyAppServer.getInstance().getDeliveryMgr()
							.hasScanProductsOnPackingNoteLines(packingNote);
					// When the server reports scan products on the lines, a confirmation dialog
					// runs; a return value of 2 stops the action with nothing changed.
					if (uniqueItems) {
						ConfirmProcessNoteWithScanItemsDialog confirmProcessNoteWithScanItemsDialog = new ConfirmProcessNoteWithScanItemsDialog();
						if (confirmProcessNoteWithScanItemsDialog.showDialog() == 2) {
							return;
						}
					}

					srfDeliveryNoteMultiPackingNote.setPersistentObject(null);

					actionPrintProcess(packingNote);
					// The collection is cleared only after a successful run; after a failure the
					// notes stay listed so the user can retry.
					if (printProcessSucceeded) {
						PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();
					}
					refreshPackingNotes();

					// Focus returns to the container field in container mode; otherwise only the
					// flag is reset.
					if (useContainer()) {
						txtContainerField.setText("");
						txtContainerField.requestFocus();
						containerFieldHasFocus = true;

					} else {
						containerFieldHasFocus = false;
					}
				} catch (ServerArchipelException e) {
					ExceptionHandler.handle(e);
				}

			}
		}

	}
	
	
	/**
	 * Marks the notes as in progress, then processes and/or prints according to the workstation
	 * setting: 1 does both, 2 only processes, 3 only prints, and other values do neither. A server
	 * failure in any step skips the rest, leaves printProcessSucceeded false and keeps the
	 * collection.
	 */
	private void actionPrintProcess(PackingNote packingNote) {
		printProcessSucceeded = false;

		try {

			// For a note of origin 14, every collected note is sent; for any other origin, a
			// one-element list holding just this note.
			if (packingNote.getOrigin() == 14) {
				List<PackingNote> childPackingNotes = PackingNotesInBulkForMultiReadScanContainer.getInstance()
						.getAllPackingNotes();
				ProxyAppServer.getInstance().getDeliveryMgr()
						.updateStatusInProgressForPackingNotesMultiReadShipment(childPackingNotes);
			} else {
				List<PackingNote> childPackingNotes = new ArrayList<>();
				childPackingNotes.add(packingNote);
				ProxyAppServer.getInstance().getDeliveryMgr()
						.updateStatusInProgressForPackingNotesMultiReadShipment(childPackingNotes);
			}

			if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 1
					|| ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 2) {
				processDeliveryNotes(packingNote);
			}
			if (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 1
					|| ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 3) {
				// printDeliveryNote fetches the collection's notes when it builds its task, which
				// happens before the collection is cleared below.
				printDeliveryNote();
			}
			// Cleared here on success, and again by PrintNotesAction once it sees
			// printProcessSucceeded.
			PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();
			printProcessSucceeded = true;
			if(useContainer()) {
				txtContainerField.setText("");
			}
			
			
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}

	}
	
	/**
	 * Writes the container assignment again if a container was scanned, handling that failure
	 * locally, then processes the note. A failure of the processing call propagates to
	 * actionPrintProcess.
	 */
	private void processDeliveryNotes(PackingNote packingNote) throws ServerArchipelException {
		

		
		
		ContainerScanInfo containerScanInfo = PackingNotesInBulkForMultiReadScanContainer.getInstance()
				.getContainerScanInfo();
		if (containerScanInfo != null) {
			try {
				PackingNote bulkPackingNote = PackingNotesInBulkForMultiReadScanContainer.getInstance()
						.getBulkPackingNote();
				List<PackingNote> scannedNotes = PackingNotesInBulkForMultiReadScanContainer.getInstance()
						.getAllPackingNotes();
								ProxyAppServer.getInstance().getDeliveryMgr()
						.updateContainersForMultiReadPackingNotes(containerScanInfo.getContainerID(), bulkPackingNote,
								scannedNotes);
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
		}

		
		
		// Origin 14 is processed through the call for notes linked to a bulk, with false as its
		// second argument; other origins go through the single-note call.
		if (packingNote.getOrigin() == 14) {
			ProxyAppServer.getInstance().getDeliveryMgr().processPackingNotesLinkedToBulkDeliveryNote(packingNote,
					false);
		} else {
			ProxyAppServer.getInstance().getDeliveryMgr().processSinglePackingNoteFromMultiReadOutscan(packingNote);
		}
		
	}
	
	
	
	/**
	 * Printing runs on a one-thread executor, so this method returns without waiting; shutdown
	 * lets the submitted task finish but accepts no further tasks.
	 */
	private void printDeliveryNote() {
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.submit(new PrintMultipleDeliveryNotesRunnable(
				PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes(), "MultireadShipment"));
		service.shutdown();

	}
	
	/**
	 * F10 handler: asks the server to clear the bulk link on every collected note, then empties
	 * the collection and the list. If the server call fails, nothing is cleared locally.
	 */
	private class RemoveAllAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent ev) {

			try {
				
				
				ProxyAppServer.getInstance().getDeliveryMgr().updateAllPakingNotesWithBulkPackingNoteNull(
					PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes()
					);
				
				PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();
				refreshPackingNotes();
				if (useContainer()) {
					txtContainerField.setText("");
					txtContainerField.requestFocus();
					containerFieldHasFocus = true;
				} else {
					srfDeliveryNoteMultiPackingNote.requestFocus();
					containerFieldHasFocus = false;
				}

			} catch (ServerArchipelException se) {
				ExceptionHandler.handle(se);
			}

		}
	}
	
	/**
	 * F2 handler: toggles focus between the container field and the note field. For each value of
	 * containerFieldHasFocus, both skip-flag branches request the same field, so the focus flag
	 * alone decides the target; the skip flag is then reset.
	 */
	private class MoveFocusAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent ev) {
			
			
			if(containerFieldHasFocus && !skipScanButtonPressed) {
				srfDeliveryNoteMultiPackingNote.requestFocus();
				containerFieldHasFocus = false;
			}else if (!containerFieldHasFocus && !skipScanButtonPressed) {
				txtContainerField.requestFocus();
				containerFieldHasFocus = true;
			} else if (!containerFieldHasFocus && skipScanButtonPressed) {
				txtContainerField.requestFocus();
				containerFieldHasFocus = true;
			} else if (containerFieldHasFocus && skipScanButtonPressed) {
				srfDeliveryNoteMultiPackingNote.requestFocus();
				containerFieldHasFocus = false;
			}
			
			
			skipScanButtonPressed = false;
			
		
		}
	}
	
	/**
	 * Asks the server to create a bulk note from all collected notes and stores it on the
	 * collection so later actions reuse it; returns null after reporting a server failure.
	 */
	private PackingNote createNewBulkPackingNote() {
		try {
			List<PackingNote> childPackingNotes = PackingNotesInBulkForMultiReadScanContainer.getInstance()
					.getAllPackingNotes();
			PackingNote packingNote = ProxyAppServer.getInstance().getDeliveryMgr()
					.createBulkPakingNoteForOutscanMultiReadShipment(childPackingNotes);

			PackingNotesInBulkForMultiReadScanContainer.getInstance().setBulkPackingNote(packingNote);
			return packingNote;

		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
			return null;
		}
	}
	
	/**
	 * Has the server rebuild the bulk's lines from the given notes; failures are reported and
	 * callers carry on.
	 */
	private void refreshPackingNoteLinesForBulk(PackingNote bulkPackingNote, List<PackingNote> packingNotes) {
		try {
			ProxyAppServer.getInstance().getDeliveryMgr().refreshLinesOnBulkPackingNote(bulkPackingNote, packingNotes);

		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}

	}
	
	
	/**
	 * Assemble the main panel.
	 */
	private void assambleMainPanelMultiplePackingNotes() {
		// Row counter for the north grid: the fields go on row 1, the deliver-to title on row 2
		// and the customer block on row 3, while addHeader puts the column headers on row 7.
		int row = 1;

		mainPanelMulti.add(northPanelMulti, BorderLayout.NORTH);
		mainPanelMulti.add(centerPanelMulti, BorderLayout.CENTER);
		mainPanelMulti.add(errorMessagePanelMulti, BorderLayout.SOUTH);
		
		centerPanelMulti.add(scrollPanePackingNotes, BorderLayout.NORTH);
		
		centerLeftPanel.add(scannedPackingNotesPanel, BorderLayout.WEST);
		
		// The container label, field and F2 button are added only in container mode, ahead of the
		// note field.
		if (useContainer()) {
			fieldsPanel1.add(lblContainerID, BorderLayout.NORTH);
			fieldsPanel1.add(txtContainerField, BorderLayout.SOUTH);
			fieldsPanel2.add(btnSkipScanContainer);
			fieldsGeneral.add(fieldsPanel1);
			fieldsGeneral.add(fieldsPanel2);
		}
		
		fieldsPanel3.add(lblPrimaryIDMultiplePackingNote, BorderLayout.NORTH);
		fieldsPanel3.add(srfDeliveryNoteMultiPackingNote, BorderLayout.SOUTH);
		fieldsGeneral.add(fieldsPanel3);
		
		northPanelMulti.addComponent(fieldsGeneral, row++, 1, 4, 1);
		northPanelMulti.addFilledComponent(titleDeliverTo, row++, 1, 4, 1, GridBagConstraints.HORIZONTAL);
		

		customerLabelAndNumberPanel.add(lblCustomer);
		customerLabelAndNumberPanel.add(lblRedisplayCustomer); 
		
		customerLabelPanel.add(customerLabelAndNumberPanel,  BorderLayout.NORTH);
		customerLabelPanel.add(lblRedisplayCustomerDescription,  BorderLayout.SOUTH);
		customerPanel.add(customerLabelPanel);
		customerPanel.add(btnStartOutscan);
		customerPanel.add(btnPrintNotes);
		customerPanel.add(btnRemoveAll);
		
		northPanelMulti.addComponent(customerPanel, row, 1, 4, 3);

		
		addHeader();
		this.errorMessagePanelMulti.add(errorMessagePanelMainMulti);
		this.errorMessagePanelMulti.add(errorMessagePanelSouthMulti, BorderLayout.SOUTH);
		this.errorMessagePanelMainMulti.setBorder(BorderFactory.createEmptyBorder(20, 0, 20, 0));
		this.errorMessagePanelSouthMulti.setBorder(BorderFactory.createEmptyBorder(0, 0, 50, 0));
		this.errorMessagePanelMainMulti.add(errorMessageLabelMulti);

	}
	
	


	/**
	 * Init Deliver note field.
	 */
	
	private void initSrfDeliveryNoteOrContainerMultiplePackingNotes() {

		// Uses the inner subclass so that typed or scanned codes are resolved by its own lookup
		// rules.
		srfDeliveryNoteMultiPackingNote = new JABSDeliveryNoteSearchFieldOutscanMultiReadMultiplePackingNote();
		
		srfDeliveryNoteMultiPackingNote.setPreferredSize(new Dimension(300, 30));
		srfDeliveryNoteMultiPackingNote.setFont(new Font(ABSSettings.getABSFontName(), Font.PLAIN, 20));
		
		// Fixed search filters; the internal-processing and sales-order filters are added only
		// when the matching module flags are set.
		srfDeliveryNoteMultiPackingNote.setFilterForPackingDepartment(true, true);
		srfDeliveryNoteMultiPackingNote.setFilterForOriginSpecialOrder(true);
		srfDeliveryNoteMultiPackingNote.setFilterForBusinessUnit(true);
		srfDeliveryNoteMultiPackingNote.setFilterForPrintedNotes(false);
		
		
		
		if (hasInternalCalcAndOverallUniqueID) {

			srfDeliveryNoteMultiPackingNote.setFilterForInternalProcessingBU(true);

		}
		
		if (hasTradeModule) {
			srfDeliveryNoteMultiPackingNote.setFilterForOriginSalesOrder(true);
		}
		
		
		// Adds the ten origin conditions built by createSelectionCriteriaForDeliveryNoteField to
		// every search.
		SelectionCriteria sc = createSelectionCriteriaForDeliveryNoteField();
		srfDeliveryNoteMultiPackingNote.setAdditionalSelectionCriteria(sc);

		srfDeliveryNoteMultiPackingNote.addActionListener(new DeliveryNoteMultiPackingNoteActionListener());

	}
	
	
	/**
	 * Builds the container scan field: it validates containers only, checks codes against
	 * allConfigurations and passes each scan to scanContainer.
	 */
	private void initContainerField() {
		txtContainerField = new JIDCodeFieldNew(true);
		txtContainerField.setShouldValidateOnlyContainers();
		txtContainerField.setPreferredSize(new Dimension(300, 30));
		txtContainerField.setFont(new Font(ABSSettings.getABSFontName(), Font.PLAIN, 20));
		txtContainerField.setUniqueIdConfigurations(allConfigurations);
		txtContainerField.setScanConsumer(this::scanContainer);
		// The listener swaps the F2 button label and icon, clears the banner, and starts or stops
		// the reader as the field gains or loses focus.
		txtContainerFieldFocusListener = new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				if (formDestroyed) {
					return;
				}
				showErrorMessageMultiPackingNote(false, null);
				btnSkipScanContainer
						.setText("F2 " + res.getString("btnScanContainer"));
				btnSkipScanContainer
						.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveLeft.gif"));
				txtContainerField.stopReading();
				containerFieldHasFocus = false;
				
			}

			@Override
			public void focusGained(FocusEvent e) {
				if (formDestroyed) {
					return;
				}
				showErrorMessageMultiPackingNote(false, null);
				btnSkipScanContainer.setText("F2 " + res.getString("btnSkipContainer"));
				btnSkipScanContainer
						.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveRight.gif"));
				txtContainerField.startReading();
				containerFieldHasFocus = true;
				
			}

		};
		
		txtContainerField.addFocusListener(txtContainerFieldFocusListener);
		
	}
	
	
	
	/**
	 * Each flag starts false and stays false if its server check throws, so a failing lookup turns
	 * the feature off instead of stopping the form. The internal-calc flag also requires the
	 * overall unique garment ID database setting.
	 */
	private void initSystemSettingsAndModules(){
		hasInternalCalcAndOverallUniqueID = false;
		try {
			hasInternalCalcAndOverallUniqueID = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC")
					&& ProxyAppServer.getInstance().getAppServerMgr().isDatabaseSettingsOverAllUniqueGarmentID();
		} catch (Exception e) {
			hasInternalCalcAndOverallUniqueID = false;
		}
		hasTradeModule = false;
		try {
			hasTradeModule = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
		} catch (Exception ex) {
			hasTradeModule = false;
		}
		hasContainerRecordingKnt = false;
		try {
			hasContainerRecordingKnt = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
		} catch (Exception e) {
			hasContainerRecordingKnt = false;
		}
		
	}
	
	/**
	 * Runs the update on the event dispatch thread: directly when already on it, since
	 * invokeAndWait cannot be called from that thread, and otherwise blocking the caller until it
	 * is done. Failures are only logged.
	 */
	private void showMessage(Runnable doRun) {
		if (SwingUtilities.isEventDispatchThread()) {
			doRun.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(doRun);
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
		}
	}
	
	/**
	 * With error true the banner turns red and shows the message; with false the colour and text
	 * are reset, which is how callers clear the banner before new scans and on focus changes.
	 */
	private void showErrorMessageMultiPackingNote(boolean error, String message) {
		showMessage(() -> {
			if (error) {
				this.errorMessagePanelMainMulti.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				this.errorMessagePanelMainMulti.revalidate();
				this.errorMessageLabelMulti.setText(message);
			} else {
				this.errorMessagePanelMainMulti.setBackground(null);
				this.errorMessageLabelMulti.setText(null);
			}
		});

	}

	/**
	 * creating special selection criteria for deliveryNote field
	 * 
	 * @return SelectionCriteria
	 */
	private SelectionCriteria createSelectionCriteriaForDeliveryNoteField() {
		// Ten origin conditions, for the values 2, 4 and 6 through 13, each with the same two
		// numeric arguments.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("origin", 2, 6, 9);
		sc.addCondition("origin", 2, 7, 9);
		sc.addCondition("origin", 2, 2, 9);
		sc.addCondition("origin", 2, 4, 9);
		sc.addCondition("origin", 2, 8, 9);
		sc.addCondition("origin", 2, 9, 9);
		sc.addCondition("origin", 2, 10, 9);
		sc.addCondition("origin", 2, 11, 9);
		sc.addCondition("origin", 2, 12, 9);
		sc.addCondition("origin", 2, 13, 9);

		return sc;
	}

	

	/**
	 * Shows the customer number, and the name centred through HTML, in the deliver-to block.
	 */
	private void redisplayDeliverTo(Customer customer) {
		
			lblRedisplayCustomer.setText(String.valueOf(customer.getNumber()));
			lblRedisplayCustomerDescription.setText("<html><center>" + customer.getName() + "</center></html>");
			lblRedisplayCustomer.setFont(new java.awt.Font(ABSSettings.getABSFontName(), 
				java.awt.Font.PLAIN, 18));

	}
	
	
/**
 * Search field that turns a typed or scanned code into a packing note, resolving bag-tag codes and
 * prefixes before querying the server.
 */
private class JABSDeliveryNoteSearchFieldOutscanMultiReadMultiplePackingNote extends JABSDeliveryNoteSearchField {
		
		@Override
		public PersistentObject getPersistentObjectForCode(String deliveryNoteNumber) {
			
			// Blank input, a single zero and codes starting with a minus sign return null without
			// any query.
			if((deliveryNoteNumber.trim().equals("")) || (deliveryNoteNumber.trim().equals("0"))
					|| (deliveryNoteNumber.indexOf("-") == 0)) {
				return null;
			}
			
			// Removes every question mark from the code before the length checks.
			deliveryNoteNumber = deliveryNoteNumber.replaceAll("[?]", "");
			
			// When bag tags exist, a code longer than the business unit's packing-note number
			// length is treated as a bag-tag code whose last two characters are a suffix. Example
			// with length 8: code 1234567801 gives note number 12345678 and keeps 1234567801 as
			// the bag-tag ID.
			if((hasBagTags() && (ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength() < deliveryNoteNumber.trim().length()))) {
	    		String BTPrimaryId = deliveryNoteNumber;
	    		deliveryNoteNumber = deliveryNoteNumber.substring(0, deliveryNoteNumber.length()-2);
	    		
	    		// With automatic prefixing, the note number gets its prefix and the bag-tag ID is
	    		// rebuilt as the prefixed number plus the same two-character suffix. If prefixing
	    		// fails, a dialog is shown and the unprefixed ID is used.
	    		if ((!this.isFilterForInternalProcessingBU()) && (ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())) {
	    			
	    			try {
						deliveryNoteNumber = addPrefixToNoteNumber(deliveryNoteNumber,
								ABSSettings.getCurrentBusinessUnit().getPackNoteNumberPrefix(),
								ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength());
						BTPrimaryId = deliveryNoteNumber + BTPrimaryId.substring(BTPrimaryId.length()-2);
					} catch (Exception e) {
						ExceptionHandler.handleWithDialog(e, res.getString("msgDelivery_note_number"));
					}
	    			

	    		}
				try {
					// A bag tag found without a packing note stops the lookup with a message; a
					// bag tag with one puts that note number in place of the code. When no bag tag
					// is found, the shortened code is used.
					BagTag bagTag = (BagTag) ProxyAppServer.getInstance().getDeliveryMgr().getBagTag(BTPrimaryId);
					if(bagTag != null){
						if(bagTag.getPackingNote() == null){
							showErrorMessageMultiPackingNote(true, res.getString("msgNoPNLinkedToBagTag"));
							return null;
						}else{
							deliveryNoteNumber = bagTag.getPackingNote().getNoteNumber()+"";
						}
					}
	   			 } catch (Exception ex) {
	   				 ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
				}
	    	}
			
			// Prefixing runs again on the resulting number, this time through the four-argument
			// overload with false; a failure here aborts the lookup.
			if ((!this.isFilterForInternalProcessingBU()) && (ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())) {
			
				try {
					deliveryNoteNumber = addPrefixToNoteNumber(deliveryNoteNumber,
							ABSSettings.getCurrentBusinessUnit().getPackNoteNumberPrefix(),
							ABSSettings.getCurrentBusinessUnit().getPackNoteNumberLength(), false);
				} catch (Exception e) {
					ExceptionHandler.handleWithDialog(e, res.getString("msgDelivery_note_number"));
					return null;
				}
			}
			
		
			ArrayList<PackingNote> collection = null;
			// Starts from the field's own filter criteria and adds the note number; the date
			// filter adds a deliveryDate condition against today's date.
			SelectionCriteria sc = createSelectionCriteriaFromFilters();
			sc.addCondition("noteNumber", 1, deliveryNoteNumber,
					9);
			
			if(filterForDates) {
				java.sql.Date sqlToday = new java.sql.Date(Calendar.getInstance().getTime().getTime());
				sc.addCondition("deliveryDate", 4, sqlToday, 9);
			}
			
			// Status codes come from the filter flags: 10 for the packing-note filter, 20 and 50
			// for outstanding notes, 5 for special orders and 40 for cancelled notes.
			ArrayList<String> possibleStatuses = new ArrayList<String>();
			
			if (filterForPackingNote) {
				possibleStatuses.add("10");
			}
			
			if (filterForOutStandingNotes) {
				possibleStatuses.add("20");
				possibleStatuses.add("50");
			}
			if (filterForSpecialOrder) {
				possibleStatuses.add("5");
			}
			if (filterForCancelled) {
				possibleStatuses.add("40");
			}
			// History consult uses today as the reference date for setting 1 and today minus seven
			// days for setting 2. Any other setting switches filterForHistoryConsult off, and it
			// stays off for later lookups.
			if (filterForHistoryConsult) {
				java.sql.Date refDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
				if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 2) {
					refDate = ABSUtil.getDatePlusDays(refDate, -7);
				} else if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() != 1) {
					filterForHistoryConsult = false;
				}
				if (filterForHistoryConsult) {
					sc.addCondition("filterForHistoryConsult", 4, refDate, 9);
				}
			}
			
			try {
				collection = ProxyAppServer.getInstance().getDeliveryMgr()
						.getAllPackingNotesForSearchField(null, sc, possibleStatuses, possibleOrigins);
			} catch (ServerArchipelException sae) {
				// A WarningException is shown in the red banner with the number and the server
				// text, and other server errors go to the exception handler; any other exception
				// just returns null.
				if (sae instanceof WarningException) {
					showErrorMessage(deliveryNoteNumber, sae);
				} else {
					ExceptionHandler.handle(sae);
				}
				return null;
			} catch (Exception ex) {
				return null;
			}
			// When several notes qualify, only the first match is returned.
			if (collection != null && collection.size() >= 1) {
				return (PackingNote) collection.get(0);
			}
			return null;
		}

		/**
		 * Takes its texts from the delivery-note bundle and shows them centred on two lines in the
		 * banner.
		 */
		protected void showErrorMessage(String deliveryNoteNumber, Exception sae) {
			ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
			showErrorMessageMultiPackingNote(true,
					"<html><center>" + res.getString("lblNoteNumber_Text") + " " + deliveryNoteNumber + " "
							+ res.getString("msgReasonsNotFound") + "<br>" + sae.getMessage() + "</center></html>");
		}
	

		

	}
	
	
	


	/**
	 * Action performed after a delivery note is scanned in the delivery note field.
	 */
	private class DeliveryNoteMultiPackingNoteActionListener implements ActionListener {

		/**
		 * Fires when the search field reports a selection; all checks happen in
		 * actionScanPackingNote.
		 */
		@Override
		public void actionPerformed(ActionEvent ev) {
			
			actionScanPackingNote();
		}
	}

	/**
	 * Validates the selected note and either adds it to the shared collection or replaces the
	 * collection with a whole bulk. Each rejection shows a red message and leaves the collection
	 * unchanged, and any unexpected exception goes to the handler.
	 */
	private void actionScanPackingNote() {
		PackingNote pn = srfDeliveryNoteMultiPackingNote.getSelectedNote();

		if (pn != null) {
			try {
				// Reloads the note by ID so the checks below use the server's current state,
				// including its bulk ID.
				pn = (PackingNote) ProxyAppServer.getInstance().getHelperMgr().genericLoad(pn.getID(),
						PackingNote.class);

				if (pn == null) {
					showErrorMessageMultiPackingNote(true, res.getString("msgPackingNote") + " "
							+ srfDeliveryNoteMultiPackingNote.getText() + " " + res.getString("msgPackingNoteDoesNotExist"));
					return;
				}

				// History setting 1 rejects delivery dates before today; setting 2 rejects dates
				// more than seven days back.
				if (ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 1
						&& ABSUtil.compareSQLDates(pn.getDeliveryDate(), new Date()) < 0) {
					showErrorMessageMultiPackingNote(true, res.getString("msgDeliveryDateInPast"));
					return;
				}

				if ((ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult() == 2)
						&& (ABSUtil.compareSQLDates(pn.getDeliveryDate(),
								ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -7))) < 0) {
					showErrorMessageMultiPackingNote(true, res.getString("msgDeliveryDateInPast"));
					return;

				}
				
				// A note already tied to a bulk can be scanned only into an empty collection,
				// where it then brings in its whole bulk.
				if(!PackingNotesInBulkForMultiReadScanContainer.getInstance().isEmpty() && 
						pn.getBulkPackingNoteID() > 0) {
					showErrorMessageMultiPackingNote(true, res.getString("msgPackingNoteAlreadyAttachedToABulk"));
					return;
				}
				
				// Once a saved bulk has delivery scans, no further note may be attached to it.
				if(!PackingNotesInBulkForMultiReadScanContainer.getInstance().isEmpty() &&
						PackingNotesInBulkForMultiReadScanContainer.getInstance().getBulkPackingNote() != null &&
						PackingNotesInBulkForMultiReadScanContainer.getInstance().getBulkPackingNote().getID() > 
						0 && !shouldAllowChangesOnPackingNotes(PackingNotesInBulkForMultiReadScanContainer.getInstance().
								getBulkPackingNote().getNoteNumber())) {
					
					showErrorMessageMultiPackingNote(true, res.getString("msgCannotAttachANewPackingNoteToAAlreadyScannedBulk"));
					return;
					
				}
				
			
				
				// A non-empty result means the note is part of a bulk; an empty or null result
				// treats it as a single note.
				List<PackingNote> childPackingNotes = ProxyAppServer.getInstance().getScanMgr()
						.findChildPackingNotesForBulkKnowingAChildPackingNoteInBulk(pn.getNoteNumber());

				if (childPackingNotes == null || childPackingNotes.isEmpty()) {
					showErrorMessageMultiPackingNote(false, null);
						
					 // addPackingNote rejects a note with another customer or one that fails
					 // validation, through the two exceptions caught below. On success the
					 // deliver-to block and the list are refreshed.
					 if (!PackingNotesInBulkForMultiReadScanContainer.getInstance().contains(pn)) {
						 
						 try {
		                	    PackingNotesInBulkForMultiReadScanContainer.getInstance().addPackingNote(pn);
		                	    redisplayDeliverTo(pn.getCustomer());
		                	    
		                	    // Every branch ends in refreshPackingNotes, whatever the count or
		                	    // the bulk state.
		                	    if(PackingNotesInBulkForMultiReadScanContainer.getInstance().
		                	    		getAllPackingNotes().size() > 1) {
		                	    	if(PackingNotesInBulkForMultiReadScanContainer.getInstance().
		     			               	    getBulkPackingNote() != null && 
		     			               	    PackingNotesInBulkForMultiReadScanContainer.
		     			               	    getInstance().getBulkPackingNote().getID() > 0) {
		                	    	
		                	    		// refresh the packing notes of the existing bulk
		                	    		refreshPackingNotes();
	                	    		
	                	    			
	                	    		} else {
	                	    		
	                	    		  // refresh the packing notes scanned by the user
	        							
	                	    			refreshPackingNotes();
	                	    		
	                	    		}
		                	    } else {
		                	    	
		                	    	refreshPackingNotes();
			        					
			        			}
						 } catch (PackingNotesInBulkForMultiReadScanContainer.NotSameCustomerException e) {
							 showErrorMessageMultiPackingNote(true, res.getString("msgPackingNoteDoesNotHaveTheSameCustomer"));
		                	    	return;
		                }catch (PackingNotesInBulkForMultiReadScanContainer.AddPackingNoteValidationException e) {
		                	showErrorMessageMultiPackingNote(true, res.getString("msgNotValid"));
	                	    	return;
		                }
						  
					} else {
						
					  // the packing note is already in the list; only the last scanned one may be scanned again
						
					   int size = PackingNotesInBulkForMultiReadScanContainer.getInstance().
					    		getAllPackingNotes().size();
					    
					    // Rescanning the most recently added note is accepted without a message;
					    // any other duplicate shows the already-attached message.
					    long lastScannedPnNumber = PackingNotesInBulkForMultiReadScanContainer.getInstance().
					    		getAllPackingNotes().get(size - 1).getNoteNumber();
					    
					    if(lastScannedPnNumber != pn.getNoteNumber()) {
					    	
					    	showErrorMessageMultiPackingNote(true, res.getString("msgPackingNoteAlreadyAttachedToABulk"));
					    	
					     }
					}
					
				} else {
                    // the packing note belongs to a bulk: load the bulk with all its child packing notes
					
					PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();
					
					// The collection is replaced by the bulk, loaded through the first child's
					// bulk ID, together with all its children; the deliver-to block then shows the
					// bulk's customer.
					PackingNote bulkPackingNote =
						(PackingNote) ProxyAppServer.getInstance().getHelperMgr().genericLoad(childPackingNotes
								.get(0).getBulkPackingNoteID(), PackingNote.class);
					
					PackingNotesInBulkForMultiReadScanContainer.getInstance().
					setAllPackingNotes(childPackingNotes, bulkPackingNote);
					
					redisplayDeliverTo(bulkPackingNote.getCustomer());
					refreshPackingNotes();
					
					
				}

				
	             
				
			} catch (Exception e) {
				ExceptionHandler.handle(e, e.getMessage());
				return;
			}
		}
	}
	
	/**
	 * Handles a container scan: checks and pads the code, loads the container from the server,
	 * checks its business unit, stores it on the collection and moves focus to the note field.
	 */
	private void scanContainer(ScanEvent ev) {
		String IDCode = txtContainerField.getText();
		ContainerScanInfo containerScanInfo = null;
		
		
		
		boolean validID = false;

		// For a scan not reported as OK, the code is left-padded with zeros to the first
		// configuration whose length is at least the code's length. For example, 123 with a first
		// configuration of length 10 becomes 0000000123; if no length fits, the ID is invalid.
		if (!ev.isScanOk()) { // pad the code to the first configuration whose length fits
			for (UniqueIdConfiguration uic : allConfigurations) {
				if (IDCode.length() <= uic.getLength()) {
					IDCode = ABSUtil.LeftPad(IDCode, uic.getLength(), '0');
					txtContainerField.setText(IDCode);
					validID = true;
					break;
				}
			}
		} else {
			validID = true;
		}

		if (!validID) {
			
			showErrorMessageMultiPackingNote(true, res.getString("msgInvalidID"));
			
			return;
		}
		
		
		
		try {
			
			// A null result means no such container exists.
			containerScanInfo = ProxyAppServer.getInstance().getScanMgr().getContainerInfoForScan(IDCode);
			
			if (containerScanInfo == null) {
				showErrorMessageMultiPackingNote(true, res.getString("msgSuchContainerDoesNotExist"));
				return;
			}
			
			// A container owned by another business unit (owner ID above -1) is refused unless it
			// is marked as usable by other units.
			if ((containerScanInfo.getOwnerBU_ID() > -1)
					&& containerScanInfo.getOwnerBU_ID() != ABSSettings.getCurrentBusinessUnit().getID()
					&& containerScanInfo.isUsedByOtherBU() == false) {
				showErrorMessageMultiPackingNote(true, res.getString("msgContainerCannotBeUsedByThisBU"));
				return;
			}
			
			// Stored on the shared collection, where the outscan and processing steps read it for
			// the container update.
			PackingNotesInBulkForMultiReadScanContainer.getInstance().setContainerScanInfo(containerScanInfo);
			showErrorMessageMultiPackingNote(false, null);
			
			btnSkipScanContainer
			.setText("F2 " + res.getString("btnScanContainer"));
		btnSkipScanContainer
			.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveLeft.gif"));
			srfDeliveryNoteMultiPackingNote.requestFocus();
		
			
		} catch (ScanException se) {
			// Scan errors are shown in the banner; server errors go to the exception handler.
			showErrorMessageMultiPackingNote(true, se.getMessage());
		} catch (ServerArchipelException se) {
			ExceptionHandler.handle(se);
		}
	}
	
	
	/**
	 * Clears the deliver-to block and disables the three action buttons; used when the collection
	 * is empty.
	 */
	private void refreshDeliverToComponents() {
		
		lblRedisplayCustomer.setText(null);
		lblRedisplayCustomerDescription.setText(null);
		btnStartOutscan.setEnabled(false);
		btnRemoveAll.setEnabled(false);
		btnPrintNotes.setEnabled(false);
		
		
	}
	
   
	
	/**
	 * Rebuilds the row list from the shared collection, clears the search field, and sets the
	 * buttons and the viewport height. Each row panel calls this method back, so any change from a
	 * row redraws the whole list.
	 */
	private void refreshPackingNotes() {
		
		scannedPackingNotesPanel.removeAll();
		srfDeliveryNoteMultiPackingNote.setText("");

		scannedPackingNotes = 0;
		
		List<PackingNote> PNs = PackingNotesInBulkForMultiReadScanContainer.getInstance().getAllPackingNotes();
		// Reference for the date comparison on each row; null for an empty list.
		PackingNote firstPackingNote = !PNs.isEmpty() ? PNs.get(0) : null;
		removeAllButtonActive = true;
		PNs.forEach(pn -> {
			// One server call per note; remove-all stays enabled only if no listed note has
			// delivery scans.
			boolean shouldAllowChangesOnPackingNote = shouldAllowChangesOnPackingNotes(pn.getNoteNumber());
			removeAllButtonActive = removeAllButtonActive && shouldAllowChangesOnPackingNote;
			
			// The last argument marks rows whose delivery date differs from the first note's date.
			scannedPackingNotesPanel.addFilledComponent(
					new PackingNoteShipmentPanel(pn, ev -> refreshPackingNotes(), shouldAllowChangesOnPackingNote,
							firstPackingNote != null
									? ABSUtil.compareSQLDates(pn.getDeliveryDate(), firstPackingNote.getDeliveryDate())
											!= 0
									: false),
					++scannedPackingNotes, 1, 5, 1, GridBagConstraints.HORIZONTAL);

		});
		
		
		if (PackingNotesInBulkForMultiReadScanContainer.getInstance().isEmpty()) {
			refreshDeliverToComponents();
		} else {
			btnStartOutscan.setEnabled(true);
			
			if (removeAllButtonActive) {
				btnRemoveAll.setEnabled(true);
			} else {
				btnRemoveAll.setEnabled(false);
			}
			
			btnPrintNotes.setEnabled(true);
			
		}

		
		// Viewport height is rows times 44 px, up to seven rows: 3 notes give 132 px, while 10
		// notes give 308 px and scroll beyond that.
		if (scannedPackingNotes < (MAX_VISIBLE_PNS)) {

			this.scrollPanePackingNotes
					.setMaximumSize(new Dimension(1200, (scannedPackingNotes * PN_ROW_HEIGHT)));
			this.scrollPanePackingNotes
					.setMinimumSize(new Dimension(1200, (scannedPackingNotes * PN_ROW_HEIGHT)));
			this.scrollPanePackingNotes
					.setPreferredSize(new Dimension(1200, (scannedPackingNotes * PN_ROW_HEIGHT)));

		} else {
			this.scrollPanePackingNotes
					.setMaximumSize(new Dimension(1200, (MAX_VISIBLE_PNS * PN_ROW_HEIGHT)));
			this.scrollPanePackingNotes
					.setMinimumSize(new Dimension(1200, (MAX_VISIBLE_PNS * PN_ROW_HEIGHT)));
			this.scrollPanePackingNotes
					.setPreferredSize(new Dimension(1200, (MAX_VISIBLE_PNS * PN_ROW_HEIGHT)));

			
		}
		
		
		updateUI();
	}
	
	/**
	 * Column headers sit on grid row 7, columns 1 to 4, below the customer block.
	 */
	private void addHeader() {
		northPanelMulti.addFilledComponent(titlePackingNote, 7, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		northPanelMulti.addFilledComponent(titleDepartment, 7, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		northPanelMulti.addFilledComponent(titleConsumptinPoint, 7, 3, 1, 1, GridBagConstraints.HORIZONTAL);
		northPanelMulti.addFilledComponent(titleDeliveryDate, 7, 4, 1, 1, GridBagConstraints.HORIZONTAL);
	
		
	}
	
	/**
	 * Container mode needs the KNT module flag, the workstation's allow-scan-containers setting
	 * and at least one unique-ID configuration.
	 */
	private boolean useContainer() {

		if (hasContainerRecordingKnt && ABSSettings.getWorkstationSettings().isAllowScanContainers()) {
			return allConfigurations != null && !allConfigurations.isEmpty();
		}
		return false;

	}
	
	
	/**
	 * Starts reading and enables input in container mode; otherwise does nothing.
	 */
	public void openComports() throws Exception {
		if (useContainer()) {
			txtContainerField.startReading();
			txtContainerField.setEditable(true);
			txtContainerField.setEnabled(true);
		}
	}

	/**
	 * Counterpart of openComports; called before each multi-read dialog and on destroy.
	 */
	public void closeComports() {
		 if (useContainer()) {
			 txtContainerField.stopReading();
			 txtContainerField.setEditable(false);
			 txtContainerField.setEnabled(false);
		 }
	 }
	 
	 /**
	  * True while the server reports no delivery scans for the note number; a server failure
	  * counts as not allowed.
	  */
	 private boolean shouldAllowChangesOnPackingNotes(long packingNoteNumber) {
		 try {
			 return !ProxyAppServer.getInstance().getScanMgr().hasDeliveryScansForPackingNote(packingNoteNumber);
		 }catch (ServerArchipelException e) {
			 ExceptionHandler.handle(e);
			 return false;
		 }
	 }
	 
	 /**
	  * Tears down in order: marks the form destroyed so late focus events are ignored, disposes
	  * the dialog and clears the shared collection. It then stops and shuts down the container
	  * reader and removes its listener before dropping the field.
	  */
	 @SuppressWarnings("deprecation")
	@Override
		public void actionDestroy() {
			super.actionDestroy();
			formDestroyed = true;
			if(multiReadScanDialog != null) {
				multiReadScanDialog.dispose();
			}
			PackingNotesInBulkForMultiReadScanContainer.getInstance().clearPackingNotes();

			if (useContainer()) {
				closeComports();
				txtContainerField.shutdown();
				txtContainerField.removeFocusListener(txtContainerFieldFocusListener);
				txtContainerField = null;
			}
			
		}
	 
	 
		/**
		 * Puts focus on the container field in container mode, otherwise on the note field, and
		 * keeps containerFieldHasFocus in step; the null checks cover calls after actionDestroy.
		 */
		public void focusFields() {
			if (useContainer()) {
				if (txtContainerField != null) {
					txtContainerField.requestFocus();
					containerFieldHasFocus = true;
				}
			} else {
				if (srfDeliveryNoteMultiPackingNote != null) {
					containerFieldHasFocus = false;
					srfDeliveryNoteMultiPackingNote.requestFocus();
				}
			}
		}
	 
	
}
