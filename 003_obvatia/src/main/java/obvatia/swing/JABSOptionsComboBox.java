/*
 * An abstract combo box that adds two plain int settings, a default option value and a restricted
 * option index, stored without checks. Subclasses must supply how options are selected and shown
 * or hidden by index.
 */
package obvatia.swing;

import obvatia.swing.table.IABSComboBoxModel;

public abstract class JABSOptionsComboBox extends JABSComboBox
{
	protected int defaultOptionValue;
	protected int restrictedOptionIndex;
	
	public void setDefaultOptionValue(int defaultOptionValue)
	{
		this.defaultOptionValue = defaultOptionValue;
	}

	public int getDefaultOptionValue()
	{
		return defaultOptionValue;
	}
	
	public int getRestrictedOptionIndex()
	{
		return restrictedOptionIndex;
	}

	public void setRestrictedOptionIndex(int restrictedOptionIndex)
	{
		this.restrictedOptionIndex = restrictedOptionIndex;
	}

	public JABSOptionsComboBox(IABSComboBoxModel comboBoxModel)
	{
		super(comboBoxModel);
	}	
	
	public abstract int getSelectedOption();
	public abstract void setSelectedOption(int optionIndex);
	public abstract void setOptionVisible(int optionIndex, boolean visible);
	public abstract boolean isOptionVisible(int optionIndex);

}
