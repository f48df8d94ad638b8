package obvatia.swing;

import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.garment.Flag;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.WeighingScale;
import obvatia.proxy.ProxyAppServer;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

/**
 * The settings of the running client: the business unit, language, workstation and user the
 * client works for, the user's display options, and the fields that are current for the user
 * instructions. A change of a display option is told to every {@link ABSSettingsListener}.
 */
public class ABSSettings {

	public static final Color COLOR_ACTIVE = Color.white;
	public static final Color COLOR_INACTIVE = new Color(255, 200, 200);
	public static final Color COLOR_USERINFO = new Color(255, 255, 180);
	/** logs the user's actions in the widgets */
	public static final Logger SWING_LOGGER = Logger.getLogger("obvatia.swing");

	private static final String ABS_FONT_NAME = "Tahoma";
	private static final String[] FONT_KEYS = {"Button.font", "CheckBox.font", "ComboBox.font",
			"Label.font", "List.font", "Menu.font", "MenuItem.font", "OptionPane.font",
			"Panel.font", "RadioButton.font", "TabbedPane.font", "Table.font", "TableHeader.font",
			"TextArea.font", "TextField.font", "PasswordField.font", "FormattedTextField.font",
			"TitledBorder.font", "ToolTip.font", "Spinner.font"};

	private static final ABSSettings instance = new ABSSettings();
	private final List<ABSSettingsListener> listeners = new ArrayList<ABSSettingsListener>();

	private static BusinessUnit currentBusinessUnit;
	private static ArrayList<BusinessUnit> allBusinessUnits = new ArrayList<BusinessUnit>();
	private static Language currentLanguageForMenu;
	private static ArrayList<Language> allConfiguredLanguages = new ArrayList<Language>();
	private static Workstation workstationSettings;
	private static PlantDepartment currentPlantDepartment;
	private static Customer currentCustomer;
	private static Menu currentWorkspot;
	private static String currentOpenedForm;
	private static JABSSearchField currentSearchField;
	private static JABSRedisplayField currentRedisplayField;
	private static String cleanroomBatchNumber;
	private static int nrOfOpenedSwitchboards;
	private static int chunkSizeRowLoad;
	private static int flagScreenXCoordinate;
	private static int flagScreenYCoordinate;
	private static int flagScreenWidth;
	private static int flagScreenHeight;
	private static final HashMap useInstructionPerScanInscan = new HashMap();
	private static final HashMap useInstructionPerOutScan = new HashMap();

	private static boolean showToolbarText = true;
	private static boolean showBigIcons;
	private static boolean showSmallIcons1line;
	private static boolean showAsGrid;
	private static boolean showFieldHelp;
	private static boolean showDialogCode;
	private static boolean showSidebar = true;
	private static boolean autoOpenSidebar;
	private static boolean animatedSideBar;
	private static boolean showCounter = true;
	private static boolean showMemoryUsage;
	private static StackCheckProperties stackCheckProperties;
	private static final SignalLights lights = new SignalLights();

	private ABSSettings() {
	}

	public static ABSSettings getInstance() {
		return instance;
	}

