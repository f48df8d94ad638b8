package obvatia.forms;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.applicationaccess.Workflow;
import obvatia.exceptions.ChangePasswordException;
import obvatia.forms.applicationaccess.TaskCheckServerShutDownTime;
import obvatia.forms.pwb.ClientSwitchBoardForm;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JGenericScanPanelORS;
import obvatia.swing.ABSPrintGrid;
import obvatia.swing.ABSSettings;
import obvatia.swing.ABSStatusBar;
import obvatia.swing.EmbeddedPanelIC;
import obvatia.swing.IToolTipEnabledForm;
import obvatia.swing.JABSMainTabbedPane;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSSideBar;
import obvatia.swing.JABSSideButton;
import obvatia.swing.JABSSideIconButton;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.PullDownMenuIC;
import obvatia.util.ABSCripto;
import obvatia.util.ABSFolders;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSProperties;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * The client's main frame and its start: menu bar, side bar and status bar around the tabbed pane
 * in which the forms chosen from the menus are opened, one menu item per tab.
 */
@SuppressWarnings("serial")
public class MainFrame extends JFrame implements PullDownMenuIC {

	/** The client's settings in the config folder (NSHost, NSPort, BrowserPath, ...). */
	static final String PROPERTY_FILE_NAME = "absclient.properties";
	private static final int MAX_TABS = 10;
	private static final String[] FORM_PACKAGES = { "", "applicationaccess.", "billing.", "contract.", "customer.",
			"database.", "delivery.", "erp.", "garment.", "ors.", "plant.", "product.", "pwb.", "scan.", "ts.", "uhf." };

	private static final ABSFolders folders = ABSFolders.getInstance();
	private static MainFrame instance;
	/** True when the next form opened from a menu goes into a new tab instead of the current one. */
	public static boolean append;

	public ABSStatusBar statusBarPanel;
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("MainFrame_Res");
	private final JABSMainTabbedPane tabPanes = new JABSMainTabbedPane();
	/** The menu item of each tab, by tab index; the last tab is the '+' tab. */
	private final MenuItem[] menuItems = new MenuItem[MAX_TABS + 1];
	private final JPanel tabPlus = new JPanel();
	private final List<ABSProcessListener> processListeners = new ArrayList<ABSProcessListener>();
	private JABSMenuBar menuBar;
	private JABSSideBar sideBar;
	private JABSSideIconButton selectedSideButton;
	private Window lastDlg;
	private Workflow sideBarWizardCurrentWorkflow;
	private ResponseTimes responseTimeFrame;
	private Timer memoryUsageTimer;
	private ClientLicenseCheckTimer licenseCheckTimer;
	/** runs the check of the application server's switch-over (TaskCheckServerShutDownTime) */
	private java.util.Timer serverShutDownTimer;

