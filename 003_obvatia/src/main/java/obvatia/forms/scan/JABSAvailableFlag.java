/*
 * Lets the user pick flags for a unique item, or for several items at once, in an
 * available/selected dialog and writes the picks into the parent table as new UniqueItemFlag rows.
 * The available list comes from the garment manager, filtered by whether flags are per unique item
 * or per wearer. The selected list mirrors the parent's rows that are not marked 'D'. On save,
 * each selected flag not yet present is appended with the header's remark and start date. Parent
 * rows whose flag is back in the available list are then removed, and the parent is either saved
 * or notified.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * When setArrayUI gets more than one element, refreshArrowToolbar disables deselecting, so with
 * several items flags can be added but not removed.
 */
public class JABSAvailableFlag extends JABSAvailableOptions
{
	private ABSResourceBundle res;
	private JLabel lblIDCode;
	private JABSRedisplayField txtIDCode;
	
	private ArrayList arrayList_UI;
	/**
	 * True filters available flags by "UniqueItem", false by "GarmentsPerWearer";
	 * setGarmentsPerWearer must run before getInitialCollectionAvailable for the switch to apply.
	 */
	boolean uniqueItem = true;
	
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;
	
	private JLabel lblRemark;
	private JABSStringTextField txtRemark;
	public JABSAvailableFlag(int accessLevel, JABSTablePanel tablePanel)
	{
		super(accessLevel, tablePanel);
		// res is assigned only in createHeaderPanel, so these lookups rely on that method having
		// already run by this point.
		setTitleForm(res.getString("titleChoose_Flag"));
		setTitleAvailable(res.getString("titleAvailable_Flags"));
		setTitleSelected(res.getString("titleSelected_Flags"));
		arrayList_UI = null;
	}

    //////////////////////////////////////////////////////////
    // TableModel-specific methods
    /////////////////////////////////////////////////////////////

    /**
     * Create and return table-model on parent table.
     */
    protected IABSTableModel initTableModel()
    {
       return new myTableModel();
    }
	/**
	 * Specifies that selected Flags may be 'per Wearer'.
	 */
	public void setGarmentsPerWearer()
	{
		uniqueItem = false;
	}
	
