package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the remove one label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSRemoveOneButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSRemoveOneButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSRemoveOneButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnRemoveOne"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnShiftLeftA.gif"));
        setToolTipText(res.getString("btnRemoveOne_ToolTipText"));
    }
}
