/*
 * A Modification with no added state, used as the element type of ModificationGroup lists.
 */
package obvatia.bl.product;

public class ModificationsPerGroup extends Modification {

	private static final long serialVersionUID = 1L;

	public ModificationsPerGroup() {
	}


}
