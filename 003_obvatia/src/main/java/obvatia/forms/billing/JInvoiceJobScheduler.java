/*
 * Shows two tabs: an InvoiceJobsTable, and a scheduler tab with an InvoiceJobScheduleTable under a
 * filter bar holding a from-processing-date field and a "show scheduled jobs only" check box.
 * Changing either filter control repopulates the schedule table from the current date and box
 * state. The form edits no object of its own: the mapping and persistence methods do nothing and
 * load returns null. All components are built in initialize, which jbInit calls.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JInvoiceJobScheduler extends JABSPresentationObject {

	private ABSGridBagPanel mainPanel;

	// Tabs definition
	private JTabbedPane tab;

	private ABSResourceBundle res;

	private InvoiceJobsTable tabInvoiceJobTable;
	private InvoiceJobScheduleTable tabInvoiceJobScheduleTable;

	// Controls and panels inside Tab Scheduler
	private ABSGridBagPanel tabInvoiceJobSchedulePanel;
	private JLabel lblFromProcessingDate;
	private JABSDateField dfFromProcessingDate;
	private JCheckBox cbShowScheduledJobsOnly;

	protected void initialize() {
		res = ABSResourceBundle.getBundle("InvoiceJob_Res");
		mainPanel = new ABSGridBagPanel();

		// Tab definition
		tab = new JTabbedPane();

		// tabInvoiceJobTable
		tabInvoiceJobTable = new InvoiceJobsTable(this);

		// tabInvoiceJobScheduleTable
		tabInvoiceJobScheduleTable = new InvoiceJobScheduleTable(this);
		// - From processing date
		tabInvoiceJobSchedulePanel = new ABSGridBagPanel();
		lblFromProcessingDate = new JLabel(res.getString("lblFromProcessingDate"));
		dfFromProcessingDate = new JABSDateField();
		// The date starts empty; this runs before the listener is added, so it triggers no
		// populate.
		dfFromProcessingDate.setDate(null);
		dfFromProcessingDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e) {
				// An empty date is passed as null explicitly instead of being read through
				// getSQLDate.
				if(dfFromProcessingDate.getDate() != null)
					tabInvoiceJobScheduleTable.populate(dfFromProcessingDate.getSQLDate(), cbShowScheduledJobsOnly.isSelected());
				else
					tabInvoiceJobScheduleTable.populate(null, cbShowScheduledJobsOnly.isSelected());
			}
		});
		
		cbShowScheduledJobsOnly = new JCheckBox(res.getString("cbShowScheduledJobsOnly"));
		// The box starts ticked. The date listener above refers to this field, which is safe
		// because that listener fires only on later date changes.
		cbShowScheduledJobsOnly.setSelected(true);
		cbShowScheduledJobsOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Re-queries with the current date and the new box state.
				tabInvoiceJobScheduleTable.populate(dfFromProcessingDate.getSQLDate(), cbShowScheduledJobsOnly.isSelected());
			}
		});
		
		int line = 1;
		
		JPanel tabInvoiceJobSchedulePanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tabInvoiceJobSchedulePanel1.add(lblFromProcessingDate);
		tabInvoiceJobSchedulePanel1.add(dfFromProcessingDate);
		tabInvoiceJobSchedulePanel1.add(cbShowScheduledJobsOnly);
		
		line++;
		
		// The filter bar sits at the top and the schedule table fills the rest.
		JPanel tabInvoiceJobSchedulePanel2 = new JPanel(new BorderLayout());
		tabInvoiceJobSchedulePanel2.add(tabInvoiceJobSchedulePanel1,BorderLayout.NORTH);
		tabInvoiceJobSchedulePanel2.add(tabInvoiceJobScheduleTable,BorderLayout.CENTER);
		
		// The jobs tab is added first, so it is the one shown when the form opens.
		tab.add(res.getString("tabInvoiceJobs"), tabInvoiceJobTable);
		tab.add(res.getString("tabScheduler"), tabInvoiceJobSchedulePanel2);

		// Defines the panel
		setLayout(new BorderLayout());
		add(tab, BorderLayout.CENTER);
	}

	protected void jbInit() {
		initialize();
	}

	protected void mapObjectToScreen(PersistentObject po) {

	}

	protected void mapScreenToObject(PersistentObject po) {

	}

	public PersistentObject load(long oID) throws Exception {
		return null;
	}

	public void store() throws Exception {

	}

	public void create() throws Exception {

	}

	public void remove() throws Exception {

	}

	public JInvoiceJobScheduler() {
		// Without a data-entry form no parent presentation object is set.
		super(null);
	}

	public JInvoiceJobScheduler(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		// The same data-entry form is also registered as this form's parent presentation object.
		super.setParentPresentationObject(dataEntryFormIC);
	}

}
