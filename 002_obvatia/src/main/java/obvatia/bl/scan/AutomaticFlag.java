package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

public class AutomaticFlag extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean deletable;
	private String event;
	private Flag flag;
	private Long plantID;
	private boolean selectable;
	private boolean transferable;

	public AutomaticFlag() {
	}

	public AutomaticFlag(long id) {
		super(id);
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public String getEvent() {
		return event;
	}

	/**
	 * The event key of an automatic flag type as stored in AUTOMATICFLAG.EVENT; the types
	 * have no names in the code, so each gets the key "AUTOFLAG_" + type.
	 */
	public static String getEvent(int autoFlagType) {
		return "AUTOFLAG_" + autoFlagType;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public Long getPlantID() {
		return plantID;
	}

	public void setPlantID(Long plantID) {
		this.plantID = plantID;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isTransferable() {
		return transferable;
	}

	public void setTransferable(boolean transferable) {
		this.transferable = transferable;
	}
}
