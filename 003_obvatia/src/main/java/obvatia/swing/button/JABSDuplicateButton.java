package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the duplicate label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSDuplicateButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSDuplicateButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSDuplicateButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnDuplicate"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Duplicate.gif"));
        setToolTipText(res.getString("btnDuplicate_ToolTipText"));
    }
}
