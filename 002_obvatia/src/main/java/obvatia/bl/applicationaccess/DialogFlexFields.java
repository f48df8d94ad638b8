/*
 * A persistent child row that links a dialog to a flex object and a characteristic for one entity,
 * with a database flag, an error message and a transfer ID.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;

public class DialogFlexFields extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Characteristic characteristic;
	/**
	 * Starts as a single space; any char may be set and none is checked here.
	 */
	private char dbFlag = ' ';
	private Dialogs dialog;
	/**
	 * A bare ID rather than a reference, so nothing here ties it to a particular entity type.
	 */
	private long entityID;
	private String errMessage;
	private FlexObject flexObject;
	private long transferId;

	public DialogFlexFields() {
	}

	/**
	 * Passes the ID to PersistentObject; the references stay null and dbFlag stays a space.
	 */
	public DialogFlexFields(long id) {
		super(id);
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(Characteristic characteristic) {
		this.characteristic = characteristic;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public long getEntityID() {
		return entityID;
	}

	public void setEntityID(long entityID) {
		this.entityID = entityID;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public FlexObject getFlexObject() {
		return flexObject;
	}

	public void setFlexObject(FlexObject flexObject) {
		this.flexObject = flexObject;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}
}
