package obvatia.scan.multiread.view;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.product.Product;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.comm.MultiReadScanEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.JStackConfirmationButton;
import obvatia.forms.scan.MultiReadStackCheckExceptionsTable;
import obvatia.forms.scan.MultiReadStackCheckGroupedContentsTable;
import obvatia.forms.ts.PackingNoteSelectionTSDialog;
import obvatia.forms.ts.TSUtils;
import obvatia.forms.ts.components.JABSTSButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.StackCheckConveyorBeltController;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.StackLabelPrinting;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.tasks.PEDPurgeStackCheckMultiReadTask;
import obvatia.scan.multiread.tasks.StackCheckContentTasks;
import obvatia.scan.multiread.tasks.StackCheckSensor;
import obvatia.scan.multiread.view.contentdetailspanels.StackCheckContentDetailsPanel;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.events.StackCheckPanelEvent;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.scan.multiread.view.listeners.StackCheckPanelListener;
import obvatia.scan.multiread.view.processinfopanel.ProcessScanInfoStackCheckPanel;
import obvatia.scan.multiread.view.scanbuttons.StackCheckScanButtonsPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * This class represents the <b>Stack Check Mode</b> version of the MultiRead screen.
 */
public class PEDStackCheckMultiReadPanel extends ContinuousReadingMultiReadPanel
		implements DeviceSensorStateListener, MultiReadScanAgainListener, StackCheckPanelListener, ContentDetailsPanelListener {
	private static final int DIFFERENT_CUSTOMER = 4;
	private static final int PRODUCT_NOT_ORDERED = 5;
	private static final int EXCEEDING_ORDERED_QTY = 6;
	private static final int CUSTOMER_RELATED_STACK_IN_POOL_MODE = 7;
	private static final int STACK_APPROVED = 0;
	private static final int STACK_REJECTED = 1;
	public static final String IGNORE_SENSOR_INPUT = "ignore_sensor_input";
	public static final String START_SENSOR_INPUT = "start_sensor_input";
	public static final int SELECTION_CUSTOMER = 1;
	public static final int SELECTION_PRODUCT = 2;
	private static final ImageIcon switchCustomer = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/replace.gif");

	/** The Key Strings used for retrieving text from the ResourceBundle */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
	/** Used for logging all messages. */
	private Logger logger = Logger.getLogger(getClass());
	private StackCheckScanButtonsPanel stackCheckScanButtonsPanel;
	private JStackConfirmationButton btnRestart;
	private JLabel lblUseLabel;

	private JABSButton btnPrintStackLabel;
	private String stackLabel;
	/** The content list containing data for the validated tags. */
	private List<MultiReadStackCheckStackContents> validatedList = new ArrayList<>();
	/** The content list containing data for the exception cases. */
	private List<MultiReadStackCheckStackContents> exceptionsList = new ArrayList<>();
	/** The stack check configuration */
	private StackCheckProperties stackCheckProperties;
	/** <b>ScheduledExecutorService</b> used to schedule purging tags at a fixed rate */
	private ScheduledExecutorService service;
	private PEDPurgeStackCheckMultiReadTask purgeTask;
	private StackCheckConveyorBeltController conveyorBeltController;
	private StackCheckSensor stackCheckSensor;
	private StackCheckContentTasks stackCheckContentTasks;

	private int gridRefreshRateMilliseconds;
	private long systimeHigh;
	private boolean usesPrintStackLabel;
	private boolean hasStackLabelModule;
	private boolean createBundlesNoStackSizeCheck;
	private boolean hasUHFCompleteBundleOutscan;
	private boolean createBundles;
	private boolean inspectionMode; //the stack is in inspection mode
	private boolean hasRejectionReason;
	private boolean sizeNotCorrect;
	private boolean ignoreSensorInput; // while packing note selection dialog open
	private int packingNoteErrorCode;
	private boolean notYetChecked; //makes sure the sensor low handling runs only once per stack

	/** Create a new <code>PEDStackCheckMultiReadPanel</code>. */
	public PEDStackCheckMultiReadPanel() {
		super(5);
		init();
	}

	/** Initializes components (such as labels, buttons and panels) and adds them to various panels. */
	public void init() {
		initStackCheckScanButtonsPanel();
		initStackCheckRestartButton();
		displayInitialStackLabel();
		stackCheckContentTasks = new StackCheckContentTasks();
	}

	private void startTaskExecutors() {
		stackCheckSensor = new StackCheckSensor(getController().getDevices());
		service = Executors.newSingleThreadScheduledExecutor();
		purgeTask = new PEDPurgeStackCheckMultiReadTask();
		purgeTask.addStackCheckPanelListener(this);
		getBatchContentsDetailsPanel().addContentDetailPanelListener(this);
		// The purge task runs every 1000 ms, starting immediately. The executor has a single
		// thread, so purging and the start/stop reading calls queued by the sensor handlers never
		// run at the same time.
		service.scheduleAtFixedRate(purgeTask, 0, 1000, TimeUnit.MILLISECONDS);
	}

	private void initStackCheckScanButtonsPanel() {
		JLabel lblCheckStackQTY = new JLabel(res.getString("lblCheckStackQTY"));
		lblCheckStackQTY.setFont(new Font("Arial", Font.PLAIN, 22));

		JPanel stackCheckSouthPanel = new JPanel(new BorderLayout());

		stackCheckSouthPanel.add(lblCheckStackQTY, BorderLayout.WEST);

		// usesPrintStackLabel is set in loadConfigurations. The print button and label exist only
		// if that ran before init and the flag came out true.
		if (usesPrintStackLabel) {
			initPrintButton();
			stackCheckSouthPanel.add(lblUseLabel, BorderLayout.EAST);
		}

		stackCheckScanButtonsPanel = new StackCheckScanButtonsPanel(usesPrintStackLabel, btnPrintStackLabel);

		stackCheckSouthPanel.add(stackCheckScanButtonsPanel, BorderLayout.SOUTH);
		centerPanel.add(stackCheckSouthPanel, BorderLayout.SOUTH);
	}

	private void initPrintButton() {
		btnPrintStackLabel = new JABSTSButton();
		btnPrintStackLabel.setText(res.getString("btnPrintLabel"));
		btnPrintStackLabel.setPreferredSize(new Dimension(180, 55));
		btnPrintStackLabel.addActionListener(l -> printLabel());
		lblUseLabel = new JLabel();
		lblUseLabel.setFont(new Font("Arial", Font.BOLD, 22));
	}

	@Override
	protected void loadConfigurations() {
		stackCheckProperties = ConfigurationFactory.getConfigurationManager().getStackCheckProperties();
		gridRefreshRateMilliseconds = stackCheckProperties.getGridRefreshRateMilliseconds();
		createBundlesNoStackSizeCheck = stackCheckProperties.isCreateBundlesNoStackSizeCheck();
		createBundles = stackCheckProperties.isCreateBundles();

		try {
			hasUHFCompleteBundleOutscan = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFCOMPLETEBUNDLEOUTSCAN");
			hasStackLabelModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"STACKLABEL");

		} catch (Exception e) {
			// If the module lookup fails, the module flags that were not yet read stay false,
			// which turns off bundle outscan and label printing.
			ExceptionHandler.handle(e);
		}

		// Label printing needs both the STACKLABEL module and the stack check property.
		usesPrintStackLabel = hasStackLabelModule && stackCheckProperties.isPrintStackLabel();

	}

	private void initStackCheckRestartButton() {
		btnRestart = new JStackConfirmationButton(res.getString("btnRestart"), ABSStyleProperties.NEW_YELLOW_COLOR);
		btnRestart.setFont(new Font("Arial", Font.BOLD, 33));
		btnRestart.setVisible(false);
		btnRestart.setPreferredSize(new Dimension(330, 85));
		btnRestart.addActionListener(ev -> restartBtnAction());
		eastPanel.add(btnRestart, BorderLayout.SOUTH);

	}

	private void restartBtnAction() {
		// Inspection mode is cleared first, so that switchOffAllOutputs below really switches the
		// valves off.
		inspectionMode = false;
		clearScreen();
		enableButtons(true);
		btnRestart.setVisible(false);
		switchOffAllOutputs();
	}

	private int calculateDividerLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double height = screenSize.getHeight();
		// The divider is placed at 40% of the screen height. For example, 1080 pixels gives 432.
		return (int)Math.round((height * 0.4));
	}

	private JSplitPane createSplitPaneForCenterContent() {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, (JPanel)batchContentsTable, (JPanel)rejectionReasonsTable);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(calculateDividerLocation());
		splitPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));
		return splitPane;
	}

	private void updateDisplay() {
		populateContentsAndExceptionsTables();
		updateProcessScanInfoPanel(validatedList);
		updateUI();
	}

	/**
	 * Return the no of items from all tables ({@link #batchContentsTable}, {@link #rejectionReasonsTable})
	 *
	 * @return int
	 */
	public int getNoOfItemsFromTables() {
		// This is the row count of the validated table plus the row count of the exceptions table.
		return ((MultiReadStackCheckGroupedContentsTable)batchContentsTable).getTableModel().getDataArray().size()
				+ ((MultiReadStackCheckExceptionsTable)rejectionReasonsTable).getTableModel().getDataArray().size();
	}

	/**
	 * Takes the validated entries and the exceptions of the current stack from the validation event, updates the pack / stack label,
	 * the scanned tags value of the info panel (<i>multiReadInfoPanel</i>) and the packing note error code, and refreshes the display.
	 *
	 * @param event The event carrying the necessary information for performing actions after each validation of a tag has been performed
	 * @param batchContentList The list of items already validated
	 * @param rejectList The list containing the tags with errors
	 */
	@Override
	protected void doAfterEachValidation(MultiReadValidationEvent event, Collection<?> batchContentList, Collection<?> rejectList) {
		stackCheckContentTasks.updateTimestampOfValidatedList(event.getStackCheckData().getAllValidated());
		validatedList = event.getStackCheckData().getAllValidated();
		setPackStackLabel();
		exceptionsList = event.getStackCheckData().getAllExceptions() != null ? event.getStackCheckData().getAllExceptions()
				: new ArrayList<>();
		getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getMultiReadInfoPanel().getTotalScanned());

		packingNoteErrorCode = event.getStackCheckData().getPackingNoteErrorCode();
		updateDisplay();

		// The notYetChecked flag makes sure the sensor-low handling runs only once per stack. An
		// empty main table while reading is off means the stack has already left, so it is handled
		// here.
		if (batchContentsTable.getTableModel().getRowCount() == 0 && getController().getReadingStatus() == MultiReadDevice.ReadingStatus.OFF
				&& notYetChecked) {
			//at this point the stack is already out => empty
			processSensorLow();
		}

	}

	/**
	 * Updates the timestamp of the rescanned item in the <i>validatedList</i> and passes the list to the purge task.
	 *
	 * @param event The event carrying the necessary information
	 */
	@Override
	public void multiReadScanPerformedAgain(MultiReadScanEvent event) {
		stackCheckContentTasks.updateTimestampOfValidatedItem(event.getBarcode(), validatedList);
		purgeTask.setContentList(validatedList);
	}

	/**
	 * Populates the main table (<b><i>batchContentsTable</i></b>) (the one presenting all the <i>validated tags</i>) and the exceptions
	 * one (<b><i>rejectionReasonsTable</i></b>) with data, by invoking the main table model's <i>setDataArray()</i> method (which
	 * erases old data and sets the <i>validatedList</i>).
	 */
	private void populateContentsAndExceptionsTables() {
		// Only entries with a product ID above 0 are shown in the main table.
		ArrayList<MultiReadStackCheckStackContents> tableList = (ArrayList<MultiReadStackCheckStackContents>)validatedList.stream()
				.filter(item -> item.getProductID() > 0).collect(Collectors.toList());
		((MultiReadStackCheckGroupedContentsTable)batchContentsTable).getTableModel().setDataArray(tableList);
		((MultiReadStackCheckExceptionsTable)rejectionReasonsTable).getTableModel().setDataArray(new ArrayList<>(exceptionsList));
		// validatedList is replaced by the filtered list, so entries without a product ID above 0
		// are dropped here and are never given to the purge task.
		validatedList = tableList;
		purgeTask.setContentList(validatedList);
	}

	private void setPackStackLabel() {
		// The first validated entry stands for the whole stack, and nothing is changed when the
		// list is empty.
		if (validatedList != null && validatedList.size() > 0) {
			MultiReadStackCheckStackContents item = validatedList.get(0);
			((StackCheckContentDetailsPanel)batchContentsDetailsPanel).setPackStackLabel(item.isPack(), item.getPackStackDescription(),
					item.isProductIdentified(), item.getStackSize());
		}
	}

	/**
	 * Update the process scan info panel with the no of scanned items
	 */
	private void updateProcessScanInfoPanel(List<MultiReadStackCheckStackContents> validatedList) {
		//cast to ProcessScanInfoStackCheckPanel to get the methods for displaying the other fields:
		ProcessScanInfoStackCheckPanel panel = (ProcessScanInfoStackCheckPanel)processScanInfoPanel;
		panel.setValidatedValue(getSumOfValidated());

		int expectedNoTags = stackCheckContentTasks.getExpectedNumberOfTags(validatedList);
		// -1 means the contents give no expected tag count, so the value selected in the stack
		// size buttons is used instead.
		panel.setExpectedNumberOfTags(expectedNoTags == -1 ? stackCheckScanButtonsPanel.getExpectedNumberOfTags() : expectedNoTags);

		panel.setNoOfItemsInMainPanel(((MultiReadStackCheckGroupedContentsTable)batchContentsTable).getNoOfItemsInMainTable());
		panel.setExceptionsList(exceptionsList);
		panel.setValidatedList(validatedList);
		// Codes 4 to 7 (DIFFERENT_CUSTOMER up to CUSTOMER_RELATED_STACK_IN_POOL_MODE) count as
		// packing note errors.
		panel.setExistPNErrors(packingNoteErrorCode >= 4);
		panel.refreshLabels();
	}

	/**
	 * Adds newly scanned entries to the <i>multiReadInfoPanel</i> and performs actions after each scan of a tag before the validation
	 * (by invoking <i>doForEachScan()</i> from the <i>multiReadInfoPanel</i> and updates color indicators from the panel (such as
	 * <i>totalScannedValueLabel</i>).
	 *
	 * @param event The event triggering the scan of a tag
	 */
	@Override
	public void multiReadScanPerformed(MultiReadScanEvent event) {
		try {
			// The info panel is updated on the event dispatch thread, and the call waits until
			// that update has finished.
			ABSUtil.executeOnEventDispatchThread(() -> {
				doForEachScan();
			});
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}

	}

	/**
	 * Do for each scan.
	 */
	private void doForEachScan() {
		logger.info(LocalDateTime.now() + " --> doForEachScan(), refreshUponRemovedItems: N");
		getMultiReadInfoPanel().doForEachScan();
		getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getMultiReadInfoPanel().getTotalScanned());
	}

	@Override
	public void sensorStateChanged(SensorStateEvent event) {
		int port = event.getPortBasedOnConfiguration();
		logger.debug("Trigger input on port " + event.getPortBasedOnConfiguration() + ": " + event.isHigh());
		// Only sensor events from the RFID device are ignored while a packing note dialog is open.
		// Other sensor events still pass.
		if (event.isFromRFIDdevice() && ignoreSensorInput) {
			return;
		}

		// A flickering RFID sensor is dropped before the port checks, so it neither starts nor
		// stops reading.
		if (event.isFromRFIDdevice() && stackCheckSensor.isSensorFlickered(port, event)) {
			logger.debug("Sensor on port " + port + " flickered.");
			return;
		}

		// RFID events are acted on only for port 1 with start/stop sensor 2 and sensor
		// configuration 3. Events from other devices only need port 1.
		if (event.isFromRFIDdevice()
				&& (event.getStartStopSensor() == 2 && event.getSensorConfiguration() == 3
						&& port == 1)) {
			processSensorStateEvent(event);
		} else if (!event.isFromRFIDdevice() && port == 1) {
			processSensorStateEvent(event);
		}

	}

	private void processSensorStateEvent(SensorStateEvent event) {
		if (event.isHigh()) {
			actionSensorHigh();
		} else {
			actionSensorLow();
		}
		btnRestart.setVisible(inspectionMode);
		// Restart can be pressed only in inspection mode and only after the sensor went low, that
		// is, once the stack has left.
		btnRestart.setEnabled(inspectionMode && !event.isHigh());
	}

	private void actionSensorHigh() {
		notYetChecked = true;
		enableButtons(false);
		clearScreen();
		switchOffAllOutputs();
		// Reading is started on the executor thread, so it does not block the caller and waits
		// behind a running purge. systimeHigh is taken after it is queued.
		service.execute(() -> getController().startReading());
		systimeHigh = System.currentTimeMillis();
	}

	private void actionSensorLow() {
		// Stopping is queued behind any pending start or purge on the same single thread.
		service.execute(() -> getController().stopReading());
		// With no validated rows but some exceptions, the stack is handled at once. Otherwise the
		// handling waits for the next validation or "update_screen" event.
		if (batchContentsTable.getTableModel().getRowCount() == 0 && rejectionReasonsTable.getTableModel().getRowCount() > 0) {
			processSensorLow();
		}
	}

	private int getSumOfValidated() {
		// Exception entries without a product (ID 0 or lower) are counted together with the main
		// table items. For example, 10 items in the main table plus 2 such exceptions gives 12.
		int count = (int)exceptionsList.stream().filter(i -> i.getProductID() <= 0).count();
		return ((MultiReadStackCheckGroupedContentsTable)batchContentsTable).getNoOfItemsInMainTable() + count;
	}

	/**
	 * Handles the stack once the sensor went low.<br>
	 * The stack goes into inspection mode if scanned items exist and any of the following applies: exceptions exist OR a rejection
	 * reason exists OR an error exists from the PN (DIFFERENT_CUSTOMER, PRODUCT_NOT_ORDERED, EXCEEDING_ORDERED_QTY,
	 * CUSTOMER_RELATED_STACK_IN_POOL_MODE) OR the size is not correct.
	 * <p>
	 * Otherwise the stack is processed when...
	 * <ul>
	 * <li>there are scanned items</li>
	 * <li>AND there is no rejection reason and the size is correct</li>
	 * <li>AND the UHF complete bundle outscan module is present</li>
	 * <li>AND property CreateBundles is enabled</li>
	 * </ul>
	 */
	protected void processSensorLow() {
		notYetChecked = false;
		boolean existExceptions = (exceptionsList != null && !exceptionsList.isEmpty())
				|| rejectionReasonsTable.getTableModel().getRowCount() > 0;
		boolean existScannedItems = (validatedList != null && !validatedList.isEmpty()) || existExceptions;

		if (!inspectionMode && (existExceptions || hasRejectionReason || sizeNotCorrect || packingNoteErrorCode >= 4)
				&& existScannedItems) {
			inspectionMode = true;
			// The first flag is true for any rejection cause, including packing note errors (codes
			// 4 to 7). systimeHigh is the moment the sensor went high for this stack.
			conveyorBeltController.openValvesFromProduction(
					(hasRejectionReason || existExceptions || packingNoteErrorCode >= 4), sizeNotCorrect, systimeHigh);
			// The packing note dialogs are shown only when a packing note error is the sole reason
			// for inspection. Any other cause is handled by the operator through the restart
			// button.
			if (packingNoteErrorCode >= 4 && !hasRejectionReason && !sizeNotCorrect && !existExceptions) {
				//only packing note errors
				showPNErrors();
			}
		}

		// This is skipped when the block above has just entered inspection mode, so a stack is
		// either sent to inspection or processed, never both.
		if (!inspectionMode && existScannedItems && shouldProcessStack()) {
			closeValvesAndProcessStack();
		}
		btnRestart.setVisible(inspectionMode);
		btnRestart.setEnabled(inspectionMode);
		if (!inspectionMode) {
			stackCheckScanButtonsPanel.refreshCurrentStackCheckModeAndValueWhenPrevNo();
		}
	}

	private void showPNErrors() {
		switch (packingNoteErrorCode) {
		case DIFFERENT_CUSTOMER:
			showOptionDialogDifferentCustomer();
			break;
		case PRODUCT_NOT_ORDERED:
			showOptionDialogProductNotOnPN();
			break;
		case EXCEEDING_ORDERED_QTY:
			showOptionDialogNoItemsExceedsOrderedQty();
			break;
		case CUSTOMER_RELATED_STACK_IN_POOL_MODE:
			showOptionDialogCustomerRelatedStackInPoolMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the valves of the conveyor belt and processes the stack on the server, then clears the screen after the grid refresh
	 * delay.
	 */
	private void closeValvesAndProcessStack() {

		try {
			conveyorBeltController.openValvesFromProduction(hasRejectionReason, sizeNotCorrect, systimeHigh);

			processStack();
			// The current thread is blocked for gridRefreshRateMilliseconds, so the processed
			// stack stays visible before the screen is cleared.
			Thread.sleep(gridRefreshRateMilliseconds);

			clearScreen();
			enableButtons(true);
		} catch (InterruptedException | ServerArchipelException e) {
			ExceptionHandler.handle(e);

		}
	}

	/**
	 * When called, displays an option dialog asking the user to choose one of the following options: <br>
	 * a) Accept scan <br>
	 * b) Switch customer <br>
	 * c) Reject Stack <br>
	 * This dialog is shown when the number of scanned items exceeds the ordered quantity of the stack.
	 */
	private void showOptionDialogNoItemsExceedsOrderedQty() {
		ignoreSensorInput = true;
		// Option indexes are 0 for accept, 1 for switch customer and 2 for reject. Reject needs no
		// action here.
		int selectedOption = TSUtils.showMessageBoxForTS(res.getString("msgItemsExceedsOrderedQty"), // message
				res.getString("btnAccept"), // option 1
				res.getString("btnSwitchCustomer"), // option 2
				res.getString("btnRejectStack"), // option 3
				null, switchCustomer, null, this);
		// Option 1 (Accept scan)
		if (selectedOption == 0) {
			actionAcceptScan();
		}
		// Option 2 (open the packing note dialog)
		if (selectedOption == 1) {
			openPackingNoteSelectionDlg(SELECTION_PRODUCT, getStackCustomerId(), "", getStackProduct().getID(), getSizeDefinition());
		}
		// 3) Reject Stack: nothing more to do
		ignoreSensorInput = false;
	}

	/**
	 * When called, displays an option dialog asking the user to choose one of the following options: <br>
	 * a) Switch customer <br>
	 * b) Reject stack <br>
	 * This dialog is shown when the scanned item from the stack belongs to another customer than the currently selected one and the
	 * stack is being used in the 'Pool Mode'.
	 */
	private void showOptionDialogCustomerRelatedStackInPoolMode() {
		ignoreSensorInput = true;
		String message = res.getString("msgOtherCustomerItem");
		MessageFormat mf = new MessageFormat(message);
		String otherCustomerName = getStackCustomerName();
		message = mf.format(new Object[] { otherCustomerName });
		int selectedOption = TSUtils.showMessageBoxForTS(message, res.getString("btnSwitchCustomer"), // option 1
				res.getString("btnRejectStack"), // option 2
				null, switchCustomer, null, null, this);
		// 1) Different customer
		if (selectedOption == 0) {
			openPackingNoteSelectionDlg(SELECTION_CUSTOMER, getStackCustomerId(), otherCustomerName, getStackProduct().getID(),
					getSizeDefinition());
		}
		ignoreSensorInput = false;
	}

	private void actionAcceptScan() {
		inspectionMode = false;
		btnRestart.setVisible(false);
	}

	/**
	 * When called, displays an option dialog asking the user to choose one of the following options: <br>
	 * a) Switch stack <br>
	 * b) Reject stack <br>
	 * This dialog is shown when the scanned item from the stack is not ordered, resulting in a PRODUCT_NOT_ORDERED error code.
	 */
	private void showOptionDialogProductNotOnPN() {
		ignoreSensorInput = true;
		String message = res.getString("msgProductNotOnPN");
		MessageFormat mf = new MessageFormat(message);
		Product otherProduct = getStackProduct();
		long sizeDefinitionId = getSizeDefinition();
		message = mf.format(new Object[] { otherProduct.getDescription() });
		int selectedOption = TSUtils.showMessageBoxForTS(message, res.getString("btnSwitchCustomer"), // option 1
				res.getString("btnRejectStack"), // option 2
				null, switchCustomer, null, null, this);
		// 1) Different packing note
		if (selectedOption == 0) {
			openPackingNoteSelectionDlg(SELECTION_PRODUCT, getStackCustomerId(), "", otherProduct.getID(), sizeDefinitionId);
		}
		ignoreSensorInput = false;
	}

	/**
	 * Returns the sizedefinition ID used by the first validated entry of the current stack.
	 *
	 * @return long
	 */
	private long getSizeDefinition() {
		// This requires a non-empty validatedList, because get(0) throws on an empty list. The
		// same holds for the other first-entry getters.
		return validatedList.get(0).getSizeDefinitionID();
	}

	/**
	 * Returns a Product instance which has the ID and DESCRIPTION of the product retrieved from the first validated content entry in
	 * the current batch.
	 *
	 * @return Product
	 */
	private Product getStackProduct() {
		Product p = new Product(validatedList.get(0).getProductID());
		p.setDescription(validatedList.get(0).getProductDescription());
		return p;
	}

	/**
	 * When called, displays an option dialog asking the user to choose one of the following options: <br>
	 * a) Switch customer <br>
	 * b) Reject stack <br>
	 * <br>
	 * This dialog is shown when the scanned item from the stack belongs to another customer than the currently selected one, resulting
	 * in the 'DIFFERENT_CUSTOMER' error code.
	 */
	private void showOptionDialogDifferentCustomer() {
		ignoreSensorInput = true;
		String message = res.getString("msgOtherCustomerItem");
		MessageFormat mf = new MessageFormat(message);
		String otherCustomerName = getStackCustomerName();
		message = mf.format(new Object[] { otherCustomerName });
		int selectedOption = TSUtils.showMessageBoxForTS(message, res.getString("btnSwitchCustomer"), // option 1
				res.getString("btnRejectStack"), // option 2
				null, switchCustomer, null, null, this);
		// 1) Different customer
		if (selectedOption == 0) {
			openPackingNoteSelectionDlg(SELECTION_CUSTOMER, getStackCustomerId(), otherCustomerName, getStackProduct().getID(),
					getSizeDefinition());
		}
		ignoreSensorInput = false;
	}

	/**
	 * Opens the packing note selection dialog. Based on the result of the operation of choosing a new packing note / switching to
	 * pool, the stack is accepted or the packing note errors are shown again.
	 */
	private void openPackingNoteSelectionDlg(int selection, long customerId, String otherCustomerName, long productId, long sizeId) {
		try {
			PackingNoteSelectionTSDialog pnSelectionDlg = new PackingNoteSelectionTSDialog(
					(StackCheckContentDetailsPanel)getBatchContentsDetailsPanel());
			pnSelectionDlg.setSelectionCriteriaForGrid(selection, customerId, otherCustomerName, productId, sizeId);
			pnSelectionDlg.setVisible(true);
			((StackCheckContentDetailsPanel)batchContentsDetailsPanel).setPoolOrPNLabel(pnSelectionDlg.getSelectedPackingNote(),
					pnSelectionDlg.isPoolPressed());
			if (pnSelectionDlg.getSelectedPackingNote() != null || pnSelectionDlg.isPoolPressed()) {
				// The packing note is read from the fixed parameters and not from the dialog, and
				// the server check is redone with the piece count of the first validated entry.
				PackingNote selectedPN = (PackingNote)MultiReadFixedParametersManager.getInstance().getParams().get("packingNote");
				long packingNoteID = selectedPN.getID();
				packingNoteErrorCode = ProxyAppServer.getInstance().getScanMgr().doStackCheckAfterPackingNoteError(
						MultiReadScanBatchManager.getInstance().get().getID(), validatedList.get(0).getNoPieces(), packingNoteID);
			}
			pnSelectionDlg.actionDestroy();
			// A cancelled dialog leaves the error code unchanged, so the errors are shown again.
			// This repeats until the stack is approved or rejected.
			if (packingNoteErrorCode == STACK_APPROVED) {
				actionAcceptScan();
			} else {
				showPNErrors();
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}

	}

	/**
	 * Returns the name of the customer retrieved from the first validated content entry in the current scan batch.
	 *
	 * @return String
	 */
	private String getStackCustomerName() {
		return validatedList.get(0).getCustomerName();
	}

	/**
	 * Returns the ID of the customer retrieved from the first validated content entry in the current scan batch.
	 *
	 * @return long
	 */
	private long getStackCustomerId() {
		return validatedList.get(0).getCustomerID();
	}

	/**
	 * Returns whether the stack is fine and bundles should be created for it.
	 */
	private boolean shouldProcessStack() {
		return (!hasRejectionReason && !sizeNotCorrect && hasUHFCompleteBundleOutscan && createBundles);

	}

	/**
	 * While inspecting, the valves are kept as set for the inspection. restartBtnAction clears
	 * inspectionMode first, so its call does switch them off.
	 */
	private void switchOffAllOutputs() {
		//outputs are left unchanged while the stack is inspected
		if (inspectionMode)
			return;

		if (conveyorBeltController != null) {
			conveyorBeltController.switchOffAllValves();
		}

	}

	/** Clears all text fields and tables */
	public void clearScreen() {
		clearTables();
		validatedList = new ArrayList<>();
		exceptionsList = new ArrayList<>();
		getMultiReadInfoPanel().clearPanel();
		getProcessScanInfoPanel().clearPanel();
		((StackCheckContentDetailsPanel)batchContentsDetailsPanel).clearScreen();
		// The purge task gets no list while the screen is empty.
		purgeTask.setContentList(null);
		getController().clearBarcodeSet();
	}

	@Override
	public void antennaStatusChanged(AntennaStateEvent antennaStatus) {
		multiReadInfoPanel.antennaStatusChanged(antennaStatus.getAntennaStatus());
	}

	public void printLabel() {

		if (usesPrintStackLabel) {
			displayGeneratedStackLabel();
			StackLabelPrinting.printLabel(getTruncatedStackLabel(stackLabel));
		}
	}

	private void displayGeneratedStackLabel() {
		generateNewLabel(ABSSettings.getWorkstationSettings());
		lblUseLabel.setText(res.getString("lblUseLabel") + ": " + getTruncatedStackLabel(stackLabel));
	}

	public void displayInitialStackLabel() {
		if (usesPrintStackLabel) {
			stackLabel = "";
			Workstation workStation = ABSSettings.getWorkstationSettings();
			if (workStation.getCurrentBatchNo() != null) {
				stackLabel = workStation.getCurrentBatchNo();
			} else {
				generateNewLabel(workStation);
			}
			lblUseLabel.setText(res.getString("lblUseLabel") + ": " + getTruncatedStackLabel(stackLabel));
		}
	}

	private void generateNewLabel(Workstation workStation) {
		try {
			stackLabel = ProxyAppServer.getInstance().getScanMgr().getNewStackLabel();
			workStation.setCurrentBatchNo(stackLabel);
		} catch (ServerArchipelException ex) {
			ExceptionHandler.handleWithDialog(ex, ex.getMessage(), this);
		}
	}

	private String getTruncatedStackLabel(String text) {
		// Only the last four characters are shown or printed. For example, "AB123456" becomes
		// "3456". Shorter labels are kept whole.
		return text.length() > 4 ? text.substring(text.length() - 4, text.length()) : text;
	}

	@Override
	public void initializeMultiReadController(int screen, boolean startReading) {
		super.initializeMultiReadController(screen, startReading);
		getController().getContainer().addMultiReadScanAgainListener(this);
		getController().addDeviceSensorStateListenersToAllDevices(this);
		// Output 3 is switched off when the controller is set up.
		getController().setOutput(Arrays.asList(new Integer[] { Integer.valueOf(3) }), false);
		// The conveyor belt controller and executors need the controller's devices, so they are
		// created after super initialises the controller.
		conveyorBeltController = new StackCheckConveyorBeltController(getController().getDevices());
		startTaskExecutors();
	}

	@Override
	protected void initBatchContentTable() {
		batchContentsTable = new MultiReadStackCheckGroupedContentsTable();
		rejectionReasonsTable = new MultiReadStackCheckExceptionsTable();
		centerPanel.add(createSplitPaneForCenterContent(), BorderLayout.CENTER);
	}

	@Override
	public void shutdown() {

		// The listeners are removed and the executors stopped, with up to 1000 ms to finish,
		// before the superclass shuts the controller down.
		stackCheckSensor.shutdownExecutor();
		getBatchContentsDetailsPanel().removeContentDetailPanelListener(this);
		purgeTask.removeStackCheckPanelListener(this);
		ABSUtil.shutdownAndAwaitTerminationExecutorService(service, 1000);
		super.shutdown();
	}

	@Override
	protected void initRejectionReasonTable() {
		//the exceptions table is created in initBatchContentTable()
	}

	/**
	 * For "update_screen" eventCode: takes over the rejection reason and size not correct flags from the event, updates the screen
	 * (tables and info labels) and handles the stack when reading is off and all scanned items are shown.
	 */
	@Override
	public void stackCheckPanelEventOccurred(StackCheckPanelEvent event) {
		if ("update_screen".equals(event.getEventCode())) {
			hasRejectionReason = event.hasRejectionReason();
			sizeNotCorrect = event.isSizeNotCorrect();

			updateDisplay();
			// Equal counts mean every scanned tag is shown in a table, so the stack can be judged
			// now that reading is off.
			if (getController().getReadingStatus() == MultiReadDevice.ReadingStatus.OFF
					&& getMultiReadInfoPanel().getTotalScanned() == getSumOfValidated() && notYetChecked)
				processSensorLow();
		}
	}

	@Override
	protected boolean isSensorControlled() {
		return true;
	}

	private void processStack() throws ServerArchipelException {
		ProxyAppServer.getInstance().getScanMgr().doStackCheckProcessing(MultiReadScanBatchManager.getInstance().get().getID(),
				validatedList.get(0).getNoPieces(), getResult());
		printLabel();
		MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();
	}

	/**
	 * Returns 1 if the current stack check mode is 1 and bundles are not created without stack size check, otherwise 0.
	 *
	 * @return the result
	 */
	private int getResult() {
		// The "stackmode" parameter must be a non-null Integer, because the cast unboxes it.
		int currentStackCheckMode = (int)MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
		// Example: stack mode 1 without createBundlesNoStackSizeCheck gives 1, and any other
		// combination gives 0.
		if (currentStackCheckMode == 1 && !createBundlesNoStackSizeCheck) {
			return 1;
		}
		return 0;
	}

	/**
	 * Sets the ignoreSensorInput flag, used while the packing note selection dialog is open.
	 */
	@Override
	public void contentDetailsPanelEventOccurred(ContentDetailsPanelEvent event) {
		if (IGNORE_SENSOR_INPUT.equals(event.getEventCode())) {
			ignoreSensorInput = true;
		}

		if (START_SENSOR_INPUT.equals(event.getEventCode())) {
			ignoreSensorInput = false;
		}

	}

	private void enableButtons(boolean enable) {

		stackCheckScanButtonsPanel.enableAllStackSizeButtons(enable);
		((StackCheckContentDetailsPanel)batchContentsDetailsPanel).enableBtnSelectPackingNote(enable);
	}
}
