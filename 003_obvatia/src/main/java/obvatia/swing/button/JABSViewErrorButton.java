package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the view error label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSViewErrorButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSViewErrorButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSViewErrorButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnViewError"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Error.gif"));
        setToolTipText(res.getString("btnViewError_ToolTipText"));
    }
}
