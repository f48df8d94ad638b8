package obvatia.scan.multiread;

import obvatia.bl.uhf.StackCheckProperties;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;

import java.util.List;

/**
 * Drives the valves of the stack check conveyor belt from the outputs A to D of the stack check
 * properties. Each output with a trigger has a valve (1 to 4 for A to D) on its port, and is set
 * for a stack by its trigger: 1 approved stacks, 2 stacks rejected for any reason, 3 stacks
 * rejected only because of the stack size, 4 stacks rejected for another reason than the size.
 * The output changes its delay (milliseconds) after the stack was detected by the sensor (delay
 * start 0) or after it left the sensor (delay start 1). An opened output closes again after its
 * pulse high time; with 0 it stays open until a stack needs it closed, with -1 until the stack is
 * accepted.
 */
public class StackCheckConveyorBeltController extends ConveyorBeltController {

	/**
	 * The valve tasks log events whose time has passed as late, so a close that must happen at
	 * once is queued this many milliseconds ahead.
	 */
	private static final long IMMEDIATE_DELAY = 10L;

	private final StackCheckProperties properties;

	public StackCheckConveyorBeltController(List<MultiReadDevice> devices) {
		properties = ConfigurationFactory.getConfigurationManager().getStackCheckProperties();
		for (int valve = VALVE1; valve <= VALVE4; valve++) {
			if (getTrigger(valve) != 0)
				createAndStartValveThread(valve, getPortNumber(valve), devices);
		}
	}

	/**
	 * Sets every output with a trigger for the stack that left production.
	 *
	 * @param systime when the sensor detected the stack
	 */
	public void openValvesFromProduction(boolean hasRejectedReason, boolean sizeNotCorrect, long systime) {
		long now = System.currentTimeMillis();
		for (int valve = VALVE1; valve <= VALVE4; valve++) {
			int trigger = getTrigger(valve);
			if (trigger != 0)
				triggerOutput(valve, isTriggered(trigger, hasRejectedReason, sizeNotCorrect), systime, now);
		}
	}

	private static boolean isTriggered(int trigger, boolean hasRejectedReason, boolean sizeNotCorrect) {
		switch (trigger) {
		case 1:
			return !hasRejectedReason && !sizeNotCorrect;
		case 2:
			return hasRejectedReason || sizeNotCorrect;
		case 3:
			return sizeNotCorrect && !hasRejectedReason;
		case 4:
			return hasRejectedReason && !sizeNotCorrect;
		default:
			return false;
		}
	}

	/**
	 * Opens or closes the valve of an output at the output's delay after the sensor time (delay
	 * start 0) or the current time (delay start 1). An open valve is left open; a close is never
	 * dropped as late. An output without a trigger has no valve and is left alone.
	 */
	public void triggerOutput(int valve, boolean open, long sensorTime, long currentTime) {
		if (getTrigger(valve) == 0)
			return;
		long at = (getDelayStart(valve) == 1 ? currentTime : sensorTime) + getDelay(valve);
		if (open) {
			if (isValveOpened(valve))
				return;
			addItemToValveNo(valve, OPEN_VALVE, at);
			if (getPulseHighTime(valve) > 0)
				addItemToValveNo(valve, CLOSE_VALVE, at + getPulseHighTime(valve));
		} else {
			addItemToValveNo(valve, CLOSE_VALVE, Math.max(at, System.currentTimeMillis() + IMMEDIATE_DELAY));
		}
	}

	/**
	 * Closes the valves that are open, when the stack is accepted.
	 */
	public void closeAllOpenValves() {
		long at = System.currentTimeMillis() + IMMEDIATE_DELAY;
		for (int valve = VALVE1; valve <= VALVE4; valve++) {
			if (getTrigger(valve) != 0 && isValveOpened(valve))
				addItemToValveNo(valve, CLOSE_VALVE, at);
		}
	}

	/**
	 * Switches every output off before the next stack.
	 */
	public void switchOffAllValves() {
		long now = System.currentTimeMillis();
		for (int valve = VALVE1; valve <= VALVE4; valve++)
			triggerOutput(valve, CLOSE_VALVE, now, now);
	}

	private int getTrigger(int valve) {
		switch (valve) {
		case VALVE1:
			return properties.getOutputATrigger();
		case VALVE2:
			return properties.getOutputBTrigger();
		case VALVE3:
			return properties.getOutputCTrigger();
		case VALVE4:
			return properties.getOutputDTrigger();
		default:
			return 0;
		}
	}

	private int getPortNumber(int valve) {
		switch (valve) {
		case VALVE1:
			return properties.getOutputAPortNumber();
		case VALVE2:
			return properties.getOutputBPortNumber();
		case VALVE3:
			return properties.getOutputCPortNumber();
		default:
			return properties.getOutputDPortNumber();
		}
	}

	private int getDelayStart(int valve) {
		switch (valve) {
		case VALVE1:
			return properties.getOutputADelayStart();
		case VALVE2:
			return properties.getOutputBDelayStart();
		case VALVE3:
			return properties.getOutputCDelayStart();
		default:
			return properties.getOutputDDelayStart();
		}
	}

	private int getDelay(int valve) {
		switch (valve) {
		case VALVE1:
			return properties.getOutputADelay();
		case VALVE2:
			return properties.getOutputBDelay();
		case VALVE3:
			return properties.getOutputCDelay();
		default:
			return properties.getOutputDDelay();
		}
	}

	private int getPulseHighTime(int valve) {
		switch (valve) {
		case VALVE1:
			return properties.getOutputAPulseHighTime();
		case VALVE2:
			return properties.getOutputBPulseHighTime();
		case VALVE3:
			return properties.getOutputCPulseHighTime();
		default:
			return properties.getOutputDPulseHighTime();
		}
	}
}
