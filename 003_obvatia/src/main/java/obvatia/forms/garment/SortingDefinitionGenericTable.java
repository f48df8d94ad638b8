/*
 * Shows and edits the sorting definitions of one owner as the detail grid of a master-detail
 * screen, and leaves loading and adding rows to subclasses. Rows come from the garment manager
 * through getCollection and are held in a SortingDefinitionTableModel. The stack and direction
 * buttons change the row objects in memory and set their db flag to 'U' unless it is 'I'. Nothing
 * reaches the server until saveAllLines sends the whole data array in one call and reloads the
 * grid. The direction button follows the selected row: setSortValue shows only one of btnUp and
 * btnDown.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.SortingDefinition;
import obvatia.forms.POSequenceTable;
import obvatia.models.garment.SortingDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSModifyButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This is part of the master detail-screens for the configuration of sorting fields.
 * This is the detail-presentation.
 */

public abstract class SortingDefinitionGenericTable extends POSequenceTable {

	// Buttons
	JABSModifyButton btnStackChange;
	JABSModifyButton btnUp;
	JABSModifyButton btnDown;
	
	/**
	 * Field initializers run only after the superclass constructor returns, so an overridden
	 * method reached earlier sees res as null; that is why several methods below reload the bundle
	 * when it is null.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDefinition_Res");
	
	public SortingDefinitionGenericTable(JABSPresentationObject parentDataEntryForm){
		super(parentDataEntryForm, 101);
		setTitle(res.getString("lblSort_Fields"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(false);  
		setParentPresentationObject(parentDataEntryForm);
		// The superclass's own up/down buttons are hidden; btnUp and btnDown below are reused for
		// the sort direction instead.
		super.setVisibleUpDownButtons(false);
	}
	
	protected void configureTable() {
		// Orders the grid by the first column, the sort field, before it is shown.
		super.getTable().addSortCriteria(0, true, false);
		super.getTable().sort();
	}
	
	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList tbList = super.getButtonsToolBarSpecial();
		// The stack button is added first, then down and up; both direction buttons start hidden
		// and disabled until refreshToolbar and setSortValue run.
		btnStackChange = new JABSModifyButton(true);
		if (this.res == null) this.res = ABSResourceBundle.getBundle("SortingDefinition_Res");
		btnStackChange.setText(res.getString("lblStack_Change"));
		btnStackChange.setToolTipText(res.getString("lblStack_Change"));
		ActionChangeStack actionChangeStack = new ActionChangeStack();
		linkActionToButton(actionChangeStack, btnStackChange, null);
		tbList.add(btnStackChange);
		
	    btnDown = new JABSModifyButton(true);
	    btnDown.setText(res.getString("btnDesc_Text"));
		btnDown.setIcon(ABSIconProvider.getInstance().getImageIcon(
	               "/obvatia/icons/MoveDown.gif"));
	    btnDown.setToolTipText(res.getString("btnDesc_Text"));
	    // One shared action serves both direction buttons, since either click just flips the
	    // selected row's direction.
	    ActionDescAsc actionDescAsc = new ActionDescAsc();
	    btnDown.addActionListener(actionDescAsc);
    	btnDown.setEnabled(false);
    	btnDown.setVisible(false);
        btnUp = new JABSModifyButton(true);
        btnUp.setText(res.getString("btnAsc_Text"));
        btnUp.setIcon(ABSIconProvider.getInstance().getImageIcon(
               "/obvatia/icons/MoveUp.gif"));
        btnUp.setToolTipText(res.getString("btnAsc_Text"));
        btnUp.addActionListener(actionDescAsc);
        btnUp.setEnabled(false);
        btnUp.setVisible(false);
		tbList.add(btnDown);
		tbList.add(btnUp);
		return tbList;
	}
	
	protected void refreshToolbar() {
		// Access level 0 counts as full access; every editing button needs it and at least one row
		// in the grid.
		boolean fullAccess = getAccessLevel() == 0;
		boolean gridFilled = this.tableModel.getRowCount() != 0;
		// The superclass refresh and the stack button are only touched once
		// getButtonsToolBarSpecial has created that button.
		if(btnStackChange != null){
			super.refreshToolbar();
			btnStackChange.setEnabled(fullAccess && gridFilled);
		}
		btnDelete.setEnabled(fullAccess && gridFilled);
		btnUp.setEnabled(fullAccess && gridFilled);
		btnDown.setEnabled(fullAccess && gridFilled);
	}
	
   /**
    * Toggles the stack change flag of the selected sorting definition.
    * If it was not set yet, the flag of all other rows is set first and then toggled as well.
    */
	protected void changeStack()  {
		
	    // The view row is converted because the grid is sorted; a model row of -1 is treated as no
	    // selection.
	    int viewRow = this.table.getSelectedRow();
		int row = this.table.convertViewRowToModelRow(viewRow);
		if (this.res == null) this.res = ABSResourceBundle.getBundle("SortingDefinition_Res");
		if (row == -1) {
		
			JOptionPane.showMessageDialog(getParentPresentationObject(),
				res.getString("msgThere_is_no_row"), 
			    res.getString("msgWarning"),
		   	    JOptionPane.WARNING_MESSAGE);

			return;
		}
		
		try {
				SortingDefinition sortingDefinition =
				   (SortingDefinition)  this.tableModel.getObjectAt(row);

				// Worked case: rows A, B, C all off and B selected; A and C are set on and toggled
				// back off, then B is toggled on, so B is the only row with the flag on. If B was
				// already on, only B flips to off.
				if(!sortingDefinition.isStackChange()) {
					for(int i =0; i<this.tableModel.getRowCount(); i++) {
						SortingDefinition sd = (SortingDefinition) this.tableModel.getObjectAt(i);
						if(sd !=  sortingDefinition ) {
							sd.setStackChange(true);
							updateSortingDefinitionsStack(sd);
							getTableModel().updateObject(i, sd);
						}
					}
				}
				
				updateSortingDefinitionsStack(sortingDefinition);
				// updateObject puts the changed object back into the model so the grid redraws,
				// and the same model row is then selected again.
				getTableModel().updateObject(row, sortingDefinition);
                setSelectedModelIndex(row);
		}
	    catch (Exception ex) {
		    ExceptionHandler.handle(ex);
	    }	
	}
		

