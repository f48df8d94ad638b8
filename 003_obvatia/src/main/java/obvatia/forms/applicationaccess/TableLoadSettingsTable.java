package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_SettingsPerTable;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.models.applicationaccess.TableLoadSettingsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table load settings table panel
 *
 */
public class TableLoadSettingsTable extends JABSTablePanel implements PropertyChangeListener {

	/** The res. */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");
        
        /** The btn save button. */
        protected JABSButton btnSave;
        
        /** The btn cancel button. */
        private JABSButton btnCancel;
        
        /** The something changed indicator */
        private boolean somethingChanged;
        
        /**
         * Instantiates a new table load settings table.
         * @param parentDataEntryForm
         */
	public TableLoadSettingsTable(JABSPresentationObject parentDataEntryForm) {
            
		// The superclass constructor builds the buttons through createActionsAndButtons, so
		// btnSave and btnCancel exist when enableSaveCancelButtons runs below.
		super(false, 96);
                
		setTitle(res.getString("tabTitleTableLoadSettings"));
                
                setAccessLevel(parentDataEntryForm.getAccessLevel());
                
                setParentPresentationObject(parentDataEntryForm);
                
                // The table starts unchanged, so the save and cancel buttons start disabled and
                // the header controls enabled.
                somethingChanged = false;
                
                enableSaveCancelButtons();
                
                // Every property change sets somethingChanged on true
                table.addPropertyChangeListener(this);
                
	}
            
