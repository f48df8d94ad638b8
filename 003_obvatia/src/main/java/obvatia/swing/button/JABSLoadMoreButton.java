package obvatia.swing.button;

import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * Button with the load more label, icon and tooltip. Callers attach the action themselves.
 */
public class JABSLoadMoreButton extends JABSButton {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Buttons_Res");

    public JABSLoadMoreButton() {
        init();
    }

    /**
     * @param withinToolBar whether the button stands in a tool bar (icon only)
     */
    public JABSLoadMoreButton(final boolean withinToolBar) {
        super(withinToolBar);
        init();
    }

    public void init() {
        setText(res.getString("btnLoadMore"));
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/LoadMore.gif"));
        setToolTipText(res.getString("btnLoadMore_ToolTipText"));
    }
}
