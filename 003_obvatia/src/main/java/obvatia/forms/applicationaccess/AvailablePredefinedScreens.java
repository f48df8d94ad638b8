/*
 * Lets the user attach predefined screens to a user instruction, either a general one or a
 * customer-specific one as chosen at construction. The available list holds Dialogs from the
 * application access manager, shown in a single column by their description in the current
 * language. Each picked Dialogs is wrapped in a UserInstructionPerScreen linked to the parent
 * instruction. If the parent already links the same screen, that link's ID, user and timestamp are
 * carried over to the new row. The selected side maps the parent table's link rows not flagged 'D'
 * back to their Dialogs.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CustomerUserInstruction;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailablePredefinedScreens extends JABSAvailableOptions {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralUserInstructions_Res");
    
    /**
     * True means the parent object is a CustomerUserInstruction, false a GeneralUserInstruction;
     * it decides the casts and the list searched in selectedObject2TableObject.
     */
    boolean customerSpecific;
    
    /** Creates new form AvailablePredefinedScreens */
    public AvailablePredefinedScreens(int accessLevel, JABSTablePanel tablePanel,boolean customerSpecific) {
        super(accessLevel, tablePanel);
        setTitleForm(res.getString("titleAdd_Screens_for"));
        setTitleAvailable(res.getString("titleAvailable_Screens"));
        setTitleSelected(res.getString("titleSelected_Screens"));
        this.customerSpecific = customerSpecific;
    }
    

    public ArrayList getInitialCollectionAvailable() {
        ArrayList allData = new ArrayList();
        try {
            allData = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllPredefinedScreens();            
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return allData;
    }
    
    
    protected IABSTableModel initTableModel() {
        return new DefaultAvailableTableModel()  {

            public Object getValueAt(int row, int col) {
                Dialogs screen = (Dialogs)getObjectAt(row);
                String currentLanguageCode = ABSSettings.getCurrentLanguage().getCode();
                // A DescriptionObject for the current language wins. Otherwise the language code
                // prefix picks one of six description fields: for example, a code starting with
                // "DE" returns getDescription3, and an unlisted prefix falls back to
                // getDescription.
                DescriptionObject descObj = screen.getDescription(ABSSettings.getCurrentLanguage());


                switch(col) {

                    case 0:
                        if (descObj != null) 
                            return descObj.getDescription();
                        else {
                            if (currentLanguageCode.startsWith("EN"))
                                return screen.getDescription();
                            if (currentLanguageCode.startsWith("NL"))
                                return screen.getDescription2();
                            if (currentLanguageCode.startsWith("DE"))
                                return screen.getDescription3();
                            if (currentLanguageCode.startsWith("FR"))
                                return screen.getDescription4();
                            if (currentLanguageCode.startsWith("DA"))
                                return screen.getDescription5();
                            if (currentLanguageCode.startsWith("ES"))
                                return screen.getDescription6();
                            else // always return description in case the value for the current language has not been initialized.
                                return screen.getDescription();
                        } 
                    // Only column 0 exists, matching getColumnCount and the single TableColumn.
                    default : return null;


                }
            }


            
            public int getColumnCount() {
                return 1;
            }

        };

        
    }
    
    public ArrayList getCollectionSelected() {
        ArrayList selectedArray = new ArrayList();
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()) {
            UserInstructionPerScreen uips = (UserInstructionPerScreen)it.next();
            if (uips.getDbFlag() != 'D') 
                selectedArray.add(uips.getDialog());
        }
        return selectedArray;
    }
    
    public PersistentObject selectedObject2TableObject(PersistentObject po) {        
        GeneralUserInstruction gui = null;
        CustomerUserInstruction cui = null;
        
        // Only one of gui and cui is set; the other stays null on the new row.
        if (!customerSpecific)
            gui = (GeneralUserInstruction)getParentObject();
        else
            cui = (CustomerUserInstruction)getParentObject();
        Dialogs screen = (Dialogs)po;
        UserInstructionPerScreen uips = new UserInstructionPerScreen();
        uips.setGeneralUserInstruction(gui);
        uips.setCustomerUserInstruction(cui);
        uips.setDialog(screen);
        if (!customerSpecific) {
            // A screen already linked to this instruction (same dialog ID) supplies its ID, user
            // and timestamp; if several links match, the last one wins.
            for (int i = 0; gui.getAllScreens() != null && i < gui.getAllScreens().size(); i++) {
                UserInstructionPerScreen userInstructionPerScreen = (UserInstructionPerScreen)gui.getAllScreens().get(i);
                if (uips.getDialog().getID() == userInstructionPerScreen.getDialog().getID()) {
                    uips.setSystemUserID(userInstructionPerScreen.getSystemUserID());
                    uips.setTimestamp(userInstructionPerScreen.getTimestamp());
                    uips.setID(userInstructionPerScreen.getID());
                }

            }
        } else {
            for (int i = 0; cui.getAllScreens() != null && i < cui.getAllScreens().size(); i++) {
                UserInstructionPerScreen userInstructionPerScreen = (UserInstructionPerScreen)cui.getAllScreens().get(i);
                if (uips.getDialog().getID() == userInstructionPerScreen.getDialog().getID()) {
                    uips.setSystemUserID(userInstructionPerScreen.getSystemUserID());
                    uips.setTimestamp(userInstructionPerScreen.getTimestamp());
                    uips.setID(userInstructionPerScreen.getID());
                }

            }
        }

        // Stamps the current user and time only when no existing link supplied them.
        if (uips.getSystemUserID() <= 0) {
            uips.setSystemUserID(ProxyAppServer.getInstance().getSysUserProfile().getID());
            uips.setTimestamp(new Timestamp(System.currentTimeMillis()));
        }
        // Without an existing link, the row's ID falls back to the screen's ID, so screen 42 gives
        // a row with ID 42.
        if (uips.getID() <= 0) 
            uips.setID(screen.getID());
        return uips;
    }
    
    
    public void fillHeaderPanelControls() {
    }
    
    protected void createHeaderPanel() {
        headerPanel = new JPanel();
    }
    
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Width 200 for the single description column.
        tcm.addColumn(new TableColumn(0,200));
        return tcm;
    }
    
}