        /**
         * Creates an instance of {@code DataEntryFormIC} class.
         * @return the instance of {@code DataEntryFormIC} based on dialog created 
         * @throws Exception 
         */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No dialog is returned, because rows are edited directly in the table and saved in one go
		// with the save button.
		return null;
	}
    
    /**
        * Delete record
        * @param id is the id of option that we want to delete 
        * @throws Exception 
        */
        @Override
	public void deleteRecord(long id) throws Exception {
		
	}
        
        /** 
        * Builds the model for the table
        * @return the model for the table 
        */
        @Override
        protected IABSTableModel initTableModel() {
            
            return new TableLoadSettingsTableModel();
	}

	/** 
        * Builds the column model for the table
        * @return the column model for the table 
        */
	@Override
	protected TableColumnModel initTableColumnModel() {        
            TableColumnModel tcm = new DefaultTableColumnModel();
		
				// Model column 5 is shown first; the other columns keep their model order 0 to 4.
				tcm.addColumn(new TableColumn(5,100));
				tcm.addColumn(new TableColumn(0,100));
				tcm.addColumn(new TableColumn(1,160));
				tcm.addColumn(new TableColumn(2,100));
				tcm.addColumn(new TableColumn(3,100));
				tcm.addColumn(new TableColumn(4,160));
		
            return tcm;
	}
        
        /**
        * Populate the table model with data
        * @param data data for the table model
        */
        public void populate(ArrayList data) {   
            ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;    
           
            poChildTM.populate(data);
        }
        
        /**
        * Gets the list of all {@code Dwh_SettingsPerTable}s from the application access manager.
        * @param sc SelectionCriteria to perform database query.
        * @return A list of available {@code Dwh_SettingsPerTables}.
        * @throws Exception 
        */
        @Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
           // The argument -1 is passed on as it stands, and the selection criteria are ignored, so
           // every table setting is loaded.
           return ProxyAppServer.getInstance().getApplicationAccessMgr().getAllDwh_SettingsPerTable(-1); //Get all table settings from server.
	}
	
        /** 
        * Creates tool bar's panel buttons with which user can 
        * do some operation on the table (print/save changes/cancel changes)
        */
        @Override
        protected void createActionsAndButtons() {
            
            super.createActionsAndButtons();
            
            
            AbstractAction saveAction = new AbstractAction("save") {
                @Override
                public void actionPerformed(ActionEvent e) {
                   actionSaveChanges();
                }
            };
            
            btnSave = new JABSSaveButton(true);
            btnSave.setTABTraverseable(false);
            // F10 is bound with release set to true, so a save runs when the key is let go, while
            // the window has focus.
            btnSave.getInputMap (WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
            btnSave.getActionMap().put(saveAction.getValue(Action.NAME),     saveAction);
            

            // The click listener and the F10 binding both call actionSaveChanges, so a save can
            // start either way.
            btnSave.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionSaveChanges();
                }
            });
            
            
            //Cancel button action
            AbstractAction cancelAction = new AbstractAction("cancel") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionCancelChanges();
                }
            };
            
            btnCancel = new JABSCancelButton(true);
            btnCancel.setTABTraverseable(false);
            // Escape is bound on key release while the window has focus and runs the same cancel
            // as a click.
            btnCancel.getInputMap (WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
            btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME),     cancelAction);
            
            btnCancel.addActionListener(new ActionListener() {
                @Override
		public void actionPerformed(ActionEvent e) {
                    actionCancelChanges();
                }
            });
	}
        
        /** Adds save and cancel buttons to the other registered buttons.
        * @return ArrayList of toolbar buttons
        */
        @Override
        protected ArrayList getButtonsToolBarSpecial() {
            ArrayList tbList = new ArrayList();
            
            tbList.add(btnSave);
            tbList.add(btnCancel);
            
            return tbList;
	}
        
        /** 
        * Refresh the enabled property of the save and cancel button.
        */
        public void enableSaveCancelButtons() {
            
            btnSave.setEnabled(somethingChanged);
            
            btnCancel.setEnabled(somethingChanged);
            
            // Header controls are locked while there are unsaved edits, so the user cannot change
            // the filter and lose them.
            setHeaderControlsEnabled(!somethingChanged);
	}
        
        /** 
        * Refresh tool bar after a data change.
        */
        @Override
        protected void refreshToolbar() {
            super.refreshToolbar();
            enableSaveCancelButtons();
	}
        
        /** Saves changes made in table.
        */
        public void actionSaveChanges() {  
            
            // Editing stops first, so the value in an open cell editor reaches the row before its
            // flag is checked.
            if (table.isEditing()) table.getCellEditor().stopCellEditing();
            if (getTableModel().getDataArray() == null || getTableModel().getDataArray().size()<=0) return; //If table is empty dont do anything.
                    
            ArrayList changedLoadSettings = new ArrayList(); //List for saving changing optionlines
            
            final int rows = getTableModel().getRowCount();
            
            for (int idx=0; idx<rows; idx++) {      
                    Dwh_SettingsPerTable dwh_SettingsPerTable = (Dwh_SettingsPerTable)tableModel.getObjectAt(idx);
                    // Only rows flagged 'U' are sent; all other rows are left out of the update.
                    if (dwh_SettingsPerTable.getDbFlag() == 'U') {                           
                        changedLoadSettings.add(dwh_SettingsPerTable);
                    }
            }                  
            
            try {               
                    // If nothing was changed, an empty list is still sent to the server.
                    ProxyAppServer.getInstance().getApplicationAccessMgr().updateAllDwh_SettingsPerTable(changedLoadSettings);
                    
                    // Reset variables
                    getParentPresentationObject().setSomethingChanged(false);
                    setSomethingChanged(false);
                    enableSaveCancelButtons();
                    
                    //Refills the table after changes
                    populate();
                    
            }  catch (RecordChangedException rce) {
                // The message names the user who changed the record and when; the table is then
                // reloaded so the newer data is shown.
                ExceptionHandler.handleWithDialog(rce, res.getString("msgCannot3") 
                        + "\n" + res.getString("msgRecord_changed_by") 
                        + " " + ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID())
                        + " " + res.getString("at") + " " + rce.getPOUpdateInfo().getTimestamp(), getParentFrame());
                getParentPresentationObject().setSomethingChanged(false);
                setSomethingChanged(false);
                enableSaveCancelButtons();
                populate();
            } catch (NoDataFoundException ndf) {
                ExceptionHandler.handleWithDialog(ndf, res.getString("msgCannot3") 
                        + "\n" + res.getString("msgRecord_does_not_exists") , getParentFrame());
                getParentPresentationObject().setSomethingChanged(false);
                setSomethingChanged(false);
                enableSaveCancelButtons();
                populate();   
            } catch (Exception e) {
                // For any other error the table is not reloaded and the change flags stay set, so
                // the user's edits remain and can be saved again.
                ExceptionHandler.handleWithDialog(e, res.getString("msgCannot3"));
            } 
            
        }
        
        /** Resets the changes made in the table.
        */
        protected void actionCancelChanges() {
           
            cancelEditing();
            
            if (getTableModel().getDataArray() == null || getTableModel().getDataArray().size()<=0) return;
            
            final int rows = getTableModel().getRowCount();
            for (int idx=0; idx<rows; idx++) {    
                Dwh_SettingsPerTable dwh_SettingsPerTable = (Dwh_SettingsPerTable)tableModel.getObjectAt(idx);
                if (dwh_SettingsPerTable.getDbFlag() == 'U') {  // If row is dirty (changed) then make this revert the changes
                    // Rows flagged 'U' are set to 'X' before the reload, so their edits are not
                    // kept as pending changes.
                    dwh_SettingsPerTable.setDbFlag('X');
                }
            }
            
            setSomethingChanged(false);
            
            enableSaveCancelButtons();
            
            populate();
            
            
        }
        
        /** Reset the variable somethingChanged
         * 
         * @param someChanged
         */
        public void setSomethingChanged(boolean someChanged){
            somethingChanged = someChanged;
        }
        
        /** Indicates if the data in the table model changed
         * 
         * @return true if something changes in table otherwise false
         */
        public boolean isSomethingChanged() {
            return somethingChanged;
        }

        /**
         * Sets the something changed.
         * @param evt 
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only "text" property changes mark the table as changed, but the buttons are
            // refreshed on every property change.
            if (evt.getPropertyName().equals("text")) {
                setSomethingChanged(true);
            }
            enableSaveCancelButtons();
        }
        
        /**
         * Depends on somethingChanged variable ask user if he want to save
         * or not changes and performs action save or cancel
         */
         protected void canChangeRecordYESNO() {
            if (isSomethingChanged()) {
                ABSResourceBundle resForm = ABSResourceBundle.getBundle("Form_Res");
                // If the dialog is closed without an answer, neither save nor cancel runs and the
                // edits stay pending.
                int option = JOptionPane.showConfirmDialog(this, resForm.getString("msgSave"), resForm.getString("msgWarning"),JOptionPane.YES_NO_OPTION);
                if (option == JOptionPane.YES_OPTION){
                    actionSaveChanges();
                }
                //when do not want to save
                if (option == JOptionPane.NO_OPTION){
                   actionCancelChanges();
                }
            } 
        }
}
