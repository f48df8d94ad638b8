package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the add label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSAddButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSAddButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSAddButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnAdd"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
        setToolTipText(res.getString("btnAdd_ToolTipText"));
    }
}
