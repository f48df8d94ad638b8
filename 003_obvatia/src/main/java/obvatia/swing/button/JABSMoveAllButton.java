package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the move all label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSMoveAllButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSMoveAllButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSMoveAllButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnMoveAll"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnAllDownD.gif"));
        setToolTipText(res.getString("btnMoveAll_ToolTipText"));
    }
}
