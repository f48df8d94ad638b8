/*
 * Extends a finishing method with the plain id of the client it is chosen for and a dbFlag that
 * starts as a space character.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.product.FinishingMethod;

/**
 * A finishing method chosen for a client.
 */
public class ClientFinishingMethod extends FinishingMethod implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long clientID;
	private char dbFlag = ' ';

	/**
	 * The only constructor; the id goes straight to the FinishingMethod constructor.
	 */
	public ClientFinishingMethod(long id) {
		super(id);
	}

	public long getClientID() {
		return clientID;
	}

	public void setClientID(long clientID) {
		this.clientID = clientID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
