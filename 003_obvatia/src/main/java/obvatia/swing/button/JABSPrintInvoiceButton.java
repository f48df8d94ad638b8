package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the print invoice label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSPrintInvoiceButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSPrintInvoiceButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSPrintInvoiceButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnPrintInvoice"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/PrintInvoice.gif"));
        setToolTipText(res.getString("btnPrintInvoice_ToolTipText"));
    }
}
