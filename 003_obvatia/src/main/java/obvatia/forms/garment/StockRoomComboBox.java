package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.models.garment.StockRoomComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Combo box of stock rooms: code and name. The refresh methods choose which stock rooms are
 * listed: those serving or managed by a business unit, those of a user's group, of plants, or
 * given by selection criteria.
 */
public class StockRoomComboBox extends JABSComboBox {

	private static final String ALL = "<All>";
	private static final int REFRESH_CRITERIA = 1;

	private StockRoomComboModel model;
	private StockRoom allStockRoom;
	/**
	 * When true, a refresh by criteria is done once; later ones keep the list.
	 */
	private boolean optimizedCombo = false;

	public StockRoomComboBox(StockRoomComboModel model) {
		super(model);
		this.model = model;
	}

	public static StockRoomComboBox createComboBox() {
		return new StockRoomComboBox(new StockRoomComboModel());
	}

	public void setOptimizedCombo(boolean optimizedCombo) {
		this.optimizedCombo = optimizedCombo;
	}

	/**
	 * @return the "<All>" entry that refreshCurrentBU adds on request
	 */
	public StockRoom getAllStockRoom() {
		if (allStockRoom == null) {
			allStockRoom = new StockRoom(-1L, ALL, "");
		}
		return allStockRoom;
	}

	public ArrayList getDataArray() {
		return model.getDataArray();
	}

	public void setDataArray(ArrayList data) {
		setLastRefresh(0);
		model.setDataArray(data);
	}

	/**
	 * Selects the stock room, adding it to the list first when it is not there.
	 */
	public void setSelectedOrAddItem(StockRoom stockRoom) {
		if (stockRoom != null && !model.getDataArray().contains(stockRoom)) {
			model.getDataArray().add(stockRoom);
			model.fireTableDataChanged();
		}
		setSelectedItem(stockRoom);
	}

	/**
	 * Lists the stock rooms that meet the criteria; all of them for no criteria.
	 */
	public void refresh(SelectionCriteria sc) {
		if (optimizedCombo && isOptimisedRefreshFor(REFRESH_CRITERIA)) {
			return;
		}
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StockRoom.class);
			setLastRefresh(REFRESH_CRITERIA);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the stock rooms serving the current business unit.
	 */
	public void refreshCurrentBU() {
		refreshCurrentBU(false, false);
	}

