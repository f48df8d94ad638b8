package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;

/**
 * Modifications Per Group of the product domain, as its callers use it.
 */
public class ModificationsPerGroup extends Modification {

	private static final long serialVersionUID = 1L;

	public ModificationsPerGroup() {
	}


}
