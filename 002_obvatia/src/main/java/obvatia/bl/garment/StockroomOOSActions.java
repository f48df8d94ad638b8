/*
 * Links a stock room to an OOSAction and an OOSRestriction as a persistent child record with a
 * one-character database flag. It can only be built with an ID.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class StockroomOOSActions extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private OOSAction oosAction;
	private OOSRestriction oosRestriction;
	private StockRoom stockRoom;

	public StockroomOOSActions(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public OOSAction getOOSAction() {
		return oosAction;
	}

	public void setOOSAction(OOSAction oosAction) {
		this.oosAction = oosAction;
	}

	public OOSRestriction getOOSRestriction() {
		return oosRestriction;
	}

	public void setOOSRestriction(OOSRestriction oosRestriction) {
		this.oosRestriction = oosRestriction;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}
}
