package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the remove all label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSRemoveAllButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSRemoveAllButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSRemoveAllButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnRemoveAll"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/btnAllUpD.gif"));
        setToolTipText(res.getString("btnRemoveAll_ToolTipText"));
    }
}
