package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the print label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSPrintButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSPrintButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSPrintButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnPrint"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
        setToolTipText(res.getString("btnPrint_ToolTipText"));
    }
}
