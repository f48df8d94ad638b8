/*
 * Shows three tabs in one panel (a general settings form, a per-table load settings table and a
 * data translations table) and moves between them as the user switches tabs. initialize builds the
 * tabs in a fixed order and registers a listener that sends each tab change to
 * mapObjectToSelectedTab. That method reloads the tab just selected and calls canChangeRecordYESNO
 * on the tab left behind, with prevIndex carrying the previous index from one call to the next.
 * The panel's own load, store, create, remove and mapping hooks are empty, so all data work
 * happens inside the tabs.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JDataWarehouseSettings extends JABSPresentationObject{

	ABSResourceBundle                res;
	public DWHSettingsForm                  tabDWHSettings;
    public TableLoadSettingsTable           tabDWHSettingsPerTable;
    public DataTranslationsTable            tabDataTranslations;

	public JTabbedPane                  tab;
    private ChangeListener              tabChangeListener;
    /**
     * Starts at 0 as an int field default, which matches the general tab that JTabbedPane selects
     * when the first tab is added; only mapObjectToSelectedTab changes it.
     */
    int prevIndex;
    
 	protected void jbInit() {
		initialize();
	}

	protected void mapObjectToScreen(PersistentObject po) { }

    /**
     * The argument is ignored and false is always passed up, so this panel never reports changes
     * of its own.
     */
    public void setSomethingChanged(boolean somethingChanged) {
    	super.setSomethingChanged(false);
    }

    public boolean canCloseChildDialogs() {
    	// If the superclass vetoes, no tab is asked; otherwise the tab's answer is not used and
    	// the method returns true.
    	if(!super.canCloseChildDialogs())
    		return false;

    	// The tab that is selected is asked about its unsaved changes.
    	if (tab.getSelectedIndex() == 0) {
    		tabDWHSettings.canChangeRecordYESNO();
    	} else if (tab.getSelectedIndex() == 1) {
    		tabDWHSettingsPerTable.canChangeRecordYESNO();
    	} else {
    		tabDataTranslations.canChangeRecordYESNO();
    	}
    	
    	return true;
    }
	
	protected void mapScreenToObject(PersistentObject po) {}
	public PersistentObject load(long oID) { return null; }
	public void store() {}
	public void create() {}
	public void remove() {}

	protected void initialize() {
		// The bundle must be loaded before the tab titles below are read from it.
		res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");
        
		tab                 = new JTabbedPane();
		// The general form is built on the parent frame, while both tables receive this panel.
		tabDWHSettings = new DWHSettingsForm(getParentFrame());
        tabDWHSettingsPerTable    = new TableLoadSettingsTable(this);
        tabDataTranslations = new DataTranslationsTable(this);

        // Tabs are added in the order 0, 1, 2 that the index checks in this class rely on.
        tab.add    (res.getString("tabTitleGeneral"), tabDWHSettings);
        tab.add    (res.getString("tabTitleTableLoadSettings"), tabDWHSettingsPerTable);
        tab.add    (res.getString("tabTitleDataTranslations"), tabDataTranslations);

        // add tabChangeListener to tab
        tabChangeListener = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {

                // get selected tab index
                int index = ((JTabbedPane)e.getSource()).getSelectedIndex();

                // get object
                PersistentObject po = getObject();

                // load data in the selected tab
                mapObjectToSelectedTab(index,po);
            }
        };

        // listen to any manual changings on the tabs
        tab.addChangeListener(tabChangeListener);

        setLayout  (new BorderLayout());
        add        (tab,BorderLayout.CENTER);
		
	}

    /**
     * Reloads the tab at index and asks the tab left behind about unsaved changes. Indexes must
     * follow the order the tabs are added in initialize. Any other index does nothing and leaves
     * prevIndex unchanged.
     */
    protected void mapObjectToSelectedTab(int index, PersistentObject po) {
        switch(index) {
        case 0:
            // Returning to the general tab refills the form, disables its save and exit buttons,
            // then reloads the user and timestamp from the server.
            tabDWHSettings.fillDWHSettings();
            tabDWHSettings.enableSaveExitButtons(false);
            refreshSystemUserAndTimestamp();
            // A move from tab 1 or 2 asks the tab left behind.
            if (prevIndex==1)
            	tabDWHSettingsPerTable.canChangeRecordYESNO();
            else if (prevIndex==2)
            	tabDataTranslations.canChangeRecordYESNO();
            prevIndex=0;
            break;
        case 1:
        	// The changed flag is cleared and the buttons reset before the tab left behind is
        	// asked and the table is repopulated.
        	tabDWHSettingsPerTable.setSomethingChanged(false);
        	tabDWHSettingsPerTable.enableSaveCancelButtons();
        	if (prevIndex==0)
        		tabDWHSettings.canChangeRecordYESNO();
        	else if (prevIndex==2)
        		tabDataTranslations.canChangeRecordYESNO();
            populateTabDWHSettingsPerTable(po);
            prevIndex=1;
            break;
        case 2:
            // Unlike tab 1, this tab is populated before the previous tab is asked.
            tabDataTranslations.setSomethingChanged(false);
        	tabDataTranslations.enableSaveCancelButtons();
            populateTabDataTranslations(po);
        	if(prevIndex==0)
				tabDWHSettings.canChangeRecordYESNO();
        	else if (prevIndex==1)
        		tabDWHSettingsPerTable.canChangeRecordYESNO();
        	prevIndex=2;
            break;
        }
    }

    /**
     * The object argument is not used; the table fills itself.
     */
    protected void populateTabDWHSettingsPerTable(PersistentObject po) {
    	tabDWHSettingsPerTable.populate();
    }

    protected void populateTabDataTranslations(PersistentObject po) {
        tabDataTranslations.populate();
    }

	public void setInitialMode(){
    	// Puts this panel in mode 2 before the general form sets its own initial mode.
    	setMode(2);
        tabDWHSettings.setInitialMode();
	}
	
    public void refreshSystemUserAndTimestamp() {
    	try {
	        // Looks up the update info under the key "DWH_SETTINGS" and the general form's object
	        // ID, then copies its timestamp and system user ID onto that object.
	        POUpdateInfo poUpdateInfo =
	                ProxyAppServer.getInstance().getConfigurationMgr().
	                getPOUpdateInfo("DWH_SETTINGS",tabDWHSettings.getPresentationObject().getObject().getID());
	        tabDWHSettings.getPresentationObject().getObject().setTimestamp(poUpdateInfo.getTimestamp());
	        tabDWHSettings.getPresentationObject().getObject().setSystemUserID(poUpdateInfo.getSystemUserID());
    	} catch (Exception e) {
    		// Any failure, including a null lookup result, is handed to ExceptionHandler, and the
    		// object keeps the values it already had.
    		ExceptionHandler.handle(e);
    	}
    }

    public void actionDestroy() {
       	// Only the general form is destroyed here, and that happens before the superclass tears
       	// down.
       	if (tabDWHSettings!=null){
       		tabDWHSettings.actionDestroy();
       	}
       	super.actionDestroy();
    }

}
