package obvatia.forms.scan;

/**
 * Automatic flags that hold for every plant.
 */
public class AutomaticFlagsGeneralTable extends AutomaticFlagTable {

	private static final long serialVersionUID = 1L;

	public AutomaticFlagsGeneralTable(JAutomaticFlagTabbed parent) {
		super(parent, FLAG_TYPE_GENERAL);
	}
}
