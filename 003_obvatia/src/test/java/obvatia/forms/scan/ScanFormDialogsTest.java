package obvatia.forms.scan;

import static obvatia.forms.DataEntryDriver.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.scan.BatchJob;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSThreeDotsRemarkButton;
import obvatia.util.ABSResourceBundle;

/**
 * The dialogs that scan forms opened from their menu items open over the main frame: the remark of the work order an
 * issue form shows, and the out scan sort batch's search; the copy of an active stock location section.
 */
class ScanFormDialogsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "scanformdialogs",
				// the plant's default department, where the sort batch's scans are made
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, DEFAULTPLANTDEPARTMENT, PLANT_ID, CODE, DESCRIPTION) values (1, 'Y', 1, 'L1', 'Line 1')",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, BUSINESSUNIT_ID, STATUS_ID, DELIVERFROM, REMARK) "
						+ "values (970, 97, 10, 1, 981, 1, 'Old remark')",
				"insert into ACTIVESTOCKLOCATION (ACTIVESTOCKLOCATION_ID, BUSINESSUNIT_ID, ACTIVE, SECTION, LOCATION, PRIORITY) values (990, 1, 'Y', 'A', 'A1', 1)",
				// a work order that another workstation is issuing
				"insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID) values (2, '2', 'Workstation 2', 1, 1)",
				"insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, ORIGIN, BUSINESSUNIT_ID, STATUS_ID, DELIVERFROM, INPROCESSATWORKSTATION_ID) "
						+ "values (971, 98, 10, 1, 981, 1, 2)");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** The remark of the work order chosen in the direct issue is changed in its dialog, stored and shown. */
	@Test
	void theRemarkOfTheIssuedWorkOrderIsChangedInItsDialog() throws Exception {
		FormDriver.fromMenu(server, install, "IssueGarmentsWODirect", form -> {
			JWOIssueGarments issue = ((IssueGarmentsWODirectForm) form).presentation;
			FormDriver.edt(() -> {
				issue.getWorkOrderSearchField().setPersistentObject(new WorkOrder(970));
				((IssueGarmentsWODirectForm) form).actionEnterPressed();
			});
			assertEquals("Old remark", issue.txtRemark.getText());
			JABSThreeDotsRemarkButton button = issue.btnRemark;
			SwingUtilities.invokeLater(button::doClick);
			JDialog dialog = null;
			for (int i = 0; i < 300 && dialog == null; i++) {
				Thread.sleep(100);
				Window shown = field(button, "dialog");
				dialog = shown != null && shown.isShowing() ? (JDialog) shown : null;
			}
			if (dialog == null)
				throw new AssertionError("no remark dialog but: " + DataEntryDriver.closeShownDialog());
			assertEquals("Old remark", button.getRemarkText());
			FormDriver.edt(() -> {
				((JABSTextArea) field(button, "theRemark")).setText("Collect on Monday");
				((JButton) field(button, "btnOk")).doClick();
			});
			FormDriver.edt(() -> {
			});
			assertEquals("Collect on Monday", issue.txtRemark.getText());
			assertEquals("Collect on Monday", server.query("select REMARK from WORKORDER where WORKORDER_ID = 970"));
		});
	}

	/** A work order that another workstation is issuing is refused with that message alone, and stays with that workstation. */
	@Test
	void aWorkOrderIssuedAtAnotherWorkstationIsRefusedWithThatMessageAlone() throws Exception {
		FormDriver.fromMenu(server, install, "IssueGarmentsWODirect", form -> {
			JWOIssueGarments issue = ((IssueGarmentsWODirectForm) form).presentation;
			FormDriver.edt(() -> issue.getWorkOrderSearchField().setPersistentObject(new WorkOrder(971)));
			FutureTask<Object> enter = new FutureTask<Object>(((IssueGarmentsWODirectForm) form)::actionEnterPressed, null);
			SwingUtilities.invokeLater(enter);
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < 300 && !enter.isDone(); i++) {
				Thread.sleep(100);
				String message = DataEntryDriver.closeShownDialog();
				if (message != null)
					shown.add(message);
			}
			assertEquals(1, shown.size(), shown.toString());
			assertTrue(shown.get(0).startsWith("Work order 98 Work order is"), shown.get(0));
			assertEquals("2", server.query("select INPROCESSATWORKSTATION_ID from WORKORDER where WORKORDER_ID = 971"));
		});
	}

	/** The out scan sort batch's search opens its dialog over the frame the form is shown in. */
	@Test
	void theOutScanSortBatchSearchOpensOverTheMainFrame() throws Exception {
		FormDriver.fromMenu(server, install, "OutScanSortBatch", form -> {
			JOutScanSortBatch sortBatch = ((OutScanSortBatchForm) form).presentation;
			SwingUtilities.invokeLater(sortBatch.btnSearch::doClick);
			JDialog search = null;
			for (int i = 0; i < 300 && search == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
							&& ((JDialog) w).getContentPane().getComponent(0) instanceof SearchCustomerInBatchTable)
						search = (JDialog) w;
			}
			if (search == null)
				throw new AssertionError("no search dialog but: " + DataEntryDriver.closeShownDialog());
			assertSame(SwingUtilities.getWindowAncestor(form), search.getOwner());
		});
	}

	/** A section copied into itself, typed with a trailing space, is refused and no location is copied. */
	@Test
	void aSectionIsNotCopiedIntoItself() throws Exception {
		CopyActiveStockLocationForSection copy = DataEntryDriver.onEdt(() -> new CopyActiveStockLocationForSection(null, "A", null));
		FormDriver.edt(() -> DataEntryDriver.<JTextComponent>field(copy, "txtToSection").setText("A "));
		SwingUtilities.invokeLater(copy::actionOk);
		JOptionPane refused = FormDriver.waitForPane();
		SwingUtilities.invokeAndWait(() -> refused.setValue(JOptionPane.OK_OPTION));
		assertEquals(ABSResourceBundle.getBundle("ScanDialogs_Res").getString("msgSectionMissing"), refused.getMessage());
		assertEquals("1", server.query("select count(*) from ACTIVESTOCKLOCATION"));
		FormDriver.edt(copy::dispose);
	}

	/** With no open sort batch in the plant department, the sort batch choice offers no batch button. */
	@Test
	void noSortBatchButtonIsOfferedWithoutOpenBatches() throws Exception {
		FormDriver.fromMenu(server, install, "OutScanSortBatch", form -> {
			String shown = DataEntryDriver.onEdt(() -> {
				SelectBatchJobDialog choice = new SelectBatchJobDialog(null, 0);
				String visible = "";
				for (JButton b : DataEntryDriver.<JButton[]>field(choice, "btnDataObject"))
					visible += b.isVisible() ? "shown " : "";
				choice.dispose();
				return visible;
			});
			assertEquals("", shown);
		});
	}

	/** A sort batch that another workstation holds is refused with its message, and not chosen. */
	@Test
	void aSortBatchHeldByAnotherWorkstationIsNotChosen() throws Exception {
		FormDriver.fromMenu(server, install, "OutScanSortBatch", form -> {
			JOutScanSortBatch sortBatch = ((OutScanSortBatchForm) form).presentation;
			BatchJob held = new BatchJob();
			held.setUseAtWorkstation("2");
			FutureTask<Boolean> select = new FutureTask<Boolean>(() -> sortBatch.actionSelect(false, held));
			SwingUtilities.invokeLater(select);
			JOptionPane refused = FormDriver.waitForPane();
			SwingUtilities.invokeAndWait(() -> refused.setValue(JOptionPane.OK_OPTION));
			assertEquals(ABSResourceBundle.getBundle("OutscanSortBatchForm_Res").getString("Selected_batch_is_now") + " 2", refused.getMessage());
			assertEquals(false, select.get());
		});
	}

	/** A customer given its first rag reason in its rag reasons dialog has rag reasons once stored. */
	@Test
	void aCustomerGivenARagReasonHasRagReasonsOnceStored() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (960, 960, 'Rag user', 1)");
			st.execute("insert into RAGREASON (RAGREASON_ID, CODE, ACTIVE, CHARGERESIDUALINSURANCE, BYPASSCUSTOMERINSURANCE) values (960, 'TORN', 'Y', 0, 'N')");
		}
		Customer customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(960, Customer.class);
		FormDriver.edt(() -> {
			JCustomerRagReason po = new JCustomerRagReason();
			po.setCurrentObject(customer);
			po.customerRagReasonTable.actionAdd();
			AvailableRagReasonsPerCustomer choice = po.customerRagReasonTable.getAvailableRagReason();
			DataEntryDriver.<JButton>field(choice, "btnMoveAll").doClick();
			choice.actionSave();
			try {
				po.store();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("1", server.query("select count(*) from CUSTOMERRAGREASON where CUSTOMER_ID = 960"));
		assertTrue(customer.isHasRagReasons());
	}
}
