package obvatia.forms.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * Combo box of finishing methods: all of them, those of a product, or those a customer's
 * contract, a client or a contract allows for a product.
 */
public class FinishingMethodComboBox extends JABSComboBox {

	private static final int REFRESH_ALL = 1;
	private static final int REFRESH_PRODUCT = 2;
	private static final int REFRESH_CUST_PROD = 3;

	private POCodeMLDescriptionTableModel model;
	private long customerID = -1L;
	private long productID = -1L;
	/**
	 * When true, a refresh of the same kind for the same customer and product skips the server
	 * call.
	 */
	private boolean optimiseCombo = false;

	FinishingMethodComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	public static FinishingMethodComboBox createComboBox() {
		return createComboBox(false);
	}

	/**
	 * @param displayInactiveHighlighted whether inactive finishing methods are shown in the
	 *            inactive colour
	 */
	public static FinishingMethodComboBox createComboBox(boolean displayInactiveHighlighted) {
		POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
		if (!displayInactiveHighlighted) {
			return new FinishingMethodComboBox(myModel);
		}
		return new FinishingMethodComboBox(myModel) {
			@Override
			public boolean shouldAppearHightlighted(Object obj) {
				return obj instanceof FinishingMethod && !((FinishingMethod) obj).isActive();
			}
		};
	}

	public void setOptimiseCombo(boolean b) {
		optimiseCombo = b;
	}

	public void setMethodOptimse(boolean b) {
		setOptimiseCombo(b);
	}

	/**
	 * @return whether the list already holds this kind of refresh for the customer and product,
	 *         and the combo is optimised
	 */
	private boolean isLoaded(int kind, long customerID, long productID) {
		return optimiseCombo && isOptimisedRefreshFor(kind) && this.customerID == customerID
				&& this.productID == productID;
	}

	private void remember(int kind, long customerID, long productID) {
		this.customerID = customerID;
		this.productID = productID;
		setLastRefresh(kind);
	}

	private void setData(ArrayList data) {
		model.setDataArray(data);
	}

