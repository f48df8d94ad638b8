package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the last record label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSLastButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSLastButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSLastButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnLast"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/last.gif"));
        setToolTipText(res.getString("btnLast_ToolTipText"));
    }
}
