package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the exit label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSExitButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSExitButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSExitButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnExit"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Exit.gif"));
        setToolTipText(res.getString("btnExit_ToolTipText"));
    }
}
