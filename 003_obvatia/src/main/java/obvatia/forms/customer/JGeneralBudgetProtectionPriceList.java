package obvatia.forms.customer;

/**
 * A general price list of the budget protection prices (price type 9 with the BUDGETPROTECTION
 * module) with its price lines.
 */
public class JGeneralBudgetProtectionPriceList extends JGenericPriceList {

	public JGeneralBudgetProtectionPriceList() {
		super(9);
	}

	@Override
	protected void jbInit() {
		productsTable = new GeneralBudgetProtectionPriceTable(this);
		super.jbInit();
	}
}
