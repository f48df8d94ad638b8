/*
 * Table panel that lists the wearers of one customer and can add new ones. setCustomer stores the
 * customer and repopulates. getCollection fetches short wearer rows from the garment manager,
 * optionally narrowed to the current plant department. When the COGADDWEARERALLOWED setting is on,
 * an Add button, also bound to Insert, opens MyWearerSmallForm. After a successful create, that
 * form reloads the rows and selects the new wearer.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.PlantDepartment;
import obvatia.models.garment.WearersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WearerSmallTable extends JABSTablePanel
{
	private ABSResourceBundle res;
	private Customer cust;
	
	private JABSPresentationObject parentDataEntryForm;
  private JABSButton btnAddWearer;
	protected AbstractAction actionAddWearer = null;
	protected WearerSmallForm wearerSmallForm;

  /**
   * True when the plant of the current business unit has the BATCHJOB module. The plant-department
   * filter applies only when this is set.
   */
  private boolean useBatchJob = false;
  private boolean isCOGADDWEARERALLOWED;
  /**
   * Set through setFilterForPlantDepartment and read at the next load.
   */
  private boolean filterForPlantDepartment = false;
  
	public WearerSmallTable(JABSPresentationObject parentDataEntryForm)
	{
		this(parentDataEntryForm, 32);
    
    try
    {
      // A failed module check is reported and leaves useBatchJob false.
      useBatchJob = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");      
    }
    catch(Exception e)
    {
      ExceptionHandler.handle(e);
    }

		// Turns focus back on for the table, which the two-argument constructor switched off. Only
		// this constructor does so.
		table.setRequestFocusEnabled(true);
		setRequestFocusEnabled(false);
		scrollPane.setAutoscrolls(false);
		scrollPane.setRequestFocusEnabled(false);
	}

	public WearerSmallTable(JABSPresentationObject parentDataEntryForm, int config)
	{
		super(true, config, false, true, true, true);
		this.parentDataEntryForm = parentDataEntryForm;
		setRequestFocusEnabled(false);
		table.setRequestFocusEnabled(false);
		scrollPane.setAutoscrolls(false);
		scrollPane.setRequestFocusEnabled(false);
	}

	protected void refreshToolbar()
	{
		super.refreshToolbar();
		// Level 0 counts as full access, and any other level disables Add.
		boolean fullAccess = (getAccessLevel() == 0);
		if (btnAddWearer != null) btnAddWearer.setEnabled(fullAccess);
	}
	
  protected void createActionsAndButtons()
  {
  	res = ABSResourceBundle.getBundle("MakeUniqueCustomerOwnedItems_Res");
    super.createActionsAndButtons();
    
    // A failed setting lookup is logged and treated as false, so no Add button is built.
    try { isCOGADDWEARERALLOWED = ProxyAppServer.getInstance().getBooleanSettingValue("COGADDWEARERALLOWED");
    } catch (Exception ex) { ExceptionHandler.handleWithLogOnly(ex, "Error"); isCOGADDWEARERALLOWED = false; }
    
    if(isCOGADDWEARERALLOWED)
		{
			btnAddWearer = new JABSButton(true);
			btnAddWearer.setText(res.getString("btnAddWearer"));
			btnAddWearer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
			actionAddWearer = new AddWearerAction();
			// Insert, fired on key release, triggers the same action as the button.
			linkActionToButton(actionAddWearer, btnAddWearer, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true));
		}
		else btnAddWearer = null; 
  }
  
  protected ArrayList getButtonsToolBarSpecial()
  {
    // The list stays empty when the Add button was not built.
    ArrayList tbList = new ArrayList();
    if (btnAddWearer != null) {
			tbList.add(btnAddWearer);
		}
    return tbList;
  }

	public void refreshButtons()
  {
    // This only ever enables Add, and only with full access and at least one row. It never
    // disables the button.
    if(getAccessLevel() == 0 && tableModel.getRowCount() != 0)
    {
      if(btnAddWearer != null) btnAddWearer.setEnabled(true);
    }
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
    // With no customer there are no rows, and null is returned without a server call.
    if(cust == null) return null;

    try
    {
      
      boolean diffPlant = false;
      // The filter applies only when it is switched on, the BATCHJOB module is present and a
      // current plant department is set. It replaces any earlier condition on
      // department.plantdepartment and creates the criteria when none were passed.
      if (filterForPlantDepartment && useBatchJob && ABSSettings.getCurrentPlantDepartment() != null) {
        if (conditions == null) conditions = new SelectionCriteria();
        conditions.addConditionWithDeletePrevious("department.plantdepartment", 1, ABSSettings.getCurrentPlantDepartment().getID(), 9);
        // diffPlant is true when the current plant department is not the customer's own.
        diffPlant = ABSSettings.getCurrentPlantDepartment().getID() != cust.getPlantDepartment().getID();
      }
      
      Collection collection = ProxyAppServer.getInstance().getGarmentMgr().getShortWearerEmploymentsForCustomer(cust.getID(), true, conditions);
  		// An empty result under another plant department shows the customer's plant department
  		// codes instead. For example, codes A and B build ",A,B", and removing the first comma
  		// gives "A,B".
  		if (filterForPlantDepartment && diffPlant && (collection == null || collection.size() == 0)) {
        ArrayList plantDept = null;
        try {
          // If this lookup fails, the error is reported and plantDept stays null. The iterator
          // call then throws, and the outer catch returns null.
          plantDept = ProxyAppServer.getInstance().getPlantMgr().getAllPlantDepartmentPerCustomer(cust.getID());
        } catch (Exception e) {
          ExceptionHandler.handle(e);
        }
        Iterator plantDeptIt = plantDept.iterator();
        String plantdeptStr = "";
        while (plantDeptIt.hasNext()) {
            PlantDepartment pd = (PlantDepartment) plantDeptIt.next();
            plantdeptStr = plantdeptStr + "," + pd.getCode();
        }
        plantdeptStr = plantdeptStr.replaceFirst(",", "");
        JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgErrWearerNotLoaded") + ": " + plantdeptStr, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      }
      return collection;
    }
    catch(Exception ex)
    {
      // Any failure is reported here and yields null instead of propagating.
      ExceptionHandler.handle(ex);
      return null;
    }
	}

	/**
	 * Rows are not deleted from this table; the call does nothing.
	 */
	public void deleteRecord(long id) throws Exception {}
	
	public void setCustomer(Customer customer)
	{
		cust = customer;
		populate();
		// Add is enabled only while a customer is set.
		if(btnAddWearer != null)
			btnAddWearer.setEnabled(cust != null && true);
	}
	public Customer getCustomer() { return cust; }

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}

	protected IABSTableModel initTableModel()
	{
		return new WearersTableModel();
	}

	protected javax.swing.table.TableColumnModel initTableColumnModel()
	{
		// Shows model columns 0, 2, 4 and 14 at widths 100, 200, 150 and 50. Other model columns
		// are not displayed.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(4, 150));
		tcm.addColumn(new TableColumn(14, 50));
		return tcm;
	}

	public boolean actionDestroy(boolean poolJPO)
	{
		// An open add dialog is closed together with the panel.
		if(wearerSmallForm != null)
		    wearerSmallForm.dispose();
		return super.actionDestroy(poolJPO);
	}

	protected class AddWearerAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			// The field is assigned only after the constructor returns, and that constructor
			// already shows the dialog.
			try { wearerSmallForm = new MyWearerSmallForm(getParentFrame(), cust);
	      }
			catch(Exception ex) { ExceptionHandler.handle(ex); }
		}
	}

	//-----------------------------------------------------------------------------------
	class MyWearerSmallForm extends WearerSmallForm
	{
	    /**
	     * Opens the dialog from inside the constructor, so creating the form is enough to show it.
	     */
	    public MyWearerSmallForm(Frame f, Customer customer)
	        throws Exception
		{
			super(f, customer);
			setVisible(true);
		}
		
		public boolean actionOk()
		{
       // Moving to the next row on Enter or on stop-edit is switched off before the create and is
       // not switched back on here.
       table.setNextRowOnEnter(false);
       table.setNextRowWhenStopEdit(false);
       boolean ok = super.actionOk();
       if(ok)
       {
         // The new ID is read before the table is repopulated and is then used to find its row.
         long newID = getNewWearerID();
         populate();
         // The new ID may be missing from the reloaded rows when a plant-department filter
         // applies; the row lookup then finds no row and the table selects no row.
         int indexx = ((WearersTableModel)tableModel).getRowIndex(newID);
         // The model row is mapped to the view row, because sorting can order the two differently.
         int viewRow = table.convertModelRowToViewRow(indexx);
         table.setRowSelectionInterval(viewRow,viewRow);
         table.setColumnSelectionInterval(0,0);
       }
       return ok;
		}
	}

  public void setFilterForPlantDepartment(boolean filterForPlantDepartment)
  {
    this.filterForPlantDepartment = filterForPlantDepartment;
  }
}
