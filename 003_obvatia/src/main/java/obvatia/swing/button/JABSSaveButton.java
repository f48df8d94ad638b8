package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the save label, icon and tooltip. Callers attach the save action themselves.
 */
public class JABSSaveButton extends JABSButton {

    /** The language settings. */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    /**
     * Constructor
     */

    public JABSSaveButton() {
        init();
    }

    /**
     * Constructor JButton used as the SAVE button.
     * 
     * @param withinToolBar
     *            determine if button is used within tool bar
     */
    public JABSSaveButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    /**
     * Initialize the JButton
     */
    public void init() {
        // In toolbar mode the label is only stored and not shown, because of JABSButton.setText.
        setText(res.getString("btnSave"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        setToolTipText(res.getString("btnSave_ToolTipText"));
    }
}
