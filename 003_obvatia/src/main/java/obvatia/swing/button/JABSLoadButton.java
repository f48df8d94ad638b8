package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the load label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSLoadButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSLoadButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSLoadButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnLoad"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Load.gif"));
        setToolTipText(res.getString("btnLoad_ToolTipText"));
    }
}
