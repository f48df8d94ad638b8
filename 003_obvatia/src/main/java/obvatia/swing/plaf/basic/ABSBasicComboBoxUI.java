/*
 * Combo box delegate built on the Windows combo UI that expects a JABSComboBox and a popup showing
 * a JABSTable rather than a list. installUI adds four named actions that forward paging and
 * Home/End keys to the popup table's own UI actions while the popup is open. createPopup picks a
 * popup subclass by the current look and feel. The Windows popup's key handler toggles or opens
 * the popup from F4, Alt+Up/Down and the arrow keys, and the arrow-key selection overrides step
 * one item and stop at either end.
 */
package obvatia.swing.plaf.basic;

import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSTable;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A simple delegate that implements JABSComboBox.
 */
public class ABSBasicComboBoxUI extends WindowsComboBoxUI  {


    private final static JTextField sizer = new JTextField();

    /**
     * Lets the nested popup's key handler reach this delegate's popup field explicitly through the
     * outer instance.
     */
    ABSBasicComboBoxUI thisInstance = this;

    public ABSBasicComboBoxUI() {
        super();
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // Each dispatcher stores the key it stands for and does nothing unless the popup is
        // visible, so these actions only affect the popup table.
        c.getActionMap().put("pageDownPassThrough", new ABSKeyToListDispatcher(KeyEvent.VK_PAGE_DOWN));
        c.getActionMap().put("pageUpPassThrough", new ABSKeyToListDispatcher(KeyEvent.VK_PAGE_UP));
        c.getActionMap().put("homePassThrough", new ABSKeyToListDispatcher(KeyEvent.VK_HOME));
        c.getActionMap().put("endPassThrough", new ABSKeyToListDispatcher(KeyEvent.VK_END));
        comboBox.setRequestFocusEnabled(true);
    }

    public static ComponentUI createUI(JComponent c) {
        return new ABSBasicComboBoxUI();
    }

    /**
     * Valid only because createPopup builds an ABSBasicComboPopup; a popup from another source
     * would make the cast fail.
     */
    public JABSTable getPopupTable() {
        return ((ABSBasicComboPopup) popup).getTable();
    }

    public ABSBasicComboPopup getPopup() {
        return (ABSBasicComboPopup) popup;
    }

    /**
     * Advances by one and stays on the last item: with 3 items and index 2 selected, si is 3, not
     * below 3, so the selection is unchanged, yet the box is still repainted and the editor text
     * reselected. With no selection (-1) the first item becomes selected.
     */
    protected void selectNextPossibleValue() {
        int si = comboBox.getSelectedIndex()+1;
        if( si < comboBox.getModel().getSize() ) {
            comboBox.setSelectedIndex(si);
        }
        comboBox.repaint();
        comboBox.getEditor().selectAll();
    }

    /**
     * Steps back only when a previous item exists; at index 0 (si -1) or with no selection (si -2)
     * nothing happens, not even the repaint.
     */
    protected void selectPreviousPossibleValue() {
        int si = comboBox.getSelectedIndex()-1;
        if( si >= 0 ) {
            comboBox.setSelectedIndex(si);
            comboBox.repaint();
            comboBox.getEditor().selectAll();
        }
    }

    /** Creates the popup portion of the combo box.
     * @return An instance of ComboPopup used to display the combo box list items.
     */
    protected ComboPopup createPopup() {
        ABSBasicComboPopup newPopup;
        // The Windows look and feel gets the subclass whose key handler implements the Windows
        // popup keys; any other look and feel gets the plain popup.
        if( UIManager.getLookAndFeel().getID().equals("Windows")) {
            newPopup = new ABSWindowsComboPopup((JABSComboBox)comboBox);
        } else {
            newPopup = new ABSBasicComboPopup((JABSComboBox)comboBox);
        }
        return newPopup;
    }

    protected class ABSWindowsComboPopup extends ABSBasicComboPopup {
        public ABSWindowsComboPopup(JABSComboBox cBox) {
            super( cBox );
        }

        protected KeyListener createKeyListener() {
            return new InvocationKeyHandler();
        }
        
