package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Supplier;
import obvatia.models.garment.StockRoomTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The garment forms against a started application server: each creates its record through the form and its manager,
 * finds it again in the form's table, changes it, and refuses a mandatory field left empty.
 */
class GarmentFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "garmentforms",
				"insert into EMPLOYEEFUNCTION (EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE) values (1, 'KEEP', 'Stock keeper', 'Y')",
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID, EMPLOYEEFUNCTION_ID) values (1, 'Ann Keeper', 7, 1, 1)",
				// a stock room of the business unit, serving it, and a supplier for the orders
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (900, 'Mill Lane 1', 'Leeds')",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, RESPONSIBLEEMPLOYEE_ID, SERVICEGARMENT, DELIVERYADDRESS_ID) "
						+ "values (900, 'CENTRAL', 'Central stock', 1, 1, 'Y', 900)",
				"insert into STOCKROOMSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (900, 1, 1)",
				"insert into CURRENCY (CURRENCY_ID, CODE, DESCRIPTION, DECIMALS, INVOICEAMOUNTDECIMALS) values (700, 'EUR', 'Euro', 2, 2)",
				"insert into COUNTRY (COUNTRY_ID, CODE, DESCRIPTION, DEFAULTCURRENCY_ID) values (600, 'NL', 'Netherlands', 700)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, SUPPLIERTYPE, CURRENCY_ID, COUNTRY_ID, FINEXPORT) "
						+ "values (800, 'Weavers Ltd', 41, 0, 700, 600, 'N')",
				"insert into STOCKROOMSUPPLIER (STOCKROOM_ID, SUPPLIER_ID) values (900, 800)",
				// a customer with a delivery point for the lockers
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (500, 'Acme Care', 1001)",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (501, 500, 'DOCK', 'Dock')");
		ABSSettings.setCurrentBusinessUnit(ProxyAppServer.getInstance().getUserSession().getBusinessUnit());
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void stockRoomIsCreatedFoundAndChanged() throws Exception {
		JStockRoom form = onEdt(JStockRoom::new);
		// a new stock room, as the add button opens the form
		onEdt(() -> {
			form.setMode(1);
			form.fillDefaultValues();
			return null;
		});
		// the code left empty is refused
		assertTrue(check(form).startsWith(ABSResourceBundle.getBundle("StockRoom_Res").getString("lblCode_Text")));
		onEdt(() -> {
			form.txtCode.setText("SR1");
			form.txtDescription.setText("Main stock");
			form.cmbBusinessUnit.setSelectedIndex(0);
			form.srfEmployee.setPersistentObject(ProxyAppServer.getInstance().getPlantMgr().genericLoad(1, Employee.class));
			return null;
		});
		assertEquals(null, check(form));
		onEdt(() -> {
			form.mapScreenToObject(form.getCurrentObject());
			form.create();
			return null;
		});
		StockRoomTableModel table = new StockRoomTableModel();
		table.populate(ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(new SelectionCriteria(), StockRoom.class));
		assertEquals("SR1", table.getRowData(table.getRowIndex(form.getCurrentObject().getID())).get(1));
		StockRoom loaded = (StockRoom) onEdt(() -> form.load(form.getCurrentObject().getID()));
		onEdt(() -> {
			form.setMode(2);
			form.setCurrentObject(loaded);
			form.txtDescription.setText("Spare stock");
			form.mapScreenToObject(loaded);
			form.store();
			return null;
		});
		assertEquals("SR1 Spare stock 1", server.query("select CODE, NAME, RESPONSIBLEEMPLOYEE_ID from STOCKROOM where CODE = 'SR1'"));
	}

	@Test
	void purchaseOrderIsCreatedFoundAndChanged() throws Exception {
		JPurchaseOrder form = onEdt(() -> {
			JPurchaseOrder po = new JPurchaseOrder();
			po.setMode(1);
			po.fillDefaultValues();
			return po;
		});
		// the supplier left empty is refused
		String refused = check(form);
		assertTrue(refused.startsWith(ABSResourceBundle.getBundle("PurchaseOrder_Res").getString("lblSupplier_Text1")), refused);
		onEdt(() -> {
			form.cmbStockroom.setSelectedItem(new StockRoom(900));
			form.cmbSupplier.setSelectedItem(new Supplier(800));
			assertEquals(800, ((Supplier) form.cmbSupplier.getSelectedItem()).getID());
			form.txtExternalRemark.setText("First order");
			return null;
		});
		assertEquals(null, check(form));
		onEdt(() -> {
			form.mapScreenToObject(form.getCurrentObject());
			form.create();
			return null;
		});
		long id = form.getCurrentObject().getID();
		// the new orders of the stock room, as the purchase order status control lists them
		PurchaseOrdersNewStatusControlTable table = onEdt(PurchaseOrdersNewStatusControlTable::new);
		onEdt(() -> {
			table.populate(new StockRoom(900));
			return null;
		});
		assertEquals(id, ((PurchaseOrderHeader) table.getTableModel().getDataArray().get(0)).getID());
		onEdt(() -> {
			form.setMode(2);
			form.setCurrentObject(form.load(id));
			form.txtExternalRemark.setText("Changed order");
			form.mapScreenToObject(form.getCurrentObject());
			form.store();
			return null;
		});
		assertEquals("800 900 Changed order", server.query("select SUPPLIER_ID, STOCKROOM_ID, REMARK from PURCHASEORDERHEADER"));
	}

	@Test
	void lockerIsCreatedFoundAndChanged() throws Exception {
		Customer customer = new Customer(500);
		customer.setName("Acme Care");
		JLocker form = onEdt(() -> {
			JLocker locker = new JLocker();
			locker.setCustomer(customer);
			locker.setDeliveryPoint(new DeliveryPoint(501));
			locker.setMode(1);
			locker.fillDefaultValues();
			return locker;
		});
		// the bank left empty is refused
		String refused = check(form);
		assertTrue(refused.startsWith(ABSResourceBundle.getBundle("Locker_Res").getString("Bank")), refused);
		onEdt(() -> {
			form.txtBank.setText("B1");
			form.txtLocker.setText("17");
			return null;
		});
		assertEquals(null, check(form));
		onEdt(() -> {
			form.create();
			return null;
		});
		LockerTable table = onEdt(LockerTable::new);
		onEdt(() -> {
			table.setCustomer(customer);
			table.populate();
			return null;
		});
		assertEquals(form.getCurrentObject().getID(), table.getTableModel().getRowID(0));
		onEdt(() -> {
			form.setMode(2);
			form.setCurrentObject(form.load(form.getCurrentObject().getID()));
			form.txtLocker.setText("18");
			form.store();
			return null;
		});
		assertEquals("500 B1 18 501", server.query("select CUSTOMER_ID, BANK, LOCKER, DELIVERYPOINT_ID from LOCKER"));
	}

	/**
	 * Validates the form as its save does and answers the warning it shows.
	 *
	 * @return the warning, or null when the form is accepted
	 */
	static String check(JABSPresentationObjectGeneric<?> form) throws Exception {
		FutureTask<Object> check = new FutureTask<Object>(() -> call(form, "validateObject"));
		SwingUtilities.invokeLater(check);
		for (int i = 0; i < 300 && !check.isDone(); i++) {
			JOptionPane pane = shownPane();
			if (pane != null) {
				String message = String.valueOf(pane.getMessage());
				SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				assertEquals(false, check.get());
				return message;
			}
			Thread.sleep(100);
		}
		assertEquals(true, check.get());
		return null;
	}

	/** Calls a no-argument method of the form's classes, as the dialogs around the form do. */
	static Object call(Object form, String name, Object... args) throws Exception {
		for (Class<?> c = form.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(form, args);
					} catch (InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
		throw new NoSuchMethodException(name);
	}

	static <T> T onEdt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** @return the option pane of a dialog shown, or null */
	static JOptionPane shownPane() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				for (Component c : components((Container) w, new ArrayList<Component>()))
					if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
						return (JOptionPane) c;
		return null;
	}

	private static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}
}
