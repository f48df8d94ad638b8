package obvatia.bl.webservices.ra;

import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.dto.ra.DeliveryPickUpDTO;
import obvatia.dto.ra.TransactionDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Deliveries and pick-ups of the stops on the route assistant's handheld: before the download the
 * expected rows of each stop are written (the soil count of the stop), then exported; the
 * delivery transactions (400 to 499) that come back are stored for the settlement of the route.
 */
@Service
@Scope("prototype")
public class RAMobileDelivery extends RouteAssistantMobileBasicWS {

	/** the rows of each stop, written by createSoilCount */
	private final Map<Long, List<DeliveryOrPickUp>> rowsPerStop = new HashMap<Long, List<DeliveryOrPickUp>>();

	/** Writes the deliveries and pick-ups of each stop that are not stored yet. */
	public void createSoilCount(List<Stop> stops) {
		for (Stop stop : stops) {
			try {
				ArrayList<DeliveryOrPickUp> rows = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(stop.getRouteControl(), stop.getID(), -1L);
				straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(stop.getRouteControl(), rows, true, true);
				rowsPerStop.put(Long.valueOf(stop.getID()), rows);
			} catch (Exception ex) {
				writeError("Error createSoilCount for stop " + stop.getID(), ex);
			}
		}
	}

	/** The deliveries and pick-ups of the stops (their IDs separated by commas). */
	public List<DeliveryPickUpDTO> exportDelPickUpInfo(String stopIDs) {
		List<DeliveryPickUpDTO> result = new ArrayList<DeliveryPickUpDTO>();
		try {
			for (String id : stopIDs.split(",")) {
				if (id.trim().length() == 0)
					continue;
				Long stopID = Long.valueOf(id.trim());
				List<DeliveryOrPickUp> rows = rowsPerStop.get(stopID);
				if (rows == null) {
					Stop stop = pdStraightEvenReturn.getStopMinInfo(stopID.longValue());
					rows = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(stop.getRouteControl(), stopID.longValue(), -1L);
				}
				for (DeliveryOrPickUp row : rows) {
					result.add(toDTO(stopID.longValue(), row));
				}
			}
		} catch (Exception ex) {
			writeError("Error exportDelPickUpInfo from ABSSolute ! ", ex);
			return null;
		}
		return result;
	}

	private DeliveryPickUpDTO toDTO(long stopID, DeliveryOrPickUp row) {
		DeliveryPickUpDTO dto = new DeliveryPickUpDTO();
		dto.setStopID(stopID);
		if (row.getProduct() != null)
			dto.setProductID(row.getProduct().getID());
		if (row.getSizeDefinition() != null)
			dto.setSizeDefinitionID(row.getSizeDefinition().getID());
		if (row.getFinishingMethod() != null)
			dto.setFinishingMethodID(row.getFinishingMethod().getID());
		if (row.getDistributionPoint() != null)
			dto.setDistributionPointID(row.getDistributionPoint().getID());
		dto.setQtyToBeDelivered(row.getQtyToBeDelivered());
		dto.setQtyDelivered(row.getQtyDelivered());
		dto.setQtyReturned(row.getQtyReturned());
		dto.setQtyExpected(row.getQtyExpected());
		return dto;
	}

	/** Stores the delivery transactions of the handheld. */
	public void processDeliveryTransactions(List<TransactionDTO> allDeliveryTrans) {
		storeRouteTransactions(allDeliveryTrans, "Delivery");
	}
}
