/*
 * Lets the user pick a contract, either by typing its code or by searching in a
 * JABSContractSearchDialog whose results fill a ContractSRCTableModel table. A typed code goes
 * through getPersistentObjectForCode, which builds criteria with
 * createSelectionCriteriaFromFilters, asks the contract manager on ProxyAppServer and returns the
 * first match. The active-contract and primary-category filters shape those criteria, and the
 * dialog's own active choice counts only for searches that do not come directly from a typed code.
 * The static saveContract remembers the ID of the last contract found or reloaded, and
 * getSelectedContract compares against it to decide whether to reload. Server warnings are shown
 * in a dialog kept in dlg2, which is closed before the next lookup or search dialog.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.forms.MainFrame;
import obvatia.models.customer.ContractSRCTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSOptionPanel;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings({"unchecked", "unused", "rawtypes"})
public class JABSContractSearchField extends JABSExclusiveSearchField
{
    // Supplies the titles, labels and error texts used below.
    ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

    String strTitle = res.getString("titleSearch_Contract");
    String fdTitle = res.getString("titleSearch_Contract");
    // Decides which kind of message dialog a server warning is shown in.
    private boolean calledFromMainFrame = false;
    // Warning panel from the last failed lookup when called from the main frame; closed by the
    // next lookup or createDialog and disposed in actionDestroy.
    private JABSOptionPanel dlg2;
    // When true, createSelectionCriteriaFromFilters adds the contract category and contract
    // components conditions.
    private boolean filterForCategoryPrimaryContract;
    // Static, so one value is shared by every instance of the class; -1 means no contract is
    // remembered.
    private static long saveContract = -1;

    // default constructor
    public JABSContractSearchField()
    {
        super();
        setErrorMessageNotFound(res.getString("msgErrorMessageNotFound"));
        setTitle(strTitle);
        setFaddingLabelText(fdTitle);
        // Typed contract codes are not limited to digits.
        setAllowOnlyDigits(false);
        setInnerFaddingLabelText(res.getString("msgFound"));
    }

    /**
     * setCalledFromMainFrame
     *
     * @param calledFromMainFrame boolean
     */
    public void setCalledFromMainFrame(boolean calledFromMainFrame)
    {
        this.calledFromMainFrame = calledFromMainFrame;
    }

    /**
     * setDefaultColor
     *
     * @param b boolean
     */
    public void setDefaultColor(boolean b)
    {
        // false gives the disabled background and true the normal one.
        if (!b)
        {
            setEditorBackgroundColor(bgColorDisabled);
        } else
        {
            setEditorBackgroundColor(bgColor);
        }
    }


    /**
     * setPersistentObject
     *
     * @param po PersistentObject
     */
    public void setPersistentObject(PersistentObject po)
    {
        this.po = po;
        // A null object or a null code shows as an empty string; a non-null object must be a
        // Contract or the cast fails.
        setDisplayedCode((po != null && ((Contract) po).getCode() != null) ? ((Contract) po).getCode() : "");
        setDisplayedDescription((po != null && ((Contract) po).getDescription() != null) ? ((Contract) po).getDescription() : "");
        ((ABSSearchControlEditor) editor).setItemFocusLost();
        // The background follows whether the inner search field is enabled.
        setDefaultColor(searchField.isEnabled());
    }

    /**
     * getDefaultColumns
     *
     * @return TableColumnModel
     */
    private TableColumnModel getDefaultColumns()
    {
        // Eight columns mapped to model indices 0 to 7, each given a starting width in pixels.
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();
        tcmDefault.addColumn(new TableColumn(0, 70));
        tcmDefault.addColumn(new TableColumn(1, 100));
        tcmDefault.addColumn(new TableColumn(2, 100));
        tcmDefault.addColumn(new TableColumn(3, 100));
        tcmDefault.addColumn(new TableColumn(4, 60));
        tcmDefault.addColumn(new TableColumn(5, 80));
        tcmDefault.addColumn(new TableColumn(6, 80));
        tcmDefault.addColumn(new TableColumn(7, 100));
        return tcmDefault;
    }

    /**
     * installDefaultforDialog
     */
    public void installDefaultforDialog()
    {
        if (tblSearchResultsModel != null)
        {
            tblSearchResults.setModel(tblSearchResultsModel);
            tableSorter = (ABSTableSorter) tblSearchResults.getModel();

            // Without saved grid info the default layout is used; if building a column model from
            // saved info throws, the defaults are used and the saved info is deleted so the next
            // opening does not hit the same error.
            if (dialog.getGridInfo() == null)
            {
                tableColumnModel = getDefaultColumns();
                tblSearchResults.setColumnModel(tableColumnModel);
            } else
            {
                try
                {
                    tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
                    tblSearchResults.setColumnModel(tableColumnModel);
                } catch (Exception e)
                {
                    tableColumnModel = getDefaultColumns();
                    tblSearchResults.setColumnModel(tableColumnModel);
                    dialog.deleteSavedGridInfo();
                }
            }
        }
        // The table is built again from the current model and column model, and the sorter is read
        // back from it; the cast assumes JABSTable exposes an ABSTableSorter as its model.
        tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
        tableSorter = (ABSTableSorter) tblSearchResults.getModel();
    }

    /**
     * addRowsInListModel | not required anymore
     */
    public void addRowsInListModel()
    {
        // do nothing
    }

    /**
     * initTableModel | results are shown in a table instead of a list
     */
    public void initTableModel()
    {
        tblSearchResultsModel = new ContractSRCTableModel();
    }

    /**
     * getPropertyNameForListIndex
     *
     * @param selectionCriteriaRow int
     * @return String
     */
    public String getPropertyNameForListIndex(int selectionCriteriaRow)
    {
        // Returns an empty name for every row.
        return "";
    }

    /**
     * addRowsInTableModelForCondition
     *
     * @param pl            CallbackObject
     * @param sc            SelectionCriteria
     * @throws Exception
     */
    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception
    {
        // Passes the callback and criteria to the contract manager and stores the returned rows as
        // the search data.
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getContractMgr().getAllContractsForSearchFieldTable(pl, sc));
    }


    /**
     * createSelectionCriteriaFromFilters
     *
     * @param calledDirectly boolean
     * @return SelectionCriteria
     */
    public SelectionCriteria createSelectionCriteriaFromFilters(boolean calledDirectly)
    {
        Date today = new Date(System.currentTimeMillis());
        SelectionCriteria sc;
        // Starts from the field's additional criteria through makeCopy, or from an empty set when
        // there are none.
        if (this.getAdditionalSelectionCriteria() == null)
        {
            sc = new SelectionCriteria();
        } else
        {
            sc = (SelectionCriteria) this.getAdditionalSelectionCriteria().makeCopy();
        }
        // restrict to active contracts if the filter is set, or if the search was not called directly
        // and the user chose to search for active contracts in the search dialog
        if (filterForActive || (!calledDirectly && ((JABSContractSearchDialog) dialog).userSelectedToSearchForActive()))
        {
            // only contracts that are not terminated as of today
            sc.addCondition("terminationDate", 3, today, 9);
        }

        // The numeric arguments are passed on to SelectionCriteria as given.
        if (filterForCategoryPrimaryContract)
        {
            sc.addCondition("contractCategory", 1, 3, 9);
            sc.addCondition("contractComponents", 1, true, 9);
        }

        return sc;
    }

    /**
     * getPersistentObjectForCode
     *
     * @param contractCode String
     * @return PersistentObject
     */
    public PersistentObject getPersistentObjectForCode(String contractCode)
    {
        // Closes a warning still open from an earlier lookup before starting a new one.
        if (dlg2 != null)
        {
            dlg2.actionClose();
        }
        // A null or blank code returns null without calling the server.
        if (contractCode == null || contractCode.trim().equals(""))
        {
            return null;
        }

        ArrayList collection = null;
        // Passing true means only filterForActive restricts to active contracts, so whatever
        // active choice the search dialog holds is ignored here.
        SelectionCriteria sc = createSelectionCriteriaFromFilters(true);

        sc.addCondition("code", 1, contractCode, 9);
        try
        {
            collection = ProxyAppServer.getInstance().getContractMgr().getAllContractsForSearchField(null, sc);
        } catch (ServerArchipelException sae)
        {
            // Only a WarningException gets a message, with the server's reason appended; every
            // ServerArchipelException puts focus back into the editor and returns null.
            if (sae instanceof WarningException)
            {
                if (calledFromMainFrame)
                {
                    Frame parentFrame = null;
                    try
                    {
                        // If the main frame lookup throws a NullPointerException, the message is
                        // shown with a null parent frame.
                        parentFrame = MainFrame.getInstance();
                    } catch (NullPointerException npe)
                    {
                    }
                    // Kept in dlg2 so the next lookup, createDialog or actionDestroy can close it.
                    dlg2 = JABSOptionPanel.showMessageDialog(this, parentFrame, res.getString("msgContract")
                            + " " + contractCode + " " + res.getString("msgReasonsNotFound") + sae.getMessage(),
                            res.getString("msgError"), 0);
                } else
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgContract") + " " + contractCode + " "
                            + res.getString("msgReasonsNotFound") + sae.getMessage(),
                            res.getString("msgError"), JOptionPane.OK_OPTION);

                }
            }
            ((JABSTextField) getEditor().getEditorComponent()).grabFocus();
            return null;
        } catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
            return null;
        }

        // Only the first match is used; its ID becomes saveContract, so getSelectedContract can
        // later return it without reloading.
        if (collection != null && collection.size() >= 1)
        {
            saveContract = ((Contract) collection.get(0)).getID();
            return (Contract) collection.get(0);
        }
        return null;
    }

    /**
     * createDialog
     */
    public JABSSearchDialog createDialog()
    {
        // Closes any open warning, disables this field and opens the contract search dialog on a
        // dummy frame.
        if (dlg2 != null)
        {
            dlg2.actionClose();
        }
        this.setEnabled(false);
        return new JABSContractSearchDialog(this, createDummyFrame());
    }


    /**
     * setFilterForCategoryPrimaryContract
     *
     * @param filterForCategoryPrimaryContract boolean
     */
    public void setFilterForCategoryPrimaryContract(boolean filterForCategoryPrimaryContract)
    {
        this.filterForCategoryPrimaryContract = filterForCategoryPrimaryContract;
    }

    /**
     * isFilterForCategoryPrimaryContract
     *
     * @return boolean
     */
    public boolean isFilterForCategoryPrimaryContract()
    {
        return filterForCategoryPrimaryContract;
    }

    public void setFilterForActive(boolean filterForActive)
    {
        super.setFilterForActive(filterForActive);
        // Also pushes the flag into a dialog already created; the cast matches the dialog type
        // built in createDialog.
        if (dialog != null)
        {
            ((JABSContractSearchDialog) dialog).restrictForActive(filterForActive);
        }
    }

    public void actionDestroy()
    {
        actionDestroy(false);
    }

    // Besides the superclass cleanup, disposes the warning panel if one was shown.
    public void actionDestroy(boolean jpoPool)
    {
        super.actionDestroy(jpoPool);
        if (dlg2 != null)
            dlg2.dispose();
    }

    // Returns the held contract as it is when its ID matches saveContract; otherwise it reloads it
    // by code, stores the result in po and saveContract, or sets saveContract to -1 and keeps the
    // old po if nothing is found. Example: a lookup finds ID 42, so saveContract is 42 and a later
    // call returns po with no server call; if another instance's lookup has since set saveContract
    // to 57, po is reloaded by its code. Any exception is handled and gives null.
    public Contract getSelectedContract() {
        try {
            Contract contract = (Contract) po;
            if (contract == null) {
                return null;
            } else if (saveContract == contract.getID()) {
                return contract;
            } else {
                contract = ProxyAppServer.getInstance().getContractMgr().loadContractForSearchField(contract.getCode());
                if (contract != null) {
                    po = (PersistentObject) contract;
                    saveContract = contract.getID();
                } else {
                    saveContract = -1;
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
        return (Contract) po;
    }
}
