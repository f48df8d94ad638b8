package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the first record label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSFirstButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSFirstButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSFirstButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnFirst"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/first.gif"));
        setToolTipText(res.getString("btnFirst_ToolTipText"));
    }
}
