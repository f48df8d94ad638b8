/*
 * Drives a stack-check screen for multi-read RFID scanning. Configuration loaded from
 * StackCheckProperties decides which tables, buttons and outputs exist, and each validation event
 * from the controller merges tags into validatedList and exceptionsList. A display executor copies
 * those lists into the contents and exception tables at the grid refresh rate and refreshes the
 * info panels and confirmation buttons. A purge task on a separate scheduler receives the current
 * list, expected tag count and sensor time through updatePurgeTask. Sensor edges start and stop
 * reading, debounced by sensorFlickered and a background watcher; when configured, an external
 * interface thread receives requests that get a timed reply.
 */
package obvatia.scan.multiread.view;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.MultiReadScanEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.JStackConfirmationButton;
import obvatia.forms.scan.MultiReadStackCheckContentsTable;
import obvatia.forms.scan.MultiReadStackCheckExceptionsTable;
import obvatia.forms.scan.MultiReadStackCheckGroupedContentsTable;
import obvatia.forms.scan.ToneControllerMultiReadStackCheck;
import obvatia.forms.scan.WilgengroepInterfaceThread;
import obvatia.forms.ts.components.JABSTSButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.StackCheckConveyorBeltController;
import obvatia.scan.multiread.StackCheckMultiReadTagContainer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.StackLabelPrinting;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.tasks.PurgeStackCheckMultiReadTask;
import obvatia.scan.multiread.view.contentdetailspanels.StackCheckContentDetailsPanel;
import obvatia.scan.multiread.view.infopanel.MultiReadStackCheckInfoPanel;
import obvatia.scan.multiread.view.processinfopanel.ProcessScanInfoStackCheckPanel;
import obvatia.scan.multiread.view.scanbuttons.StackCheckScanButtonsPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSOptionPanel;
import obvatia.swing.button.JABSButton;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * Registers itself both as a sensor listener on every device and as a scan-again listener on the
 * tag container, see initializeMultiReadController.
 */
