/*
 * Grid of the sizes of one aggregated supplier product, read through getAllAggSupplierProductSizes
 * and filtered by that product's ID. Adding opens an AvailableSupplierProductSizes picker, created
 * once and reused, instead of the entry dialog. The entry dialog is the inner
 * AggSupplierProductSizeDialog, whose successful saves repopulate the parent screen's size table.
 * A delete is refused while any row in the parent screen's laundry products table refers to the
 * size. Refreshing clears the parent's changed flag, and actionDestroy also destroys the picker.
 */
package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.forms.POSequenceTable;
import obvatia.models.product.SupplierProductSizeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SupplierProductSizeTable extends POSequenceTable {
	/**
	 * Created on first add, reused for later adds with the parent reset each time, and destroyed
	 * in actionDestroy.
	 */
	private DataEntryFormIC dataEntryDialogSC=null;

    ABSResourceBundle res=ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
   
	public SupplierProductSizeTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm,103);
		setTitle(res.getString("titleMaintain_Sizes_PerSupplierProduct"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());

        // Together with the empty deleteRecord, removing a row here does not touch the database.
        setDelFromDatabase(false);
        setDisplayCounterInStatusBar(false);
	}


    protected DataEntryFormIC createDataEntryDialog() throws Exception   {
        AggSupplierProductSizeDialog dlg= new AggSupplierProductSizeDialog(getAccessLevel(),getTableModel());
        dlg.setParentPresentationObject(getParentPresentationObject());
        return dlg;
    }


    protected IABSTableModel initTableModel() {
		return new SupplierProductSizeTableModel();
	}


    protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm=new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,75));
		tcm.addColumn(new TableColumn(1,150));
		tcm.addColumn(new TableColumn(2,80));
		tcm.addColumn(new TableColumn(3,60));
		tcm.addColumn(new TableColumn(4,90));
		return tcm;
	}


    public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (sc==null) sc=new SelectionCriteria();
		// The product filter is added to the caller's criteria object itself when one is passed.
		sc.addCondition("AGGSUPPLIERPRODUCT", 1,getParentID(), 9);
        return ProxyAppServer.getInstance().getProductMgr().getAllAggSupplierProductSizes(sc);
	}


    public void actionRefreshGrid() {
        super.actionRefreshGrid();
        // A reload is not a user edit, so the parent screen is marked unchanged after it.
        if (getParentPresentationObject()!=null) getParentPresentationObject().setSomethingChanged(false);
    }


    public void deleteRecord(long id) throws Exception{
    }


    public long getParentID() {
        // Throws ClassCastException if the parent object is not an AggSupplierProduct.
        AggSupplierProduct _obj = (AggSupplierProduct)getParentObjectSimple();
        return _obj.getID();
    }


    protected void addAction() {
        defineDlgAddRemoveSizes();
    }


    protected void defineDlgAddRemoveSizes() {
		AggSupplierProduct supplierProduct = (AggSupplierProduct)getParentObject();
        try {
            if (dataEntryDialogSC == null) {
                dataEntryDialogSC = createDataEntryDialogSC();
            }
            // The parent is set on every open, so the reused picker always works on the current
            // supplier product.
            dataEntryDialogSC.setParentObject(supplierProduct);
            dataEntryDialogSC.actionOpen(2, this);
        }
        catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }


    protected DataEntryFormIC createDataEntryDialogSC() throws Exception {
        return new AvailableSupplierProductSizes(getAccessLevel(),this);
    }

    private class AggSupplierProductSizeDialog extends JDataEntryDialog {
        /**
         * Held here by the overriding getter and setter; saveCurrentRecord reads it to find the
         * screen to refresh.
         */
        JABSPresentationObjectGeneric parentPresentationObject;

          public AggSupplierProductSizeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
              super(accessLevel, myModel,true);
              setTitleForm(SupplierProductSizeTable.this.res.getString("titleSupplierProductSize"));
              setDbAccessEnabled(true);
          }

          protected JABSPresentationObject createPresentationObject() {
              JAggSupplierProductSize screen = new JAggSupplierProductSize(this);
              return screen;
          }

          public JABSPresentationObjectGeneric getParentPresentationObject() {
              return parentPresentationObject;
          }

          public void setParentPresentationObject(JABSPresentationObjectGeneric parentPresentationObject) {
              this.parentPresentationObject = parentPresentationObject;
          }

          public boolean saveCurrentRecord() {
              boolean result = super.saveCurrentRecord();
              if (result) {
                  // Only a JAggSupplierProduct parent has its size table reloaded; any other
                  // parent gets no refresh.
                  if (parentPresentationObject!=null && parentPresentationObject instanceof JAggSupplierProduct) {
                      JAggSupplierProduct parent = (JAggSupplierProduct)parentPresentationObject;
                      parent.getSupplierProductSizeTable().populate();
                  }
              }
              return result;
          }


      }

      protected void refreshToolbar() {
        super.refreshToolbar();
        super.adjustToolbarButtons(getAccessLevel()==1);
    }


    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // Does not consult the superclass check. It scans every row of the parent screen's laundry
        // products table, and one row whose size equals this one is enough to show the warning and
        // return false.
        AggSupplierProductSize currentSize = (AggSupplierProductSize)obj;
        JAggSupplierProduct parentScreen = (JAggSupplierProduct)getParentPresentationObject();
        AggLaundryProductsTable laundryProductsTable = parentScreen.laundryProductsTable;
        ArrayList<ProdSizeAggSupplProdSize> list = laundryProductsTable.getTableModel().getDataArray();
        for (ProdSizeAggSupplProdSize p : list) {
            if (p.getAggSupplierProductSize().equals(currentSize)) {
                JOptionPane.showMessageDialog(this,res.getString("msgCannotDeleteSuppProductSize"),res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }



    public boolean actionDestroy(boolean poolJPO) {
        // The picker exists only if an add was done, so it is destroyed only then, before the
        // table itself.
        if (dataEntryDialogSC!=null) dataEntryDialogSC.actionDestroy();
        return super.actionDestroy(poolJPO);
    }

}