	public synchronized void addABSSettingsListener(ABSSettingsListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public synchronized void removeABSSettingsListener(ABSSettingsListener l) {
		listeners.remove(l);
	}

	private static void fireSettingChanged(int type) {
		List<ABSSettingsListener> copy;
		synchronized (instance) {
			copy = new ArrayList<ABSSettingsListener>(instance.listeners);
		}
		ABSSettingsEvent ev = new ABSSettingsEvent(instance, type);
		for (ABSSettingsListener l : copy) {
			l.settingChanged(ev);
		}
	}

	// ----- business unit, language, workstation

	public static BusinessUnit getCurrentBusinessUnit() {
		return currentBusinessUnit;
	}

	public static void setCurrentBusinessUnit(BusinessUnit businessUnit) {
		currentBusinessUnit = businessUnit;
	}

	public static ArrayList<BusinessUnit> getAllBusinessUnits() {
		return allBusinessUnits;
	}

	public static void setAllBusinessUnits(List<BusinessUnit> businessUnits) {
		allBusinessUnits = businessUnits == null ? new ArrayList<BusinessUnit>() : new ArrayList<BusinessUnit>(businessUnits);
	}

	/**
	 * @return the language of the current plant
	 */
	public static Language getDefaultLanguage() {
		if (currentBusinessUnit == null || currentBusinessUnit.getPlant() == null) {
			return null;
		}
		return currentBusinessUnit.getPlant().getLanguage();
	}

	/**
	 * @return the user's language, or the plant's while no user language is set
	 */
	public static Language getCurrentLanguage() {
		return currentLanguageForMenu != null ? currentLanguageForMenu : getDefaultLanguage();
	}

	public static Language getCurrentLanguageForMenu() {
		return currentLanguageForMenu;
	}

	public static void setCurrentLanguageForMenu(Language language) {
		currentLanguageForMenu = language;
	}

	public static String getLanguageCodeForReports() {
		Language language = getCurrentLanguage();
		return language == null ? "" : language.getCode();
	}

	public static boolean isChineseLanguageSelected() {
		Language language = getCurrentLanguage();
		return language != null && language.getCode() != null
				&& language.getCode().toUpperCase().startsWith("ZH");
	}

	public static ArrayList<Language> getAllConfiguredLanguages() {
		return allConfiguredLanguages;
	}

	/**
	 * @return the configured languages; the user may edit descriptions in each of them
	 */
	public static ArrayList<Language> getAllConfiguredLanguagesForSysUser() {
		return allConfiguredLanguages;
	}

	public static void setAllConfiguredLanguagesForMenu(ArrayList<Language> languages) {
		allConfiguredLanguages = languages == null ? new ArrayList<Language>() : languages;
	}

	public static Workstation getWorkstationSettings() {
		return workstationSettings;
	}

	public static void setWorkstationSettings(Workstation workstation) {
		workstationSettings = workstation;
	}

	public static PlantDepartment getCurrentPlantDepartment() {
		return currentPlantDepartment;
	}

	public static void setCurrentPlantDepartment(PlantDepartment plantDepartment) {
		currentPlantDepartment = plantDepartment;
	}

	public static String getCurrentWorkspot() {
		return currentWorkspot == null ? "" : getWorkspotDescription(currentWorkspot);
	}

	public static void setCurrentWorkspot(Menu workspot) {
		currentWorkspot = workspot;
	}

	/**
	 * @return the description of the menu in the user's language, else its code
	 */
	public static String getWorkspotDescription(Menu workspot) {
		if (workspot.getDescription(getCurrentLanguageForMenu()) != null) {
			return workspot.getDescription(getCurrentLanguageForMenu()).getDescription();
		}
		return workspot.getCode();
	}

	/**
	 * @return the description of the menu group in the user's language, else its code
	 */
	public static String getMenuGroupDescription(MenuGroup menuGroup) {
		if (menuGroup.getDescription(getCurrentLanguageForMenu()) != null) {
			return menuGroup.getDescription(getCurrentLanguageForMenu()).getDescription();
		}
		return menuGroup.getCode();
	}

	public static String getCurrentOpenedForm() {
		return currentOpenedForm;
	}

	public static void setCurrentOpenedForm(String formName) {
		currentOpenedForm = formName;
	}

	/**
	 * @return the name of the opened form, under which its reports are registered
	 */
	public static String getOpenedFormForReportEngine() {
		return currentOpenedForm;
	}

	public static void setOpenedFormForReportEngine(String formName) {
		currentOpenedForm = formName;
	}

	// ----- what the user works on

	public static Customer getCurrentCustomer() {
		return currentCustomer;
	}

	public static void setCurrentCustomer(Customer customer) {
		currentCustomer = customer;
	}

	public static JABSSearchField getCurrentSearchField() {
		return currentSearchField;
	}

	public static void setCurrentSearchField(JABSSearchField searchField) {
		currentSearchField = searchField;
	}

	public static JABSRedisplayField getCurrentRedisplayField() {
		return currentRedisplayField;
	}

	public static void setCurrentRedisplayField(JABSRedisplayField redisplayField) {
		currentRedisplayField = redisplayField;
	}

	/**
	 * Forgets the fields whose customer instructions were shown, so a new form shows its own.
	 */
	public static void setDisableUserInstruction() {
		currentSearchField = null;
		currentRedisplayField = null;
	}

	/**
	 * The inscan takes the user instructions per customer from the map kept on this workstation
	 * (see InstructionsScreenDialog): those at the inscan of every customer, loaded as a new inscan starts.
	 */
	public static void setUseInstructionPerInscanDialog() {
		loadInstructionsPerCustomer(useInstructionPerScanInscan, "InScan");
	}

	/** As setUseInstructionPerInscanDialog, for the outscan. */
	public static void setUseInstructionPerOutscanDialog() {
		loadInstructionsPerCustomer(useInstructionPerOutScan, "OutScan");
	}

	/** the instructions at the screen of every customer into the map, by customer ID; empty when they cannot be read */
	private static void loadInstructionsPerCustomer(HashMap map, String dialogName) {
		map.clear();
		try {
			map.putAll(ProxyAppServer.getInstance().getApplicationAccessMgr().getInstructionsPerScreen(null, dialogName));
		} catch (Exception ex) {
			obvatia.util.ExceptionHandler.handleWithLogOnly(ex, "");
		}
	}

	/**
	 * @return the Positek sort rack of this workstation: a COM port configured with a device of brand
	 *         Positek; null when there is none
	 */
	public obvatia.comm.PositekLED searchPositekLED() {
		Workstation ws = getWorkstationSettings();
		if (ws == null || ws.getComportConfigurations() == null) {
			return null;
		}
		for (Object o : ws.getComportConfigurations()) {
			obvatia.bl.applicationaccess.ComportConfiguration cc = (obvatia.bl.applicationaccess.ComportConfiguration) o;
			if (cc.getSerialDevice() != null && cc.getSerialDevice().getBrandtype() != null
					&& cc.getSerialDevice().getBrandtype().toUpperCase().contains("POSITEK")) {
				return new obvatia.comm.PositekLED(cc);
			}
		}
		return null;
	}

	public static HashMap getUseInstructionPerScanInscan() {
		return useInstructionPerScanInscan;
	}

	public static HashMap getUseInstructionPerOutScan() {
		return useInstructionPerOutScan;
	}

	public static String getCleanroomBatchNumber() {
		return cleanroomBatchNumber;
	}

	public static void setCleanroomBatchNumber(String batchNumber) {
		cleanroomBatchNumber = batchNumber;
	}

	public static int getNrOfOpenedSwitchboards() {
		return nrOfOpenedSwitchboards;
	}

	public static void setNrOfOpenedSwitchboards(int nr) {
		nrOfOpenedSwitchboards = nr;
	}

	/**
	 * @return the number of rows a search loads at a time, 0 for all rows at once
	 */
	public static int getChunkSizeRowLoad() {
		return chunkSizeRowLoad;
	}

	/** Reads the number of rows a search loads at a time again from the CHUNKSIZEROWLOAD setting. */
	public static void resetChunkSizeRowLoad() {
		try {
			chunkSizeRowLoad = obvatia.proxy.ProxyAppServer.getInstance().getIntegerSettingValue("CHUNKSIZEROWLOAD");
		} catch (Exception ex) {
			obvatia.util.ExceptionHandler.handle(ex);
		}
	}

	// ----- the flag screen's place

	public static int getFlagScreenXCoordinate() {
		return flagScreenXCoordinate;
	}

	public static void setFlagScreenXCoordinate(int x) {
		flagScreenXCoordinate = x;
	}

	public static int getFlagScreenYCoordinate() {
		return flagScreenYCoordinate;
	}

	public static void setFlagScreenYCoordinate(int y) {
		flagScreenYCoordinate = y;
	}

	public static int getFlagScreenWidth() {
		return flagScreenWidth;
	}

	public static void setFlagScreenWidth(int width) {
		flagScreenWidth = width;
	}

	public static int getFlagScreenHeight() {
		return flagScreenHeight;
	}

	public static void setFlagScreenHeight(int height) {
		flagScreenHeight = height;
	}

	// ----- display options

	public static boolean isShowToolbarText() {
		return showToolbarText;
	}

	public static void setShowToolbarText(boolean b) {
		showToolbarText = b;
		fireSettingChanged(ABSSettingsEvent.TOOLBAR_TEXT);
	}

	public static void setShowBigIcons(boolean b) {
		showBigIcons = b;
		fireSettingChanged(ABSSettingsEvent.BIG_ICONS);
	}

	public static void setShowSmallIcons1line(boolean b) {
		showSmallIcons1line = b;
		fireSettingChanged(ABSSettingsEvent.BIG_ICONS);
	}

	public static void setShowAsGrid(boolean b) {
		showAsGrid = b;
		fireSettingChanged(ABSSettingsEvent.SHOW_AS_GRID);
	}

	public static boolean isShowAsGrid() {
		return showAsGrid;
	}

	public static boolean isShowFieldHelp() {
		return showFieldHelp;
	}

	public static void setShowFieldHelp(boolean b) {
		showFieldHelp = b;
		fireSettingChanged(ABSSettingsEvent.FIELD_HELP);
	}

	public static void setShowDialogCode(boolean b) {
		showDialogCode = b;
		fireSettingChanged(ABSSettingsEvent.DIALOG_CODE);
	}

	public static void setShowSidebar(boolean b) {
		showSidebar = b;
		fireSettingChanged(ABSSettingsEvent.SIDEBAR);
	}

	public static void setAutoOpenSidebar(boolean b) {
		autoOpenSidebar = b;
		fireSettingChanged(ABSSettingsEvent.SIDEBAR);
	}

	public static boolean isAnimatedSideBar() {
		return animatedSideBar;
	}

	public static void setAnimatedSideBar(boolean b) {
		animatedSideBar = b;
		fireSettingChanged(ABSSettingsEvent.SIDEBAR);
	}

	public static boolean isShowCounter() {
		return showCounter;
	}

	public static void setShowCounter(boolean b) {
		showCounter = b;
		fireSettingChanged(ABSSettingsEvent.COUNTER);
	}

	public static boolean isShowMemoryUsage() {
		return showMemoryUsage;
	}

	public static void setShowMemoryUsage(boolean b) {
		showMemoryUsage = b;
	}

	/**
	 * Debug log of the user's steps in a form.
	 */
	public static void debugUserAction(String action) {
		if (SWING_LOGGER.isDebugEnabled()) {
			SWING_LOGGER.debug(action);
		}
	}

	// ----- colours and fonts

	/**
	 * @return the colour halfway between the given one and white
	 */
	public static Color getLighterColor(Color color) {
		if (color == null) {
			return null;
		}
		return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2,
				(color.getBlue() + 255) / 2);
	}