public class ContinuousStackCheckReadingMultiReadPanel extends ContinuousReadingMultiReadPanel
		implements DeviceSensorStateListener, MultiReadScanAgainListener {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadStackCheck_Res");
	private Logger logger = Logger.getLogger(this.getClass());

	private StackCheckScanButtonsPanel stackCheckScanButtonsPanel;
	private JStackConfirmationButton btnStackConfirmation;
	private JStackConfirmationButton btnConfirmationForConveyor;
	private boolean refreshUponRemovedItems;
	private int gridRefreshRateMilliseconds;
	/**
	 * Written when a high edge starts reading and read when updatePurgeTask hands it to the purge
	 * task; volatile so a write on one thread is visible to the others.
	 */
	private volatile long systimeHigh;
	/**
	 * Only toggled while a conveyor belt controller exists; together with antennaAlreadyStarted it
	 * keeps a repeated high edge from restarting reading.
	 */
	private boolean sensorScanInProgress;
	private boolean createBundles;
	private boolean confirmValidStacks;
	private boolean findPackYN;
	private boolean hasAutoStackCheckInterface;
	private boolean hasWilgengroepInterface;
	private boolean hasJensenInterface;
	private StackCheckConveyorBeltController conveyorBeltController;
	/**
	 * True from the high edge that started reading until the low edge or a conveyor restart; it
	 * gates the stack size buttons and the restart button.
	 */
	private boolean antennaAlreadyStarted;
	/**
	 * Set once by the first sensor event when delayForInputSensor is positive; the watcher loops
	 * while it is true and ends when shutdownNow interrupts it.
	 */
	private boolean executorStarted;
	/**
	 * Set by the watcher just before replaying lastEvent, so sensorFlickered accepts that replay
	 * without debouncing and then clears it.
	 */
	private boolean forceEvent;
	/**
	 * Debounce state: isWaitingLow and isWaitingHigh mark a sleep in progress for that level, and
	 * flickeredLow and flickeredHigh record that the opposite level arrived during that sleep.
	 */
	private boolean isWaitingLow;
	private boolean flickeredLow;
	private boolean isWaitingHigh;
	private boolean flickeredHigh;
	/**
	 * Accumulated validated tags; clearScreen and the conveyor branch of updateDisplay replace it
	 * with a new list instead of emptying it, so code that iterates it reads the field each time.
	 */
	private List<MultiReadStackCheckStackContents> validatedList = new ArrayList<MultiReadStackCheckStackContents>();
	/**
	 * Not accumulated: each validation event rebuilds it from that event's exceptions.
	 */
	private List<MultiReadStackCheckStackContents> exceptionsList = new ArrayList<MultiReadStackCheckStackContents>();
	/**
	 * Debounce window in ms; zero or less turns sensorFlickered off entirely, so every edge is
	 * processed at once.
	 */
	private int delayForInputSensor;
	/**
	 * lastEvent is the last raw edge and lastEventOk the last edge that passed the debounce; the
	 * watcher replays lastEvent while their levels differ.
	 */
	private SensorStateEvent lastEvent;
	private SensorStateEvent lastEventOk;
	private StackCheckProperties stackCheckProperties;
	/**
	 * Set when a stack fails the size, content or exception checks on the low edge. While set,
	 * switchOffAllOutputs does nothing and the valve flags are left alone; only
	 * confirmStackForConveyorAction clears it.
	 */
	private boolean inspectionMode;
	/**
	 * service runs the purge task every second and also takes the reader start and stop calls, so
	 * those leave the calling thread; displayService drives updateDisplay.
	 */
	private ScheduledExecutorService service;
	private ScheduledExecutorService displayService;
	private ScheduledExecutorService sendWMessageExecutorService;
	private ScheduledExecutorService wilgenGroepReconnectExecutorService;
	private ExecutorService wilgenInterfaceService;
	private PurgeStackCheckMultiReadTask purgeTask;
	private WilgengroepInterfaceThread wilgenInterfaceThread;
	private ExecutorService sensorFlickerExecutor;
	private WilgengroepInterfaceRequest wilgengroepInterfaceRequest;
	private String wilgengroepHost;
	private int wilgengroepPort;
	private int conveyorIdentifier;
	/**
	 * Zero until the interface thread reports a message; the reconnect check ignores zero.
	 */
	private long wigengroepLastMessageTime;
	private int readTagsTimeoutForWInterface;
	/**
	 * Armed by each matching request; sendMessageAfterTimeoutRead only replies while it is set.
	 */
	private boolean sendMessageTimeoutForWInterface;
	/**
	 * Set once the timed reply went out, so a later sendMessageToWInterface only updates the
	 * labels and sends nothing.
	 */
	private boolean messageTimeoutSentToWInterface;
	private boolean pedFunctionality;
	private JLabel lblVirtualBundle;
	private boolean usesPrintStackLabel;
	private boolean hasStackLabelModule;
	private JLabel lblUseLabel;
	private JABSButton btnPrintStackLabel;
	private String stackLabel;
	/**
	 * Keeps the accept button disabled after a confirmation until clearScreen resets it.
	 */
	private boolean acceptPressed;

	/**
	 * Order matters: both init methods and startTaskExecutors read fields that loadConfigurations
	 * fills, such as usesPrintStackLabel, stackCheckProperties and gridRefreshRateMilliseconds.
	 */
	public ContinuousStackCheckReadingMultiReadPanel(int screenType) {
		super(screenType);
		initStackCheckScanButtonsPanel();
		initStackCheckApproveButtonPanel();
		startTaskExecutors();
	}

	private void startTaskExecutors() {
		// Both events start low at time 0, so the watcher's XOR of their levels is false until a
		// real edge arrives.
		lastEvent = new SensorStateEvent(0, false, 0, -1, false, -1);
		lastEventOk = new SensorStateEvent(0, false, 0, -1, false, -1);
		service = Executors.newSingleThreadScheduledExecutor();
		sensorFlickerExecutor = Executors.newSingleThreadExecutor();
		displayService = Executors.newSingleThreadScheduledExecutor();
		purgeTask = new PurgeStackCheckMultiReadTask();
		purgeTask.setStackCheckMultiReadPanel(this);
		// The purge task runs every 1000 ms from the start; its inputs are pushed in later by
		// updatePurgeTask.
		service.scheduleAtFixedRate(purgeTask, 0, 1000, TimeUnit.MILLISECONDS);
		// Exceptions are logged and swallowed inside run, because an exception escaping a
		// scheduleAtFixedRate task would suppress all its later runs.
		displayService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					ContinuousStackCheckReadingMultiReadPanel.this.updateDisplay();
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "stack check - update display exception");
				}
			}
		}, 0, gridRefreshRateMilliseconds, TimeUnit.MILLISECONDS);
		// Does nothing unless both the auto stack check module and the interface flag are set.
		startWilgenOrJensenIfPresent();
	}

	@Override
	protected void loadConfigurations() {
		stackCheckProperties = ConfigurationFactory.getConfigurationManager().getStackCheckProperties();
		refreshUponRemovedItems = stackCheckProperties.isRefreshUponRemovedItems();
		gridRefreshRateMilliseconds = stackCheckProperties.getGridRefreshRateMilliseconds();
		createBundles = stackCheckProperties.isCreateBundles();
		confirmValidStacks = stackCheckProperties.isConfirmValidStacks();
		findPackYN = stackCheckProperties.isFindPackYN();
		// Must follow the stackCheckProperties assignment, since both helpers read from it.
		loadWilgenOrJensenConfig();
		calculateIfItIsPedFunctionality();
		try {
			hasAutoStackCheckInterface = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AUTOSTACKCHECKINTERFACE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		delayForInputSensor = (stackCheckProperties.getDelayForInputSensor());
		try {
			hasStackLabelModule = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STACKLABEL");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Printing needs both the server module and the local print setting.
		usesPrintStackLabel = hasStackLabelModule
				&& ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isPrintStackLabel();
	}

	/**
	 * When isJensenInterface is set, its host, port and timeout replace the others and
	 * hasWilgengroepInterface is forced on, so the rest of the class handles both interfaces
	 * through the same fields.
	 */
	private void loadWilgenOrJensenConfig() {
		hasWilgengroepInterface = stackCheckProperties.isWilgengroepInterface();
		hasJensenInterface = stackCheckProperties.isJensenInterface();
		wilgengroepHost = stackCheckProperties.getWilgengroepHost();
		wilgengroepPort = stackCheckProperties.getWilgengroepPort();
		// Read from the same getter in both branches; setWilgengroepInterfaceRequest drops
		// requests whose conveyor id differs from it.
		conveyorIdentifier = stackCheckProperties.getJensenConveyorIdentifier();
		readTagsTimeoutForWInterface = stackCheckProperties.getWilgengroepReadTagsTimeout();
		if (hasJensenInterface == true) {
			hasWilgengroepInterface = true;
			wilgengroepHost = stackCheckProperties.getJensenHost();
			wilgengroepPort = (stackCheckProperties.getJensenPort());
			readTagsTimeoutForWInterface = stackCheckProperties.getJensenReadTagsTimeout();
			conveyorIdentifier = stackCheckProperties.getJensenConveyorIdentifier();
		}
	}

	/**
	 * Any of outputs A to D with a positive trigger means the belt is driven, e.g. triggers 0, 0,
	 * 2, 0 give true.
	 */
	private boolean shouldUseConveyorBelt() {
		int outputATrigger = stackCheckProperties.getOutputATrigger();
		int outputBTrigger = stackCheckProperties.getOutputBTrigger();
		int outputCTrigger = stackCheckProperties.getOutputCTrigger();
		int outputDTrigger = stackCheckProperties.getOutputDTrigger();
		return outputATrigger > 0 || outputBTrigger > 0 || outputCTrigger > 0 || outputDTrigger > 0;
	}

	@Override
	public void initializeMultiReadController(int screen, boolean startReading) {
		super.initializeMultiReadController(screen, startReading);
		getController().getContainer().addMultiReadScanAgainListener(this);
		getController().addDeviceSensorStateListenersToAllDevices(this);
		getController().setOutput(Arrays.asList(3), false);
		if (shouldUseConveyorBelt()) {
			conveyorBeltController = new StackCheckConveyorBeltController(getController().getDevices());
		}
	}

	@Override
	protected void initBatchContentTable() {
		if (refreshUponRemovedItems) {
			batchContentsTable = new MultiReadStackCheckContentsTable();
			centerPanel.add((JPanel) batchContentsTable, BorderLayout.CENTER);
		} else {
			batchContentsTable = new MultiReadStackCheckGroupedContentsTable();
			rejectionReasonsTable = new MultiReadStackCheckExceptionsTable();
			centerPanel.add(createSplitPaneForCenterContent(), BorderLayout.CENTER);
		}
	}

	@Override
	public void shutdown() {
		stopWilgenGroepInterfaceThread();
		if (wilgenGroepReconnectExecutorService != null) {
			wilgenGroepReconnectExecutorService.shutdown();
		}
		displayService.shutdown();
		sensorFlickerExecutor.shutdownNow();
		serviceShutDown();
		super.shutdown();
	}

	/**
	 * Waits at most 50 ms for a running purge to end; an interrupt while waiting forces
	 * shutdownNow.
	 */
	public void serviceShutDown() {
		if (service != null) {
			service.shutdown();
			try {
				service.awaitTermination(50, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				service.shutdownNow();
			}
		}

	}

	@Override
	protected void initRejectionReasonTable() {

	}

	/**
	 * The print button is built before the scan buttons panel that receives it, so
	 * usesPrintStackLabel must already be known here.
	 */
	private void initStackCheckScanButtonsPanel() {
		btnPrintStackLabel = new JABSTSButton();
		btnPrintStackLabel.setText(res.getString("btnPrintLabel"));
		btnPrintStackLabel.setPreferredSize(new Dimension(180, 55));
		btnPrintStackLabel.addActionListener(l -> printLabel());
		stackCheckScanButtonsPanel = new StackCheckScanButtonsPanel(usesPrintStackLabel, btnPrintStackLabel);
		JLabel lblCheckStackQTY = new JLabel(res.getString("lblCheckStackQTY"));
		lblCheckStackQTY.setFont(new Font("Arial", Font.PLAIN, 22));
		lblVirtualBundle = new JLabel("");
		lblVirtualBundle.setFont(new Font("Arial", Font.PLAIN, 22));
		JPanel stackCheckSouthPanel = new JPanel(new BorderLayout());
		stackCheckSouthPanel.add(lblCheckStackQTY, BorderLayout.WEST);
		stackCheckSouthPanel.add(lblVirtualBundle, BorderLayout.EAST);
		// The stack label is the workstation's stored batch number; when none is stored, a new id
		// code is requested from the scan manager and saved back to the workstation.
		if (usesPrintStackLabel) {
			stackLabel = "";
			Workstation ws = ABSSettings.getWorkstationSettings();
			if (ws.getCurrentBatchNo() != null) {
				stackLabel = ABSSettings.getWorkstationSettings().getCurrentBatchNo();
			} else {
				// generate default value
				try {
					stackLabel = ProxyAppServer.getInstance().getScanMgr().generateIdCode(4);
					updateWorkstationCurrentBatchNr(ws, stackLabel);
				} catch (ServerArchipelException ex) {
					// On failure a dialog is shown and stackLabel keeps either the empty string or
					// the code generated before the save failed.
					ExceptionHandler.handleWithDialog(ex, ex.getMessage());
				}
			}
			lblUseLabel = new JLabel();
			displayStackLabel(getTruncatedStackLabel(stackLabel));
			lblUseLabel.setFont(new Font("Arial", Font.BOLD, 22));
			stackCheckSouthPanel.add(lblUseLabel, BorderLayout.EAST);
		}
		stackCheckSouthPanel.add(stackCheckScanButtonsPanel, BorderLayout.SOUTH);
		centerPanel.add(stackCheckSouthPanel, BorderLayout.SOUTH);
	}

	/**
	 * Generates a fresh code, prints and shows only its last four characters, and stores the full
	 * code as the workstation batch number. On a server error it logs only and returns whatever
	 * stackLabel holds, which is the previous code if generation itself failed.
	 */
	public String printLabel() {
		try {
			stackLabel = ProxyAppServer.getInstance().getScanMgr().generateIdCode(4);

			String truncatedStackLabel = getTruncatedStackLabel(stackLabel);
			StackLabelPrinting.printLabel(truncatedStackLabel);
			displayStackLabel(truncatedStackLabel);
			updateWorkstationCurrentBatchNr(ABSSettings.getWorkstationSettings(), stackLabel);
		} catch (ServerArchipelException ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}
		return stackLabel;
	}

	/**
	 * The local workstation object changes before the server update, so a failed update still
	 * leaves the new value in memory.
	 */
	private void updateWorkstationCurrentBatchNr(Workstation ws, String newValue) throws ServerArchipelException {
		ws.setCurrentBatchNo(newValue);
		ProxyAppServer.getInstance().getConfigurationMgr().updateWorkstation(ws);
	}

	public void displayStackLabel(String newStackLabel) {
		lblUseLabel.setText(res.getString("lblUseLabel") + ": " + newStackLabel);
	}

	/**
	 * Keeps the last four characters, e.g. "A1B2C3" becomes "B2C3"; text of four characters or
	 * fewer is returned unchanged.
	 */
	private String getTruncatedStackLabel(String text) {
		if (text.length() > 4) {
			text = text.substring(text.length() - 4, text.length());
		}
		return text;
	}

	/**
	 * At most one of the two buttons is created: the accept button needs the bundle out-scan
	 * module, bundle creation and valid-stack confirmation, and is skipped whenever the conveyor
	 * restart button is used, which needs a driven belt and PED functionality.
	 */
	private void initStackCheckApproveButtonPanel() {
		boolean isAcceptButtonForConveyorBeltVisible = shouldUseConveyorBelt() && isPEDfunctionality();
		if (hasModuleUHFCOMPLETEBUNDLEOUTSCAN && stackCheckProperties.isCreateBundles()
				&& stackCheckProperties.isConfirmValidStacks() && !isAcceptButtonForConveyorBeltVisible) {
			btnStackConfirmation = new JStackConfirmationButton(res.getString("btnAccept"),
					ABSStyleProperties.NEW_GREEN_COLOR);
			btnStackConfirmation.setFont(new Font("Arial", Font.BOLD, 33));
			// Starts disabled; enableDisableStackConfirmationButton turns it on for a valid stack.
			btnStackConfirmation.setEnabled(false);
			btnStackConfirmation.setPreferredSize(new Dimension(330, 85));
			btnStackConfirmation.addActionListener(ev -> confirmStackAction());
			eastPanel.add(btnStackConfirmation, BorderLayout.SOUTH);
		}
		if (isAcceptButtonForConveyorBeltVisible) {
			btnConfirmationForConveyor = new JStackConfirmationButton(res.getString("btnRestart"),
					ABSStyleProperties.NEW_YELLOW_COLOR);
			btnConfirmationForConveyor.setFont(new Font("Arial", Font.BOLD, 33));
			// Starts hidden; enableConfirmationForConveyorBtn shows it once an error stack is
			// ready to be restarted.
			btnConfirmationForConveyor.setVisible(false);
			btnConfirmationForConveyor.setPreferredSize(new Dimension(330, 85));
			btnConfirmationForConveyor.addActionListener(ev -> confirmStackForConveyorAction());
			eastPanel.add(btnConfirmationForConveyor, BorderLayout.SOUTH);
		}
	}

	/**
	 * Shows the label returned by printLabel, which after a server error is the previous one.
	 */
	public void printNextLabel() {
		if (usesPrintStackLabel) {
			String nextLabel = printLabel();
			displayStackLabel(getTruncatedStackLabel(nextLabel));
		}
	}

	/**
	 * Restart after an error stack on the conveyor: the current rows go to the purge task with
	 * confirmation set, reading stops, the screen is cleared, inspection mode ends and all valves
	 * close.
	 */
	private void confirmStackForConveyorAction() {
		updatePurgeTask(getValidatedListFromTable(), false);
		purgeTask.setConfirmStackCheck(true);
		service.execute(() -> getController().stopReading());
		clearScreen();
		inspectionMode = false;
		antennaAlreadyStarted = false;
		sensorScanInProgress = false;
		// Called again after clearScreen, so the purge task gets the rows as they are after
		// clearing and its confirmation flag goes back to false.
		updatePurgeTask(getValidatedListFromTable(), false);
		enableConfirmationForConveyorBtn(false);
		conveyorBeltController.closeAllOpenValves();
		purgeTask.setValvesAreAlreadyOpened(false);
		refreshCurrentStackCheckModeAndValueWhenPrevNo();
		// Without a sensor no high edge will restart reading, so it is restarted here.
		if (!isSensorControlled()) {
			service.execute(() -> getController().startReading());
		}
	}

	/**
	 * 40 percent of the screen height, e.g. 1080 px gives 432.
	 */
	private int calculateDividerLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double height = screenSize.getHeight();
		return (int) Math.round(height * 0.4);
	}

	private JSplitPane createSplitPaneForCenterContent() {
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, (JPanel) batchContentsTable,
				(JPanel) rejectionReasonsTable);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(calculateDividerLocation());
		splitPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.DARK_GRAY));
		return splitPane;
	}

	/**
	 * Runs on displayService, not on the Swing thread. The first block refreshes the tables when
	 * the grouped view is used, confirmation is off, or the purge task deleted the batch, provided
	 * the restart button is not enabled; a pending interface request refreshes them in any case.
	 */
	private void updateDisplay() {
		if ((!refreshUponRemovedItems || !confirmValidStacks || confirmValidStacks && purgeTask.isBatchDeleted())
				&& (btnConfirmationForConveyor == null || !btnConfirmationForConveyor.isEnabled())
				|| wilgengroepInterfaceRequest != null) {
			List<MultiReadStackCheckStackContents> validatedListFormTable = populateContentsAndExceptionsTables();
			updateProcessScanInfoPanel(validatedListFormTable);
			if (btnStackConfirmation != null) {
				enableDisableStackConfirmationButton();
			}
			updateUI();
		}
		// Only for the conveyor restart button, before confirmation and while reading is stopped:
		// the refreshed rows replace validatedList, and the restart button appears for an error
		// stack when reading is OFF and the validated count equals the total scanned.
		if (btnConfirmationForConveyor != null && (!purgeTask.isConfirmStackCheck()
				&& validatedList.size() > 0 && antennaAlreadyStarted == false)) {
			validatedList = populateContentsAndExceptionsTables();
			updateProcessScanInfoPanel(validatedList);
			updateUI();
			if (isManualErrorStackConformation()
					&& ((MultiReadStackCheckInfoPanel) getMultiReadInfoPanel())
							.getReadingStatus() == MultiReadDevice.ReadingStatus.OFF
					&& ((ProcessScanInfoStackCheckPanel) processScanInfoPanel)
							.getValidatedTags() == ((MultiReadStackCheckInfoPanel) getMultiReadInfoPanel())
									.getTotalScanned()) {
				enableConfirmationForConveyorBtn(true);
			}
			updateUI();
		}

		if (btnConfirmationForConveyor != null) {
			// The restart button can be clicked only while it is shown and the antenna is not
			// reading.
			btnConfirmationForConveyor.setEnabled(btnConfirmationForConveyor.isVisible() && !antennaAlreadyStarted);
		}
		// Stack size buttons work only with empty tables and, under sensor control, only while not
		// reading and not in conveyor inspection.
		stackCheckScanButtonsPanel.enableAllStackSizeButtons(getNoOfItemsFromTables() == 0
				&& (!isSensorControlled() || (isSensorControlled()
						&& !antennaAlreadyStarted && !(btnConfirmationForConveyor != null && inspectionMode))));
		if (getNoOfItemsFromTables() == 0) {
			clearVirtualBundleMessage();
		}
		updateUI();
	}

	/**
	 * Showing the restart button locks the stack size buttons, and hiding it unlocks them.
	 */
	public void enableConfirmationForConveyorBtn(boolean enable) {
		stackCheckScanButtonsPanel.enableAllStackSizeButtons(!enable);
		btnConfirmationForConveyor.setVisible(enable);
		btnConfirmationForConveyor.setEnabled(enable);
	}

	/**
	 * Grouped mode adds the exception rows, e.g. 3 grouped rows and 2 exception rows give 5.
	 */
	public int getNoOfItemsFromTables() {
		if (refreshUponRemovedItems) {
			return ((MultiReadStackCheckContentsTable) batchContentsTable).getTableModel().getDataArray().size();
		} else {
			return ((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getTableModel().getDataArray()
					.size()
					+ ((MultiReadStackCheckExceptionsTable) rejectionReasonsTable).getTableModel().getDataArray()
							.size();
		}
	}

	/**
	 * calculateStackSize runs first because isStackSizeNotCorrect reads its result; an empty list
	 * is never reported as an error.
	 */
	public boolean isManualErrorStackConformation() {
		if (validatedList.isEmpty()) {
			return false;
		}
		purgeTask.calculateStackSize(validatedList);
		return purgeTask.isStackSizeNotCorrect()
				|| purgeTask.validateContent(validatedList) || hasExceptions();
	}

	/**
	 * Synchronized with populateContentsAndExceptionsTables and updateTimestampOfValidated, since
	 * the display thread reads the same list. In grouped mode getUpdatedValidatedList empties
	 * validatedList first, so each event replaces it; exceptions are always replaced, and a null
	 * exception list counts as empty.
	 */
	@Override
	protected synchronized void doAfterEachValidation(MultiReadValidationEvent event, Collection batchContentList,
			Collection rejectList) {
		List<MultiReadStackCheckStackContents> validatedList = event.getStackCheckData().getAllValidated();
		List<MultiReadStackCheckStackContents> updatedValidatedList = getUpdatedValidatedList(validatedList);
		this.validatedList.addAll(updatedValidatedList);
		List<MultiReadStackCheckStackContents> exceptionList1 = event.getStackCheckData().getAllExceptions() != null
				? event.getStackCheckData().getAllExceptions()
				: new ArrayList<MultiReadStackCheckStackContents>();
		exceptionsList = new ArrayList<MultiReadStackCheckStackContents>();
		for (MultiReadStackCheckStackContents exception : exceptionList1) {
			exceptionsList.add(exception);
		}
		if (!refreshUponRemovedItems) {
			getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getMultiReadInfoPanel().getTotalScanned());
		}
		// Hands the merged list to the purge task and clears any pending confirmation.
		updatePurgeTask(this.validatedList, false);
	}

	@Override
	public void multiReadScanPerformedAgain(MultiReadScanEvent event) {
		updateTimestampOfValidated(event.getBarcode());
		updatePurgeTask(validatedList, true);
	}

	/**
	 * Matches ignoring case and touches every entry with that code, duplicates included.
	 */
	private synchronized void updateTimestampOfValidated(String IDCode) {
		for (MultiReadStackCheckStackContents item : validatedList) {
			if (item.getIDCode().equalsIgnoreCase(IDCode)) {
				item.setTimestamp(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Accept is enabled only for a valid non-empty stack when findPackYN is off and accept was not
	 * already pressed; the OK sound needs the same plus no missing quantity, and the error sound
	 * is switched off.
	 */
	private void enableDisableStackConfirmationButton() {
		if (hasModuleUHFCOMPLETEBUNDLEOUTSCAN && createBundles && confirmValidStacks && !isPEDfunctionality()) {

			boolean isStackValid = ((ProcessScanInfoStackCheckPanel) processScanInfoPanel).isStackValid()
					&& getNoOfItemsInMainPanel() > 0;
			btnStackConfirmation.setEnabled(isStackValid && !findPackYN && !acceptPressed);
			enableSoundError(false);
			enableSoundOK(isStackValid && !findPackYN && ((ProcessScanInfoStackCheckPanel) processScanInfoPanel)
					.getMissingQuantity() <= 0);
		}
	}

	/**
	 * The single place where the purge task's inputs are replaced; only a scan-again call keeps a
	 * pending confirmation.
	 */
	private void updatePurgeTask(List<MultiReadStackCheckStackContents> validatedList, boolean isCalledFromScanAgain) {
		if (!isCalledFromScanAgain) {
			purgeTask.setConfirmStackCheck(false);
		}
		purgeTask.setValidatedList(validatedList);
		purgeTask.setExpectedNumberOfTags(getExpectedNumberOfTags(validatedList));
		purgeTask.setSysTimeFromSensor(systimeHigh);
		purgeTask.setConveyorBeltController(conveyorBeltController);
		purgeTask.setWilgengroepMessageRequest(wilgengroepInterfaceRequest);
	}

	/**
	 * Only sets inspectionMode, never clears it; an empty list leaves it unchanged.
	 */
	public void updateInspectionModeState(List<MultiReadStackCheckStackContents> validatedList) {
		if (validatedList.isEmpty()) {
			return;
		}
		purgeTask.calculateStackSize(validatedList);
		boolean isStackSizeNotCorrect = purgeTask.isStackSizeNotCorrect();
		if (isStackSizeNotCorrect || purgeTask.validateContent(validatedList) || hasExceptions()) {
			inspectionMode = true;
		}
	}

	/**
	 * Null-safe because the single-list branch of initBatchContentTable creates no exceptions
	 * table.
	 */
	public boolean hasExceptions() {
		return rejectionReasonsTable != null && rejectionReasonsTable.getTableModel().getRowCount() > 0;
	}

	/**
	 * Used by the accept button and the confirm input. The confirmation flag is set after
	 * updatePurgeTask, which would otherwise reset it to false.
	 */
	private void confirmStackAction() {
		acceptPressed = true;
		disableStackConfirmationButton();
		updatePurgeTask(getValidatedListFromTable(), false);
		purgeTask.setConfirmStackCheck(true);
		refreshCurrentStackCheckModeAndValueWhenPrevNo();
	}

	public void disableStackConfirmationButton() {
		if (btnStackConfirmation != null) {
			btnStackConfirmation.setEnabled(false);
		}
		enableSoundError(false);
		enableSoundOK(false);
	}

	/**
	 * Single-list mode shows a tag only if its timestamp is newer than now minus the refresh rate
	 * minus 1000 ms, e.g. with 500 ms, tags older than 1.5 s drop out; when a code appears more
	 * than once, copies with an exception id are skipped. Grouped mode shows entries with a
	 * positive product id and gives the exceptions table a copy of exceptionsList.
	 */
	private synchronized ArrayList<MultiReadStackCheckStackContents> populateContentsAndExceptionsTables() {
		ArrayList<MultiReadStackCheckStackContents> tableList = new ArrayList<MultiReadStackCheckStackContents>();
		long sysdate = System.currentTimeMillis();
		for (MultiReadStackCheckStackContents item : validatedList) {
			if (refreshUponRemovedItems) {
				if (item.getTimestamp() > sysdate - gridRefreshRateMilliseconds - 1000) {
					int no = 0;
					for (MultiReadStackCheckStackContents x : validatedList) {
						if (x.getIDCode().equals(item.getIDCode())) {
							no++;
						}
					}
					if (no > 1 && item.getMultiReadExceptionID() > 0) {
						continue;
					}
					tableList.add(item);
				}
			} else {
				if (item.getProductID() > 0) {
					tableList.add(item);
				}
			}
		}
		if (refreshUponRemovedItems) {
			((MultiReadStackCheckContentsTable) batchContentsTable).getTableModel().setDataArray(tableList);
		} else {
			((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getTableModel()
					.setDataArray(tableList);
			((MultiReadStackCheckExceptionsTable) rejectionReasonsTable).getTableModel()
					.setDataArray(new ArrayList<MultiReadStackCheckStackContents>(exceptionsList));
		}
		return tableList;
	}

	/**
	 * Null or empty input returns an empty list and leaves validatedList untouched; every accepted
	 * entry is stamped with the current time.
	 */
	private ArrayList<MultiReadStackCheckStackContents> getUpdatedValidatedList(
			List<MultiReadStackCheckStackContents> validatedList) {
		ArrayList<MultiReadStackCheckStackContents> updatedValidatedList = new ArrayList<MultiReadStackCheckStackContents>();
		if (validatedList != null && validatedList.size() > 0) {
			boolean pack = false;
			String stackPackDescription = "";
			boolean identified = false;
			int stackQty = 0;
			// Grouped mode empties the field list, so the caller's addAll leaves only this event's
			// tags.
			if (!refreshUponRemovedItems) {
				this.validatedList.clear();
			}
			for (MultiReadStackCheckStackContents content : validatedList) {
				// Single-list mode skips entries already added in this call, compared by equals;
				// grouped mode takes every entry.
				if (refreshUponRemovedItems && !updatedValidatedList.contains(content)
						|| !refreshUponRemovedItems) {
					content.setTimestamp(System.currentTimeMillis());
					updatedValidatedList.add(content);
					pack = content.isPack();
					stackPackDescription = content.getPackStackDescription();
					identified = content.isProductIdentified();
					stackQty = content.getStackSize();
				}
				// Runs for each input entry, so all entries added so far end with the stack size
				// and pack flag of the last input entry, and equal entries take its other-products
				// quantity.
				if (refreshUponRemovedItems) {
					updatedValidatedList.forEach(e -> {
						e.setStackSize(content.getStackSize());
						e.setPack(content.isPack());
						if (e.equals(content)) {
							e.setOtherProductsQuantity(content.getOtherProductsQuantity());
						}
					});
				}
			}
			((StackCheckContentDetailsPanel) batchContentsDetailsPanel).setPackStackLabel(pack,
					stackPackDescription, identified, stackQty);
		}
		return updatedValidatedList;
	}

	/**
	 * The validated value adds exceptions without a product id to the main-panel count, e.g. 10
	 * items and 2 unidentified exceptions show 12.
	 */
	private void updateProcessScanInfoPanel(List<MultiReadStackCheckStackContents> validatedList) {
		ProcessScanInfoStackCheckPanel panel = (ProcessScanInfoStackCheckPanel) processScanInfoPanel;
		int count = (int) exceptionsList.stream().filter(i -> i.getProductID() <= 0).count();
		panel.setValidatedValue(getNoOfItemsInMainPanel() + count);
		panel.setExpectedNumberOfTags(getExpectedNumberOfTags(validatedList));
		panel.setNoOfItemsInMainPanel(getNoOfItemsInMainPanel());
		panel.setExceptionsList(exceptionsList);
		panel.setValidatedList(validatedList);
		panel.refreshLabels();
		if (refreshUponRemovedItems) {
			getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getNoOfItemsInMainPanel());
		}
	}

	public int getNoOfItemsInMainPanel() {
		if (refreshUponRemovedItems) {
			return ((MultiReadStackCheckContentsTable) batchContentsTable).getNoOfItemsInMainTable();
		} else {
			return ((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getNoOfItemsInMainTable();
		}
	}

	@Override
	public void multiReadScanPerformed(MultiReadScanEvent event) {
		try {
			ABSUtil.executeOnEventDispatchThread(() -> doForEachScan());
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	private void doForEachScan() {
		logger.info(
				LocalDateTime.now() + " --> doForEachScan(), refreshUponRemovedItems: " + refreshUponRemovedItems);
		getMultiReadInfoPanel().doForEachScan();
		if (!refreshUponRemovedItems) {
			getMultiReadInfoPanel().setNewValueToTheScannedTagsValueLabel(getMultiReadInfoPanel().getTotalScanned());
		}
	}

	/**
	 * Returns 0 when no fixed parameters are loaded. Stack mode 2 with rows uses the first row's
	 * stack size, e.g. 12 gives 12; otherwise it uses the count selected on the stack size
	 * buttons.
	 */
	private int getExpectedNumberOfTags(List<MultiReadStackCheckStackContents> tableList) {
		int expectedNumberOfTags = 0;
		if (MultiReadFixedParametersManager.getInstance().getParams().isEmpty()) {
			return 0;
		}
		int currentStackCheckMode = (Integer) MultiReadFixedParametersManager.getInstance().getParams()
				.get("stackmode");
		if (currentStackCheckMode == 2 && tableList != null && tableList.size() > 0) {
			expectedNumberOfTags = tableList.get(0).getStackSize();
		} else {
			expectedNumberOfTags = stackCheckScanButtonsPanel.getExpectedNumberOfTags();
		}
		return expectedNumberOfTags;
	}

	@Override
	public void sensorStateChanged(SensorStateEvent event) {
		int port = event.getPortBasedOnConfiguration();
		logger.debug("Trigger input on port " + event.getPortBasedOnConfiguration() + ": " + event.isHigh());
		if (event.isFromRFIDdevice()) {
			if (sensorFlickered(port, event)) {
				logger.debug("Sensor on port " + port + " flickered.");
				return;
			}
			if (event.getStartStopSensor() == 2) {
				if ((event.getSensorConfiguration() == 1 && port == 1)
						|| event.getSensorConfiguration() == 2 && port == 2
						|| (event.getSensorConfiguration() == 3 && port == 1)) {
					processIfEventIsHigh(event);
				}
				if ((event.getSensorConfiguration() == 1 && port == 2)
						|| event.getSensorConfiguration() == 2 && port == 1
						|| (event.getSensorConfiguration() == 3 && port == 1)) {
					processIfEventIsLow(event);
				}
			}
		} else {
			if (port == 1) {
				processIfEventIsHigh(event);
				processIfEventIsLow(event);
			}
		}

		// Runs for every event not dropped as a flicker, including events that started or stopped
		// reading.
		confirmValidStacks(event, port);
	}

	/**
	 * Runs on sensorFlickerExecutor while executorStarted is set and until the thread is
	 * interrupted, polling every 100 ms.
	 * Suppose the last raw edge is older than delayForInputSensor and its level differs from the
	 * last accepted edge; for example, a low edge was dropped as a flicker and the line then
	 * stayed low. The watcher then replays that edge to every device's listeners, so the final
	 * level still gets processed.
	 */
	private void notifyIfSomethingChangedBetweenEvents() {
		while (executorStarted) {
			long timeElapsedFromLastEvent = System.currentTimeMillis() - lastEvent.getTime();
			try {
				if (timeElapsedFromLastEvent > delayForInputSensor
						&& (lastEvent.isHigh() ^ lastEventOk.isHigh())) {
					// forceEvent lets sensorFlickered accept the replay without debouncing; it
					// then becomes lastEventOk and the replays stop.
					forceEvent = true;
					getController().getDevices().forEach(d -> d.notifySensorStateListeners(lastEvent));
				}
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Before debouncing it always updates the purge task's sensor and valve flags and, with PED
	 * functionality, clears the screen on a high edge. Surviving edges become lastEventOk.
	 */
	private boolean sensorFlickered(int port, SensorStateEvent event) {
		if (delayForInputSensor > 0) {
			purgeTask.setSensorLow(!event.isHigh());
			if (!inspectionMode) {
				purgeTask.setValvesAreAlreadyOpened(event.isHigh());
			}
			if (isPEDfunctionality() && event.isHigh()) {
				clearScreen();
				purgeTask.setValidatedList(null);
			}
			if (!executorStarted) {
				executorStarted = true;
				sensorFlickerExecutor.execute(() -> notifyIfSomethingChangedBetweenEvents());
			}
			lastEvent = event;
			// An edge is dropped if the opposite level is being waited on, which marks that wait
			// as flickered, or if the same level is already waiting.
			if (!forceEvent) {
				if (isWaitingLow && event.isHigh()) {
					flickeredLow = true;
					return true;
				}
				if (isWaitingHigh && !event.isHigh()) {
					flickeredHigh = true;
					return true;
				}
				// Otherwise it sleeps on the calling thread and drops the edge if a flicker was
				// marked meanwhile. With 200 ms: a low at 0 and a high at 50 drop the high and
				// flag the low, so at 200 the low is dropped too.
				if (!event.isHigh()) {
					try {
						if (isWaitingLow) {
							return true;
						}
						isWaitingLow = true;
						Thread.sleep(delayForInputSensor);
						isWaitingLow = false;
						if (flickeredLow) {
							flickeredLow = false;
							return true;
						}
					} catch (InterruptedException e1) {
					}
				} else {
					// A high edge switches the outputs off before its wait, even if it is later
					// dropped.
					switchOffAllOutputs();
					try {
						if (isWaitingHigh) {
							return true;
						}
						isWaitingHigh = true;
						Thread.sleep(delayForInputSensor);
						isWaitingHigh = false;
						if (flickeredHigh) {
							flickeredHigh = false;
							return true;
						}
					} catch (InterruptedException e1) {
					}
				}
			}
			forceEvent = false;
			lastEventOk = event;
		}
		return false;
	}

	/**
	 * End of a pass: reading stops off this thread, inspection mode is decided from validatedList,
	 * then the purge task runs once at once with the sensor marked low.
	 */
	private void processIfEventIsLow(SensorStateEvent event) {
		if (!event.isHigh()) {
			if (!inspectionMode) {
				purgeTask.setValvesAreAlreadyOpened(false);
			}
			service.execute(() -> getController().stopReading());
			if (conveyorBeltController != null) {
				setSensorScanInProgress(false);
			}
			antennaAlreadyStarted = false;
			purgeTask.setSensorLow(true);
			updateInspectionModeState(validatedList);
			service.execute(purgeTask);
		}
	}

	/**
	 * Start of a pass: stack size buttons are locked and outputs switched off, and reading starts
	 * only once per pass, recording systimeHigh for the purge task.
	 */
	private void processIfEventIsHigh(SensorStateEvent event) {
		if (event.isHigh()) {
			stackCheckScanButtonsPanel.enableAllStackSizeButtons(false);
			if (isPEDfunctionality()) {
				clearScreen();
				purgeTask.setValidatedList(null);
			}
			switchOffAllOutputs();
			if (!antennaAlreadyStarted && !sensorScanInProgress) {
				clearScreen();
				service.execute(() -> getController().startReading());
				if (conveyorBeltController != null) {
					setSensorScanInProgress(true);
				}
				systimeHigh = System.currentTimeMillis();
				antennaAlreadyStarted = true;
			}
			purgeTask.setSensorLow(false);
		}
	}

	/**
	 * Does nothing in inspection mode, so the outputs stay as they are; otherwise outputs 1 to 4
	 * are set false with the current time as both times.
	 */
	private void switchOffAllOutputs() {
		if (inspectionMode) {
			return;
		}
		if (conveyorBeltController != null) {
			conveyorBeltController.triggerOutput(1, false, System.currentTimeMillis(),
					System.currentTimeMillis());
			conveyorBeltController.triggerOutput(2, false, System.currentTimeMillis(),
					System.currentTimeMillis());
			conveyorBeltController.triggerOutput(3, false, System.currentTimeMillis(),
					System.currentTimeMillis());
			conveyorBeltController.triggerOutput(4, false, System.currentTimeMillis(),
					System.currentTimeMillis());
			purgeTask.setValvesAreAlreadyOpened(false);
		}
	}

	/**
	 * A high edge on the configured confirm input acts like the accept button when it is enabled;
	 * otherwise an error sound and a modal dialog, and the sound stops when the dialog closes.
	 * btnStackConfirmation exists here because the same conditions, with PED functionality off,
	 * created it.
	 */
	private void confirmValidStacks(SensorStateEvent event, int port) {
		if (confirmValidStacks && hasModuleUHFCOMPLETEBUNDLEOUTSCAN && stackCheckProperties.isCreateBundles()
				&& stackCheckProperties.getInputConfirmPortNumber() == port && event.isHigh()
				&& getNoOfItemsInMainPanel() > 0 && !isPEDfunctionality()) {
			if (btnStackConfirmation.isEnabled()) {
				confirmStackAction();
			} else {
				enableSoundError(true);
				JABSOptionPanel.showMessageDialogModal(null, null, res.getString("msgStackNotValid"),
						res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				enableSoundError(false);
			}
			// The OK sound then shows whether the purge task now holds a confirmation.
			enableSoundOK(purgeTask.isConfirmStackCheck());
		}
	}

	/**
	 * Ports 1 to 4 drive a buzzer output; any other value, e.g. 0, falls back to the tone
	 * controller.
	 */
	public void enableSoundOK(boolean enable) {
		int outputPortNumberOkBuzzer = stackCheckProperties.getOutputPortNumberOkBuzzer();
		if (outputPortNumberOkBuzzer > 0 && outputPortNumberOkBuzzer <= 4) {
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			GPOPorts.add(outputPortNumberOkBuzzer);
			getController().setOutput(GPOPorts, enable);
			logger.debug("Trigger output ok buzzer on port " + outputPortNumberOkBuzzer + ": " + enable);
		} else {
			logger.debug("Trigger ok sound: " + enable);
			ToneControllerMultiReadStackCheck.getInstance().triggerOkSound(enable);
		}
	}

	/**
	 * Same port rule as enableSoundOK, for the error buzzer.
	 */
	public void enableSoundError(boolean enable) {
		int outputPortNumberErrorBuzzer = stackCheckProperties.getOutputPortNumberErrorBuzzer();
		if (outputPortNumberErrorBuzzer > 0 && outputPortNumberErrorBuzzer <= 4) {
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			GPOPorts.add(outputPortNumberErrorBuzzer);
			getController().setOutput(GPOPorts, enable);
			logger.debug("Trigger output error buzzer on port " + outputPortNumberErrorBuzzer + ": " + enable);
		} else {
			logger.debug("Trigger error sound: " + enable);
			ToneControllerMultiReadStackCheck.getInstance().triggerErrorSound(enable);
		}
	}

	/**
	 * Rows currently shown, taken from whichever table initBatchContentTable created.
	 */
	private ArrayList<MultiReadStackCheckStackContents> getValidatedListFromTable() {
		ArrayList<MultiReadStackCheckStackContents> validatedList;
		if (refreshUponRemovedItems) {
			validatedList = ((MultiReadStackCheckContentsTable) batchContentsTable).getTableModel()
					.getDataArray();
		} else {
			validatedList = ((MultiReadStackCheckGroupedContentsTable) batchContentsTable).getTableModel()
					.getDataArray();
		}
		return validatedList;
	}

	public void setSensorScanInProgress(boolean sensorScanInProgress) {
		this.sensorScanInProgress = sensorScanInProgress;
	}

	/**
	 * Assigns new lists instead of clearing the old ones, so lists already handed to the purge
	 * task keep their contents.
	 */
	public void clearScreen() {
		acceptPressed = false;
		clearTables();
		validatedList = new ArrayList<MultiReadStackCheckStackContents>();
		exceptionsList = new ArrayList<MultiReadStackCheckStackContents>();
		getMultiReadInfoPanel().clearPanel();
		getProcessScanInfoPanel().clearPanel();
		((StackCheckContentDetailsPanel) batchContentsDetailsPanel).clearScreen();
		if (btnStackConfirmation != null) {
			btnStackConfirmation.setEnabled(false);
		}
		if (btnConfirmationForConveyor != null) {
			// isManualErrorStackConformation is false for the list just emptied, so this reduces
			// to inspection mode while not reading.
			btnConfirmationForConveyor
					.setEnabled(inspectionMode && !isManualErrorStackConformation() && !antennaAlreadyStarted);
		}
	}

	@Override
	protected boolean isSensorControlled() {
		WorkstationUHFReader readerUHF = ABSSettings.getUhfReaderConfiguration(1);
		int readerStatStopControl = 0;
		if (readerUHF != null) {
			readerStatStopControl = readerUHF.getUhfReaderConfiguration().getReaderStartStopControl();
		}
		return readerStatStopControl != 0;
	}

	@Override
	public void antennaStatusChanged(AntennaStateEvent antennaStatus) {
		multiReadInfoPanel.antennaStatusChanged(antennaStatus.getAntennaStatus());
	}

	public boolean isPEDfunctionality() {
		return pedFunctionality;
	}

	/**
	 * PED functionality needs some output with a positive trigger, pulse high time -1, delay start
	 * 1 and a delay of 0 or more, e.g. A with 1, -1, 1, 0 gives true.
	 */
	private void calculateIfItIsPedFunctionality() {
		int outputATrigger = stackCheckProperties.getOutputATrigger();
		int outputBTrigger = stackCheckProperties.getOutputBTrigger();
		int outputCTrigger = stackCheckProperties.getOutputCTrigger();
		int outputDTrigger = stackCheckProperties.getOutputDTrigger();

		int outputAPulseHighTime = stackCheckProperties.getOutputAPulseHighTime();
		int outputBPulseHighTime = stackCheckProperties.getOutputBPulseHighTime();
		int outputCPulseHighTime = stackCheckProperties.getOutputCPulseHighTime();
		int outputDPulseHighTime = stackCheckProperties.getOutputDPulseHighTime();

		int outputADelayStart = stackCheckProperties.getOutputADelayStart();
		int outputBDelayStart = stackCheckProperties.getOutputBDelayStart();
		int outputCDelayStart = stackCheckProperties.getOutputCDelayStart();
		int outputDDelayStart = stackCheckProperties.getOutputDDelayStart();

		int outputADelay = stackCheckProperties.getOutputADelay();
		int outputBDelay = stackCheckProperties.getOutputBDelay();
		int outputCDelay = stackCheckProperties.getOutputCDelay();
		int outputDDelay = stackCheckProperties.getOutputDDelay();
		pedFunctionality = outputATrigger > 0 && outputAPulseHighTime == -1 && outputADelayStart == 1
				&& outputADelay >= 0
				|| outputBTrigger > 0 && outputBPulseHighTime == -1 && outputBDelayStart == 1
						&& outputBDelay >= 0
				|| outputCTrigger > 0 && outputCPulseHighTime == -1 && outputCDelayStart == 1
						&& outputCDelay >= 0
				|| outputDTrigger > 0 && outputDPulseHighTime == -1 && outputDDelayStart == 1
						&& outputDDelay >= 0;
	}

	/**
	 * The reconnect check first runs after 1 s and then every 20 s.
	 */
	private void startWilgenOrJensenIfPresent() {
		if (hasAutoStackCheckInterface && hasWilgengroepInterface) {
			sendWMessageExecutorService = Executors.newSingleThreadScheduledExecutor();
			wilgenGroepReconnectExecutorService = Executors.newSingleThreadScheduledExecutor();
			startReadingWilgengroepInterface();
			wilgenGroepReconnectExecutorService.scheduleAtFixedRate(
					this::checkIfNeededToReconnectToWilgenGroepAndReconnectIfNeeded, 1000, 20000,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Creates a new executor and reader thread each time, so a reconnect never reuses stopped
	 * ones.
	 */
	private void startReadingWilgengroepInterface() {
		wilgenInterfaceService = Executors.newSingleThreadExecutor();
		wilgenInterfaceThread = new WilgengroepInterfaceThread(this, wilgengroepHost, wilgengroepPort);
		wilgenInterfaceService.submit(wilgenInterfaceThread);
	}

	/**
	 * Reconnects when more than 20000 ms passed since the last message, e.g. last at 100000 and
	 * now 125000 gives 25000. The stop shut down the reply executor, so a new one is created
	 * before the timed reply is scheduled.
	 */
	private void checkIfNeededToReconnectToWilgenGroepAndReconnectIfNeeded() {
		if (wigengroepLastMessageTime != 0
				&& System.currentTimeMillis() - wigengroepLastMessageTime > 20000) {
			try {
				stopWilgenGroepInterfaceThread();
				startReadingWilgengroepInterface();
				sendWMessageExecutorService = Executors.newSingleThreadScheduledExecutor();
				sendWMessageExecutorService.schedule(() -> {
					sendMessageAfterTimeoutRead();
				}, readTagsTimeoutForWInterface, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	public void setWigengroepLastMessageTime(long wigengroepLastMessageTime) {
		this.wigengroepLastMessageTime = wigengroepLastMessageTime;
	}

	/**
	 * Also shuts down the reply executor, which callers must recreate before scheduling on it
	 * again.
	 */
	private void stopWilgenGroepInterfaceThread() {
		if (wilgenInterfaceService != null) {
			wilgenInterfaceThread.stopThread();
			wilgenInterfaceService.shutdown();
			try {
				wilgenInterfaceService.awaitTermination(50, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				wilgenInterfaceService.shutdownNow();
			}
			sendWMessageExecutorService.shutdown();
		}
	}

	/**
	 * Sends only if no timed reply already went out, then shows the request and code on the panel
	 * before clearing the request here and in the tag container.
	 */
	public void sendMessageToWInterface(int stackCorrectness) {
		if (!messageTimeoutSentToWInterface) {
			wilgenInterfaceThread.sendMessage(wilgengroepInterfaceRequest, stackCorrectness);
		}
		((ProcessScanInfoStackCheckPanel) getProcessScanInfoPanel())
				.setWilgengroepInterfaceRequest(wilgengroepInterfaceRequest);
		((ProcessScanInfoStackCheckPanel) getProcessScanInfoPanel()).setWInterfaceLabels(stackCorrectness);
		wilgengroepInterfaceRequest = null;
		((StackCheckMultiReadTagContainer) getController().getContainer())
				.wilgengroepMessageReceived(null);
	}

	/**
	 * Requests for another conveyor are ignored. A matching one is stored and passed to the tag
	 * container, a reply is scheduled after readTagsTimeoutForWInterface ms on the reply executor,
	 * and the labels show -1 until then.
	 */
	public void setWilgengroepInterfaceRequest(WilgengroepInterfaceRequest wilgengroepInterfaceRequest) {
		if (wilgengroepInterfaceRequest.getConveyorBeltID() == conveyorIdentifier) {
			this.wilgengroepInterfaceRequest = wilgengroepInterfaceRequest;
			messageTimeoutSentToWInterface = false;
			sendMessageTimeoutForWInterface = true;
			((StackCheckMultiReadTagContainer) getController().getContainer())
					.wilgengroepMessageReceived(wilgengroepInterfaceRequest);
			sendWMessageExecutorService.schedule(() -> {
				sendMessageAfterTimeoutRead();
			}, readTagsTimeoutForWInterface, TimeUnit.MILLISECONDS);
			((ProcessScanInfoStackCheckPanel) getProcessScanInfoPanel())
					.setWilgengroepInterfaceRequest(wilgengroepInterfaceRequest);
			((ProcessScanInfoStackCheckPanel) getProcessScanInfoPanel()).setWInterfaceLabels(-1);
		}
	}

	/**
	 * Runs on the reply executor. Code 2 for a valid stack, after which the valid flag is cleared;
	 * 1 when the request has no RFID and no items; otherwise 0.
	 */
	private void sendMessageAfterTimeoutRead() {
		if (sendMessageTimeoutForWInterface) {
			if (((ProcessScanInfoStackCheckPanel) getProcessScanInfoPanel()).isStackValid()) {
				sendMessageToWInterface(2);
				((ProcessScanInfoStackCheckPanel) getProcessScanInfoPanel()).setStackValid(false);
			} else {
				sendMessageToWInterface((!wilgengroepInterfaceRequest.hasRFID() && wilgengroepInterfaceRequest.getNoOfItems() == 0) == true
						? 1
						: 0);
			}
			messageTimeoutSentToWInterface = true;
		}
	}

	/**
	 * Switches outputs 1 to 4 off together; failures are handled, not thrown.
	 */
	public void setLightsOffWilgengroep() {
		try {
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			GPOPorts.addAll(Arrays.asList(1, 2, 3, 4));
			getController().setOutput(GPOPorts, false);
		} catch (Exception ie) {
			ExceptionHandler.handle(ie);
		}

	}

	/**
	 * Maps 0, 1 and 2 to outputs 1, 2 and 3; any other value leaves the list empty so nothing is
	 * switched on.
	 */
	public void setLightsOnWilgengroep(int stackCorrectness) {
		try {
			ArrayList<Integer> GPOPorts = new ArrayList<Integer>();
			switch (stackCorrectness) {
			case 0: {
				GPOPorts.add(1);
				break;
			}
			case 1: {
				GPOPorts.add(2);
				break;
			}
			case 2: {
				GPOPorts.add(3);
				break;
			}
			default:
				break;
			}
			GPOPorts.addAll(GPOPorts);
			getController().setOutput(GPOPorts, true);
		} catch (Exception ie) {
			ExceptionHandler.handle(ie);
		}
	}

	public boolean hasJensenInterface() {
		return hasJensenInterface;
	}

	public void setSendMessageTimeoutForWInterface(boolean sendMessageTimeoutForWInterface) {
		this.sendMessageTimeoutForWInterface = sendMessageTimeoutForWInterface;
	}

	public void refreshCurrentStackCheckModeAndValueWhenPrevNo() {
		stackCheckScanButtonsPanel.refreshCurrentStackCheckModeAndValueWhenPrevNo();
	}

	public void resetCounterForReadItems() {
		multiReadInfoPanel.resetCounterForReadItems();
	}

	public StackCheckConveyorBeltController getConveyorBeltController() {
		return conveyorBeltController;
	}

	/**
	 * The id is passed as a string so MessageFormat does not group its digits, e.g. 12345 stays
	 * 12345 and not 12,345.
	 */
	public void setVirtualBundleMessage(long virtualBundleId) {
		String virtualBundleMessage = res.getString("virtualBundleCreated");
		MessageFormat mf = new MessageFormat(virtualBundleMessage);
		lblVirtualBundle.setText(mf.format(new Object[] { virtualBundleId + "" }));
	}

	public void clearVirtualBundleMessage() {
		lblVirtualBundle.setText("");
	}

	public boolean isInspectionMode() {
		return inspectionMode;
	}

	public boolean isBtnConfirmationForConveyorVisible() {
		// Null-safe, since the button exists only with a driven belt and PED functionality.
		return (btnConfirmationForConveyor != null && btnConfirmationForConveyor.isVisible());
	}
}
