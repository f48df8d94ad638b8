/*
 * Links one machine to one washing process, carrying the same blank-defaulted dbFlag as the
 * machine's other child records.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class MachineWashingProcess extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private Machine machine;
	private WashingProcess washingProcess;

	/**
	 * The only constructor, so every instance is made with an id handed to the superclass; there
	 * is no no-argument form.
	 */
	public MachineWashingProcess(long id) {
		super(id);
	}

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
