/*
 * Builds and maintains the client's main menu bar and keeps a static reference to the last
 * constructed instance for getInstance. The constructor runs jbInit, which loads the user's
 * languages, business units and per-plant menu tree from the application server. It then creates
 * the File, workspot, operations, business unit, plant department, contact manager, service
 * charge, view, wizard, help and dashboard menus, adding several of them only when a module, a
 * user group flag or a count allows. Menu actions are forwarded to the PullDownMenuIC given to
 * setInterfaceControler. View choices are pushed into ABSSettings and persisted as a serialized
 * list of Booleans in a file, and workstation flags are saved on the server. Changing the
 * language, switching to a business unit of another plant or unticking dialog-code view calls
 * reloadMenu, which fetches the menu tree again and rebuilds the dependent menus in place.
 */
package obvatia.swing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.JABSSearchMenuItem;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.SwitchBUDialog;
import obvatia.forms.customer.ErpSettings;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.scan.ReturnToStockSettings;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.LastUserProperties;
import obvatia.util.ProcessExecuter;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

/**
 * The whole bar is built in the constructor, which needs a logged-in ProxyAppServer and a user
 * profile. Any exception in jbInit is logged, and the partly built bar still becomes the shared
 * instance. Many listeners call interfaceControler without a null check, so setInterfaceControler
 * has to run before the user can open a menu.
 */
@SuppressWarnings("serial")
public class JABSMenuBar extends JMenuBar {
    /**
     * Fetched again after each Locale.setDefault in jbInit and actionLanguageChanged, so every
     * later getString returns text for the locale that was just set. refresh reads from whatever
     * bundle this field holds at that moment.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("JABSMenuBar_Res");

    /**
     * Receives every menu action and stays null until setInterfaceControler is called. Only some
     * methods, such as actionShowDialogCode, actionWorkspotChanged, showWizardLeftMenu and
     * actionPlantDepartmentChanged, check it for null first.
     */
    PullDownMenuIC interfaceControler;

    // Menuitem "Datei"
    JMenu menuFile;
    JMenu languageMenu;
    JMenuItem printItem;
    JMenuItem exportItem;
    JMenuItem changePasswordItem;
    JMenuItem loginItem;
    JMenuItem exitItem;

    // Menuitems for Menus in the submenuitems
    JMenu menuWorkspot;
    JMenu menuOperations;
    JMenu menuBU;
    // Menuitem "Contact manager"
    JMenu menuContactManager;
    // Menuitem "Variable Services"
    JMenu menuVariableServices;    
    JMenu menuDash;
    // Menuitem "Ansicht"
    JMenu menuView;
    JMenu menuHelp;
    JMenu menuWizard;

    // Menuitem "Hilfe"
    JMenuItem generalHelp;
    JMenuItem contextHelp;
    JMenuItem absHomePageHelp;
    JMenuItem systemInformationHelp;
    JMenuItem licenseInfoHelp;
    JMenuItem aboutABSHelp;
    JMenuItem diagnosticsHelp;

    // MenuItems for "Ansicht"
    JMenu menuSideBarMenu;
    JRadioButtonMenuItem showBigIcons;
    JRadioButtonMenuItem showSmallIcons1line;
    JRadioButtonMenuItem autoOpenSidebar;
    JRadioButtonMenuItem manualOpenSidebar;
    public JCheckBoxMenuItem showSideBar;
    /**
     * Null-checked at each use, so the view code also runs when this item is absent. Its state is
     * stored at index 10 of the view settings list.
     */
    private JCheckBoxMenuItem animatedSideBar;
    JCheckBoxMenuItem showAsGrid;
    JCheckBoxMenuItem showToolbar;
    JCheckBoxMenuItem showFieldHelp;
    JCheckBoxMenuItem showCounter;
    JCheckBoxMenuItem showMemoryUsage;
    JCheckBoxMenuItem startAbssoluteMaximized;
    JCheckBoxMenuItem autoOpenLastUsedDialogUponStart;
    JCheckBoxMenuItem confirmClosingAbssolute;
    JCheckBoxMenuItem autoCloseReportSelection;
    JCheckBoxMenuItem showDialogCode;
    JMenuItem viewRefreshGrid;
    JMenuItem viewSaveSettings;
    JMenuItem viewUserInstruction;

    /**
     * Set once a missing-description error dialog has been shown, so a menu tree with many empty
     * descriptions produces a single dialog per rebuild. reloadMenu and actionShowDialogCode reset
     * it.
     */
    boolean shownNotFilledDescription = false;

    /**
     * Assigned at the end of each constructor call, after jbInit has finished, so getInstance
     * throws while the first instance is still being built.
     */
    private static JABSMenuBar pullDownMenu; // Reference to this menu (Singleton)

    /**
     * Workspot whose groups fill the operations menu. setWorkspots sets it to null and then picks
     * the flagged default or the first menu, and actionWorkspotChanged replaces it with the user's
     * choice.
     */
    public Menu defaultMenu; // THE default menu
    /**
     * Menu tree of the user group for the current plant, fetched in jbInit and reloadMenu. Its
     * size decides whether the workspot menu appears on the bar.
     */
    public ArrayList<Menu> menus;
    public ArrayList<MenuGroup> menugroups;
    /**
     * Overwritten for each group while the operations menu is built, so afterwards it holds the
     * items of the last group, or an empty list when the workspot has no groups.
     */
    public ArrayList<MenuItem> menuItemsList;
    /**
     * Prefix joined directly to the file name PullDownMenu_ViewSettings, with no separator added,
     * so a directory prefix must end with one. The empty default points to the working directory.
     */
    private static String path = "";
    /**
     * First business unit of the list loaded by the last refreshBusinessUnitMenu call;
     * selectFirstBU switches to it.
     */
    BusinessUnit firstBU;
    SysUserProfile user;
    boolean hasContactManager;
    /**
     * True when the stored view settings held a Boolean at index 8. jbInit then applies the
     * dialog-code mode once the bar is complete.
     */
    boolean bloadShowDislogCode;
    boolean hasVariableServices;
    boolean hasBatchJob;
    /**
     * Null when the current plant has no departments. It is added to the bar only when the
     * BATCHJOB module is present.
     */
    JMenu menuPD;
    /**
     * Last department item whose selection was accepted. It is selected again when canChangePD
     * refuses a switch.
     */
    JRadioButtonMenuItem selectedLineItem;
    /**
     * Holds -1 when the server check throws, otherwise the value returned by isExpiredModule for
     * BATCHJOB.
     */
    int expiredBatchJob;
    boolean hasDashBoardModule;
    boolean hasBkl;
    JMenuItem searchSideField;

    /**
     * Timestamp in milliseconds taken by actionMenuItemSearch whenever it opens the search dialog.
     * It is static and public, so other classes can read it.
     */
    public static long timeOpenedSearchDialog = 0;
    /**
     * At most one search dialog is kept here; actionMenuItemSearch disposes the previous one
     * before creating the next.
     */
    private JABSSearchMenuItem searchDlg;
    private JMenuItem menuElem;

    /**
     * ID of the business unit last pushed to ABSSettings and the server; -1 means none yet.
     * refreshBusinessUnitMenu compares against it, so repeated refreshes with an unchanged unit do
     * not set that unit again.
     */
    private long lastBuID = -1;
    
    /**
     * Construct pullDownMain menu
     */
    public JABSMenuBar() {
        // Exceptions from jbInit are logged rather than rethrown. Construction therefore completes
        // even when a server call fails, leaving a partly built bar.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.handleWithLogOnly(e, "");
        } //end of catch
        pullDownMenu = this;
    } // Constructor

    /**
     * Gibt Instanz auf das Hauptmenu zurueck (Singleton)
     *
     * @return Instanz von JABSMenuBar
     */
    public static JABSMenuBar getInstance() {
        // No lazy creation here, because building the bar needs server access; a JABSMenuBar has
        // to be constructed before this is called.
        if (pullDownMenu == null) {
            throw new NullPointerException("pullDownMenu not Created");
        }
        return pullDownMenu;
    }

/*
 * bearbeitet auswahl der Bl
 */
    public void actionBUSelected(BusinessUnit bu) {
        // actionBusinessUnitChanged may refuse the switch when the right panel cannot be emptied.
        // The rebuild that follows reads the last used unit from LastUserProperties, which
        // actionBusinessUnitChanged updates only after a successful switch.
        actionBusinessUnitChanged(bu);
        try {
            // auf alle falle muss refreshBusinessUnitMenu aufgerufen werden
            refreshBusinessUnitMenu();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Erzeugt aufgrund der verfuegbaren Buchsungseinheiten das Menu "Buchsungseinheit" neu.
     * @return <code>int</code> Anzahl der verfuegbaren BusinessUnits
     * @throws Exception
     */
    public int refreshBusinessUnitMenu() throws Exception {
	    // ABSADM, compared case-insensitively, receives every unit of the current license; any
	    // other user receives only the units assigned to them. The list is stored in ABSSettings
	    // before anything else here uses it.
	    List<BusinessUnit> businessUnits = null;
        if (user.getName().equalsIgnoreCase("ABSADM")) {
             businessUnits = ProxyAppServer.getInstance().getPlantMgr().getAllBusinessUnitsPerCurrentLicense();
        } else {
             businessUnits = ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitPerSystemUser();
        }
        ABSSettings.setAllBusinessUnits(businessUnits);
   
	    int nr = businessUnits.size();
        // Without any business unit the client cannot continue: an error is shown, the server
        // session is logged out and the JVM exits.
        if (nr == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgBussines_units_per"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
            if (ProxyAppServer.getInstance() != null) {
                ProxyAppServer.getInstance().logout();
            }
            System.exit(0);
        }
        // Hole vorher ausgewaehlte Buchsungeinheiten

        BusinessUnit lastBU = new BusinessUnit(LastUserProperties.getLastUsedBU());
        // The stored ID is wrapped in a BusinessUnit and found with indexOf, that is with
        // BusinessUnit.equals. When it is not in the list, the first unit becomes current; for
        // example, a stored ID missing from a list of three units gives index 0.
        int indexCurrentBU = businessUnits.indexOf(lastBU);
        if (indexCurrentBU < 0) {
            indexCurrentBU = 0;
        }
        // The chosen unit is pushed to ABSSettings and the server only when its ID differs from
        // lastBuID, so a second refresh with the same unit leaves both untouched.
        if (businessUnits.get(indexCurrentBU).getID() != lastBuID) {
            ABSSettings.setCurrentBusinessUnit(businessUnits.get(indexCurrentBU));
            ProxyAppServer.getInstance().setCurrentBusinessUnit(businessUnits.get(indexCurrentBU));
            lastBuID = businessUnits.get(indexCurrentBU).getID();
        }

        // reload ErpSettings for the current BU
        ErpSettings.getInstance().reloadSettings();
        // Both the ERP settings and the return-to-stock settings are reloaded on every refresh,
        // after the current unit above has been settled.
        ReturnToStockSettings.getInstance().reload();

        firstBU = businessUnits.get(0);
        // BusinessUnits Menu
        setABSMnemonic(menuBU, res.getString("Mnemonic_BU"));
        menuBU.setText(res.getString("menuBU_Text"));
        // A fresh group is needed for each rebuild, because removeAll below discards the previous
        // items and the old group would still hold them.
        ButtonGroup groupBU = new ButtonGroup();
        menuBU.removeAll();
        // Up to five previously used units from LastUserProperties get a radio item, in history
        // order. An entry is skipped when its ID is not positive or the unit is not in the loaded
        // list, so a unit no longer licensed or assigned does not come back.
        for (int i = 1; i <= 5; i++) {
            BusinessUnit buSearch = new BusinessUnit(LastUserProperties.getPrevUsedBU(i));
            if (buSearch.getID() > 0L && businessUnits.indexOf(buSearch) >= 0) {
                final BusinessUnit bu = businessUnits.get(businessUnits.indexOf(buSearch));
                JRadioButtonMenuItem item = createRadioButtonMenuItemForABusinessUnit(groupBU, bu);

                if (i == indexCurrentBU) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }
        // Wenn keine vorher vefuegbar sind - dann den ersten BusinessUnit ausgewaehlt
        if (groupBU.getButtonCount() == 0) {
            // None of the history entries matched, so the first unit of the list gets the only
            // radio item.
            JRadioButtonMenuItem item = createRadioButtonMenuItemForABusinessUnit(groupBU, firstBU);
            item.setSelected(true);
        }
        // Fuege noch das "mehr" dazu;
        JMenuItem item = new JMenuItem(res.getString("optMore"));
        // The last entry opens the full SwitchBUDialog, and its Alt+F3 accelerator opens the
        // dialog without going through the menu.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.ALT_MASK));
        menuBU.addSeparator();
        menuBU.add(item);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showBuTable();
            }
        });
        // select the first entry
        if (menuBU.getItem(0) != null) {
            // Item 0 is a radio item here, since at least one was added above. Selecting it
            // through its ButtonGroup deselects the other history items.
            menuBU.getItem(0).setSelected(true);
        }
        // Returns the size of the full list, not the number of radio items; jbInit adds the menu
        // to the bar only when this is above 1.
        return nr;
    }
