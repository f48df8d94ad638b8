package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the "mark all" label, icon and tooltip. It starts no action of its own.
 */
public class JABSMarkAllButton extends JABSButton {

    /** The language settings. */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    /**
     * Constructs a JABSMarkAllButton object.
     */
    public JABSMarkAllButton() {
        init();
    }

    /**
     * Constructs a JABSMarkAllButton object to be used within the tollBar.
     * 
     * @param withinToolBar
     *            determine if button is used within tool bar
     */
    public JABSMarkAllButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    /**
     * Initializes the button.
     */
    public void init() {
        // In toolbar mode the label is only stored and not shown, because of JABSButton.setText.
        setText(res.getString("btnMark_all"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
        setToolTipText(res.getString("btnMark_all_ToolTipText"));
    }
}
