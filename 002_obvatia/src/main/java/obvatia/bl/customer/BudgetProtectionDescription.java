package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.util.ABSResourceBundle;

public class BudgetProtectionDescription implements Serializable {

	private static final long serialVersionUID = 1L;


	public BudgetProtectionDescription() {
	}

	/**
	 * @return the labels of the chosen protections, separated by commas, or the "not applicable"
	 *         text when none is chosen
	 */
	public static String getBudgetProtectionDescription(boolean isMaterialMaintenance, boolean isGarmentMaintenance,
			boolean isGarmentSetup, boolean isGarmentLoss, boolean isGarmentRepair, boolean isMerchandiseBuyout) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("BudgetProtection_Res");
		StringBuilder text = new StringBuilder();
		append(text, isMaterialMaintenance, res.getString("cbMaterialMaintenanceProtection"));
		append(text, isGarmentMaintenance, res.getString("cbGarmentMaintenanceProtection"));
		append(text, isGarmentSetup, res.getString("cbGarmentSetupProtection"));
		append(text, isGarmentLoss, res.getString("cbGarmentLossProtection"));
		append(text, isGarmentRepair, res.getString("cbGarmentRepairProtection"));
		append(text, isMerchandiseBuyout, res.getString("cbMerchandiseBuyoutProtection"));
		return text.length() == 0 ? res.getString("Not_applicable") : text.toString();
	}

	/**
	 * @param garmentInsurance the customer's garment insurance: the sum of 1 for repairs, 2 for
	 *        loss charges and 4 for the residual value
	 * @return the text of the garment insurance, as the customer grid's insurance combo shows it
	 */
	public static String getBudgetProtectionDescription(int garmentInsurance) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		switch (garmentInsurance) {
		case 1:
			return res.getString("For_repairs");
		case 2:
			return res.getString("For_Loss_Charges");
		case 3:
			return res.getString("For_Repairs_and_Loss_Charges");
		case 4:
			return res.getString("For_ResidualValue");
		case 5:
			return res.getString("For_Repairs_and_ResidualValue");
		case 6:
			return res.getString("For_ResidualValue_and_Loss");
		case 7:
			return res.getString("For_Repairs_and_Loss_and_ResidualValue");
		default:
			return res.getString("Not_applicable");
		}
	}

	private static void append(StringBuilder text, boolean chosen, String label) {
		if (chosen) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(label);
		}
	}
}
