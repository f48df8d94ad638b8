/*
 * Provides a modal search dialog that finds menu items by a case-insensitive substring of their
 * name and opens the chosen one, either in place or in a new tab. Typing Enter or pressing Find
 * runs populateGrid, which loads the current user's menu tree, collects matching MenuItem objects
 * into foundDialogs and hands them to the SearchMenuItemTable, whose SearchMenuItemTableModel
 * renders one row per item. Selection changes drive setEnabledButtonGoto, which enables OK and the
 * new-tab button only for items marked visible. OK, the new-tab button and the Space key all end
 * in SearchMenuItemTable.openDialog(int, boolean), which opens the item through MainFrame and
 * disposes this dialog.
 */
package obvatia.forms;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.Menu;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSFindButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSActiveRowTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSSearchMenuItem extends ABSSelectionDialog {
    /**
     * Resource bundle for all labels and messages; it is assigned only in initializeMainPanel, and
     * the constructor, the table panel and FindRBBtnGroup all read it.
     */
    ABSResourceBundle res;
    
    /**
     * Reference to the outer dialog, used by the inner table panel to dispose the search window
     * after a dialog is opened.
     */
    JABSSearchMenuItem thisObj;
    JLabel lblFind;
    JABSStringTextField txtFind;
    JABSFindButton btnFind;
    SearchMenuItemTable tblSearchResults;
    ABSRBBtnGroup rbFind;
/**
 * Result list of the last search, in the same order as the table model's data array (it is passed
 * to setDataArray at the end of populateGrid).
 */
ArrayList foundDialogs;
/**
 * Guard set while setEnabledButtonGoto selects the first row itself, so the selection event this
 * fires does not re-enter the method.
 */
boolean flagStopReenter;

 static final Font fontBold = UIManager.getFont("Table.font").deriveFont(Font.BOLD); // used for SearchMenuItemTable - bold font is set in cells with dialogs from current workspot
    JABSButton btnOpenInNewTab;

	/**
	 * res must already be non-null when setTitle reads it, because no other line of this class
	 * assigns it than the one in initializeMainPanel.
	 */
	public JABSSearchMenuItem(JFrame frame) {
		super(frame, true, false,"title");
        setTitle(res.getString("titleSearch_Menu_Item")); //$NON-NLS-1$
        thisObj = this;
        
	} 
//init  
public void initializeMainPanel() {
  res = ABSResourceBundle.getBundle("JABSSearchMenuItem_Res"); //$NON-NLS-1$
  lblFind = new JLabel();
  lblFind.setText(res.getString("lblFind_Text")); //$NON-NLS-1$
  txtFind = new JABSStringTextField();
  txtFind.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
  txtFind.addActionListener(
    new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        populateGrid();  
      }
    }
  );
  txtFind.setNoOfChars(40);
  btnFind = new JABSFindButton();
  btnFind.setPreferredSize(new Dimension(120,50));
  btnFind.setText(res.getString("btnFind_Text")); //$NON-NLS-1$
  btnFind.addActionListener(new ActionListener() {
                      public void actionPerformed(ActionEvent e) {
                        populateGrid();  
                      }
                    });
  // The radio group is built after res is assigned because FindRBBtnGroup reads its option texts
  // from res; it starts on FIND_ALL, the visible-menu search across all workspots.
  rbFind = (new FindRBBtnGroup()).createABSRBBtnGroup();
  rbFind.setSelectedValue(FIND_ALL);
  tblSearchResults = new SearchMenuItemTable(MainFrame.getInstance());
  tblSearchResults.setNoToolBar();
  tblSearchResults.setPreferredSize(ABSGridBagPanel.HUGE_FIELD);
  btnOk.setText(res.getString("btnOk_Text"));
  
  btnOpenInNewTab = new JABSOKButton();
  btnOpenInNewTab.setText(res.getString("btnOpenInNewTab"));
  btnOpenInNewTab.setPreferredSize(new Dimension(150,35));
  btnOpenInNewTab.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Opennewtab.gif"));
  // Inserted at index 1 so the new-tab button sits right after the first button already in the
  // button panel.
  getButtonPanel().add(btnOpenInNewTab, 1);
  btnOpenInNewTab.addActionListener(new NewTabAction());
  
  mainPanel = new ABSGridBagPanel();
  mainPanel.addComponent(lblFind, 1,1);
  mainPanel.addFilledComponent(txtFind,1,2,3,1,GridBagConstraints.HORIZONTAL);
  mainPanel.addComponent(rbFind.getRBButton(FIND_ONLY_THIS_WS), 2,1);
  mainPanel.addComponent(rbFind.getRBButton(FIND_ALL), 3,1);
  mainPanel.addComponent(rbFind.getRBButton(FIND_ALL_DIALOGS), 4,1);

  mainPanel.addComponent(btnFind, 2,3,2,3,GridBagConstraints.EAST,GridBagConstraints.NONE);
  mainPanel.addFilledComponent(tblSearchResults, 6, 1, 4,4, GridBagConstraints.BOTH);
  super.setTitle(res.getString("titleSearch_Menu_Item")); //$NON-NLS-1$
  getRootPane().setPreferredSize(new Dimension(600, 400));
  
  flagStopReenter = false;
  // Ignoring adjusting events means button state is recomputed once per finished selection change,
  // not for every intermediate step of a drag.
  tblSearchResults.getTable().getSelectionModel().addListSelectionListener(
    new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;
        setEnabledButtonGoto();
      }
    }
  );
  // No search has run yet, so foundDialogs is null and both buttons start disabled.
  setEnabledButtonGoto();
  
}

