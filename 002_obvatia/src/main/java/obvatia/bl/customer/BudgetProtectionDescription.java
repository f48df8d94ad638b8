package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Budget Protection Description of the customer domain, as its callers use it.
 */
public class BudgetProtectionDescription implements Serializable {

	private static final long serialVersionUID = 1L;


	public BudgetProtectionDescription() {
	}

	public static String getBudgetProtectionDescription(boolean flag, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
		return null; // GENERATED: needs its rule
	}

	public BudgetProtectionDescription getBudgetProtectionDescription(int number) {
		return null; // GENERATED: needs its rule
	}
}
