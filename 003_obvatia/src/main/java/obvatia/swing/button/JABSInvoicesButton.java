package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the invoices label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSInvoicesButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSInvoicesButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSInvoicesButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnInvoices"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Invoices.gif"));
        setToolTipText(res.getString("btnInvoices_ToolTipText"));
    }
}