/**
 * When results exist but no row is selected, the first row is selected automatically, so a
 * non-empty result always leaves a selection. The buttons then follow the selected item's
 * visibility: an item not reachable from the user's menu disables both, and the new-tab button is
 * also disabled once there are 10 tabs, not counting the plus tab (9 tabs enable it, 10 do not).
 */
private void setEnabledButtonGoto() {
  int row = tblSearchResults.getTable().getSelectedRow();
  if (flagStopReenter)
    return;
  flagStopReenter = true;
  if (foundDialogs != null && foundDialogs.size() > 0 && 
      row < 0) {
    // Selecting a row fires the selection listener, which calls back into this method;
    // flagStopReenter makes that nested call return at once.
    tblSearchResults.getTable().setRowSelectionInterval(0,0);
    row = tblSearchResults.getTable().getSelectedRow();
  }
  flagStopReenter = false;
  if (row < 0) {
    btnOk.setEnabled(false);
    btnOpenInNewTab.setEnabled(false);
    return;
  }
  // The selected view row is converted to a model row because the table's view order can differ
  // from the model order.
  MenuItem menuItem = (MenuItem)tblSearchResults.getTableModel().getObjectAt(tblSearchResults.getTable().convertViewRowToModelRow(row));
  btnOk.setEnabled(menuItem.isVisible());
  btnOpenInNewTab.setEnabled(menuItem.isVisible() && MainFrame.getInstance().countTabsWithoutTabPlus() < 10);
}

/**
 * Returns false without opening anything while OK is disabled, for example when nothing is
 * selected or the selected item is not visible to the user.
 */
public boolean actionOk() {
  if (!btnOk.isEnabled())
    return false;
  tblSearchResults.openDialog();
  return true;

}

public void actionCancel() {
  // Grid layout info is stored before closing so that cancelling keeps the user's column settings,
  // as opening a dialog does in openDialog.
  tblSearchResults.storeDefaultGridInfo();
  super.actionCancel();
}

public void setFocus() {
  txtFind.requestFocus();
}

/** Shows or hides the OK button; hidden, a chosen item opens in a new tab. */
public void setOpenButtonVisible(boolean visible) {
  btnOk.setVisible(visible);
}

/**
 * With hits, focus moves into the grid after pending events have been processed; with no hits, a
 * message is shown and focus returns to the search field for a new entry.
 */