        /**
         * Runs the installation steps in order: defaults first, then the popup and its list, then
         * renderer and editor, which are replaced only when unset or still a look-and-feel
         * resource, then components and listeners before the arrow button and editor are
         * configured, and the layout last.
         */
        public void installUI( JComponent c ) {
            isMinimumSizeDirty = true;
    
            comboBox = (JABSComboBox)c;
    
            installDefaults();
    
            popup = createPopup();
            listBox = popup.getList();
    
            // Use the UI's renderer if the developer hasn't set a custom renderer
            if ( comboBox.getRenderer() == null ||
                 comboBox.getRenderer() instanceof UIResource) {
                comboBox.setRenderer(createRenderer());
            }
    
            // Use the UI's editor if the developer hasn't set a custom editor
            if (comboBox.getEditor() == null ||
                comboBox.getEditor() instanceof UIResource) {
                comboBox.setEditor((ComboBoxEditor) createEditor());
            }
    
            installComponents();
            installListeners();
    
            if (arrowButton != null) configureArrowButton();
            if (editor != null) configureEditor();
    
            comboBox.setLayout(createLayoutManager());
    
            comboBox.setRequestFocusEnabled(true);
    
        }

        protected class InvocationKeyHandler extends ABSBasicComboPopup.InvocationKeyHandler {

            protected InvocationKeyHandler() {
                super();
            }

            /**
             * Acts on key release: F4 toggles the popup, Alt with Up or Down toggles it, in an
             * editable box Up or Down only opens a hidden popup, and a non-editable box with its
             * popup showing hands the key to the inherited handler.
             */
            public void keyReleased(KeyEvent e) {
                if( (e.getKeyCode() == KeyEvent.VK_F4) ) {
                    // F4 toggles the popup
                    if( thisInstance.popup.isVisible() ) {
                        thisInstance.popup.hide();
                    } else {
                        thisInstance.popup.show();
                    }
                } else if( (e.isAltDown()  && (e.getKeyCode() != KeyEvent.VK_ALT) ) ) { 
                    // Alt+Up/Down toggles the popup
                    if( (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) ) {
                        if( thisInstance.popup.isVisible() ) {
                            thisInstance.popup.hide();
                        } else {
                            thisInstance.popup.show();
                        }
                    }
                } else if ( comboBox.isEditable() ) {
                    // In editable mode Up/Down only open the popup
                    if( (!thisInstance.popup.isVisible()) && (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) ) {
                        thisInstance.popup.show();
                    }
                } else if( (!comboBox.isEditable()) && thisInstance.popup.isVisible() ) {
                    super.keyReleased(e);
                }
            }
        }
    }


    static class ABSKeyToListDispatcher extends AbstractAction {
        int keyCode;

        public ABSKeyToListDispatcher(int keyCode) {
            this.keyCode = keyCode;
        }

        public void actionPerformed( ActionEvent e ) {
            JComboBox comboBox = (JComboBox)e.getSource();
            ABSBasicComboBoxUI ui = (ABSBasicComboBoxUI)comboBox.getUI();
            if( ui.isPopupVisible( comboBox ) ) {
                String actionName=null;
                // Maps the stored key to the name of a table action; the four cases match the four
                // keys registered in installUI.
                switch( keyCode ) {
                    case KeyEvent.VK_PAGE_DOWN:
                        actionName = "scrollDownChangeSelection";
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        actionName = "scrollUpChangeSelection";
                        break;
                    case KeyEvent.VK_HOME:
                        actionName = "selectFirstRow";
                        break;
                    case KeyEvent.VK_END:
                        actionName = "selectLastRow";
                        break;
                }
                // Looks up the action in the popup table's own UI action map and fires it with a
                // synthesized key-pressed event for the original key, with the table as source, so
                // the table's standard behaviour does the paging or row selection.
                Action act = SwingUtilities.getUIActionMap( ui.getPopupTable() ).get( actionName );
                SwingUtilities.notifyAction( act,
                                             KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, 0 ),
                                             new KeyEvent( ui.getPopupTable(),
                                                           KeyEvent.KEY_PRESSED,
                                                           2,
                                                           0, //no modifiers
                                                           keyCode, KeyEvent.CHAR_UNDEFINED ),
                                             ui.getPopupTable(),
                                             0 );
            }
        }
    }

}