	/** Builds the frame for the user logged in through ProxyAppServer. */
	MainFrame() {
		instance = this;
		ExceptionHandler.setParentFrame(this);
		JABSMenuBar.setPath(getPath());
		setTitle(ProxyAppServer.getInstance().getCompanyShortName());
		menuBar = new JABSMenuBar();
		menuBar.setInterfaceControler(this);
		setJMenuBar(menuBar);
		sideBar = new JABSSideBar(false);
		fillSideBar(menuBar.defaultMenu);
		statusBarPanel = new ABSStatusBar(ProxyAppServer.getInstance().getSysUserProfile().getFullName());
		tabPlus.setName(JABSMainTabbedPane.TAB_PLUS);
		tabPanes.addTab(JABSMainTabbedPane.TAB_PLUS, tabPlus);
		getContentPane().add(sideBar, BorderLayout.WEST);
		getContentPane().add(tabPanes, BorderLayout.CENTER);
		getContentPane().add(statusBarPanel, BorderLayout.SOUTH);
		viewShowSidebar();
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				fileExit_action();
			}
		});
		setSize(1024, 768);
		setLocationRelativeTo(null);
		refreshMemoryUsageTimer();
		licenseCheckTimer = new ClientLicenseCheckTimer(this, ABSSettings.getCurrentLanguageForMenu().getID()) {
			@Override
			public void disableLoginMenu() {
				String login = ABSResourceBundle.getBundle("JABSMenuBar_Res").getString("loginItem_Text");
				JMenu file = menuBar.getMenu(0);
				for (int i = 0; i < file.getItemCount(); i++) {
					if (file.getItem(i) != null && login.equals(file.getItem(i).getText()))
						file.getItem(i).setEnabled(false);
				}
			}
		};
		licenseCheckTimer.startExecutorService();
	}

	/**
	 * Starts the client: reads its settings, connects to the application server, logs in and shows
	 * the main frame.
	 */
	public static void main(String[] args) {
		try {
			if (start() == null)
				System.exit(0);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Cannot start the client");
			System.exit(1);
		}
	}

	/** @return the shown main frame, or null when the user cancelled the login */
	static MainFrame start() throws Exception {
		folders.initFolderSettings();
		new File(folders.getUserLogFolder()).mkdirs();
		new File(folders.getUserConfigFolder()).mkdirs();
		new File(folders.getUserReportsFolder()).mkdirs();
		// a grid's Print fills the page template of the config folder and writes the page to the user's reports folder
		ABSPrintGrid.setPathTemplate(folders.getConfigFolder());
		ABSPrintGrid.setPathReports(folders.getUserReportsFolder());
		ExceptionHandler.setLogFileName(folders.getUserLogFolder(), "ClientErrorLog");
		ABSProperties props = new ABSProperties();
		props.load(getPropertyFileName());
		ProxyAppServer.getInstance().setRemoteBridge(ProxyAppServerCommon.retreiveRemoteBridge(true,
				props.getProperty("NSHost", "localhost").trim(), Integer.parseInt(props.getProperty("NSPort", "1099").trim())));
		// the report server of the forms that print, named in the same settings
		PrintingEngineManager.getInstance().setReportServerRMIport(getPropertyFileName());
		if (!login())
			return null;
		// the main tabbed pane asks the look and feel for a delegate of its own: the tabbed pane's
		UIManager.put("ABSMainTabbedPaneUI", UIManager.get("TabbedPaneUI"));
		// the title labels of forms and tables: the label's font, bold and larger
		UIManager.put("ABSTitleLabel.font", UIManager.getFont("Label.font").deriveFont(Font.BOLD, 16f));
		// the fading labels of forms and tables: the label's font
		UIManager.put("FaddingLabel.font", UIManager.getFont("Label.font"));
		MainFrame frame = new MainFrame();
		frame.setVisible(true);
		frame.afterLogin();
		return frame;
	}

	/**
	 * Starts what the main window runs once the user is in: the check of the application server's switch-over, which warns
	 * the user while one is planned, the count of the user's pending contacts in the status bar and their window when there are
	 * any.
	 */
	void afterLogin() {
		serverShutDownTimer = new java.util.Timer("TaskCheckServerShutDownTime", true);
		serverShutDownTimer.schedule(new TaskCheckServerShutDownTime(this, menuBar, ABSSettings.getCurrentLanguageForMenu().getID()),
				TaskCheckServerShutDownTime.DELAY_TIME, TaskCheckServerShutDownTime.PERIODICAL_TIME);
		statusBarPanel.addCounterContacts();
		statusBarPanel.validate();
		try {
			ArrayList<Integer> counters = ProxyAppServer.getInstance().getAppServerMgr().getCounterPendingContacts();
			if (counters.get(0) + counters.get(1) + counters.get(2) > 0)
				new ContactManagerPendingContactFrame(this, ProxyAppServer.getInstance().getSysUserProfile(), counters).setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}

	/**
	 * Asks for the system user and password until the application server accepts them.
	 *
	 * @return false when the user cancelled
	 */
	static boolean login() throws Exception {
		JTextField user = new JTextField(15);
		JPasswordField password = new JPasswordField(15);
		JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
		ABSResourceBundle res = ABSResourceBundle.getBundle("MainFrame_Res");
		panel.add(new JLabel(res.getString("lblUser")));
		panel.add(user);
		panel.add(new JLabel(res.getString("lblPassword")));
		panel.add(password);
		InetAddress host = InetAddress.getLocalHost();
		while (true) {
			if (JOptionPane.showConfirmDialog(null, panel, res.getString("titleLogin"), JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
				return false;
			try {
				ProxyAppServer.getInstance().setUserSession(ProxyAppServer.getInstance().getAppServerMgr().login(
						user.getText().trim(), ABSCripto.encryptPassword(new String(password.getPassword())), false, host.getHostName(),
						host.getHostAddress(), 0, MainFrame.class.getPackage().getImplementationVersion(), false, true));
				// the session speaks the user's language until the menu bar changes it
				ProxyAppServer.getInstance().setCurrentLanguage(ProxyAppServer.getInstance().getSysUserProfile().getLanguage());
				// the workstation of this computer, found by its name, with its settings
				ABSSettings.setWorkstationSettings(ProxyAppServer.getInstance().getUserSession().getWorkstation());
				return true;
			} catch (Exception e) {
				if (ProxyAppServer.reconnectable(e))
					throw e;
				JOptionPane.showMessageDialog(null, e.getMessage() != null ? e.getMessage() : e.toString(),
						res.getString("msgLoginFailed"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public static MainFrame getInstance() {
		return instance;
	}

	public static ABSFolders getFolders() {
		return folders;
	}

	public static String getPropertyFileName() {
		return folders.getConfigFolder() + PROPERTY_FILE_NAME;
	}

	/** @return the value of the key in the client's settings, null when it is not set */
	public static String getPropertyValue(String key) {
		ABSProperties props = new ABSProperties();
		try {
			props.load(getPropertyFileName());
		} catch (IOException e) {
			ExceptionHandler.handleWithLogOnly(e, getPropertyFileName());
		}
		return props.getProperty(key);
	}

	public static String getBrowserPath() {
		return getPropertyValue("BrowserPath");
	}

	/** The folder of the user's own settings files. */
	public static String getPath() {
		return folders.getUserConfigFolder();
	}

	/** @return the point at which the window stands centred on the frame (on the screen without one) */
	public static Point getCenterPoint(Window window, Frame frame) {
		Dimension size = window.getSize();
		if (frame == null || !frame.isShowing()) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			return new Point(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
		}
		Point location = frame.getLocation();
		return new Point(Math.max(0, location.x + (frame.getWidth() - size.width) / 2),
				Math.max(0, location.y + (frame.getHeight() - size.height) / 2));
	}

	public static void centerDialog(Window window) {
		window.setLocation(getCenterPoint(window, getInstance()));
	}

	/** @return true for the component of the '+' tab, which opens a menu search */
	public static boolean isTabPlus(Component component) {
		return component != null && JABSMainTabbedPane.TAB_PLUS.equals(component.getName());
	}

	public JABSMenuBar getABSMenuBar() {
		return menuBar;
	}

	public JABSMainTabbedPane getTabPanes() {
		return tabPanes;
	}

	public MenuItem[] getMenuItems() {
		return menuItems;
	}

	/** The side bar has no search field here. */
	public Component getSearchField() {
		return null;
	}

	public int countTabsWithoutTabPlus() {
		return tabPanes.getTabCount() - 1;
	}

	// ---- opening and closing forms ----

	@Override
	public void menuItem_action(MenuItem menuItem) {
		openMenuItem(menuItem);
	}

	/**
	 * Opens the form of the menu item: a dialog or frame on its own, a panel in the current tab (or in
	 * a new one when append is set or no form is open).
	 */
	public void openMenuItem(MenuItem menuItem) {
		String code = menuItem.getDialogs().getCode();
		boolean newTab = append || countTabsWithoutTabPlus() == 0;
		append = false;
		try {
			Class<?> formClass = getFormClass(code);
			if (Window.class.isAssignableFrom(formClass)) {
				closeExternalDialogs();
				ABSSettings.setCurrentOpenedForm(code);
				Window dialog = (Window) newForm(formClass);
				if (dialog instanceof ABSSelectionDialog)
					((ABSSelectionDialog) dialog).setFormOpenedFromMenu(true);
				lastDlg = dialog;
				markButtonSelected(true);
				// A selection dialog shows itself when it is built (a modal one is disposed when it is closed), unless it is
				// built to be shown later.
				if (!dialog.isVisible() && (!(dialog instanceof ABSSelectionDialog) || dialog.isDisplayable()))
					dialog.setVisible(true);
				return;
			}
			int index;
			if (newTab || countTabsWithoutTabPlus() >= MAX_TABS) {
				index = countTabsWithoutTabPlus() >= MAX_TABS ? tabPanes.getSelectedIndex() : countTabsWithoutTabPlus();
				if (countTabsWithoutTabPlus() >= MAX_TABS && !emptyRightPanel())
					return;
			} else {
				index = tabPanes.getSelectedIndex();
				if (!emptyRightPanel())
					return;
			}
			Component form = (Component) newForm(formClass);
			// a form that was only opened holds no change of the user's: its object was mapped to its fields
			// while it was built, as a data-entry dialog maps the object it loads before it clears the flag
			if (form instanceof JABSPresentationObjectGeneric) {
				((JABSPresentationObjectGeneric<?>) form).setSomethingChanged(false);
				((JABSPresentationObjectGeneric<?>) form).setParentFrame(this);
			}
			ABSSettings.setCurrentOpenedForm(code);
			System.arraycopy(menuItems, index, menuItems, index + 1, menuItems.length - index - 1);
			menuItems[index] = menuItem;
			tabPanes.insertTab(describe(menuItem.getFirstDescription()), null, form, null, index);
			setFocusFields(form);
			// a scan form (or a data-entry form that scans) reads the workstation's devices while it is the open tab
			if (form instanceof JGenericScanPanel || form instanceof JDataEntryPanel) {
				tabPanes.setSelectedIndex(index);
				openComportsOnCurrentForm();
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, code);
		}
	}

	/**
	 * As the host of a form opened in a tab: its first focus and what it chooses when it opens (the order priorities' order
	 * type, the default customer of a customer's grids, the price ratification's check of the user's authorization).
	 */
	private static void setFocusFields(Component form) {
		if (form instanceof JABSTablePanel)
			((JABSTablePanel) form).setFocusFields();
		else if (form instanceof JDataEntryPanel)
			((JDataEntryPanel<?>) form).setFocusFields();
		else if (form instanceof JGenericScanPanel)
			((JGenericScanPanel) form).setFocusFields();
		else if (form instanceof JGenericScanPanelORS)
			((JGenericScanPanelORS) form).setFocusFields();
	}

	/** @return a new form of the class: a scan form, or a form or dialog with no constructor without one, is built on this frame */
	private Object newForm(Class<?> formClass) throws Exception {
		if (JGenericScanPanel.class.isAssignableFrom(formClass) || !hasNoArgumentConstructor(formClass))
			return frameConstructor(formClass).newInstance(this);
		return formClass.getConstructor().newInstance();
	}

	private static boolean hasNoArgumentConstructor(Class<?> formClass) {
		return Arrays.stream(formClass.getConstructors()).anyMatch(c -> c.getParameterCount() == 0);
	}

	/** @return the public constructor that takes the main frame alone (as a Frame or JFrame), null when there is none */
	private static Constructor<?> frameConstructor(Class<?> formClass) {
		for (Constructor<?> c : formClass.getConstructors())
			if (c.getParameterCount() == 1 && c.getParameterTypes()[0] != Object.class && c.getParameterTypes()[0].isAssignableFrom(MainFrame.class))
				return c;
		return null;
	}

	/**
	 * The form of a dialog code, as the program names its dialogs: the code is the form's class name without its Form or
	 * Table ending and without a 'J' before it (LockerForm is Locker, RouteStatusControlTable is RouteStatusControl, JCountry
	 * is Country). Where several classes have the code, the first of CodeForm, CodeTable, JCode, Code, JCodeForm, JCodeTable
	 * in obvatia.forms or a package below it that the frame can build: a form that is not abstract with a public constructor
	 * without arguments or one that takes the frame.
	 */
	private static Class<?> getFormClass(String code) throws ClassNotFoundException {
		for (String name : new String[] { code + "Form", code + "Table", "J" + code, code, "J" + code + "Form", "J" + code + "Table" }) {
			for (String pkg : FORM_PACKAGES) {
				Class<?> formClass;
				try {
					formClass = Class.forName("obvatia.forms." + pkg + name, false, MainFrame.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					continue; // try the next package
				}
				if (Component.class.isAssignableFrom(formClass) && !Modifier.isAbstract(formClass.getModifiers())
						&& (hasNoArgumentConstructor(formClass) || frameConstructor(formClass) != null))
					return formClass;
			}
		}
		throw new ClassNotFoundException("No form for the dialog " + code);
	}

	/** Closes the form of the selected tab. */
	@Override
	public boolean emptyRightPanel() {
		int index = tabPanes.getSelectedIndex();
		if (index < 0 || isTabPlus(tabPanes.getComponentAt(index)))
			return true;
		Component form = tabPanes.getComponentAt(index);
		if (form instanceof JABSPresentationObjectGeneric && ((JABSPresentationObjectGeneric<?>) form).isSomethingChanged()
				&& JOptionPane.showConfirmDialog(this, res.getString("msgCloseChanged"), getTitle(),
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		if (form instanceof JABSPresentationObjectGeneric)
			((JABSPresentationObjectGeneric<?>) form).actionDestroy();
		else if (form instanceof EmbeddedPanelIC)
			((EmbeddedPanelIC) form).actionDestroy();
		System.arraycopy(menuItems, index + 1, menuItems, index, menuItems.length - index - 1);
		menuItems[menuItems.length - 1] = null;
		tabPanes.removeTabAt(index);
		tabPanes.setSelectedIndex(Math.min(index, Math.max(0, countTabsWithoutTabPlus() - 1)));
		setCurrentOpenForm();
		return true;
	}

	public void closeTab() {
		emptyRightPanel();
	}

	public void actionCloseTab(ActionEvent e) {
		emptyRightPanel();
	}

	/** Closes every tab but the selected one. */
	public class CloseOthersActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Component kept = tabPanes.getSelectedComponent();
			for (int i = countTabsWithoutTabPlus() - 1; i >= 0; i--) {
				if (tabPanes.getComponentAt(i) != kept) {
					tabPanes.setSelectedIndex(i);
					emptyRightPanel();
				}
			}
			tabPanes.setSelectedComponent(kept);
		}
	}

	/** The form now open is the one of the selected tab. */
	public void setCurrentOpenForm() {
		int index = tabPanes.getSelectedIndex();
		MenuItem menuItem = index >= 0 ? menuItems[index] : null;
		ABSSettings.setCurrentOpenedForm(menuItem != null ? menuItem.getDialogs().getCode() : null);
	}

	/** The dialog opened from the menu was closed. */
	public void disposeLastDlg() {
		lastDlg = null;
	}

	@Override
	public void closeExternalDialogs() {
		if (lastDlg != null)
			lastDlg.dispose();
		lastDlg = null;
	}

	/** Marks the side bar entry of the form opened last as selected, or unmarks it. */
	public void markButtonSelected(boolean selected) {
		if (selectedSideButton != null)
			selectedSideButton.setSelected(selected);
	}

	public void openComportsOnCurrentForm() {
		Component form = tabPanes.getSelectedComponent();
		if (form instanceof JGenericScanPanelORS) {
			try {
				((JGenericScanPanelORS) form).openComports();
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, "");
			}
		}
		if (form instanceof JDataEntryPanel) {
			try {
				((JDataEntryPanel<?>) form).openComports();
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, "");
			}
		}
		if (form instanceof JGenericScanPanel) {
			try {
				((JGenericScanPanel) form).openComports();
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, "");
			}
		}
	}

	// ---- side bar and workspots ----

	/** One side button per menu group of the workspot, with one entry per visible menu item. */
	private void fillSideBar(Menu workspot) {
		sideBar.removeAllSideButton();
		if (workspot != null) {
			for (MenuGroup group : workspot.getMenuGroups()) {
				JABSSideButton button = new JABSSideButton(ABSSettings.getMenuGroupDescription(group).replace("&", ""));
				button.setMenuGroup(group);
				for (final MenuItem item : group.getMenuItems()) {
					if (!item.isVisible())
						continue;
					final JABSSideIconButton entry = new JABSSideIconButton(describe(item.getFirstDescription()), null, null, null, null);
					entry.setMenuItem(item);
					entry.addActionListener(e -> {
						selectedSideButton = entry;
						menuItem_action(item);
					});
					button.addSideIconButton(entry);
				}
				sideBar.addSideButton(button);
			}
		}
		sideBar.revalidate();
		sideBar.repaint();
	}

	private static String describe(DescriptionObject description) {
		return description == null || description.getDescription() == null ? "" : description.getDescription().replace("&", "");
	}

	@Override
	public void workspot_action(Menu menu) {
		fillSideBar(menu);
	}

	@Override
	public void refreshSideBarForNewLook() {
		fillSideBar(menuBar.defaultMenu);
		viewShowSidebar();
	}

	@Override
	public void actionGetFocusOnSearchSideField() {
		if (getSearchField() != null)
			getSearchField().requestFocus();
	}

	// ---- wizard workflows ----

	public void setSideBarWizardCurrentWorkflow(Workflow workflow) {
		sideBarWizardCurrentWorkflow = workflow;
	}

	/** The client has no workflow side bar, so showing it does nothing; the workflow chosen last is kept. */
	@Override
	public void showSideBarWizard(boolean show) {
	}

	/** @return true when the selected tab holds a workflow's form */
	public boolean isWizardCurrent() {
		int index = tabPanes.getSelectedIndex();
		return index >= 0 && menuItems[index] != null && menuItems[index].isForWizard();
	}

	public boolean existsOpenedWizardTab() {
		for (MenuItem menuItem : menuItems) {
			if (menuItem != null && menuItem.isForWizard())
				return true;
		}
		return false;
	}

	/** The client has no workflow side bar, so a finished step opens no next one. */
	public void actionNextStepWizardWorkflow() {
	}

	// ---- status bar and memory usage ----

	public void updateClientMemoryUsageInformation() {
		statusBarPanel.updateMemoryUsage();
	}

	/** Shows the memory usage in the status bar, refreshed every five seconds, while the view setting is on. */
	public void refreshMemoryUsageTimer() {
		if (memoryUsageTimer != null)
			memoryUsageTimer.stop();
		statusBarPanel.removeMemoryUsageLabel();
		if (ABSSettings.isShowMemoryUsage()) {
			statusBarPanel.addMemoryUsageLabel();
			memoryUsageTimer = new Timer(5000, e -> updateClientMemoryUsageInformation());
			memoryUsageTimer.start();
		}
	}

	public void actionRefreshUserText(String fullName) {
		statusBarPanel.refreshUserText(fullName);
	}

	public void registerABSProcessListener(ABSProcessListener listener) {
		processListeners.add(listener);
	}

	public void unregisterABSProcessListener(ABSProcessListener listener) {
		processListeners.remove(listener);
	}

	public void setResponseTimeFrame(ResponseTimes responseTimeFrame) {
		this.responseTimeFrame = responseTimeFrame;
	}

	// ---- help ----

	/** @return the help page of the form class, null when there is none */
	public File getHelpContextFileForDialogs(String className) {
		File file = new File(new File(folders.getConfigFolder()).getParentFile(),
				"help" + File.separator + className + "_" + Locale.getDefault().getLanguage() + ".html");
		return file.isFile() ? file : null;
	}

	/** @return the help page of the form in the selected tab, null when there is none */
	public File getHelpContextFile() {
		Component form = tabPanes.getSelectedComponent();
		return form == null || isTabPlus(form) ? null : getHelpContextFileForDialogs(form.getClass().getSimpleName());
	}

	public void helpContextForDialogs(String className) {
		showHelp(getHelpContextFileForDialogs(className));
	}

	@Override
	public void helpContext() {
		showHelp(getHelpContextFile());
	}

	private void showHelp(File file) {
		if (file == null)
			return;
		try {
			Desktop.getDesktop().browse(file.toURI());
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, file.getPath());
		}
	}

	// ---- menu commands ----

	@Override
	public void fileExit_action() {
		while (countTabsWithoutTabPlus() > 0) {
			tabPanes.setSelectedIndex(0);
			if (!emptyRightPanel())
				return;
		}
		closeExternalDialogs();
		if (responseTimeFrame != null)
			responseTimeFrame.dispose();
		if (memoryUsageTimer != null)
			memoryUsageTimer.stop();
		licenseCheckTimer.stopExecutorService();
		serverShutDownTimer.cancel();
		ProxyAppServer.getInstance().logout();
		dispose();
		System.exit(0);
	}

	/** Logs out and in again, as the same or another user. */
	@Override
	public void fileLogin_action() {
		while (countTabsWithoutTabPlus() > 0) {
			tabPanes.setSelectedIndex(0);
			if (!emptyRightPanel())
				return;
		}
		closeExternalDialogs();
		if (memoryUsageTimer != null)
			memoryUsageTimer.stop();
		licenseCheckTimer.stopExecutorService();
		serverShutDownTimer.cancel();
		ProxyAppServer.getInstance().logout();
		dispose();
		try {
			if (!login())
				System.exit(0);
			MainFrame frame = new MainFrame();
			frame.setVisible(true);
			frame.afterLogin();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "");
			System.exit(1);
		}
	}

	@Override
	public void businessUnit_action() {
		statusBarPanel.refreshBUText();
	}

	@Override
	public void fileLanguage_action() {
		statusBarPanel.reloadResourceFile();
		tabPanes.clearResourceBundle();
	}

	@Override
	public void viewShowSidebar() {
		sideBar.setVisible(menuBar.showSideBar == null || menuBar.showSideBar.isSelected());
		validate();
	}

	@Override
	public void viewShowMemoryUsage() {
		refreshMemoryUsageTimer();
	}

	@Override
	public void viewSave() {
		menuBar.actionSaveViewSettings();
	}

	@Override
	public void viewShowBigIcons() {
		menuBar.setBigIcons();
	}

	@Override
	public void viewShowSmallIcons1line() {
		menuBar.setSmallIcons();
	}

	@Override
	public void actionPlantDepartment() {
		statusBarPanel.refreshBUText();
	}

	// ---- windows of the menu bar's commands ----

	/** Opens the form of the dialog code as a menu item of it does, named as the menu bar's command (a key of JABSMenuBar_Res). */
	private void openDialog(String code, String command) {
		MenuItem item = new MenuItem();
		item.setDialogs(new Dialogs());
		item.getDialogs().setCode(code);
		item.setFirstDescription(new DescriptionObject(' ', null, ABSResourceBundle.getBundle("JABSMenuBar_Res").getString(command)));
		openMenuItem(item);
	}

	@Override
	public void actionContactManager() {
		openDialog("ContactManager", "lblContactManager");
	}

	@Override
	public void actionExtendedWearerSearch() {
		openDialog("ExtendedWearerSearch", "lblExtendedWearerSearch");
	}

	/** The client switch board of the dashboard menu, which shows the delivery notes of every business unit. */
	@Override
	public void actionClientDashBoard() {
		openDialog("ClientSwitchBoard", "lblClientSwitchBoard");
		if (tabPanes.getSelectedComponent() instanceof ClientSwitchBoardForm)
			((ClientSwitchBoardForm) tabPanes.getSelectedComponent()).setCalledFromDashboard(true);
	}

	@Override
	public void actionDepartmentDashBoard() {
		openDialog("DepartmentSwitchBoard", "lblDepartmentSwitchBoard");
	}

	@Override
	public void helpLicenseInfo() {
		JLicenseInfo info = new JLicenseInfo(this);
		centerDialog(info);
		info.setVisible(true);
	}

	/** Asks for the old password and the new one twice; the server changes the user's password or says why it refuses. */
	@Override
	public void fileChangePassword_action() {
		JPasswordField[] passwords = { new JPasswordField(15), new JPasswordField(15), new JPasswordField(15) };
		JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
		String[] labels = { "lblOldPassword", "lblNewPassword", "lblRetypePassword" };
		for (int i = 0; i < labels.length; i++) {
			panel.add(new JLabel(res.getString(labels[i])));
			panel.add(passwords[i]);
		}
		while (JOptionPane.showConfirmDialog(this, panel, res.getString("titleChangePassword"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			try {
				ProxyAppServer.getInstance().getAppServerMgr().changeSystemUserPassword(ProxyAppServer.getInstance().getSysUserProfile().getName(),
						new String(passwords[0].getPassword()), new String(passwords[1].getPassword()), new String(passwords[2].getPassword()));
				return;
			} catch (ChangePasswordException e) {
				JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("titleChangePassword"), JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("titleChangePassword"));
				return;
			}
		}
	}

	/** Sends the scans of the offline scan files the user chooses, each moved to the folder "old" beside it once sent. */
	@Override
	public void fileProcessOfflineScans_action() {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		chooser.setDialogTitle(res.getString("titleProcessOfflineScans"));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			new ThreadOfflineScan(chooser.getSelectedFiles()).start();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_process_offline"));
		}
	}

	// ---- commands on the open form ----

	/** @return the grid of the form in the selected tab: the table that is the form, or the one the form names; null for none */
	private JABSTablePanel getOpenTable() {
		Component form = tabPanes.getSelectedComponent();
		if (form instanceof JDataEntryPanel)
			return ((JDataEntryPanel<?>) form).getTableToExport();
		if (form instanceof JGenericScanPanel)
			return ((JGenericScanPanel) form).getTableToExport();
		if (form instanceof JGenericScanPanelORS)
			return ((JGenericScanPanelORS) form).getTableToExport();
		return form instanceof JABSTablePanel ? (JABSTablePanel) form : null;
	}

	@Override
	public void filePrint_action() {
		if (getOpenTable() != null)
			getOpenTable().actionPrint();
	}

	/**
	 * Writes the open form's grid to a file the user chooses, in the character set of exported files: the names of the
	 * visible columns, then a line per row with its cells as shown, separated by ';'.
	 */
	@Override
	public void fileExport_action() {
		JABSTablePanel grid = getOpenTable();
		JFileChooser chooser = new JFileChooser();
		if (grid == null || chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		JTable table = grid.getTable();
		try (PrintWriter out = new PrintWriter(chooser.getSelectedFile(),
				ABSUtil.getCharsetForSystemSetting(ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET")))) {
			for (int row = -1; row < table.getRowCount(); row++) {
				StringJoiner line = new StringJoiner(";");
				for (int col = 0; col < table.getColumnCount(); col++) {
					Object value = row < 0 ? table.getColumnName(col) : table.getValueAt(row, col);
					Component cell = row < 0 ? null
							: table.getCellRenderer(row, col).getTableCellRendererComponent(table, value, false, false, row, col);
					line.add(cell instanceof JLabel ? ((JLabel) cell).getText() : value == null ? "" : value.toString());
				}
				out.println(line);
			}
		} catch (IOException e) {
			ExceptionHandler.handleWithDialog(e, chooser.getSelectedFile().getPath());
		}
	}

	@Override
	public void viewRefreshGrid() {
		if (getOpenTable() != null)
			getOpenTable().actionRefreshGrid();
	}

	/** The user instructions of the open screen for the current customer. */
	@Override
	public void viewUserInstruction() {
		menuBar.actionUserInstructions();
	}

	@Override
	public void viewAnimatedSidebar() {
		sideBar.setUseAnimation(ABSSettings.isAnimatedSideBar());
	}

	/** The open form shows the help of its fields as tooltips, or no longer. */
	@Override
	public void viewShowFieldHelp() {
		if (tabPanes.getSelectedComponent() instanceof IToolTipEnabledForm)
			JABSPresentationObjectGeneric.setHelpFieldActivated(ABSSettings.isShowFieldHelp(), (IToolTipEnabledForm) tabPanes.getSelectedComponent());
	}

	// The menu bar has set these view settings in ABSSettings before it calls: the open forms' tables, toolbars and search
	// dialogs follow them as its listeners, and forms read them when they open.

	@Override
	public void viewShowAsGrid() {
	}

	@Override
	public void viewShowCounter() {
	}

	@Override
	public void viewShowToolbar() {
	}

	// No file of the program describes the window or content of these commands (the dashboard of the DASHBOARD module,
	// the service registration of VARIABLESERVICES, the home page, about, system information, diagnostics, general help).

	@Override
	public void actionDashBoard() {
	}

	@Override
	public void actionServiceRegistration() {
	}

	@Override
	public void helpABSHomePage() {
	}

	@Override
	public void helpAboutABS() {
	}

	@Override
	public void helpDiagnostics() {
	}

	@Override
	public void helpGeneral() {
	}

	@Override
	public void helpSystemInformation() {
	}
}
