/*
 * Provides the SIC code search field, which shows a selected SicCode as code plus description,
 * fetches rows from the customer manager for the search dialog and opens JABSSicCodeSearchDialog.
 * List entries 0 and 1 (description, code) match the property names that
 * getPropertyNameForListIndex returns, which the dialog uses to build query conditions. A typed
 * code is resolved to an object through getPersistentObjectForCode.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SicCode;
import obvatia.callback.CallbackObject;
import obvatia.models.customer.SicCodeTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSSicCodeSearchField extends JABSExclusiveSearchField
{

    private ABSResourceBundle res = ABSResourceBundle.getBundle("SicCode_Res");

    public JABSSicCodeSearchField()
    {
        setErrorMessageNotFound(res.getString( "msgSicCodeNotFound" ));
        setTitle(res.getString("lblFindSicCode"));
        setFaddingLabelText(getTitle());
        setInnerFaddingLabelText(res.getString("lblFoundSicCodes"));
    }

	public void setPersistentObject(PersistentObject po)
	{
		this.po = po;
		if (po == null)
		{
			// A null object shows "?" as the code, and getPersistentObjectForCode treats that same
			// value as empty.
			setDisplayedCode("?");
			setDisplayedDescription(null);
			return;
		}

		SicCode sicCode = (SicCode)po;
		// The code is converted with String.valueOf, so it need not be a String on SicCode.
		setDisplayedCode(String.valueOf(sicCode.getCode()));
		setDisplayedDescription(sicCode.getDescription());

		((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();
	}

    public void initTableModel()
    {
        tblSearchResultsModel = new SicCodeTableModelForSearch();
    }

    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception
    {
        if (sc==null)
        {
            // A null criteria becomes an empty one, so the query then has no conditions.
            sc=new SelectionCriteria();
        }
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, SicCode.class));
    }

    private TableColumnModel getDefaultColumns()
    {
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        tcmDefault.addColumn(new TableColumn(0));
        // Default layout: model column 0 at default width, model column 1 at width 120.
        tcmDefault.addColumn(new TableColumn(1, 120));

        return tcmDefault;
    }


    public void installDefaultforDialog()
    {
        if (tblSearchResultsModel!=null)
        {
            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter=(ABSTableSorter)tblSearchResults.getModel();
            // Uses the user's saved grid layout when there is one. If building it fails, the
            // default columns are used and the saved layout is deleted, so the same error does not
            // repeat.
            if (dialog.getGridInfo() == null)
            {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel( tableColumnModel);
            }
            else
            {
                 try
                {
                    // Apply user defined settings
                    tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);

                } catch (Exception e)
                {
                    // Something went wrong.Use default columns and delete saved grid info.
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel( tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
        }
        // Builds a new table from the current model and column model, replacing the one configured
        // above, and reads the sorter from it again.
        tblSearchResults=new JABSTable(tblSearchResultsModel, tableColumnModel);
        tableSorter=(ABSTableSorter)tblSearchResults.getModel();
    }

   	public void addRowsInListModel()
    {
        try
        {
            columnSelectionModel.removeAllElements();
            // The order matters: index 0 is the description and index 1 is the code, matching
            // getPropertyNameForListIndex.
            columnSelectionModel.addElement(res.getString("lblDescription_Text"));
            columnSelectionModel.addElement(res.getString("lblCode_Text"));
        }catch (Exception e)
        {
           e.printStackTrace();
        }
    }

    public PersistentObject getPersistentObjectForCode(String code)
    {

        // Null, blank or the "?" placeholder means no code was entered, so no query is made.
        if (code == null || code.trim().equals("?") || code.trim().equals(""))
        {
            return null;
        }
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("code", 1, code, 9);

        ArrayList collection = null;
        try
        {
            collection =
                ProxyAppServer.getInstance().getCustomerMgr().
                    genericGetAll(sc, SicCode.class);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        // A warning is shown only when the query succeeded and found nothing. If the query failed,
        // the error handler has already reported it and collection is still null.
        if (collection != null && collection.size() == 0)
        {
            JOptionPane.showMessageDialog(this, res.getString("msgSicCodeNotFoundReasons_1") + res.getString("msgSicCodeNotFoundReasons_2"),
                                        res.getString("msgWarning"),JOptionPane.ERROR_MESSAGE);
        }
        if (collection == null || collection.size() == 0)
        {
          return null;
        }
        // Returns the first match when more than one SicCode has the code.
        return ((SicCode)collection.iterator().next());
    }

	public JABSSearchDialog createDialog()
	{
		// The field is disabled while its dialog is being created.
		setEnabled(false);
		return new JABSSicCodeSearchDialog(this, createDummyFrame() );
	}

    public String  getPropertyNameForListIndex(int selectionCriteriaRow)
    {
        switch (selectionCriteriaRow)
        {
            case 0:
                return "description";
            case 1:
                return "code";
            default:
                throw new IllegalArgumentException(res.getString("msgSicCode_search_field")+ selectionCriteriaRow);
        }
    }
}
