/*
 * Keeps a product combo, a size definition combo, a finishing method combo and two date fields in
 * step with a customer's product contract model, which is fetched from the app server. Setting a
 * customer repopulates the product combo, and choosing a product loads the contract model for that
 * customer and product and reloads both other lists. Choosing a size narrows the finishing methods
 * and the reverse, and a list left with one entry selects it. The last seen IDs let repeated
 * events with the same selection do nothing. In mode 1 the date fields follow the matching valid
 * combination.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProductContractModel;
import obvatia.bl.customer.CustomerProductValidCombination;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class CustomerProductContractView
{
  private Customer customer;
  private CustomerProductContractModel custProdContractModel;
  private ProductComboBox cmbProduct;
  private SizeDefinitionComboBox cmbSizeDefinition;
  private FinishingMethodComboBox cmbFinishingMethod;
  private JABSDateField dfDateActive;
  private JABSDateField dfDateInactive;
  /**
   * One listener instance serves all three combos; getMyActionListener exposes it so it can be
   * attached by hand when the constructor was told not to attach it.
   */
  private MyActionListener myActionListener = new MyActionListener();
  /**
   * Passed unchanged to the server model lookup and to the product combo refresh.
   */
  private boolean all;
  /**
   * Only the value 1 is ever tested; in that mode the date fields are filled or cleared on
   * selection changes, while the default 2 leaves them alone.
   */
  private int mode = 2;
  /**
   * The last product, size and finishing method IDs use -1 for no selection and are compared
   * against the current selection so that an event reselecting the same ID is ignored.
   */
  private long lastProductID = -1;
  private long lastSizeDefinitionID = -1;
  private long lastFinishingMethodID = -1;
  /**
   * Set when setCustomer receives a customer with a different ID, and cleared by setProduct after
   * it forces a reload even though the product ID is unchanged.
   */
  private boolean customerChanged;

  public CustomerProductContractView(Customer customer, ProductComboBox cmbProduct,
                                     SizeDefinitionComboBox cmbSizeDefinition, FinishingMethodComboBox cmbFinishingMethod,
                                     JABSDateField dfDateActive, JABSDateField dfDateInactive)
  {
    this(customer, cmbProduct, cmbSizeDefinition, cmbFinishingMethod,
         dfDateActive, dfDateInactive, false);
  }

  public CustomerProductContractView(Customer customer, ProductComboBox cmbProduct,
                                     SizeDefinitionComboBox cmbSizeDefinition, FinishingMethodComboBox cmbFinishingMethod,
                                     JABSDateField dfDateActive, JABSDateField dfDateInactive, boolean all)
  {
    this(customer, cmbProduct, cmbSizeDefinition, cmbFinishingMethod,
         dfDateActive, dfDateInactive, all, true);
  }

  public CustomerProductContractView(Customer customer, ProductComboBox cmbProduct,
                                     SizeDefinitionComboBox cmbSizeDefinition, FinishingMethodComboBox cmbFinishingMethod,
                                     JABSDateField dfDateActive, JABSDateField dfDateInactive, boolean all,
                                     boolean attachActionListener)
  {
    super();
    this.customer = customer;
    this.cmbProduct = cmbProduct;
    this.cmbSizeDefinition = cmbSizeDefinition;
    this.cmbFinishingMethod = cmbFinishingMethod;
    this.dfDateActive = dfDateActive;
    this.dfDateInactive = dfDateInactive;
    this.all = all;

    // With false the combos get no listener, so nothing cascades unless getMyActionListener's
    // listener is added or setProduct or refreshProductInfo is called.
    if (attachActionListener)
    {
      cmbProduct.addActionListener(myActionListener);
      cmbSizeDefinition.addActionListener(myActionListener);
      cmbFinishingMethod.addActionListener(myActionListener);
    }
  }
  
  public long getLastSizeDefinitionID()
  {
    return lastSizeDefinitionID;
  }
  
  public long getLastFinishingMethodID()
  {
    return lastFinishingMethodID;
  }
  

  /**
   * Shows one existing contract entry as fixed values: each combo holds only that entry and is
   * disabled, and a one-entry contract model is built locally rather than fetched, so
   * getValidCombination still works; a null argument changes nothing.
   */
  public void setProductListPerCustomer(ProductListPerCustomer plpc)
  {
    if (plpc == null) return;

    ArrayList allProd = new ArrayList();
    allProd.add(plpc.getProduct());
    ( (ABSPOTableModel) cmbProduct.getModel()).setDataArray(allProd);

    ArrayList allSizes = new ArrayList();
    allSizes.add(plpc.getSizeDefinition());
    ( (ABSPOTableModel) cmbSizeDefinition.getModel()).setDataArray(allSizes);

    ArrayList allFinMeth = new ArrayList();
    allFinMeth.add(plpc.getFinishingMethod());
    ( (ABSPOTableModel) cmbFinishingMethod.getModel()).setDataArray(allFinMeth);

    cmbProduct.setSelectedItem(plpc.getProduct());
    cmbSizeDefinition.setSelectedItem(plpc.getSizeDefinition());
    cmbFinishingMethod.setSelectedItem(plpc.getFinishingMethod());
    cmbProduct.setEnabled(false);
    cmbSizeDefinition.setEnabled(false);
    cmbFinishingMethod.setEnabled(false);

    dfDateActive.setDate(plpc.getDateActive());
    dfDateInactive.setDate(plpc.getDateInactive());

    // The combination reuses the entry's own dates, so a lookup for this size and finishing method
    // pair can match it.
    ArrayList validCombinations = new ArrayList();
    validCombinations.add(
        new CustomerProductValidCombination(
            plpc.getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
            plpc.getDateActive(), plpc.getDateInactive()));

    custProdContractModel = new CustomerProductContractModel(
        customer.getID(), plpc.getProduct().getID(),
        validCombinations, allSizes, allFinMeth);
  }

  /**
   * A null customer is ignored; the changed flag is raised only when a previous customer existed
   * with another ID, so the first call never raises it.
   */
  public void setCustomer(Customer customer, ArrayList allowTypeOfMerchandise)
  {
    if (customer == null) return;

    if (this.customer != null && this.customer.getID() != customer.getID())
    {
      customerChanged = true;
    }
    this.customer = customer;
    // clear the model
    cmbProduct.refresh( -1, -1, true);
    // populate instead
    cmbProduct.refresh(ABSSettings.getCurrentBusinessUnit().getID(),
                       customer.getID(), all, allowTypeOfMerchandise);
  }

  public void setCustomer(Customer customer, ArrayList allowTypeOfMerchandise, boolean activeProducts)
  {
    if (customer == null) return;

    if (this.customer != null && this.customer.getID() != customer.getID())
    {
      customerChanged = true;
    }
    this.customer = customer;
    // clear the model
    cmbProduct.refresh( -1, -1, true);
    // populate instead
    cmbProduct.refresh(ABSSettings.getCurrentBusinessUnit().getID(),
                       customer.getID(), all, allowTypeOfMerchandise, activeProducts);
   }
  
  /**
   * Same as the other overloads, but also hands the ORS flag and both business unit IDs on to the
   * product combo refresh.
   */
  public void setCustomer(Customer customer, ArrayList allowTypeOfMerchandise, boolean activeProducts, 
		  boolean isCalledFromORS, long processingBuID, long internalBuID) {

	  if (customer == null) return;
	   if (this.customer != null && this.customer.getID() != customer.getID())
	    {
	      customerChanged = true;
	    }
	   this.customer = customer;
	   cmbProduct.refresh( -1, -1, true);

	   cmbProduct.refresh(ABSSettings.getCurrentBusinessUnit().getID(),
			   customer.getID(), all, allowTypeOfMerchandise, activeProducts, isCalledFromORS, processingBuID, internalBuID);
   }


  /**
   * Delegates with a null allowed merchandise list.
   */
  public void setCustomer(Customer customer)
  {
     setCustomer(customer, null);
  }
  
  public void setCustomer(Customer customer, boolean activeProducts)
  {
     setCustomer(customer, null,activeProducts);
  }

  /**
   * A null product clears the last IDs and empties both dependent lists, so any product set next
   * counts as new; for example, setting product 7 twice reloads only once unless the customer
   * changed in between.
   */
  public void setProduct(Product product)
  {
    if (product == null)
    {
      lastProductID = -1;
      lastFinishingMethodID = -1;
      lastSizeDefinitionID = -1;
      ( (ABSPOTableModel) cmbSizeDefinition.getModel()).setDataArray(null);
      ( (ABSPOTableModel) cmbFinishingMethod.getModel()).setDataArray(null);
      return;
    }

    if (product.getID() != lastProductID || customerChanged)
    {
      lastProductID = product.getID();
      refreshAll(lastProductID);
      customerChanged = false;
    }
  }

  /**
   * Always reloads for the given ID, without checking or updating lastProductID.
   */
  public void refreshCombos(long productID)
  {
    refreshAll(productID);
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }

  /**
   * Returns null until a model exists and both a size and a finishing method are selected; without
   * an active date field the lookup gets a null date.
   */
  public CustomerProductValidCombination getValidCombination()
  {
    SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
    FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();

    if (sd == null || fm == null || custProdContractModel == null) return null;

    Date date = this.dfDateActive == null ? null : this.dfDateActive.getSQLDate();
    return custProdContractModel.getValidCombination(sd.getID(), fm.getID(), date);
  }

  ////// helper methods

  private void refreshAll(long productID)
  {
    // Fetches the model synchronously under a wait cursor, then reloads both lists with -1 and
    // checkSelected false so neither is filtered by the other selection; on failure a dialog is
    // shown, the previous model stays, and finally restores the cursor.
    try
    {
      // put wait cursor
      cmbProduct.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // get the new model and refresh all
      this.custProdContractModel =
          ProxyAppServer.getInstance().getProductMgr().getCustomerProductContractModel(
              customer.getID(), productID, all);

      // refresh the combos
      this.refreshSizeDefinitions( -1, false);
      this.refreshFinishingMethods( -1, false);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex, "");
    }
    finally
    {
      cmbProduct.setCursor(Cursor.getDefaultCursor());
    }
  }
  
  /**
   * With checkSelected true an existing size selection is kept untouched, so picking a finishing
   * method only narrows the sizes while none is chosen yet.
   */
  private void refreshSizeDefinitions(long finishingMethodID, boolean checkSelected)
  {
    if (checkSelected && cmbSizeDefinition.getSelectedItem() != null) return;
    if (this.custProdContractModel == null) return;

    ( (ABSPOTableModel) cmbSizeDefinition.getModel()).setDataArray(
        this.custProdContractModel.getValidSizeDefinitions(finishingMethodID));

    // select when there is only one valid combination
    if (cmbSizeDefinition.getModel().getSize() == 1)
      cmbSizeDefinition.setSelectedIndex(0);
  }

  /**
   * Mirror of refreshSizeDefinitions with the roles of the two lists swapped.
   */
  private void refreshFinishingMethods(long sizeDefinitionID, boolean checkSelected)
  {
    if (checkSelected && cmbFinishingMethod.getSelectedItem() != null) return;
    if (this.custProdContractModel == null) return;

    ( (ABSPOTableModel) cmbFinishingMethod.getModel()).setDataArray(
        this.custProdContractModel.getValidFinishingMethods(sizeDefinitionID));

    // select when there is only one valid combination
    if (cmbFinishingMethod.getModel().getSize() == 1)
      cmbFinishingMethod.setSelectedIndex(0);
  }

  /**
   * Dispatches on the event source, and several branches can set the change flag that triggers the
   * date update at the end.
   */
  private class MyActionListener extends AbstractAction
  {
    public void actionPerformed(ActionEvent e)
    {
      // indicate if there is change in the selection
      boolean smthChange = false;

      // if product changes, refresh all
      if (e.getSource() == cmbProduct)
      {
      	// A product change reloads the model and resets the size and finishing method IDs, so the
      	// date logic below runs with fresh values.
      	smthChange = refreshProductInfo();
      }

      // Without a model, size and finishing method events have nothing to filter against.
      if (custProdContractModel == null)
        return;

      // if size definition changes, refresh finishing methods
      if (e.getSource() == cmbSizeDefinition)
      {
        SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        // Clearing the selection maps to -1, which differs from any stored real ID and so counts
        // as a change.
        long sizeDefinitionID = (sd == null ? -1 : sd.getID());

        if(lastSizeDefinitionID != sizeDefinitionID)
        {
          smthChange = true;
          lastSizeDefinitionID = sizeDefinitionID;
          // Passing true reloads finishing methods only when none is selected yet.
          refreshFinishingMethods(sizeDefinitionID, true);
        }
      }

      // if finishing methods change, refresh size definitions
      if (e.getSource() == cmbFinishingMethod)
      {
        FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
        long finishingMethodID = (fm == null ? -1 : fm.getID());

        if(lastFinishingMethodID != finishingMethodID)
        {
          smthChange = true;
          lastFinishingMethodID = finishingMethodID;
          refreshSizeDefinitions(finishingMethodID, true);
        }
      }

      // if there is change, populate date fields different than null
      if (smthChange)
      {
        SizeDefinition sd = (SizeDefinition) cmbSizeDefinition.getSelectedItem();
        FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();

        // Dates are touched only in mode 1, with both a size and a finishing method selected and
        // both date fields present.
        if (mode == 1 && sd != null && fm != null &&
            dfDateActive != null && dfDateInactive != null)
        {
          // The lookup uses the active date currently shown in the field, so the same pair can
          // match different combinations on different dates.
          CustomerProductValidCombination cpValidCombination =
              custProdContractModel.getValidCombination(sd.getID(), fm.getID(),
              dfDateActive.getSQLDate());

          if (cpValidCombination != null)
          {
            // a start date not after today is replaced by today
            if (ABSUtil.compareSQLDates(cpValidCombination.getStartDate(),
            		new Date(System.currentTimeMillis())) <= 0)
              dfDateActive.setDate(new Date(System.currentTimeMillis()));
            else
              dfDateActive.setDate(cpValidCombination.getStartDate());

            dfDateInactive.setDate(cpValidCombination.getEndDate());
          }
          else
          {
            // No combination matches this pair on that date, so both dates are blanked.
            dfDateActive.setDate(null);
            dfDateInactive.setDate(null);
          }
        }
      }
    }
  }

  public ActionListener getMyActionListener()
  {
    return myActionListener;
  }

/**
 * Called by the listener on product events and usable directly; returns true only when the product
 * ID differs from the last one, and a null product empties both lists without a server call.
 */
public boolean refreshProductInfo() {
	boolean smthChange=false;
	Product product = (Product) cmbProduct.getSelectedItem();
    long productID = (product == null ? -1 : product.getID());

    if(lastProductID != productID)
    {
      smthChange = true;
      lastProductID = productID;
      lastSizeDefinitionID = -1;
      lastFinishingMethodID = -1;
      if(product != null)
      {
        refreshAll(product.getID());
      }
      else
      {
        ( (ABSPOTableModel) cmbSizeDefinition.getModel()).setDataArray(null);
        ( (ABSPOTableModel) cmbFinishingMethod.getModel()).setDataArray(null);
      }
      // clear date fields in mode 1
      if (mode == 1 && 
    		  dfDateActive != null && dfDateInactive != null)
      {
        dfDateActive.setDate(null);
        dfDateInactive.setDate(null);
      }
    }
	return smthChange;
	
}
}
