package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the cancel label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSCancelButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSCancelButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSCancelButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnCancel"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        setToolTipText(res.getString("btnCancel_ToolTipText"));
    }
}