/*
 * erzeug jeden menubuitem mit action vom bl beim auswahl
 */
    private JRadioButtonMenuItem createRadioButtonMenuItemForABusinessUnit(ButtonGroup groupBU, final BusinessUnit bu) {
        // The item joins both menuBU and the group. Selection runs actionBUSelected, and releasing
        // Enter on it runs actionEnterBU, which clicks whichever business unit item is armed.
        JRadioButtonMenuItem item = new JRadioButtonMenuItem();
        item.setText(bu.getDescription());
        menuBU.add(item);
        groupBU.add(item);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionBUSelected(bu);
            }
        });
        item.addMenuKeyListener(new MenuKeyListener() {

            public void menuKeyTyped(MenuKeyEvent e) {
            }

            public void menuKeyPressed(MenuKeyEvent e) {
            }

            public void menuKeyReleased(MenuKeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionEnterBU();
                    e.consume();
                }
            }
        });
        return item;
    }
    /*
     * Opens the dialog for switching the business unit
     */
    public void showBuTable() {
        // Shown through invokeLater, so the current action handler returns before setVisible
        // blocks for the modal dialog.
        final JDialog questionDialog = new SwitchBUDialog();
        ((SwitchBUDialog) questionDialog).setModal(true);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                questionDialog.setVisible(true);
            }
        });
    }
    
    /*
     * Init Main Menuitems
     */
    public void jbInit() throws Exception {
        // The order of steps matters. The user profile and locale come first, so every text is
        // localised. The business unit menu sets the current unit before the menu tree is fetched
        // for its plant. setWorkspots picks defaultMenu before the operations menu reads its
        // groups, and every view item exists before restoreViewSettings sets its state.
        final JABSMenuBar menu = this;
        // Datei Menu 
        menuFile = new JMenu();
        languageMenu = new JMenu();
        // get available languages for system user 
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("useforsystemuser", 1, "Y", 9);
        //get all languages for system user
        ArrayList<Language> languages = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Language.class);
        //remove inactive languages
        languages.removeIf(p -> !p.isActive());
        // The profile read here is kept in user. It later decides the business unit list, the menu
        // tree, the print and export rights and the dashboard entries.
        this.user = ProxyAppServer.getInstance().getSysUserProfile();
        // set the languages in settings for searching after them
        ABSSettings.setAllConfiguredLanguagesForMenu(languages);
        // set current language in settings
        ABSSettings.setCurrentLanguageForMenu(user.getLanguage());
        // The default locale is switched to the user's language before the bundle is fetched
        // again, so the texts below appear in that language.
        Locale.setDefault(user.getLanguage().getLocale());
        // reset the resource bundle to new locale
        res = ABSResourceBundle.getBundle("JABSMenuBar_Res");
        // set menu name for Datei menu
        setABSMnemonic(menuFile, res.getString("Mnemonic_File"));
        menuFile.setText(res.getString("menuFile_Text"));
        // set menu name for language menu
        languageMenu.setText(res.getString("languageMenu_Text"));
        setABSMnemonic(languageMenu, res.getString("Mnemonic_Language"));
        // populate MenuItems with available languages
        populateLanguageMenu(languages);
        // Settings for print from combo list with tabels
        printItem = new JMenuItem();
        printItem.setText(res.getString("printItem_Text"));
        setABSMnemonic(printItem, res.getString("Mnemonic_Print"));
        printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.filePrint_action();
            }
        });
        exportItem = new JMenuItem();
        exportItem.setText(res.getString("exportItem_Text"));
        setABSMnemonic(exportItem, res.getString("Mnemonic_Export"));
        // Ctrl+E is bound only when the user group may export, and the item itself is added to the
        // File menu only under the same condition further down.
        if (!user.getUserGroup().isDisableExportTable()) {
            exportItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        }
        exportItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.fileExport_action();
            }
        });
        // Enter on the export item runs actionEnterOnFile, which runs the controller action of
        // whichever handled File item is armed and closes the File menu.
        exportItem.addMenuKeyListener(new MenuKeyListener() {

            public void menuKeyTyped(MenuKeyEvent e) {
            }

            public void menuKeyPressed(MenuKeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionEnterOnFile();
                    e.consume();
                }
            }

            public void menuKeyReleased(MenuKeyEvent e) {
            }
        });
        changePasswordItem = new JMenuItem();
        changePasswordItem.setText(res.getString("changePasswordItem_Text"));
        setABSMnemonic(changePasswordItem, res.getString("Mnemonic_ChangePassword"));
        changePasswordItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.fileChangePassword_action();
            }
        });
        loginItem = new JMenuItem();
        loginItem.setText(res.getString("loginItem_Text"));
        setABSMnemonic(loginItem, res.getString("Mnemonic_Login"));
        loginItem.addActionListener(new ActionListener() {

            // Before logging in again, running print jobs are counted. One job gives the singular
            // message, and more jobs insert the count, e.g. 3 gives msgThereAre, 3,
            // msgPrintingJobsInProgress. Any answer other than Yes cancels; otherwise external
            // processes are closed before the controller handles the login.
            public void actionPerformed(ActionEvent e) {
                int nr = 0;
                if ((nr = PrintingEngineManager.getInstance().getBatchedInProgress()) > 0) {
                    String message = "";
                    if (nr == 1) {
                        message = JABSMenuBar.this.res.getString("msgThereIsAPrintingJobInProgress") + "\n" + JABSMenuBar.this.res.getString("msgAre_you_sure_to_close");
                    } else {
                        message = JABSMenuBar.this.res.getString("msgThereAre") + " " + nr + " " + JABSMenuBar.this.res.getString("msgPrintingJobsInProgress") + "\n" + JABSMenuBar.this.res.getString("msgAre_you_sure_to_close");
                    }
                    int r = JOptionPane.showConfirmDialog(null, message, JABSMenuBar.this.res.getString("msgQuestion"),
                            JOptionPane.YES_NO_OPTION);
                    if (r != JOptionPane.YES_OPTION) {
                        return;
                    }
                    
                }
                ProcessExecuter.getInstance().closeAllProcesses();
                menu.interfaceControler.fileLogin_action();
            }
        });
        // Exit Menu
        exitItem = new JMenuItem();
        setABSMnemonic(exitItem, res.getString("Mnemonic_Exit"));
        exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
        exitItem.setText(res.getString("exitItem_Text"));
        // Same confirmation as the login item: pending print jobs must be confirmed, and external
        // processes are closed before the controller runs the exit action.
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int nr = 0;
                if ((nr = PrintingEngineManager.getInstance().getBatchedInProgress()) > 0) {
                    String message = "";
                    if (nr == 1) {
                        message = JABSMenuBar.this.res.getString("msgThereIsAPrintingJobInProgress") + "\n" + JABSMenuBar.this.res.getString("msgAre_you_sure_to_close");
                    } else {
                        message = JABSMenuBar.this.res.getString("msgThereAre") + " " + nr + " " + JABSMenuBar.this.res.getString("msgPrintingJobsInProgress") + "\n" + JABSMenuBar.this.res.getString("msgAre_you_sure_to_close");
                    }
                    int r = JOptionPane.showConfirmDialog(null, message, JABSMenuBar.this.res.getString("msgQuestion"),
                            JOptionPane.YES_NO_OPTION);
                    if (r != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                ProcessExecuter.getInstance().closeAllProcesses();
                menu.interfaceControler.fileExit_action();
            }
        });
        // The language submenu is the first File entry. Print and export follow only when the user
        // group does not disable them.
        menuFile.add(languageMenu);
        if (!user.getUserGroup().isDisablePrintTable()) {
            menuFile.add(printItem);
        }
        if (!user.getUserGroup().isDisableExportTable()) {
            menuFile.add(exportItem);
        }
        // the scans a handheld stored offline, sent from the files the user chooses
        JMenuItem offlineScansItem = new JMenuItem(ABSResourceBundle.getBundle("MainFrame_Res").getString("titleProcessOfflineScans"));
        // The text of this item comes from the MainFrame_Res bundle, and refresh does not update
        // it.
        offlineScansItem.addActionListener(e -> menu.interfaceControler.fileProcessOfflineScans_action());
        menuFile.add(offlineScansItem);
        // Change password is offered only when the server reports that this user may change it.
        if (ProxyAppServer.getInstance().getAppServerMgr().isUserAllowedToChangePassword(user.getName(), true)) {
            menuFile.add(changePasswordItem);
        }
        menuFile.add(loginItem);
        menuFile.add(exitItem);
        // BusinessUnits Menu settings
        menuWorkspot = new JMenu();
        menuBU = new JMenu();
        // Must run before the menu tree is fetched, because it sets the current business unit
        // whose plant ID selects the tree.
        int buCount = refreshBusinessUnitMenu();
      
        // load the menu structure for the user group and plant
        try {
            // The group name ABSADM is sent as -999 instead of the group ID. A failure here is
            // fatal: a dialog is shown, the session is logged out and the JVM exits.
            menus = ProxyAppServer.getInstance().getApplicationAccessMgr().getMenuTreePerUserGroup(user.getUserGroup().getGroupName().equals("ABSADM") ? -999 : user.getUserGroup().getID(),ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgMenu_could_not_be"));
            if (ProxyAppServer.getInstance() != null) {
                ProxyAppServer.getInstance().logout();
            }
            System.exit(0);
        }
        // Chooses defaultMenu, which setMenuGroupsAndItems reads next, so the two calls must stay
        // in this order.
        setWorkspots();
        // Menu-Operations
        menuOperations = new JMenu();
        setMenuGroupsAndItems(true);

        // Module checks for the current plant. A failing check is logged and leaves the default of
        // false, or -1 for the expiry value.
        hasBatchJob = false;
        try {
            hasBatchJob = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }

        expiredBatchJob = -1;
        try {
            expiredBatchJob = ProxyAppServer.getInstance().getAppServerMgr().isExpiredModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }

        // Submenu fuer plant departments
        setPlantDepartmentsMenu();

        hasContactManager = true; // stays enabled if the module check fails
        try {
            hasContactManager = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTACTMANAGER");
        } catch (Exception e1) {
        }
        // The contact manager menu is created only under this flag, and refresh and the bar
        // assembly read it only under the same flag, so it is used only when it exists.
        if (hasContactManager) {
            menuContactManager = new JMenu();
            menuContactManager.setText(res.getString("ContactManager"));
            setABSMnemonic(menuContactManager, "C");
            // ****************************************************************************************
            JMenuItem contactManagerItem = new JMenuItem();
            contactManagerItem.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/phone.gif"));
            contactManagerItem.setHorizontalTextPosition(SwingConstants.RIGHT);
            contactManagerItem.setText(res.getString("lblContactManager"));
            contactManagerItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    menu.interfaceControler.actionContactManager();
                }
            });
            contactManagerItem.addMenuKeyListener(new MenuKeyListener() {

                public void menuKeyTyped(MenuKeyEvent e) {
                }

                public void menuKeyPressed(MenuKeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        menu.interfaceControler.actionContactManager();
                        e.consume();
                    }
                }

                public void menuKeyReleased(MenuKeyEvent e) {
                }
            });
            menuContactManager.add(contactManagerItem);
        }

        hasVariableServices = false; // stays disabled if the module check fails
        try {
            hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
        } catch (Exception e1) {
        }
        // Like the contact manager, the service charges menu exists only with its module, and
        // every later use checks hasVariableServices first.
        if (hasVariableServices) {
            menuVariableServices = new JMenu();
            menuVariableServices.setText(res.getString("menuServiceCharges"));
            setABSMnemonic(menuVariableServices, "S");
            // ****************************************************************************************
            JMenuItem variableServicesItem = new JMenuItem();
            variableServicesItem.setHorizontalTextPosition(SwingConstants.RIGHT);
            variableServicesItem.setText(res.getString("menuServiceCharges"));
            variableServicesItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    menu.interfaceControler.actionServiceRegistration();
                }
            });
            variableServicesItem.addMenuKeyListener(new MenuKeyListener() {

                public void menuKeyTyped(MenuKeyEvent e) {
                }

                public void menuKeyPressed(MenuKeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        menu.interfaceControler.actionServiceRegistration();
                        e.consume();
                    }
                }

                public void menuKeyReleased(MenuKeyEvent e) {
                }
            });
            menuVariableServices.add(variableServicesItem);
        }
          

        // View menu
        menuView = new JMenu();
        setABSMnemonic(menuView, res.getString("Mnemonic_Preferences"));
        menuView.setText(res.getString("menuPreferences_Text"));

        // SubmenuSideBarMenu menu
        menuSideBarMenu = new JMenu();
        menuSideBarMenu.setText(res.getString("menuSideBarMenu_Text"));

        showSideBar = new JCheckBoxMenuItem();
        showSideBar.setText(res.getString("showSideBar_Text"));
        // Unticking the sidebar also unticks and disables the animation option, while ticking it
        // enables that option again without selecting it. Settings are pushed into ABSSettings
        // before the controller is told to update the sidebar.
        showSideBar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (animatedSideBar != null) {
                    if (showSideBar.isSelected()) {
                        animatedSideBar.setEnabled(true);
                    } else {
                        animatedSideBar.setSelected(false);
                        animatedSideBar.setEnabled(false);
                    }
                }
                actionViewSettingChanged();
                menu.interfaceControler.viewShowSidebar();
            }
        });
        // Enter on a View item is routed to actionEnterOnView, which runs the controller action of
        // the armed item and closes the View menu.
        showSideBar.addMenuKeyListener(new MenuKeyListener() {

            public void menuKeyTyped(MenuKeyEvent e) {
            }

            public void menuKeyPressed(MenuKeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionEnterOnView();
                    e.consume();
                }
            }

            public void menuKeyReleased(MenuKeyEvent e) {
            }
        });
        animatedSideBar = new JCheckBoxMenuItem();
        animatedSideBar.setText(res.getString("animatedSideBar_Text"));
        animatedSideBar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewAnimatedSidebar();
            }
        });
        animatedSideBar.addMenuKeyListener(new MenuKeyListener() {

            public void menuKeyTyped(MenuKeyEvent e) {
            }

            public void menuKeyPressed(MenuKeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionEnterOnView();
                    e.consume();
                }
            }

            public void menuKeyReleased(MenuKeyEvent e) {
            }
        });

        showAsGrid = new JCheckBoxMenuItem();
        showAsGrid.setText(res.getString("showAsGrid_Text"));
        showAsGrid.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewShowAsGrid();
            }
        });
        showDialogCode = new JCheckBoxMenuItem();
        showDialogCode.setText(res.getString("ShowFactoryDescription_Text"));
        // Switches the operations menu between item descriptions and dialog descriptions. Only the
        // Save item is enabled here; the other view settings are not pushed into ABSSettings.
        showDialogCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionShowDialogCode();
                viewSaveSettings.setEnabled(true);
            }
        });
        showToolbar = new JCheckBoxMenuItem();
        showToolbar.setText(res.getString("showToolbar_Text"));
        showToolbar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewShowToolbar();
            }
        });
        showFieldHelp = new JCheckBoxMenuItem();
        showFieldHelp.setText(res.getString("showFieldHelp_Text"));
        showFieldHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewShowFieldHelp();
            }
        });
        showCounter = new JCheckBoxMenuItem();
        showCounter.setText(res.getString("showCounter_Text"));
        showCounter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewShowCounter();
            }
        });
        showMemoryUsage = new JCheckBoxMenuItem();
        showMemoryUsage.setText(res.getString("showMemoryUsage_Text"));
        showMemoryUsage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewShowMemoryUsage();
            }
        });

        // Workstation settings dependencies
        ActionListener actionListenerWorkstationSettingsChanged = e -> actionViewSettingChanged();

        // workstation settings
        startAbssoluteMaximized = new JCheckBoxMenuItem();
        startAbssoluteMaximized.setText(res.getString("startAbssoluteMaximized"));
        // The four workstation options share a listener that only refreshes ABSSettings and
        // enables Save. Their values reach the server when the settings are saved.
        startAbssoluteMaximized.addActionListener(actionListenerWorkstationSettingsChanged);

        autoOpenLastUsedDialogUponStart = new JCheckBoxMenuItem();
        autoOpenLastUsedDialogUponStart.setText(res.getString("autoOpenLastUsedDialogUponStart"));
        autoOpenLastUsedDialogUponStart.addActionListener(actionListenerWorkstationSettingsChanged);

        confirmClosingAbssolute = new JCheckBoxMenuItem();
        confirmClosingAbssolute.setText(res.getString("confirmClosingAbssolute"));
        confirmClosingAbssolute.addActionListener(actionListenerWorkstationSettingsChanged);

        autoCloseReportSelection = new JCheckBoxMenuItem();
        autoCloseReportSelection.setText(res.getString("autoCloseReportSelection"));
        autoCloseReportSelection.addActionListener(aev -> actionViewSettingChanged());

        menuSideBarMenu.add(showSideBar);
        showBigIcons = new JRadioButtonMenuItem();
        showBigIcons.setText(res.getString("showBigIcons_Text"));
        showBigIcons.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewShowBigIcons();
            }
        });
        showSmallIcons1line = new JRadioButtonMenuItem();
        showSmallIcons1line.setText(res.getString("showSmallIcons1line_Text"));
        showSmallIcons1line.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
                menu.interfaceControler.viewShowSmallIcons1line();
            }
        });
        // The groups keep big and small icons mutually exclusive, and automatic and manual sidebar
        // opening mutually exclusive.
        ButtonGroup groupIcons = new ButtonGroup();
        groupIcons.add(showBigIcons);
        groupIcons.add(showSmallIcons1line);
        autoOpenSidebar = new JRadioButtonMenuItem();
        autoOpenSidebar.setText(res.getString("autoOpenSidebar_Text"));
        autoOpenSidebar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
            }
        });
        manualOpenSidebar = new JRadioButtonMenuItem();
        manualOpenSidebar.setText(res.getString("manualOpenSidebar_Text"));
        manualOpenSidebar.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                actionViewSettingChanged();
            }
        });
        ButtonGroup groupOpenSidebar = new ButtonGroup();
        groupOpenSidebar.add(autoOpenSidebar);
        groupOpenSidebar.add(manualOpenSidebar);

        menuSideBarMenu.add(showDialogCode);

        // Reads the stored view file into the items created above, and the workstation flags are
        // then copied onto their checkboxes.
        restoreViewSettings();

        mapWorkstationSettingsOnMenu();

        viewSaveSettings = new JMenuItem();
        viewSaveSettings.setText(res.getString("viewSaveSettings_Text"));
        // Save stays disabled until a view setting changes and is disabled again after saving.
        viewSaveSettings.setEnabled(false);
        viewSaveSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.viewSave();
            }
        });
        viewRefreshGrid = new JMenuItem();
        // F5 appears only in the text; no accelerator is set on this item.
        viewRefreshGrid.setText(res.getString("menuRefreshGrid") + " F5");
        viewRefreshGrid.setEnabled(true);
        viewRefreshGrid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.viewRefreshGrid();
            }
        });
        viewUserInstruction = new JMenuItem();
        viewUserInstruction.setText(res.getString("viewUserInstruction_Text"));
        // Disabled until enableUserInstruction turns it on.
        viewUserInstruction.setEnabled(false);
        viewUserInstruction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
        viewUserInstruction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.viewUserInstruction();
            }
        });

        menuView.add(menuSideBarMenu);
        menuView.add(showAsGrid);
        menuView.add(showToolbar);
        menuView.add(showFieldHelp);
        menuView.add(showCounter);
        menuView.add(showMemoryUsage);
        menuView.addSeparator();
        menuView.add(startAbssoluteMaximized);
        menuView.add(autoOpenLastUsedDialogUponStart);
        menuView.add(confirmClosingAbssolute);
        menuView.add(autoCloseReportSelection);
        menuView.addSeparator();
        menuView.add(viewRefreshGrid);
        menuView.addSeparator();
        menuView.add(viewSaveSettings);
        menuView.addSeparator();
        menuView.add(viewUserInstruction);

        // Hilfe menu
        menuHelp = new JMenu();
        setABSMnemonic(menuHelp, res.getString("Mnemonic_Help"));
        menuHelp.setText(res.getString("menuHelp_Text"));
        generalHelp = new JMenuItem();
        generalHelp.setText(res.getString("generalHelp_Text"));
        // F1 opens the general help and Ctrl+F1 the context help.
        generalHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        generalHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.helpGeneral();
            }
        });
        generalHelp.addMenuKeyListener(new MenuKeyListener() {

            public void menuKeyTyped(MenuKeyEvent e) {
            }

            public void menuKeyPressed(MenuKeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionEnterOnHelp();
                    e.consume();
                }
            }

            public void menuKeyReleased(MenuKeyEvent e) {
            }
        });

        contextHelp = new JMenuItem();
        contextHelp.setText(res.getString("contextHelp_Text"));
        contextHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK));
        contextHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.helpContext();
            }
        });
        systemInformationHelp = new JMenuItem();
        systemInformationHelp.setText(res.getString("systemInformationHelp_Text"));
        systemInformationHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.helpSystemInformation();
            }
        });
        absHomePageHelp = new JMenuItem();
        absHomePageHelp.setText(res.getString("absHomePageHelp_Text1"));
        absHomePageHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.helpABSHomePage();
            }
        });
        // license information
        licenseInfoHelp = new JMenuItem();
        licenseInfoHelp.setText(res.getString("menuLicenseInformation"));
        licenseInfoHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.helpLicenseInfo();
            }
        });
        aboutABSHelp = new JMenuItem();
        aboutABSHelp.setText(res.getString("aboutABSHelp_Text"));
        aboutABSHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.helpAboutABS();
            }
        });
        diagnosticsHelp = new JMenuItem();
        diagnosticsHelp.setText(res.getString("diagnostics_Text"));
        diagnosticsHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                menu.interfaceControler.helpDiagnostics();
            }
        });
        menuHelp.add(generalHelp);
        menuHelp.add(contextHelp);
        menuHelp.add(absHomePageHelp);
        menuHelp.add(systemInformationHelp);
        menuHelp.add(licenseInfoHelp);
        menuHelp.add(aboutABSHelp);
        menuHelp.add(diagnosticsHelp);

        // build the menu bar
        add(menuFile);
        // Top-level order: File, workspot when there is more than one menu, operations, business
        // unit when more than one unit exists, plant departments, contact manager, service
        // charges, view, wizard, then help. Later insertions use index 1 for the workspot menu and
        // positions counted from the end, so this order must be kept.
        if(menus.size() > 1) {
            add(menuWorkspot);
        }
        add(menuOperations);
        if(buCount > 1) {
            add(menuBU);
        }
        // The department menu was built in every case, but it is shown only with the BATCHJOB
        // module and at least one department.
        if (hasBatchJob && menuPD != null) {
            add(menuPD);
        }
        if (hasContactManager) {
            // Besides the module, the user group is loaded again from the server and must have the
            // contact manager active.
            UserGroup ug = (UserGroup) ProxyAppServer.getInstance().getApplicationAccessMgr().
                    genericLoad(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID(), UserGroup.class);
            if (ug.isContactManagerActive())
                add(menuContactManager);
        }
        if (hasVariableServices) {
            add(menuVariableServices);
        }
        add(menuView);
        boolean hasWorkflows = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WORKFLOWS");
        if (hasWorkflows) {
            // loadWizardToolbar returns null when the business unit has no workflows, leaving the
            // bar without a wizard menu.
            menuWizard = loadWizardToolbar(ABSSettings.getCurrentBusinessUnit().getID());
            if (menuWizard != null) {
                add(menuWizard);
            }
        }
        
        add(menuHelp);

        // The stored dialog-code choice is applied only after the bar is complete, because
        // actionShowDialogCode rebuilds the operations menu and re-inserts the workspot menu at
        // index 1.
        if (bloadShowDislogCode) {
            actionShowDialogCode();
        }
        // Runs last because the dashboard menu is inserted at a position counted from the end of
        // the bar.
        loadDashBoard();
    } // jbInit

    /**
     * Fills the language menu with the given languages.
     *
     * @param languages
     */
    private void populateLanguageMenu(ArrayList<Language> languages) {
        // The language items are not put in a ButtonGroup. The item whose ID matches the user's
        // language starts selected, and actionLanguageChanged deselects the others itself.
        Language userLanguage = this.user.getLanguage();
        long languageID = userLanguage.getID();
        // Set items menu for language to menu languageMenu
        int nr = languages.size();
        for (int i = 0; i < nr;i++) {
            final Language lan = languages.get(i);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem();
            item.setText(lan.getDescription());
            if (lan.getID() == languageID) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionLanguageChanged(lan);
                }
            });
            // Enter on a language item runs actionEnterLanguage, which closes the language and
            // File menus and then clicks the armed item.
            item.addMenuKeyListener(new MenuKeyListener() {
                public void menuKeyTyped(MenuKeyEvent e) {
                }
                public void menuKeyPressed(MenuKeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        actionEnterLanguage();
                        e.consume();
                    }
                }
                public void menuKeyReleased(MenuKeyEvent e) {
                }
            });
            languageMenu.add(item);
        }
    }

    /**
     * Setzt den Oberflächenmanager so dass das Action Listener der
     * Menuelemente die entsprechendeMethoden auf diesen aufrufen koennen
     *
     * @param ic
     */
    public void setInterfaceControler(PullDownMenuIC ic) {
        interfaceControler = ic;
    }

    /**
     * Restores the view items from a serialized ArrayList of Booleans. Its indices are 0 sidebar,
     * 1 big icons, 2 grid, 3 toolbar text, 4 field help, 5 counter, 6 small icons, 7 auto-open, 8
     * dialog code, 9 memory usage and 10 animation, the layout storeViewSettings writes. Shorter
     * lists are accepted, and the missing trailing entries fall back as described below.
     */
    protected void restoreViewSettings() {
        ArrayList<Boolean> settingsList = new ArrayList<>();
        FileInputStream f;
        try {
            // A missing file means nothing has been saved yet, so applyDefaultViewSettings fills
            // every item.
            f = new FileInputStream(path + "PullDownMenu_ViewSettings");
        } catch (FileNotFoundException ex) {
            // No settings defined up to now - use defaults
            applyDefaultViewSettings();
            return;
        }
        ObjectInputStream s;
        try {
            // An empty or unreadable file fails here; defaults are applied and the already opened
            // file is closed.
            s = new ObjectInputStream(f);
        } catch (Exception ex) {
            applyDefaultViewSettings();
            try {
                f.close();
            } catch (Exception e) {
            }
            return;
        }
        // readObject fails on content that is not a serialized object. Defaults are then applied,
        // and the finally block still closes both streams.
        try {
            settingsList = (ArrayList<Boolean>) s.readObject();
        } catch (Exception ex) {
            applyDefaultViewSettings();
            return;
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
            try {
                f.close();
            } catch (Exception e) {
            }
        }
        // Animation follows index 10 when present and defaults to on for lists of ten or fewer
        // entries. The icon and open radio items are enabled only while the sidebar is shown.
        if (settingsList.get(0)) {
            showSideBar.setSelected(true);
            ABSSettings.setShowSidebar(true);
            if (animatedSideBar != null) {
                if (settingsList.size() > 10) {
                    if (settingsList.get(10)) {
                        animatedSideBar.setSelected(true);
                        ABSSettings.setAnimatedSideBar(true);
                    } else {
                        animatedSideBar.setSelected(false);
                        ABSSettings.setAnimatedSideBar(false);
                    }
                } else {
                    animatedSideBar.setSelected(true);
                    ABSSettings.setAnimatedSideBar(true);
                }
            } else {
                ABSSettings.setAnimatedSideBar(true);
            }
            showBigIcons.setEnabled(true);
            showSmallIcons1line.setEnabled(true);
            autoOpenSidebar.setEnabled(true);
            manualOpenSidebar.setEnabled(true);
        } else {
            showSideBar.setSelected(false);
            ABSSettings.setShowSidebar(false);
            if (animatedSideBar != null) {
                animatedSideBar.setSelected(false);
                ABSSettings.setAnimatedSideBar(false);
            }
            showBigIcons.setEnabled(false);
            showSmallIcons1line.setEnabled(false);
            autoOpenSidebar.setEnabled(false);
            manualOpenSidebar.setEnabled(false);
        }
        if (settingsList.get(1)) {
            showBigIcons.setSelected(true);
            ABSSettings.setShowBigIcons(true);
        } else {
            showBigIcons.setSelected(false);
            ABSSettings.setShowBigIcons(false);
        }
        if (settingsList.get(2)) {
            showAsGrid.setSelected(true);
            ABSSettings.setShowAsGrid(true);
        } else {
            showAsGrid.setSelected(false);
            ABSSettings.setShowAsGrid(false);
        }
        if (settingsList.get(3)) {
            showToolbar.setSelected(true);
            ABSSettings.setShowToolbarText(true);
        } else {
            showToolbar.setSelected(false);
            ABSSettings.setShowToolbarText(false);
        }
        if (settingsList.get(4)) {
            showFieldHelp.setSelected(true);
            ABSSettings.setShowFieldHelp(true);
        } else {
            showFieldHelp.setSelected(false);
            ABSSettings.setShowFieldHelp(false);
        }
        // A list with fewer than six entries turns the counter on and stops here. Dialog code and
        // memory usage then keep their initial state, and resetOldSettingsForNewLook is not
        // called.
        if (settingsList.size() < 6) {
            showCounter.setSelected(true);
            ABSSettings.setShowCounter(true);
            return;
        } else {
            if (settingsList.get(5)) {
                showCounter.setSelected(true);
                ABSSettings.setShowCounter(true);
            } else {
                showCounter.setSelected(false);
                ABSSettings.setShowCounter(false);
            }
            // With exactly six entries the method also stops here, leaving the small-icon and
            // open-mode items as they were.
            if (settingsList.size() < 7) {
                if (showBigIcons.isSelected()) {
                    settingsList.add(false);
                    settingsList.add(false);
                } else {
                    settingsList.add(false);
                    settingsList.add(true);
                }
                return;
            } else {
                if (settingsList.get(6)) {
                    showSmallIcons1line.setSelected(true);
                    ABSSettings.setShowSmallIcons1line(true);
                } else {
                    showSmallIcons1line.setSelected(false);
                    ABSSettings.setShowSmallIcons1line(false);
                }

                // Auto-open is honoured only when index 7 is a Boolean true; any other value
                // selects manual opening.
                if (settingsList.get(7).getClass() == Boolean.class && settingsList.get(7)) {
                    autoOpenSidebar.setSelected(true);
                    ABSSettings.setAutoOpenSidebar(true);
                } else {
                    manualOpenSidebar.setSelected(true);
                    ABSSettings.setAutoOpenSidebar(false);
                }
            }
        }
        // Records whether index 8 was present, so that jbInit applies the dialog-code mode
        // afterwards.
        bloadShowDislogCode = false;
        if (settingsList.size() > 8 && settingsList.get(8).getClass() == Boolean.class) {
            bloadShowDislogCode = true;
            if (settingsList.get(8)) {
                showDialogCode.setSelected(true);
                ABSSettings.setShowDialogCode(true);
            } else {
                showDialogCode.setSelected(false);
                ABSSettings.setShowDialogCode(false);
            }
        }

        // Index 9 turns memory usage on only when it is a Boolean true; any other value turns it
        // off.
        if (settingsList.size() > 9) {
            Object val = settingsList.get(9);
            if(val instanceof Boolean) {
                if ((boolean) val) {
                    showMemoryUsage.setSelected(true);
                    updateMemoryUsage(true);
                } else {
                    showMemoryUsage.setSelected(false);
                    updateMemoryUsage(false);
                }
            } else {
                showMemoryUsage.setSelected(false);
                updateMemoryUsage(false);
            }
        }
        // Applied after reading, so the stored animation, big-icon and auto-open values are
        // replaced by the fixed sidebar look.
        resetOldSettingsForNewLook();
    }

    /**
     * Defaults are sidebar with animation, big icons, manual opening, no grid, toolbar text, field
     * help and counter on, with dialog code and memory usage off. bloadShowDislogCode stays false,
     * so jbInit does not apply dialog code afterwards.
     */
    private void applyDefaultViewSettings() {
        showSideBar.setSelected(true);
        ABSSettings.setShowSidebar(true);
        if (animatedSideBar != null) {
            animatedSideBar.setSelected(true);
        }
        ABSSettings.setAnimatedSideBar(true);
        showBigIcons.setSelected(true);
        ABSSettings.setShowBigIcons(true);
        manualOpenSidebar.setSelected(true);
        ABSSettings.setAutoOpenSidebar(false);
        showAsGrid.setSelected(false);
        ABSSettings.setShowAsGrid(false);
        showToolbar.setSelected(true);
        ABSSettings.setShowToolbarText(true);
        showFieldHelp.setSelected(true);
        ABSSettings.setShowFieldHelp(true);
        showCounter.setSelected(true);
        ABSSettings.setShowCounter(true);
        ABSSettings.setShowDialogCode(false);
        showMemoryUsage.setSelected(false);
        updateMemoryUsage(false);
    }

    /**
     * Copies the four workstation flags from ABSSettings onto their checkboxes;
     * mapMenuOnWorkstationSettings copies them back in the other direction.
     */
    private void mapWorkstationSettingsOnMenu() {
        Workstation w = ABSSettings.getWorkstationSettings();
        startAbssoluteMaximized.setSelected(w.isStartClientMaximized());
        autoOpenLastUsedDialogUponStart.setSelected(w.isPreferenceOpenLastUsed());
        confirmClosingAbssolute.setSelected(w.isConfirmClosingClient());
        autoCloseReportSelection.setSelected(w.isAutoCloseReportScr());
    }

    private void mapMenuOnWorkstationSettings() {
        ABSSettings.getWorkstationSettings().setStartClientMaximized(startAbssoluteMaximized.isSelected());
        ABSSettings.getWorkstationSettings().setPreferenceOpenLastUsed(autoOpenLastUsedDialogUponStart.isSelected());
        ABSSettings.getWorkstationSettings().setConfirmClosingClient(confirmClosingAbssolute.isSelected());
        ABSSettings.getWorkstationSettings().setAutoCloseReportScr(autoCloseReportSelection.isSelected());
    }

    /**
     * The server is updated first. The local Workstation object takes the new flags only when that
     * call succeeds, and an error is reported through ExceptionHandler.handle.
     */
    private void saveWorkstationSettingsInDB() {
        try {
            ProxyAppServer.getInstance().getApplicationAccessMgr().updateWorkstationMenuSettings(ABSSettings.getWorkstationSettings().getID(), startAbssoluteMaximized.isSelected(), autoOpenLastUsedDialogUponStart.isSelected(), confirmClosingAbssolute.isSelected(), autoCloseReportSelection.isSelected());
            mapMenuOnWorkstationSettings();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Writes the view items in the index order restoreViewSettings reads: ten entries, plus the
     * animation entry at index 10 when animatedSideBar exists.
     */
    protected void storeViewSettings() {
        ArrayList<Boolean> settingsList = new ArrayList<>(11);

        if (showSideBar.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (showBigIcons.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (showAsGrid.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (showToolbar.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (showFieldHelp.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (showCounter.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (showSmallIcons1line.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (autoOpenSidebar.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (showDialogCode.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if(showMemoryUsage.isSelected()) {
            settingsList.add(true);
        } else {
            settingsList.add(false);
        }
        if (animatedSideBar != null) {
            if (animatedSideBar.isSelected()) {
                settingsList.add(true);
            } else {
                settingsList.add(false);
            }
        }
        // A write error is reported. Both streams are closed in finally, and each close failure is
        // ignored so that the other close still runs.
        FileOutputStream f = null;
        ObjectOutputStream s = null;
        try {
            f = new FileOutputStream(path + "PullDownMenu_ViewSettings");
            s = new ObjectOutputStream(f);
            s.writeObject(settingsList);
        } catch (IOException ex) {
            ExceptionHandler.handle(ex);
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
            }
            try {
                if (f != null) {
                    f.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the local file, then the workstation flags on the server, then disables Save until the
     * next change.
     */
    public void actionSaveViewSettings() {
        storeViewSettings();
        saveWorkstationSettingsInDB();
        viewSaveSettings.setEnabled(false);
    }

    /**
     * Pushes the state of every view item into ABSSettings and enables the sidebar-dependent radio
     * items only while the sidebar is shown. It then enables Save. resetOldSettingsForNewLook runs
     * last, so the big-icon, animation and auto-open values set here are replaced.
     */
    public void actionViewSettingChanged() {
        if (showSideBar.isSelected()) {
            ABSSettings.setShowSidebar(true);
            if (animatedSideBar != null) {
                ABSSettings.setAnimatedSideBar(animatedSideBar.isSelected());
            } else {
                ABSSettings.setAnimatedSideBar(true);
            }
            showBigIcons.setEnabled(true);
            showSmallIcons1line.setEnabled(true);
            autoOpenSidebar.setEnabled(true);
            manualOpenSidebar.setEnabled(true);
        } else {
            ABSSettings.setShowSidebar(false);
            if (animatedSideBar != null) {
                ABSSettings.setAnimatedSideBar(false);
            }
            showBigIcons.setEnabled(false);
            showSmallIcons1line.setEnabled(false);
            autoOpenSidebar.setEnabled(false);
            manualOpenSidebar.setEnabled(false);
        }
        ABSSettings.setShowBigIcons(showBigIcons.isSelected());
        ABSSettings.setShowSmallIcons1line(showSmallIcons1line.isSelected());
        ABSSettings.setAutoOpenSidebar(autoOpenSidebar.isSelected());
        ABSSettings.setShowAsGrid(showAsGrid.isSelected());
        ABSSettings.setShowToolbarText(showToolbar.isSelected());
        ABSSettings.setShowFieldHelp(showFieldHelp.isSelected());
        ABSSettings.setShowCounter(showCounter.isSelected());
        ABSSettings.setShowDialogCode(showDialogCode.isSelected());
        updateMemoryUsage(showMemoryUsage.isSelected());
        // Of the four workstation flags, only report auto-close is copied into the Workstation
        // object at once; the others are copied when a save succeeds.
        ABSSettings.getWorkstationSettings().setAutoCloseReportScr(autoCloseReportSelection.isSelected());                

        viewSaveSettings.setEnabled(true);
        resetOldSettingsForNewLook();
    }

    /**
     * The flag is stored first. Any exception from refreshing the main frame's timer is ignored,
     * so a failed refresh does not stop the caller.
     */
    private void updateMemoryUsage(boolean enable) {
        ABSSettings.setShowMemoryUsage(enable);
        try {
            MainFrame.getInstance().refreshMemoryUsageTimer();
        } catch (Exception e) {}
    }

    /**
     * Shows the manual information for the current customer through whichever current field is a
     * customer field. When both the search field and the redisplay field are customer fields, both
     * show it.
     */
    public void actionUserInstructions() {
        JABSSearchField searchField = ABSSettings.getCurrentSearchField();
        if (searchField instanceof JABSCustomerSearchField)
            ((JABSCustomerSearchField) searchField).showManualInfo(ABSSettings.getCurrentCustomer(), true);

        JABSRedisplayField redisplayField = ABSSettings.getCurrentRedisplayField();
        if (redisplayField instanceof JABSRedisplayCustomer)
            ((JABSRedisplayCustomer) redisplayField).showManualInfo(ABSSettings.getCurrentCustomer());
    }

    public boolean isHelpFieldActivated() {
        if (showFieldHelp.isSelected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the right panel and closes external dialogs first. When ticked, the operations menu
     * is rebuilt with dialog descriptions, which setMenuGroupsAndItems writes into each item's
     * first description. When unticked, reloadMenu fetches the tree again, because those loaded
     * descriptions were overwritten. The controller then refreshes texts through
     * fileLanguage_action.
     */
    public void actionShowDialogCode() {
        if (interfaceControler != null) {
            interfaceControler.emptyRightPanel();
            interfaceControler.closeExternalDialogs();
        }
        if (showDialogCode.isSelected()) {
            shownNotFilledDescription = false;
            setMenuGroupsAndItems(false);
            if(menus.size() > 1) {
                // Adding a component that is already in the bar moves it, so the workspot menu
                // ends at index 1 without a duplicate.
                add(menuWorkspot, 1); // add only if more as 1 menu exists
            } else {
                remove(menuWorkspot); // remove if 1 menu exists
            }
            // false skips a second rebuild of the operations menu, which was built just above.
            actionWorkspotChanged(defaultMenu, false);
        } else {
            reloadMenu();
        }
        if (interfaceControler != null) {
            interfaceControler.fileLanguage_action();
        }
    }

    /**
     * Builds one item per workflow for the business unit and the user group, and returns null for
     * an empty list so callers add no menu. An item's text is its description in the current
     * language, or its code when that description is missing.
     */
    public JMenu loadWizardToolbar(long buID) throws Exception {
        JMenu menuW = new JMenu();
        setABSMnemonic(menuW, res.getString("Mnemonic_Wizard"));
        menuW.setText(res.getString("menuWizard_Text"));
        ArrayList<Workflow> workflows = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllWorkflowsForToolbar(buID, user.getUserGroup().getID());
        if (ABSUtil.isEmpty(workflows)) {
            return null;
        }
        for (Workflow w : workflows) {
            JMenuItem menuItem = new JMenuItem();
            DescriptionObject descObj = w.getDescription(ABSSettings.getCurrentLanguage());
            menuItem.setText(descObj != null ? descObj.getDescription() : w.getCode());
            menuItem.addActionListener(ev -> showWizardLeftMenu(w));
            menuW.add(menuItem);
        }
        return menuW;
    }

    /**
     * The workflow is loaded again with its steps; without steps an error is shown and nothing
     * changes. Otherwise it becomes the main frame's side bar wizard workflow, the wizard side bar
     * is opened and the wizard menu is disabled.
     */
    public void showWizardLeftMenu(Workflow workflow) {
        try {
            workflow = ProxyAppServer.getInstance().getApplicationAccessMgr().getWorkflowForWizardMenu(workflow.getID());
            if (ABSUtil.isEmpty(workflow.getWorkflowSteps())) {
                JOptionPane.showMessageDialog(MainFrame.getInstance(), res.getString("msgWorkflowHasActiveNoSteps"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            MainFrame.getInstance().setSideBarWizardCurrentWorkflow(workflow); // add workflow to OpenWizard buy hotkey
            if (interfaceControler != null) {
                interfaceControler.showSideBarWizard(true); // open SideBarWizard
            }
            enableWorkflowToolbar(false);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Bearbeitet Aenderung der Sprache
     */
    public void actionLanguageChanged(Language lan) {
        try {
            // Compared before anything changes. Choosing the language already in use skips the
            // dialog-code reset and the menu reload, but the texts are still refreshed.
            boolean languageChanged = !ABSSettings.getCurrentLanguageForMenu().equals(lan);
            if (languageChanged) {
                showDialogCode.setSelected(false);
            }
            // The language items have no ButtonGroup, so each item whose text differs from the
            // chosen description is deselected here.
            int nr = languageMenu.getItemCount();
            String text = lan.getDescription();
            for (int i = 0; i < nr; i++) {
                JRadioButtonMenuItem item = (JRadioButtonMenuItem) languageMenu.getItem(i);
                if (!item.getText().equals(text)) {
                    item.setSelected(false);
                }
            }
            ABSSettings.setCurrentLanguageForMenu(lan);
            ProxyAppServer.getInstance().setCurrentLanguage(ABSSettings.getCurrentLanguage());
            // interfaceControler is used here without a null check; an exception from any of these
            // steps is handled in the catch below.
            interfaceControler.emptyRightPanel();
            interfaceControler.closeExternalDialogs();
            // The default locale and the bundle are replaced before reloadMenu, so the rebuilt
            // menus use the new language.
            Locale.setDefault(lan.getLocale());
            res = ABSResourceBundle.getBundle("JABSMenuBar_Res");
            if (languageChanged)
                reloadMenu();
            interfaceControler.fileLanguage_action();
            interfaceControler.refreshSideBarForNewLook();
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotChangeLanguage"));

                // On failure, this loop reselects the item of the current language.
                int nr = languageMenu.getItemCount();
                String text = ABSSettings.getCurrentLanguageForMenu().getDescription();
                for (int i = 0; i < nr; i++) {
                    JRadioButtonMenuItem item = (JRadioButtonMenuItem) languageMenu.getItem(i);
                    if (item.getText().equals(text)) {
                        item.setSelected(true);
                    }
                }
            }
    }

    /**
     * Bearbeitet Aenderung der Arbeitsebene
     * 
     * @param menu
     */
    public void actionWorkspotChanged(Menu menu) {
        // Rebuilds the operations menu for the new workspot before the controller is notified.
        actionWorkspotChanged(menu, true);
    }

    public void actionWorkspotChanged(Menu menu, boolean callSetMenuGroupsAndItems) {
        defaultMenu = menu;
        // The description mode follows the dialog-code checkbox: dialog descriptions when ticked,
        // item descriptions otherwise.
        if (callSetMenuGroupsAndItems) {
            if (showDialogCode.isSelected()) {
                setMenuGroupsAndItems(false);
            } else {
                setMenuGroupsAndItems(true);
            }
        }
        
        // The controller switches the workspot, refreshes the sidebar and focuses the search side
        // field, in that order.
        if (interfaceControler != null) {
            interfaceControler.workspot_action(menu);
            interfaceControler.refreshSideBarForNewLook();
            interfaceControler.actionGetFocusOnSearchSideField();
        }
    }

    /**
     * Bearbeitet Auswahl eines Menuelements (fuehrt in entsprechende Datendialog)
     * 
     * @param menuItem
     */
    public void actionMenuItemChanged(MenuItem menuItem) {
        interfaceControler.menuItem_action(menuItem);
    }

    /**
     * Bearbeitet Auswahl des DashBoard.
     */
    protected void actionDashBoard() {
        interfaceControler.actionDashBoard();
    }

    /**
     * Opens the extended wearer search.
     */
    protected void actionExtendedWearerSearch() {
        interfaceControler.actionExtendedWearerSearch();
    }

    /**
     * Action fuer den Client Switchboard.
     */
    protected void actionClientDashBoard() {
        interfaceControler.actionClientDashBoard();
    }

    /**
     * Action fuer den Department Switchboard.
     */
    protected void actionDepartmentDashBoard() {
        interfaceControler.actionDepartmentDashBoard();
    }

        /**
     * Loads the DashBoard menu
     * 
     */

    public void loadDashBoard() {

        // Module checks for the current plant. A failing check is logged and leaves the field's
        // previous value, which is false before the first success.
        try {
            hasDashBoardModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DASHBOARD");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        // add Customer search if has bklbasis => KUNDENSUCHE
        try {
            hasBkl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLBASIS");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }

        // Any existing dashboard menu is removed first, so repeated calls from reloadMenu do not
        // add it twice. Without the module the bar then has no dashboard menu.
        if (menuDash != null) {
            remove(menuDash);
         }
         if (!hasDashBoardModule) {
            return;
         }
         // A new menu is created only when at least one dashboard flag of the user group is
         // positive. Each item below is tied to one flag, in the order that refresh relies on.
         if (user.getUserGroup().getDashboardClient() > 0
                 || user.getUserGroup().getDashboard() > 0 
                 || user.getUserGroup().getDashboardWearer() > 0
                 || user.getUserGroup().getDashboardDepartment() > 0
         ) {
            menuDash = new JMenu();
            menuDash.setText(res.getString("dashMenu"));
         }
         if (user.getUserGroup().getDashboard() > 0) {
            JMenuItem menuDashItem = new JMenuItem();
            menuDashItem.setText(res.getString("lblDashMenu"));
            menuDashItem.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/dashboard.gif"));
            menuDash.add(menuDashItem);
            // The mnemonic D is set only when the main dashboard item is present.
            setABSMnemonic(menuDash, "D");
            menuDashItem.addActionListener(new ActionListener() {

               public void actionPerformed(ActionEvent e) {
                  actionDashBoard();
               }
            });

            menuDashItem.addMenuKeyListener(new MenuKeyListener() {

               public void menuKeyTyped(MenuKeyEvent e) {
               }

               public void menuKeyPressed(MenuKeyEvent e) {
                  if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                     actionDashBoard();
                     e.consume();
                  }
               }

               public void menuKeyReleased(MenuKeyEvent e) {
               }
            });
         }
         // add customer search only if has bklbasis
         if (hasBkl && user.getUserGroup().getDashboardWearer() > 0) {
            JMenuItem menuExtendedWearerSearch = new JMenuItem();
            menuExtendedWearerSearch.setText(res.getString("lblExtendedWearerSearch"));
            menuExtendedWearerSearch.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/dashboard.gif"));
            menuDash.add(menuExtendedWearerSearch);
            menuExtendedWearerSearch.addActionListener(new ActionListener() {

               public void actionPerformed(ActionEvent e) {
                  actionExtendedWearerSearch();
               }
            });
            menuExtendedWearerSearch.addMenuKeyListener(new MenuKeyListener() {

               public void menuKeyTyped(MenuKeyEvent e) {
               }

               public void menuKeyPressed(MenuKeyEvent e) {
                  if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                     actionExtendedWearerSearch();
                     e.consume();
                  }
               }

               public void menuKeyReleased(MenuKeyEvent e) {
               }
            });
         }
         if (user.getUserGroup().getDashboardClient() > 0) {
            JMenuItem menuClientSwitchBoard = new JMenuItem();
            menuClientSwitchBoard.setText(res.getString("lblClientSwitchBoard"));
            menuClientSwitchBoard.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/dashboard.gif"));
            menuDash.add(menuClientSwitchBoard);
            menuClientSwitchBoard.addActionListener(new ActionListener() {

               public void actionPerformed(ActionEvent e) {
                  actionClientDashBoard();
               }
            });
            menuClientSwitchBoard.addMenuKeyListener(new MenuKeyListener() {

               public void menuKeyTyped(MenuKeyEvent e) {
               }

               public void menuKeyPressed(MenuKeyEvent e) {
                  if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                     actionClientDashBoard();
                     e.consume();
                  }
               }

               public void menuKeyReleased(MenuKeyEvent e) {
               }
            });
         }

         if (user.getUserGroup().getDashboardDepartment() > 0) {
            JMenuItem menuDepartmentSwitchBoard = new JMenuItem();
            menuDepartmentSwitchBoard.setText(res.getString("lblDepartmentSwitchBoard"));
            menuDepartmentSwitchBoard.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/dashboard.gif"));
            menuDash.add(menuDepartmentSwitchBoard);
            menuDepartmentSwitchBoard.addActionListener(new ActionListener() {

               public void actionPerformed(ActionEvent e) {
                  actionDepartmentDashBoard();
               }
            });
            menuDepartmentSwitchBoard.addMenuKeyListener(new MenuKeyListener() {

               public void menuKeyTyped(MenuKeyEvent e) {
               }

               public void menuKeyPressed(MenuKeyEvent e) {
                  if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                     actionDepartmentDashBoard();
                     e.consume();
                  }
               }

               public void menuKeyReleased(MenuKeyEvent e) {
               }
            });
         }
         if (hasDashBoardModule && (user.getUserGroup().getDashboard() > 0
                 || user.getUserGroup().getDashboardClient() > 0
                 || user.getUserGroup().getDashboardWearer() > 0
                 || user.getUserGroup().getDashboardDepartment() > 0
         )) {
            // The position is computed after the earlier removal. Example: File, Operations, View,
            // Help gives 4 - 2 = 2, so the dashboard goes between Operations and View. The menu is
            // not added when this index is 0 or less.
            int poz = getMenuCount() - 2;
            if (poz > 0) {
                 add(menuDash, poz);
            }
         }
    }


    /**
     * Bearbeitet Aenderung der Bunsuchsungeinheit
     * 
     * @param bu
     */
    public void actionBusinessUnitChanged(BusinessUnit bu) {
        // The wizard menu is rebuilt for the new unit before the switch can be refused below.
        try {
            // wizard toolbar recreation
            manageVisibilityForWizardMenuToolbar(bu);

            // When the controller cannot empty the right panel, the switch stops here, leaving
            // ABSSettings, the server and the last used unit unchanged.
            if (!interfaceControler.emptyRightPanel()) {
                return;
            }

            // compute before the current business unit is replaced
            boolean plantChanged = true;
            if (ABSSettings.getCurrentBusinessUnit() != null && ABSSettings.getCurrentBusinessUnit().getPlant() != null) {
                plantChanged = !ABSSettings.getCurrentBusinessUnit().getPlant().equals(bu.getPlant());
            }
            // The new unit goes to ABSSettings, lastBuID and the server together, so a later
            // refreshBusinessUnitMenu does not set it again.
            ABSSettings.setCurrentBusinessUnit(bu);
            lastBuID = bu.getID();
            ProxyAppServer.getInstance().setCurrentBusinessUnit(bu);
            // reload ErpSettings
            ErpSettings.getInstance().reloadSettings();
            // remember last used BU
            LastUserProperties.setLastUsedBU(bu.getID());

            interfaceControler.businessUnit_action();
            interfaceControler.closeExternalDialogs();
            // The menu tree, modules and departments depend on the plant, so they are reloaded
            // only when the plant changed. The export charset comes from the EXPORTCHARSET
            // setting, and -1 is passed when that setting cannot be read.
            if (plantChanged) {
                reloadMenu();
                int asciiCharset = -1;
                try {
                    asciiCharset = ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
                } catch (Exception e) {
                    asciiCharset = -1;
                }
                PrintingEngineManager.getInstance().setCharsetUsedForEcoding(ABSUtil.getCharsetForSystemSetting(asciiCharset));
                try {
                    PrintingEngineManager.getInstance().readSystemSettings();
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            interfaceControler.refreshSideBarForNewLook();
            ReturnToStockSettings.getInstance().reload();
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotChangeBU"));
        }
    }

    public void setABSMnemonic(JMenuItem menuItem, String mnemonic) {
        // Uses the first character of the string; an empty string throws
        // StringIndexOutOfBoundsException.
        menuItem.setMnemonic((mnemonic.charAt(0)));
}

    /**
     * Neuladen des MenuStructure (nach eine dynamische Anzahl der Menuitems) z.B. nach
     * einem Language Wechsel.
     */
    public void refresh() {
        // Re-reads every fixed text and mnemonic from the current bundle, then rebuilds the
        // workspot and operations menus from the menus list already loaded, without a server call.
        // setWorkspots clears defaultMenu, so the workspot falls back to the default-flagged or
        // first menu.
        setABSMnemonic(menuFile, res.getString("Mnemonic_File"));
        menuFile.setText(res.getString("menuFile_Text"));
        languageMenu.setText(res.getString("languageMenu_Text"));
        setABSMnemonic(languageMenu, res.getString("Mnemonic_Language"));
        printItem.setText(res.getString("printItem_Text"));
        setABSMnemonic(printItem, res.getString("Mnemonic_Print"));
        exportItem.setText(res.getString("exportItem_Text"));
        setABSMnemonic(exportItem, res.getString("Mnemonic_Export"));
        loginItem.setText(res.getString("loginItem_Text"));
        setABSMnemonic(loginItem, res.getString("Mnemonic_Login"));
        changePasswordItem.setText(res.getString("changePasswordItem_Text"));
        setABSMnemonic(changePasswordItem, res.getString("Mnemonic_ChangePassword"));
        exitItem.setText(res.getString("exitItem_Text"));        
        setABSMnemonic(exitItem, res.getString("Mnemonic_Exit"));
        setABSMnemonic(menuBU, res.getString("Mnemonic_BU"));
        menuBU.setText(res.getString("menuBU_Text"));
        setABSMnemonic(menuView, res.getString("Mnemonic_Preferences"));
        menuView.setText(res.getString("menuPreferences_Text"));
        menuSideBarMenu.setText(res.getString("menuSideBarMenu_Text"));
        showSideBar.setText(res.getString("showSideBar_Text"));
        if (animatedSideBar != null) {
            animatedSideBar.setText(res.getString("animatedSideBar_Text"));
        }
        showBigIcons.setText(res.getString("showBigIcons_Text"));
        showSmallIcons1line.setText(res.getString("showSmallIcons1line_Text"));
        showAsGrid.setText(res.getString("showAsGrid_Text"));
        showDialogCode.setText(res.getString("ShowFactoryDescription_Text"));
        showToolbar.setText(res.getString("showToolbar_Text"));
        showFieldHelp.setText(res.getString("showFieldHelp_Text"));
        showCounter.setText(res.getString("showCounter_Text"));
        showMemoryUsage.setText(res.getString("showMemoryUsage_Text"));
        startAbssoluteMaximized.setText(res.getString("startAbssoluteMaximized"));
        autoOpenLastUsedDialogUponStart.setText(res.getString("autoOpenLastUsedDialogUponStart"));
        autoCloseReportSelection.setText(res.getString("autoCloseReportSelection"));
        confirmClosingAbssolute.setText(res.getString("confirmClosingAbssolute"));
        autoOpenSidebar.setText(res.getString("autoOpenSidebar_Text"));
        manualOpenSidebar.setText(res.getString("manualOpenSidebar_Text"));
        viewRefreshGrid.setText(res.getString("menuRefreshGrid") + " F5");
        viewSaveSettings.setText(res.getString("viewSaveSettings_Text"));
        setABSMnemonic(menuHelp, res.getString("Mnemonic_Help"));
        menuHelp.setText(res.getString("menuHelp_Text"));
        generalHelp.setText(res.getString("generalHelp_Text"));
        contextHelp.setText(res.getString("contextHelp_Text"));
        absHomePageHelp.setText(res.getString("absHomePageHelp_Text1"));
        systemInformationHelp.setText(res.getString("systemInformationHelp_Text"));
        aboutABSHelp.setText(res.getString("aboutABSHelp_Text"));
        licenseInfoHelp.setText(res.getString("menuLicenseInformation"));
        diagnosticsHelp.setText(res.getString("diagnostics_Text"));
        if (hasContactManager) {
            menuContactManager.setText(res.getString("ContactManager"));
            // Item 0 is the only item of each of these two menus.
            menuContactManager.getItem(0).setText(res.getString("lblContactManager"));
        }
        if (hasVariableServices) {
            menuVariableServices.setText(res.getString("menuServiceCharges"));
            menuVariableServices.getItem(0).setText(res.getString("menuServiceCharges"));
        }
        if (hasDashBoardModule && menuDash != null) {
            menuDash.setText(res.getString("dashMenu"));
            // The index follows the same conditions and order that loadDashBoard used to add the
            // items, so each text lands on its own item. For example, with only the client and
            // department flags set, index 0 is client and index 1 is department.
            int i = 0;
            if (user.getUserGroup().getDashboard() > 0) {
                menuDash.getItem(i++).setText(res.getString("lblDashMenu"));
            }
            if (hasBkl && user.getUserGroup().getDashboardWearer() > 0) {
                menuDash.getItem(i++).setText(res.getString("lblExtendedWearerSearch"));
            }
            if (user.getUserGroup().getDashboardClient() > 0) {
                menuDash.getItem(i++).setText(res.getString("lblClientSwitchBoard"));
            }
            if (user.getUserGroup().getDashboardDepartment() > 0) {
                menuDash.getItem(i).setText(res.getString("lblDepartmentSwitchBoard"));
            }
        }
        setWorkspots();
        setMenuGroupsAndItems(true);
    }

    /**
     * Enter handler for the File menu: each listed item that is armed is disarmed, the File menu
     * is closed and the controller action runs directly.
     */
    public void actionEnterOnFile() {
        if (exportItem.isArmed()) {
            exportItem.setArmed(false);
            menuFile.setSelected(false);
            menuFile.setPopupMenuVisible(false);
            interfaceControler.fileExport_action();
        }
        if (printItem.isArmed()) {
            printItem.setArmed(false);
            menuFile.setSelected(false);
            menuFile.setPopupMenuVisible(false);
            interfaceControler.filePrint_action();
        }
        if (exitItem.isArmed()) {
            exitItem.setArmed(false);
            menuFile.setSelected(false);
            menuFile.setPopupMenuVisible(false);
            interfaceControler.fileExit_action();
        }
        if (loginItem.isArmed()) {
            loginItem.setArmed(false);
            menuFile.setSelected(false);
            menuFile.setPopupMenuVisible(false);
            interfaceControler.fileLogin_action();
        }
    }

    /**
     * Same pattern for the View menu; only the items listed here react to Enter through this
     * method.
     */
    public void actionEnterOnView() {
        if (showAsGrid.isArmed()) {
            showAsGrid.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewShowAsGrid();
        }
        if (showBigIcons.isArmed()) {
            showBigIcons.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewShowBigIcons();
        }
        if (showFieldHelp.isArmed()) {
            showFieldHelp.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewShowFieldHelp();
        }
        if (showCounter.isArmed()) {
            showCounter.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewShowCounter();
        }
        if (showMemoryUsage.isArmed()) {
            showMemoryUsage.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewShowMemoryUsage();
        }
        if (showSideBar.isArmed()) {
            showSideBar.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewShowSidebar();
        }
        if (animatedSideBar != null) {
            if (animatedSideBar.isArmed()) {
                animatedSideBar.setArmed(false);
                menuView.setSelected(false);
                menuView.setPopupMenuVisible(false);
                interfaceControler.viewAnimatedSidebar();
            }
        }
        if (showToolbar.isArmed()) {
            showToolbar.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewShowToolbar();
        }
        if (viewSaveSettings.isArmed()) {
            viewSaveSettings.setArmed(false);
            menuView.setSelected(false);
            menuView.setPopupMenuVisible(false);
            interfaceControler.viewSave();
        }
    }

    /**
     * Same pattern for the Help menu.
     */
    public void actionEnterOnHelp() {
        if (generalHelp.isArmed()) {
            generalHelp.setArmed(false);
            menuHelp.setSelected(false);
            menuHelp.setPopupMenuVisible(false);
            interfaceControler.helpGeneral();
        }
        if (contextHelp.isArmed()) {
            contextHelp.setArmed(false);
            menuHelp.setSelected(false);
            menuHelp.setPopupMenuVisible(false);
            interfaceControler.helpContext();
        }
        if (absHomePageHelp.isArmed()) {
            absHomePageHelp.setArmed(false);
            menuHelp.setSelected(false);
            menuHelp.setPopupMenuVisible(false);
            interfaceControler.helpABSHomePage();
        }
        if (systemInformationHelp.isArmed()) {
            systemInformationHelp.setArmed(false);
            menuHelp.setSelected(false);
            menuHelp.setPopupMenuVisible(false);
            interfaceControler.helpSystemInformation();
        }
        if (aboutABSHelp.isArmed()) {
            aboutABSHelp.setArmed(false);
            menuHelp.setSelected(false);
            menuHelp.setPopupMenuVisible(false);
            interfaceControler.helpAboutABS();
        }
    }

    /**
     * Used for group submenus of the operations menu. The first armed item is disarmed, and its
     * submenu and the operations menu are closed. doClick then fires the item's ActionListener,
     * the same path as a mouse click.
     */
    public void actionEnterOnMenu(JMenu menu) {
        int nrItems = menu.getItemCount();
        for (int i = 0; i < nrItems; i++) {
            JMenuItem mi = menu.getItem(i);
            if (mi != null && mi.isArmed()) {
                mi.setArmed(false);
                menu.setSelected(false);
                menu.setPopupMenuVisible(false);
                menuOperations.setSelected(false);
                menuOperations.setPopupMenuVisible(false);
                mi.doClick();
                return;
            }
        }
    }

    /**
     * The language menu is a submenu of File, so both popups are closed before the armed item is
     * clicked.
     */
    public void actionEnterLanguage() {
        int nrItems = languageMenu.getItemCount();
        for (int i = 0; i < nrItems; i++) {
            JMenuItem item = languageMenu.getItem(i);
            if (item.isArmed()) {
                item.setArmed(false);
                languageMenu.setSelected(false);
                languageMenu.setPopupMenuVisible(false);
                menuFile.setSelected(false);
                menuFile.setPopupMenuVisible(false);
                item.doClick();
                return;
            }
        }
    }

    /**
     * Clicks the armed workspot item after closing the menu, which runs actionWorkspotChanged
     * through the item's listener.
     */
    public void actionEnterWorkspot() {
        int nrItems = menuWorkspot.getItemCount();
        for (int i = 0; i < nrItems; i++) {
            JMenuItem item = menuWorkspot.getItem(i);
            if (item.isArmed()) {
                item.setArmed(false);
                menuWorkspot.setSelected(false);
                menuWorkspot.setPopupMenuVisible(false);
                item.doClick();
                return;
            }
        }
    }

    /**
     * Clicks the armed business unit entry after closing the menu; for a radio item its listener
     * runs actionBUSelected, and for the last entry it opens the dialog.
     */
    public void actionEnterBU() {
        int nrItems = menuBU.getItemCount();
        for (int i = 0; i < nrItems; i++) {
            JMenuItem item = menuBU.getItem(i);
            if (item.isArmed()) {
                item.setArmed(false);
                menuBU.setSelected(false);
                menuBU.setPopupMenuVisible(false);
                item.doClick();
                return;
            }
        }
    }

    /**
     * @param menuItemDescription true if menuItemDescription1 else dialogDescription
     */
    private void setMenuGroupsAndItems(boolean menuItemDescription) {
        // Rebuilds the operations menu from defaultMenu's groups. With false, each item shows its
        // dialog description, which is also written into the item's first description object. A
        // workspot without groups leaves an empty menu, shows a warning and gets no search
        // entries.
        String desc = null;
        int mnemonicIndex = 0;
        // Menu-Operations
        setABSMnemonic(menuOperations, res.getString("Mnemonic_Menu"));
        menuOperations.setText(res.getString("menuOperations_Text"));
        menuOperations.removeAll(); // lösche alle Einträge des Menus
        menugroups = defaultMenu.getMenuGroups();

        int nr = menugroups.size();
        if (nr == 0) {
            menuItemsList =  new ArrayList<MenuItem>();
            JOptionPane.showMessageDialog(this, res.getString("msgMenugroups_per"), res
                    .getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        for (int i = 0; i < nr; i++) {
            final MenuGroup menuGroup = menugroups.get(i);
            menuItemsList = menuGroup.getMenuItems();
            int contor = menuItemsList.size();
            // Groups with more than 20 items get a ScrollableMenu; for example, 21 items show five
            // at a time, while 20 items use a plain JMenu.
            final JMenu menuItem = contor <= 20 ? new JMenu() : new ScrollableMenu("");
            try {
                desc = menuGroup.getFirstDescription().getDescription();
                mnemonicIndex = desc.indexOf("&");
                // An '&' in a description marks the next character as the mnemonic, and the '&' is
                // removed from the text. For "&Orders" the mnemonic is 'O' and the text is
                // "Orders". When '&' is the last character, it stays in the text and no mnemonic
                // is set.
                if (mnemonicIndex >= 0 && desc.length() > (mnemonicIndex + 1)) {
                    menuItem.setMnemonic(desc.charAt(mnemonicIndex + 1));
                    desc = desc.substring(0, mnemonicIndex) + desc.substring(mnemonicIndex + 1);
                }
                menuItem.setText(desc);
            } catch (NullPointerException e) {
                // A missing description object or text ends up here. The entry gets placeholder
                // text, and the error dialog appears once per rebuild.
                if (!shownNotFilledDescription) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMenugroups"), res
                            .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    shownNotFilledDescription = true;
                }
                menuItem.setText("????????");
            }
            DescriptionObject dobj = null;
            for (int j = 0; j < contor; j++) {
                final MenuItem mi = menuItemsList.get(j);
                // Local variable, separate from the menuElem field that holds the search entry
                // below.
                JMenuItem menuElem = new JMenuItem();
                try {
                    if(menuItemDescription) {
                        desc = mi.getFirstDescription().getDescription();
                    } else {
                        desc = mi.getDialogs().getDescription();
                        dobj = mi.getFirstDescription();
                        dobj.setDescription(desc);
                    }
                    mnemonicIndex = desc.indexOf("&");
                    if (mnemonicIndex >= 0 && desc.length() > (mnemonicIndex + 1)) {
                        menuElem.setMnemonic(desc.charAt(mnemonicIndex + 1));
                        desc = desc.substring(0, mnemonicIndex) + desc.substring(mnemonicIndex + 1);
                    }
                    menuElem.setText(desc);
                } catch (NullPointerException e) {
                    if (!shownNotFilledDescription) {
                        JOptionPane.showMessageDialog(this, res.getString("msgMenuitems"), res
                                .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        shownNotFilledDescription = true;
                    }
                    menuElem.setText("????????");
                }
                menuItem.add(menuElem);
                menuElem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        actionMenuItemChanged(mi);
                    }
                });
                // Enter is handed to actionEnterOnMenu for this group, which closes the menus and
                // clicks the armed item.
                menuElem.addMenuKeyListener(new MenuKeyListener() {

                    public void menuKeyTyped(MenuKeyEvent e) {
                    }

                    public void menuKeyPressed(MenuKeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            actionEnterOnMenu(menuItem);
                            e.consume();
                        }
                    }

                    public void menuKeyReleased(MenuKeyEvent e) {
                    }
                });
            }

            menuOperations.add(menuItem);
        }
        menuOperations.addSeparator();
        // The search entry sits at the end of the operations menu and can also be reached with
        // Alt+F2.
        menuElem = new JMenuItem();
        menuElem.setText(res.getString("menuSearchDialog"));
        menuElem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_MASK));
        menuElem.addActionListener(ev->actionMenuItemSearch());
        menuElem.addMenuKeyListener(new MenuKeyListener() {
            public void menuKeyTyped(MenuKeyEvent e) {
            }

            public void menuKeyPressed(MenuKeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionMenuItemSearch();
                    e.consume();
                }
            }

            public void menuKeyReleased(MenuKeyEvent e) {
            }
        });
        menuOperations.add(menuElem);
        // hotkey fuer searchField
        searchSideField = new JMenuItem();
        searchSideField.setVisible(false);
        searchSideField.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK));
        searchSideField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 interfaceControler.actionGetFocusOnSearchSideField();
            }
        });
        menuOperations.add(searchSideField);
    }

    public void actionMenuItemSearch() {
        actionMenuItemSearch(true);
    }

    public void actionMenuItemSearch(boolean buttonOKVisible) {
        // stop if just opened modify customer data dialog
        if ( (System.currentTimeMillis() - JABSTablePanel.timeOpenedModifyDialog) <= 500)
            return;
        int index = MainFrame.getInstance().getTabPanes().getSelectedIndex();
        MenuItem currentMenuItem = null;
        if (index < 0) {
            index = 0;
        }
        // getMenuItems is indexed by tab position, so this reads the menu item of the selected
        // tab.
        currentMenuItem = MainFrame.getInstance().getMenuItems()[index];

        if ( currentMenuItem != null && currentMenuItem.isForWizard() )
            buttonOKVisible = false;

        timeOpenedSearchDialog = System.currentTimeMillis();
        if (searchDlg != null) {
            searchDlg.dispose();
            searchDlg = null;
        }
        searchDlg= new JABSSearchMenuItem(MainFrame.getInstance());
        searchDlg.setOpenButtonVisible(buttonOKVisible);
        searchDlg.requestFocus();
        searchDlg.setFocus();
    }

    /**
     * Resets defaultMenu, then with several menus builds one radio item per menu and selects the
     * first one flagged as default, or the first menu when none is flagged. With exactly one menu
     * no items are built, and that menu becomes the default. In each case that continues,
     * ABSSettings receives the chosen workspot.
     */
    private void setWorkspots() {
        defaultMenu = null;
        menuWorkspot.removeAll();
        String desc = null;
        int mnemonicIndex = 0;

        setABSMnemonic(menuWorkspot, res.getString("Mnemonic_Workspot"));
        menuWorkspot.setText(res.getString("menuWorkspot_Text"));
        //got the menu structure data
        int nr = menus.size();
        // No menu for the group and plant means login is not possible: an error is shown, the
        // session is logged out and the JVM exits.
        if (nr == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgLogin_not_possible_No"), res
                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
            if (ProxyAppServer.getInstance() != null) {
                ProxyAppServer.getInstance().logout();
            }
            System.exit(0);
        }
        // If there are multiple menus
        if (nr > 1) {
            ButtonGroup bg = new ButtonGroup();
            for (int i = 0; i < nr; i++) {
                final Menu m = menus.get(i);
                JRadioButtonMenuItem item = new JRadioButtonMenuItem();
                try {
                    desc = m.getFirstDescription().getDescription();
                    mnemonicIndex = desc.indexOf("&");
                    if (mnemonicIndex >= 0 && desc.length() > (mnemonicIndex + 1)) {
                        item.setMnemonic(desc.charAt(mnemonicIndex + 1));
                        desc = desc.substring(0, mnemonicIndex) + desc.substring(mnemonicIndex + 1);
                    }
                    item.setText(desc);
                } catch (NullPointerException e) {
                    if (!shownNotFilledDescription) {
                        JOptionPane.showMessageDialog(this, res.getString("msgMenus_descriptions"),
                                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                        shownNotFilledDescription = true;
                    }
                    item.setText("????????");
                }
                // defaultMenu is null at the start, so this branch applies only after a flagged
                // default was found earlier in the loop; later flagged menus then stay unselected.
                if (defaultMenu != null) {
                    if (m.getID() == defaultMenu.getID()) {
                        item.setSelected(true);
                    }
                } else {
                    if (m.isDefaultMenu()) {
                        item.setSelected(true);
                        // update current menu in abssettings
                        ABSSettings.setCurrentWorkspot(m);
                        defaultMenu = m;
                    } else {
                        item.setSelected(false);
                    }
                }
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        actionWorkspotChanged(m);
                    }
                });
                item.addMenuKeyListener(new MenuKeyListener() {

                    public void menuKeyTyped(MenuKeyEvent e) {

                    }

                    public void menuKeyPressed(MenuKeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            actionEnterWorkspot();
                            e.consume();
                        }
                    }

                    public void menuKeyReleased(MenuKeyEvent e) {

                    }
                });
                bg.add(item);

                menuWorkspot.add(item);
            }
            // set default menu if no default been set befor
            if (defaultMenu == null) {
                // No menu is flagged as default, so the first menu and its item are selected.
                defaultMenu = menus.get(0);
                menuWorkspot.getItem(0).setSelected(true);
                // update current menu in abssettings
                ABSSettings.setCurrentWorkspot(defaultMenu);
            }
        }
        if (nr == 1) {
            defaultMenu = menus.get(0);
            // update current menu in abssettings
            ABSSettings.setCurrentWorkspot(defaultMenu);
        }
    }

    public static String getPath() {
        return path;
    }

    /**
     * Affects only later reads and writes of the view settings file; settings already restored
     * stay as they are.
     */
    public static void setPath(String newPath) {
        path = newPath;
    }

    /**
     * Switches to the first unit of the last loaded list, subject to the same refusal as a
     * selection made by the user.
     */
    public void selectFirstBU() {
        actionBusinessUnitChanged(firstBU);
    }

    /**
     * The two icon items share a ButtonGroup, and Save is enabled afterwards.
     */
    public void setBigIcons() {
        showBigIcons.setSelected(true);
        showSmallIcons1line.setSelected(false);
        viewSaveSettings.setEnabled(true);
    }

    public void setSmallIcons() {
        showBigIcons.setSelected(false);
        showSmallIcons1line.setSelected(true);
        viewSaveSettings.setEnabled(true);
    }

    /**
     * Fetches the menu tree again for the current plant and rebuilds the dependent menus in
     * item-description mode. A failed fetch is fatal, as in jbInit.
     */
    private void reloadMenu() {
        try {
            if (menus != null) menus.clear();
            menus = ProxyAppServer.getInstance().getApplicationAccessMgr().getMenuTreePerUserGroup(user.getUserGroup().getGroupName().equals("ABSADM") ? -999 : user.getUserGroup().getID(),ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgMenu_could_not_be"));
            if (ProxyAppServer.getInstance() != null) {
                ProxyAppServer.getInstance().logout();
            }
            System.exit(0);
        }
        shownNotFilledDescription = false;
        
        setWorkspots();
        setMenuGroupsAndItems(true);
        // add only if more as 1 menu exist
        if(menus.size() > 1) {
            // The workspot menu is kept at index 1, right after File, only when there is more than
            // one menu.
            add(menuWorkspot, 1);
        } else {
            remove(menuWorkspot); // remove if 1 menu exists
        }
        // false avoids rebuilding the operations menu a second time.
        actionWorkspotChanged(defaultMenu, false);
        hasBatchJob = false;
        try {
            hasBatchJob = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }

        expiredBatchJob = -1;
        try {
            expiredBatchJob = ProxyAppServer.getInstance().getAppServerMgr().isExpiredModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error");
        }

        setPlantDepartmentsMenu();
        if (hasBatchJob && menuPD != null) {
            // The department menu is inserted two places before the end, and one further left when
            // the contact manager module is on. Example: File, Workspot, Operations, Contact
            // manager, View, Help gives 6 - 2 - 1 = 3, just before the contact manager menu.
            int poz = getMenuCount() - 2;
            if (hasContactManager) {
                poz--;
            }
            add(menuPD, poz);
        }
        // The dashboard comes last, since it also inserts relative to the end of the bar.
        loadDashBoard();
    }

    /**
     * Creates an unselected checkbox when called before jbInit has built one, so the method
     * returns false instead of throwing.
     */
    public boolean isShowDialogCode() {
        if (showDialogCode == null) {
            showDialogCode = new JCheckBoxMenuItem();
        }
        return showDialogCode.isSelected();
    }

    /**
     * Repeats the language query of jbInit and rebuilds the language items; the locale and bundle
     * are not changed.
     */
    public void recreateLanguageMenu() throws Exception {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("useforsystemuser", 1, "Y", 9);
        //get all languages for system user
        ArrayList<Language> languages = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Language.class);
        
        //remove inactive languages
        languages.removeIf(p -> !p.isActive());
        // set the languages in settings for searching after them
        ABSSettings.setAllConfiguredLanguagesForMenu(languages);
        // create languageMenu
        languageMenu.removeAll();
        populateLanguageMenu(languages);
    }

    public void enableRefreshGrid(boolean enabled) {
        viewRefreshGrid.setEnabled(enabled);
    }

    public void enableUserInstruction(boolean enabled) {
        viewUserInstruction.setEnabled(enabled);
    }

    public boolean isEnableUserInstruction() {
        return viewUserInstruction.isEnabled();
    }

    /**
     * Closes every open top-level popup and its open direct submenus, then clears the selection
     * path. Submenus are matched by the exact class JMenu.
     */
    public void closeAllOpenMenus() {
        int nrMenus = getMenuCount();
        for(int i=0; i<nrMenus; i++) {
            JMenu menu = getMenu(i);
            if(menu.getPopupMenu().isVisible()) {
                int nrcomp = menu.getMenuComponentCount();
                for(int j=0; j<nrcomp; j++) {
                    Component comp = menu.getMenuComponent(j);
                    if(comp.getClass() == JMenu.class) {
                        JMenu subMenu = (JMenu) comp;
                        if(subMenu.getPopupMenu().isVisible()) {
                            subMenu.setPopupMenuVisible(false);
                            subMenu.setSelected(false);
                        }
                    }
                }
                menu.setPopupMenuVisible(false);
                menu.setSelected(false);
            }
        }
        MenuSelectionManager.defaultManager().clearSelectedPath();
    }

    /**
     * A JMenu that shows at most visibleItems entries between an up and a down button and moves
     * the visible window by one item per click. Items are tracked in subMenus, and any item added
     * past the fifth starts hidden.
     */
    public class ScrollableMenu extends JMenu {
        /**
         * Items indexVisible to indexVisible + visibleItems - 1 of subMenus are the visible ones.
         */
        int visibleItems = 5; // Number of visibles items
        int indexVisible = 0;
        JButton upButton;
        JButton downButton;
        Vector<JMenuItem> subMenus = new Vector<JMenuItem>();

        public ScrollableMenu(String name) {
            super(name);
            createButtons();
        }

        public JMenuItem add(JMenuItem menuItem) {
            // Inserted at subMenus.size() + 1, after the up button and before the down button.
            // Example: with three items the fourth goes to index 4, and the down button moves to
            // index 5.
            add(menuItem, subMenus.size() + 1);
            subMenus.add(menuItem);
            if (subMenus.size() > visibleItems) {
                menuItem.setVisible(false);
            }
            return menuItem;
        }

        /**
         * Cuts the global selection path at this menu's popup, closing any submenu opened from it
         * before the visible window moves.
         */
        private void closeOpenedSubMenus() {
            MenuSelectionManager manager = MenuSelectionManager.defaultManager();
            MenuElement[] path = manager.getSelectedPath();
            int i = 0;
            JPopupMenu popup = this.getPopupMenu();
            for (; i < path.length && path[i] != popup; i++) {
            }
            MenuElement[] subPath = new MenuElement[i + 1];
            System.arraycopy(path, 0, subPath, 0, i + 1);
            manager.setSelectedPath(subPath);
        }

        /**
         * Example: indexVisible 2 shows items 2 to 6. Scrolling up hides item 6, shows item 1 and
         * leaves indexVisible at 1.
         */
        private void scrollUp() {
            closeOpenedSubMenus();
            if (indexVisible == 0) {
                return;
            }
            indexVisible--;
            ((JComponent) subMenus.get(indexVisible + visibleItems)).setVisible(false);
            ((JComponent) subMenus.get(indexVisible)).setVisible(true);
        }

        /**
         * Stops once the last item is visible; for example, eight items with indexVisible 3 give 3
         * + 5 = 8, so nothing moves. Otherwise the top item is hidden and the next one below the
         * window is shown.
         */
        private void scrollDown() {
            closeOpenedSubMenus();
            if ((indexVisible + visibleItems) == subMenus.size()) {
                return;
            }
            ((JComponent) subMenus.get(indexVisible)).setVisible(false);
            ((JComponent) subMenus.get(indexVisible + visibleItems)).setVisible(true);
            indexVisible++;
        }

        private void createButtons() {
            upButton = new JButton();
            upButton.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
            upButton.setHorizontalAlignment(SwingConstants.RIGHT);
            upButton.setHorizontalTextPosition(SwingConstants.LEADING);
            // The blank text widens the button, and the icon sits at its right edge.
            upButton.setText("               ");
            upButton.setBorderPainted(false);
            upButton.setFocusPainted(false);
            upButton.setRolloverEnabled(true);
            upButton.setContentAreaFilled(false);
            upButton.setMargin(new Insets(0, 0, 0, 0));
            upButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    scrollUp();
                }
            });
            add(upButton);
            downButton = new JButton();
            downButton.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
            downButton.setHorizontalAlignment(SwingConstants.RIGHT);
            downButton.setHorizontalTextPosition(SwingConstants.LEADING);
            downButton.setText("               ");
            downButton.setBorderPainted(false);
            downButton.setFocusPainted(false);
            downButton.setContentAreaFilled(false);
            downButton.setMargin(new Insets(0, 0, 0, 0));
            downButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    scrollDown();
                }
            });
            add(downButton);
        }
    }

    /**
     * Selects the workspot item whose text equals the workspot's description from ABSSettings and
     * deselects every other item. Does nothing without a workspot menu or a workspot.
     */
    public void setSelectedWorkspot(Menu workspot) {
        if (menuWorkspot == null || workspot == null) {
            return;
        }
        for (int i = 0; i < menuWorkspot.getItemCount(); i++) {
            menuWorkspot.getItem(i).setSelected(ABSSettings.getWorkspotDescription(workspot).equals(
                    menuWorkspot.getItem(i).getText()));
        }
    }

    /*
     * Manageer Methods for Plant Departments
     */

    private void actionPlantDepartmentChanged(PlantDepartment pd) {
        // Stores the department as current, null included, and lets the controller react when one
        // is set.
        ABSSettings.setCurrentPlantDepartment(pd);
        if (interfaceControler != null) {
            interfaceControler.actionPlantDepartment();
        }
    }

    /**
     * Rebuilds the department menu for the current plant. The current department is reset to null
     * first. It is then set to the workstation's department, or to the first department when the
     * workstation has none, once the matching item is built. More than five departments use a
     * ScrollableMenu.
     */
    private void setPlantDepartmentsMenu() {
        if (menuPD != null) {
            remove(menuPD);
        }
        // update current department for system
        actionPlantDepartmentChanged(null);
        menuPD = null;
        ArrayList<PlantDepartment> plantDepartments = ABSSettings.getCurrentBusinessUnit().getPlant().getAllPlantDepartments();
        if (plantDepartments == null || plantDepartments.size() == 0) {
            // update current plant department for system
            actionPlantDepartmentChanged(null);
            menuPD = null;
            return;
        }
        if (plantDepartments.size() > 5) {
            menuPD = new ScrollableMenu("");
        } else {
            menuPD = new JMenu();
        }
        menuPD.setText(res.getString("menuPD"));
        setABSMnemonic(menuPD, res.getString("Mnemonic_PD"));
        ButtonGroup group = new ButtonGroup();
        PlantDepartment defPD = ABSSettings.getWorkstationSettings().getPlantDepartment();
        if (defPD == null) {
            defPD = plantDepartments.get(0);
        }
        Iterator<PlantDepartment> it = plantDepartments.iterator();
        while (it.hasNext()) {
            final PlantDepartment pd = it.next();
            final JRadioButtonMenuItem item = new JRadioButtonMenuItem();
            item.setText(pd.getCode() + " " + pd.getDescription());
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A switch is allowed only when canChangePD agrees; otherwise a message is
                    // shown and the previously accepted item is selected again.
                    if (canChangePD()) {
                        selectedLineItem = item;
                        actionPlantDepartmentChanged(pd);
                    } else {
                        JOptionPane.showMessageDialog(null, res.getString("msgCannotChangeLine"));
                        selectedLineItem.setSelected(true);
                    }
                }
            });
            item.addMenuKeyListener(new MenuKeyListener() {
                public void menuKeyTyped(MenuKeyEvent e) {
                }

                // When a change is refused, Enter is consumed without any action. When allowed,
                // actionEnterPD clicks the armed item, and its listener checks canChangePD again.
                public void menuKeyPressed(MenuKeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        if (canChangePD()) {
                            actionEnterPD();
                            e.consume();
                        } else {
                            e.consume();
                        }
                    }
                }

                public void menuKeyReleased(MenuKeyEvent e) {
                }
            });
            // Matching is by ID; if the default department is not in the list, no item is selected
            // and the current department stays null.
            if (pd.getID() == defPD.getID()) {
                item.setSelected(true);
                selectedLineItem = item;
                actionPlantDepartmentChanged(pd);
            }
            menuPD.add(item);
            group.add(item);

        }
    }

    public void actionEnterPD() {
        int nrItems = menuPD.getItemCount();
        for(int i=0; i<nrItems; i++) {
            JMenuItem item = menuPD.getItem(i);
            if(item != null && item.isArmed()) {
                item.setArmed(false);
                menuPD.setSelected(false);
                menuPD.setPopupMenuVisible(false);
                item.doClick();
                return;
            }
        }
    }

    public void setMenuBUEnabled(boolean enabled) {
        menuBU.setEnabled(enabled);
    }

    /**
     * A switch is allowed only when the server finds no customer process list details for this
     * workstation and the current department. Any exception is passed to ExceptionHandler.handle
     * and refuses the switch.
     */
    private boolean canChangePD() {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("workstation", 1, ABSSettings.getWorkstationSettings().getID(), 9);
            sc.addCondition("plantDepartment", 1, ABSSettings.getCurrentPlantDepartment().getID(), 9);
            ArrayList<CustomerProcessListDetail> cpl = ProxyAppServer.getInstance().getScanMgr().getAllCustomerProcessListDetails(sc, 0);
            return cpl == null || cpl.size() == 0;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
   }

    /**
     * resets sidebar settings that are not used by the new look
     */
    public void resetOldSettingsForNewLook() {
        // Forces the sidebar look: no animation, small icons on one line and no automatic opening,
        // both in the menu items and in ABSSettings. It runs after restoring and after every view
        // change.
        if (animatedSideBar != null) {
            animatedSideBar.setSelected(false);
        }
        ABSSettings.setAnimatedSideBar(false);
        showBigIcons.setSelected(false);
        showSmallIcons1line.setEnabled(true);
        ABSSettings.setShowSmallIcons1line(true);
        ABSSettings.setShowBigIcons(false);
        manualOpenSidebar.setSelected(false);
        autoOpenSidebar.setSelected(false);
        ABSSettings.setAutoOpenSidebar(false);
    }

    public void setEnabledLoginMenu(boolean enabled) {
        loginItem.setEnabled(enabled);
    }

    /**
     * Keeps the old wizard menu's enabled state and removes that menu. The new one goes just
     * before Help, because Help is removed and added again at the end. With no workflows the old
     * menu is removed and nothing replaces it. revalidate and repaint make the bar lay out and
     * show the changed set of menus.
     */
    public void reloadWizardToolbar(BusinessUnit bu) throws Exception {
        boolean enabled = true;
        if (menuWizard != null) {
            enabled = menuWizard.isEnabled();
            remove(menuWizard);
        }
        menuWizard = loadWizardToolbar(bu.getID());
        if (menuWizard != null) {
            // we set the previous status
            menuWizard.setEnabled(enabled);
            remove(menuHelp);
            add(menuWizard);
            add(menuHelp);
        }
        revalidate(); // IMPORTANT
        repaint();
    }

    public void enableWorkflowToolbar(boolean enable) {
        if (menuWizard != null) {
            menuWizard.setEnabled(enable);
        }
    }

    public boolean isWorkflowToolbarEnabled() {
        return menuWizard != null && menuWizard.isEnabled();
    }

    /**
     * With the WORKFLOWS module for the unit's plant, the wizard menu is enabled first, so the
     * rebuilt menu inherits an enabled state; without the module the current wizard menu is
     * removed. Errors are reported, not thrown.
     */
    public void manageVisibilityForWizardMenuToolbar(BusinessUnit bu) {
        boolean hasWorkflow = false;
        try {
            hasWorkflow = ProxyAppServer.getInstance().hasModule(bu.getPlant().getCode(), "WORKFLOWS");
            if (hasWorkflow) {
                enableWorkflowToolbar(true);
                reloadWizardToolbar(bu);
            } else {
                if (menuWizard != null) {
                    remove(menuWizard);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public JABSSearchMenuItem getSearchDlg() {
        return searchDlg;
    }
}
