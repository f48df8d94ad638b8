package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the copy to clipboard label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSCopyToClipboardButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSCopyToClipboardButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSCopyToClipboardButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnCopyToClipboard"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif"));
        setToolTipText(res.getString("btnCopyToClipboard_ToolTipText"));
    }
}
