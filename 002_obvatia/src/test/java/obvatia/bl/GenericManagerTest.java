/*
 * Tests GenericManager's generic load, create-or-update and column update against a fake IPDFlag.
 * The fake is a dynamic proxy registered as the only bean of a fresh Spring context that Main
 * hands out. The proxy records each call as its name and arguments in calls and answers from rows.
 * A load of an ID missing from rows returns null, or throws NoDataFoundException when its second
 * argument is false. A create sets the object's ID to 41 and returns 41. The context is built
 * before each test and cleared from Main after it. The instance lists start empty for every test.
 */
package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.garment.Flag;
import obvatia.dal.garment.IPDFlag;
import obvatia.exceptions.NoDataFoundException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The generic* calls of a manager reach the persistence delegate bean of the object's class
 * (IPDFlag for Flag), as Main.getBean hands it out.
 */
class GenericManagerTest {

	/** the calls the delegate received, as "method arg..." */
	private final List<String> calls = new ArrayList<String>();
	/** the IDs of the rows that the delegate holds */
	private final List<Long> rows = new ArrayList<Long>();
	private final GenericManager mgr = new GenericManager() {
	};

	@BeforeEach
	void startContext() {
		IPDFlag pd = (IPDFlag) Proxy.newProxyInstance(IPDFlag.class.getClassLoader(), new Class<?>[] { IPDFlag.class },
				(proxy, method, args) -> {
					// Object's own methods are answered here so that equals, hashCode and toString
					// work and never show up in calls.
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "IPDFlag";
					calls.add(method.getName() + " " + Arrays.toString(args));
					// po stays null unless the first argument is a PersistentObject, so load and
					// create are only faked for such calls.
					PersistentObject po = args != null && args[0] instanceof PersistentObject ? (PersistentObject) args[0] : null;
					if (method.getName().startsWith("load") && !rows.contains(po.getID())) {
						if (args.length > 1 && Boolean.FALSE.equals(args[1]))
							throw new NoDataFoundException("no row", null);
						return null;
					}
					if (method.getName().equals("create")) {
						po.setID(41);
						return 41L;
					}
					return null;
				});
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean(IPDFlag.class, () -> pd);
		context.refresh();
		Main.setApplicationContext(context);
	}

	@AfterEach
	void stopContext() {
		Main.setApplicationContext(null);
	}

	@Test
	void loadFillsANewObjectOfTheClassWithTheID() throws Exception {
		rows.add(7L);
		Flag flag = mgr.genericLoad(7, Flag.class);

		assertEquals(7, flag.getID());
		assertEquals("load", calls.get(0).split(" ")[0]);
		assertThrows(NoDataFoundException.class, () -> mgr.genericLoad(8, Flag.class, false));
	}

	@Test
	void createOrUpdateCreatesOnlyWhenNoRowHasTheID() throws Exception {
		// Only ID 7 is in rows, so only Flag 7 counts as existing: it is stored and keeps 7, while
		// Flag 9 is created and gets the fake's 41.
		Flag stored = new Flag(7);
		rows.add(7L);
		assertEquals(7, mgr.genericCreateOrUpdate(stored));
		assertEquals("store", calls.get(calls.size() - 1).split(" ")[0]);

		Flag fresh = new Flag(9);
		assertEquals(41, mgr.genericCreateOrUpdate(fresh));
		assertEquals("create", calls.get(calls.size() - 1).split(" ")[0]);
	}

	@Test
	void updateColumnHandsTheWhereAndTheNewValueInTheDelegatesOrder() throws Exception {
		mgr.genericUpdateColumn(Flag.class, "Customer", "SOILCOUNT", "Customer_ID", 12L, "Y");

		// The delegate receives table, where column, where value, set column, new value and a
		// trailing 0, whereas the manager takes the set column before the where column.
		assertEquals("updateColumn [Customer, Customer_ID, 12, SOILCOUNT, Y, 0]", calls.get(0));
	}
}
