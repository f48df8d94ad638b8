/*
 * Grid of the states of one country, embedded in the presentation of a StateForm.
 * populate(Country) stores the country and loads its states, and adding is enabled only once a
 * country with a positive ID is set. Rows are edited in the inner StatesDialog, which shows a
 * JState. Deletions go to the server through genericDelete. While the dialog is open, the parent
 * StateForm's country combo is disabled, and it is re-enabled when the dialog closes.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.States;
import obvatia.bl.customer.Country;
import obvatia.models.billing.StatesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StatesTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("States_Res");
	Country country;
    
	public StatesTable(JABSPresentationObject parentDataEntryForm)
	{	    
		super(false, 111);
		setTitle(res.getString("titleStates"));  
		// The access level is taken from the embedding presentation.
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new StatesDialog(getAccessLevel(), tableModel);
	}
    
	public void deleteRecord(long id) throws Exception
	{
	    // Removes the state with this ID on the server. Any failure propagates to the caller.
	    ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, States.class);
	}
    
    protected IABSTableModel initTableModel()
    {
    	return new StatesTableModel();
    }
	
	protected TableColumnModel initTableColumnModel()
	{
	  TableColumnModel tcm = new DefaultTableColumnModel();

	  tcm.addColumn(new TableColumn(0, 75)); 
	  tcm.addColumn(new TableColumn(1, 200));
	  tcm.addColumn(new TableColumn(2, 100));
	  tcm.addColumn(new TableColumn(3, 100));
	  tcm.addColumn(new TableColumn(4, 100));
	  tcm.addColumn(new TableColumn(5, 100));
	  
	  return tcm;
	}
	
	protected void configureTable(){		
		table.setCellRenderer(3, new AmountCellRenderer());
		table.setCellRenderer(5, new AmountCellRenderer());
		table.setCellRenderer(6, new AmountCellRenderer());
		table.setCellRenderer(8, new AmountCellRenderer());
		table.setCellRenderer(9, new AmountCellRenderer());
		table.setCellRenderer(11, new AmountCellRenderer());
	}
	
	public void populate(Country country)
	{
		// The country must not be null, or getID throws. It is kept for refreshToolbar, which
		// enables Add only for a country with an ID above 0.
		this.country = country;
		
		SelectionCriteria sc = new SelectionCriteria();
		
		sc.addCondition("country", 1, Long.valueOf(country.getID()), 9);

		populate(sc);
	}
    
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// Returns the States matching the criteria, which populate(Country) restricts to one
		// country ID. Errors propagate to the caller.
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, States.class);
	}
    
	public void dialogOpened()
	{
		super.dialogOpened();
	
		// Casts the parent presentation's data entry form to StateForm, so this table must be
		// hosted in a StateForm.
		if(getParentPresentationObject() != null)
			((StateForm)getParentPresentationObject().getParentDataEntryForm()).setCountrySelectionEnabled(false);
	}
	
	public void dialogClosed()
	{
		super.dialogClosed();
		
		if(getParentPresentationObject() != null)
			((StateForm)getParentPresentationObject().getParentDataEntryForm()).setCountrySelectionEnabled(true);
	}
	
    private class StatesDialog extends JDataEntryDialog
    {
	
		public StatesDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
		    super(accessLevel, myModel);
		    setTitleForm(res.getString("titleState"));
		}

		protected JABSPresentationObject createPresentationObject()
		{
		    return new JState();
		}
    }
    
    protected void refreshToolbar()
    {
    	// Access level 0 counts as full access, and each button is updated only when its bit is
    	// set in currentConfig. For example, with level 0, a country with ID 7 and an empty grid,
    	// Add is on while Modify, Delete, Duplicate and Print are off. Show columns, when
    	// configured, is always on.
    	boolean fullAccess = (getAccessLevel() == 0);
        boolean gridFilled = (tableModel.getRowCount() != 0);
        
        if((currentConfig & 1) != 0)
            btnAdd.setEnabled(fullAccess && country!=null && country.getID()>0);
        if((currentConfig & 2) != 0)
            btnModify.setEnabled(fullAccess && gridFilled);
        if((currentConfig & 4) != 0){
            btnDelete.setEnabled(fullAccess && gridFilled); 
        }
        if((currentConfig & 8) != 0)
            btnDuplicate.setEnabled(fullAccess && gridFilled); 
        if((currentConfig & 0x40) != 0)
            btnPrint.setEnabled(gridFilled);
        if((currentConfig & 0x20) != 0)
            btnShowColumns.setEnabled(true);
    }
	
	class AmountCellRenderer extends DefaultTableCellRenderer {

		 /**
		  * Right-aligns the cell. A null value shows an empty cell with no tooltip. Any other
		  * value must be a Double or the cast fails. It is formatted in the default locale with
		  * exactly three decimals, so 12.5 shows as 12.500.
		  */
		 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int col) {
		 setHorizontalAlignment(SwingConstants.RIGHT);
		 if(value == null){
			 Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row,col);
			 setToolTipText(null);
			 return comp;
		 }
		 
		 Double amount = ((Double)(value));
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(3);
		numberFormat.setMinimumFractionDigits(3);
		 Component comp=super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row,col);
		return comp;
		}
		}
}
