/*
 * Holds the configuration of a sorting device: how it is reached over a serial line, how many
 * locations it may have, whether presorting is allowed, and the list of messages it receives.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class LTXSortingDevice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Untyped list, so readers cast each element. It starts empty rather than null, and the setter
	 * keeps the caller's list reference instead of a copy.
	 */
	private ArrayList allSortingDeviceMessages = new ArrayList();
	private int checkDigit;
	private String code;
	private String description;
	private int ioType;
	/**
	 * Boxed, so it can be null, unlike the int fields, which read 0 when never set; callers that
	 * unbox it must check for null first or get a NullPointerException.
	 */
	private Integer maxLocations;
	private boolean preSortAllowed;
	private int serialBaudrate;
	/**
	 * Data bits and stop bits are boxed in the same way; baud rate and parity are plain ints.
	 */
	private Integer serialDatabits;
	private int serialParityInt;
	private Integer serialStopbits;

	public LTXSortingDevice() {
	}

	public ArrayList getAllSortingDeviceMessages() {
		return allSortingDeviceMessages;
	}

	public void setAllSortingDeviceMessages(ArrayList allSortingDeviceMessages) {
		this.allSortingDeviceMessages = allSortingDeviceMessages;
	}

	public int getCheckDigit() {
		return checkDigit;
	}

	public void setCheckDigit(int checkDigit) {
		this.checkDigit = checkDigit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIOType() {
		return ioType;
	}

	public void setIOType(int ioType) {
		this.ioType = ioType;
	}

	public Integer getMaxLocations() {
		return maxLocations;
	}

	public void setMaxLocations(Integer maxLocations) {
		this.maxLocations = maxLocations;
	}

	public boolean getPreSortAllowed() {
		return preSortAllowed;
	}

	public void setPreSortAllowed(boolean preSortAllowed) {
		this.preSortAllowed = preSortAllowed;
	}

	public int getSerialBaudrate() {
		return serialBaudrate;
	}

	public void setSerialBaudrate(int serialBaudrate) {
		this.serialBaudrate = serialBaudrate;
	}

	public Integer getSerialDatabits() {
		return serialDatabits;
	}

	public void setSerialDatabits(Integer serialDatabits) {
		this.serialDatabits = serialDatabits;
	}

	public int getSerialParityInt() {
		return serialParityInt;
	}

	public void setSerialParityInt(int serialParityInt) {
		this.serialParityInt = serialParityInt;
	}

	public Integer getSerialStopbits() {
		return serialStopbits;
	}

	public void setSerialStopbits(Integer serialStopbits) {
		this.serialStopbits = serialStopbits;
	}
}
