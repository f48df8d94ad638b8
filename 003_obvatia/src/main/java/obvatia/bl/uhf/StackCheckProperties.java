/*
 * Holds the settings of the multi-read stack check as a plain serializable bean. They cover stack
 * size choices and checks, bundle and label options, timing values, and four outputs A to D, each
 * with a port, trigger, delays and pulse time. They also cover two buzzer ports, an input confirm
 * port, and host, port, conveyor and timeout settings for two conveyor interfaces. Each property
 * is a private field with an unchecked getter and setter, and nothing here reads a file or acts on
 * a value. A new instance holds only Java defaults until fillDefaultValues assigns the starting
 * values of a new properties file.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

public class StackCheckProperties implements Serializable {

	/**
	 * The version stays 1L, so a stream written before a field was added still reads, with the new
	 * field at its Java default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * fillDefaultValues sets this and allowNOStackSizeCheck to true but leaves
	 * allowConfirmIncompleteStacks false.
	 */
	private boolean allowAutoStackSizeCheck;
	private boolean allowConfirmIncompleteStacks;
	private boolean allowNOStackSizeCheck;
	private boolean autoReleaseNoButton;
	/**
	 * This is one string rather than a list; the default "5,10,15,20,25" lists five sizes
	 * separated by commas, and this class neither splits nor checks it.
	 */
	private String availableStackSizes;
	private boolean confirmValidStacks;
	/**
	 * createBundles and createBundlesNoStackSizeCheck are separate flags, and nothing here keeps
	 * them consistent with each other.
	 */
	private boolean createBundles;
	private boolean createBundlesNoStackSizeCheck;
	/**
	 * fillDefaultValues leaves this null, so a new file names no default size until one is set.
	 */
	private String defaultStackSize;
	/**
	 * fillDefaultValues touches neither this nor findPackYN, so they start at 0 and false.
	 */
	private int delayForInputSensor;
	private boolean findPackYN;
	private int gridRefreshRateMilliseconds;
	/**
	 * This is not set by fillDefaultValues, so it starts at 0 like the buzzer ports.
	 */
	private int inputConfirmPortNumber;
	/**
	 * jensenConveyorIdentifier, jensenHost, jensenInterface, jensenPort and jensenReadTagsTimeout
	 * are never set by fillDefaultValues: the host stays null, the three ints stay 0 and the flag
	 * stays false.
	 */
	private int jensenConveyorIdentifier;
	private String jensenHost;
	private boolean jensenInterface;
	private int jensenPort;
	private int jensenReadTagsTimeout;
	private int noStackTimeOutMilliseconds;
	/**
	 * Outputs A to D each have the same five ints; fillDefaultValues sets only their port numbers,
	 * 1 to 4, so every delay, delay start, pulse high time and trigger starts at 0.
	 */
	private int outputADelay;
	private int outputADelayStart;
	private int outputAPortNumber;
	private int outputAPulseHighTime;
	private int outputATrigger;
	private int outputBDelay;
	private int outputBDelayStart;
	private int outputBPortNumber;
	private int outputBPulseHighTime;
	private int outputBTrigger;
	private int outputCDelay;
	private int outputCDelayStart;
	private int outputCPortNumber;
	private int outputCPulseHighTime;
	private int outputCTrigger;
	private int outputDDelay;
	private int outputDDelayStart;
	private int outputDPortNumber;
	private int outputDPulseHighTime;
	private int outputDTrigger;
	/**
	 * Neither buzzer port gets a default, so both start at 0 while outputs A to D start at 1 to 4.
	 */
	private int outputPortNumberErrorBuzzer;
	private int outputPortNumberOkBuzzer;
	/**
	 * This stays false in a new file, see isPEDConfiguration.
	 */
	private boolean pedConfiguration;
	private boolean printStackLabel;
	private boolean refreshUponRemovedItems;
	/**
	 * The wilgengroep fields behave like the jensen ones: host null, port, identifier and timeout
	 * 0, and the flag false unless set.
	 */
	private int wilgengroepConveyorIdentifier;
	private String wilgengroepHost;
	private boolean wilgengroepInterface;
	private int wilgengroepPort;
	private int wilgengroepReadTagsTimeout;

	/**
	 * Leaves every field at its Java default (false, 0 or null); call fillDefaultValues to get the
	 * starting values.
	 */
	public StackCheckProperties() {
	}

	public boolean isAllowAutoStackSizeCheck() {
		return allowAutoStackSizeCheck;
	}

	/**
	 * Like every setter in this class, it stores the value as given, with no range check and no
	 * change notification.
	 */
	public void setAllowAutoStackSizeCheck(boolean allowAutoStackSizeCheck) {
		this.allowAutoStackSizeCheck = allowAutoStackSizeCheck;
	}

	public boolean isAllowConfirmIncompleteStacks() {
		return allowConfirmIncompleteStacks;
	}

	public void setAllowConfirmIncompleteStacks(boolean allowConfirmIncompleteStacks) {
		this.allowConfirmIncompleteStacks = allowConfirmIncompleteStacks;
	}

	public boolean isAllowNOStackSizeCheck() {
		return allowNOStackSizeCheck;
	}

	public void setAllowNOStackSizeCheck(boolean allowNOStackSizeCheck) {
		this.allowNOStackSizeCheck = allowNOStackSizeCheck;
	}

	public boolean isAutoReleaseNoButton() {
		return autoReleaseNoButton;
	}

	public void setAutoReleaseNoButton(boolean autoReleaseNoButton) {
		this.autoReleaseNoButton = autoReleaseNoButton;
	}

	public String getAvailableStackSizes() {
		return availableStackSizes;
	}

	/**
	 * Whatever string is passed is kept; an empty or malformed list is not rejected here.
	 */
	public void setAvailableStackSizes(String availableStackSizes) {
		this.availableStackSizes = availableStackSizes;
	}

	public boolean isConfirmValidStacks() {
		return confirmValidStacks;
	}

	public void setConfirmValidStacks(boolean confirmValidStacks) {
		this.confirmValidStacks = confirmValidStacks;
	}

	public boolean isCreateBundles() {
		return createBundles;
	}

	public void setCreateBundles(boolean createBundles) {
		this.createBundles = createBundles;
	}

	public boolean isCreateBundlesNoStackSizeCheck() {
		return createBundlesNoStackSizeCheck;
	}

	public void setCreateBundlesNoStackSizeCheck(boolean createBundlesNoStackSizeCheck) {
		this.createBundlesNoStackSizeCheck = createBundlesNoStackSizeCheck;
	}

	/** @return the stack size selected when the screen opens: "No", "Auto" or a number */
	public String getDefaultStackSize() {
		return defaultStackSize;
	}

	public void setDefaultStackSize(String defaultStackSize) {
		this.defaultStackSize = defaultStackSize;
	}

	public int getDelayForInputSensor() {
		return delayForInputSensor;
	}

	public void setDelayForInputSensor(int delayForInputSensor) {
		this.delayForInputSensor = delayForInputSensor;
	}

	public boolean isFindPackYN() {
		return findPackYN;
	}

	public void setFindPackYN(boolean findPackYN) {
		this.findPackYN = findPackYN;
	}

	public int getGridRefreshRateMilliseconds() {
		return gridRefreshRateMilliseconds;
	}

	public void setGridRefreshRateMilliseconds(int gridRefreshRateMilliseconds) {
		this.gridRefreshRateMilliseconds = gridRefreshRateMilliseconds;
	}

	public int getInputConfirmPortNumber() {
		return inputConfirmPortNumber;
	}

	public void setInputConfirmPortNumber(int inputConfirmPortNumber) {
		this.inputConfirmPortNumber = inputConfirmPortNumber;
	}

	public int getJensenConveyorIdentifier() {
		return jensenConveyorIdentifier;
	}

	public void setJensenConveyorIdentifier(int jensenConveyorIdentifier) {
		this.jensenConveyorIdentifier = jensenConveyorIdentifier;
	}

	public String getJensenHost() {
		return jensenHost;
	}

	public void setJensenHost(String jensenHost) {
		this.jensenHost = jensenHost;
	}

	public boolean isJensenInterface() {
		return jensenInterface;
	}

	public void setJensenInterface(boolean jensenInterface) {
		this.jensenInterface = jensenInterface;
	}

	public int getJensenPort() {
		return jensenPort;
	}

	public void setJensenPort(int jensenPort) {
		this.jensenPort = jensenPort;
	}

	public int getJensenReadTagsTimeout() {
		return jensenReadTagsTimeout;
	}

	public void setJensenReadTagsTimeout(int jensenReadTagsTimeout) {
		this.jensenReadTagsTimeout = jensenReadTagsTimeout;
	}

	public int getNoStackTimeOutMilliseconds() {
		return noStackTimeOutMilliseconds;
	}

	public void setNoStackTimeOutMilliseconds(int noStackTimeOutMilliseconds) {
		this.noStackTimeOutMilliseconds = noStackTimeOutMilliseconds;
	}

	public int getOutputADelay() {
		return outputADelay;
	}

	public void setOutputADelay(int outputADelay) {
		this.outputADelay = outputADelay;
	}

	public int getOutputADelayStart() {
		return outputADelayStart;
	}

	public void setOutputADelayStart(int outputADelayStart) {
		this.outputADelayStart = outputADelayStart;
	}

	public int getOutputAPortNumber() {
		return outputAPortNumber;
	}

	public void setOutputAPortNumber(int outputAPortNumber) {
		this.outputAPortNumber = outputAPortNumber;
	}

	public int getOutputAPulseHighTime() {
		return outputAPulseHighTime;
	}

	public void setOutputAPulseHighTime(int outputAPulseHighTime) {
		this.outputAPulseHighTime = outputAPulseHighTime;
	}

	public int getOutputATrigger() {
		return outputATrigger;
	}

	public void setOutputATrigger(int outputATrigger) {
		this.outputATrigger = outputATrigger;
	}

	public int getOutputBDelay() {
		return outputBDelay;
	}

	public void setOutputBDelay(int outputBDelay) {
		this.outputBDelay = outputBDelay;
	}

	public int getOutputBDelayStart() {
		return outputBDelayStart;
	}

	public void setOutputBDelayStart(int outputBDelayStart) {
		this.outputBDelayStart = outputBDelayStart;
	}

	public int getOutputBPortNumber() {
		return outputBPortNumber;
	}

	public void setOutputBPortNumber(int outputBPortNumber) {
		this.outputBPortNumber = outputBPortNumber;
	}

	public int getOutputBPulseHighTime() {
		return outputBPulseHighTime;
	}

	public void setOutputBPulseHighTime(int outputBPulseHighTime) {
		this.outputBPulseHighTime = outputBPulseHighTime;
	}

	public int getOutputBTrigger() {
		return outputBTrigger;
	}

	public void setOutputBTrigger(int outputBTrigger) {
		this.outputBTrigger = outputBTrigger;
	}

	public int getOutputCDelay() {
		return outputCDelay;
	}

	public void setOutputCDelay(int outputCDelay) {
		this.outputCDelay = outputCDelay;
	}

	public int getOutputCDelayStart() {
		return outputCDelayStart;
	}

	public void setOutputCDelayStart(int outputCDelayStart) {
		this.outputCDelayStart = outputCDelayStart;
	}

	public int getOutputCPortNumber() {
		return outputCPortNumber;
	}

	public void setOutputCPortNumber(int outputCPortNumber) {
		this.outputCPortNumber = outputCPortNumber;
	}

	public int getOutputCPulseHighTime() {
		return outputCPulseHighTime;
	}

	public void setOutputCPulseHighTime(int outputCPulseHighTime) {
		this.outputCPulseHighTime = outputCPulseHighTime;
	}

	public int getOutputCTrigger() {
		return outputCTrigger;
	}

	public void setOutputCTrigger(int outputCTrigger) {
		this.outputCTrigger = outputCTrigger;
	}

	public int getOutputDDelay() {
		return outputDDelay;
	}

	public void setOutputDDelay(int outputDDelay) {
		this.outputDDelay = outputDDelay;
	}

	public int getOutputDDelayStart() {
		return outputDDelayStart;
	}

	public void setOutputDDelayStart(int outputDDelayStart) {
		this.outputDDelayStart = outputDDelayStart;
	}

	public int getOutputDPortNumber() {
		return outputDPortNumber;
	}

	public void setOutputDPortNumber(int outputDPortNumber) {
		this.outputDPortNumber = outputDPortNumber;
	}

	public int getOutputDPulseHighTime() {
		return outputDPulseHighTime;
	}

	public void setOutputDPulseHighTime(int outputDPulseHighTime) {
		this.outputDPulseHighTime = outputDPulseHighTime;
	}

	public int getOutputDTrigger() {
		return outputDTrigger;
	}

	public void setOutputDTrigger(int outputDTrigger) {
		this.outputDTrigger = outputDTrigger;
	}

	public int getOutputPortNumberErrorBuzzer() {
		return outputPortNumberErrorBuzzer;
	}

	public void setOutputPortNumberErrorBuzzer(int outputPortNumberErrorBuzzer) {
		this.outputPortNumberErrorBuzzer = outputPortNumberErrorBuzzer;
	}

	public int getOutputPortNumberOkBuzzer() {
		return outputPortNumberOkBuzzer;
	}

	public void setOutputPortNumberOkBuzzer(int outputPortNumberOkBuzzer) {
		this.outputPortNumberOkBuzzer = outputPortNumberOkBuzzer;
	}

	/** @return whether an output waits for the accept button (the PED stack check) */
	public boolean isPEDConfiguration() {
		// Under JavaBeans decapitalization, this getter and setPEDConfiguration name the property
		// PEDConfiguration, not pedConfiguration, because its first two letters are capitals; a
		// bean-based reader or writer must use that name.
		return pedConfiguration;
	}

	public void setPEDConfiguration(boolean pedConfiguration) {
		this.pedConfiguration = pedConfiguration;
	}

	public boolean isPrintStackLabel() {
		return printStackLabel;
	}

	public void setPrintStackLabel(boolean printStackLabel) {
		this.printStackLabel = printStackLabel;
	}

	public boolean isRefreshUponRemovedItems() {
		return refreshUponRemovedItems;
	}

	public void setRefreshUponRemovedItems(boolean refreshUponRemovedItems) {
		this.refreshUponRemovedItems = refreshUponRemovedItems;
	}

	public int getWilgengroepConveyorIdentifier() {
		return wilgengroepConveyorIdentifier;
	}

	public void setWilgengroepConveyorIdentifier(int wilgengroepConveyorIdentifier) {
		this.wilgengroepConveyorIdentifier = wilgengroepConveyorIdentifier;
	}

	public String getWilgengroepHost() {
		return wilgengroepHost;
	}

	public void setWilgengroepHost(String wilgengroepHost) {
		this.wilgengroepHost = wilgengroepHost;
	}

	public boolean isWilgengroepInterface() {
		return wilgengroepInterface;
	}

	public void setWilgengroepInterface(boolean wilgengroepInterface) {
		this.wilgengroepInterface = wilgengroepInterface;
	}

	public int getWilgengroepPort() {
		return wilgengroepPort;
	}

	public void setWilgengroepPort(int wilgengroepPort) {
		this.wilgengroepPort = wilgengroepPort;
	}

	public int getWilgengroepReadTagsTimeout() {
		return wilgengroepReadTagsTimeout;
	}

	public void setWilgengroepReadTagsTimeout(int wilgengroepReadTagsTimeout) {
		this.wilgengroepReadTagsTimeout = wilgengroepReadTagsTimeout;
	}

	/** sets the values that a new multireadstackcheck.properties file starts with */
	public void fillDefaultValues() {
		// Assigns 14 fields only and all others keep their current values: on a fresh instance
		// they stay false, 0 or null, and on a loaded one only these 14 are overwritten.
		allowNOStackSizeCheck = true;
		allowAutoStackSizeCheck = true;
		// Five sizes, from 5 to 25 in steps of 5.
		availableStackSizes = "5,10,15,20,25";
		// 1500 ms is 1.5 seconds.
		gridRefreshRateMilliseconds = 1500;
		// Auto release, both bundle flags and the print flag start false, while refresh upon
		// removed items starts true.
		autoReleaseNoButton = false;
		refreshUponRemovedItems = true;
		// 3000 ms is 3 seconds.
		noStackTimeOutMilliseconds = 3000;
		createBundles = false;
		createBundlesNoStackSizeCheck = false;
		printStackLabel = false;
		// Each output letter gets its own port, A=1 through D=4; the buzzer and input confirm
		// ports are left at 0, so none of them shares a value with these.
		outputAPortNumber = 1;
		outputBPortNumber = 2;
		outputCPortNumber = 3;
		outputDPortNumber = 4;
	}
}
