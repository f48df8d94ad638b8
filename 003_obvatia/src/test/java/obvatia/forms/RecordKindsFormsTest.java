package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.applicationaccess.ContactCategoryBaseTable;
import obvatia.forms.customer.ChainTable;
import obvatia.forms.customer.CompetitorComboBox;
import obvatia.forms.customer.ProductListPerCustomerBudgetsDlg;
import obvatia.forms.delivery.StatusTable;
import obvatia.forms.garment.FinishingCodeComboBox;
import obvatia.forms.garment.GenerateWorkOrderForm;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.product.SupplierTable;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * First-commit forms, combo boxes and grids over records whose class or model the first-commit code casts to a
 * code/description kind, or a number: each opens, adds and modifies its records with records of every kind present, against
 * a started server whose answers, in this test alone, hold the modules INTERNALCALC and POSHIPMENT.
 */
class RecordKindsFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "recordkinds",
				"insert into COMPETITOR (COMPETITOR_ID, CODE, NAME) values (900, 'RIV', 'Rival Linen')",
				"insert into CHAIN (CHAIN_ID, CODE, NAME, INTERNALCALCPERCENTAGECOG, INTERNALCALCPERCENTAGELOG) values (901, 'CH1', 'Hotels', 7.5, 12.5)",
				"insert into SHIPMENTTYPE (SHIPMENTTYPE_ID, CODE, ACTIVE) values (902, 'AIR', 'Y')",
				"insert into SHIPMENTTYPE_DESC (SHIPMENTTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (902, 1, 'By air')",
				"insert into FINISHINGCODE (FINISHINGCODE_ID, FINISHINGCODE, ACTIVE) values (903, 'HG', 'Y')",
				"insert into FINISHINGCODE_DESC (FINISHINGCODE_ID, LANGUAGE_ID, DESCRIPTION) values (903, 1, 'Hanging')",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (904, 'Acme Care', 1001, 'Y', 1, 1)",
				"insert into CUSTOMERBUDGETDEFINITION (CUSTOMERBUDGETDEFINITION_ID, CODE, DESCRIPTION, STARTDATE, ENDDATE, CUSTOMER_ID) "
						+ "values (905, 'B25', 'Budget 2025', DATE '2025-01-01', DATE '2025-12-31', 904)",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (906, 'RW')",
				"insert into REASONCODE_DESC (REASONCODE_ID, LANGUAGE_ID, DESCRIPTION) values (906, 1, 'Replaced worn')",
				"update SYSTEMSETTING set VALUE = 'RW' where NAME = 'REPLACEMENTREASONCODEWOW'");
		// the clerk's main frame connects anew at its login: it comes first
		FormDriver.fromMenu(server, install, "Language", form -> {
		});
		IRemoteBridge bridge = field(server.proxy, "remoteBridge");
		Set<Object> held = Set.of("INTERNALCALC", "POSHIPMENT");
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

	/** Record lost business opens once a competitor exists, its competitor combo box offering it by code and name. */
	@Test
	void recordLostBusinessOffersTheCompetitor() throws Exception {
		FormDriver.fromMenu(server, install, "RecordLostBusiness", form -> {
			CompetitorComboBox competitors = field(form, "cmbCompetitor");
			assertEquals("RIV Rival Linen", firstItem(competitors));
			assertNull(DataEntryDriver.closeShownDialog());
		});
	}

	/** @return the code and the description that the combo box's model shows in its first row */
	static String firstItem(JABSComboBox combo) throws Exception {
		return onEdt(() -> {
			TableModel model = (TableModel) combo.getModel();
			return model.getValueAt(0, 0) + " " + model.getValueAt(0, 1);
		});
	}

	/** A contact category and a contact cause are added with their descriptions, which their grids show. */
	@Test
	void contactCategoryAndCauseAreAddedWithTheirDescriptions() throws Exception {
		FormDriver.fromMenu(server, install, "ContactCategoryBase", form -> {
			ContactCategoryBaseTable categories = (ContactCategoryBaseTable) form;
			addCodeAndDescription(categories, "PHONE", "By phone");
			assertEquals("PHONE By phone", server.query("select c.CODE, d.DESCRIPTION from CONTACTCATEGORY c join CONTACTCATEGORY_DESC d "
					+ "on d.CONTACTCATEGORY_ID = c.CONTACTCATEGORY_ID"));
		});
		FormDriver.fromMenu(server, install, "ContactCategory", form -> {
			ContactCategoryBaseTable causes = field(form, "contactCausesTable");
			addCodeAndDescription(causes, "LATE", "Late delivery");
			assertEquals("LATE Late delivery", server.query("select c.CODE, d.DESCRIPTION from CONTACTCAUSE c join CONTACTCAUSE_DESC d "
					+ "on d.CONTACTCAUSE_ID = c.CONTACTCAUSE_ID"));
			assertEquals("Late delivery", onEdt(() -> causes.getTableModel().getValueAt(0, 1)));
		});
	}

	/** Adds a record with the code and the description in the grid's dialog. */
	static void addCodeAndDescription(JABSTablePanel table, String code, String description) throws Exception {
		JDataEntryDialog dialog = openAdd(table);
		onEdt(() -> {
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtCode").setText(code);
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtDescription").setText(description);
			return null;
		});
		assertTrue(save(dialog));
	}

	/** A delivery status opens with Modify, and its description changed there is stored and shown. */
	@Test
	void deliveryStatusIsModified() throws Exception {
		FormDriver.fromMenu(server, install, "Status", form -> {
			StatusTable statuses = (StatusTable) form;
			JDataEntryDialog dialog = onEdt(() -> {
				FormDriver.selectRow(statuses, 3, "Exported");
				statuses.actionModify();
				JDataEntryDialog opened = (JDataEntryDialog) statuses.getDataEntryFormIC();
				DataEntryDriver.<JTextComponent>field(opened.getPresentationObjectGeneric(), "txtDescription").setText("Exported to finance");
				return opened;
			});
			assertTrue(save(dialog));
			assertEquals("Exported to finance", server.query("select DESCRIPTION from STATUS_DESC where STATUS_ID = 220 and LANGUAGE_ID = 1"));
		});
	}

	/** A supplier is added with the shipment type that its combo box offers by code and description. */
	@Test
	void supplierIsAddedWithItsShipmentType() throws Exception {
		FormDriver.fromMenu(server, install, "Supplier", form -> {
			JDataEntryDialog dialog = openAdd((SupplierTable) form);
			Object supplier = dialog.getPresentationObjectGeneric();
			JABSComboBox shipmentTypes = field(supplier, "cmbShipmentType");
			assertEquals("AIR By air", firstItem(shipmentTypes));
			onEdt(() -> {
				DataEntryDriver.<JTextComponent>field(supplier, "txtNumber").setText("501");
				DataEntryDriver.<JTextComponent>field(supplier, "txtName").setText("Textile Works");
				DataEntryDriver.<JABSComboBox>field(supplier, "cmbCountry").setSelectedItemByID(1);
				DataEntryDriver.<JABSComboBox>field(supplier, "cmbCurrency").setSelectedItemByID(1);
				shipmentTypes.setSelectedItemByID(902);
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("Textile Works 902", server.query("select NAME, SHIPMENTTYPE_ID from SUPPLIER"));
		});
	}

	/** The chains grid paints a chain saved with its internal calculation percentages, and shows them. */
	@Test
	void chainGridShowsTheInternalCalculationPercentages() throws Exception {
		FormDriver.fromMenu(server, install, "Chain", form -> {
			JTable grid = ((ChainTable) form).getTable();
			List<String> shown = onEdt(() -> {
				List<String> texts = new ArrayList<String>();
				for (int column = 0; column < grid.getColumnCount(); column++) {
					Component cell = grid.prepareRenderer(grid.getCellRenderer(0, column), 0, column);
					texts.add(cell instanceof JLabel ? ((JLabel) cell).getText() : String.valueOf(grid.getValueAt(0, column)));
				}
				return texts;
			});
			assertTrue(shown.contains("12.5") && shown.contains("7.5"), shown.toString());
		});
	}

	/** The work order form with the reason code of its setting offered chooses it (checkReplacementReasonCodeWow). */
	static class WorkOrderForm extends GenerateWorkOrderForm {
		WorkOrderForm() throws Exception {
			super(null);
		}

		void checkReasonCodeOfTheSetting() {
			checkReplacementReasonCodeWow();
		}
	}

	/**
	 * The code/description combo boxes of finishing codes, customer budget definitions and reason codes show their rows
	 * as the first-commit forms read them: a finishing code by its description, the budget dialog sees the customer's
	 * budget definition, the work order form finds the reason code of its setting among those it offers.
	 */
	@Test
	void codeDescriptionCombosShowTheirRows() throws Exception {
		FinishingCodeComboBox finishingCodes = onEdt(() -> {
			FinishingCodeComboBox combo = FinishingCodeComboBox.createComboBox();
			combo.refresh(false);
			return combo;
		});
		assertEquals("HG Hanging", firstItem(finishingCodes));

		assertTrue(onEdt(() -> {
			try {
				ProductListPerCustomerBudgetsDlg budgets = new ProductListPerCustomerBudgetsDlg(null);
				budgets.refresh(904, Date.valueOf("2025-03-01"), Date.valueOf("2025-03-31"));
				return budgets.existsCustomerBudgetDef();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));

		ReasonCode replaced = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(906, ReasonCode.class);
		assertEquals(906L, (long) onEdt(() -> {
			try {
				WorkOrderForm workOrder = new WorkOrderForm();
				ReasonCodeComboBox reasonCodes = field(workOrder, "cmbReasonCode");
				reasonCodes.refresh((Object) replaced);
				workOrder.checkReasonCodeOfTheSetting();
				return ((ReasonCode) reasonCodes.getSelectedItem()).getID();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
	}
}
