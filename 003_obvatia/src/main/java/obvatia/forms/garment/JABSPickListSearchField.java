/*
 * Provides a single-column search field that resolves a typed pick list number to one pick list
 * and can open a search dialog for browsing. Lookup goes through getPersistentObjectForCode: it
 * optionally prefixes the number, parses it to a Long, asks the stock room manager for matches,
 * and runs pickListCheckOk on the first hit according to the origin passed at construction. Every
 * rejection shows a dialog and, in most cases, returns focus to the editor text field. For the
 * dialog, createDialog, actionsAfterCreatingDlg and installDefaultforDialog build it, pass it the
 * origin, and set up the table model and columns.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PickList;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.WarningException;
import obvatia.models.garment.PickListTableModelForSearch;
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

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSPickListSearchField extends JABSExclusiveSearchField 
{
	/**
	 * Messages and the dialog title come from the "PickList_Res" bundle; the field is transient,
	 * so it is not serialized with the component.
	 */
	private transient ABSResourceBundle 			res = ABSResourceBundle.getBundle("PickList_Res");

	int	maxLength;

	/**
	 * Selects which pick list checks are applied (1 or 2)
	 */
	int origin;


	/**
	 * SearchControl Default Constructor, 
	 */
	public JABSPickListSearchField() {
		this(0);
	}

	/**
	 * SearchControl Constructor, set the origin of search field
	 * @param origin
	 */
	public JABSPickListSearchField(int origin) {
		super();
		setErrorMessageNotFound(res.getString("msgPick_List_not_found_"));
		setTitle(res.getString("msgFind_Pick_List"));
		setFaddingLabelText(getTitle());
		setDisplayOneColumn(true);
		setInnerFaddingLabelText(res.getString("msgFound"));
		setFilterForBusinessUnit(true);
		this.origin = origin;
	}


	/**
	 * Finds the pick list with the given number
	 * @param pickListNumber String
	 * @return PersistentObject - returns PickList or null if not found 
	 */
	public PersistentObject getPersistentObjectForCode(String pickListNumber) {
		// Blank input or "0" means no pick list and returns null without showing any message.
		if (pickListNumber.trim().equals("") || pickListNumber.trim().equals("0")) {
			return null;
		} 
		SelectionCriteria sc = null;
		// Any additional criteria set on the search field are used through makeCopy before the
		// pick list number condition is added to them.
		if(searchField.getAdditionalSelectionCriteria() != null) {
			sc = (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
		}
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		// add prefix 
		if (ABSSettings.getWorkstationSettings().isAutomaticAddPrefix()) {
			try {
				pickListNumber = addPrefixToNoteNumber(
						pickListNumber, 
						ABSSettings.getCurrentBusinessUnit().getPickListNumberPrefix(), 
						ABSSettings.getCurrentBusinessUnit().getPickListNumberLength(), 
						true); 
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("msgPick_List_not_found"));
				return null;
			}
		} 

		Long pickListNo = null; 
		try {
			// Non-numeric input ends here with a wrong-format dialog that includes the exception
			// message, and no server call is made.
			pickListNo = Long.valueOf(pickListNumber);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(	
					this, 
					res.getString("msgPick_List_not_found") + "\n" + res.getString("msgWrongFormat") + "\n" + e.getMessage(),
					res.getString("msgError1"), 
					JOptionPane.ERROR_MESSAGE);
			return null;
		} 
		sc.addCondition("picklistnumber", 1, pickListNo, 9);

		ArrayList<PickList> collection = null;
		try {
			collection = ProxyAppServer.getInstance().getStockRoomMgr().getCollectionForSearchField(sc);
		} catch (WarningException e) {
			JOptionPane.showMessageDialog(	
					this, 
					res.getString("msgPickList") + " " + pickListNo + " " + res.getString("msgNotFoundReasons") + e.getMessage(),
					res.getString("msgError1"), 
					JOptionPane.ERROR_MESSAGE);
			((JABSTextField)getEditor().getEditorComponent()).grabFocus();
			return null;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgPick_List_not_found"));
			return null;
		} 

		// Only the first element of the result is considered, even when several match.
		if (collection != null && collection.size() >= 1) {
			PickList pl = collection.get(0);
			if (pickListCheckOk(pl, origin)) {
				return collection.get(0);
			}
			else {
				return null;
			}

		} 
		// Reached for a null or empty result; the message shows the number after any prefixing.
		JOptionPane.showMessageDialog(this, 
				res.getString("msgPickList")+" "+pickListNumber+" "+res.getString("msgnotFound")); 
		((JABSTextField)getEditor().getEditorComponent()).grabFocus();
		return null;
	}


	/**
	 * Checks the selected pick list as potential candidate
	 * @return true if checkk is ok
	 */
	public boolean pickListCheckOk(PickList pl, int origin) {
		// Origin 1 requires the current business unit, type 1 or 2, and a status code other than
		// 10, 20, 60 or 40; each failure has its own message and returns false at the first failed
		// check.
		if (origin == 1) {
			if (pl.getBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
				JOptionPane.showMessageDialog(this,res.getString("msgErrorBU"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}

			if (pl.getPickListType() != 1 && pl.getPickListType() != 2) {
				JOptionPane.showMessageDialog(this,res.getString("msgPickList") + " " +  pl.getPicklistNumber() + " " + res.getString("msgErrorType"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}

			if ("10".equalsIgnoreCase(((PickList)pl).getStatus().getCode())) {
				JOptionPane.showMessageDialog(this,res.getString("msgErrorProposal"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}

			if ("20".equalsIgnoreCase(((PickList)pl).getStatus().getCode())) {
				JOptionPane.showMessageDialog(this,res.getString("msgErrorInProgress"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}


			if ("60".equalsIgnoreCase(((PickList)pl).getStatus().getCode())) {
				JOptionPane.showMessageDialog(this,res.getString("msgErrorComplIssued"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}

			if ("40".equalsIgnoreCase(((PickList)pl).getStatus().getCode())) {
				JOptionPane.showMessageDialog(this,res.getString("msgErrorCancelled"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}
		}

		// Origin 2 checks only the business unit and allows type 4 in addition to 1 and 2.
		if (origin == 2) {
			if (pl.getBusinessUnit().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
				JOptionPane.showMessageDialog(this,res.getString("msgErrorBU"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}
			if (pl.getPickListType() != 1 && pl.getPickListType() != 2 && pl.getPickListType() != 4) {
				JOptionPane.showMessageDialog(this,res.getString("msgPickList") + " " +  pl.getPicklistNumber() + " " + res.getString("msgErrorTypePL"),res.getString("msgError1"),JOptionPane.ERROR_MESSAGE);
				((JABSTextField)getEditor().getEditorComponent()).grabFocus();
				return false;
			}
		}


		// Any origin other than 1 or 2 accepts every pick list.
		return true;
	}


	/**
	 * Set the given object as object for search field. 
	 * @param po PersistentObject
	 */
	public void setPersistentObject(PersistentObject po) {
		// Stores the object first, then casts it, so a non-PickList argument throws
		// ClassCastException after po has already been set.
		this.po = po;

		PickList pl = (PickList) po;

		// Null clears both the code and the description; a pick list shows its number and an empty
		// description.
		if (pl == null) 
		{
			setDisplayedCode(null);
			setDisplayedDescription(null);
		}
		else{
			setDisplayedCode(Long.toString(pl.getPicklistNumber()));
			setDisplayedDescription("");
		}

		((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();		
	}

	protected String addPrefixToNoteNumber(String noteNumber, 
			String prefix, 
			int totalLength, 
			boolean showDialog) 
			throws Exception {
		// Returns the input unchanged when there is no prefix or when its trimmed length already
		// reaches totalLength. Otherwise it passes the number, totalLength minus the prefix length
		// and '0' to ABSUtil.LeftPad and puts the prefix in front; for example, prefix "7" and
		// total length 6 turn "123" into "7" followed by LeftPad("123", 5, '0'). showDialog is not
		// read here.
		if (prefix == null) return noteNumber; 
		int prefixLength = prefix.length(); 
		int innitialLength = noteNumber.trim().length();  
		if ( innitialLength >= totalLength) {
			return noteNumber;
		}
		String prefixedNoteNumber = prefix + ABSUtil.LeftPad(noteNumber, totalLength - prefixLength, '0');;

		return prefixedNoteNumber;
	}

	/** 
	 * This method will be called from ABSSearchControl to initialize the tableModel.
	 */
	public void initTableModel()
	{
		tblSearchResultsModel = new PickListTableModelForSearch();
	}


	/**
	 * This method can be overriden to add additional rows in model before user can make search. 
	 */
	public void addRowsInListModel() 
	{
	}


	/**
	 * This method should return property name for given index in map. The map is yust update from Selection Criteria
	 * This method must be overriden by developer - case when want to use sort via table
	 * @param  selectionCriteriaRow in map.index used in case of sort
	 */ 

	public String getPropertyNameForListIndex(int selectionCriteriaRow) 
	{
		// Maps sort row 0 to completion date and row 1 to creation timestamp; any other index
		// throws IllegalArgumentException.
		switch(selectionCriteriaRow)
		{
		case 0:
			return "completiondate";
		case 1: 
			return "creationtimestamp"; 
		default: 
			throw new IllegalArgumentException(res.getString("msgWork_order_search") + selectionCriteriaRow); 
		}
	}


	public JABSSearchDialog createDialog()
	{
		// The field is disabled before the dialog is built on a dummy frame.
		setEnabled(false);
		return new JABSPickListSearchDialog(this, createDummyFrame());
	}

	public void actionsAfterCreatingDlg()
	{
		((JABSPickListSearchDialog)dialog).setDialogConfiguration(origin);
	}


	/**
	 * Should be overriden in order to provide sorting via rows 
	 * @param pl CallbackObject
	 * @param sc SelectionCriteria
	 */        
	public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception
	{

		// With no criteria, an empty SelectionCriteria is sent, so the same server call used for
		// single lookups fills the table.
		if(sc == null) 
		{
			sc = new SelectionCriteria();
		}
		setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getStockRoomMgr().getCollectionForSearchField(sc));

	}

	private javax.swing.table.TableColumnModel getDefaultColumns(){
		// Each TableColumn is built from a model index and a width, so the nine columns are
		// displayed in a different order from the model; for example, model column 5 is shown
		// first at 80 pixels.
		DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();

		tcmDefault.addColumn(  new TableColumn( 5,  80 ));
		tcmDefault.addColumn(  new TableColumn( 0,  70 ));
		tcmDefault.addColumn(  new TableColumn( 2,  90 ));
		tcmDefault.addColumn(  new TableColumn( 10, 70));
		tcmDefault.addColumn(  new TableColumn( 8, 80));
		tcmDefault.addColumn(  new TableColumn( 1, 100));
		tcmDefault.addColumn(  new TableColumn( 6, 120));
		tcmDefault.addColumn(  new TableColumn( 4, 100));
		tcmDefault.addColumn(  new TableColumn( 7, 90 ));
		return tcmDefault;

	}

	/**
	 * This method is called when overriding setDialog method from ABSSearchControl
	 * Method install default associated data:<ul> 
	 * <li><b>-TableModel</b></li> 
	 * <li><b>-TableColumnModel</b></li></ul>
	 * Method should be overriden by developer if want some other configuration different from this default one.  
	 */
	public void installDefaultforDialog()
	{
		if(tblSearchResultsModel != null)
		{
			tblSearchResults.setModel(tblSearchResultsModel);
			// The casts expect the table's model to be an ABSTableSorter wrapping the search
			// results model.
			tableSorter = (ABSTableSorter)tblSearchResults.getModel();
			// With no saved grid layout, the default columns are used; otherwise the saved layout
			// is rebuilt for the model's column count.
			if(dialog.getGridInfo()==null)
			{

				tableColumnModel = getDefaultColumns();

				tblSearchResults.setColumnModel(tableColumnModel);
			}
			else
			{
				try
				{
					tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
					tblSearchResults.setColumnModel(tableColumnModel);

				}
				catch(Exception e)
				{
					// A failing saved layout is logged, replaced by the defaults and deleted, so
					// the next dialog does not fail on it again.
					ExceptionHandler.handleWithLogOnly(e, "Exception in installDefaultforDialog()");
					tableColumnModel = getDefaultColumns();

					tblSearchResults.setColumnModel(tableColumnModel);
					dialog.deleteSavedGridInfo();
				}
			}
		}
		// Runs even when no model was initialized, and replaces the table configured above with a
		// new one built from the current model and column model.
		tblSearchResults = new JABSTable(tblSearchResultsModel,  tableColumnModel);
		tableSorter = (ABSTableSorter)tblSearchResults.getModel();
	}

}
