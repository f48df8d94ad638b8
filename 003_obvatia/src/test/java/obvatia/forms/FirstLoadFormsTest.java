package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FabricCharge;
import obvatia.bl.pwb.LTXSortingStationLocation;
import obvatia.forms.garment.JReceiveItemsPO;
import obvatia.forms.garment.ReceiveItemsFromPOForm;
import obvatia.forms.product.FabricChargeTable;
import obvatia.forms.product.SizeDefinitionTable;
import obvatia.forms.pwb.SortingStationTable;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * Forms that open once their records exist: those whose combo box is loaded while the form is still being built (its
 * first item chosen without telling listeners that read fields made after it), a new record whose list the form reads,
 * and the purchase order receipt opened from its menu item in its host. The size billing groups stand behind the module
 * CHARGESPECIALSIZE, answered as held in this test alone.
 */
class FirstLoadFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "firstload",
				"insert into FABRIC (FABRIC_ID, CODE, USEDFOREMBLEM) values (801, 'TWILL', 'N')",
				"insert into FABRICCHARGE (FABRICCHARGE_ID, CHARGE, CONSUMED, FABRIC_ID) values (802, 'C-17', 0, 801)",
				"insert into SIZEBILLINGGROUP (SIZEBILLINGGROUP_ID, CODE, DESCRIPTION, STANDARD) values (803, 'BIG', 'Big sizes', 'N')",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM, DEFAULTQUALITYGRADE) values (804, 'NEW', 1, 'Y', 'N', 'Y')",
				"insert into LTXSORTINGDEVICE (LTXSORTINGDEVICE_ID, CODE, IOTYPE, MAXLOCATIONS) values (807, 'SORTER', 0, 5)",
				"insert into LTXSORTINGSTATION (LTXSORTINGSTATION_ID, WORKSTATION_ID, LTXSORTINGDEVICE_ID, BUSINESSUNIT_ID) values (805, 1, 807, 1)",
				"insert into LTXSORTINGSTATIONLOCATION (LTXSORTINGSTATIONLOCATION_ID, LTXSORTINGSTATION_ID, ROWNUMBER, ROWCODE, POSITIONNUMBER, "
						+ "POSITIONCODE, ACTIVE) values (806, 805, 1, 'R1', 2, 'P2', 'Y')");
		// the clerk's main frame connects anew at its login: it comes first
		FormDriver.fromMenu(server, install, "Language", form -> {
		});
		IRemoteBridge bridge = field(server.proxy, "remoteBridge");
		Set<Object> held = Set.of("CHARGESPECIALSIZE");
		server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(),
				new Class<?>[] { IRemoteBridge.class }, (p, method, args) -> {
					RemoteInvocation call = method.getName().equals("invoke") ? (RemoteInvocation) args[0] : null;
					if (call != null && call.getLocalMethod().getName().equals("hasModule") && held.contains(call.getArguments().get(1)))
						return new RemoteInvocationResult(true);
					return method.invoke(bridge, args);
				}));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Sorting station: Add opens a new station with no locations; Modify lists the locations of a stored one, below its device's most. */
	@Test
	void sortingStationOpensWithItsLocations() throws Exception {
		SortingStationTable table = onEdt(() -> new SortingStationTable(null));
		JDataEntryDialog dialog = openAdd(table);
		assertEquals(0, locations(dialog).getTableModel().getRowCount());
		onEdt(() -> {
			table.getTable().setRowSelectionInterval(0, 0);
			table.actionModify();
			return null;
		});
		assertEquals("R1 P2", onEdt(() -> {
			LTXSortingStationLocation location = (LTXSortingStationLocation) locations(dialog).getTableModel().getObjectAt(0);
			return location.getRowCode() + " " + location.getPositionCode();
		}));
	}

	private static JABSTablePanel locations(JDataEntryDialog dialog) {
		return field(dialog.getPresentationObjectGeneric(), "locationsTable");
	}

	/** Fabric charges open on the first fabric, whose charges they list. */
	@Test
	void fabricChargesOpenOnTheFirstFabric() throws Exception {
		FabricChargeTable table = onEdt(() -> new FabricChargeTable(null));
		onEdt(() -> {
			table.populate();
			return null;
		});
		assertEquals("TWILL", onEdt(() -> ((Fabric) ((JComboBox<?>) field(table, "cmbFabric")).getSelectedItem()).getCode()));
		assertEquals("C-17", onEdt(() -> ((FabricCharge) table.getTableModel().getObjectAt(0)).getCharge()));
	}

	/** Size definition: Add opens with the size billing groups to choose from, none chosen for the new size. */
	@Test
	void sizeDefinitionAddOffersTheBillingGroups() throws Exception {
		SizeDefinitionTable table = onEdt(() -> new SizeDefinitionTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JComboBox<?> groups = field(dialog.getPresentationObjectGeneric(), "cmbSizeBillingGroup");
		assertEquals(1, (int) onEdt(groups::getItemCount));
		assertNull(onEdt(groups::getSelectedItem));
	}

	/** The purchase order receipt opens from its menu item in its host, the receive items form. */
	@Test
	void receiptOpensInItsHost() throws Exception {
		FormDriver.fromMenu(server, install, "ReceiveItemsFromPO", form -> {
			assertTrue(form instanceof ReceiveItemsFromPOForm, form.getClass().getName());
			assertTrue(field(form, "presentation") instanceof JReceiveItemsPO);
		});
	}
}
