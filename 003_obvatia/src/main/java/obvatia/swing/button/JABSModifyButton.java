package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the modify label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSModifyButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSModifyButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSModifyButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnModify"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
        setToolTipText(res.getString("btnModify_ToolTipText"));
    }
}
