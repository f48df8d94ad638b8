package obvatia.swing.button;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.ComplianceRuleDTO;
import obvatia.swing.ABSSettings;
import obvatia.swing.IABSButton;
import obvatia.swing.ICompliancyComponent;
import obvatia.swing.SwingUtils;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Base button for the application: bold font, no focus ring, and a toolbar mode that holds the
 * label aside so it can be shown or hidden on demand. Visibility and enabling also pass through
 * the access right and the compliance rule.
 */
public class JABSButton extends JButton implements IABSButton, ICompliancyComponent {

    /** The serial UID. */
    private static final long serialVersionUID = 1L;

    /** The is TAB traverseable. */
    private boolean isTABTraverseable = true;

    /** The with in tool bar. */
    private boolean withinToolBar = false;

    /** The text. */
    private String text = "";

    /** The insets. */
    private Insets insets = new Insets(5, 5, 6, 5);

    /** The access right. */
    protected Integer accessRight;

    /** If buttons allowed enabled. */
    private boolean allowsEnabled = true;

    /** The compliance rule dto. */
    protected ComplianceRuleDTO complianceRuleDTO;

    /** The compliancy contract field. */
    private IContractFields.FIELDS compliancyContractField;

    /**
     * Instantiates a new JAB s button.
     */
    public JABSButton() {
        setFocusPainted(false);
        // Only this constructor adds the debug listener, so buttons made through the toolbar
        // constructor never log their actions.
        addActionListener(new DebugBtnActionListener());
        setFont(getFont().deriveFont(Font.BOLD));
    }

    /**
     * Instantiates a new JAB s button.
     * 
     * @param withinToolBar
     *            the within tool bar
     */
    public JABSButton(final boolean withinToolBar) {
        this.withinToolBar = withinToolBar;
        setFocusPainted(false);
        // A toolbar button can never be the dialog's default button and is left out of TAB
        // traversal.
        setDefaultCapable(!withinToolBar);
        setTABTraverseable(!withinToolBar);
        // The font is derived after the fields are set, because the superclass has already run by
        // the time this line executes.
        setFont(getFont().deriveFont(Font.BOLD));
    }

    /**
     * Instantiates a new JAB s button.
     * 
     * @param text
     *            the text
     */
    public JABSButton(final String text) {
        // This runs the no-argument constructor first, so the debug listener and bold font are in
        // place before the text is set.
        this();
        setText(text);
        setFont(getFont().deriveFont(Font.BOLD));
    }