private void populateGrid() {
  populate(rbFind.getSelectedValue());
  if (tblSearchResults.getTableModel().getRowCount() > 0) {
    SwingUtilities.invokeLater(new Runnable(){
                                 public void run(){
                                   tblSearchResults.setFocusFields();
                                 }
                               });
  } else {
    JOptionPane.showMessageDialog(this, res.getString("msgNoDialogsFound"));
    txtFind.requestFocus();
  }
    
}

/**
 * The finally block restores the normal cursor and updates the row counter even when loading
 * throws, so the dialog never stays in the wait state.
 */
public void populate(int option) {
  try {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    populateGrid(option);
    if (tblSearchResults.getTableModel().getDataArray().size() > 0)
      tblSearchResults.setSelectedModelIndex(tblSearchResults.getTable().convertViewRowToModelRow(0));
  }
  finally {
    tblSearchResults.refreshCounter();
    setCursor(Cursor.getDefaultCursor());
  }
}

/**
 * Loads the current user's profile first; if that fails, an error dialog is shown and the grid is
 * left unchanged. Modes 1 and 2 walk only the user's own menu tree, while mode 3 lists every
 * dialog and marks those outside the user's menu as not visible.
 */
public void populateGrid(int option) {
  SysUserProfile user = null;
  try {
    user = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
                                                          ProxyAppServer.getInstance().getCurrentSysUserID(),
                                                          SysUserProfile.class);
  } catch (Exception ex) {
    ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_load_user"));
    return;
  }
  
  
  // foundDialogs is replaced, not cleared, so the previous result list is not modified by this
  // search.
  foundDialogs = new ArrayList();
  if (rbFind.getSelectedValue() == FIND_ONLY_THIS_WS || rbFind.getSelectedValue() == FIND_ALL) {
    ArrayList workspots = null;
    try {
      workspots = ProxyAppServer.getInstance().getApplicationAccessMgr().
                                        getMenuTreePerUserGroup(user.getUserGroup().getGroupName().equals("ABSADM")?-999:user.getUserGroup().getID(), 
                                                                ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    } catch (Exception ex) {
      ExceptionHandler.handle(ex,res.getString("msgCannot_load_menu"));
      return;
    }
    
    if (workspots == null)
      return;
    Iterator it = workspots.iterator();
    while (it.hasNext()) {
      Menu workspot = (Menu)it.next();
      // For the this-workspot option, every workspot whose description differs from the current
      // workspot is skipped.
      if (rbFind.getSelectedValue() == FIND_ONLY_THIS_WS && !ABSSettings.getCurrentWorkspot().equals(
          ABSSettings.getWorkspotDescription(workspot))){
        continue;
      }

      for (int g = 0; g < workspot.getMenuGroups().size();g++) {
        MenuGroup menuGroup = workspot.getMenuGroup(g);
        for (int item = 0; item < menuGroup.getMenuItems().size(); item++) {
          MenuItem mi = menuGroup.getMenuItem(item);
          // An empty search text adds every item of every remaining group, so Find with no text
          // lists the whole visible menu.
          if (txtFind.getText() == null || txtFind.getText().length() == 0 ) {
            foundDialogs.add(mi);
          } else {
            String dlgNameToSearch = "";
            // The text is matched against the dialog's own description when dialog codes are
            // shown, and against the item's first menu description otherwise. Example: with menu
            // names shown, "ord" matches an item described "Purchase Order" because both sides are
            // lowercased.
            if (MainFrame.getInstance().getABSMenuBar().isShowDialogCode()) {
              dlgNameToSearch = mi.getDialogs().getDescription();
            } else {
              dlgNameToSearch = mi.getFirstDescription().getDescription();
            }
            if (dlgNameToSearch != null && dlgNameToSearch.toLowerCase().indexOf(txtFind.getText().toLowerCase()) >= 0)
              foundDialogs.add(mi);
        } 
        }
      }
    }
  } else if (rbFind.getSelectedValue() == FIND_ALL_DIALOGS) {
      ArrayList workspots = null;
      ArrayList workspotsIncludingAllDialogs = null; // Menu without SysUserProfile -> full menu
      ArrayList dialogs = null;
      try {
        workspots = ProxyAppServer.getInstance().getApplicationAccessMgr().
                                        getMenuTreePerUserGroup(user.getUserGroup().getGroupName().equals("ABSADM")?-999:user.getUserGroup().getID(), 
                                                                           ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        workspotsIncludingAllDialogs = ProxyAppServer.getInstance().getApplicationAccessMgr().
                                        getMenuTreePerUserGroup(-999, ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        dialogs = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(new SelectionCriteria(), Dialogs.class);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex, res.getString("msgCannot_load_menu"));
        return;
      }
      
      if (workspots == null)
        return;
      // Each dialog is looked up first in the user's menu (found means visible) and then in the
      // full menu (found means present but not visible). This changes the visible flag on MenuItem
      // objects of the loaded menu trees themselves.
      Iterator iteratorDialog = dialogs.iterator();
      while (iteratorDialog.hasNext()) {
          Dialogs dlg = (Dialogs)iteratorDialog.next();
          MenuItem menuItemOfDialog = isDialogVisibleForUser(dlg.getID(), workspots);
          boolean isDialogVisible = true;
          if (menuItemOfDialog == null) {
            isDialogVisible = false;
            menuItemOfDialog = isDialogVisibleForUser(dlg.getID(), workspotsIncludingAllDialogs);
            if (menuItemOfDialog != null)
              menuItemOfDialog.setVisible(false);  
          } else {
            menuItemOfDialog.setVisible(true);
          }
          
          
          if (txtFind.getText() != null && txtFind.getText().length() > 0) {
          String dlgNameToSearch = "";
          // The menu description is only used for visible items while menu names are shown;
          // otherwise the dialog's own description is searched.
          if (!MainFrame.getInstance().getABSMenuBar().isShowDialogCode() && isDialogVisible)  {
            // get the more suitable description
            dlgNameToSearch = menuItemOfDialog.getFirstDescription().getDescription().toLowerCase();
          } else {
            dlgNameToSearch = dlg.getDescription().toLowerCase();
          }
          if (dlgNameToSearch.indexOf(txtFind.getText().toLowerCase()) < 0)
            continue;
          }
          // A dialog that appears in no menu at all gets a new, invisible MenuItem with no menu
          // group and one description in the current language copied from the dialog, so it can
          // still be listed.
          if (menuItemOfDialog == null) {
            menuItemOfDialog = new MenuItem();
            menuItemOfDialog.setDialogs(dlg);
            menuItemOfDialog.setMenuGroup(null);
            menuItemOfDialog.setVisible(false);
            DescriptionObject desc = new DescriptionObject();
            desc.setLanguage(ABSSettings.getCurrentLanguage());
            desc.setDescription(dlg.getDescription());
            menuItemOfDialog.addDescription(desc);
          }  
          foundDialogs.add(menuItemOfDialog);
        } 
  }
  tblSearchResults.getTableModel().setDataArray(foundDialogs);
  // With no rows nothing can be selected and the selection listener may not fire, so the buttons
  // are disabled here explicitly.
  if (foundDialogs.size() == 0) {
    setEnabledButtonGoto();
  }
}

/**
 * Scans workspots, then their groups, then their items in list order and returns the first item
 * whose dialog id equals dialogID, or null when the list is null or no item matches.
 */
private MenuItem isDialogVisibleForUser(long dialogID, ArrayList workspots) {
  if (workspots == null)
    return null;
  Menu workspot = null;
  MenuGroup menuGroup = null;
  MenuItem menuItem = null;
  try { 
    for (int w = 0; w < workspots.size(); w++) {
         workspot = (Menu)workspots.get(w);
        for (int g = 0; g < workspot.getMenuGroups().size();g++) {
            menuGroup = workspot.getMenuGroup(g);
            for (int d = 0; d < menuGroup.getMenuItems().size(); d++) {
                menuItem = menuGroup.getMenuItem(d);
                if (dialogID == menuItem.getDialogs().getID())
                  return menuItem;
                menuItem = null;
            }
        }
    }       
  } finally {
    workspot = null;
    menuGroup = null;
    menuItem = null;
  }
  return null;
}


/**
 * These are the option values of the radio group; populateGrid compares rbFind's selected value
 * against them.
 */
private static final int FIND_ONLY_THIS_WS = 1;
private static final int FIND_ALL = 2;
private static final int FIND_ALL_DIALOGS = 3;
 /**
  * Table panel for the search results; rows come from setDataArray in populateGrid rather than
  * from getCollection, which returns null.
  */
 class SearchMenuItemTable extends JABSTablePanel {
	  
      
      public SearchMenuItemTable(Frame parent) {
       super(true, 2, true);
       // The row counter label starts at zero and is placed in the title label's east panel, or in
       // the inner title label when the title label is hidden.
       lblCounter.setText(res.getString("lblCount") + " : 0");
       if (titleLabel.isVisible())
         titleLabel.getEastPanel().add(lblCounter, BorderLayout.EAST);
       else if (innerTitleLabel != null)
         innerTitleLabel.add(lblCounter, BorderLayout.EAST);
       setTitle(res.getString("titleAvailable_Dialogs"));
       // Space on the table runs the same action as the new-tab button.
       linkActionToTable(new NewTabAction(),    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0,   false));


       
	  }

	  
	  public Collection getCollection(SelectionCriteria sc) throws Exception {
	    return null;
	  }

      /**
       * Opens the selected item with mode 2 and reports any failure with the cannot-open message
       * instead of throwing.
       */
      public void openDialog() {
          try {
           openDialog(2);
          } catch (Exception ex) {
            ExceptionHandler.handle(ex, res.getString("msgCannot_open_form"));
          }            
      }
      
      /**
       * When the OK button has been hidden through setOpenButtonVisible, every open request goes
       * to a new tab.
       */
      protected void openDialog(int mode) throws Exception {
        if (btnOk.isVisible()) {
          openDialog(mode, false);
        } else {
          openDialogInNewTab();
        }
      }
      
      /**
       * Returns silently when OK is disabled or the selected row is inactive, meaning its item is
       * not visible to the user. MainFrame.append is set to newTab before openMenuItem runs, and
       * the search dialog is disposed only after a successful open; grid layout info is stored in
       * every case.
       */
      protected void openDialog(int mode, boolean newTab) throws Exception {
          // check for inactive
            if (!btnOk.isEnabled())
              return;
            int row = table.getSelectedRow();
          if (!((IABSActiveRowTableModel)getTableModel()).isRowActive(table.convertViewRowToModelRow(row)))
            return;
          MainFrame.append = newTab;
          try {
          MenuItem menuItem = (MenuItem) getTableModel().getObjectAt(table.convertViewRowToModelRow(row));
          MainFrame.getInstance().openMenuItem(menuItem);
          thisObj.dispose();
          } catch (Exception ex) {
            ExceptionHandler.handle(ex);
          } finally {
            tblSearchResults.storeDefaultGridInfo();
          }
          
      }
      
    

	/******************************************************************************************
     *  reloads the grid with the current search settings
	    ******************************************************************************************/
      public void actionRefreshGrid() {
        // Refresh runs the same search as the Find button, wrapped in the panel's before and after
        // refresh hooks.
        if (!actionsBeforeRefresh())
    	  return;
        populateGrid();
        actionsAfterRefresh();
      }
      public void actionsAfterRefresh() {
        super.actionsAfterRefresh();
        refreshCounter();
      }
      /**
       * Shows the model's current row count, for example "Count : 3" when three items were found.
       */
      public void refreshCounter() {
    	lblCounter.setText(res.getString("lblCount") + " : " + tableModel.getRowCount());
      }
      
      
      public void populate() {}
 
 
      protected DataEntryFormIC createDataEntryDialog() throws Exception {
    		return null;     
      }            
      public void deleteRecord(long id) throws Exception {
	  }
    
      protected IABSTableModel initTableModel (){
         return new SearchMenuItemTableModel();
      }
      /**
       * Each column is created with its model index constant and a starting width; the dialog name
       * column is widest.
       */
      protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(SearchMenuItemTableModel.WORKSPOT_DESCRIPTION, 90));
        tcm.addColumn(new TableColumn(SearchMenuItemTableModel.MENUGROUP_DESCRIPTION, 90));
        tcm.addColumn(new TableColumn(SearchMenuItemTableModel.DIALOG_NAME, 180));
        tcm.addColumn(new TableColumn(SearchMenuItemTableModel.DIALOG_COMP_NAME, 120));
        tcm.addColumn(new TableColumn(SearchMenuItemTableModel.DIALOG_READ_ONLY, 90));
        return tcm;
      }                          
	    
      /**
       * Only the dialog name column gets the renderer that shows current-workspot items in bold.
       */
      protected void configureTable() {
       table.setCellRenderer(SearchMenuItemTableModel.DIALOG_NAME, new MyBoldCellRenderer());
      }


      } //end of SearchMenuItemTable
 
  /**
   * Read-only model over the MenuItem objects found; column constants are model indexes used by
   * the column model and the renderer.
   */
  public class SearchMenuItemTableModel extends ABSPOTableModel
                                                           implements IABSActiveRowTableModel {

     static final int WORKSPOT_DESCRIPTION = 0;
     static final int MENUGROUP_DESCRIPTION = 1;
     static final int DIALOG_NAME = 2;
     static final int DIALOG_COMP_NAME = 3;
     static final int DIALOG_READ_ONLY = 4;

    ABSResourceBundle res;
    public SearchMenuItemTableModel() {
      if (res == null)
        res = ABSResourceBundle.getBundle("JABSSearchMenuItem_Res");
   }
        
    /**
     * A row is active only while its item is marked visible, so items outside the user's menu are
     * listed but cannot be opened.
     */
    public boolean isRowActive(int row) {
      MenuItem mi = (MenuItem)getObjectAt(row);
      return mi.isVisible();
    }
    
    public Object getValueAt(int row, int col) {
      MenuItem mi = (MenuItem)getObjectAt(row);
     switch (col) {
  		case WORKSPOT_DESCRIPTION: { 
                  // Items built for dialogs outside every menu have no menu group, so workspot and
                  // submenu cells show "-" for them.
                  return mi.getMenuGroup() == null ? "-" : 
                    ABSSettings.getWorkspotDescription(mi.getMenuGroup().getMenu());
                   }
  		case MENUGROUP_DESCRIPTION: {
                   return mi.getMenuGroup() == null ? "-" : ABSSettings.getMenuGroupDescription(mi.getMenuGroup()); 
  		}
        case DIALOG_NAME: {
                String desc = null;
              // The dialog name column uses the same description choice as the search, and shows
              // "-" when that description is null or blank.
              if (MainFrame.getInstance().getABSMenuBar().isShowDialogCode())
                desc = mi.getDialogs().getDescription();
              else
                desc = mi.getFirstDescription().getDescription();
          return (desc == null || desc.trim().length() == 0) ?  "-" : desc;
        }
  		case DIALOG_COMP_NAME : { 
                 return mi.getDialogs().getDescription();
        }
        case DIALOG_READ_ONLY : {
                // Returned as Boolean to match the class that getColumnClass reports for this
                // column.
                return mi.isReadOnly();
        }
  	 }
     return null;
    }

    public String getColumnName(int col) {
     // The bundle is reloaded here whenever res is null, so headers can be built without relying
     // on the constructor's assignment.
     if (res == null)
        res = ABSResourceBundle.getBundle("JABSSearchMenuItem_Res");
      switch (col) {
  		case WORKSPOT_DESCRIPTION: { 
                  return res.getString("Workspot");
                   }
  		case MENUGROUP_DESCRIPTION: {
                   return res.getString("Submenu"); 
  		}
  		case DIALOG_NAME: {
                return res.getString("Menu_Dialog_Name"); 
        }
  		case DIALOG_COMP_NAME : { 
                 return res.getString("Factory_Dialog_Name");
        }
        case DIALOG_READ_ONLY : {
                return res.getString("Read_Only");
        }
  	 }
      return ""; 
    }
    public void setValueAt(Object value, int row, int col) {
   	}
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    public int getColumnCount() {
      // Must stay in step with the five column constants and the columns added in
      // initTableColumnModel.
      return 5;
    } 
    public Class getColumnClass(int col) {
      switch (col) {
  		case WORKSPOT_DESCRIPTION: { 
                  return String.class;
                   }
  		case MENUGROUP_DESCRIPTION: {
                   return String.class; 
  		}
  		case DIALOG_NAME: {
                return String.class; 
        }
  		case DIALOG_COMP_NAME : { 
                 return String.class;
        } 
        case DIALOG_READ_ONLY : { return Boolean.class; }
  	 }
      return String.class;
    }
    
    public String getColumnProperty(int col) {
	    return null;
    }
  }
  
  /**
   * Index-aligned arrays: optionValues[i] is the value reported when the button with optionText[i]
   * is chosen, in the order this workspot, all available, all dialogs.
   */
  private class FindRBBtnGroup extends ABSRBBtnGroupModel {
    FindRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = FIND_ONLY_THIS_WS;
      optionText[0] = res.getString("rbSearch_this_workspot");
      optionValues[1] = FIND_ALL;
      optionText[1] = res.getString("rbSearch_all_available");
      optionValues[2] = FIND_ALL_DIALOGS;
      optionText[2] = res.getString("rbSearch_all_dialogs");
    }
}
  
  /**
   * Bolds the dialog name cell when the row's workspot is the current workspot, so the user can
   * tell which hits belong to where they are working.
   */
  private class MyBoldCellRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(
    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      JABSTable absTable = (JABSTable)table;
      // Model column 2 is DIALOG_NAME; every other column, including when moved in the view, gets
      // the default rendering unchanged.
      if (table.convertColumnIndexToModel(col) != 2) {
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);    
      }    
      // The default rendering runs first, so selection colours and the value are set before the
      // font is changed for this cell.
      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      if (value == null)
        return comp;
      // Model column 0 holds the workspot description; "-" marks an
      // item outside any menu, never shown bold.
      String currentWorkspotOnRow = (String)((SearchMenuItemTableModel)tblSearchResults.getTableModel()).getValueAt(
          absTable.convertViewRowToModelRow(row), SearchMenuItemTableModel.WORKSPOT_DESCRIPTION);        
      if (currentWorkspotOnRow == null || currentWorkspotOnRow.equals("-")) 
        return comp; // common dialog for all workspots
      if (ABSSettings.getCurrentWorkspot().equals(currentWorkspotOnRow)) {
        comp.setFont(JABSSearchMenuItem.fontBold);
      }
      return comp;  
    
    }
      
  }

  /**
   * The enabled state and the limit of fewer than 10 tabs are checked again at the moment of the
   * request, since tabs may have been opened after the buttons were last updated.
   */
  private void openDialogInNewTab() {
    if (!btnOpenInNewTab.isEnabled())
      return;
    try {
      if (MainFrame.getInstance().countTabsWithoutTabPlus() < 10) {
        tblSearchResults.openDialog(2, true);
      }
    } catch (Exception ex) {
      ExceptionHandler.handle(ex, res.getString("msgCannot_open_form"));
    }
  }
  
  /**
   * Shared by the new-tab button and the Space key binding in the results table.
   */
  private class NewTabAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      openDialogInNewTab();
    }
  }
 
  

 
  } //end of JABSSearchMenuItem
