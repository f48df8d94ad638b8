/*
 * Debounces sensor state events for the stack-check devices. isSensorFlickered holds the caller's
 * thread for delayForInputSensor ms after a change and returns true, meaning drop the event, if
 * the opposite state arrives meanwhile. A single background thread, started by the first event,
 * polls every 100 ms. When the latest event has differed from the last accepted one for longer
 * than the delay, it pushes that event to every device's sensor listeners and sets forceEvent, so
 * the next call accepts without waiting. A delay of zero or less turns all filtering off.
 */
package obvatia.scan.multiread.tasks;

import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.util.ABSUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StackCheckSensor {

	private volatile SensorStateEvent lastEvent;

	private volatile SensorStateEvent lastEventOk;

	private int delayForInputSensor;

	private boolean isWaitingLow;

	private boolean flickeredLow;

	private boolean isWaitingHigh;

	private boolean flickeredHigh;

	private volatile boolean executorStarted;

	private volatile boolean forceEvent;

	private ExecutorService sensorFlickerExecutor;

	List<MultiReadDevice> devices;

	public StackCheckSensor(List<MultiReadDevice> devices) {
		this.devices = devices;
		init();
	}

	public void init() {
		delayForInputSensor = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.getDelayForInputSensor();
		// Both start low at time 0, so the poller sees no difference until a high event arrives.
		lastEvent = new SensorStateEvent(0, false, 0L, -1, false, -1);
		lastEventOk = new SensorStateEvent(0, false, 0L, -1, false, -1);
		sensorFlickerExecutor = Executors.newSingleThreadExecutor();
	}

	private void notifyIfSomethingChangedBetweenEvents() {
		// Polls every 100 ms until interrupted; shutdownExecutor interrupts it. executorStarted
		// stays true, so no later event hands a new loop to the stopped executor.
		while (executorStarted) {
			long timeElapsedFromLastEvent = System.currentTimeMillis() - lastEvent.getTime();

			try {
				// Example: delay 300, last accepted low, high stored at t; at t+400 the states
				// differ and 400 > 300, so the high event is forced through.
				if (timeElapsedFromLastEvent > delayForInputSensor && (lastEvent.isHigh() ^ lastEventOk.isHigh())) {
					forceEvent = true;
					devices.forEach(d -> d.notifySensorStateListeners(lastEvent));
				}

				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public boolean isSensorFlickered(int port, SensorStateEvent event) {
		if (delayForInputSensor > 0) {
			if (!executorStarted) {
				executorStarted = true;
				sensorFlickerExecutor.execute(() -> notifyIfSomethingChangedBetweenEvents());
			}

			lastEvent = event;
			if (!forceEvent) {
				// An opposite event during another call's wait marks that wait as flickered and is
				// itself dropped.
				if (isWaitingLow && event.isHigh()) {
					flickeredLow = true;
					return true;
				}

				if (isWaitingHigh && !event.isHigh()) {
					flickeredHigh = true;
					return true;
				}

				if (!event.isHigh()) {
					try {
						// A second low while one low is already waiting is dropped, so each state
						// has at most one waiter.
						if (isWaitingLow)
							return true;

						isWaitingLow = true;
						// On interruption the wait ends early and the event is accepted.
						Thread.sleep(delayForInputSensor);
						isWaitingLow = false;

						if (flickeredLow) {
							flickeredLow = false;
							return true;
						}

					} catch (InterruptedException e) {
					}

				} else {
					try {
						if (isWaitingHigh)
							return true;

						isWaitingHigh = true;
						Thread.sleep(delayForInputSensor);
						isWaitingHigh = false;

						if (flickeredHigh) {
							flickeredHigh = false;
							return true;
						}
					} catch (InterruptedException e) {
					}
				}
			}

			// Reached only for forced or steady events; lastEventOk is the state the poller
			// compares against.
			forceEvent = false;
			lastEventOk = event;
		}

		return false;
	}

	public void shutdownExecutor() {
		ABSUtil.shutdownAndAwaitTerminationExecutorService(sensorFlickerExecutor, 1000);
	}
}
