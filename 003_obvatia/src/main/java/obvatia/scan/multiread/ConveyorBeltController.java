/*
 * Schedules timed open and close commands for up to four conveyor valves, and gives each valve its
 * own queue, task and single-thread executor. A caller starts a valve with
 * createAndStartValveThread and then feeds it events through addItemToValveNo or the add method
 * for that valve. Each add appends to the valve's queue under the queue's monitor and wakes the
 * waiting task. Each ValveTask takes events in arrival order, sleeps until the event's timestamp
 * and then sets the valve output on every device it was given. isProcessFinished reports
 * completion only when all four queues are empty and no started task holds an unapplied event.
 */
package obvatia.scan.multiread;

import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.util.ExceptionHandler;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class ConveyorBeltController {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Valve numbers that addItemToValveNo compares against; createAndStartValveThread and
	 * isValveOpened switch on the same values 1 to 4.
	 */
	public static final int VALVE1 = 1;
	public static final int VALVE2 = 2;
	public static final int VALVE3 = 3;
	public static final int VALVE4 = 4;
	/**
	 * Values for an event's open flag: true asks the task to open the valve, false to close it.
	 */
	public static final boolean OPEN_VALVE = true;
	public static final boolean CLOSE_VALVE = false;
	/**
	 * Each queue is shared with the ValveTask of the same number and also serves as its lock:
	 * producers append and notify under it, and the task removes and waits on it.
	 */
	private LinkedList<MultiReadStackEvent> valve1Queue = new LinkedList<>();
	private LinkedList<MultiReadStackEvent> valve2Queue = new LinkedList<>();
	private LinkedList<MultiReadStackEvent> valve3Queue = new LinkedList<>();
	private LinkedList<MultiReadStackEvent> valve4Queue = new LinkedList<>();

	private ValveTask valve1;
	private ValveTask valve2;
	private ValveTask valve3;
	private ValveTask valve4;

	/**
	 * With one executor per valve, each task runs on its own thread, so a task sleeping toward a
	 * far timestamp does not delay the other valves.
	 */
	private ExecutorService outputsServiceForValve1 = Executors.newSingleThreadExecutor();
	private ExecutorService outputsServiceForValve2 = Executors.newSingleThreadExecutor();
	private ExecutorService outputsServiceForValve3 = Executors.newSingleThreadExecutor();
	private ExecutorService outputsServiceForValve4 = Executors.newSingleThreadExecutor();

	/**
	 * valvePort is the output number the task drives on each device. Any valve number other than 1
	 * to 4 is ignored without error.
	 */
	public void createAndStartValveThread(int valve, int valvePort, List<MultiReadDevice> devices) {
		switch (valve) {
			case 1:
				valve1 = new ValveTask(devices, valve1Queue, valvePort);
				outputsServiceForValve1.execute(valve1);
				break;
			case 2:
				valve2 = new ValveTask(devices, valve2Queue, valvePort);
				outputsServiceForValve2.execute(valve2);
				break;
			case 3:
				valve3 = new ValveTask(devices, valve3Queue, valvePort);
				outputsServiceForValve3.execute(valve3);
				break;
			case 4:
				valve4 = new ValveTask(devices, valve4Queue, valvePort);
				outputsServiceForValve4.execute(valve4);
				break;
		}
	}

	/**
	 * Returns the flag the task last set. Unknown numbers, valves never started and valves already
	 * nulled by closeValveThreads all give false.
	 */
	public boolean isValveOpened(int valve) {
		switch (valve) {
			case 1:
				return valve1 != null ? valve1.isOpened() : false;
			case 2:
				return valve2 != null ? valve2.isOpened() : false;
			case 3:
				return valve3 != null ? valve3.isOpened() : false;
			case 4:
				return valve4 != null ? valve4.isOpened() : false;
		}
		return false;
	}

	/**
	 * Queues are checked before the tasks. A null task counts as finished, so valves that were
	 * never started or were already closed do not hold up completion.
	 */
	public boolean isProcessFinished() {
		// Return if process pushing items through the valve is finished.

		if (hasEvents(valve1Queue) || hasEvents(valve2Queue) || hasEvents(valve3Queue) || hasEvents(valve4Queue))
			return false;

		// Ensure that all threads finished
		if (valve1 != null && !valve1.isProcessFinished())
			return false;

		if (valve2 != null && !valve2.isProcessFinished())
			return false;

		if (valve3 != null && !valve3.isProcessFinished())
			return false;

		if (valve4 != null && !valve4.isProcessFinished())
			return false;

		return true;
	}

	/**
	 * The size is read under the queue lock because producers and the task change the list from
	 * other threads.
	 */
	private static boolean hasEvents(LinkedList<MultiReadStackEvent> queue) {
		synchronized (queue) {
			return queue.size() > 0;
		}
	}

	/**
	 * The CLOSE_VALVE event is queued before stopThread, so a task draining its queue still closes
	 * the valve before it exits. Its timestamp is now, so it is past by the time it runs and gets
	 * logged as late, but a late close is still applied.
	 */
	public void closeValveThreads() {
		// shutdown lets the running task drain its queue and end. Nulling the field makes
		// isValveOpened report false and isProcessFinished skip this valve from then on.
		if (valve1 != null) {
			addItemToValve1(CLOSE_VALVE, System.currentTimeMillis());
			valve1.stopThread();
			outputsServiceForValve1.shutdown();
			valve1 = null;
		}
		if (valve2 != null) {
			addItemToValve2(CLOSE_VALVE, System.currentTimeMillis());
			valve2.stopThread();
			outputsServiceForValve2.shutdown();
			valve2 = null;
		}
		if (valve3 != null) {
			addItemToValve3(CLOSE_VALVE, System.currentTimeMillis());
			valve3.stopThread();
			outputsServiceForValve3.shutdown();
			valve3 = null;
		}
		if (valve4 != null) {
			addItemToValve4(CLOSE_VALVE, System.currentTimeMillis());
			valve4.stopThread();
			outputsServiceForValve4.shutdown();
			valve4 = null;
		}
	}

	public void addItemToValve1(boolean open, long timestamp) {
		if (valve1Queue == null)
			return;

		synchronized (valve1Queue) {
			logger.debug("Added item to valve 1: " + open);
			// Events join at the tail and the task takes from the head, so each valve applies its
			// events in the order they were added. notifyAll wakes the task if it is blocked in
			// releaseEvent.
			valve1Queue.addLast(new MultiReadStackEvent(open, timestamp));
			valve1Queue.notifyAll();
		}
	}

	public void addItemToValve2(boolean open, long timestamp) {
		if (valve2Queue == null)
			return;

		synchronized (valve2Queue) {
			logger.debug("Added item to valve 2: " + open);
			valve2Queue.addLast(new MultiReadStackEvent(open, timestamp));
			valve2Queue.notifyAll();
		}
	}

	public void addItemToValve3(boolean open, long timestamp) {
		if (valve3Queue == null)
			return;

		synchronized (valve3Queue) {
			logger.debug("Added item to valve 3: " + open);
			valve3Queue.addLast(new MultiReadStackEvent(open, timestamp));
			valve3Queue.notifyAll();
		}
	}

	public void addItemToValve4(boolean open, long timestamp) {
		if (valve4Queue == null)
			return;

		synchronized (valve4Queue) {
			logger.debug("Added item to valve 4: " + open);
			valve4Queue.addLast(new MultiReadStackEvent(open, timestamp));
			valve4Queue.notifyAll();
		}
	}

	/**
	 * A number that matches none of the four constants falls through every branch, and the event
	 * is dropped.
	 */
	public void addItemToValveNo(int valveNo, boolean open, long timestamp) {
		if (valveNo == VALVE1)
			addItemToValve1(open, timestamp);
		else
			if (valveNo == VALVE2)
				addItemToValve2(open, timestamp);
			else
				if (valveNo == VALVE3)
					addItemToValve3(open, timestamp);
				else
					if (valveNo == VALVE4)
						addItemToValve4(open, timestamp);
	}

	/**
	 * Consumes one valve queue. An open event is applied only if its timestamp is still in the
	 * future; a late close event is applied at once.
	 */
	private static class ValveTask implements Runnable {

		private Logger logger = Logger.getLogger(getClass());
		private LinkedList<MultiReadStackEvent> valveQueue;
		/**
		 * Written by stopThread on the caller's thread and read in the run loop, so it must be
		 * volatile for the change to be seen.
		 */
		private volatile boolean shouldStop;
		private final Integer valvePort;
		private List<MultiReadDevice> devices;
		/**
		 * Written only by the task thread and read by isValveOpened from other threads.
		 */
		private volatile boolean opened;

		/**
		 * Set inside releaseEvent while the queue lock is still held, so an event that has left
		 * the queue is already visible here before any other thread can find the queue empty.
		 */
		private volatile MultiReadStackEvent lastEvent; // set to null after event is
												// processed

		public ValveTask(List<MultiReadDevice> devices, LinkedList<MultiReadStackEvent> valveQueue, int valvePort) {
			this.valveQueue = valveQueue;
			this.valvePort = valvePort;
			this.devices = devices;
		}

		/**
		 * Returns the head event, or null when the queue is empty. Null comes back after a wake-up
		 * caused by a new item or by stopThread, or at once when shouldStop is already set. run
		 * simply calls again, so a null return is never an error.
		 */
		public MultiReadStackEvent releaseEvent() throws InterruptedException {
			synchronized (valveQueue) {
				// release event
				if (valveQueue.size() > 0) {
					MultiReadStackEvent evt = valveQueue.removeFirst();
					lastEvent = evt;
					valveQueue.notifyAll();
					return evt;
				}
				else {
					// wait for insert
					if (!shouldStop)
						valveQueue.wait();

					return null;
				}
			}
		}

		/**
		 * Sets the output high on each device in list order. Start and finish times go to standard
		 * output, and a debug log line follows.
		 */
		private void openValve() {
			System.out.println("Opened valve at " + new Date().toString());

			devices.forEach(d -> d.setOutput(valvePort, true));

			System.out.println("Finished opening valve at " + new Date().toString());
			logger.debug("Opened valve at " + new Date().toString());
		}

		private void closeValve() {
			devices.forEach(d -> d.setOutput(valvePort, false));

			logger.debug("Closed valve at " + new Date().toString());
		}

		/**
		 * The flag is set before the notify, so the woken task sees it. The task still applies
		 * events that are already queued before it exits.
		 */
		public void stopThread() {
			shouldStop = true;
			synchronized (valveQueue) {
				valveQueue.notifyAll();
			}
		}

		public void setOpened(boolean opened) {
			this.opened = opened;
		}

		public boolean isOpened() {
			return opened;
		}

		/**
		 * True when no event has been taken without yet being applied.
		 */
		public boolean isProcessFinished() {
			return lastEvent == null;
		}

		@Override
		public void run() {
			try {
				while (true) {
					MultiReadStackEvent evt = releaseEvent();
					// For a null result this clears lastEvent; for an event it repeats the value
					// releaseEvent already stored.
					lastEvent = evt;

					if (evt != null) {
						// Example: timestamp 1500 and now 1200 gives a sleep of 300 ms. Any
						// negative difference skips an open event; a late close still closes an open valve.
						long timeDiff = evt.getTimestamp() - System.currentTimeMillis();

						if (timeDiff >= 0) {
							Thread.sleep(timeDiff);
							// An open event opens a closed valve and a close event closes an open
							// one; a second open while already open keeps the valve open.
							if (evt.isOpen() && !isOpened()) {
								openValve();
								setOpened(true);
							}
							else
								if (!evt.isOpen() && isOpened()) {
									closeValve();
									setOpened(false);
								}
						}
						else {
							// On this late path an open event is dropped after logging, and the
							// opened flag keeps its old value.
							logger.error("The time of validation was longer then expected. The item arrived at the valve too early. (" + new Date(evt.getTimestamp()) + " - " + new Date(System.currentTimeMillis()) + ")");
							if (!evt.isOpen() && isOpened()) {
								closeValve();
								setOpened(false);
							}
						}

						lastEvent = null;
					}

					// This check runs after every pass, including passes where releaseEvent
					// returned null. Events queued before stopThread, such as the close from
					// closeValveThreads, are therefore still applied before the loop ends.
					if (shouldStop && !hasEvents(valveQueue))
						break;
				}
			}
			catch (Exception e) {
				// Any exception, including InterruptedException from wait or sleep, ends the task
				// once it has been handled.
				ExceptionHandler.handle(e);
				closeValve(); // make sure valve gets closed
			}
		}
	}

	/**
	 * Holds a requested valve state together with the epoch millisecond at which the task should
	 * apply it.
	 */
	private static class MultiReadStackEvent {

		private long timestamp;
		private boolean open;

		public MultiReadStackEvent(boolean open, long timestamp) {
			this.open = open;
			this.timestamp = timestamp;
		}

		public boolean isOpen() {
			return open;
		}

		public long getTimestamp() {
			return timestamp;
		}

	}
}
