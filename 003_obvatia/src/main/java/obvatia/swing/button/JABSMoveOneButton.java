package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the move one label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSMoveOneButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSMoveOneButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSMoveOneButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnMoveOne"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnShiftRightA.gif"));
        setToolTipText(res.getString("btnMoveOne_ToolTipText"));
    }
}
