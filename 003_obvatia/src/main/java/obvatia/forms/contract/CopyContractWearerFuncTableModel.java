package obvatia.forms.contract;

/**
 * The wearer functions offered and chosen for a contract brand in its available functions dialog;
 * the same columns as the brand's grid.
 */
public class CopyContractWearerFuncTableModel extends ContractWearerFuncBrandTableModel {

	private static final long serialVersionUID = 1L;
}
