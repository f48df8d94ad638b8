package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the view label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSViewButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSViewButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSViewButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnView"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/View.gif"));
        setToolTipText(res.getString("btnView_ToolTipText"));
    }
}
