package obvatia.bl.pwb;

import java.io.Serializable;

/**
 * LTXSorting Device Message of the pwb domain, as its callers use it.
 */
public class LTXSortingDeviceMessage implements Serializable {

	private static final long serialVersionUID = 1L;


	public LTXSortingDeviceMessage() {
	}
}
