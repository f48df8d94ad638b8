/*
 * A persistent record of one process run: the plant process, dialog, workstation or mobile device
 * it ran for, its start and end times, its line, warning and error counts, and whether the log
 * also goes to a file. AbsLogProcessJobPart points back to a job and AbsLogProcessJobLine points
 * back to a part, so together they form a job, part and line tree. The setters store values as
 * given and check nothing, for example that the end comes after the start.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;

public class AbsLogProcessJob extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialog;
	private Timestamp endTimestamp;
	private MobileDevice mobileDevice;
	/**
	 * The three counts start at 0, and nothing in this class derives them from the lines; whoever
	 * writes the log must set them.
	 */
	private long noOfErrors;
	private long noOfLines;
	private long noOfWarnings;
	private Plant plant;
	private PlantProcess plantProcess;
	/**
	 * java.sql.Timestamp is mutable and the setters store the reference, so a later change to the
	 * passed object also shows up here.
	 */
	private Timestamp startTimestamp;
	private Workstation workstation;
	/**
	 * Stays false until setWriteAlsoInFile is called.
	 */
	private boolean writeAlsoInFile;

	public AbsLogProcessJob() {
	}

	public AbsLogProcessJob(long id) {
		super(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public long getNoOfErrors() {
		return noOfErrors;
	}

	public void setNoOfErrors(long noOfErrors) {
		this.noOfErrors = noOfErrors;
	}

	public long getNoOfLines() {
		return noOfLines;
	}

	public void setNoOfLines(long noOfLines) {
		this.noOfLines = noOfLines;
	}

	public long getNoOfWarnings() {
		return noOfWarnings;
	}

	public void setNoOfWarnings(long noOfWarnings) {
		this.noOfWarnings = noOfWarnings;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public boolean isWriteAlsoInFile() {
		return writeAlsoInFile;
	}

	public void setWriteAlsoInFile(boolean writeAlsoInFile) {
		this.writeAlsoInFile = writeAlsoInFile;
	}
}
