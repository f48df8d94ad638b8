/*
 * Holds the record of one unique residential item passing through scanning: the delivery-note line
 * and time of its in-scan, the line and time of its out-scan, a box load count and a delayed flag.
 * The class only stores these values and checks nothing, so any rule linking in-scan to out-scan,
 * such as their order in time, has to be kept by the code that fills it.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class ClientDeliveryNoteLineScan extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int boxLoad;
	private boolean delayed;
	private ClientDeliveryNoteLine inscanClientDeliveryNoteLine;
	/**
	 * The setters store the Date reference they receive, so changing that Date object afterwards
	 * also changes the timestamp held here; both timestamps are null until set.
	 */
	private Date inscanTimestamp;
	private ClientDeliveryNoteLine outscanClientDeliveryNoteLine;
	private Date outscanTimestamp;
	private UniqueResidentialItem uniqueResidentialItem;

	public ClientDeliveryNoteLineScan() {
	}

	/**
	 * Passes the id to the PersistentObject constructor; the no-arg constructor leaves it at the
	 * superclass default.
	 */
	public ClientDeliveryNoteLineScan(long id) {
		super(id);
	}

	public void setBoxLoad(int boxLoad) {
		this.boxLoad = boxLoad;
	}

	public boolean isDelayed() {
		return delayed;
	}

	public void setDelayed(boolean delayed) {
		this.delayed = delayed;
	}

	public ClientDeliveryNoteLine getInscanClientDeliveryNoteLine() {
		return inscanClientDeliveryNoteLine;
	}

	public void setInscanClientDeliveryNoteLine(ClientDeliveryNoteLine inscanClientDeliveryNoteLine) {
		this.inscanClientDeliveryNoteLine = inscanClientDeliveryNoteLine;
	}

	public Date getInscanTimestamp() {
		return inscanTimestamp;
	}

	public void setInscanTimestamp(Date inscanTimestamp) {
		this.inscanTimestamp = inscanTimestamp;
	}

	public ClientDeliveryNoteLine getOutscanClientDeliveryNoteLine() {
		return outscanClientDeliveryNoteLine;
	}

	public void setOutscanClientDeliveryNoteLine(ClientDeliveryNoteLine outscanClientDeliveryNoteLine) {
		this.outscanClientDeliveryNoteLine = outscanClientDeliveryNoteLine;
	}

	public Date getOutscanTimestamp() {
		return outscanTimestamp;
	}

	public void setOutscanTimestamp(Date outscanTimestamp) {
		this.outscanTimestamp = outscanTimestamp;
	}

	public UniqueResidentialItem getUniqueResidentialItem() {
		return uniqueResidentialItem;
	}

	public void setUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) {
		this.uniqueResidentialItem = uniqueResidentialItem;
	}

	public int getBoxLoad() {
		return boxLoad;
	}
}
