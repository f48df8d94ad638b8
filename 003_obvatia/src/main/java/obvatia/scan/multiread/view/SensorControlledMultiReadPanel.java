package obvatia.scan.multiread.view;

import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.util.ABSUtil;

/**
 * Multi-read panel whose reading is started and stopped by sensors: each pass through the gate is
 * one batch. An optical sensor (one sensor on input 1) starts reading when it goes high and stops
 * it when it goes low. Otherwise a UHF reader's sensor configuration 1 starts on input 1 and stops
 * on input 2, configuration 2 the other way round; an HF reader's sensor on input 1 works as the
 * optical one.
 */
public class SensorControlledMultiReadPanel extends GeneralMultiReadPanelClient implements DeviceSensorStateListener {

	private static final long serialVersionUID = 1L;

	private final boolean opticalSensor;
	private volatile boolean ignoreSensorInput;
	private boolean batchStarted;
	private final Object batchLock = new Object();

	public SensorControlledMultiReadPanel(final int screenType, final boolean opticalSensor) {
		super(screenType);
		this.opticalSensor = opticalSensor;
	}

	@Override
	public void initializeMultiReadController(final int screen, final boolean startReading) {
		super.initializeMultiReadController(screen, startReading);
		getController().addDeviceSensorStateListenersToAllDevices(this);
	}

	/** While set, the sensors neither start nor stop reading. */
	public void setIgnoreSensorInput(final boolean ignoreSensorInput) {
		this.ignoreSensorInput = ignoreSensorInput;
	}

	@Override
	public void sensorStateChanged(final SensorStateEvent event) {
		if (ignoreSensorInput)
			return;
		final int port = event.getPortBasedOnConfiguration();
		if (opticalSensor || !event.isFromRFIDdevice()) {
			if (port == 1) {
				if (event.isHigh())
					startBatch();
				else
					stopBatch();
			}
		} else if (event.isHigh()) {
			final int startPort = event.getSensorConfiguration() == 2 ? 2 : 1;
			if (port == startPort)
				startBatch();
			else if (port == 3 - startPort)
				stopBatch();
		}
	}

	private void startBatch() {
		synchronized (batchLock) {
			if (batchStarted)
				return;
			batchStarted = true;
			ABSUtil.executeOnEventDispatchThreadSilently(() -> {
				clearTables();
				getMultiReadInfoPanel().clearPanel();
				getProcessScanInfoPanel().clearPanel();
				antennaStatusChanged(new AntennaStateEvent(AntennaStatus.IDLE));
			});
			getController().startReading();
		}
	}

	/**
	 * The scans of the batch were processed while read; the batch is completed.
	 */
	private void stopBatch() {
		synchronized (batchLock) {
			if (!batchStarted)
				return;
			batchStarted = false;
			getController().stopReading();
			doCompleteBundleAndUpPhaseProcessing();
		}
	}

	/**
	 * A batch still open is completed before the current batch is deleted.
	 */
	@Override
	public void shutdown() {
		super.shutdown();
		synchronized (batchLock) {
			if (batchStarted) {
				batchStarted = false;
				doCompleteBundleAndUpPhaseProcessing();
			}
			getController().deleteCurrentMultiReadScanBatch();
		}
	}

	@Override
	protected boolean isSensorControlled() {
		return true;
	}
}
