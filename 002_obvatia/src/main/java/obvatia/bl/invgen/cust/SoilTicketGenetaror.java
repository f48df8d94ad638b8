package obvatia.bl.invgen.cust;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.Main;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;

public class SoilTicketGenetaror implements Serializable {

	private static final long serialVersionUID = 1L;


	public SoilTicketGenetaror() {
	}

	/**
	 * Creates the soil tickets of the stops of the route control that ask for them, through the
	 * soil ticket creation of the settlement processing.
	 */
	public void doGenerate(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS, RouteControl routeControl, boolean flag, InvoiceParametersForDirectDTO invoiceParametersForDirectDTO) throws ServerArchipelException {
		ArrayList<RouteControl> routeControls = new ArrayList<>();
		routeControls.add(routeControl);
		Main.getBean(SettlementAndSoilCountProcessing.class).createSoilTickets(invoiceParametersForDirectDTO.getCallbackobject(), routeControls,
				invoiceParametersForDirectDTO.getDialogcode());
	}
}
