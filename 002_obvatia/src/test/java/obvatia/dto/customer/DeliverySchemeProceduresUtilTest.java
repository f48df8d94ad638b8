package obvatia.dto.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.bl.customer.DeliveryScheme;

/**
 * The first visit of a stop moved to a delivery scheme (MoveStopDialog) falls in a week that the scheme delivers in.
 */
class DeliverySchemeProceduresUtilTest {

	@Test
	void aFiveWeeklySchemeFindsNextYearsFirstDeliveryWeekAfterA53WeekYear() {
		// five-weekly from week 4: the last delivery of 2026 (53 weeks) is in week 49, the next in week 4 of 2027
		DeliveryScheme scheme = new DeliveryScheme();
		scheme.setFrequency(5);
		scheme.setOffsetWeek(4);
		assertEquals("2027-01-25", DeliverySchemeProceduresUtil.getFirstVisitedDate(null, 1, scheme, Date.valueOf("2026-12-07")).toString());
	}
}
