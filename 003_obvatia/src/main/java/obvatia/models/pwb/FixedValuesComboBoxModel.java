package obvatia.models.pwb;

import obvatia.swing.ABSRBBtnGroupModel;

/**
 * Options whose values and texts the form hands in, paired by position.
 */
public class FixedValuesComboBoxModel extends ABSRBBtnGroupModel {

	public void setOptionValues(int[] optionValues) {
		this.optionValues = optionValues;
	}

	public void setOptionText(String[] optionText) {
		this.optionText = optionText;
	}
}
