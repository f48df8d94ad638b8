/*
 * Groups radio buttons so that each one stands for an int option value, and keeps the chosen value
 * in selectedValue. All buttons share one ButtonGroup with an extra hidden button, and selecting
 * that hidden button leaves every visible button unselected. An item listener on the visible
 * buttons updates selectedValue and fires a "selectedValue" property change. The enabled state
 * combines the access right, the compliance rule and a remembered flag for each option, and access
 * right 2 hides the group. actionDestroy detaches and releases the buttons.
 */
package obvatia.swing;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.ComplianceRuleDTO;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class ABSRBBtnGroup extends JComponent implements ICompliancyComponent {
    private JABSRadioButton rbButtons[];
	private int[] optionValues;
	private boolean[] enabledOption;
	/**
	 * Starts at 1 even though no button is selected until a value is set.
	 */
	private int selectedValue = 1;
	private RBItemListener rbItemListener = new RBItemListener();
	/**
	 * Hidden member of the group that holds the selection when nothing visible is chosen; it has
	 * no item listener.
	 */
	private JABSRadioButton SELECTED_NONE;
	
	protected Integer accessRight;
	protected ComplianceRuleDTO complianceRuleDTO;
	/** Contract field from which this component gets the value */
	private IContractFields.FIELDS compliancyContractField;
	/**
	 * Only the first aOptionValues.length buttons are grouped and listened to, so rbButtons must
	 * be at least that long.
	 */
	public ABSRBBtnGroup(int []aOptionValues,JABSRadioButton rbButtons[]) {
		optionValues = aOptionValues;
		this.rbButtons = rbButtons;
		enabledOption = new boolean[rbButtons.length];
		ButtonGroup btnGroup = new ButtonGroup();
		for(int i = 0; i < aOptionValues.length; i++) {
			btnGroup.add(rbButtons[i]);
			rbButtons[i].addItemListener(rbItemListener);
			enabledOption[i] = true;
		}
		SELECTED_NONE = new JABSRadioButton("none");
		SELECTED_NONE.setVisible(false);
		btnGroup.add(SELECTED_NONE);
	}
	
	public int getSelectedValue() {
		return selectedValue;
	}
	
	public int getNoOfOptions() {
		return optionValues.length;
	}
	public void setAbsToolTipText(int option, String absToolTipText) {
		for(int index = 0; index < optionValues.length; index++) {
			if(option == optionValues[index]) {
				rbButtons[index].setABSToolTipText(absToolTipText);	
			}
		}
	}
	public int getOptionValue(int index) {
		return optionValues[index];
	}
	
	public String getAccessibbleText(int index) {
	    return rbButtons[index].getText();
	}    
	
	/**
	 * If the value matches no option, it is still stored and the first button is selected; that
	 * selection fires the listener and replaces the stored value with the first option's value,
	 * unless the first button was already selected.
	 */
	public void setSelectedValue(int selectedValue) {
		this.selectedValue = selectedValue;
		for(int index = 0; index < optionValues.length; index++) {
			if(selectedValue == optionValues[index]) {
				if (rbButtons[index] != null)
					rbButtons[index].setSelected(true);
				return;
			}
		}
		if (rbButtons[0] != null)
			rbButtons[0].setSelected(true);
		ExceptionHandler.addToLog("No RButton found for value " + selectedValue);
	}
	/**
	 * Unlike deselectAll, this leaves selectedValue at its last value, because the hidden button
	 * fires no listener.
	 */
	public void setSelectedValueNone() {
		SELECTED_NONE.setSelected(true);
		for(int index = 0; index < optionValues.length; index++) {
			rbButtons[index].setSelected(false);
		}
	}
	public void deselectAll() {
        SELECTED_NONE.setSelected(true);
        for(int index = 0; index < optionValues.length; index++) {
            rbButtons[index].setSelected(false);
        }
        // A value of -1 marks the empty selection; the listener uses -1 as the old value, so a
        // change to -1 would fire no event.
        selectedValue = -1;
    }
	public boolean isSelectedValueNone() {
		return SELECTED_NONE.isSelected();
	}
	public JABSRadioButton getRBButton(int val) {
		for(int index = 0; index < optionValues.length; index++) {	
			if(val == optionValues[index]) {
				return rbButtons[index]; 
			}
		}
		throw new IllegalArgumentException("No RButton found for value " + val);
	}
	@Override
	public void setEnabled(boolean enabled) {
		// Access right 0 is the only value that allows enabling; null leaves the request as it is.
		if(accessRight != null){
			enabled = enabled && (accessRight == 0);
		}

		enabled = ICompliancyComponent.setEnabled(this, enabled, complianceRuleDTO);
		super.setEnabled(enabled);

		for(int index = 0; index < optionValues.length; index++) {
			// Each button is enabled only if the group is enabled and its own option flag is set.
			rbButtons[index].setEnabled(enabled && enabledOption[index]);
		}
	}
	/**
	 * The flag is remembered, so a later setEnabled(true) still keeps a disabled option off;
	 * unknown options are ignored.
	 */
	public void setOptionEnabled(int option,boolean enabled) {
		for(int index = 0; index < optionValues.length; index++) {
			if(option == optionValues[index]) {
				rbButtons[index].setEnabled(enabled && super.isEnabled());	
				enabledOption[index] = enabled;
				return;
			}
		}
	}
	public boolean isOptionEnabled(int option) {
		for(int index = 0; index < optionValues.length; index++) {
			if(option == optionValues[index]) {
				return rbButtons[index].isEnabled() && super.isEnabled();	
			}
		}
		// Returns false for a value that matches no option.
		return false;
	}
	public void addActionListener(ActionListener actionListener) {
		for(int i = 0; i < optionValues.length; i++) {
			rbButtons[i].addActionListener(actionListener);	
		}
	}
	private class RBItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				for(int i = 0; i < optionValues.length; i++) {
					if(rbButtons[i].isSelected()) {
						selectedValue = optionValues[i];
						firePropertyChange("selectedValue", -1, selectedValue);
						return;
					}
				}	
			}
		}
	}
	/**
	 * After this call the button slots are null, so the group must not be used again.
	 */
	public void actionDestroy() {
		for(int i = 0; i < optionValues.length; i++) {
			if (rbButtons[i] != null) {
				rbButtons[i].removeItemListener(rbItemListener);
				rbButtons[i].actionDestroy();
				rbButtons[i] = null;
			}
		}
		rbItemListener = null;
		if(getPropertyChangeListeners() != null && getPropertyChangeListeners().length > 0) {
			for(PropertyChangeListener listener : getPropertyChangeListeners()) {
				removePropertyChangeListener(listener);
			}
		}		
	}
	@Override
	public void setVisible(boolean aFlag) {
		if(accessRight != null){
			aFlag = aFlag && (accessRight != 2);
		}
		super.setVisible(aFlag);
		for(int index = 0; index < optionValues.length; index++) {
			rbButtons[index].setVisible(aFlag);
		}
	}

	public void setAccessRights(Integer accessRight){
		this.accessRight = accessRight;
	}

	@Override
	public void setComplianceRuleDTO(ComplianceRuleDTO complianceRuleDTO) {
		this.complianceRuleDTO = complianceRuleDTO;
		for (int i = 0; i < optionValues.length; i++) {
			if (rbButtons[i] != null) {
				rbButtons[i].setComplianceRuleDTO(complianceRuleDTO);
			}
		}
	}

	@Override
	public IContractFields.FIELDS getCompliancyContractField() {
		return compliancyContractField;
	}

	@Override
	public void setCompliancyContractField(IContractFields.FIELDS compliancyContractField) {
		this.compliancyContractField = compliancyContractField;
	}
}
