/*
 * Shows the finishing methods of the product owned by the parent form in a grid, and tints each
 * row's first cells with that method's colour. Adding opens a chooser of all available methods
 * bound to the product instead of the per-row edit dialog. Saving sends the product's whole
 * finishing-method list to the application server and then reloads the grid from the server, while
 * a removed row is deleted on the server at once. Refresh instead repopulates from the list held
 * in the parent Product object. The chooser is created on first use, reused afterwards and
 * released in actionDestroy.
 */
package obvatia.forms.product;

import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.models.product.ProductFinishingMethodTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductFinishingMethodTable extends JABSTablePanel {
	ABSResourceBundle res;
	protected DataEntryFormIC dataEntryDialogSC = null;
	private TableColumn tc;
	private boolean hasPrintCrSticker;

	public ProductFinishingMethodTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 103);
		
		res = ABSResourceBundle.getBundle("Product_Res");
		
		setTitle(res.getString("titlePossible_Finishing"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		// Removing a row calls deleteRecord, which deletes on the server straight away;
		// tableChanged checks this flag to decide whether a delete must still be signalled.
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
		hasPrintCrSticker = false;
		try {
			// Any failure while asking the server about the module leaves the flag false,
			// including a null business unit or plant, since NullPointerException is caught too.
			hasPrintCrSticker=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTCRSTICKER");
		}catch(Exception ex) {
			hasPrintCrSticker = false;
		}
	}

	@Override
	protected void addAction() {
		defineDlgAddRemoveFinishingMethods();       // In order not to open the EditProductFinMet - we search in the list of all possible FinMet
	}
	
	protected void defineDlgAddRemoveFinishingMethods() {
		ABSResourceBundle.getBundle("JABSTablePanel_Res");
		Product product = (Product)getParentObject();
		try {
			// Created once per table and kept until actionDestroy; the parent is set again on
			// every opening because the product shown can change between openings.
			if (dataEntryDialogSC == null) {
				dataEntryDialogSC =  createDataEntryDialogSC() ;
			}
			dataEntryDialogSC.setParentObject(product);
			dataEntryDialogSC.actionOpen(2, this);
		
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
	}

	/**
	 * This function returns DataEntryForm to handle this business object.
	 * @return DataEntryForm
	 * 
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ProductFinishingMethodSpecialChargeDialog(getAccessLevel(), getTableModel());
	}

	/**
	 * This function returns DataEntryForm to handle this business object. (With SC = Specific Choice)
	 * @return DataEntryForm
	 * 
	 */
	protected DataEntryFormIC createDataEntryDialogSC() throws Exception {
		return new AvailableProductFinishingMethods(getAccessLevel(),this, true);
	}
	
	/**
	 * Saves all modified rows from table model to application server.
	 * 
	 */
	@Override
	public void saveAllLines() {
		Product product = (Product)getParentObject();
		// With an empty table nothing is sent and the user gets the at-least-one warning, but the
		// grid is still reloaded below.
		if (tableModel.getRowCount() <= 0){
			JOptionPane.showMessageDialog(this.getParentPresentationObject(), res.getString("msgAt_least_one"), res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
		} else {
			try {
				// The list sent comes from the parent Product object, not from the rows of the
				// table model.
				ProxyAppServer.getInstance().getProductMgr().updateProductFinishingMethods(product.getID(),product.getAllProductFinishingMethods());
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, "");
			}
		}
		
		// Runs after the warning or a failed update as well, so the grid is replaced with the
		// finishing methods the server returns for this product.
		try {
			populate(ProxyAppServer.getInstance().getProductMgr().getAllFinishingMethodsForProduct(((Product)product).getID()));
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}
	
	@Override
	public void deleteRecord(long id) throws Exception{
		Product product = (Product)getParentObject();
		// Deletes the finishing method with this ID for the parent product on the server straight
		// away; exceptions propagate to the caller.
		ProxyAppServer.getInstance().getProductMgr().deleteProductFinishingMethod(product.getID(), id);
	}
	

	@Override
	protected IABSTableModel initTableModel() {
		return new ProductFinishingMethodTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Only model columns 0 to 2 are shown, with widths of 75, 350 and 75 pixels.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 350));
		tcm.addColumn(new TableColumn(2, 75));
		return tcm;
	}

	/**
	 * Compares the header text, taken with toString, exactly and case-sensitively against the
	 * argument, and returns the first column that matches.
	 */
	protected TableColumn getTableColumn(String strHeaderColumn){
		TableColumn tc = null;
		TableColumn[] dataModelColumns = table.getDataModelColumns();
		for (int i = 0; i < dataModelColumns.length; i++) {
			tc = dataModelColumns[i];
			String strValue = tc.getHeaderValue().toString();
			if (strValue.equals(strHeaderColumn)){
				return tc;
			}			
		}
		return tc;
	}

	/**
	 * Makes nothing.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	/**
	 * Refresh panel with last data from application server.
	 * 
	 */
	@Override
	public void actionRefreshGrid() {
		// Stops without repopulating when actionsBeforeRefresh vetoes; with no parent product the
		// rows are kept but actionsAfterRefresh still runs.
		if (!actionsBeforeRefresh()){
			return;
		}
		if (this.getParentObject()!= null) {
			// Reads the product's in-memory list and does not call the server, unlike
			// saveAllLines.
			populate(((Product)getParentObject()).getAllProductFinishingMethods());
		}
		actionsAfterRefresh();
	}

	public void populate(ArrayList data) {
		// The model built by initTableModel must be an ABSPOChildTableModel, or this cast throws
		// ClassCastException.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.populate(data);
	}

	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		Product product = (Product)getParentObject();
		// A single print header row holds the product label, the product's code and its
		// description in the current language.
		header.add(new ABSPrintGridHeaderRow(res.getString("Product"), product.getCode(), product.getDescription(ABSSettings.getCurrentLanguage())));
		return header;
	}

	/**
	 * Specify additional actions if table data has been changed.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// Inserts and updates always fire the tableModel property change, with old value true and
		// new value false.
		if ( e.getType() == TableModelEvent.INSERT ||  e.getType() == TableModelEvent.UPDATE )
			firePropertyChange("tableModel", true, false);
		// Deletes fire only when they are not written to the database at once; the constructor
		// turns that on, so deletes do not fire here unless it is switched off.
		if ( e.getType() == TableModelEvent.DELETE && !isDelFromDatabase()) 
			  firePropertyChange("tableModel", true, false);		
	}	
	
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Nulling the reference makes the next add create a new chooser instead of reusing the
		// destroyed one.
		if (dataEntryDialogSC != null) {
			dataEntryDialogSC.actionDestroy();
			dataEntryDialogSC =  null;
		}
		return super.actionDestroy(poolJPO);
	}
	
	@Override
	protected void configureTable(){
		NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4, true);
		table.setCellEditor(5, nce);
		
		// Color-typed cells and columns 0, 1 and 7 each get their own renderer instance, and all
		// of them colour by the row's finishing-method code.
		table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
		table.setCellRenderer(0, new MyColorCellRenderer());
		table.setCellRenderer(1, new MyColorCellRenderer());
		table.setCellRenderer(7, new MyColorCellRenderer());
	}
	
	
	private  class MyColorCellRenderer extends DefaultTableCellRenderer {

		public MyColorCellRenderer() {
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			
			// The row's code is read from model column 0 and must be a String or null, or the cast
			// throws.
			String codeFromViewTable = (String)table.getValueAt(row, table.convertColumnIndexToModel(0));
			
			// Colour the cell with the colour of the finishing method whose code is in the row
			this.setBackground(null);
			if (codeFromViewTable != null) {
				ArrayList<ProductFinishingMethod> productFinishingMethods = tableModel.getDataArray();
				
				// Linear search over all rows for every painted cell; the first method with a
				// matching code and a non-null colour wins, and a match without a colour keeps the
				// search going.
				for (ProductFinishingMethod pfm:productFinishingMethods) {
					String codeFromModel = pfm.getCode();
					
					// Rows whose method has no colour keep the table's default background, reset
					// above because this component is reused across cells.
					if ((codeFromViewTable.equals(codeFromModel) ) && pfm.getColor() != null) {
						// DefaultTableCellRenderer stores this as its unselected background, so it
						// has to be set before the super call below; selected cells still get the
						// table's selection colour.
						this.setBackground(ABSUtil.getColorFromHexaValue(pfm.getColor()));
						break;
					}					
				}
			}
			
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			
			return (Component) comp;
		}
	}
	
}
