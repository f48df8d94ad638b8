package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ExchangeCartDeliveryStop objects, implemented by PDExchangeCartDeliveryStop.
 */
public interface IPDExchangeCartDeliveryStop extends IPDPOChild<ExchangeCartDeliveryStop> {
}
