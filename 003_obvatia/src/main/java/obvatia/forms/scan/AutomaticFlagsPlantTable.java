package obvatia.forms.scan;

/**
 * Automatic flags of the plant of the current business unit.
 */
public class AutomaticFlagsPlantTable extends AutomaticFlagTable {

	private static final long serialVersionUID = 1L;

	public AutomaticFlagsPlantTable(JAutomaticFlagTabbed parent) {
		super(parent, FLAG_TYPE_PLANT_SPECIFIC);
	}
}
