package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the show columns label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSShowColumnsButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSShowColumnsButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSShowColumnsButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnShowColumns"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/ShowColumns.gif"));
        setToolTipText(res.getString("btnShowColumns_ToolTipText"));
    }
}
