package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the move down label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSDownButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSDownButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSDownButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnDown"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
        setToolTipText(res.getString("btnDown_ToolTipText"));
    }
}
