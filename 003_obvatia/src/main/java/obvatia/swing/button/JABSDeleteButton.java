package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the delete label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSDeleteButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSDeleteButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSDeleteButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnDelete"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
        setToolTipText(res.getString("btnDelete_ToolTipText"));
    }
}
