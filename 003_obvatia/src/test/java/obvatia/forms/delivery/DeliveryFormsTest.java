package obvatia.forms.delivery;

import static obvatia.forms.billing.FormRobot.answer;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static obvatia.forms.billing.FormRobot.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.forms.FormDriver;
import obvatia.forms.billing.FormRobot;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;

/**
 * The delivery forms against a started application server: each record is added in the data entry dialog of its table,
 * found in the table of the plant and changed; an empty mandatory field is refused before anything is stored.
 */
class DeliveryFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "deliveryforms");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void routeOfThePlantIsAddedFoundAndChanged() throws Exception {
		RouteTable table = edt(() -> new RouteTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JRoute form = (JRoute) dialog.getPresentationObject();
		JABSStringTextField description = field(form, "txtDescription");
		edt(() -> {
			((JABSSpinField) field(form, "spRouteNumber")).setIntValue(12);
			description.setText("North");
			assertTrue(dialog.actionSave());
		});
		assertEquals("12 North 1", server.query("select ROUTENUMBER, DESCRIPTION, PLANT_ID from ROUTE"));

		row(table, (Route r) -> r.getRouteNumber() == 12);
		edt(() -> {
			table.actionModify();
			description.setText("North coast");
			assertTrue(dialog.actionSave());
		});
		assertEquals("12 North coast", server.query("select ROUTENUMBER, DESCRIPTION from ROUTE"));
	}

	@Test
	void truckOfThePlantIsAddedFoundAndChangedAndItsCodeIsRequired() throws Exception {
		TruckTable table = edt(() -> new TruckTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JTruck form = (JTruck) dialog.getPresentationObject();
		JABSStringTextField code = field(form, "txtCode");
		edt(() -> {
			((JABSSpinField) field(form, "spMaxContainers")).setIntValue(20);
			((JABSNumberTextField) field(form, "txtMaxWeight")).setValue(3500);
			((JABSDateField) field(form, "txtDueDate")).setDate(java.sql.Date.valueOf("2027-03-01"));
		});
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from TRUCK"));

		edt(() -> {
			code.setText("TR1");
			assertTrue(dialog.actionSave());
		});
		assertEquals("TR1 20 3500 2027-03-01 1", server.query("select CODE, MAXCONTAINERS, MAXWEIGHT, TO_CHAR(NEXTSERVICEDUEDATE, 'YYYY-MM-DD'), PLANT_ID from TRUCK"));

		row(table, (Truck t) -> "TR1".equals(t.getCode()));
		edt(() -> {
			table.actionModify();
			((JABSSpinField) field(form, "spMaxContainers")).setIntValue(24);
			assertTrue(dialog.actionSave());
		});
		assertEquals("TR1 24", server.query("select CODE, MAXCONTAINERS from TRUCK"));
	}

	@Test
	void containerTypeIsAddedFoundAndChangedAndItsCodeIsRequired() throws Exception {
		ContainerTypeTable table = edt(() -> new ContainerTypeTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JContainerType form = (JContainerType) dialog.getPresentationObject();
		JABSStringTextField code = field(form, "txtCode");
		JABSStringTextField description = field(form, "txtDescription");
		edt(() -> description.setText("Roll cage"));
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from CONTAINERTYPE"));

		edt(() -> {
			code.setText("RC");
			assertTrue(dialog.actionSave());
		});
		assertEquals("RC", server.query("select CODE from CONTAINERTYPE"));

		row(table, (ContainerType t) -> "RC".equals(t.getCode()));
		edt(() -> {
			table.actionModify();
			description.setText("Roll cage, large");
			assertTrue(dialog.actionSave());
		});
		assertEquals("Roll cage, large", server.query("select DESCRIPTION from CONTAINERTYPE_DESC"));
	}

	@Test
	void districtIsAddedFoundAndChangedAndItsDescriptionIsRequired() throws Exception {
		DistrictTable table = edt(() -> new DistrictTable(null));
		edt(table::actionAdd);
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JDistrict form = (JDistrict) dialog.getPresentationObject();
		JABSStringTextField description = field(form, "txtDescription");
		edt(() -> ((JABSStringTextField) field(form, "txtCode")).setText("WEST"));
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from DISTRICT"));

		edt(() -> {
			description.setText("West side");
			assertTrue(dialog.actionSave());
		});
		assertEquals("WEST West side", server.query("select CODE, DESCRIPTION from DISTRICT"));

		row(table, (District d) -> "WEST".equals(d.getCode()));
		edt(() -> {
			table.actionModify();
			description.setText("West and harbour");
			assertTrue(dialog.actionSave());
		});
		assertEquals("WEST West and harbour", server.query("select CODE, DESCRIPTION from DISTRICT"));
	}
}
