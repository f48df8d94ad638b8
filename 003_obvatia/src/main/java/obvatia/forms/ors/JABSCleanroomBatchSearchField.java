/*
 * Provides a Swing search field that picks one cleanroom batch, either from a typed batch number
 * or from a search dialog with a result table. Both paths build a SelectionCriteria, pass it
 * through addToSelectionCriteriaFromFilters to add the business-unit and status filters, and fetch
 * DTOCleanroomBatch rows from the application server's ORS manager. The selection lives in the
 * inherited po field as a DTO. setPersistentObject converts incoming CleanroomBatch objects to
 * DTOs, and getPersistentObject converts them back. The two-element statuses array is shared state
 * that the filter reads whenever the criteria carry no status condition yet.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.callback.CallbackObject;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.models.ors.CleanroomBatchTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SelectionCriteriaGroup;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSCleanroomBatchSearchField extends JABSExclusiveSearchField
{
	ABSResourceBundle res = ABSResourceBundle
	.getBundle("CleanroomBatch_Res");
	
	/**
	 * 2-element array of CleanroomBatch statuses to filter by (or include in Search Results).
	 * 
	 * CleanRoomBatches whose status equals either of these 2 elements will be included in Search Results.
	 */
	private int[] statuses = new int[] {0, 1};  
	
	/**
	 * Turns on the business-unit flag that addToSelectionCriteriaFromFilters checks, and limits
	 * typed input to digits to match the numeric parse in getPersistentObjectForCode.
	 */
	public JABSCleanroomBatchSearchField ()
	{
		super();
		setTitle(res.getString("srfMsgFindCleanroomBatch"));
		setFaddingLabelText(getTitle());
		setDisplayOneColumn(true);
		setInnerFaddingLabelText(res.getString("srfMsgFoundCleanroomBatches"));
		
		setFilterForBusinessUnit(true);
		setAllowOnlyDigits(true); 
	}
	
	@Override
	public void addRowsInListModel ()
	{
	}

	@Override
	public String getPropertyNameForListIndex (int selectionCriteriaRow)
	{
		return null;
	}
	
	@Override
	public void setPersistentObject (PersistentObject po)
	{

		// A CleanroomBatch is stored as a DTOCleanroomBatch holding only its ID, number and status
		if (po instanceof CleanroomBatch)
		{
			this.po = new DTOCleanroomBatch(po.getID());
			((DTOCleanroomBatch) this.po).setBatchNumber(((CleanroomBatch) po).getCleanRoomBatchNumber());
			((DTOCleanroomBatch) this.po).setBatchStatus(((CleanroomBatch) po).getBatchStatus());
		}
		else
		{
			this.po = po;
		}			
		
		// Casting null gives null, so a null selection still reaches the null branch below. A
		// stored object that is neither null nor a DTOCleanroomBatch throws ClassCastException
		// here.
		DTOCleanroomBatch cleanroomBatch = (DTOCleanroomBatch) this.po;
		
		// The argument is null exactly when this.po is null, since both branches above store
		// either a new DTO or the argument itself.
		if (po == null)
		{
			setDisplayedCode(null);
			setDisplayedDescription(null);
		}
		else
		{
			// The batch number becomes the displayed code, e.g. 1234 shows as "1234". The
			// description is blank, not null.
			setDisplayedCode(String.valueOf(cleanroomBatch.getBatchNumber()));
			setDisplayedDescription("");
			
			// The hook runs only for a non-null selection, after the display has been updated.
			afterSelectingBatch(cleanroomBatch);
		}
		
		((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}
	
	/**
	 * Override this method in your successor if you need to do actions after selecting an batch. 
	 * @param batch the Batch which was selected
	 */
	protected void afterSelectingBatch(DTOCleanroomBatch batch)
	{
		
	}
	
	@Override
	public PersistentObject getPersistentObject ()
	{
		// A stored DTOCleanroomBatch is returned as a CleanroomBatch
    	PersistentObject result = this.po; 
		
    	// Builds a fresh CleanroomBatch on every call, so a caller changing the result does not
    	// alter the stored DTO. Null and other types pass through unchanged.
    	if (this.po instanceof DTOCleanroomBatch) {
    		CleanroomBatch batch = new CleanroomBatch (this.po.getID());
    		batch.setCleanRoomBatchNumber(((DTOCleanroomBatch) this.po).getBatchNumber());
    		batch.setBatchStatus(((DTOCleanroomBatch) this.po).getBatchStatus());
    		result = batch;
    	}
    	
		return result;
    }

	@Override
	public void initTableModel ()
	{
		// installDefaultforDialog reads this model's column count, so it must be created first.
		tblSearchResultsModel = new CleanroomBatchTableModelForSearch();
	}
	
	@Override
	public void addRowsInTableModelForCondition (CallbackObject pl,
			SelectionCriteria sc) throws Exception
	{

		if (sc == null)
		{
			sc = new SelectionCriteria();
		}
		sc = addToSelectionCriteriaFromFilters(sc);
		setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getOrsMgr().getCollectionForCleanroomBatchSearchField(sc));
	}
	
	@Override
	public void installDefaultforDialog ()
	{
		// Defaults are set first, so they stay in effect when no dialog or saved grid info exists.
		tableColumnModel = getDefaultColumns();
		// checks whether we've saved columns width info
		if (dialog != null && dialog.getGridInfo() != null)
		{
			try
			{
				tableColumnModel = dialog.getGridInfo().getTableColumnModel(
						tblSearchResultsModel.getColumnCount());
			}
			catch (Exception e)
			{
				// invalid grid info
				// restore to default
				tableColumnModel = getDefaultColumns();
				// Removes the saved layout that failed, so the next opening does not hit the same
				// exception.
				dialog.deleteSavedGridInfo();
			}
		}

		if (tblSearchResultsModel != null)
		{
			tblSearchResults.setModel(tblSearchResultsModel);
			tblSearchResults.setColumnModel(tableColumnModel);
		}
		else
		{
			tblSearchResults = new JABSTable(tblSearchResultsModel,
					tableColumnModel);
		}
		// The cast requires the table's model to be an ABSTableSorter; otherwise it throws
		// ClassCastException.
		tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}
    
    private TableColumnModel getDefaultColumns ()
	{
    	// Seven columns with model indexes 0 to 6; column 0 starts 100 wide and the rest 80.
    	DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
    	tcmDefault.addColumn(new  TableColumn(0,100));
    	tcmDefault.addColumn(new  TableColumn(1,80));
    	tcmDefault.addColumn(new  TableColumn(2,80));  
    	tcmDefault.addColumn(new  TableColumn(3,80));  
    	tcmDefault.addColumn(new  TableColumn(4,80));
    	tcmDefault.addColumn(new  TableColumn(5,80));
    	tcmDefault.addColumn(new  TableColumn(6,80));  
        return tcmDefault;
	}
    
    @Override
	public PersistentObject getPersistentObjectForCode (String code)
	{

    	// An empty code yields no selection without querying the server.
    	if (ABSUtil.isEmpty(code))
		{
			return null;
		}
    	
    	try
		{
			// The parsed value is discarded; this only checks the format. For example, "12a" or a
			// 20-digit number fails, shows the error and returns null.
			Long.valueOf(code);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(
					this,
					res.getString("msgBatch_not_found") + "\n"
							+ res.getString("msgWrongFormat")
							+ "\n" + e.getMessage(),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
		    ((JABSTextField)getEditor().getEditorComponent()).grabFocus();
			return null;
		}
    	//search for cleanroom batch
    	
    	SelectionCriteria sc = null;
    	// Copying keeps the batch-number and filter conditions added below out of the shared
    	// additional criteria.
    	if (searchField.getAdditionalSelectionCriteria() != null)
		{
			sc = (SelectionCriteria) searchField
					.getAdditionalSelectionCriteria().makeCopy();
		}
		if (sc == null)
		{
			sc = new SelectionCriteria();
		}
		
			sc.addCondition("cleanroombatchnumber",
			1,
			code, 9);
			
		// The same business-unit and status filters as the dialog search apply, so a typed number
		// outside those statuses is not found.
		sc = addToSelectionCriteriaFromFilters(sc);
		
		List<DTOCleanroomBatch> collection = null;

		try
		{
			collection = ProxyAppServer.getInstance().getOrsMgr()
					.getCollectionForCleanroomBatchSearchField(sc);
		}
		catch (WarningException e)
		{
			// A WarningException from the server is shown with its message, the field is cleared
			// and null is returned.
			String message = res.getString("srfMsgNotFoundForCode1")
					+ " "
					+ code
					+ " "
					+ res.getString("srfMsgNotFoundForCode2")
					+ "\n"
					+ res.getString("srfMsgNotFoundForCode3")
					+ ": "
					+ e.getMessage();

			JOptionPane.showMessageDialog(this, message, res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);

			((JABSTextField) getEditor().getEditorComponent()).clearField();

			((JABSTextField) getEditor().getEditorComponent()).grabFocus();
			return null;
		}
		catch (ServerArchipelException e)
		{
			// If the handler returns, collection is still null, and the empty check below reports
			// the code as not found.
			ExceptionHandler.handle(e);
		}
		if (ABSUtil.isEmpty(collection))
		{
			String message = res.getString("srfMsgNotFoundForCode1")
					+ " "
					+ code
					+ " "
					+ res.getString("srfMsgNotFoundForCode2");
			JOptionPane.showMessageDialog(this, message, res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			
			((JABSTextField)getEditor().getEditorComponent()).clearField();
			
			((JABSTextField)getEditor().getEditorComponent()).grabFocus();

			return null;
		}
		else
		{
			// take the first matching batch
			DTOCleanroomBatch newObject = ((DTOCleanroomBatch) collection.get(0));
			
			// warn if the status of the currently selected batch has changed
			if (newObject != null && newObject.equals(po))
			{
				// This runs only when the found batch equals the current selection. For example, a
				// stored status of 0 against a server status of 1 shows the warning, but the new
				// object is still returned.
				if(newObject.getBatchStatus()!= ((DTOCleanroomBatch) po).getBatchStatus())
				{
					String message = res.getString("srfMsgStatusChanged")+" "+CleanroomBatch.getStatusDescription(newObject.getBatchStatus());
					JOptionPane.showMessageDialog(this, message, res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
				}
			}
		return newObject;
		}
	}
    
    /**
     * Adds defined filters to <code>SelectionCriteria</code>.
     * List of allowed filters:
     * <ul>
     * <li>filter for business unit</li><li>statuses</li>
     * </ul>
     * @param sc <code>null</code> reference is not allowed
     * @return the criteria with the filters applied
     */
    
    public SelectionCriteria addToSelectionCriteriaFromFilters(SelectionCriteria sc)
    {
    	// Restricts results to the ID of the business unit currently set in ABSSettings.
    	if (searchField.isFilterForBusinessUnit())
		{
    		sc.addCondition("businessUnit",
							1,
							ABSSettings.getCurrentBusinessUnit().getID(),
							9);
		}
    	
    	
    	// A status condition already in the criteria takes precedence, and the statuses array is
    	// then ignored.
    	if (sc.getConditionForField("status")== null)
    	{
	    	SelectionCriteria scForStatus = new SelectionCriteria();
					
			scForStatus.addCondition("status",
									 1,
									 statuses[0], 9);
			scForStatus.addCondition("status",
									 1,
									 statuses[1], 10);
			
			// The result is a group that wraps the original criteria together with the status
			// criteria. With the default {0, 1}, it adds status conditions for 0 and 1.
			SelectionCriteriaGroup scGroup = new SelectionCriteriaGroup(9, new SelectionCriteria[] {sc, scForStatus});
			
			return scGroup;
    	}
    	else
		{
    		return sc;
		}
    }
	
    @Override
    public JABSSearchDialog createDialog ()
    {
    	// The field is disabled before the dialog is built.
    	setEnabled(false);
		return new JABSCleanroomBatchSearchDialog(
				this, createDummyFrame());
    	
    }

	/**
	 * Returns the live array, so changing its elements changes later searches.
	 */
	public int[] getStatuses() {
		return statuses;
	}

	/**
	 * Exactly two values are required. For example, setStatuses(2, 3) is accepted, while
	 * setStatuses(1) or null throws IllegalArgumentException. A passed array is stored without
	 * copying.
	 */
	public void setStatuses(int ... statuses) {
		if (statuses != null && statuses.length == 2) 
		{
			this.statuses = statuses;
		} 
		else 
		{
			throw new IllegalArgumentException("Please provide two CleanroomBatch statuses!");
		}
	}
    
    
}
