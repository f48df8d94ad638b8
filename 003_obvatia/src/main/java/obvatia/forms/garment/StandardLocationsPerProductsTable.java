/*
 * A Swing table panel that lists the products assigned to standard locations in one stock room,
 * and lets the user add, modify, view and delete those assignments. `populate` builds selection
 * criteria from `currentStockRoom`, the "show all products" checkbox and the product group and
 * zero-quantity flags. `getCollection` adds the DTO condition and loads the rows through the stock
 * room manager. Row selection drives the toolbar. Rows whose ID is zero or less have no stored
 * record, so they can only be the starting point for an add. Dialogs are rebuilt on each open and
 * kept in `addDialog` and `modifyDialog` until the panel is destroyed.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockRoom;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.garment.DTOStandardLocationPerProduct;
import obvatia.models.garment.StandardLocationProductsDtoTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StandardLocationsPerProductsTable extends JABSTablePanel
{
    transient ABSResourceBundle res;
    transient ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
    /**
     * Besides controlling the Modify/View button in `refreshToolbar`, this value is also passed on
     * as the panel's access level by `setAccesLevelBasedOnStockRoomSelection`.
     */
    int stockRoomSelectionAccessLevel = 0; // determines the access level
    // based on stock room selection (1 = view only, 0 = modify)
    StockRoom currentStockRoom = null;
    /**
     * When true, `populate` restricts the rows to the product group in `productGroupID`.
     */
    boolean productGroupSelection = false;
    /**
     * When true, `populate` adds the zero-quantities-only condition.
     */
    boolean zeroQuantitiesSelection = false;
    long productGroupID;
    JABSCheckBox cbShowAllProducts;
    /**
     * `initTableModel` reads this from the server setting, and `initTableColumnModel` adds model
     * column 12 only when it equals 1, so the setting must be read before the columns are built.
     */
    int useStockRoomLocationArea;
    /**
     * At most one add dialog and one modify dialog are kept; each is destroyed and replaced on the
     * next open, and both are destroyed in `actionDestroy`.
     */
    private AddStandardLocationProductsDialog addDialog;
    private StandardLocationProductsDialog modifyDialog;

    public StandardLocationsPerProductsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 103);

		// set titles
        this.setTitle(res.getString("titleProducts2"));

		// set access level
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setDelFromDatabase(true);

        // set parent form
        this.setParentPresentationObject(parentDataEntryForm);
        setOneFaddingLabel();

        getTable().getSelectionModel().addListSelectionListener(
                new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                StandardLocationsPerProductsTable.this.actionSelectionChanged();
            }
        });
    }

    /**
     * Keeps the toolbar in step with the selected row, including after a sort, because the view
     * row is converted to a model row before the object is read.
     */
    private void actionSelectionChanged()
    {
        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        if(row < 0)
        {
            return;
        };
        DTOStandardLocationPerProduct prod = (DTOStandardLocationPerProduct) getTableModel().getObjectAt(row);
        if(prod == null)
        {
            return;
        };
        // Runs before the disabling below, so that the refreshed button states are the ones
        // overridden for rows with no stored record.
        refreshToolbar();

        if(prod.getID() <= 0)
        {
            btnModify.setEnabled(false);
            btnDelete.setEnabled(false);
        };
    }

    /**
     * A null dialog from `createDataEntryDialog` means nothing is opened, for example an add with
     * no row selected or a modify on an unsaved row.
     */
    protected void openDialog(int mode) throws Exception
    {
        dataEntryDialog = createDataEntryDialog(mode);

        if (dataEntryDialog != null)
        {
            // when you open a detail form make sure you are transferring the
            // parent object which is the object on which the detail table is based on
            dataEntryDialog.setParentObject(getParentObject());
            // also when you call open, pass the access level
            dataEntryDialog.setAccessLevel(getAccessLevel());
            // then invoke the open() mehod and pass the mode to indicate if it's an add or view or a modify operation
            // and pass this table and the parent presentation object
            dataEntryDialog.actionOpen(mode, this, getParentPresentationObject());
        };
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    /**
     * Mode 1 builds an add dialog seeded with the product and merchandise type of the selected
     * row, so an add needs a selection. Any other mode builds a modify dialog, but only for a row
     * with a stored ID.
     */
    protected DataEntryFormIC createDataEntryDialog(int mode) throws Exception
    {
        if(mode == 1)
        {
            // Destroys the previous add dialog before building a new one, so only one instance
            // exists.
            if(addDialog != null)
            {
                addDialog.actionDestroy();
                addDialog = null;
            };

            addDialog = new AddStandardLocationProductsDialog(
                    getAccessLevel(), tableModel);

            // With no selection the model row is negative, so the dialog just built is destroyed
            // and nothing is opened.
            int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
            if(row < 0)
            {
                addDialog.actionDestroy();
                addDialog = null;
                return null;
            };
            DTOStandardLocationPerProduct prod = (DTOStandardLocationPerProduct) getTableModel().getObjectAt(row);

            addDialog.setDTOProduct(prod.getDtoProduct(), prod.getProductTypeOfMerchandise());
            return addDialog;
        };

        int row = getTable().convertViewRowToModelRow(getTable().getSelectedRow());
        DTOStandardLocationPerProduct prod = (DTOStandardLocationPerProduct) getTableModel().getObjectAt(row);

        // A row with ID zero or less has no stored record to modify, so no dialog is returned.
        if(prod.getID() <= 0)
        {
            return null;
        };

        if(modifyDialog != null)
        {
            modifyDialog.actionDestroy();
            modifyDialog = null;
        };
        modifyDialog = new StandardLocationProductsDialog(getAccessLevel(), tableModel);
        return modifyDialog;
    }

    /**
     * Deletes through the stock room manager by ID. When the "show all products" checkbox is
     * ticked, the table is reloaded from the server after the delete.
     */
    public void deleteRecord(long id) throws Exception
    {
        ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(id, StandardLocationPerProduct.class);
		if(cbShowAllProducts.isSelected())
		{
			populate();
		};
    }

    // ************************************************************************************************************
    // Init table components section
    // ************************************************************************************************************

    protected IABSTableModel initTableModel()
    {
        try
        {
            useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
        }
        catch(Exception ex)
        {
            // If the setting cannot be read, the error is only logged and the value falls back to
            // 0, so the location area column is left out.
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            useStockRoomLocationArea = 0;
        };
        return new StandardLocationProductsDtoTableModel(true, useStockRoomLocationArea);
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();

		// View columns are listed as model indices in display order: 0, 4, 1, 10, 11, then 12 when
		// location areas are used, then 2 and 3. A view position therefore does not equal its
		// model index.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(4, 70));
        tcm.addColumn(new TableColumn(1, 180));
        tcm.addColumn(new TableColumn(10, 80));
        tcm.addColumn(new TableColumn(11, 80));
        if(useStockRoomLocationArea == 1)
        {
            tcm.addColumn(new TableColumn(12, 80));
        }

        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }

    protected void configureTable()
    {
        table.setIndexValidator(new MyIndexValidator());
    }

    public void setProductGroupSelection(boolean productGroupSelection)
    {
        this.productGroupSelection = productGroupSelection;
    }

    public boolean isProductGroupSelection()
    {
        return productGroupSelection;
    }

    public void setProductGroupID(long productGroupID)
    {
        this.productGroupID = productGroupID;
    }

    public long getProductGroupID()
    {
        return productGroupID;
    }

    /**
     * If either child dialog refuses to be destroyed, the method returns false at once and the
     * panel itself is not destroyed.
     */
    public boolean actionDestroy(boolean poolJPO)
    {
        if(addDialog != null && !addDialog.actionDestroy())
            return false;

        if(modifyDialog != null && !modifyDialog.actionDestroy())
            return false;

        return super.actionDestroy(poolJPO);
    }

    public void setZeroQuantitiesSelection(boolean zeroQuantitiesSelection)
    {
        this.zeroQuantitiesSelection = zeroQuantitiesSelection;
    }

    public boolean isZeroQuantitiesSelection()
    {
        return zeroQuantitiesSelection;
    }

    /**
     * Marks rows that are not stored records, with ID zero or less, as invalid for selection.
     */
    private class MyIndexValidator implements IndexValidator
    {
        public boolean validate(int index)
        {
            // only rows that represent existing records in backend are valid for dto selections
            boolean bOk = ((PersistentObject)tableModel.getObjectAt(index)).getID() > 0;
            return bOk;
        }
    }

    public class StandardLocationProductsDialog extends JDataEntryDialog
    {
        public StandardLocationProductsDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            this.setTitleForm(StandardLocationsPerProductsTable.this.res.getString("titleStandard_Location_per1"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JStandardLocationPerProduct();
        }

        /**
         * Blocks saving when "define per size" is ticked but the presentation object reports no
         * sizes defined. It shows an error and returns false before the base checks run.
         */
        protected boolean canChangeRecord()
        {
            JStandardLocationPerProduct prez = (JStandardLocationPerProduct)getPresentationObject();
            if(prez.cbDefinePerSize.isSelected() && !prez.thereAreSizesDefined())
            {
                JOptionPane.showMessageDialog(this, StandardLocationsPerProductsTable.this.res.getString("msgDefineSizes"),
                        StandardLocationsPerProductsTable.this.res.getString("Error1"),JOptionPane.ERROR_MESSAGE);
                return false;
            };

            return super.canChangeRecord();
        }
    }

    public class AddStandardLocationProductsDialog extends JDataEntryDialog
    {
        public AddStandardLocationProductsDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true, false);
            this.setTitleForm(StandardLocationsPerProductsTable.this.res.getString("titleStandard_Location_per1"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JAddStandardLocationPerProduct();
        }

        public void setDTOProduct(DTOCodeDesc product, int productTypeOfMerchandise)
        {
            ((JAddStandardLocationPerProduct)getPresentationObject()).setDTOProduct(product, productTypeOfMerchandise);
        }

        /**
         * The parent table is repopulated whether or not the save succeeded, and the base result
         * is returned unchanged.
         */
        public boolean saveCurrentRecord()
        {
            boolean ret = super.saveCurrentRecord();
            StandardLocationsPerProductsTable.this.populate(); // refresh parent table model
            return ret;
        }
    };

    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        // Expects the parent object to be a `StockRoom`; its code and name form the single print
        // header row.
        StockRoom sr = (StockRoom)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblStockroom1"),
                                             sr.getCode(), sr.getName()));

        return header;
    }

	@Override
    protected void createHeaderPanel() {
		// The resource bundle and the checkbox are created here, and the constructor, `populate`
		// and `deleteRecord` all depend on them. The checkbox starts ticked, and every toggle
		// reloads the table.
		res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		cbShowAllProducts = new JABSCheckBox();
		cbShowAllProducts.setText(res.getString("cbShowAllProducts_Text"));
		cbShowAllProducts.setSelected(true);
		cbShowAllProducts.addActionListener(new ActionListener() {

			@Override
            public void actionPerformed(ActionEvent e) {
				StandardLocationsPerProductsTable.this.populate();
            }
		});
		headerPanel.add(cbShowAllProducts);
	}

    public void setAccesLevelBasedOnStockRoomSelection(int accessLevel)
    {
        this.stockRoomSelectionAccessLevel = accessLevel;
        super.setAccessLevel(accessLevel);
    }

    protected void refreshToolbar()
    {
        super.refreshToolbar();
        // add is only possible for a saved stock room with rows in the table
        StockRoom sr = (StockRoom)getParentObject();
        // Adding is disabled when there is no stock room, when it is not yet saved (ID zero or
        // less), or when the table has no rows, because the add dialog takes its product from a
        // selected row.
        if(sr == null || sr.getID() <= 0 || tableModel.getRowCount() <= 0)
        {
            btnAdd.setEnabled(false);
        }

        // `resButtons` is transient, so it is null after deserialization and is reloaded here
        // before use.
        if(resButtons == null)
        {
            resButtons = ABSResourceBundle.getBundle("Buttons_Res");
        };

        // Level 1 turns the modify button into an always enabled View button with the find icon.
        // Level 0 restores the Modify label and icon. Any other value leaves the button as it is.
        if(stockRoomSelectionAccessLevel == 1)
        {
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
            btnModify.setText(resButtons.getString("btnView"));
            btnModify.setEnabled(true);
            btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
            if(ABSSettings.isShowToolbarText())
            {
                btnModify.setABSText();
            }
        }
        else if(stockRoomSelectionAccessLevel == 0)
        {
            btnModify.setText(resButtons.getString("btnModify"));
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
            btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
            if(ABSSettings.isShowToolbarText())
            {
                btnModify.setABSText();
            }
        }
    }

    /**
     * Asks the server for the actual stock of the row's product at its standard location, passing
     * the customer ID, or -1 when there is no customer. Stock of zero or less lets the delete go
     * ahead; positive stock requires a Yes in the confirmation. Any exception is handled and
     * returns false, which blocks the delete.
     */
    protected boolean actionsBeforeDelete(Object obj) throws Exception
    {
        DTOStandardLocationPerProduct prod = (DTOStandardLocationPerProduct)obj;
        try
        {
            long actualStock = ProxyAppServer.getInstance().getStockRoomMgr().getActualStockPerStandardLocation(
                    prod.getStockRoomLocation().getID(), prod.getDtoProduct().getID(), prod.isCustomerOwned(), prod.getDtoCustomer() == null ? -1 : prod.getDtoCustomer().getID());

            if(actualStock <= 0)
            {
                return true;
            };

            int ret = JOptionPane.showConfirmDialog(this, res.getString("msgThere_is_actual_stock1"), res.getString("Warning"), JOptionPane.YES_NO_OPTION);
            if(ret == JOptionPane.YES_OPTION)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        };
        return false;
    }

    protected void setCurrentStockRoom(StockRoom sr)
    {
        this.currentStockRoom = sr;
    }

    public void populate()
    {
        StockRoom sr = currentStockRoom;
        if(sr == null || sr.getID() <= 0)
        {
            return;
        };

        // Example: for a saved stock room with ID 5 that is not an emblem service, with the
        // checkbox ticked and no group or zero filter, the criteria hold "notAssignedProducts" 5,
        // "stockRoom" 5 and "noEmblems".
        SelectionCriteria sc = new SelectionCriteria();

        if(cbShowAllProducts.isSelected())
        {
            sc.addCondition("notAssignedProducts", 1, sr.getID(), 9);
        }

        sc.addCondition("stockRoom", 1, sr.getID(), 9);

        if(!sr.isServiceEmblem()) // exclude emblems
        {
            sc.addCondition("noEmblems", 1, "", 9);
        };

        if(productGroupSelection)
        {
            sc.addCondition("productGroup", 1, productGroupID, 9);
        };

        if(isZeroQuantitiesSelection())
        {
            sc.addCondition("zeroQuantitiesOnly", 1, Boolean.TRUE, 9);
        };

        populate(sc);
    }

    /**
     * A null `sc` is replaced by empty criteria. "useDtoObjects" is added only if it is absent, so
     * criteria passed in again are not given a duplicate condition.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        if(sc == null)
        {
            sc = new SelectionCriteria();
        }
        if(sc.getConditionForField("useDtoObjects") == null) // added only once - request Dto objects
        {
            sc.addCondition("useDtoObjects", 1, Boolean.TRUE, 9);
        };
        return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StandardLocationPerProduct.class);
    }
}
