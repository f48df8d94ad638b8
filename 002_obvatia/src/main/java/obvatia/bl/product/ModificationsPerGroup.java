package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;

public class ModificationsPerGroup extends Modification {

	private static final long serialVersionUID = 1L;

	public ModificationsPerGroup() {
	}


}
