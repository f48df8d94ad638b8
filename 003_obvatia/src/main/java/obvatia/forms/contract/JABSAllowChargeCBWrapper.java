package obvatia.forms.contract;

import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.util.Arrays;
import java.util.List;

/**
 * Two check boxes, "allow" and "charge", that stand for one allow-charge value: 0 not allowed and
 * not charged, 1 allowed and not charged, 2 allowed and charged. Charging implies allowing.
 */
public class JABSAllowChargeCBWrapper {

	public static final int NOT_ALLOWED = 0;
	public static final int ALLOWED_NO_CHARGE = 1;
	public static final int ALLOWED_CHARGE = 2;

	private static final String[] ITEM_KEYS = { "No_repair_no_charge", "Allow_repair_no_charge", "Allow_repair_charge" };

	protected final JABSCheckBox cbAllow;
	protected final JABSCheckBox cbCharge;

	public JABSAllowChargeCBWrapper() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
		cbAllow = new JABSCheckBox(res.getString("cbAllow"));
		cbCharge = new JABSCheckBox(res.getString("cbCharge"));
		cbAllow.addItemListener(e -> {
			if (!cbAllow.isSelected()) {
				cbCharge.setSelected(false);
			}
			valueChanged();
		});
		cbCharge.addItemListener(e -> {
			if (cbCharge.isSelected()) {
				cbAllow.setSelected(true);
			}
			valueChanged();
		});
	}

	/** Called after either box changed. */
	protected void valueChanged() {
	}

	/** @return the boxes, allow first */
	public List<JABSCheckBox> getCheckBoxes() {
		return Arrays.asList(cbAllow, cbCharge);
	}

	public void mapValueToComponents(int value) {
		cbAllow.setSelected(value >= ALLOWED_NO_CHARGE);
		cbCharge.setSelected(value == ALLOWED_CHARGE);
	}

	public int mapComponentsToValue() {
		if (cbCharge.isSelected()) {
			return ALLOWED_CHARGE;
		}
		return cbAllow.isSelected() ? ALLOWED_NO_CHARGE : NOT_ALLOWED;
	}

	/** @return the text of an allow-charge value */
	public Object getItemAt(int value) {
		return ABSResourceBundle.getBundle("Customer_Res").getString(ITEM_KEYS[value]);
	}

	public void setEnabled(boolean enabled) {
		cbAllow.setEnabled(enabled);
		cbCharge.setEnabled(enabled);
	}
}