	/**
	 * Get the array with all selectable Flags for this dialog.
	 */
	public ArrayList getInitialCollectionAvailable()
	{
        ArrayList allData = new ArrayList();
		try
		{
			// If the server call throws, the empty list from above is returned, so the dialog
			// opens with nothing available instead of failing.
			allData = ProxyAppServer.getInstance().
           		getGarmentMgr().
           			getAllSelectableFlagsForDialog((short)1, 
           										   uniqueItem ? "UniqueItem" : "GarmentsPerWearer", 
           										   true, true);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return allData;
	}

	public ArrayList getCollectionSelected()
	{
		ArrayList selectedArray = new ArrayList();
		// The multiple-items marker is written by fillHeaderPanelControls when there is no parent
		// object; with several items no common selection exists, so the selected side starts
		// empty.
		if (txtIDCode.getText().equals(res.getString("lblIDMultiple_Text")))
			return selectedArray;
		else
		{
		   //    Fill the 'selected' list with all current (not marked for deletion)
			//    lines of the parent table.
			Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
			while (it.hasNext())
			{
				Flag f = (Flag)it.next();
				if (f.getDbFlag() != 'D')
				{
					selectedArray.add(f);
				} //if not deleted
			} //for all
		} //no multiple selection
		return selectedArray;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po)
	{
		return po;
	}

	public void fillHeaderPanelControls()
	{
		//       Fill the ID TextField
		UniqueItem uniqueItem = (UniqueItem)getParentObject();
		// Clears the remark on every refresh so a remark typed for one item is not carried over to
		// the next.
		if (txtRemark != null)
			txtRemark.clearField();
		
		// A null parent object means several items are being edited; the ID field then shows the
		// multiple marker, which getCollectionSelected tests for.
		if (uniqueItem == null)
		{
			txtIDCode.setText(res.getString("lblIDMultiple_Text"));
			return;
		}
			
		try
		{
			txtIDCode.setText(uniqueItem.getPrimaryID());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	protected void createHeaderPanel()
	{
		res = ABSResourceBundle.getBundle("MaintainUnique_Res");
		headerPanel = new ABSGridBagPanel();
		lblIDCode = new JLabel();
		lblIDCode.setText(res.getString("lblIDCode_Text"));
		txtIDCode = new JABSRedisplayField();
		txtIDCode.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblIDCode.setLabelFor(txtIDCode);

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate_Text"));
		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		dfStartDate.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		lblStartDate.setLabelFor(dfStartDate);

		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		txtRemark = new JABSStringTextField();
		txtRemark.setPreferredSize(ABSGridBagPanel.DIMENSION_520);
		txtRemark.setNoOfChars(80);
		lblRemark.setLabelFor(txtRemark);

		// Runs after every field exists, so the ID and remark fields are filled before they are
		// laid out.
		fillHeaderPanelControls();
		//       Add components
		((ABSGridBagPanel)headerPanel).addComponent(lblIDCode,            1, 1);
		((ABSGridBagPanel)headerPanel).addComponent(txtIDCode,            1, 2, 2, 1);
		((ABSGridBagPanel)headerPanel).addComponent(lblStartDate,         2, 1);
		((ABSGridBagPanel)headerPanel).addComponent(dfStartDate,          2, 2, 1, 1);
		((ABSGridBagPanel)headerPanel).addComponent(lblRemark,            3, 1);
		((ABSGridBagPanel)headerPanel).addFilledComponent(txtRemark,      3, 2, 3, 1, 2);

	}
	
	public void refreshArrowToolbar()
	{
		super.refreshArrowToolbar();
		// With more than one UI element, removing a flag could affect items that do not share it,
		// so both deselect buttons are turned off after the superclass has set them.
		if(arrayList_UI != null && arrayList_UI.size() > 1)
		{
			btnDeselectAll.setEnabled(false);
			btnDeselectOne.setEnabled(false);
		}
			
	}
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private class myTableModel extends ABSPOTableModel
    {
       ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
       public myTableModel()
       {
           super();
       }

       private myTableModel(ArrayList objectList)
       {
           super(objectList);
       }
       //-----------------------------------------------------------------------------------------
       public int getColumnCount()
       {
           return 2;
       }

       public String getColumnName(int col)
       {
           switch (col)
           {
           case 0:
               return res.getString("Code");
           case 1:
               return res.getString("Description");
           }
           return null;
       }

       public Class getColumnClass(int col)
       {
           switch (col)
           {
           case 0:
               return String.class;
           case 1:
               return String.class;
           }
           return null;
       }

       public Object getValueAt(int row, int col)
       {
           try
           {
               // Placeholder rows equal to nullValue render as empty cells rather than being cast
               // to Flag.
               if (getObjectAt(row).equals(nullValue))
                   return null;
               Flag f  = (Flag)getObjectAt(row);
               DescriptionObject description;
               switch (col)
               {
               case 0:
                   return f.getCode();
               case 1:
                   // Column 1 returns the DescriptionObject for the current language; any other
                   // column index yields null.
                   description =  f.getDescription(ABSSettings.getCurrentLanguage());
                   break;
               default:
                   return null;
               }
               return description;
           }
           catch (Exception e)
           {
               e.printStackTrace();
           }
           return null;

       }
    } // table model private class

    //////////////////////////////////////////////////////////////////////////////////////////////
    // save methods
    //////////////////////////////////////////////////////////////////////////////////////////////
    
	
	public void setArrayUI(ArrayList arrayUI) 
	{
		this.arrayList_UI = arrayUI;
	}
	
	/**
	 * Returns false without adding when a non-deleted parent row already has this flag's code,
	 * e.g. adding code "X1" when a row "X1" exists with dbFlag 'I'; a 'D' row with the same code
	 * does not block it.
	 */
	private boolean saveCurrentRecord (Flag selectedValue)
	{
		Flag flag = selectedValue;
		if (flag == null)
			return true;

		try
		{
			// Validate: check if the flag has already been saved
			for(int i=0;i < parentTablePanel.getTableModel().getRowCount();i++)
			{
				UniqueItemFlag uif = (UniqueItemFlag)parentTablePanel.getTableModel().getObjectAt(i);
				if (uif.getDbFlag() != 'D' &&
						flag.getCode().equals(uif.getCode()))
				{
					return false;
				}
			}
			
			// Build new UniqueItemFlag
			UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flag.getID());
			uniqueItemFlag.setCode(flag.getCode());
			uniqueItemFlag.setAllDescriptions(flag.getAllDescriptions());
			// Remark and start date come from the header, so every flag added in one save shares
			// them.
			uniqueItemFlag.setFreeText(txtRemark.getText());
			uniqueItemFlag.setStartDate(dfStartDate.getSQLDate());
			uniqueItemFlag.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
			uniqueItemFlag.setTimestamp(new Timestamp(System.currentTimeMillis()));
			// 'I' marks the row as new so saving the parent inserts it.
			uniqueItemFlag.setDbFlag('I');

			parentTablePanel.getTableModel().addObject(uniqueItemFlag);

			selectedValue = null;
			return true;
		} 
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("msgCannot_save_changes_"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	// Removes parent rows whose flag is still in the 'available' list,
	// restarting the scan after each removal.
	private void deletefromTableModelNotSelectedValue()
	{
		ArrayList dataAvailable = getTableModelAvailable().getDataArray();
		int i = 0;
		while (i < parentTablePanel.getTableModel().getRowCount())
		{
			UniqueItemFlag uif = (UniqueItemFlag)parentTablePanel.getTableModel().getObjectAt(i);
			Iterator it = dataAvailable.iterator();
			// i is advanced before the inner scan, so the matching row sits at i - 1.
			i++;
    		while(it.hasNext())
    		{
				Flag f = (Flag)it.next();
				if (uif.getDbFlag() != 'D' &&
						       f.getCode().equals(uif.getCode()))
				{
					parentTablePanel.getTableModel().removeRow(i - 1);
					i = 0;
					break;
				}
    		}
    		
		}
	}
	//
	// Save changes
	//
	protected boolean saveSelectedItems()
	{
		if (!isSomethingChanged())
			return true;

		if (!validateSelectedValues())
			return false;
	
		// The parent's changed flag is saved here so it can be restored after saveAllLines, which
		// would otherwise leave it altered by this dialog's writes.
		boolean savFlagParent=false;
		if (parentTablePanel.getParentPresentationObject()!=null)
			savFlagParent=parentTablePanel.getParentPresentationObject().isSomethingChanged();
		
		// Cleared before writing so a second save with no new changes returns early at the first
		// check.
		setSomethingChanged(false);
		try
		{
			Iterator it = getTableModelSelected().getDataArray().iterator();
			while (it.hasNext())
			{
				 Flag f = (Flag)it.next();
				 // A false result for a duplicate code is ignored, so the flag already in the
				 // parent table stays as it is.
				 saveCurrentRecord(f);
			}
			
			// Runs after the additions so only flags the user moved back to available are dropped.
			deletefromTableModelNotSelectedValue ();	            
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return false;
		}
		// When getMode() returns 2 and database access is on, the parent's lines are saved now;
		// otherwise a "tableModel" property change lets listeners pick up the edited rows.
		boolean parentInModifyMode = (getMode() == 2);
		if (parentInModifyMode && dbAccessEnabled)
        {
            parentTablePanel.saveAllLines();
            parentTablePanel.getParentPresentationObject().setSomethingChanged(savFlagParent);
        }
		else
			parentTablePanel.firePropertyChange("tableModel", true, false);

		return true;
	}
	
	protected boolean actionsBeforeDeselect(PersistentObject po)
	{
		Flag f = (Flag)po;
   		try
   		{
   			// Delegates the deselect check to the parent table, which must be a
   			// UniqueItemFlagTable; any exception, including a failed cast, is reported and blocks
   			// the deselect.
   			return ((UniqueItemFlagTable)parentTablePanel).myActionsBeforeDelete(this, po);
   		}
	  	catch(Exception ex)
	   	{
	       	ExceptionHandler.handle(ex);
	       	return false;
	   	}
	}

} // class
