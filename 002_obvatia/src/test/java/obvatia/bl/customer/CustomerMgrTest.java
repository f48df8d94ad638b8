package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;
import obvatia.util.SelectionCriteria;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A customer as the customer screens keep it, through the manager bean on the program's schema (H2,
 * Oracle mode): created with a delivery point and a department with its distribution point, read
 * back, changed and found again by a selection.
 */
class CustomerMgrTest {

	@Test
	void customerWithDepartmentAndDistributionPointIsStoredChangedAndFound() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:customermgr;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ICustomerMgr mgr = ctx.getBean(CustomerMgr.class);
				Customer customer = new Customer();
				customer.setNumber(4711);
				customer.setName("Hospital North");
				customer.setSearchName("HOSPITAL NORTH");
				customer.setActive(true);
				customer.setDefaultBU(new BusinessUnit(1));
				long customerID = mgr.genericCreate(customer);

				DeliveryPoint deliveryPoint = new DeliveryPoint();
				deliveryPoint.setCustomer(customer);
				deliveryPoint.setCode("DOCK");
				deliveryPoint.setActive(true);
				mgr.genericCreate(deliveryPoint);
				CostCenter costCenter = new CostCenter();
				costCenter.setCode("CC1");
				costCenter.setCustomer(customer);
				mgr.addCostCenter(costCenter);
				DistributionPoint distributionPoint = new DistributionPoint();
				distributionPoint.setDistributionPointNumber(1);
				distributionPoint.setDescription("Ward 1");
				distributionPoint.setActive(true);
				distributionPoint.setDeliveryPoint(deliveryPoint);
				distributionPoint.setCostCenter(costCenter);
				distributionPoint.setDbFlag('I');
				Department department = new Department();
				department.setCustomer(customer);
				department.setNumber(10);
				department.setDescription("Surgery");
				department.setActive(true);
				department.setCostCenter(costCenter);
				department.setDistributionPoints(new ArrayList<DistributionPoint>());
				department.getDistributionPoints().add(distributionPoint);
				distributionPoint.setDepartment(department);
				mgr.addDepartment(department);

				Customer read = mgr.getCustomerInfo(customerID);
				assertEquals("Hospital North", read.getName());
				ArrayList<?> departments = mgr.getAllDepartmentsPerCustomer(customerID, true, 0, false, 0, false, false);
				assertEquals(1, departments.size());
				assertEquals("Surgery", ((Department) departments.get(0)).getDescription());
				DistributionPoint readPoint = mgr.getDistributionPointInfo(distributionPoint.getID());
				assertEquals(departments.get(0), readPoint.getDepartment());
				assertEquals("Hospital North", readPoint.getDepartment().getCustomer().getName());

				read.setName("Hospital South");
				mgr.genericUpdate(read);
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("number", SelectionCriteria.EQUAL, Long.valueOf(4711), SelectionCriteria.AND);
				ArrayList<Customer> found = mgr.genericGetAll(sc, Customer.class);
				assertEquals(1, found.size());
				assertEquals("Hospital South", found.get(0).getName());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}
}
