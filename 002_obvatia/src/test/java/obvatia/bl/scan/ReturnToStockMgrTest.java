/*
 * Checks how ReturnToStockMgr turns fixed info into an age in weeks and flags into a default
 * reason code; the flag test swaps its flag data access for a proxy over a local list.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.bl.garment.ReasonCode;
import obvatia.dal.scan.IPDUniqueItemFlag;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The age and the default reason code that the return to stock screen shows for an item.
 */
class ReturnToStockMgrTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private final ReturnToStockMgr mgr = new ReturnToStockMgr();

	@Test
	void ageCountsEarlierIssuesAndDaysSinceLastIssueInWeeksRoundedUp() throws Exception {
		UniqueItem ui = new UniqueItemPool(1);
		UniqueItemFixedInfo info = new UniqueItemFixedInfo(1);
		info.setDaysInCircPrevIssue(10);
		info.setLastIssueDate(new Date(System.currentTimeMillis() - 5 * DAY));
		ui.setUniqueItemFixedInfo(info);

		// 10 earlier days plus 5 since the last issue make 15; 15 / 7 rounds up to 3.
		assertEquals(3, mgr.determineAgeInWeeks(ui));

		info.setLastIssueDate(null);
		// Without a last issue only the 10 earlier days count, giving 2.
		assertEquals(2, mgr.determineAgeInWeeks(ui));
	}

	@Test
	void defaultReasonCodeIsTheOneOfTheFlagWithLowestPriorityAndOnATieTheLatestStart() throws Exception {
		ArrayList<UniqueItemFlag> flags = new ArrayList<UniqueItemFlag>();
		flags.add(flag(3, 10, new ReasonCode(1)));
		flags.add(flag(1, 20, new ReasonCode(2)));
		flags.add(flag(1, 5, new ReasonCode(3)));
		flags.add(flag(0, 1, null));
		inject(flags);

		// Priority 1 beats 3, the tie goes to the flag started 5 days ago, and the priority 0 flag
		// without a reason code is skipped.
		assertEquals(3, mgr.getDefaultReasonCodeFromFlags(new UniqueItemPool(1)).getID());

		// The proxy returns this very list, so no new injection is needed.
		flags.clear();
		flags.add(flag(0, 1, null));
		assertNull(mgr.getDefaultReasonCodeFromFlags(new UniqueItemPool(1)));
	}

	private static UniqueItemFlag flag(int priority, int daysAgo, ReasonCode reasonCode) {
		// Priority plus 100 times the age keeps the IDs distinct, e.g. 2001 and 501.
		UniqueItemFlag flag = new UniqueItemFlag(priority + 100L * daysAgo);
		flag.setPriority((short) priority);
		flag.setStartDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
		flag.setDefaultReasonCode(reasonCode);
		return flag;
	}

	private void inject(ArrayList<UniqueItemFlag> flags) throws Exception {
		// Any method other than loadAll returns null.
		Object pd = Proxy.newProxyInstance(IPDUniqueItemFlag.class.getClassLoader(), new Class<?>[] { IPDUniqueItemFlag.class },
				(proxy, method, args) -> method.getName().equals("loadAll") ? flags : null);
		Field field = ReturnToStockMgr.class.getDeclaredField("pdUniqueItemFlag");
		field.setAccessible(true);
		field.set(mgr, pd);
	}
}
