/*
 * Builds the radio-button group and the combo box for the compliancy components from the option
 * values and texts in the inherited model. The group gets one radio button per option. The combo
 * box reports whether its selection matches an expected value, and it refreshes its attached label
 * when setSelectedOption is called.
 */
package obvatia.swing;

/**
 * ABSCompliancyRBBtnGroupModel
 *
 * Class that is used internally by components JABSCompliancyRadioButtonsGroup and JABSCompliancyOptionsComboBox
 *
 */
public class ABSCompliancyRBBtnGroupModel extends ABSRBBtnGroupModel {

    public ABSCompliancyRBBtnGroup createABSRBBtnGroup(String componentName) {
        // With no option values there is nothing to build, so the caller gets null instead of a
        // group.
        if (optionValues == null) {
            return null;
        }

        int noOptions = optionValues.length;

        JABSRadioButton[] rbButtons = new JABSRadioButton[noOptions];
        for (int i = 0; i < noOptions; i++) {
            rbButtons[i] = new JABSRadioButton();
            // optionText is read with the same index as optionValues, so it needs at least as many
            // entries.
            rbButtons[i].setText(optionText[i]);
            rbButtons[i].setRadioGroup(true);
        }

        ABSCompliancyRBBtnGroup parentGroup = new ABSCompliancyRBBtnGroup(optionValues, rbButtons, componentName);

        // The parent group is set on the first button only, so at least one option value is
        // expected.
        rbButtons[0].setParentRadioGroup(parentGroup);

        return parentGroup;
    }

    public MyCompliancyComboBox createComboBox(String componentName) {
        return new MyCompliancyComboBox(new MyTableModel(), componentName);
    }

    public class MyCompliancyComboBox extends MyComboBox implements obvatia.swing.ICompliancyField {

        private JABSCompliancyLabel label;

        public MyCompliancyComboBox(obvatia.swing.ABSRBBtnGroupModel.MyTableModel aModel) {
            super(aModel);
        }

        public MyCompliancyComboBox(obvatia.swing.ABSRBBtnGroupModel.MyTableModel aModel, String componentName) {
            super(aModel);

            // A null or blank name such as "  " is rejected, because getComponentName reports this
            // name.
            if (componentName == null || "".equals(componentName.trim())) {
                throw new IllegalArgumentException("Invalid componentName argument!");
            }

            setName(componentName);
        }

        @Override
        public String getComponentName() {
            return getName();
        }

        @Override
        public void setCompliancyLabel(JABSCompliancyLabel label) {
            this.label = label;
        }

        /**
         * Returns <code>true</code> if <code>value</code> equals selected option from combo box. This method is used to
         * control if component is compliant or not.
         */
        @Override
        public boolean isCompliant(Object value) {
            // A null expected value matches only an empty selection. Otherwise the value must be
            // an Integer and is compared with getSelectedOption, and a selected item that is not a
            // MyOption raises an exception.
            if (value == null) {
                return getSelectedItem() == null;
            } else {
                if (getSelectedItem() != null) {
                    if (getSelectedItem() instanceof MyOption) {
                        return getSelectedOption() == ((Integer) value).intValue();
                    } else {
                        throw new IllegalArgumentException("Type of object for JABSCompliancyOptionsComboBox not implemented!");
                    }
                } else {
                    return false;
                }
            }
        }

        @Override
        public void setSelectedOption(int optionValue) {
            super.setSelectedOption(optionValue);
            // The label is refreshed after the selection changes, so it sees the new option;
            // nothing happens until setCompliancyLabel has been called.
            if (label != null) {
                label.refreshCompliancy();
            }
        }
    }
}
