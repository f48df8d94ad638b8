package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.dal.IPDPOChild;

/**
 * Data access of ExchangeCartSchedule objects, implemented by PDExchangeCartSchedule.
 */
public interface IPDExchangeCartSchedule extends IPDPOChild<ExchangeCartSchedule> {
}