	protected void updateSortingDefinitionsStack(
			SortingDefinition sortingDefinition)
			throws Exception {

		// A row flagged 'I' keeps that flag; any other flag becomes 'U'. updateRecord applies the
		// same rule without the toggle.
		if(sortingDefinition.getDbFlag() != 'I')
			sortingDefinition.setDbFlag('U');

		sortingDefinition.setStackChange(!sortingDefinition.isStackChange());
	}
	
	/**
	 * Empty, so no sorting definition is deleted on the server by ID from here.
	 */
	public void deleteRecord(long id) throws Exception {
	}

	/**
	 * Returns null when the server call fails, after ExceptionHandler has reported the error.
	 */
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions, SortingDefinition.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new SortingDefinitionTableModel(this);
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,75)); //sortfield
		tcm.addColumn(new TableColumn(1,150)); //description
		tcm.addColumn(new TableColumn(2,75)); //sort descending
		tcm.addColumn(new TableColumn(3,75)); //stack
		return tcm;
	}
	
	public void saveAllLines() {
		// A failed module lookup is treated as the module being absent, so the field replacement
		// below still applies.
		boolean hasORDERBASEDSORTING = false;
		try {
			hasORDERBASEDSORTING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORDERBASEDSORTING");
		} catch (Exception e1) {
			hasORDERBASEDSORTING = false;
		}
		try {
			// Rows are changed in place in the table model before the list is sent.
			Iterator it = tableModel.getDataArray().iterator();
			ArrayList sortingDefList = new ArrayList();
			while (it.hasNext()) {
				SortingDefinition sd = (SortingDefinition) it.next();
				// without the order based sorting module, sort field 12 is replaced by 13
				if (!hasORDERBASEDSORTING && sd.getSortfield() == 12) {
					sd.setSortfield(13);
				}
				sortingDefList.add(sd);
			}
			ProxyAppServer.getInstance().getGarmentMgr().updateAllSortingDefinitions(sortingDefList);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// The grid is reloaded through getCollection even when the save failed.
		populate();
	}

	/**
	 * an action to toggle the stack change of the selected sorting definition
	 */
	public class ActionChangeStack extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			try {
				// The finally block restores the default cursor even when changeStack throws.
				SortingDefinitionGenericTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean insertMode = getAccessLevel() == 0;
				int mode = insertMode ? 2 : 3;
				changeStack();
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
			}
			finally {
				SortingDefinitionGenericTable.this.setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	//desc/asc
	
	protected void changeSortDescending()  { 
		int viewRow = this.table.getSelectedRow();
		int row = this.table.convertViewRowToModelRow(viewRow);
		if (this.res == null) this.res = ABSResourceBundle.getBundle("SortingDefinition_Res");
		if (row == -1) {
			JOptionPane.showMessageDialog(getParentPresentationObject(),
				res.getString("msgThere_is_no_row"), 
			    res.getString("msgWarning"),
		   	    JOptionPane.WARNING_MESSAGE);

			return;
		}
		
		try
		{
				SortingDefinition sortingDefinition =
				   (SortingDefinition)  this.tableModel.getObjectAt(row);
				// The direction is flipped before the row is marked; setSortValue then swaps the
				// visible arrow to match the new value.
				sortingDefinition.setSortDescending(!sortingDefinition.isSortDescending());
				updateRecord(sortingDefinition);
				getTableModel().updateObject(row, sortingDefinition);
			    setSortValue();
                setSelectedModelIndex(row);
		}
		catch (Exception ex) {
			   ExceptionHandler.handle(ex);
		}    	
	}
	
	protected void updateRecord(	SortingDefinition sortingDefinition)
	throws Exception {
if(sortingDefinition.getDbFlag() != 'I')
	sortingDefinition.setDbFlag('U');
}			
	
	public class ActionDescAsc extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			try {
				SortingDefinitionGenericTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				changeSortDescending();
			}
			catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
			}
			finally {
				SortingDefinitionGenericTable.this.setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	 /**
	  * A descending row shows btnUp, and an ascending row or a null object shows btnDown; with no
	  * selection both buttons keep their current visibility.
	  */
	 private void setSortValue() {
		 int selectedRow = table.getSelectedRow();
		 if (selectedRow < 0 )
			 return;
		 SortingDefinition sortingDefinition =(SortingDefinition)  tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
		   if (sortingDefinition != null && sortingDefinition.isSortDescending()){
			   btnDown.setVisible(false);
			   btnUp.setVisible(true);
		   }else{
		  	  btnDown.setVisible(true);
		   	  btnUp.setVisible(false);
		   }
	 }
    
	public void valueChanged(ListSelectionEvent e) {
		// Events fired while the selection is still changing are skipped, so the buttons update
		// once per final selection.
		if (e.getValueIsAdjusting()) return;
		
		try {
			setSortValue();
			int selectedRow = table.getSelectedRow();
		}
		catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
