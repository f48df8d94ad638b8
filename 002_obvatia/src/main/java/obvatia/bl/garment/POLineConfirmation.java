package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import java.io.Serializable;

/**
 * POLine Confirmation of the garment domain, as its callers use it.
 */
public class POLineConfirmation extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';


	public POLineConfirmation() {
	}

	public POLineConfirmation(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
