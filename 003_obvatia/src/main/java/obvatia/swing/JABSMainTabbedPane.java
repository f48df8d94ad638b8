/*
 * Builds a tabbed pane whose tabs are filled in only when first selected, whose entry controls are
 * tracked for edits and required values, and whose tab headers are custom panels. The constructor
 * that takes a tab count installs a selection listener. On the first visit to a tab it calls
 * populate(), walks that tab's JPanel with initComponents, and marks the tab done. initComponents
 * fills formControls and registers this pane for property events, so propertyChange can set
 * somethingChanged and checkNotNullFields can scan the same list. insertTab sends each new tab to
 * either a normal header builder or a '+' header builder, and both configure the tab pane returned
 * by MainFrame.getInstance().getTabPanes().
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.forms.MainFrame;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JABSMainTabbedPane extends JTabbedPane implements ABSPresentationObject, PropertyChangeListener {

    public static final String TAB_PLUS = "+";
    
    /**
     * Returned by getUIClassID, so Swing's UIManager looks up this pane's UI delegate under this
     * key instead of the standard tabbed-pane key.
     */
    private static final String uiClassID = "ABSMainTabbedPaneUI";

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");
    /**
     * Loaded on the first right-click of a tab header and kept afterwards; clearResourceBundle
     * sets it back to null so the next right-click loads it again.
     */
    private transient ABSResourceBundle resMainFrame = null;
    //========================================================
    // To determine, if the data for each tab has already
    // been populated
    //========================================================
    protected boolean[] populateTab;
    //========================================================
    // To determine, if something changed on form
    //========================================================
    protected boolean somethingChanged = false;
    //========================================================
    // The formControls - list of all controls, which are
    // checked for not null values
    //========================================================
    private ArrayList<Component> formControls = new ArrayList<Component>();

    public JABSMainTabbedPane() {
        super();
    }

    /**
     * Recursive walk that compares exact classes or direct superclasses, not the full type
     * hierarchy. For example, a class extending JPanel directly is descended into, but a class
     * extending a subclass of JPanel falls through to the JComponent branch and is collected as a
     * single field instead.
     */
    protected void initComponents(Container container) {
        // initialization of controls
        Component[] controls = container.getComponents();
        int nr = container.getComponentCount();

        for (int i = 0; i < nr; i++) {

            // Read-only table panels are collected without a listener, while editable table panels
            // also get this pane registered on their inner table.
            if (controls[i].getClass().getSuperclass() == JABSTablePanel.class) {
                JABSTablePanel panel = (JABSTablePanel) controls[i];
                formControls.add(panel);
            } else {
                if (controls[i].getClass().getSuperclass() == JABSEditableTablePanel.class) {
                    JABSEditableTablePanel panel = (JABSEditableTablePanel) controls[i];
                    formControls.add(panel);
                    panel.table.addPropertyChangeListener(this);
                } else {
                    // Only these container kinds are opened up, so fields inside other container
                    // types are never reached unless the container itself is a JComponent
                    // collected as one field.
                    if ((controls[i].getClass() == JPanel.class) || 
                            (controls[i].getClass().getSuperclass() == JPanel.class) || 
                            (controls[i].getClass() == JTabbedPane.class) || 
                            (controls[i].getClass() == JABSMainTabbedPane.class) ||                             
                            (controls[i].getClass().getSuperclass() == JABSMainTabbedPane.class) ||
                            (controls[i].getClass() == ABSGridBagPanel.class) ||
                            (controls[i].getClass().getSuperclass() == ABSGridBagPanel.class) ||
                            (controls[i].getClass() == JScrollPane.class) ||
                            (controls[i].getClass() == JViewport.class)) {
                        initComponents((Container) controls[i]);
                    } else {
                        // Plain JABSTable instances are skipped so a bare table is neither
                        // collected nor listened to; any other JComponent becomes a tracked field.
                        if ((JComponent.class.isAssignableFrom(controls[i].getClass())) && (controls[i].getClass() != JABSTable.class)) {
                            formControls.add(controls[i]);
                            JComponent field = (JComponent) controls[i];
                            field.addPropertyChangeListener(this);

                        }
                    }
                }
            }
        }
        controls = null;
    }

    /**
     * The array size fixes how many tab positions can be lazily populated; selecting a tab at or
     * beyond nrTabs would index past populateTab.
     */
    public JABSMainTabbedPane(int nrTabs) {

        super();
        populateTab = new boolean[nrTabs];
        for (int i = 0; i < nrTabs; i++) {
            populateTab[i] = false;
        }

        // Populates a tab the first time it is selected
        ChangeListener changeListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {

                // The selected index is -1 when no tab is selected, for example after every tab is
                // removed, and that case is ignored.
                final int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
                if (index < 0) {
                    return;
                }

                // The same argument-less populate() runs once for each tab on its first visit. For
                // example, selecting tab 0 and then tab 2 calls it twice, and returning to tab 0
                // calls it no more.
                if (!populateTab[index]) {
                    populate();
                    // The tab's component must be a JPanel, otherwise the cast fails; its controls
                    // are collected only after populate() has run, so controls created during
                    // population are included.
                    initComponents((JPanel) ((JTabbedPane) e.getSource()).getComponentAt(index));
                    populateTab[index] = true;

                } else {
                    return;
                }
            }
        };
        addChangeListener(changeListener);
    }

    /**
     * Stops at the first required field that is empty, shows a warning with its accessible name
     * and focuses it. Collected controls that do not implement ABSDataEntryField are skipped.
     */
    public boolean checkNotNullFields() {

        int n = formControls.size();
        for (int i = 0; i < n; i++) {
            if (!(formControls.get(i) instanceof ABSDataEntryField)) {
                continue;
            }
            ABSDataEntryField field = (ABSDataEntryField) formControls.get(i);
            if (field.isNotNull() && !field.isFilled()) {
                // The cast holds for the fields initComponents collects in its last branch,
                // because that branch adds only JComponent instances.
                JComponent comp = (JComponent) formControls.get(i);
                JOptionPane.showMessageDialog(this, comp.getAccessibleContext().getAccessibleName() + " " + res.getString("msgShould_be_filled"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                comp.grabFocus();
                return false;
            }
        }
        // Also reached when formControls is empty, for example before any tab has been populated,
        // so an unvisited form passes the check.
        return true;
    }

    /**
     * Lets callers clear the flag, for example after the data has been stored, since
     * propertyChange only ever sets it to true.
     */
    public void setSomethingChanged(boolean flag) {
        this.somethingChanged = flag;
    }

    /**
     * Called from the selection listener before a tab's controls are collected; empty here, so a
     * subclass fills the form by overriding it.
     */
    public void populate() {
    }

    public void reset() {
    }

    @Override
    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    public void mapObjectToPanel(PersistentObject po) {
    }

    public void mapPanelToObject(PersistentObject po) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Only "text" property events count as edits; any other property name, including events
        // from editable tables, leaves the flag unchanged.
        if ("text".equals(evt.getPropertyName())) {

            this.somethingChanged = true;
        }
    }

    public void addTab(String stringString, Component component) {

        super.addTab(stringString, component);

    }

    /**
     * Routes through the overridden insertTab, so tabs added at an index also get the custom
     * header.
     */
    public void addTab(String stringString, Component component, int index) {
        
        insertTab(stringString, null, component, null, index);
    }

    // Inserts either a normal tab or the '+' tab
    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        // MainFrame.isTabPlus decides whether the component is the '+' tab, which gets a disabled
        // header with no close controls.
        if (MainFrame.isTabPlus(component) == false) {
            insertTabNormal(title, icon, component, tip, index);
        } else if (MainFrame.isTabPlus(component) == true) {
            insertTabPlus(title, icon, component, tip, index);
        }
    }
    
    /**
     * Inserts into this pane, but builds the header on MainFrame's tab pane at the same index and
     * reads MainFrame's menu item at that index, so that array must have an entry at every
     * inserted index.
     */
    private void insertTabNormal(String title, Icon icon, final Component component, String tip, final int index) {
        super.insertTab(title, icon, component, tip, index);
        final JTabbedPane tabbedPane = MainFrame.getInstance().getTabPanes();
        FlowLayout layout = new FlowLayout(FlowLayout.CENTER, 3, 6);
        final JPanel pnlTab = new JPanel(layout);
        pnlTab.setOpaque(false);
        // Check if component is marked as wizard
        MenuItem menuItem = MainFrame.getInstance().getMenuItems()[index];
        // A null menu item counts as a normal tab, so it gets a close button.
        final boolean isWiz = menuItem != null && menuItem.isForWizard();
        JLabel lblTitle = new JLabel(title);
        Font defaultFont = getFont();
        lblTitle.setFont(defaultFont);

        final JButton btnClose = new JButton();
        btnClose.setOpaque(true);
        btnClose.setRolloverIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/close_red.gif"));
        btnClose.setRolloverEnabled(true);
        btnClose.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/close_grey.gif"));
        btnClose.setBorder(null);
        btnClose.setBackground(null);
        btnClose.setFocusable(false);
        btnClose.setName("Close button");

        pnlTab.add(lblTitle);
        // Only tabs not marked as wizard get a close button
        if (!isWiz) {
            // Only non-wizard headers get a close button, so header child 1 is the close button
            // only when isWiz is false; the middle-click handler below relies on this.
            pnlTab.add(btnClose);
            pnlTab.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }

        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // This tab is selected before MainFrame.actionCloseTab is called, so the close
                // action runs with this tab as the selected one.
                tabbedPane.setSelectedComponent(component);
                MainFrame.getInstance().actionCloseTab(ae);
            }
        });
        pnlTab.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == java.awt.event.MouseEvent.BUTTON3) {
                    // Right-click builds a new popup each time; the wizard flag decides whether
                    // the Close item is offered, while Close Others is always present.
                    if (resMainFrame == null) {
                        resMainFrame = ABSResourceBundle.getBundle("MainFrame_Res");
                    }
                    tabbedPane.setSelectedComponent(component);
                    JPopupMenu popupMenu = new JPopupMenu();
                    JMenuItem itemClose = new JMenuItem();
                    itemClose.setText(resMainFrame.getString("lblClose"));
                    itemClose.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_W, java.awt.event.InputEvent.CTRL_DOWN_MASK, true));
                    itemClose.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            MainFrame.getInstance().actionCloseTab(ae);
                        }
                    });
                    JMenuItem itemCloseOthers = new JMenuItem();
                    itemCloseOthers.setText(resMainFrame.getString("lblCloseOthers"));
                    itemCloseOthers.addActionListener(MainFrame.getInstance().new CloseOthersActionListener());

                    // If tab isn't marked as wizard, then add Close Tab menu
                    if(!isWiz)
                        popupMenu.add(itemClose);
                    popupMenu.add(itemCloseOthers);
                    popupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
                }
                // Middle click fires the listeners of header child 1, the close button. Wizard
                // tabs have no close button, so the middle click is ignored there.
                if (e.getButton() == java.awt.event.MouseEvent.BUTTON2 && !isWiz) {
                    tabbedPane.setSelectedComponent(component);
                    // Each listener of the close button is called directly with a new
                    // ACTION_PERFORMED event, so a middle click behaves like a click on the close
                    // button.
                    for (java.awt.event.ActionListener l : ((JButton) ((JPanel) (e.getSource())).getComponent(1)).getActionListeners()) {
                        l.actionPerformed(new ActionEvent((JButton) ((JPanel) (e.getSource())).getComponent(1), ActionEvent.ACTION_PERFORMED, null));
                    }
                }
                // The index is looked up at click time, so selection stays correct after tabs are
                // inserted or removed in front of this one.
                if (e.getButton() == java.awt.event.MouseEvent.BUTTON1) {
                    final JTabbedPane selectedTabbedPane = MainFrame.getInstance().getTabPanes();
                    selectedTabbedPane.setSelectedIndex(selectedTabbedPane.indexOfComponent(component));
                }
            }
        });

        // Replaces the 2-pixel border set for non-wizard headers, so every header ends up with a
        // zero-width empty border.
        pnlTab.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tabbedPane.setTabComponentAt(index, pnlTab);

        // Color of tab for workflow
        if (isWiz) {
            JComponent tabComponent = (JComponent) tabbedPane.getTabComponentAt(index);
            tabComponent.setOpaque(true);
            tabComponent.setBackground(ABSStyleProperties.freshBlue);
            tabbedPane.setBackgroundAt(index, ABSStyleProperties.freshBlue);
        }

        tabbedPane.setSelectedComponent(component);
        tabbedPane.revalidate();
        tabbedPane.repaint();
        // Mnemonic keys are the digit characters: 49 is '1', so index 0 gets '1' and index 3 gets
        // 52, which is '4'. Index 9 gets '0', and an index above 9 gets 49 + index, which is no
        // longer a digit.
        if (index != 9) {
            tabbedPane.setMnemonicAt(index, 49 + index);
        } else {
            tabbedPane.setMnemonicAt(index, '0');
        }
    }

    /**
     * The '+' header has only a title. Pressing it opens the menu bar's search action, and the tab
     * itself is disabled so it cannot be selected with the mouse.
     */
    private void insertTabPlus(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        final JTabbedPane tabbedPane = MainFrame.getInstance().getTabPanes();
        FlowLayout layout = new FlowLayout(FlowLayout.CENTER);
        final JPanel pnlTab = new JPanel(layout);
        pnlTab.setOpaque(false);

        JLabel lblTitle = new JLabel(title);
        Font defaultFont = getFont();
        lblTitle.setFont(defaultFont);
        lblTitle.setOpaque(false);

        pnlTab.add(lblTitle);

        pnlTab.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                JABSMenuBar.getInstance().actionMenuItemSearch(false);
            }
        });

        pnlTab.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tabbedPane.setTabComponentAt(index, pnlTab);
        tabbedPane.setEnabledAt(index, false);

        tabbedPane.setSelectedComponent(component);
        tabbedPane.revalidate();
        tabbedPane.repaint();
    }

    @Override
    public PersistentObject load(long oID) {
        return null;
    }

    @Override
    public void store() {
        // Nothing
    }

    @Override
    public void create() {
        // Nothing
    }

    @Override
    public void remove() {
        // Nothing
    }

    @Override
    public PersistentObject getCurrentObject() {
        return null;
    }

    @Override
    public void setCurrentObject(PersistentObject currentObject) {
        // do nothing 
    }

    @Override
    public void setAccessLevel(int accessLevel) {
    }

    @Override
    public void fillDefaultValues() {
    }
    /**
     * Forces the main-frame resource bundle to be reloaded on the next right-click of a tab
     * header.
     */
    public void clearResourceBundle(){
        resMainFrame = null;
    }

    /**
     * super receives the original index, but a negative index is replaced by 0 for the menu-item
     * lookup, so with nothing selected the wizard sidebar follows menu item 0.
     */
    @Override
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        if (index < 0) {
            index = 0;
        }
        MenuItem menuItem = MainFrame.getInstance().getMenuItems()[index];
        final boolean isWorkflow = menuItem != null && menuItem.isForWizard();
        if (isWorkflow) {
            MainFrame.getInstance().showSideBarWizard(true);
        } else {
            MainFrame.getInstance().showSideBarWizard(false);
        }
        
        // The workflow toolbar is enabled only while no wizard tab is open, whichever tab is
        // selected.
        boolean existsWizardTab = MainFrame.getInstance().existsOpenedWizardTab();
        MainFrame.getInstance().getABSMenuBar().enableWorkflowToolbar(!existsWizardTab);
        
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }
}