	/**
	 * @param addAll whether an "&lt;All&gt;" entry ({@link #getAllStockRoom()}) ends the list
	 * @param managedBy the stock rooms managed by the current business unit instead of those
	 *            serving it
	 */
	public void refreshCurrentBU(boolean addAll, boolean managedBy) {
		setLastRefresh(0);
		BusinessUnit bu = ABSSettings.getCurrentBusinessUnit();
		ArrayList data = null;
		try {
			data = managedBy ? ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsManagedByBU(bu)
					: ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsServicedByBUForCombo(bu, false, false);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (addAll) {
			if (data == null) {
				data = new ArrayList();
			}
			data.add(getAllStockRoom());
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the stock rooms serving the current business unit that buy from the given supplier.
	 */
	public void refreshCurrentBUAndSupplier(long supplierID) {
		refreshCurrentBU();
		ArrayList data = new ArrayList();
		try {
			for (Object o : getDataArray() == null ? new ArrayList() : getDataArray()) {
				StockRoom sr = (StockRoom) o;
				for (Object sup : ProxyAppServer.getInstance().getStockRoomMgr().getSupplierForCombo(sr.getID(), true)) {
					if (((obvatia.bl.PersistentObject) sup).getID() == supplierID) {
						data.add(sr);
						break;
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the stock rooms serving the current business unit, where rag items go back to.
	 */
	public void refreshCurrentBUForRag() {
		refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
	}

	/**
	 * Lists the stock rooms serving the current business unit when asked to check that, otherwise
	 * all stock rooms.
	 */
	public void refreshCheckServicingBU(boolean checkServicingBU) {
		if (checkServicingBU) {
			refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
		} else {
			setLastRefresh(0);
			loadCriteria(null);
		}
	}

	private void loadCriteria(SelectionCriteria sc) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StockRoom.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	public void refreshServicedByBU(BusinessUnit bu) {
		refreshServicedByBU(bu, false);
	}

	/**
	 * @param serviceEmblems only stock rooms that service emblems
	 */
	public void refreshServicedByBU(BusinessUnit bu, boolean serviceEmblems) {
		refreshServicedByBU(bu, serviceEmblems, -1L, false);
	}

	/**
	 * @param serviceEmblems only stock rooms that service emblems
	 * @param excludedStockRoomID a stock room to leave out, -1 for none
	 * @param fromWorkOrder whether each stock room comes with its managing business unit, as work
	 *            orders need it
	 */
	public void refreshServicedByBU(BusinessUnit bu, boolean serviceEmblems, long excludedStockRoomID,
			boolean fromWorkOrder) {
		setLastRefresh(0);
		ArrayList<StockRoom> data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsServicedByBUForCombo(bu,
					serviceEmblems, fromWorkOrder);
			if (data != null && excludedStockRoomID > 0) {
				data.removeIf(sr -> sr.getID() == excludedStockRoomID);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the stock rooms serving any of the business units, each once; with no business unit,
	 * those serving the customer's default business unit.
	 */
	public void refreshServicedByBUs(List<BusinessUnit> businessUnits, Customer customer) {
		setLastRefresh(0);
		ArrayList<StockRoom> data = new ArrayList<StockRoom>();
		List<BusinessUnit> bus = businessUnits;
		if ((bus == null || bus.isEmpty()) && customer != null && customer.getDefaultBU() != null) {
			bus = new ArrayList<BusinessUnit>();
			bus.add(customer.getDefaultBU());
		}
		try {
			if (bus != null) {
				for (BusinessUnit bu : bus) {
					ArrayList<StockRoom> stockRooms = ProxyAppServer.getInstance().getStockRoomMgr()
							.getAllStockRoomsServicedByBUForCombo(bu, false, true);
					if (stockRooms != null) {
						for (StockRoom sr : stockRooms) {
							if (!data.contains(sr)) {
								data.add(sr);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	public void refreshManagedByBU(BusinessUnit bu) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsManagedByBU(bu);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	public void refreshForManagedBU(long businessUnitID) {
		refreshManagedByBU(new BusinessUnit(businessUnitID));
	}

	/**
	 * The ordering stock rooms of an internal customer: those managed by the customer's default
	 * business unit (the customer itself and the flag do not narrow the list).
	 */
	public void refreshForManagedBUInternalCust(long customerID, long businessUnitID, boolean internal) {
		refreshForManagedBU(businessUnitID);
	}

	/**
	 * Lists the stock rooms managed by the business units that the user group may use.
	 */
	public void refreshManagedBuForUserGroup(long userGroupID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsManagedByBUsOfUserGroup(userGroupID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the stock rooms serving the business units of the user's group.
	 */
	public void refreshServicedByUserGroup(long userID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsServicedByUserGroupForCombo(userID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * As {@link #refreshServicedByUserGroup(long)}, limited to stock rooms that may take stock
	 * from the given stock room.
	 */
	public void refreshServicedByUserGroupAndStockroom(long userID, long stockRoomID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr()
					.getAllStockRoomsServicedByUserGroupAndStockroomForCombo(userID, stockRoomID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	public void refreshServicedByOrManagedByBU(long userID, BusinessUnit bu) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsServicedByOrManagedByBU(userID, bu);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the stock rooms of the plants between the two plant codes that the user may use.
	 */
	public void refreshForLinkedToPlantAndUser(String fromPlantCode, String toPlantCode, long userID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsLinkedToPlantAndUserForCombo(
					fromPlantCode, toPlantCode, userID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the stock rooms of the plant that hold the type of merchandise.
	 */
	public void refreshTOM(int typeOfMerchandise, long plantID) {
		setLastRefresh(0);
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomsTOM(typeOfMerchandise, plantID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}
}
