/*
 * Shows and edits the invoice lines of a special order, inside a parent form. Rows come either
 * from an InvoiceHeader passed in, or from a server query on a header ID. acceptLine decides which
 * lines the user may open, modify, duplicate or delete, and the buttons are re-evaluated on every
 * selection change. Deleting runs through checkProductLine and then the billing manager, in the
 * context of the parent packing note. After a delete or a successful dialog save, the lines are
 * reloaded from the header and the parent order form is told to refresh. Adding needs a header
 * and, under JSpecialOrder, a selected customer.
 */
package obvatia.forms.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.delivery.PackingNote;
import obvatia.models.billing.InvoiceLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SpecialOrderLineTable extends JABSTablePanel implements ListSelectionListener {
	ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialOrder_Res");
	protected AmountCellRenderer priceRenderer;
	protected AmountCellRenderer priceRendererNullable;
	protected AmountCellRenderer amountRenderer;
	/**
	 * Set only by populate(InvoiceHeader). While it is null, adding is disabled, deleteRecord does
	 * nothing, and dialog modes 1 and 6 show an error. The PO-number renderer also reads it.
	 */
	protected InvoiceHeader invoiceHeader = null;
	
	public SpecialOrderLineTable(JABSPresentationObject parentDataEntryForm, int currentConfig) {
		super(false, currentConfig);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("Products"));
		
		// Registering here makes valueChanged, and so refreshButtons, run on every selection
		// change.
		table.getSelectionModel().addListSelectionListener(this);
	}

	public SpecialOrderLineTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, 32);
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(conditions, InvoiceLine.class);
	}
  
	/**
	 * A positive ID is turned into a server query on the invoiceHeader field. Zero or a negative
	 * ID clears the rows without a call. This overload leaves the invoiceHeader field unchanged.
	 */
	public void populate(long invoiceHeaderID) throws Exception {
        if(invoiceHeaderID > 0) {
        	SelectionCriteria sc = new SelectionCriteria();
        	sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeaderID), 9);
            populate(sc);
        } else {
        	getTableModel().setDataArray(new ArrayList<InvoiceLine>());
        }
    }

	/**
	 * The header is stored even when it is null. A null header, or any failure while reading its
	 * lines, leaves the table empty.
	 */
	public void populate(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
		try{
			if(invoiceHeader != null) {
			    tableModel.setDataArray(invoiceHeader.getInvoiceLines());
			} else {
				tableModel.removeAllRows();
			}
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			tableModel.removeAllRows();
		}
	}
	
	/**
	 * Ignores obj and checks the selected row instead, converting the view index to a model index,
	 * because the displayed order can differ from the model order.
	 */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {
		int viewRow = table.getSelectedRow();
		int row = table.convertViewRowToModelRow(viewRow);
		InvoiceLine invoiceLine = ((InvoiceLine)tableModel.getObjectAt(row));
		return checkProductLine(invoiceLine, row);
     }

	// a product line may only be deleted while another product line remains
	private boolean checkProductLine(InvoiceLine invoiceLine, int row) {
		if (tableModel.getDataArray().size() == 1) {
			if (invoiceLine.getService() != 7 && 
				invoiceLine.getService() != 8 &&
				invoiceLine.getService() != 6){
				JOptionPane.showMessageDialog(this, res.getString("msgCannotDeleteLine"), 
						res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}else{
			boolean isProductLine = (invoiceLine.getService() != 7 &&
									 invoiceLine.getService() != 8);
			if(isProductLine){
				boolean areMoreProdLines = false;
				ArrayList ar = tableModel.getDataArray();
				Iterator it =  ar.iterator();
				int index=0;
				while(it.hasNext())
				{   
					InvoiceLine invLine = (InvoiceLine)it.next();
					if(invLine.getService() != 7 && 
					   invLine.getService() != 8 &&
					   invLine.getService() != 0 &&
					   invLine.getService() != 6){
						// A line with the same ID is the one being deleted, so it does not count
						// as another product line.
						if(invoiceLine.getID() != invLine.getID()){
						   areMoreProdLines = true;
						   break;
						}else{
						   // Unsaved lines all carry ID -1, so their position in the data array is
						   // compared with the selected model row to tell them apart.
						   if(invLine.getID() == -1 && invoiceLine.getID() == -1){
							  if(row != index){
								  areMoreProdLines = true;
								  break;
							  }
						   }
						}
					}
					// Counts positions in the data array so they can be compared with the model
					// row passed in.
					index++;
				}
				if(!areMoreProdLines){
					if (invoiceLine.getService() != 7 && 
						invoiceLine.getService() != 8){
						JOptionPane.showMessageDialog(this, res.getString("msgCannotDeleteLine"), 
								res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * The line is taken from the current selection, not from id. It is attached to the current
	 * header and deleted through the billing manager, with the parent object cast to PackingNote
	 * and special charges updated.
	 */
	public void deleteRecord(long id) throws Exception {
		if(invoiceHeader == null)
			return;
		int viewRow = table.getSelectedRow();
		int row = table.convertViewRowToModelRow(viewRow);
		InvoiceLine invoiceLine = ((InvoiceLine)tableModel.getObjectAt(row));
		invoiceLine.setInvoiceHeader(invoiceHeader);
		boolean updateSpecialCharges = true;
		ProxyAppServer.getInstance().getBillingMgr().deleteSpecialOrderLine((PackingNote)getParentObjectSimple(), invoiceLine, updateSpecialCharges);		
	}
    
	/**
	 * Reloads only when a header is set and the parent form is in mode 2. It is also called after
	 * a successful dialog save, so both paths refresh the parent JSpecialOrder the same way.
	 */
	protected void actionsAfterDelete() {
		if(invoiceHeader != null &&
		   getParentPresentationObject().getMode() == 2) {
	        try {
	        	populate(invoiceHeader.getID());
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			if(getParentPresentationObject() instanceof JSpecialOrder)
				((JSpecialOrder)getParentPresentationObject()).refreshAfterChangingLines();
		}
	}

    

	/**
	 * Columns 4 and 11 share their renderers with setPriceFractionDigits, and columns 5, 7 and 25
	 * with setAmountFractionDigits. Column 3 gets its own renderer, which those setters never
	 * change.
	 */
	protected void configureTable() {
		this.priceRenderer = new AmountCellRenderer();
		priceRendererNullable = new AmountCellRenderer(true);
		amountRenderer = new AmountCellRenderer();
		table.setCellRenderer(3, new AmountCellRenderer());
    	table.setCellRenderer(4, priceRendererNullable);
    	table.setCellRenderer(11, priceRenderer);
    	table.setCellRenderer(5, amountRenderer);
    	table.setCellRenderer(7, amountRenderer);
    	table.setCellRenderer(25, amountRenderer);
		// Lines that acceptLine rejects fail this index check.
		table.setIndexValidator(new MyIndexValidator());
		table.setCellRenderer(40, new ContractPoNumberCellRenderer());
    }

	private class MyIndexValidator implements IndexValidator {
		public boolean validate(int index) {
			InvoiceLine invoiceLine = (InvoiceLine)tableModel.getObjectAt(index);
			return acceptLine(invoiceLine);
		}
	}

	/**
	 * Relies on the renderers created in configureTable: the fields stay null until it has run.
	 */
	public void setPriceFractionDigits(int noOfDigits) {
		priceRenderer.setFractionDigits(noOfDigits);
		priceRendererNullable.setFractionDigits(noOfDigits);
	}
	
	public void setAmountFractionDigits(int noOfDigits) {
		amountRenderer.setFractionDigits(noOfDigits);
	}

	/**
	 * In modes other than 1 and 6, the selected line is checked and the call stops silently if
	 * acceptLine rejects it. Modes 1 and 6 instead need a header, and show an error without one.
	 */
	protected void openDialog(int mode) throws Exception {
	    if(mode != 1 && mode != 6) {
		    int row = table.getSelectedRow();
		    int modelRow = table.convertViewRowToModelRow(row);
		    InvoiceLine invoiceLine = (InvoiceLine)getTableModel().getObjectAt(modelRow);
		    // Lines without a line type skip acceptLine, which would otherwise dereference the
		    // type.
		    if((invoiceLine != null) && (invoiceLine.getInvoiceLineType() != null) && !acceptLine(invoiceLine)) {
		    	return;
			}
	    }else{
	    	if(invoiceHeader == null){
	    		 JOptionPane.showMessageDialog(this,
				            res.getString("msgCustomerNot"),
				            res.getString("msgError"),
				            JOptionPane.ERROR_MESSAGE);
	    		 return;
	    	}
	    }
		super.openDialog(mode);
	}

    protected IABSTableModel initTableModel() {
		return new SpecialOrderLineTableModel();
	}

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SpecialOrderLineDialog(getAccessLevel(), tableModel);
	}

    /**
     * Rejects service 0 lines, and type-16 lines with a non-zero percentage. A line with a service
     * other than 0 must have a non-null type, and type-16 lines must be InvoiceLineVarious for the
     * cast to hold.
     */
    protected boolean acceptLine(InvoiceLine invoiceLine) {
		if(invoiceLine.getService() == 0) {
			return false;
		}

		if(invoiceLine.getInvoiceLineType().getType() == 16) {
			if(((InvoiceLineVarious)invoiceLine).getPercentage() != 0.0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Nine visible columns. Model column 18, the service name built by the inner model, is placed
	 * second.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(18, 100));
		tcm.addColumn(new TableColumn(1, 50));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 50));
		tcm.addColumn(new TableColumn(5, 50));
		tcm.addColumn(new TableColumn(6, 50));
		tcm.addColumn(new TableColumn(7, 50));
		return tcm;
	}
	
	/**
	 * Add stays enabled only if a header is loaded, the parent form is not in mode 3, and, when
	 * the parent is a JSpecialOrder, a customer is selected.
	 */
	protected void refreshToolbar() {
		super.refreshToolbar();
		boolean enableAddBtn = true;
		
		if(getParentPresentationObject() != null){
			if(getParentPresentationObject() instanceof JSpecialOrder && 
			  ((JSpecialOrder)getParentPresentationObject()).srfCustomer.getSelectedCustomer() == null)
				enableAddBtn = false;
			
			if(getParentPresentationObject().getMode() == 3)
				enableAddBtn = false;
		}
		
		if(invoiceHeader == null)
			enableAddBtn = false;
		
		if(btnAdd != null)
			btnAdd.setEnabled(enableAddBtn);
	}
	
	
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	/**
	 * All three buttons are disabled when the access level is not 0, the table is empty, or
	 * nothing is selected. Otherwise they follow acceptLine for the selected line.
	 */
	public void refreshButtons() {
		if(getAccessLevel() != 0
				|| tableModel.getRowCount() <= 0) {
			btnDelete.setEnabled(false);
			btnModify.setEnabled(false);
			btnDuplicate.setEnabled(false);
		} else {
			int row = table.getSelectedRow();
			int modelRow = table.convertViewRowToModelRow(row);
			if (modelRow == -1) {
				btnDelete.setEnabled(false);
				btnModify.setEnabled(false);
				btnDuplicate.setEnabled(false);
				return;
			}
			InvoiceLine invoiceLine = (InvoiceLine)getTableModel().getObjectAt(modelRow);
			boolean enableModify = acceptLine(invoiceLine);
			btnModify.setEnabled(enableModify);
			if(btnDuplicate != null){
	        	btnDuplicate.setEnabled(enableModify);
	        }
			btnDelete.setEnabled(enableModify);


		}
	}

	/**
	 * Edit dialog for one line. Only the two-argument constructor sets a title.
	 */
	class SpecialOrderLineDialog extends JDataEntryDialog {
		
    	ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialOrder_Res");

		public SpecialOrderLineDialog(int accessLevel, IABSTableModel myModel, boolean dbAccessEnabled) throws Exception {
			super(accessLevel, myModel, dbAccessEnabled);
		}
        
		public SpecialOrderLineDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleSpecial_Order_Line"));
		}
        
		protected JABSPresentationObject createPresentationObject() {
			return new JSpecialOrderLine();
		}
		
		public boolean actionSave() {
			if(!super.actionSave())
				return false;
			// reload the lines of the table after a successful save
			SpecialOrderLineTable.this.actionsAfterDelete();
			return true;
		}	
	}

    
	/**
	 * Adds a service-name column at model index 18 on top of the inherited invoice-line columns.
	 */
	class SpecialOrderLineTableModel extends InvoiceLineTableModel {
		
		ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialOrder_Res");
		
		public SpecialOrderLineTableModel() {
			super(true);
		}

		/**
		 * Uses the type's description in the current language, and falls back to the factory
		 * description if that throws. Type 1 is always shown as the Rent label. Product lines with
		 * relatedProduct 1 or 2 get the Related or Unrelated label as a prefix, so a value of 2
		 * gives that label, a space and the service name.
		 */
		public Object getValueAtColumn(IPOChild poChild, int col) {
			InvoiceLine invoiceline = (InvoiceLine) poChild;
			if(col == 18) {
				String serviceName = "";
				try {
					serviceName = invoiceline.getInvoiceLineType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
				} catch (Exception e) {
					serviceName = invoiceline.getInvoiceLineType().getFactoryDescription();
				}
				if(invoiceline.getInvoiceLineType().getType() == 1)
					serviceName = res.getString("Rent");
				if(invoiceline instanceof InvoiceLineProduct) {
					if(((InvoiceLineProduct)invoiceline).getRelatedProduct() == 1)
						serviceName = res.getString("Related") + " " + serviceName;
					else if(((InvoiceLineProduct)invoiceline).getRelatedProduct() == 2)
						serviceName = res.getString("Unrelated") + " " + serviceName;
				}
				return serviceName;
			}
			return super.getValueAtColumn(poChild, col);
		}

		public String getColumnName(int col) {
			if(col == 18)
				return res.getString("Service");
			else
				return super.getColumnName(col);
		}

	}
	
	
	/**
	 * Empty body, so this panel does no work when actionRefreshGrid is called.
	 */
	public void actionRefreshGrid(){

	}
	
	
	

	
	/**
	 * Colours the contract PO number column so that lines missing a PO number stand out.
	 */
	class ContractPoNumberCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer{
		
		public ContractPoNumberCellRenderer(){
			super();
		}

		public Component getTableCellRendererComponent(JTable table, 
											Object value, boolean isSelected, boolean hasFocus, 
											int row, int col) {
			
			if (value == null){
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
				return comp;
			} else {
				// The model row can only be found for a JABSTable. Otherwise, the cell gets the
				// plain table or selection background.
				int modelRow = (table instanceof JABSTable) ? ((JABSTable)table).convertViewRowToModelRow(row) : -1;
				if (modelRow == -1){
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
					comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
					return comp;
				};
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				// The value must be a String for the check below. Lines of types 14 and 18, lines
				// with no type, and headers without a customer are shown white. A customer whose
				// getPoRequired is 0 gets yellow, and any other value gets red.
				InvoiceLine invoiceLine = (InvoiceLine) ((ABSPOChildTableModel) getTableModel()).getObjectAt(modelRow);
				// an empty PO number is highlighted, red when the customer requires one
				if(((String) value).equals("") && 
							invoiceHeader.getCustomer() != null &&
							invoiceLine.getInvoiceLineType() != null &&
							invoiceLine.getInvoiceLineType().getType() != 14 && 
							invoiceLine.getInvoiceLineType().getType() != 18){
					comp.setBackground((invoiceHeader.getCustomer().getPoRequired() == 0) ? ABSStyleProperties.NEW_YELLOW_COLOR : ABSStyleProperties.NEW_RED_COLOR);
				}else
						comp.setBackground(Color.WHITE);
				// The background is set explicitly even for selected rows, so selected text is
				// forced to black.
				if(isSelected)
					comp.setForeground(Color.BLACK);
				setOpaque(true);
				return comp;
			}
		}
	
	}

}
