package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the stop finding label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSFindStopButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSFindStopButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSFindStopButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnFindStop"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Stop.gif"));
        setToolTipText(res.getString("btnFindStop_ToolTipText"));
    }
}
