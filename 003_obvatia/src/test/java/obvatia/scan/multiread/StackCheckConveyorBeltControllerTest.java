/*
 * Builds a conveyor belt controller on one device proxy that records each setOutput call as a
 * "port=value" string in a blocking queue. The stack check properties reach the controller through
 * a configuration manager installed before it is built. Each test sets the trigger, port, delay
 * and pulse time of outputs A and B and calls openValvesFromProduction with the stack's two flags
 * and a sensor time. It then reads the recorded outputs back with timed polls, because the valves
 * switch on their own threads.
 */
package obvatia.scan.multiread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.scan.multiread.devices.MultiReadDevice;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The valves of the stack check conveyor belt, set by the outputs of the stack check properties
 * through the valve tasks of the conveyor belt controller on a device that records its outputs.
 */
class StackCheckConveyorBeltControllerTest {

	/**
	 * Filled by the valve threads and drained by the test thread, so it has to be a thread-safe
	 * queue.
	 */
	private final BlockingQueue<String> outputs = new LinkedBlockingQueue<>();
	private StackCheckConveyorBeltController controller;

	private StackCheckConveyorBeltController controller(StackCheckProperties properties) {
		// Installed before the controller is constructed; apart from the stack check properties,
		// every setting is answered null.
		ConfigurationFactory.setConfigurationManager(new ConfigurationManager() {
			public Workstation getWorkstationSettings() {
				return null;
			}

			public List<WorkstationUHFReader> getUhfReaderConfigurations() {
				return null;
			}

			public Language getCurrentLanguage() {
				return null;
			}

			public BusinessUnit getCurrentBusinessUnit() {
				return null;
			}

			public StackCheckProperties getStackCheckProperties() {
				return properties;
			}
		});
		MultiReadDevice device = (MultiReadDevice) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MultiReadDevice.class }, (proxy, method, args) -> {
					// Only setOutput is recorded, as its first two arguments; every other device
					// call returns null.
					if (method.getName().equals("setOutput"))
						outputs.add(args[0] + "=" + args[1]);
					return null;
				});
		controller = new StackCheckConveyorBeltController(Collections.singletonList(device));
		return controller;
	}

	@AfterEach
	void stopValves() {
		// Stops the valve threads of each test's controller, so that no thread outlives its test.
		controller.closeValveThreads();
	}

	private String nextOutput() throws InterruptedException {
		// Returns null if no output arrives within 2 seconds.
		return outputs.poll(2, TimeUnit.SECONDS);
	}

	@Test
	void approvedAndRejectedStacksSetTheirOutputs() throws Exception {
		StackCheckProperties properties = new StackCheckProperties();
		properties.setOutputATrigger(1);
		properties.setOutputAPortNumber(1);
		properties.setOutputADelayStart(1);
		properties.setOutputADelay(50);
		properties.setOutputBTrigger(2);
		properties.setOutputBPortNumber(2);
		properties.setOutputBDelayStart(1);
		properties.setOutputBDelay(50);
		controller(properties);

		controller.openValvesFromProduction(false, false, System.currentTimeMillis());
		assertEquals("1=true", nextOutput());
		// This approved stack does not meet output B's trigger, so nothing else may arrive.
		assertNull(outputs.poll(200, TimeUnit.MILLISECONDS), "the valve of rejected stacks stays closed");

		// a rejected stack closes the valve of the approved ones and opens its own
		controller.openValvesFromProduction(true, false, System.currentTimeMillis());
		String first = nextOutput();
		String second = nextOutput();
		// The two valves switch on separate threads, so the close of port 1 and the open of port 2
		// are accepted in either order.
		assertTrue(("1=false".equals(first) && "2=true".equals(second)) || ("2=true".equals(first) && "1=false".equals(second)),
				first + ", " + second);
	}

	@Test
	void aSecondApprovedStackKeepsTheValveOpen() throws Exception {
		StackCheckProperties properties = new StackCheckProperties();
		properties.setOutputATrigger(1);
		properties.setOutputAPortNumber(1);
		properties.setOutputADelayStart(1);
		properties.setOutputADelay(100);
		controller(properties);

		controller.openValvesFromProduction(false, false, System.currentTimeMillis());
		Thread.sleep(30);
		// The second approved stack comes 30 ms later, within the 100 ms delay, and must cause
		// neither a second open nor a close.
		controller.openValvesFromProduction(false, false, System.currentTimeMillis());
		assertEquals("1=true", nextOutput());
		assertNull(outputs.poll(300, TimeUnit.MILLISECONDS), "the valve stays open");
	}

	@Test
	void anOutputOpensAfterItsDelayForItsPulseTime() throws Exception {
		StackCheckProperties properties = new StackCheckProperties();
		properties.setOutputATrigger(3);
		properties.setOutputAPortNumber(4);
		properties.setOutputADelayStart(0);
		properties.setOutputADelay(150);
		properties.setOutputAPulseHighTime(100);
		controller(properties);

		// rejected for another reason than the size: output A (size only) is not set
		controller.openValvesFromProduction(true, false, System.currentTimeMillis());
		assertNull(outputs.poll(300, TimeUnit.MILLISECONDS));

		long sensorTime = System.currentTimeMillis();
		controller.openValvesFromProduction(false, true, sensorTime);
		// Port 4 opens once the 150 ms delay has passed, and the check allows down to 140 ms for
		// timer slack; it closes after the 100 ms pulse, checked against 80 ms for the same slack.
		assertEquals("4=true", nextOutput());
		long opened = System.currentTimeMillis();
		assertTrue(opened - sensorTime >= 140, "opened " + (opened - sensorTime) + " ms after the sensor");
		assertEquals("4=false", nextOutput());
		assertTrue(System.currentTimeMillis() - opened >= 80, "closed after the pulse time");
	}
}
