/*
 * A Swing radio button that also works as a data-entry field and a compliance-aware component.
 * Every constructor calls init, which registers a RadioButtonListener and records a caller
 * identifier. That listener turns each item-state change into a "selectedItem" property change.
 * setSelected fires an item event even when the state does not change, so every call, including
 * clearField, reaches property listeners. setEnabled combines the requested flag with accessRight
 * and the compliance rule, and actionDestroy removes all action and item listeners, which ends the
 * "selectedItem" events.
 */
package obvatia.swing;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.ComplianceRuleDTO;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Proprietary Radio button which extends {@link JRadioButton} and implements {@link ABSDataEntryField} interface
 */
public class JABSRadioButton extends JRadioButton implements ABSDataEntryField, ICompliancyComponent {
    protected String selectedValue;
    protected String fieldName;
    protected String absToolTipText = "";
    protected boolean groupRadio = false;
    protected ABSRBBtnGroup parentRadioGroup;
    private Boolean defaultValue;
    /**
     * When non-null, only the value 0 lets setEnabled enable the button; null leaves the requested
     * flag untouched.
     */
    protected Integer accessRight;
    protected ComplianceRuleDTO complianceRuleDTO;

    private IContractFields.FIELDS compliancyContractField;
    //Identifier of place where this class is called from
    private String identifierCaller;

    public JABSRadioButton() {
        super();
        init();
    }

    public JABSRadioButton(Icon icon) {
        super(icon);
        init();
    }

    public JABSRadioButton(Action a) {
        super(a);
        init();
    }

    public JABSRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
        init();
    }

    public JABSRadioButton(String text) {
        super(text);
        init();
    }

    public JABSRadioButton(String text, boolean selected) {
        super(text, selected);
        init();
    }

    public JABSRadioButton(String text, Icon icon) {
        super(text, icon);
        init();

    }

    public JABSRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        init();
    }

    /**
     * Sets whether this radio button is in a group.
     *
     * @param group true if it is in group.
     */
    public void setRadioGroup(boolean group) {
        this.groupRadio = group;
    }

    public void setParentRadioGroup(ABSRBBtnGroup radioGroup) {
        this.parentRadioGroup = radioGroup;
    }

    public ABSRBBtnGroup getParentRadioGroup() {
        return parentRadioGroup;
    }

    /**
     * Initializes the internal structure of this component. <br>
     * Adds an {@link RadioButtonListener} as an {@link ItemListener} to itself.
     */
    public void init() {
        // Each call adds another listener, so calling init again would fire "selectedItem" once
        // per registered listener.
        this.addItemListener(new RadioButtonListener());
        // Stored as the decimal text of the hash code of the string ABSUtil.getPrintStackTrace(0,
        // 7) returns, computed once when the button is constructed.
        identifierCaller = ABSUtil.getPrintStackTrace(0, 7).hashCode() + "";
    }

    public void setSelectedValue(String a_Value) {
        this.selectedValue = a_Value;
    }

    public String getSelectedValue() {
        return this.selectedValue;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public void setDefaultValue(Boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Boolean getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setEnabled(boolean aFlag) {
        // The request is combined with the access right. Example: setEnabled(true) with
        // accessRight 1 gives false, with 0 it stays true, and setEnabled(false) stays false
        // whatever accessRight holds.
        if (accessRight != null) aFlag = aFlag && (accessRight == 0);
        // The compliance rule sees the flag after the access check and can change it again before
        // Swing applies it.
        aFlag = ICompliancyComponent.setEnabled(this, aFlag, complianceRuleDTO);
        super.setEnabled(aFlag);
    }

    public void setAccessRight(Integer accessRight) {
        this.accessRight = accessRight;
    }

    @Override
    public void setComplianceRuleDTO(ComplianceRuleDTO complianceRuleDTO) {
        this.complianceRuleDTO = complianceRuleDTO;
    }

    public String getIdentifierCaller() {
        return identifierCaller;
    }

    /**
     * Fires a "selectedItem" property change whenever the item state changes.
     */
    public class RadioButtonListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            boolean oldValue, newValue;
            // The listener runs after the change, so the old value is taken as the opposite of the
            // current state. This keeps old and new values different, so firePropertyChange still
            // delivers the extra event that setSelected fires when nothing changed.
            oldValue = isSelected() ? false : true;
            newValue = isSelected();
            firePropertyChange("selectedItem", oldValue, newValue);
        }
    }

    @Override
    public void setNotNullColor(Color aColor) {
    }

    @Override
    public Color getNotNullColor() {
        return Color.black;
    }

    @Override
    public void setNotNullText(String aText) {
    }

    @Override
    public String getNotNullText() {
        return "";
    }

    @Override
    public void setNotNull(boolean aNotNull) {
    }

    @Override
    public boolean isNotNull() {
        return false;
    }



    /**
     * The button counts as filled whether or not it is selected, and isNotNull is false, so
     * not-null handling never applies to it.
     */
    public boolean isFilled() {
        return true;
    }



    @Override
    public void setABSToolTipText(String aToolTip) {
        this.absToolTipText = aToolTip;
    }

    @Override
    public String getABSToolTipText() {
        return this.absToolTipText;
    }



    @Override
    public void clearField() {
        // This goes through the overridden setSelected, so an item event, and with it a
        // "selectedItem" change, fires even if the button was already deselected.
        setSelected(false);
    }



    /**
     * Sets the selected state of the button. Passing in <i>true</i> selects
     * the button, passing in <i>false</i> deselects it. If the state does not
     * change, an item state event is still fired.
     *
     * @param b true selects the button, false deselects the button
     */
    @Override
    public void setSelected(boolean b) {
        // The state is read before the change, because afterwards it would already match b.
        boolean beforeState = super.isSelected();
        super.setSelected(b);
        // An unchanged state makes the super call fire nothing, so the event is fired by hand.
        // Example: for an already selected button, setSelected(true) fires SELECTED, and the
        // listener reports false to true.
        if (beforeState == b) {
            super.fireItemStateChanged(new ItemEvent(this,
                    ItemEvent.ITEM_STATE_CHANGED,
                    this,
                    beforeState ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }
    }

    @Override
    public void actionDestroy() {
        // The loop runs over the array returned by getActionListeners rather than the live
        // listener list, so each removal leaves the remaining entries in place.
        if (getActionListeners() != null && getActionListeners().length > 0) {
            ActionListener[] actionListeners = getActionListeners();
            for (int i = 0; i < actionListeners.length; ++i)
                removeActionListener(actionListeners[i]);
        }
        // This also removes the RadioButtonListener added in init, so later selection changes fire
        // no "selectedItem" property change.
        if (getItemListeners() != null && getItemListeners().length > 0) {
            ItemListener[] itemListeners = getItemListeners();
            for (int i = 0; i < itemListeners.length; ++i)
                removeItemListener(itemListeners[i]);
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
