/*
 * A borderless button that, on each click, rebuilds a popup listing the grid views from
 * IGridSettings. Each item fires the one shared selection action, and the current view is shown in
 * bold. The popup is shown right-aligned under the button, with its height limited to the space
 * left below it in the parent window. setMenuItemSelected selects a view in code by clicking its
 * item.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.GridView;
import obvatia.swing.JABSTablePanel.JGridViewMenuItem;
import obvatia.swing.button.JABSSelectionsButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

/**
 * Button to choose selection
 * 
 */
public class ChooseSelectionButton extends JABSSelectionsButton {

    private ABSScrollPopupMenu popupMenu;
    private transient IGridSettings gridSettings;
    private AbstractAction actionChangeSelection;

    /**
     * ChooseSelectionButton constructor.
     * 
     * @param gridSettings
     * @param abstractAction
     */
    public ChooseSelectionButton(final IGridSettings gridSettings, AbstractAction abstractAction) {
        this.popupMenu = new ABSScrollPopupMenu(300);
        this.gridSettings = gridSettings;
        this.actionChangeSelection = abstractAction;
        setForeground(Color.white);
        setOpaque(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setBorder(null);
        setMargin(new Insets(0, 0, 0, 0));
        setFocusable(false);
        setFocusTraversalKeysEnabled(false);
        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Rebuilt on every click so the menu reflects the grid views and current view as
                // they are now.
                refreshPopupMenu();
                JButton button = ((JButton) e.getSource());
                // loc is the button's top relative to the parent window. For example, a window
                // height of 800, loc 500 and a button 20 high give a maximum popup height of 280.
                int loc = (int) button.getLocationOnScreen().getY()
                        - (int) gridSettings.getParentWindow().getLocationOnScreen().getY();
                popupMenu.setMaxHeight(gridSettings.getParentWindow().getHeight() - loc - button.getHeight());

                // An x of button width minus popup width lines up the popup's right edge with the
                // button's right edge.
                popupMenu.show((JButton) e.getSource(), button.getWidth() - popupMenu.getWidth(), 8);
                // popupMenu can change the width only after used least once (done + "popupMenu.getScrollBar()"
                if (popupMenu.getWidth() == 0 || popupMenu.getScrollBar() == null){
                    popupMenu.show((JButton) e.getSource(), button.getWidth() - popupMenu.getWidth() , 8);
                }
                if (popupMenu.getScrollBar() != null){
                    // When a scroll bar is present, the popup is shifted left by its width so it
                    // still ends at the button's right edge.
                    popupMenu.show((JButton) e.getSource(), button.getWidth() - popupMenu.getWidth() - popupMenu.getScrollBar().getWidth(), 8);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Component#isFocusTraversable()
     */
    public boolean isFocusTraversable() {
        // Together with setFocusable(false), this keeps the button out of keyboard focus
        // traversal.
        return false;
    }

    /**
     * This method re-set menu item action listener.
     */
    private void refreshPopupMenu() {
        // The action is detached from the old items before removeAll, so discarded items hold no
        // listener reference to it.
        MenuElement[] menuElements = popupMenu.getSubElements();
        for (int j = 0; j < menuElements.length; j++) {
            if (menuElements[j] instanceof JMenuItem) {
                JMenuItem item = ((JMenuItem) menuElements[j]);
                item.removeActionListener(actionChangeSelection);
            }
        }
        popupMenu.removeAll();
        
        ArrayList<GridView> allGridViews = (ArrayList<GridView>) gridSettings.getAllGridViews();
        if (allGridViews != null) {
            JMenuItem item;
            GridView gv;
            // isp is true only when the first view is not shared; the separator is then inserted
            // once, before the first shared view. For example, [A, B, shared C, shared D] shows A,
            // B, separator, C, D. A list starting with a shared view gets no separator.
            boolean isp = !allGridViews.get(0).isShared();
            for (Iterator<GridView> iter = allGridViews.iterator(); iter.hasNext();) {
                gv = iter.next();
                item = new JGridViewMenuItem(gv);
                item.setBackground(Color.white);
                item.addActionListener(actionChangeSelection);
                if (gridSettings.getCurrentGridView().getID() == gv.getID()) {
                    // The current view is marked by a bold 11-point application font; other items
                    // keep the default font.
                    item.setFont(new Font(ABSSettings.getABSFontName(), Font.BOLD, 11));
                }
                if (gv.isShared() && isp) {
                    popupMenu.addSeparator();
                    isp = false;
                }
                popupMenu.add(item);
            }
        }
    }
    
    /**
     * This method selects the menu item of the given grid view.
     * 
     * @param gridView
     */
    public void setMenuItemSelected(GridView gridView) {
        // Only refreshPopupMenu fills the menu, and it runs on a click. Before the first click
        // nothing matches and this call does nothing.
        MenuElement[] menuElements = popupMenu.getSubElements();
        JMenuItem item;
        for (int j = 0; j < menuElements.length; j++) {
            if (menuElements[j] instanceof JGridViewMenuItem) {
                item = (JGridViewMenuItem) menuElements[j];
                if (((JGridViewMenuItem) item).getGridView().getID() == gridView.getID()) {
                    // doClick fires actionChangeSelection just as a user's choice would; only the
                    // first matching item is clicked.
                    item.doClick();
                    return;
                }
            }
        }
    }
}
