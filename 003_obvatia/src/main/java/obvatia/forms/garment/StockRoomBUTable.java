/*
 * Shows the business units linked to one stock room in an editable Swing table, loading them from
 * the application server's stock room manager. initTableModel first reads two module flags for the
 * current plant, and those flags decide which optional columns the model and initTableColumnModel
 * include. configureTable finds the optional columns by their localized header text and installs a
 * checkbox editor for the customs declaration, an employee combo box editor and renderer for the
 * customs employee, and a number editor for service days. Changing the row selection or clicking
 * the checkbox calls refreshEditableFields. That method enables the employee combo box only while
 * the customs declaration is set, and clears the employee otherwise.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Employee;
import obvatia.models.garment.StockRoomBUTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockRoomBUTable extends JABSTablePanel implements ListSelectionListener{
	

	/**
	 * The null checks in initTableColumnModel and configureTable fetch this bundle again if the
	 * field is not yet set when they run.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
	JABSCheckBox checkBoxBool;
	
	StockRoom stockroom;
	JABSComboBox cmbEmployee;
	
	/**
	 * Set by loadModulesAndSetting from initTableModel. The model constructor and
	 * initTableColumnModel both read these flags, so initTableModel must run before the column
	 * model is built.
	 */
	boolean hasEXTENDEDCUSTOMERSERVICE;
	boolean hasSHIPMENTLIST;
	
	
	public StockRoomBUTable(JABSPresentationObject parentDataEntryForm){
		super(false, 96);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleService_to"));
		
		// Each selection change reaches valueChanged, which sets whether the customs employee
		// editor is enabled for the newly selected row.
		table.getSelectionModel().addListSelectionListener(this);
	}
	
	/**
	 * No edit dialog is provided, and deleteRecord does nothing, so rows are only edited in place.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception  { return null;}

	public void deleteRecord(long id) throws Exception {}

	protected IABSTableModel initTableModel() {
		loadModulesAndSetting();
		return new StockRoomBUTableModel(hasEXTENDEDCUSTOMERSERVICE, hasSHIPMENTLIST);
	}

	/**
	 * Model columns 0 to 2 are always present. Optional columns are found by header text, so the
	 * bundle strings must match the model's column names. The shipment list columns are added
	 * before service days.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 80));
		
		if (res == null) {
			res = ABSResourceBundle.getBundle("StockRoom_Res");
		}
		
		if (hasSHIPMENTLIST ) {
			tcm.addColumn(new TableColumn(((ABSDefaultTableModel) this.getTableModel()).findColumn(res.getString("CustomsDeclaration")), 120 ));
			tcm.addColumn(new TableColumn(((ABSDefaultTableModel) this.getTableModel()).findColumn(res.getString("CustomsEmployee")), 250 ));
		}
		if (hasEXTENDEDCUSTOMERSERVICE) {
			ABSDefaultTableModel mdl = (ABSDefaultTableModel) this.getTableModel();
			tcm.addColumn(new TableColumn(mdl.findColumn(res.getString("ServiceDays")), 250) );
		}
		
		return tcm;
	
	}
	
	/**
	 * Stores the stock room that getCollection reads, then starts the base class reload.
	 */
	public void populate(StockRoom stockroom) {
		this.stockroom = stockroom;
		super.populate();
	}
	
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Returns null when the stock room is missing or has an ID of 0 or less, or when the
		// parent form's mode is 1 or 4.
		if(stockroom != null && stockroom.getID() > 0L  && 
	          (getParentPresentationObject().getMode() != 1) && 
	          (getParentPresentationObject().getMode() != 4) ){
			return ProxyAppServer.getInstance().getStockRoomMgr().getAllBusinessUnits(stockroom.getID());
		}else
			return null;

	}
	
	
	protected void configureTable(){
		table.setNextRowWhenStopEdit(false);
		if (res == null) {
			res = ABSResourceBundle.getBundle("StockRoom_Res");
		}
		
		checkBoxBool = new JABSCheckBox();
		
		// The checkbox is shared between this editor and the listener below, so both see the same
		// selected state.
		MyBooleanCellEditor bce = new MyBooleanCellEditor(checkBoxBool);
		 
		// The listener passes the checkbox's new state with fromListSelection false, so
		// refreshEditableFields uses that state as given instead of reading the row record.
		checkBoxBool.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.repaint();
				refreshEditableFields(checkBoxBool.isSelected(), false);
			}
		});

		NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(2, true, null, Long.valueOf(14));
		
		ABSDefaultTableModel mdl = (ABSDefaultTableModel) this.getTableModel();
		// These are negative when the column is absent, for example when the shipment list module
		// is off and the customs columns were never added.
		int colCustomsDeclaration = mdl.findColumn(res.getString("CustomsDeclaration"));
		int colCustomsEmployee = mdl.findColumn(res.getString("CustomsEmployee"));
		int colServiceDays = mdl.findColumn(res.getString("ServiceDays"));
		// This assumes the customs employee column exists whenever the declaration column does.
		// The null check on employeeColumn guards the lookup.
		if (colCustomsDeclaration >= 0) {
			table.setCellEditor(colCustomsDeclaration , bce);
			
			TableColumn employeeColumn =  this.table.getDataModelColumn(colCustomsEmployee);
			// The combo box is built once and reused if configureTable runs again. Its listener
			// turns the box orange when the chosen employee is shown as inactive.
			if (cmbEmployee == null) {
				cmbEmployee =  StockRoomBUTableModel.createEmployeeComboBox();
				cmbEmployee.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (((Employee) cmbEmployee.getSelectedItem()).isDisplayInactive()) {
							cmbEmployee.setBgColor(Color.ORANGE);
						} else {
							cmbEmployee.setBgColor(UIManager.getColor("TextField.background"));
						}
					}
				});
			}
			
			if (employeeColumn != null) {
				 employeeColumn.setMinWidth(200);

				MyComboBoxCellEditor editor = new MyComboBoxCellEditor(cmbEmployee);
				
				employeeColumn.setCellEditor(editor);
		  	 	employeeColumn.setCellRenderer(new ComboBoxRenderer());
			}
				
        		
		}
		if (colServiceDays >= 0) {
			table.setCellEditor(colServiceDays , nce);	
		}
			
	}
	
	/**
	 * The selection has changed
	 * @param e
	 */
	public void valueChanged(ListSelectionEvent e) {
		//refresh the editable state of the customs employee field
		refreshEditableFields(false, true);
	}
	
	/**
	 * On a selection change, mayEnable comes from index 6 of the selected row's record. For
	 * example, a record holding FALSE there disables the combo box, writes null into the employee
	 * cell and selects the combo box's null item. On a checkbox click, the caller's value is used
	 * unchanged.
	 */
	protected void refreshEditableFields(boolean mayEnable, boolean fromListSelection) {
		try {
			if (this.getTable().getSelectedRow() > -1) {
				//determine selected row
				int row = this.getTable().convertViewRowToModelRow(this.getTable().getSelectedRow());
				ArrayList record = null;
				if (row > -1) {
					record = (ArrayList) this.getTableModel().getObjectAt(row);
				}
				ABSDefaultTableModel mdl = (ABSDefaultTableModel) this.getTableModel();
				int colCustomsDeclaration = 6;
				int colCustomsEmployee = mdl.findColumn(res.getString("CustomsEmployee"));
				mayEnable = fromListSelection ? ((Boolean) record.get(colCustomsDeclaration)).booleanValue() : mayEnable;
				if (this.table.getDataModelColumn(colCustomsEmployee) != null) {
					
					MyComboBoxCellEditor tce = ((MyComboBoxCellEditor) this.table.getDataModelColumn(colCustomsEmployee).getCellEditor()); 
	
					
					tce.getCmbField().setEnabled(mayEnable);
		            if ( !mayEnable ) {
		            	this.table.getModel().setValueAt(null, this.getTable().getSelectedRow(), colCustomsEmployee);
		            	tce.getCmbField().setSelectedNullItem();
		            }
				}
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown, so a failed refresh never escapes the selection
			// listener. The repaint below still runs.
			ExceptionHandler.addToLog("Error on "+this.getClass().getName()+". refreshEditableFields()" + e.getMessage());
		}
		this.table.repaint();
	}
	
	/* (non-Javadoc)
	 * Renderer for the customs employee column
	 */
	public class ComboBoxRenderer extends DefaultTableCellRenderer
	{
	   /**
	    * The first call to super returns this renderer itself. In DefaultTableCellRenderer,
	    * setBackground also stores the unselected background, and the second call applies that
	    * colour to unselected cells while rendering "number | name". Any value that is not an
	    * Employee renders as empty text with the normal field background.
	    */
	   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	   {
		   
	       if (value != null && value instanceof Employee){
	    	   Component comp  = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    	   comp.setBackground(((Employee) value).isDisplayInactive() ? Color.ORANGE : UIManager.getColor("TextField.background"));
	    	return  super.getTableCellRendererComponent(table, ((Employee) value).getEmployeeNumber() + " | " + ((Employee) value).getName(), isSelected, hasFocus, row, column);
	       } else	{
	    	   Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
	    	   comp.setBackground(UIManager.getColor("TextField.background"));
	    	   return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
	      }
	   }
	}

	/**
	 * Each module check has its own try block, so a failed lookup sets only that flag to false and
	 * leaves the other check unaffected. Both checks use the plant code of the current business
	 * unit.
	 */
	private void loadModulesAndSetting() {
		try {
			   hasEXTENDEDCUSTOMERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
					   getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
		   	} catch (Exception e) {
		   		hasEXTENDEDCUSTOMERSERVICE = false;
		   	}
		    
	        try {
				   hasSHIPMENTLIST = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
						   getPlant().getCode(), "SHIPMENTLIST");
		   	} catch (Exception e) {
		   		hasSHIPMENTLIST = false;
		   	}
	}
	
	/**
	 * Editor for the customs declaration column. getCellEditorValue returns the checkbox state
	 * autoboxed to a Boolean, which refreshEditableFields later casts when reading the record.
	 */
	public class MyBooleanCellEditor  extends ABSDefaultCellEditor{
		
		private JABSCheckBox checkBox;
		
		public MyBooleanCellEditor(JABSCheckBox checkBox) {
			super(checkBox);
			this.checkBox = checkBox;
		}

		@Override
		public Object getCellEditorValue() {
			return checkBox.isSelected();
			
		}

	}
	
}
