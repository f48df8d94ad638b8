package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the find label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSFindButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSFindButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSFindButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnFind"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/iconFind.png"));
        setToolTipText(res.getString("btnFind_ToolTipText"));
    }
}
