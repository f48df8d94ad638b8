/*
 * Holds the stock settings for one item as a mutable persistent bean, keyed by product, size
 * definition, stockroom and optionally a customer. It keeps minimum and maximum quantities for new
 * and used stock, a default supplier, consumption type and ranking, supply chain codes, and two
 * child lists: reservations per grade and supply chain rules. Accessors only read and write
 * fields, and the limits are never compared, so a minimum above its maximum is stored as given.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

public class StockDefinitionPerItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList. StockReservationPerGrade points back to this class through its
	 * stockDefinitionPerItem field, but nothing here links the two sides, so callers must set
	 * both.
	 */
	private ArrayList allStockReservationsPerGrade;
	/**
	 * Typed list returned as the same object. StockRoom keeps its own list of the same element
	 * type, and nothing here copies between the two.
	 */
	private ArrayList<SupplyChainRules> allSupplyChainRules;
	private Customer customer;
	/**
	 * Independent of customer, so this flag and the customer link can disagree unless the caller
	 * keeps them aligned.
	 */
	private boolean customerOwned;
	private Supplier defaultSupplier;
	/**
	 * The four limits are longs split into new and used pairs, each zero until set. No method
	 * checks sign or order, so a limit of -5 or a max of 10 with a min of 20 is kept as written.
	 */
	private long maxQtyNew;
	private long maxQtyUsed;
	private long minQtyNew;
	private long minQtyUsed;
	private Product product;
	private int productConsumptionRanking;
	private int productConsumptionType;
	private SizeDefinition sizeDefinition;
	private StockRoom stockRoom;
	/**
	 * A separate field from stockRoom and set on its own, so the two can refer to different
	 * stockrooms.
	 */
	private StockRoomProduct stockroomProduct;
	private int supplyChainDefinition;
	/**
	 * StockRoom has a field of the same name. This one is stored per item and is not read from the
	 * stockroom here.
	 */
	private int supplyChainPerGradeCategory;

	public StockDefinitionPerItem() {
	}

	public StockDefinitionPerItem(long id) {
		super(id);
	}

	public ArrayList getAllStockReservationsPerGrade() {
		return allStockReservationsPerGrade;
	}

	public ArrayList<SupplyChainRules> getAllSupplyChainRules() {
		return allSupplyChainRules;
	}

	public void setAllSupplyChainRules(ArrayList<SupplyChainRules> allSupplyChainRules) {
		this.allSupplyChainRules = allSupplyChainRules;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public Supplier getDefaultSupplier() {
		return defaultSupplier;
	}

	public void setDefaultSupplier(Supplier defaultSupplier) {
		this.defaultSupplier = defaultSupplier;
	}

	public long getMaxQtyNew() {
		return maxQtyNew;
	}

	public void setMaxQtyNew(long maxQtyNew) {
		this.maxQtyNew = maxQtyNew;
	}

	public long getMaxQtyUsed() {
		return maxQtyUsed;
	}

	public void setMaxQtyUsed(long maxQtyUsed) {
		this.maxQtyUsed = maxQtyUsed;
	}

	public long getMinQtyNew() {
		return minQtyNew;
	}

	public void setMinQtyNew(long minQtyNew) {
		this.minQtyNew = minQtyNew;
	}

	public long getMinQtyUsed() {
		return minQtyUsed;
	}

	public void setMinQtyUsed(long minQtyUsed) {
		this.minQtyUsed = minQtyUsed;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getProductConsumptionRanking() {
		return productConsumptionRanking;
	}

	public void setProductConsumptionRanking(int productConsumptionRanking) {
		this.productConsumptionRanking = productConsumptionRanking;
	}

	public int getProductConsumptionType() {
		return productConsumptionType;
	}

	public void setProductConsumptionType(int productConsumptionType) {
		this.productConsumptionType = productConsumptionType;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public StockRoomProduct getStockroomProduct() {
		return stockroomProduct;
	}

	public void setStockroomProduct(StockRoomProduct stockroomProduct) {
		this.stockroomProduct = stockroomProduct;
	}

	public int getSupplyChainDefinition() {
		return supplyChainDefinition;
	}

	public void setSupplyChainDefinition(int supplyChainDefinition) {
		this.supplyChainDefinition = supplyChainDefinition;
	}

	public int getSupplyChainPerGradeCategory() {
		return supplyChainPerGradeCategory;
	}

	public void setSupplyChainPerGradeCategory(int supplyChainPerGradeCategory) {
		this.supplyChainPerGradeCategory = supplyChainPerGradeCategory;
	}

	public void setAllStockReservationsPerGrade(ArrayList allStockReservationsPerGrade) {
		this.allStockReservationsPerGrade = allStockReservationsPerGrade;
	}
}
