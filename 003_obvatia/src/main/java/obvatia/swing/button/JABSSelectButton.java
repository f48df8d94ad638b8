package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the select label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSSelectButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSSelectButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSSelectButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnSelect"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Select.gif"));
        setToolTipText(res.getString("btnSelect_ToolTipText"));
    }
}