    /**
     * Sets the tAB Traverseable.
     * 
     * @param b
     *            the new tAB Traverseable
     */
    public void setTABTraverseable(final boolean b) {
        this.isTABTraverseable = b;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#isFocusTraversable()
     */
    @Override
    public boolean isFocusTraversable() {
        // Tab traversal is decided only by this flag, not by the superclass's focusable state.
        return isTABTraverseable;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.AbstractButton#setText(java.lang.String)
     */
    @Override
    public void setText(final String text) {
        // In toolbar mode the label is only stored and not shown, so setABSText must be called
        // before it appears on the button.
        if (withinToolBar) {
            this.text = text;
        } else {
            super.setText(text);
        }
    }

    /**
     * Sets the aBS Text.
     */
    public void setABSText() {
        // This shows the label that setText stored while the button was in toolbar mode.
        super.setText(this.text);
    }

    /**
     * Removes the aBS Text.
     */
    public void removeABSText() {
        // This clears only the visible label. The stored text stays, so setABSText can bring it
        // back.
        super.setText("");
    }

    /**
     * Gets the aBS Text.
     * 
     * @return the aBS Text
     */
    public String getABSText() {
        return text;
    }

    /**
     * Sets the within tool bar.
     * 
     * @param b
     *            the new within tool bar
     */
    public void setWithinToolBar(final boolean b) {
        withinToolBar = b;
        // Changing the mode later does not change tab traversal, and it does not move text that
        // was already stored or shown.
        setDefaultCapable(!withinToolBar);
    }

    /**
     * Checks if is within tool bar.
     * 
     * @return true, if is within tool bar
     */
    public boolean isWithinToolBar() {
        return withinToolBar;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#getInsets()
     */
    @Override
    public Insets getInsets() {
        // The fixed 5/5/6/5 insets apply only to toolbar buttons. All other buttons use the
        // look-and-feel insets.
        if (withinToolBar && insets != null) {
            return insets;
        }
        return super.getInsets();
    }

    /**
     * Destroys this button through SwingUtils.
     */
    public void actionDestroy() {
        SwingUtils.destroyButton(this);
    }

    /** Identification string used when logging actionPerformed. */
    private String getLoggingIdentificationString() {
        // Both the stored text and the shown text are logged, with any blank side dropped. For
        // example "Save" and "" give "Save", and if both are blank the result is "unknown button".
        final String btnText1 = getABSText();
        final String btnText2 = getText();
        String btnText = btnText1 + " | " + btnText2;
        if (btnText2 == null || btnText2.trim().equalsIgnoreCase("")) {
            btnText = btnText1;
        }
        if (btnText1 == null || btnText1.trim().equalsIgnoreCase("")) {
            btnText = btnText2;
        }
        if (btnText == null || btnText.trim().equalsIgnoreCase("")) {
            btnText = "unknown button";
        }
        return "\"" + btnText + "\" withinToolBar=" + withinToolBar;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean aFlag) {
        // An access right of 2 always keeps the button hidden, whatever flag is passed. A null
        // right leaves the flag unchanged.
        if (accessRight != null) {
            aFlag = aFlag && accessRight.intValue() != 2;
        }
        super.setVisible(aFlag);
    }

    /**
     * Set the access right.
     * 
     * @param accessRight
     *            the new access right
     */
    public void setAccessRight(final Integer accessRight) {
        this.accessRight = accessRight;
    }

    /**
     * Gets the access level.
     * 
     * @return the access level
     */
    public int getAccessLevel() {
        // -1 means that no access right has been set.
        int access = -1;
        if (accessRight != null) {
            access = accessRight;
        }
        return access;
    }

    /**
     * Checks if the button is allowed to be enabled.
     * 
     * @return true, if enabling is allowed
     */
    public boolean isAllowsEnabled() {
        return allowsEnabled;
    }

    /**
     * Sets if the button is allowed to be enabled.
     * 
     * @param allowsEnabled
     *            true, if enabling is allowed
     */
    public void setAllowsEnabled(final boolean allowsEnabled) {
        this.allowsEnabled = allowsEnabled;
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The compliance rule may change the requested state first. The button is then enabled
        // only if allowsEnabled is also true.
        enabled = ICompliancyComponent.setEnabled(this, enabled, complianceRuleDTO);
        super.setEnabled(enabled && isAllowsEnabled());
    }

    /** Class for debug. Just to log Button Actions */
    private class DebugBtnActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent e) {
            // The check avoids building the identification string when debug logging is off.
            if (ABSSettings.SWING_LOGGER.isDebugEnabled()) {
                ABSSettings.SWING_LOGGER.debug(getLoggingIdentificationString() + " actionPerformed ");
            }
        }

    }

    /**
     * Sets the compliance rule dto.
     * 
     * @param complianceRuleDTO
     *            the new compliance rule dto
     */
    @Override
    public void setComplianceRuleDTO(final ComplianceRuleDTO complianceRuleDTO) {
        this.complianceRuleDTO = complianceRuleDTO;
    }

    /**
     * Gets the compliancy contract field.
     * 
     * @return the compliancy contract field
     */
    @Override
    public IContractFields.FIELDS getCompliancyContractField() {
        return compliancyContractField;
    }

    /**
     * Sets the compliancy contract field.
     * 
     * @param compliancyContractField
     *            the new compliancy contract field
     */
    @Override
    public void setCompliancyContractField(final IContractFields.FIELDS compliancyContractField) {
        this.compliancyContractField = compliancyContractField;
    }
}
