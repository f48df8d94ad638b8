package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the save and exit label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSSaveAndExitButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSSaveAndExitButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSSaveAndExitButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnSaveAndExit"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/SaveExit.gif"));
        setToolTipText(res.getString("btnSaveAndExit_ToolTipText"));
    }
}
