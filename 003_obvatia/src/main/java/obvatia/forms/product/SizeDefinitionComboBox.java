/*
 * A Swing combo box lists size definitions, and each public refresh method fills its shared table
 * model from one server query chosen by context: product, customer contract, size type, supplier,
 * price list, size group, emblem use or stock location. Most refreshes replace the model's list,
 * and on an exception they report it through ExceptionHandler and empty the list. Several of them
 * skip the server when their cache fields (customerID, productID, product2ID, sizeTypeID,
 * supplierID and the last refresh kind) already match, and removeAllItems clears those keys. The
 * constructor loads the "*" size and the ALLOWDEACTIVATESIZE setting, which makes several paths
 * drop sizes whose product size is inactive.
 */
package obvatia.forms.product;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSTable;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SizeDefinitionComboBox extends JABSComboBox
{
  /**
   * The same model is passed to the superclass and kept here, so refresh methods write rows
   * straight into what the combo displays.
   */
  private POCodeMLDescriptionTableModel model;
  /**
   * The cache keys start at -1, which no refresh matches, so the first call of each refresh kind
   * always reaches the server.
   */
  private long customerID = -1L;
  private long productID = -1L;
  private long product2ID = -1L;
  private long sizeTypeID = -1L;
  private long supplierID = -1L;
  /**
   * The first size definition returned by the "*" code query. It stays null if that lookup failed,
   * and it is the object the addStar and removeSizeStar options add or remove.
   */
  private SizeDefinition sizeStar;
  
  private ProductListPerCustomer parentPlpc;
  /**
   * These values are passed to setLastRefresh: 1 by refreshWithoutStar, 2 by the customer/product
   * contract refreshes and 3 by the external supplier refreshes.
   */
  public static final int REFRESH_WITHOUT_STAR = 1;
  public static final int REFRESH_CUST_PROD = 2;
  public static final int REFRESH_WITHOUT_STAR_EXTERNAL_SUPPLIER = 3;
  /**
   * Starts at -3, which none of the kinds above match, so the checks that compare it never skip
   * the first load.
   */
  private int localLastRefresh = -3;
  
  /**
   * Read once at construction. If the read throws, it stays false and no inactive-size filtering
   * is applied.
   */
  private boolean ssAllowDeactivateSize;
  
  /**
   * Construction makes two server calls, one for the star size and one for the setting, before the
   * combo is usable.
   */
  SizeDefinitionComboBox(POCodeMLDescriptionTableModel model)
  {
    super(model);
    this.model = model;
    loadSizeStar();
    loadSystemSettings();
  }
  
  private void loadSystemSettings() {
    try {
      ssAllowDeactivateSize = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWDEACTIVATESIZE");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Builds a combo without inactive-size highlighting.
   */
  public static SizeDefinitionComboBox createComboBox()
  {
    return createComboBox(false);
  }

  /**
   * Queries size definitions with the code condition "*" and keeps the first match. An empty or
   * null result leaves sizeStar as it was.
   */
  private void loadSizeStar()
  {
    try
    {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("code", 1, "*", 9);
      
      ArrayList sizeDefs = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeDefinition.class);
      if ((sizeDefs != null) && (sizeDefs.size() > 0)) {
        sizeStar = ((SizeDefinition)sizeDefs.get(0));
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
  }
  
  /**
   * Retries the lookup once when the star is still missing, and returns 0 if it cannot be found.
   */
  public long getSizeStarID() {
    if (sizeStar != null)
      return sizeStar.getID();
    loadSizeStar();
    if (sizeStar != null)
      return sizeStar.getID();
    return 0L;
  }
  
  /**
   * With highlighting on, a SizeDefinition row is highlighted when no product size is defined for
   * it. Other objects and null are never highlighted.
   */
  public static SizeDefinitionComboBox createComboBox(boolean displayInactiveHighlighted)
  {
    POCodeMLDescriptionTableModel myModel = 
      new POCodeMLDescriptionTableModel(true);
    SizeDefinitionComboBox combo = null;
    if (displayInactiveHighlighted)
      combo = new SizeDefinitionComboBox(myModel)
      {
        @Override
		protected boolean shouldAppearHightlighted(Object obj) {
          if ((obj != null) && ((obj instanceof SizeDefinition)))
            if (!((SizeDefinition)obj).isProductSizeDefined()) return true;
          return false;
        }
      };
    else
      combo = new SizeDefinitionComboBox(myModel);
    // Table sorting is turned off, so rows keep the order the model holds, which the code-sorted
    // refreshes depend on.
    combo.table.setSortingAllowed(false);
    return combo;
  }
  
  /**
   * Every SizeDefinition is highlighted unless a parent product list is set and active at the
   * current time. Without a setParentPlpc call, all sizes appear highlighted.
   */
  public static SizeDefinitionComboBox createComboBoxWithHightlightUnavailable()
  {
    POCodeMLDescriptionTableModel myModel = 
      new POCodeMLDescriptionTableModel(true);
    SizeDefinitionComboBox combo = 
      new SizeDefinitionComboBox(myModel)
    {
      @Override
	protected boolean shouldAppearHightlighted(Object obj) {
        if ((obj != null) && ((obj instanceof SizeDefinition)))
        {
          if ((getParentPlpc() != null) && (
            getParentPlpc().isActive(new Date(System.currentTimeMillis())))) return false;
          return true;
        }
        return false;
      }
    };
    combo.setHighlightUnavailableObject(true, false);
    return combo;
  }

  /**
   * Sorts the model's own list in place after the product refresh. It sorts even when the refresh
   * returned early from its cache, so the current rows are reordered either way.
   */
  public void refreshAndSort(long productID) {
    refresh(productID);
    ArrayList ar = model.getDataArray();
    Collections.sort(ar, new MySizeComparator());
  }
  
  /**
   * Loads with the star removed if present, then sorts by code as refreshAndSort does.
   */
  public void refreshAndSortWithoutStar(long productID) {
    refresh(productID, false, true);
    ArrayList ar = model.getDataArray();
    Collections.sort(ar, new MySizeComparator());
  }

	/** Makes sure the sizeDefinition is in the list, so it can be selected even where the last load left it out. */
	public void refresh(SizeDefinition sizeDefinition) {
		// The lookup is by ID, so a size already listed under the same ID is not added twice.
		if (sizeDefinition != null && model.getIndexOf(sizeDefinition.getID()) < 0) {
			try {
				model.addObject(sizeDefinition);
			} catch (Exception ex) {
				obvatia.util.ExceptionHandler.handle(ex);
			}
		}
	}

  public void refresh(long productID)
  {
    refresh(productID, false);
  }

  public void refresh(long prodID, boolean addStar)
  {
    refresh(prodID, addStar, false);
  }
  
  public void refresh(long prodID, boolean addStar, boolean removeSizeStar) {
    refresh(prodID, addStar, removeSizeStar, false);
  }
  
  /**
   * With sizeStarDisplayedFirst, codes are sorted as strings. "*" sorts before any code starting
   * with a digit or letter, for example "*" before "38" before "L".
   */
  public void refresh(long prodID, boolean addStar, boolean removeSizeStar, boolean sizeStarDisplayedFirst)
  {
    // Product ID 0 clears the list and returns before any server call; productID and sizeTypeID are
    // reset to -1 so the next contract-based or size-type refresh is never skipped by its cache check.
    if (prodID == 0L) {
      model.removeAllRows();
      this.product2ID = prodID;
      this.productID = -1L;
      this.sizeTypeID = -1L;
      return;
    }
    // The product-only refresh caches on product2ID, the customer/product refreshes on productID and
    // the size-type refresh on sizeTypeID; each path resets the others to -1 so switching between
    // them always reloads.
    if ((optimiseCombo) && (this.product2ID == prodID))
      return;
    // The key is stored before the load. After a failure that empties the list, the same prodID is
    // still skipped while optimiseCombo holds, until a reset.
    this.product2ID = prodID;
    this.productID = -1L;
    this.sizeTypeID = -1L;
    try {
      if (sizeStarDisplayedFirst) {
        model.setDataArray((ArrayList)getSizesForProductId(this.product2ID)
            .stream()
            .sorted(Comparator.comparing(SizeDefinition::getCode))
            .collect(Collectors.toList()));
      }
      else
        model.setDataArray(getSizesForProductId(this.product2ID));
      // The star is appended at the end, and only if the list lacks it. removeSizeStar is only
      // considered when addStar is false.
      if (addStar) {
        if (model.getDataArray().contains(sizeStar) == false)
          model.addObject(sizeStar);
      }
      else if ((removeSizeStar) && (model.getDataArray().contains(sizeStar)))
        model.getDataArray().remove(sizeStar); 
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }


  /**
   * When deactivation is allowed, each size costs one extra server call to check whether its
   * product size is active.
   */
  private ArrayList<SizeDefinition> getSizesForProductId(long productId)
		throws ServerArchipelException {
	  
    ArrayList<SizeDefinition> allSizes = 
      ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForProduct(productId);
    
    if (ssAllowDeactivateSize)
      return filterInactiveSizes(productId, allSizes);
    
	return allSizes;
  }
  
  /**
   * Decides activity from the caller's map keyed by size ID instead of calling the server once per
   * size.
   */
  private ArrayList<SizeDefinition> filterInactiveSizes(long productId,  ArrayList<SizeDefinition> allSizes, Map<Long, ProductSize> productSizesMap) throws ServerArchipelException {
	  
	  return (ArrayList<SizeDefinition>) allSizes.stream()
			    								 .filter(s -> productSizesMap.get(s.getID())
			    										 .isActive())
			    										 .collect(Collectors.toList());
  }  
  
  /**
   * Keeps only sizes whose product size for productId is defined and active.
   */
  private ArrayList<SizeDefinition> filterInactiveSizes(long productId,  ArrayList<SizeDefinition> allSizes) throws ServerArchipelException {
	  
	  return (ArrayList<SizeDefinition>) allSizes.stream()
			    								 .filter(s -> isProductSizeActive(productId, s))
			    								 .collect(Collectors.toList());
  } 

  /**
   * Filters the rows already loaded against the productID field. It runs regardless of the
   * ALLOWDEACTIVATESIZE setting, and a failure empties the list.
   */
  private void filterInactiveSizes() {
	  
	try {
	  ArrayList<SizeDefinition> lst = filterInactiveSizes(productID, model.getDataArray());
	  model.setDataArray(lst);

	} catch (ServerArchipelException sae) {
		ExceptionHandler.handle(sae);
		model.removeAllRows();
	}
  }

  /**
   * A size without a product size, or any error while fetching it, counts as inactive, so failures
   * hide the size rather than show it.
   */
  private boolean isProductSizeActive(long productId, SizeDefinition s) {
	try {
		if (!s.isProductSizeDefined())
			return false;

	    return ProxyAppServer.getInstance().getContractMgr().getProductSize(productId, s.getID()).isActive();

	} catch (Exception e) {
		return false;
	}
  }
  
  /**
   * The filter also runs when the contract load was skipped by the cache, reusing the productID
   * stored by the earlier refresh.
   */
  public void refreshActive(long customerID, long productID) {
	refresh(customerID, productID, true);  
    filterInactiveSizes();
  }
  
  public void refresh(long customerID, long productID)
  {
    refresh(customerID, productID, true);
  }
  
  public void refresh(long customerID, long productID, boolean onlyFromContract)
  {
    // Delegates with both remaining flags set to true.
    refresh(customerID, productID, true, true);
  }

  public void refresh(long customerID, long productID, boolean onlyFromContract, boolean takeSizesFromProductWhenSizeStar)
  {
    // The superclass decides whether optimisation applies to kind 2. Only an exact customer and
    // product match then skips the reload.
    if ((isOptimisedRefreshFor(2)) && (this.productID == productID) && (this.customerID == customerID))
      return;
    this.productID = productID;
    this.product2ID = -1L;
    this.sizeTypeID = -1L;
    this.customerID = customerID;
    try {
      // The fixed arguments after the flag are the same ones
      // refreshContractSizesForUniqueResidentialItem passes.
      ArrayList dataArray = ProxyAppServer.getInstance().getContractMgr().getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, 0L, false, -1L, null);
      if (
        (
        !onlyFromContract) && ((dataArray == null) || (dataArray.size() == 0))) {
        dataArray = ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForProduct(productID);
      }
      model.setDataArray(dataArray);
      // Records kind 2 both in the superclass and in localLastRefresh.
      setLastRefresh(2);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Shares the kind-2 cache with refresh(customerID, productID). A later call for the same
   * customer and product with a different delivery date returns without reloading.
   */
  public void refreshProductContractSizes(long customerID, long productID, Date deliveryDate) {
    if ((isOptimisedRefreshFor(2)) && (this.productID == productID) && (this.customerID == customerID))
      return;
    this.productID = productID;
    this.product2ID = -1L;
    this.sizeTypeID = -1L;
    this.customerID = customerID;
    try {
      ArrayList dataArray = ProxyAppServer.getInstance().getContractMgr().getAllProductContractSizes(customerID, productID, true, 0L, false, -1L, ABSUtil.fromDateToLong(deliveryDate));
      model.setDataArray(dataArray);
      setLastRefresh(2);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * The boolean parameter is not used; it only keeps this overload apart from refresh(long,
   * boolean) and the other two-argument refreshes. The cache key is sizeTypeID alone; the product
   * keys are reset so that the next product refresh reloads.
   */
  public void refresh(boolean dummy, long sizeTypeID)
  {
    if ((optimiseCombo) && (this.sizeTypeID == sizeTypeID))
      return;
    // Storing the size type and clearing the product keys lets the next product refresh reload,
    // even for a product shown before.
    this.sizeTypeID = sizeTypeID;
    this.productID = -1L;
    this.product2ID = -1L;
    try {
      ArrayList dataArray = ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForSizeType(sizeTypeID, false, -1L);
      model.setDataArray(dataArray);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }
  
  public void refreshWithoutStar(long prodID) {
    // Product 0 stores 0 as productID rather than -1 and leaves the other keys unchanged.
    if (prodID == 0L) {
      model.removeAllRows();
      this.productID = prodID;
      return;
    }
    // The extra localLastRefresh check keeps a contract load (kind 2) for the same productID from
    // being mistaken for a load without star.
    if ((isOptimisedRefreshFor(1)) && (this.productID == prodID) && (this.localLastRefresh == 1))
      return;
    this.productID = prodID;
    try {
      model.setDataArray(ProxyAppServer.getInstance().getProductMgr().getAllSizeDefinitionsForProductWithoutStar(this.productID));
      setLastRefresh(1);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Loads without star, then removes the entries that report themselves inactive, treating the
   * loaded elements as ProductSize, and sets the shortened list back.
   */
  public void refreshWithoutStarAndWithoutInactive(long prodID)
  {
	refreshWithoutStar(prodID);
    ArrayList<ProductSize> dataArray = model.getDataArray();
    dataArray.removeIf(productSize -> !productSize.isActive());
    model.setDataArray(dataArray);
    setLastRefresh(1);
  }

  public void refreshWithoutStarForExternalSupplier(long prodID, long supplierID)
  {
	// A zero product or supplier clears the rows but keeps the previous cache keys.
	if ((prodID == 0L) || (supplierID == 0L)) {
	  model.removeAllRows();
	  return;
	}
    // Unlike the other cached refreshes, this check does not consult the superclass optimisation
    // flag. Matching product, supplier and last kind 3 always skip the reload.
    if ((this.productID == prodID) && (this.supplierID == supplierID) && (this.localLastRefresh == 3))
      return;
    this.productID = prodID;
    this.supplierID = supplierID;
    try {
      model.setDataArray(
        ProxyAppServer.getInstance().getProductMgr().getAllSizeDefForProductPerSupplierNoStar(prodID, supplierID));
      
      setLastRefresh(3);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public ArrayList getDataArray() {
    return model.getDataArray();
  }

  /**
   * Keeps a local copy because the cache checks in this class compare localLastRefresh, not the
   * superclass value.
   */
  @Override
public void setLastRefresh(int optimiseMethod)
  {
    super.setLastRefresh(optimiseMethod);
    this.localLastRefresh = optimiseMethod;
  }

  /**
   * Removes every row whose size ID and product ID both match. Rows are cast to ProductSize, and a
   * null list leaves the model untouched.
   */
  public void removeThisProdSize(long productID, long sizeID) {
    ArrayList data = model.getDataArray();
    if (data == null) return;
    Iterator it = data.iterator();
    while (it.hasNext()) {
      ProductSize prodSize = (ProductSize)it.next();
      if ((prodSize.getID() == sizeID) && (prodSize.getProduct().getID() == productID))
        it.remove();
    }
    model.setDataArray(data);
  }

  /**
   * Product 0 returns without clearing, so the previous rows stay. Sizes come through
   * getSizesForProductId and therefore get the same inactive-size filtering.
   */
  public void refreshForEmblems(long productID) {
    if (productID == 0L) {
      return;
    }
    try
    {
      ArrayList<SizeDefinition> sizes = getSizesForProductId(productID);
      if (sizes != null) {
        ArrayList data = new ArrayList();
        for (SizeDefinition size : sizes) {
          if ((size.isUsedForEmblem()) && (!size.getCode().equals("*"))) {
            data.add(size);
          }
        }
        model.setDataArray(data);
      } else {
        model.setDataArray(null);
      }
    }
    catch (Exception ex) {
      model.removeAllRows();
      ExceptionHandler.handle(ex);
    }
  }

  /**
   * Loads emblem sizes across all products by criteria rather than per product.
   */
  public void refreshForEmblems() {
    try
    {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("usedForEmblem", 1, "Y", 9);

      sc.addCondition("code", 2, "*", 9);

      ArrayList sizes = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeDefinition.class);

      model.setDataArray(sizes);
    }
    catch (Exception ex) {
      model.removeAllRows();
      ExceptionHandler.handle(ex);
    }
  }

  /**
   * An empty criteria object returns every size definition.
   */
  public void refresh()
  {
    try {
      SelectionCriteria sc = new SelectionCriteria();

      ArrayList dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeDefinition.class);

      model.setDataArray(dataArray);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Drops unfinished lengths and the "*" size. A null or empty result is passed to the model
   * unchanged.
   */
  public void refreshWithoutStar() {
    try {
      SelectionCriteria sc = new SelectionCriteria();

      ArrayList dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeDefinition.class);

      if ((dataArray != null) && (dataArray.size() > 0)) {
        ArrayList data = new ArrayList();
        Iterator it = dataArray.iterator();
        while (it.hasNext()) {
          SizeDefinition size = (SizeDefinition)it.next();
          if ((!size.isUnfinishedLength()) && (!size.getCode().equals("*")))
            data.add(size);
        }
        model.setDataArray(data);
      }
      else {
        model.setDataArray(dataArray);
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Defaults are distribution point 0, excludeConvertedPlpc false and fmID -1, as the overloads
   * below show.
   */
  public void refreshFinishedSizes(long customerID, long productID) {
    refreshFinishedSizes(customerID, productID, false);
  }

  public void refreshFinishedSizes(long customerID, long productID, boolean excludeConvertedPlpc)
  {
    refreshFinishedSizes(customerID, productID, 0L, excludeConvertedPlpc);
  }

  public void refreshFinishedSizes(long customerID, long productID, long distributionPointID)
  {
    refreshFinishedSizes(customerID, productID, distributionPointID, false);
  }

  public void refreshFinishedSizes(long customerID, long productID, long distributionPointID, boolean excludeConvertedPlpc)
  {
    refreshFinishedSizes(customerID, productID, distributionPointID, excludeConvertedPlpc, -1L);
  }

  /**
   * Not cached and does not touch the cache keys. Only unfinished lengths are removed, so the "*"
   * size stays if the contract returns it.
   */
  public void refreshFinishedSizes(long customerID, long productID, long distributionPointID, boolean excludeConvertedPlpc, long fmID)
  {
    try
    {
      ArrayList<SizeDefinition> dataArray = getProductContractSizes(customerID, productID, true, distributionPointID, excludeConvertedPlpc, fmID);
      if ((dataArray != null) && (dataArray.size() > 0)) {
        ArrayList data = new ArrayList();
        Iterator it = dataArray.iterator();
        while (it.hasNext()) {
          SizeDefinition size = (SizeDefinition)it.next();
          if (!size.isUnfinishedLength())
            data.add(size);
        }
        model.setDataArray(data);
      }
      else {
        model.setDataArray(dataArray);
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * The product's size map is fetched once and shared by the contract query and the inactive
   * filter, so filtering costs no further calls.
   */
  private ArrayList<SizeDefinition> getProductContractSizes(long customerID, long productID, boolean b, long distributionPointID, boolean excludeConvertedPlpc, long fmID) throws ServerArchipelException {
	  
	Map<Long, ProductSize> productSizesMap = ProxyAppServer.getInstance().getContractMgr().getProductAllSizes(productID);
	  
    ArrayList<SizeDefinition> allSizes = 
      ProxyAppServer.getInstance().getContractMgr().getAllProductContractSizes(customerID, 
          													   		 productID, 
          													   		 true, 
												          			 distributionPointID, 
												          			 excludeConvertedPlpc, 
												          			 fmID,
												          			productSizesMap);
    
    if (ssAllowDeactivateSize)
      return filterInactiveSizes(productID, allSizes, productSizesMap);
    
	return allSizes;
  }

  /**
   * The server returns ProductSize rows, which are set as they are, with the delivery date
   * converted to a long first.
   */
  public void refreshFinishedSizesForCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate)
  {
    try {
      ArrayList<ProductSize> dataArray = 
        ProxyAppServer.getInstance().getProductMgr().getProductSizeFromCPL(customerID, productID, 
        																   distribPointID, departmentID, 
        																   ABSUtil.fromDateToLong(deliveryDate));
      

      model.setDataArray(dataArray);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Makes the same server call as the kind-2 contract refresh but never checks or updates the
   * cache keys.
   */
  public void refreshContractSizesForUniqueResidentialItem(long customerID, long productID)
  {
    try {
      ArrayList dataArray = ProxyAppServer.getInstance().getContractMgr().getAllProductContractSizes(customerID, 
                                  																	 productID, 
                                  																	 true, 0L, 
                                  																	 false, -1L,
                                  																	 null);

      model.setDataArray(dataArray);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Example: given "*", "M" and an unfinished length "X", withStar false leaves only "M" and
   * withStar true leaves "*" and "M".
   */
  public void refreshFinishedSizes(long productID, boolean withStar) {
    try {
      ArrayList dataArray = getSizesForProductId(productID);
      if ((dataArray != null) && (dataArray.size() > 0)) {
        ArrayList data = new ArrayList();
        Iterator it = dataArray.iterator();
        while (it.hasNext()) {
          SizeDefinition size = (SizeDefinition)it.next();
          if ((!size.isUnfinishedLength()) && ((withStar) || (!size.getCode().equals("*"))))
          {
            data.add(size);
          }
        }
        model.setDataArray(data);
      }
      else {
        model.setDataArray(dataArray);
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Needs no server call and no try block. Each inventory of the matching product adds its size,
   * so repeated sizes appear repeatedly, and no match sets a null list after the rows are cleared.
   */
  public void refreshForWearerEmployment(long productID, WearerEmployment wearerEmployment)
  {
    ArrayList data = null;
    model.removeAllRows();
    ArrayList inventories = wearerEmployment.getWearerInventories();
    if ((inventories != null) && (inventories.size() > 0)) {
      Iterator it = inventories.iterator();
      while (it.hasNext()) {
        WearerInventory wi = (WearerInventory)it.next();
        if (wi.getProduct().getID() == productID) {
          if (data == null) {
            data = new ArrayList();
          }
          data.add(wi.getSizeDefinition());
        }
      }
    }
    model.setDataArray(data);
  }

  @Override
public void removeAllItems()
  {
    // Resetting the keys makes the next cached refresh reload after the combo was emptied.
    super.removeAllItems();
    this.customerID = -1L;
    this.productID = -1L;
    this.product2ID = -1L;
    this.sizeTypeID = -1L;
  }

  /**
   * Lists only sizes flagged as unfinished lengths, across all products.
   */
  public void refreshUnfinishedSizes() {
    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("unfinishedlength", 1, "Y", 9);

      ArrayList dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeDefinition.class);

      model.setDataArray(dataArray);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshSizesForClientDeliveryNote(long customerID, long productID)
  {
  }
  
  public void refreshForCogWashPrices(long product_ID)
  {
    try {
      ArrayList dataArray = ProxyAppServer.getInstance().getContractMgr().getAllSizesWithCOGPrice(product_ID);
      model.setDataArray(dataArray);
    }
    catch (Exception ex) {
      // This path reports failures with a dialog instead of the silent handler.
      ExceptionHandler.handleWithDialog(ex, "Failed to get sizes having COG price defined!");
      model.removeAllRows();
    }
  }

  public void refreshForStockLocation(long locationID, long productID)
  {
    try
    {
      new SelectionCriteria();

      // Lists the sizes held in the stock room of the location for the product.
      ArrayList dataArray = ProxyAppServer.getInstance().getProductMgr().getAllStockRoomSize(locationID, productID);

      model.setDataArray(dataArray);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForExistingPriceLists(long productID, boolean addStar, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
  {
    // Product 0 clears the rows and keeps the cache keys.
    if (productID == 0L) {
      model.removeAllRows();
      return;
    }
    // Reset so the next product-only refresh reloads after this price-list load.
    this.product2ID = -1L;
    // The selection is read before the reload and restored afterwards. With no previous selection,
    // whatever is selected after the reload is set again.
    SizeDefinition prevSelectedItem = (SizeDefinition)getSelectedItem();
    try {
      getSizesForExistingPriceLists(productID, filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID);
      
      if (addStar) {
        if (model.getDataArray().contains(sizeStar) == false)
          model.addObject(sizeStar);
      }
      setSelectedItem(prevSelectedItem != null ? prevSelectedItem : getSelectedItem());
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }
  
	/**
	 * Writes into the model instead of returning the list. Server errors propagate to the caller,
	 * which empties the rows.
	 */
	private void getSizesForExistingPriceLists(long productID, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
		throws ServerArchipelException {
			
		ArrayList<SizeDefinition> allSizes = ProxyAppServer.getInstance().getProductMgr().getAllProductSizesInPriceListPerCustomer(productID, 
				                                                                                                     filterForPriceListPerCustomer_CustomerID, 
				                                                                                                     filterForPriceListPerCustomer_FinMethodID);
		
		if (ssAllowDeactivateSize) 
			model.setDataArray(filterInactiveSizes(productID, allSizes));
		else	
			model.setDataArray(allSizes);
	}

  /**
   * Uses the customer contract sizes found in price lists and filters inactive sizes with one
   * server call per size when allowed.
   */
  public void refreshForExistingPriceLists(long customerID, long productID, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
  {
    try
    {
      ArrayList dataArray = ProxyAppServer.getInstance().getContractMgr().getProdContractSizeDefInPriceListPerCustomer(customerID, productID, 
    		                                                                                                            filterForPriceListPerCustomer_CustomerID, 
    		                                                                                                            filterForPriceListPerCustomer_FinMethodID);
      
      if (ssAllowDeactivateSize)
          model.setDataArray(filterInactiveSizes(productID, dataArray));
        else
          model.setDataArray(dataArray);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForAggSupplierProductSize(long productID, long aggSupplierProductSizeID)
  {
    try {
      List<SizeDefinition> dataArray = ProxyAppServer.getInstance().getProductMgr().getAllSizesForProdSizeAggSupplProdSize(productID, aggSupplierProductSizeID);

      // The server result is copied into a new ArrayList because the model takes an ArrayList.
      model.setDataArray(dataArray.stream().collect(Collectors.toCollection(ArrayList::new)));
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, "Failed to get sizes for AggSupplierProductSize!");
      model.removeAllRows();
    }
  }
  /**
   * Read by the highlighting override of createComboBoxWithHightlightUnavailable.
   */
  public ProductListPerCustomer getParentPlpc() {
    return parentPlpc;
  }

  public void setParentPlpc(ProductListPerCustomer parentPlpc) {
    this.parentPlpc = parentPlpc;
  }

  /**
   * Installs the renderer on the first two columns only.
   */
  public void setColoredStandardLength() {
    this.table.setCellRenderer(0, new SizeColorCellRenderer());
    this.table.setCellRenderer(1, new SizeColorCellRenderer());
  }

  /**
   * row is a model index. An empty list gives false, and an out-of-range row is caught, reported
   * and also gives false.
   */
  public boolean isSizeStandardLength(int row) {
    try {
      if ((this.model.getDataArray() == null) || (this.model.getDataArray().size() == 0)) {
        return false;
      }
      
      // Rows are cast to SizeDefinition, so a list holding other types reaches the catch block.
      SizeDefinition sd = (SizeDefinition)this.model.getDataArray().get(row);
      return sd.isStandardLength();
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }return false;
  }

  /**
   * Loads the sizes for a customer's residential rent of the product on the given date.
   */
  public void refreshForResidentialRent(long customerID, long productID, Date date)
  {
    try {
      new SelectionCriteria();

      ArrayList dataArray = ProxyAppServer.getInstance().getPWBMgr().loadResidentialRentSizeDefinitionsForProduct(customerID, 
                                ABSUtil.fromDateToLong(date), productID);

      model.setDataArray(dataArray);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  /**
   * Exposes the inherited table so the renderer can convert view rows to model rows.
   */
  public JABSTable getTable()
  {
    return this.table;
  }
  
  /**
   * A failed load empties the rows before the sort, so the sort then runs on the emptied list.
   */
  public void refreshFromSizeGroup(long sizeGroupID) {
    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("sizegroupingcode_id", 1, Long.valueOf(sizeGroupID), 9);
      
      ArrayList data = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, SizeDefinition.class);
      model.setDataArray(data);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
    ArrayList ar = model.getDataArray();
    Collections.sort(ar, new MySizeComparator());
  }
  
  /**
   * Uses the same load-then-sort order as refreshFromSizeGroup, with the server filtering by both
   * group and product.
   */
  public void refreshFromSizeGroupAndProduct(long sizeGroupID, long productID) {
    try {
      ArrayList<SizeDefinition> data = 
        ProxyAppServer.getInstance()
        .getProductMgr()
        .getAllSizeDefinitionsForProductAndGroup(productID, sizeGroupID);
      model.setDataArray(data);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
    ArrayList ar = model.getDataArray();
    Collections.sort(ar, new MySizeComparator());
  }
  
  /**
   * Compares codes with String.compareTo, which works character by character. So "10" sorts before
   * "9", and "*" comes before codes starting with digits or letters.
   */
  private class MySizeComparator implements Comparator
  {
    private MySizeComparator()
    {
    }
    
    @Override
	public int compare(Object o1, Object o2) {
      SizeDefinition sz1 = (SizeDefinition)o1;
      SizeDefinition sz2 = (SizeDefinition)o2;
      return sz1.getCode().compareTo(sz2.getCode());
    }
  }
  
  /**
   * Gives standard-length sizes a green background and a bold font. A null cell renders blank.
   */
  public class SizeColorCellRenderer extends DefaultTableCellRenderer {
    ABSResourceBundle res = 
      ABSResourceBundle.getBundle("PlantProcess_Res");
    
    public SizeColorCellRenderer() {
    }
    
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      if (value == null) {
        Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
        return comp;
      }
      
      // Needed because isSizeStandardLength indexes the model's list and not the view rows.
      int modelRow = SizeDefinitionComboBox.this.getTable().convertViewRowToModelRow(row);
      if (SizeDefinitionComboBox.this.isSizeStandardLength(modelRow)) {
        // Set before the super call because DefaultTableCellRenderer keeps this colour as its
        // unselected background and applies it inside that call.
        setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
      }
      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      // Makes the background actually paint.
      setOpaque(true);
      if (SizeDefinitionComboBox.this.isSizeStandardLength(modelRow)) {
        // Style 1 is Font.BOLD.
        setFont(getFont().deriveFont(1));
      }
      return comp;
    }
  }

  /**
   * Replaces the rows directly and leaves every cache key as it is.
   */
  public void setDataArray(ArrayList list) {
    this.model.setDataArray(list);
  }

	public void refreshWithoutStarForExternalSupplierAdvancedPurchasing(long prodID, long supplierID) {
		
		if ((prodID == 0L) || (supplierID == 0L)) {
			model.removeAllRows();
			return;
		}
		// Shares productID, supplierID and kind 3 with refreshWithoutStarForExternalSupplier.
		// After one of them loads a product and supplier, the other returns early for the same
		// pair.
		if ((productID == prodID) && (this.supplierID == supplierID) && (localLastRefresh == 3))
			return;
		
		productID = prodID;
		this.supplierID = supplierID;
		
		try {
			model.setDataArray(ProxyAppServer.getInstance().getProductMgr()
					.getAllSizeDefForAggSupplierProductNoStar(prodID, supplierID));

			setLastRefresh(3);
			
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

	/**
	 * Copies into an ArrayList for the model, as refreshForAggSupplierProductSize does, and
	 * reports failures with a dialog.
	 */
	public void refreshForAggSupplierProduct(long productID, long aggSupplierProductID) {
		try {
			List<SizeDefinition> dataArray = ProxyAppServer.getInstance().getProductMgr().getAllSizesForProdSizeAggSupplProduct(productID, aggSupplierProductID);

			model.setDataArray(dataArray.stream().collect(Collectors.toCollection(ArrayList::new)));
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Failed to get sizes for AggSupplierProductSize!");
			model.removeAllRows();
		}
	}

	/**
	 * Loads the sizes for a product and supplier model, using the same copy-and-dialog pattern.
	 */
	public void refreshForSupplierModel(long productID, long supplierModelID) {
		try {
			List<SizeDefinition> dataArray = ProxyAppServer.getInstance().getProductMgr().getAllSizesForProdSizeAggSupplModel(productID, supplierModelID);

			model.setDataArray(dataArray.stream().collect(Collectors.toCollection(ArrayList::new)));
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Failed to get sizes for AggSupplierProductSize!");
			model.removeAllRows();
		}
	}
}