	/**
	 * Lists all finishing methods.
	 */
	public void refresh() {
		if (isLoaded(REFRESH_ALL, -1L, -1L)) {
			return;
		}
		remember(REFRESH_ALL, -1L, -1L);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, FinishingMethod.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			setLastRefresh(0);
		}
		setData(data);
	}

	/**
	 * Lists the finishing methods of the product; all finishing methods for a product ID of 0 or
	 * less.
	 */
	public void refresh(long productID) {
		refresh(productID, false, false);
	}

	public void refresh(long productID, boolean onlyActive) {
		refresh(productID, onlyActive, false);
	}

	/**
	 * @param onlyActive 0 for all finishing methods of the product, otherwise only the active ones
	 */
	public void refresh(long productID, int onlyActive) {
		refresh(productID, onlyActive != 0, false);
	}

	/**
	 * @param reloadAlways whether to ask the server even when the list is of the same product
	 */
	public void refresh(long productID, boolean onlyActive, boolean reloadAlways) {
		if (productID <= 0) {
			refresh();
			return;
		}
		if (!reloadAlways && isLoaded(REFRESH_PRODUCT, -1L, productID)) {
			return;
		}
		remember(REFRESH_PRODUCT, -1L, productID);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getProductMgr().getFinishingMethodsForProduct(productID, onlyActive);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			setLastRefresh(0);
		}
		setData(data);
	}

	/**
	 * Offers only the given finishing method.
	 */
	public void refresh(FinishingMethod finishingMethod) {
		ArrayList data = new ArrayList();
		data.add(finishingMethod);
		setLastRefresh(0);
		setData(data);
	}

	/**
	 * Lists the finishing methods that the customer's contracts hold for the product.
	 */
	public void refresh(long customerID, long productID) {
		refresh(customerID, productID, true, true, false, false, null);
	}

	/**
	 * @param onlyFromContract whether the product's finishing methods are left out when the
	 *            contracts hold none
	 */
	public void refresh(long customerID, long productID, boolean onlyFromContract) {
		refresh(customerID, productID, onlyFromContract, true, false, false, null);
	}

	/**
	 * Lists the finishing methods that the customer's contracts hold for the product on the date;
	 * when none and not only from the contract, those of the product.
	 */
	public void refresh(long customerID, long productID, boolean onlyFromContract, Date date) {
		refresh(customerID, productID, onlyFromContract, true, false, true, date);
	}

	/**
	 * @param excludePhasedOut whether finishing methods phased out of the contract are left out
	 */
	public void refresh(long customerID, long productID, boolean onlyFromContract, boolean onlyActive,
			boolean excludePhasedOut) {
		refresh(customerID, productID, onlyFromContract, onlyActive, excludePhasedOut, false, null);
	}

	public void refresh(long customerID, long productID, boolean onlyFromContract, boolean onlyActive,
			boolean excludePhasedOut, boolean reloadAlways) {
		refresh(customerID, productID, onlyFromContract, onlyActive, excludePhasedOut, reloadAlways, null);
	}

	private void refresh(long customerID, long productID, boolean onlyFromContract, boolean onlyActive,
			boolean excludePhasedOut, boolean reloadAlways, Date date) {
		if (!reloadAlways && isLoaded(REFRESH_CUST_PROD, customerID, productID)) {
			return;
		}
		remember(REFRESH_CUST_PROD, customerID, productID);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getContractMgr().getAllProductContractFinishingMethods(
					customerID, productID, onlyActive, excludePhasedOut, ABSUtil.fromDateToLong(date));
			// Only when not restricted to the contract, an empty contract list falls back to the
			// product's finishing methods.
			if (!onlyFromContract && (data == null || data.size() == 0)) {
				data = ProxyAppServer.getInstance().getProductMgr().getFinishingMethodsForProduct(productID, onlyActive);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			setLastRefresh(0);
		}
		setData(data);
	}

	/**
	 * Lists the finishing methods of the product in the contract (used for standard inventories
	 * of a contract's wearer function).
	 */
	public void refreshForContract(long contractID, long productID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getContractMgr().getAvailableFinishingMethodsForContractProduct(contractID, productID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		setData(data);
	}

	/**
	 * Lists the finishing methods the customer's price lists allow for the product in the size,
	 * on today's date; a finishing method that is not valid any more is then not in the list.
	 */
	public void refreshAndCheckFmIsValid(long customerID, long productID, long sizeID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getProductMgr().getAllFMsForProduct(customerID, productID, sizeID,
					System.currentTimeMillis());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		setData(data);
	}

	/**
	 * Lists the finishing methods of a residential client for the product and size.
	 */
	public void refresh(long productID, long sizeID, long clientID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getPWBMgr().getFinishingMethodsForClient(clientID, productID, sizeID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		setData(data);
	}

	/**
	 * Lists the finishing methods that a client delivery note line may have: those of the
	 * client's products for the product and size, within the customer.
	 */
	public void refreshForClientDeliveryNote(long customerID, long clientID, long productID, long sizeID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getPWBMgr().getFinishingMethodsForClientDeliveryNote(customerID,
					clientID, productID, sizeID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		setData(data);
	}

	/**
	 * Lists the finishing methods of the customer's clients (or of one client) for the product,
	 * to filter the labels to generate.
	 *
	 * @param finishingMethodID a finishing method to keep to, -1 for any
	 * @param clientID a client to keep to, -1 for any
	 */
	public void refreshForClientFilter(long customerID, long productID, long finishingMethodID, long clientID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getPWBMgr().getFinishingMethodsForClientFilter(customerID,
					productID, finishingMethodID, clientID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		setData(data);
	}

	/**
	 * Lists the finishing methods that have a cost of goods wash price for the product and size.
	 */
	public void refreshForCogWashPrices(long productID, long sizeID) {
		setLastRefresh(0);
		try {
			setData(ProxyAppServer.getInstance().getContractMgr().getAllFinishingMethodsWithCOGPrice(productID, sizeID));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

	public void setDataArray(ArrayList data) {
		setLastRefresh(0);
		setData(data);
	}

	public ArrayList getDataArray() {
		return model.getDataArray();
	}
}
