package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the selections label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSSelectionsButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSSelectionsButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSSelectionsButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnSelections"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Selections.gif"));
        setToolTipText(res.getString("btnSelections_ToolTipText"));
    }
}
