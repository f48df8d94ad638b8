package obvatia.bl.webservices.ra;

import obvatia.dto.ra.TransactionDTO;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The garments that the driver scanned and returned at the customer (transactions 804): they are
 * stored as route transactions of the route control, which the processing of the route reads.
 */
@Service
@Scope("prototype")
public class RAMobileGarmentScanReturn extends RouteAssistantMobileBasicWS {

	public void processAllGarmentScanReturnTransactions(List<TransactionDTO> allGarmentScanReturnTrans) {
		storeRouteTransactions(allGarmentScanReturnTrans, "Garment Scan Return");
	}
}
