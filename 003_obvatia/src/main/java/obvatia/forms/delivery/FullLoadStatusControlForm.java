/*
 * Lets the user pick a driving-date range and shows full-load status in three tabs: routes,
 * products and product groups. A date change checks the range, reloads the visible tab and flags
 * the other tabs, and each flagged tab is loaded when the user next selects it. mapObjectToScreen
 * flags all tabs, loads the visible one and starts a refresh of the visible tab every 5 minutes.
 * Removing the panel from its window stops that timer, and adding it back restarts it. Each tab
 * table reads the date fields through the shared presentation.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FullLoadStatusControlForm extends JDataEntryPanel {

	private FullLoadStatusControlPresentation presentation;
	private ABSResourceBundle res = ABSResourceBundle.getBundle("FullLoadRequirementScan_Res");

	public FullLoadStatusControlForm(Frame f) {
		// Access type 0 is used when none is given.
		this(0, f);
	}

	public FullLoadStatusControlForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		setTitle(res.getString("titleStatusControl"));
		// presentation is only assigned in createPresentationObject, so that method must have run
		// before this line.
		presentation.txtFromDrivingDate.setDefaultDate();
	}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new FullLoadStatusControlPresentation();
		presentation.setParentPresentationObject(this);
		
		// Pressing Enter in the from-date field goes to actionEnterPressed, which does nothing
		// here.
		presentation.txtFromDrivingDate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionEnterPressed();
			}
		});
		return presentation;
	}

	protected void actionEnterPressed() {

	}

	/**
	 * The null checks let this run before the presentation or its date field exists.
	 */
	public void enableKeyFields() {
		if (presentation != null && presentation.txtFromDrivingDate != null)
			presentation.txtFromDrivingDate.setEnabled(true);
	}

	public void firstKeyFieldGetFocus() {
	}

	public void firstModifiableFieldGetFocus() {
	}

	protected class FullLoadStatusControlPresentation extends JABSPresentationObject {

		private ABSResourceBundle res;
		protected JLabel lblFromDrivingDate;
		protected JABSDateField txtFromDrivingDate;
		protected JLabel lblToDrivingDate;
		protected JABSDateField txtToDrivingDate;
		/**
		 * These indices must match the order the tabs are added in initialize, because
		 * markOtherTabsStale and dateChanged compare them with the selected tab index.
		 */
		protected static final int idxRouteTable = 0;
		protected static final int idxProductTable = 1;
		protected static final int idxProductGroupTable = 2;
		protected JTabbedPane mainPanel;
		protected FullLoadRouteTable routeTable;
		protected FullLoadProductTable productTable;
		protected FullLoadProductGroupTable productGroupTable;
		// one flag per tab: the tab must be reloaded when it is next selected
		protected boolean[] mustPopulate = new boolean[3];
		private ScheduledExecutorService executorService;
		private boolean refreshSuspended;

		public FullLoadStatusControlPresentation() {
			setCurrentObject(null);
		}

		protected void initialize() {
			res = ABSResourceBundle.getBundle("FullLoadRequirementScan_Res");
			lblFromDrivingDate = new JLabel();
			lblFromDrivingDate.setText(res.getString("lblFromDrivingDate"));
			
			txtFromDrivingDate = new JABSDateField();
			lblFromDrivingDate.setLabelFor(txtFromDrivingDate);

			lblToDrivingDate = new JLabel();
			lblToDrivingDate.setText(res.getString("lblToDrivingDate"));
		
			txtToDrivingDate = new JABSDateField();
			lblToDrivingDate.setLabelFor(txtToDrivingDate);

			routeTable = new FullLoadRouteTable(this);
			productTable = new FullLoadProductTable(this);
			productGroupTable = new FullLoadProductGroupTable(this);
			mainPanel = new JTabbedPane();
			mainPanel.addTab(res.getString("titleTab1"), routeTable);
			mainPanel.addTab(res.getString("titleTab2"), productTable);
			mainPanel.addTab(res.getString("titleTab3"), productGroupTable);
			
			ChangeListener changeListener = new ChangeListener() {
			      public void stateChanged(ChangeEvent e) {
			        // Each branch loads a tab only if it is flagged stale. The product and
			        // product-group branches also clear their flag, but the route branch leaves
			        // its flag set.
			        Component comp =((JTabbedPane) e.getSource()).getSelectedComponent();
			        if (comp instanceof FullLoadRouteTable) {
			        	if (mustPopulate[idxRouteTable])
							routeTable.populate();
			        } else if (comp instanceof FullLoadProductTable) {
			        	if (mustPopulate[idxProductTable]) {
							productTable.populate();
							mustPopulate[idxProductTable] = false;
			        	}
			        } else if (comp instanceof FullLoadProductGroupTable) {
			        	if (mustPopulate[idxProductGroupTable]) {
			        		productGroupTable.populate();
							mustPopulate[idxProductGroupTable] = false;
			        	}
			        }
			        // Resets the cursor once the tab switch and any reload are done.
			        getRootPane().setCursor(Cursor.getDefaultCursor());
			      }
			};
			mainPanel.addChangeListener(changeListener);
		}

		protected void jbInit() {
			initialize();
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JPanel northPanel = new JPanel();
			northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			northPanel.add(lblFromDrivingDate);
			northPanel.add(txtFromDrivingDate);
			northPanel.add(lblToDrivingDate);
			northPanel.add(txtToDrivingDate);
			// One listener serves both date fields and tells them apart by the event source.
			MyDateChangeListener listener = new MyDateChangeListener();
			txtFromDrivingDate.addDateChangeListener(listener);
			txtToDrivingDate.addDateChangeListener(listener);
			panel.add(northPanel, BorderLayout.NORTH);			
			panel.add(mainPanel, BorderLayout.CENTER);
			this.setLayout(new BorderLayout());
			this.add(panel, BorderLayout.CENTER);
		}

		protected void mapObjectToScreen(PersistentObject po) {
			// Nothing is loaded while the from date is empty.
			if (txtFromDrivingDate.getSQLDate() == null)
				return;
			
			// Every tab is flagged first, then the visible one is loaded and unflagged, so the
			// hidden tabs reload with the new data when they are next selected.
			for (int i = 0; i < mustPopulate.length; i++) {
				mustPopulate[i] = true;
			}
			
			if (mainPanel.getSelectedComponent() instanceof FullLoadRouteTable) {
				routeTable.populate();
				mustPopulate[idxRouteTable] = false;
			} else if (mainPanel.getSelectedComponent() instanceof FullLoadProductTable) {
				productTable.populate();
				mustPopulate[idxProductTable] = false;
			} else if (mainPanel.getSelectedComponent() instanceof FullLoadProductGroupTable) {
				productGroupTable.populate();
				mustPopulate[idxProductGroupTable] = false;
			}
			// getRootPane may be null while the panel isn't yet in a window.
			if (getRootPane() != null)
				getRootPane().setCursor(Cursor.getDefaultCursor());
			// The executor is created when none is running, and a refresh of the visible tab then
			// runs every 5 minutes. These refreshes are timed on the executor's thread and run on
			// the Swing event thread.
			if (executorService == null) {
				executorService = Executors.newScheduledThreadPool(1);
	            executorService.scheduleAtFixedRate(new RefreshScreenThread(), 5, 5, TimeUnit.MINUTES);
         }
		}

		protected void mapScreenToObject(PersistentObject po) {
		}

		/**
		 * Restarts the refresh only if removeNotify stopped it earlier. The first start comes from
		 * mapObjectToScreen, not from here.
		 */
		public void addNotify() {
			super.addNotify();
			if (refreshSuspended && executorService == null) {
				refreshSuspended = false;
				executorService = Executors.newScheduledThreadPool(1);
				executorService.scheduleAtFixedRate(new RefreshScreenThread(), 5, 5, TimeUnit.MINUTES);
			}
		}

		public void removeNotify() {
			if (executorService != null) {
				// shutdownNow stops the repeating task once the panel leaves its window, and the
				// flag records that it must be restarted on re-adding.
				executorService.shutdownNow();
				executorService = null;
				refreshSuspended = true;
			}
			super.removeNotify();
		}

		public PersistentObject load(long oID) {
			return null;
		}

		public void store() {
		}

		public void create() {
		}

		public void remove() {
		}
		
		private class MyDateChangeListener implements DateChangeListener {

			/**
			 * Flags every tab except the selected one. For example, with tab 1 selected the flags
			 * become true, false, true.
			 */
			private void markOtherTabsStale() {
				for (int i = 0; i < mustPopulate.length; i++) {
					mustPopulate[i] = i != mainPanel.getSelectedIndex();
				}
			}

			public void dateChanged(DateChangeEvent e) {
				if (e.getSource() == txtFromDrivingDate && txtFromDrivingDate.getSQLDate() != null) {
					// A new from date is also copied into the to date, so the range starts as a
					// single day.
					txtToDrivingDate.setDate(txtFromDrivingDate.getSQLDate());
					markOtherTabsStale();
					if (mainPanel.getSelectedIndex() == idxRouteTable)
						routeTable.populate();
					else if (mainPanel.getSelectedIndex() == idxProductTable)
						productTable.populate();
					else if (mainPanel.getSelectedIndex() == idxProductGroupTable)
						productGroupTable.populate();
				} else if (e.getSource() == txtToDrivingDate) {
					// A range for which getDaysBetween reports more than 7 is rejected: an error
					// is shown and the to date is reset to the from date. A result of 7 is
					// accepted.
					if (ABSUtil.getDaysBetween(txtFromDrivingDate.getSQLDate(), txtToDrivingDate.getSQLDate()) > 7) {
						JOptionPane.showMessageDialog(FullLoadStatusControlForm.this, res.getString("msgWrongDayInterval"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						txtToDrivingDate.setDate(txtFromDrivingDate.getSQLDate());
					} else {
						markOtherTabsStale();
						if (mainPanel.getSelectedIndex() == idxRouteTable)
							routeTable.populate();
						else if (mainPanel.getSelectedIndex() == idxProductTable)
							productTable.populate();
						else if (mainPanel.getSelectedIndex() == idxProductGroupTable)
							productGroupTable.populate();						
					}
				}				
			}
		}
		
		/**
		 * Runs on the executor's thread and only queues the reload, because the tables are Swing
		 * components and must be changed on the event thread.
		 */
		private class RefreshScreenThread implements Runnable {

			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (mainPanel.getSelectedComponent() instanceof FullLoadRouteTable) {
							routeTable.populate();
						} else if (mainPanel.getSelectedComponent() instanceof FullLoadProductTable) {
							// The product and product-group tables are reloaded with their current
							// selection criteria, while the route table uses plain populate. The
							// mustPopulate flags are not changed.
							productTable.populate(productTable.getCurrentSelectionCriteria());
						} else if (mainPanel.getSelectedComponent() instanceof FullLoadProductGroupTable) {
							productGroupTable.populate(productGroupTable.getCurrentSelectionCriteria());
						}
					}
				});
			}
		}
	}


}
