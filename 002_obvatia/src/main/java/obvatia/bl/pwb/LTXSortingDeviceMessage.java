package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A command that a sorting device gets for one action: the message type, the action it answers,
 * its order among the commands of the action, and the command text sent to the device.
 */
public class LTXSortingDeviceMessage extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private int messageType;
	private int action;
	private int sequence;
	private String command;
	private boolean active = true;
	/** the device that a message added in its own dialog is stored for */
	private long sortingDeviceID;

	public LTXSortingDeviceMessage() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getSortingDeviceID() {
		return sortingDeviceID;
	}

	public void setSortingDeviceID(long sortingDeviceID) {
		this.sortingDeviceID = sortingDeviceID;
	}
}