	public static String getABSFontName() {
		return isChineseLanguageSelected() ? Font.DIALOG : ABS_FONT_NAME;
	}

	public static Font getABSFont() {
		return new Font(getABSFontName(), Font.PLAIN, 11);
	}

	/**
	 * Makes the font the one of every new component.
	 */
	public static void setFont(Font font) {
		if (font == null) {
			return;
		}
		FontUIResource f = new FontUIResource(font);
		for (String key : FONT_KEYS) {
			UIManager.put(key, f);
		}
	}

	public static void setDefaultFont() {
		setFont(getABSFont());
	}

	/**
	 * The large font of the delivery note and scanning screens.
	 */
	public static void setDeliveryNoteFont() {
		setFont(new Font(getABSFontName(), Font.BOLD, 16));
	}

	/**
	 * Lets the Enter key press the focused button of an option pane (or not).
	 */
	public static void enableEnterOnOptionPane(boolean enable) {
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.valueOf(enable));
	}

	// ----- devices of the workstation

	/**
	 * The signal lights of the workstation, which show the result of a scan. Stand-in for the
	 * light device: it logs each change; no hardware is driven.
	 */
	public static class SignalLights {

		/** switches the light of the flag on */
		public void sendEventSignalLightScanFlagOn(Flag flag) {
			SWING_LOGGER.debug("signal light on for flag " + (flag == null ? null : flag.getID()));
		}

		/** switches the lights of the flags off */
		public void sendEventSignalLightScanFlagAllOff() {
			SWING_LOGGER.debug("signal lights of the flags off");
		}

		/**
		 * switches the scan lights off, and the lights of the flags too when asked
		 */
		public void sendEventSignalLightScanAllOff(boolean withFlagLights) {
			SWING_LOGGER.debug("signal lights off" + (withFlagLights ? ", flags included" : ""));
		}
	}

	public static SignalLights getLightsInstance() {
		return lights;
	}

	/** switches all the signal lights of the workstation off */
	public static void sendEventSignalLightScanALLOff() {
		sendEventSignalLightScanALLOff(true);
	}

	/**
	 * @param withFlagLights false leaves the lights of the flags as they are
	 */
	public static void sendEventSignalLightScanALLOff(boolean withFlagLights) {
		lights.sendEventSignalLightScanAllOff(withFlagLights);
	}

	/**
	 * Opens the weighing scale of the workstation. Stand-in for the device: this client drives no
	 * scale, so there is none and the weight is typed in.
	 *
	 * @return the opened scale, null when the workstation has none
	 */
	public WeighingScale openWeighingScale() {
		return null;
	}

	/**
	 * @return the UHF readers configured for this workstation, in their order; empty when none
	 */
	public static List<WorkstationUHFReader> getUhfReaderConfigurations() {
		List<WorkstationUHFReader> readers = new ArrayList<WorkstationUHFReader>();
		if (workstationSettings != null && workstationSettings.getWorkstationUHFReaders() != null) {
			readers.addAll(workstationSettings.getWorkstationUHFReaders());
		}
		readers.sort((a, b) -> Integer.compare(a.getSequenceNumber(), b.getSequenceNumber()));
		return readers;
	}

	/**
	 * @return the UHF reader of this workstation with the sequence number, null when none
	 */
	public static WorkstationUHFReader getUhfReaderConfiguration(int sequenceNumber) {
		for (WorkstationUHFReader reader : getUhfReaderConfigurations()) {
			if (reader.getSequenceNumber() == sequenceNumber) {
				return reader;
			}
		}
		return null;
	}

	/** @return whether a UHF reader is configured for this workstation */
	public static boolean existsUHFMultiReader() {
		return !getUhfReaderConfigurations().isEmpty();
	}

	/** @return the stack check settings of this workstation, read from its configuration file */
	public static StackCheckProperties getStackCheckProperties() {
		return stackCheckProperties;
	}

	public static void setStackCheckProperties(StackCheckProperties properties) {
		stackCheckProperties = properties;
	}

	/** @return whether the server's licence has the enterprise module */
	public static boolean isEnterpriseMode() {
		return ProxyAppServer.getInstance().getAppServerMgr().isEnterpriseModeEnabled();
	}

	/**
	 * Writes one line of what a form did to the swing log: the code that was scanned or entered,
	 * the ID of the object it gave and the form that did it.
	 */
	public static void addToLog(String code, String id, String source) {
		SWING_LOGGER.info(source + ": " + code + " -> " + id);
	}
}
