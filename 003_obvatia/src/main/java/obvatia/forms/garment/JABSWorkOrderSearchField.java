/*
 * Swing lookup field that turns a typed work order number into one WorkOrder and fills the search
 * dialog's results table. A typed code goes through getPersistentObjectForCode, which may pad it
 * with the business unit prefix and parses it as a long. It then builds a SelectionCriteria from
 * the field's additional criteria plus one condition per enabled filter, asks the garment manager
 * on the app server, and keeps the first match. The dialog path (createDialog, initTableModel,
 * installDefaultforDialog, addRowsInTableModelForCondition) loads rows through a separate manager
 * call with its own subset of filter conditions. The filter flags, status codes, origins and
 * garment type are fields that callers set beforehand, and both paths read them.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.WarningException;
import obvatia.models.garment.WorkOrderTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSWorkOrderSearchField extends JABSExclusiveSearchField
{
    /**
     * Garment type filter passed as the last argument to both manager calls through
     * getFilterForGarments; 0 until setFilterForGarments is called.
     */
    int typeOfGarments = 0;
    ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
        /**
         * Status codes and origins are passed unchanged to the app server on both paths; null
         * unless a setter supplies a list.
         */
        private ArrayList possibleStatusCodes = null;
        private ArrayList possibleOrigins = null;
        boolean enableCheckBoxes = true;
        Customer customer;
        /**
         * Set only when automatic prefixing is on, to the current business unit's work order
         * number length; otherwise it stays 0. setPersistentObject uses it as the minimum editor
         * width.
         */
        int maxLength;
        boolean filterForStockroomManagedByBU = false;
        boolean filterForBUorStockroomManagedByBU = false;
        /**
         * Values above 0 switch the creation business unit filter on; the default 0 leaves it off
         * (see isFilterCreationBusinessUnit).
         */
        long filterCreationBusinessUnit;
        boolean filterForOnlySalesAndCreditNotes = false;
        boolean filterForSalesOnly = false;
        boolean filterForReceivePO = false;
        boolean filterForNotSalesAndCreditNotes = false;
        boolean filterForNotStockDeliveryAndInternalPO = false;
        /**
         * Read only by the dialog path, and only when filterForReceivePO is set and this id is
         * above 0.
         */
        long receivePOID;

	/**
	 * Creating a new Lookup Field.
	 */
    public JABSWorkOrderSearchField()
    {
		super();
                setErrorMessageNotFound(res.getString("msgWork_Order_not_found_"));
                setTitle(res.getString("msgFind_Work_Order"));
                setFaddingLabelText(getTitle());
                setDisplayOneColumn(true);
                // With automatic prefixing, the editor is limited to the configured number length,
                // so a typed code can be padded to full length.
                if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
                {
                    maxLength = ABSSettings.getCurrentBusinessUnit().getWorkOrderNumberLength();
                    setNoOfChars(maxLength);
                }
                setInnerFaddingLabelText(res.getString("msgFound"));
                // The business unit filter is on by default, so direct lookups are limited to the
                // current business unit unless a caller turns it off.
                setFilterForBusinessUnit(true);
	}

    /**
     * Returns null for blank or "0" input and for every failure, after showing a dialog for parse,
     * server and not-found errors; otherwise returns the first work order the server sends back.
     */
    public PersistentObject getPersistentObjectForCode(String workOrderNumber)
    {
            if (workOrderNumber.trim().equals("") || (workOrderNumber.trim().equals("0")))
                return null;
        SelectionCriteria sc = null;
            // Starts from the result of makeCopy on the field's additional criteria, or from an
            // empty criteria when there are none; every condition below is added to sc.
            if(searchField.getAdditionalSelectionCriteria() != null)
                sc = (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();
            if(sc == null)
                sc = new SelectionCriteria();


            if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
            {
                try
                {
                    // The prefix and length come from the current business unit. Any exception
                    // from padding shows a dialog and ends the lookup with null.
                    workOrderNumber = addPrefixToNoteNumber(workOrderNumber, ABSSettings.getCurrentBusinessUnit().getWorkOrderNumberPrefix(), ABSSettings.getCurrentBusinessUnit().getWorkOrderNumberLength());
                }catch(Exception e)
                {
                    ExceptionHandler.handleWithDialog(e, res.getString("msgWork_Order_not_found_1"));
                    return null;
                }
            }
            // Checked again because the padded value replaces the typed one before parsing.
            if (workOrderNumber.trim().equals("") || (workOrderNumber.trim().equals("0")))
                return null;

       Long workOrderNo = null;
            try
            {
                // Non-digit input such as "12A", or a number beyond the long range, throws here
                // and is reported as a wrong format with the exception message.
                workOrderNo = Long.valueOf(workOrderNumber);
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgWork_Order_not_found_1") + "\n" +
                                             res.getString("msgWrongFormat") +
                                             "\n" + e.getMessage(),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return null;
            }

            // Every condition in this class uses the same (field, 1, value, 9) form; only the
            // field name and value change.
            sc.addCondition("workOrderNumber", 1,
                                  workOrderNo, 9);
                // Both this filter and the creation business unit filter below add a
                // "businessUnit" condition: one uses the current business unit id from settings,
                // the other uses filterCreationBusinessUnit.
                if(isFilterForBusinessUnit())
                {
                    sc.addCondition("businessUnit", 1,
                                  Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
                }
                if(this.isFilterCreationBusinessUnit())
                {
                    sc.addCondition("businessUnit", 1,
                                  Long.valueOf(filterCreationBusinessUnit), 9);
                }
                if(this.isFilterForStockroomManagedByBU())
                {
                    sc.addCondition("filterForStockroomManagedByBU", 1,
                                  Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
                }
                if(this.isFilterForBUorStockroomManagedByBU())
                {
                    sc.addCondition("filterForBUorStockroomManagedByBU", 1,
                                  Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
                }
                // The flag filters send "Y" as their value. The receive purchase order filter is
                // not applied on this path, only in addRowsInTableModelForCondition.
                if(this.isFilterForNotSalesAndCreditNotes())
                {
                    sc.addCondition("filterForNotSalesAndCreditNotes", 1,
                                  "Y", 9);
                }
                if(this.isFilterForOnlySalesAndCreditNotes())
                {
                    sc.addCondition("filterForOnlySalesAndCreditNotes", 1,
                                  "Y", 9);
                }
                if(this.isFilterForSalesOnly())
                {
                    sc.addCondition("filterForSalesOnly", 1,
                                  "Y", 9);
                }
                if(this.isFilterForNotStockDeliveryAndInternalPO())
                {
                    sc.addCondition("filterForNotStockDeliveryAndInternalPO", 1,
                                  "Y", 9);
                }

		ArrayList collection =null;

		try
		{
			// No callback payload is passed here, unlike the dialog path.
			collection =
				ProxyAppServer.getInstance().getGarmentMgr().getWorkOrdersForSearchFieldSelection
                                        (null, sc, possibleStatusCodes, this.possibleOrigins, getFilterForGarments());
        }
		catch (WarningException e)
		{
            // A WarningException's message is appended as the reason. Focus returns to the editor
            // so the user can correct the number.
            JOptionPane.showMessageDialog(this, res.getString("msgWorkOrder") +
                                          " " + workOrderNo + " " + res.getString("msgNotFoundReasons") +
                                          e.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            ((JABSTextField) this.getEditor().getEditorComponent()).grabFocus();
            return null;
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex, res.getString("msgWork_Order_not_found_1"));
            ((JABSTextField) this.getEditor().getEditorComponent()).grabFocus();
            return null;
		}

		// A null or empty result counts as not found. This message shows the string, which may be
		// padded, whereas the warning above shows the parsed long: typed "007" appears as "007"
		// here but as "7" there.
		if (collection  ==null || collection.size() < 1)
		{
            JOptionPane.showMessageDialog(this, res.getString("msgWorkOrder") + " " + workOrderNumber + " " + res.getString("msgnotFound"));
			((JABSTextField) this.getEditor().getEditorComponent()).grabFocus();
            return null; //invalid selection
		}
            // Only the first element is used; extra matches are ignored without notice.
            return (WorkOrder)collection.get(0);
    }



	/**
	 * Stores the selection and updates the editor. A null work order clears the code and
	 * description.
	 */
	public void setPersistentObject(PersistentObject po)
	{
		this.po = (PersistentObject) po;

        WorkOrder  wo = (WorkOrder) po;
        if(wo == null) // Nothing assigned
        {
            // Clearing restores the configured width, undoing any widening done for a longer
            // number.
            if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
                this.setNoOfChars(maxLength);
            setDisplayedCode(null);
            setDisplayedDescription(null);

        }else // something assigned
        {
            if(ABSSettings.getWorkstationSettings().isAutomaticAddPrefix())
            {
                // Widens the editor when the stored number is longer than the configured length:
                // with maxLength 6, number 1234567 gives 7 chars; with number 42, it stays at 6.
                if(maxLength < Long.toString(wo.getWorkOrderNumber()).length())
                    this.setNoOfChars(Long.toString(wo.getWorkOrderNumber()).length());
                else
                    this.setNoOfChars(maxLength);
            }
            setDisplayedCode(Long.toString(wo.getWorkOrderNumber()));
            // The description is left empty because the field shows one column
            // (setDisplayOneColumn(true) in the constructor).
            setDisplayedDescription("");
        }
        ((JABSSearchField.ABSSearchControlEditor) editor).setItemFocusLost();
	}



	public void initTableModel()
	{
                tblSearchResultsModel = new WorkOrderTableModelForSearch();
	}

	public void addRowsInListModel()
	{
            // nothing to do here
	}

        /**
         *  this method must be implemented from extending Classes.
         *  returns the propertyName for the selectionCriteria based on his listIndex
         *
         * @param selectionCriteriaRow index of selected row
         */
        public String getPropertyNameForListIndex(int selectionCriteriaRow)
        {
            // Rows 0 to 4 of the dialog's criteria list map to date properties; any other index,
            // such as 5 or -1, throws IllegalArgumentException with the index appended to the
            // message.
            switch (selectionCriteriaRow)
            {
                case 0:
                    return "completionDate";
                case 1:
                    return "entryDate";
                case 2:
                    return "expectedCompleteDate";
                case 3:
                    return "neededDate";
                case 4:
                    return "requestDate";
            }
            throw new IllegalArgumentException(res.getString("msgWork_order_search") + selectionCriteriaRow);
        }

	public JABSSearchDialog createDialog()
	{
        // The field is disabled before the dialog is built on a dummy frame.
        setEnabled(false);
        return new JABSWorkOrderSearchDialog(this, createDummyFrame());
	}

    /**
     * Builds the default column layout for the search results table
     * (model column index, preferred width).
     *
     * @return the default column model
     */
    private TableColumnModel getDefaultColumns()
    {
        // Eleven columns covering model indexes 0 to 10, where view order differs from model
        // order: model column 9 is shown second and model column 10 last. Each TableColumn gets
        // its model index and preferred width.
        DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();

        tcmDefault.addColumn(new TableColumn(0, 70));
        tcmDefault.addColumn(new TableColumn(9, 80));
        tcmDefault.addColumn(new TableColumn(1, 100));
        tcmDefault.addColumn(new TableColumn(2, 100));
        tcmDefault.addColumn(new TableColumn(3, 60));
        tcmDefault.addColumn(new TableColumn(4, 70));
        tcmDefault.addColumn(new TableColumn(5, 70));
        tcmDefault.addColumn(new TableColumn(6, 60));
        tcmDefault.addColumn(new TableColumn(7, 100));
        tcmDefault.addColumn(new TableColumn(8, 70));
        tcmDefault.addColumn(new TableColumn(10, 70));
        return tcmDefault;
    }

	public void installDefaultforDialog()
	{
		// Without a model the column setup is skipped, but the table below is still rebuilt from
		// whatever tableColumnModel currently holds.
		if (tblSearchResultsModel != null)
		{
			tblSearchResults.setModel(tblSearchResultsModel);

			// Set the grid info from user profile. If not found
			// use the default
			tableSorter = (ABSTableSorter) tblSearchResults.getModel();
			// No saved layout for this user means the default columns are used.
			if (dialog.getGridInfo() == null)
			{
                  tableColumnModel = getDefaultColumns();
                  tblSearchResults.setColumnModel(tableColumnModel);
			}
			else
			{
				try
				{
					tableColumnModel =
						dialog.getGridInfo().getTableColumnModel(
							this.tblSearchResultsModel.getColumnCount());
					tblSearchResults.setColumnModel(tableColumnModel);
				}
				catch (Exception e)
				{
                      // A saved layout that fails to build is replaced by the defaults and
                      // deleted, so later openings use the defaults until a new layout is saved.
                      tableColumnModel = getDefaultColumns();
                      tblSearchResults.setColumnModel(tableColumnModel);
					dialog.deleteSavedGridInfo();
				}
			}
		}
			// Always replaces tblSearchResults with a new table from the model and the chosen
			// column model. The sorter is then taken again from this new table, so the earlier
			// assignment does not stay in effect.
			tblSearchResults =
				new JABSTable(tblSearchResultsModel, tableColumnModel);
			tableSorter = (ABSTableSorter) tblSearchResults.getModel();
	}

    /**
     * adds all the data in the tablemodel
     * @param pl the payload
     * @param sc SelectionCriteria the selection criteria to find only elements, allowed to see by this field
     */
    public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception
    {
        // A null criteria becomes an empty one, so the filter conditions below can still be added.
        if( sc == null )
            sc = new SelectionCriteria();

        // Each filter condition is added only if the criteria has no condition for that field yet,
        // so a value the caller supplied for the same field is kept.
        if(this.isFilterForOnlySalesAndCreditNotes())
        {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("filterForOnlySalesAndCreditNotes");
            if(co == null)
                sc.addCondition("filterForOnlySalesAndCreditNotes", 1, "Y", 9);
        }

        if(this.isFilterForNotSalesAndCreditNotes())
        {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("filterForNotSalesAndCreditNotes");
            if(co == null)
                sc.addCondition("filterForNotSalesAndCreditNotes", 1, "Y", 9);
        }

        if(this.isFilterForSalesOnly())
        {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("filterForSalesOnly");
            if(co == null)
                sc.addCondition("filterForSalesOnly", 1, "Y", 9);
        }

        // The receive purchase order filter needs both the flag and an id above 0; with id 0 the
        // flag has no effect.
        if(this.filterForReceivePO && this.receivePOID > 0)
        {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("filterForReceivePurchaseOrder");
            if(co == null)
                sc.addCondition("filterForReceivePurchaseOrder", 1, Long.valueOf(this.receivePOID), 9);
        }


        if(this.isFilterForNotStockDeliveryAndInternalPO())
        {
            SelectionCriteria.ConditionObject co = sc.getConditionForField("filterForNotStockDeliveryAndInternalPO");
            if(co == null)
                sc.addCondition("filterForNotStockDeliveryAndInternalPO", 1, "Y", 9);
        }
        // Unlike the direct lookup, this path adds no business unit or stockroom conditions, and
        // exceptions from the server call propagate to the caller instead of showing a dialog.
        setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrdersForSearchField(pl, sc, possibleStatusCodes, this.possibleOrigins, getFilterForGarments()));
    }

        public ArrayList getPossibleStatusCodes()
        {
            return possibleStatusCodes;
        }

        /**
         * Keeps the caller's list object itself; later changes to that list reach the next server
         * call.
         */
        public void setPossibleStatusCodes(ArrayList possibleStatusCodes)
        {
                this.possibleStatusCodes = possibleStatusCodes;
        }

        public void setEnableCheckBoxes(boolean enableCheckBoxes)
        {
                this.enableCheckBoxes = enableCheckBoxes;
        }

        public boolean isEnableCheckBoxes()
        {
                return enableCheckBoxes;
        }

    public int getFilterForGarments()
    {
        return typeOfGarments;
    }

    /**
     * Read by both server calls when they run, so a change affects the next lookup or dialog load.
     */
    public void setFilterForGarments(int typeOfGarments)
    {
        this.typeOfGarments = typeOfGarments;
    }

    public void setFixedCustomer(Customer customer)
    {
        this.customer = customer;
    }

    public Customer getFixedCustomer()
    {
        return customer;
    }


    /**
     * Adds a condition with the current business unit id on direct lookups only.
     */
    public void setFilterForStockroomManagedByBU(boolean filterValue)
    {
        filterForStockroomManagedByBU = filterValue;
    }


    public boolean isFilterForStockroomManagedByBU()
    {
        return  filterForStockroomManagedByBU;
    }

    /**
     * Adds a condition with the current business unit id on direct lookups only.
     */
    public void setFilterForBUorStockroomManagedByBU(boolean filterValue)
    {
        filterForBUorStockroomManagedByBU = filterValue;
    }


    public boolean isFilterForBUorStockroomManagedByBU()
    {
        return  filterForBUorStockroomManagedByBU;
    }

    public void setPossibleOrigins(ArrayList possibleOrigins)
    {
        this.possibleOrigins = possibleOrigins;
    }

    public ArrayList getPossibleOrigins()
    {
        return possibleOrigins;
    }

    public void setFilterCreationBusinessUnit(long BUID)
    {
        filterCreationBusinessUnit = BUID;
    }

    /**
     * Derived from the stored id rather than a flag: any id of 0 or below means the filter is off.
     */
    public boolean isFilterCreationBusinessUnit()
    {
        return filterCreationBusinessUnit > 0;
    }

    /**
     * Applied on both the direct lookup and the dialog path.
     */
    public boolean isFilterForOnlySalesAndCreditNotes()
    {
        return filterForOnlySalesAndCreditNotes;
    }

    public void setFilterForOnlySalesAndCreditNotes(boolean filterForOnlySalesAndCreditNotes)
    {
        this.filterForOnlySalesAndCreditNotes = filterForOnlySalesAndCreditNotes;
    }

    /**
     * Applied on both the direct lookup and the dialog path.
     */
    public boolean isFilterForNotSalesAndCreditNotes()
    {
        return filterForNotSalesAndCreditNotes;
    }

    public void setFilterForNotSalesAndCreditNotes(boolean filterForNotSalesAndCreditNotes)
    {
        this.filterForNotSalesAndCreditNotes = filterForNotSalesAndCreditNotes;
    }

    public void setFilterForSalesOnly(boolean filterForSalesOnly)
    {
        this.filterForSalesOnly = filterForSalesOnly;
    }

    /**
     * Applied on both the direct lookup and the dialog path.
     */
    public boolean isFilterForSalesOnly()
    {
        return filterForSalesOnly;
    }

    public void setFilterForReceivePO(boolean filterForReceivePO)
    {
        this.filterForReceivePO = filterForReceivePO;
    }

    /**
     * Reports only the flag; the filter also needs receivePOID above 0 and is applied only in the
     * dialog path.
     */
    public boolean isFilterForReceivePO()
    {
        return  filterForReceivePO;
    }

    /**
     * Applied on both the direct lookup and the dialog path.
     */
    public boolean isFilterForNotStockDeliveryAndInternalPO()
    {
        return filterForNotStockDeliveryAndInternalPO;
    }

    public void setFilterForNotStockDeliveryAndInternalPO(boolean filterForNotStockDeliveryAndInternalPO)
    {
        this.filterForNotStockDeliveryAndInternalPO = filterForNotStockDeliveryAndInternalPO;
    }

    /**
     * Takes effect only together with setFilterForReceivePO(true) and a value above 0.
     */
    public void setReceivePoID(long receivePOID)
    {
        this.receivePOID = receivePOID;
    }

    public long getReceivePoID()
    {
        return this.receivePOID;
    }
}
