/*
 * Swing form for counting a customer's inventory against recent bag-tag dates. Once both a count
 * date and a customer are chosen, it asks the app server's stock counting manager for up to six
 * dates for that customer. It then relabels and enables six checkboxes, renames table columns 13
 * to 18, and loads the count rows into CustomerInventoryCountTable. currDate and currCustomer
 * remember the last loaded selection, so repeated events for the same date or customer do not
 * reload. jbInit must run before anything else, because it loads the resource bundle that
 * initialize and the error dialogs read.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Two handlers start a reload: a count date change and a customer selection. Both feed configure,
 * which fills the checkboxes, the column headers and the table rows in that order.
 */
public class JCustomerInventoryCount extends JABSPresentationObject {
	
	/**
	 * Loaded once in jbInit before initialize runs. Every label text and the error dialog message
	 * come from it.
	 */
	private ABSResourceBundle res;
	
	/** Labels */
	protected JLabel lblCountDate;
	protected JLabel lblCustomer;
	
	/** Fields */
	protected JABSDateField dfCountDate;
	/**
	 * Linked to dfCountDate through setRedisplayFor. mapObjectToScreen also sets it directly from
	 * currDate.
	 */
	protected JABSRedisplayDate txtRedisplayCountDate;
	protected JABSCustomerSearchField srfCustomer;
	protected JABSFaddingLabel titleDelivery;
	protected JABSFaddingLabel titlePickUp;
	protected JABSCheckBox cbDelivery;
	protected JABSCheckBox cbPickUp1;
	protected JABSCheckBox cbPickUp2;
	protected JABSCheckBox cbPickUp3;
	protected JABSCheckBox cbPickUp4;
	protected JABSCheckBox cbPickUp5;
	
	/** TABLE */
	protected CustomerInventoryCountTable table;
	/**
	 * Index 0 is the delivery date and indexes 1 to 5 are pick-up dates; this order drives both
	 * the checkboxes and columns 13 to 18.
	 */
	protected ArrayList<Date> deliveryDates;
	/**
	 * Last count date for which data were loaded; it starts as today. The date handler compares
	 * against it to skip a reload when the same date is picked again.
	 */
	Date currDate;
	/**
	 * Customer of the last load; it stays null until the first customer selection passes the
	 * checks in actionCustomerSelected.
	 */
	Customer currCustomer;
	/**
	 * Six 0/1 flags in checkbox order, copied from the first saved count row that populateTable
	 * finds.
	 */
	ArrayList<Integer> checkedDates;
	
	/**
	 * Written only through setDataChecked, which actionCheckBox calls with true.
	 */
	public boolean cbChecked;
	
	@Override
	protected void jbInit() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("CustomerInventoryCount_Res");
		}
		initialize();
		fillTableColumnsHeaders(new ArrayList());
	}
	
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// Only the redisplay date is refreshed; the passed object is not read.
		if(currDate != null){
			txtRedisplayCountDate.setDate(currDate);
		}
	}
	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}
	
	
	@Override
	public PersistentObject load(long oID) throws Exception {
		// Returns null for any oID, because the screen's data come from the date and customer
		// selection instead.
		return null;
	}
	
	
	protected void initialize(){
		lblCountDate = new JLabel();
		lblCountDate.setText(res.getString("lblCountDate"));

		// clearField is overridden with an empty body, so a clear request leaves the chosen count
		// date in place.
		dfCountDate = new JABSDateField() {
			@Override
			public void clearField() {
			}
		};
		currDate = new Date(System.currentTimeMillis());
		dfCountDate.setDate(currDate);
		// Fires on any property change of the field. The null check stops a reload while no valid
		// date is entered.
		dfCountDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (dfCountDate.getSQLDate() != null) {
					actionCountDateSelected();
				}
			}
		});

		txtRedisplayCountDate = new JABSRedisplayDate();
		txtRedisplayCountDate.setPreferredSize(new Dimension(120, 19));
		txtRedisplayCountDate.setRedisplayFor(dfCountDate);
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.setFilterForActive(false);
		// The customer field is marked as required.
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		srfCustomer.setResetAfterCalendarClose(false);
		srfCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only these three action commands trigger a load; other commands from the search
				// field are ignored.
				if (e.getActionCommand() == "enterPressed"
						|| e.getActionCommand() == "focusLost"
						|| e.getActionCommand() == "returnToField") {

					actionCustomerSelected();
				}
			}
		});
		
		
		titleDelivery = new JABSFaddingLabel();
		titleDelivery.setText(res.getString("titleDelivery"));

		titlePickUp = new JABSFaddingLabel();
		titlePickUp.setText(res.getString("titlePickUp"));
		
		// Before any customer is chosen, the labels are offsets from the count date D. Delivery
		// and PickUp1 both show D, PickUp2 shows D-1, and so on down to PickUp5 at D-4.
		Date initialDate = dfCountDate.getSQLDate();
		
		cbDelivery = new JABSCheckBox() ;
		cbDelivery.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", initialDate));
		cbDelivery.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCheckBox();
			}
		});
		
		cbPickUp1 = new JABSCheckBox() ;
		cbPickUp1.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", initialDate));
		cbPickUp1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCheckBox();
			}
		});
		
		cbPickUp2 = new JABSCheckBox() ;
		cbPickUp2.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", ABSUtil.getDatePlusDays(initialDate, -1)));
		cbPickUp2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCheckBox();
			}
		});
		
		cbPickUp3 = new JABSCheckBox() ;
		cbPickUp3.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", ABSUtil.getDatePlusDays(initialDate, -2)));
		cbPickUp3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCheckBox();
			}
		});
		
		cbPickUp4 = new JABSCheckBox() ;
		cbPickUp4.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", ABSUtil.getDatePlusDays(initialDate, -3)));
		cbPickUp4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCheckBox();
			}
		});
		
		cbPickUp5 = new JABSCheckBox() ;
		cbPickUp5.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", ABSUtil.getDatePlusDays(initialDate, -4)));
		cbPickUp5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionCheckBox();
			}
		});
		
		// The table receives this form, and it starts with no rows.
		table = new CustomerInventoryCountTable(this);
		table.populate(new ArrayList());
				
		// The header grid holds the date fields, the customer field, both section titles and the
		// checkboxes; the five pick-up boxes share one nested panel. The table fills the centre
		// below it.
		ABSGridBagPanel row1 = new ABSGridBagPanel();
		row1.addComponent(lblCountDate, 1, 1);
		ABSGridBagPanel col1 = new ABSGridBagPanel();
		col1.addComponent(dfCountDate, 1, 1, 1, 1);
		col1.addFilledComponent(txtRedisplayCountDate, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		row1.addFilledComponent(col1, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		row1.addComponent(lblCustomer, 2, 1);
		row1.addFilledComponent(srfCustomer, 2, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		row1.addFilledComponent(titleDelivery, 3, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		row1.addFilledComponent(titlePickUp, 3, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		row1.addComponent(cbDelivery, 4, 1, 1, 1);
		ABSGridBagPanel col5 = new ABSGridBagPanel();
		col5.addComponent(cbPickUp1, 1, 1, 1, 1);
		col5.addComponent(cbPickUp2, 1, 2, 1, 1);
		col5.addComponent(cbPickUp3, 1, 3, 1, 1);
		col5.addComponent(cbPickUp4, 1, 4, 1, 1);
		col5.addComponent(cbPickUp5, 1, 5, 1, 1);
		row1.addFilledComponent(col5, 4, 2, 1, 1, GridBagConstraints.HORIZONTAL);
		JPanel panelMainT = new JPanel(new BorderLayout());
		panelMainT.add(table,BorderLayout.CENTER);
		JPanel panelMain = new JPanel(new BorderLayout());
		panelMain.add(row1,BorderLayout.NORTH);
		panelMain.add(panelMainT,BorderLayout.CENTER);
		this.setLayout(new BorderLayout());
		this.add(panelMain);
						
		// Headers are reset here and again by jbInit right after initialize; both calls write the
		// same placeholders.
		fillTableColumnsHeaders(new ArrayList());
	}
	
	/**
	 * Passes the model its own current data array through setDataArray, so whatever the model does
	 * on new data runs again with the current checkbox states. It then sets cbChecked.
	 */
	public void actionCheckBox(){
		table.getTableModel().setDataArray(table.getTableModel().getDataArray());
		setDataChecked(true);
	}
	
	/**
	 * Runs only when a customer is already selected; it reloads only when the new date differs
	 * from currDate. It updates currDate but leaves currCustomer untouched.
	 */
	public void actionCountDateSelected() {
		if (dfCountDate.getSQLDate() != null) {
			srfCustomer.setFilterForActiveOnSpecificDate(dfCountDate
					.getSQLDate());
			if (dfCountDate.getSQLDate() != null
					&& srfCustomer.getSelectedCustomer() != null) {
				if (ABSUtil.compareSQLDates(currDate, dfCountDate.getSQLDate()) == 0) {
					return;
				}
				// Pending save and process flags are cleared first; populateTable sets them again
				// from the loaded rows.
				table.setSomethingToSave(false);
				table.setSomethingToProcess(false);
				currDate = dfCountDate.getSQLDate();
				try {
					// If the server call below throws, configure receives this empty list, so
					// every checkbox and header falls back to its "no delivery" or "no pick up"
					// state.
					deliveryDates = new ArrayList<Date>();
					deliveryDates = ABSUtil.fromLongListToDateList(ProxyAppServer.getInstance().getStockCountingMgr().getLast6BagTagsDatesForCustomer(srfCustomer.getSelectedCustomer().getID(), ABSUtil.fromDateToLong(dfCountDate.getSQLDate())));
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
				}
				configure(deliveryDates);
				actionCheckBox();
			}
		}
	}
	
	/**
	 * Checkboxes are filled first, then the column count is set from the number of dates. After
	 * that the headers are renamed and the rows are fetched for the same dates.
	 */
	public void configure(ArrayList<Date> deliveryDates){
		fillCountDateValues(deliveryDates);
		table.refreshColumns(deliveryDates.size());
		fillTableColumnsHeaders(deliveryDates);
		populateTable(deliveryDates);
	}
	
	/**
	 * Columns 13 to 18 map to list indexes 0 to 5; placeholders are written first and then
	 * overwritten where a date exists. For example, with two dates, column 13 reads "Delivery
	 * date" plus the first date, column 14 shows the second date, and columns 15 to 18 stay "No
	 * pick up".
	 */
	public void fillTableColumnsHeaders(ArrayList deliveryDates){
		        
		        table.getTable().setColumnHeaderText(13, "No delivery");
		        table.getTable().setColumnHeaderText(14, "No pick up");
		        table.getTable().setColumnHeaderText(15, "No pick up");
		        table.getTable().setColumnHeaderText(16, "No pick up");
		        table.getTable().setColumnHeaderText(17, "No pick up");
		        table.getTable().setColumnHeaderText(18, "No pick up");
		        
				if (deliveryDates != null && deliveryDates.size() > 0) {
			        table.getTable().setColumnHeaderText(13, "Delivery date "+ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", (Date)deliveryDates.get(0)));
				} else {
					table.getTable().setColumnHeaderText(13, "No delivery");
				}
				if (deliveryDates != null && deliveryDates.size() > 1) {
			        table.getTable().setColumnHeaderText(14, ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", (Date)deliveryDates.get(1)));
				} else {
					table.getTable().setColumnHeaderText(14, "No pick up");
				}
				if (deliveryDates != null && deliveryDates.size() > 2) {
			        table.getTable().setColumnHeaderText(15, ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", (Date)deliveryDates.get(2)));
				} else {
					table.getTable().setColumnHeaderText(15, "No pick up");
				}
				if (deliveryDates != null && deliveryDates.size() > 3) {
			        table.getTable().setColumnHeaderText(16, ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", (Date)deliveryDates.get(3)));
				} else {
					table.getTable().setColumnHeaderText(16, "No pick up");
				}
				if (deliveryDates != null && deliveryDates.size() > 4) {
			        table.getTable().setColumnHeaderText(17, ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", (Date)deliveryDates.get(4)));
				} else {
					table.getTable().setColumnHeaderText(17, "No pick up");
				}
				if (deliveryDates != null && deliveryDates.size() > 5) {
			        table.getTable().setColumnHeaderText(18, ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", (Date)deliveryDates.get(5)));
				} else {
					table.getTable().setColumnHeaderText(18, "No pick up");
				}

		        // Repainting the header makes the renamed columns show at once.
		        table.getTable().getTableHeader().repaint();

	}
	
	/**
	 * Returns six Integer flags, 1 for selected and 0 otherwise, in the order delivery then
	 * pick-ups 1 to 5. populateTable reads checkedDates back in this same order.
	 */
	public ArrayList getCheckedDates(){
		ArrayList ret = new ArrayList();
		ret.add(cbDelivery.isSelected() ? 1 : 0);
		ret.add(cbPickUp1.isSelected() ? 1 : 0);
		ret.add(cbPickUp2.isSelected() ? 1 : 0);
		ret.add(cbPickUp3.isSelected() ? 1 : 0);
		ret.add(cbPickUp4.isSelected() ? 1 : 0);
		ret.add(cbPickUp5.isSelected() ? 1 : 0);
		return ret;
	}
	
	public void populateTable(ArrayList<Date> deliveryDates) {
		try {

			ArrayList cicList = ProxyAppServer.getInstance().getStockCountingMgr().getCustomerInventoryCountForDates(deliveryDates, srfCustomer.getSelectedCustomer().getID(), ABSUtil.fromDateToLong(dfCountDate.getSQLDate()), null);
			Iterator it = cicList.iterator();
			boolean process = false;
			boolean save = false;
			checkedDates = new ArrayList();
			while(it.hasNext()){
				CustomerInventoryCount cic = (CustomerInventoryCount)it.next();
				// A single row with action other than 1 that is not processed is enough to mark
				// the table as having something to process.
				if(cic.getAction() != 1 && !cic.isProcessed()){
					process = true;
				}
				// A row without a product list, or with a non-positive list ID, marks the table as
				// having something to save.
				if(cic.getProductListPerDistributionPoint() == null || cic.getProductListPerDistributionPoint().getID() <= 0){
					save = true;
				}
				// Only the first row with a positive ID supplies the checkbox flags; once the list
				// is non-empty, later rows are ignored.
				if(cic.getID() > 0 && checkedDates.size() == 0){
					checkedDates = cic.getCheckedDates();
				}
			}
			table.setSomethingToProcess(process);
			table.setSomethingToSave(save);
			table.populate(cicList);		
			// When no saved row supplied flags, the selections made by fillCountDateValues stay in
			// place. Otherwise all six entries overwrite them.
			if(checkedDates.size() > 0){
				cbDelivery.setSelected(checkedDates.get(0) == 1);
				cbPickUp1.setSelected(checkedDates.get(1) == 1);
				cbPickUp2.setSelected(checkedDates.get(2) == 1);
				cbPickUp3.setSelected(checkedDates.get(3) == 1);
				cbPickUp4.setSelected(checkedDates.get(4) == 1);
				cbPickUp5.setSelected(checkedDates.get(5) == 1);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		}
	}

	/**
	 * Every checkbox is first reset to unchecked, disabled and labelled "no delivery" or "no pick
	 * up". Then only the boxes that have a matching date are relabelled and enabled.
	 */
	public void fillCountDateValues(ArrayList deliveryDates) {

			        cbDelivery.setSelected(false);
			        cbPickUp1.setSelected(false);
			        cbPickUp2.setSelected(false);
			        cbPickUp3.setSelected(false);
			        cbPickUp4.setSelected(false);
			        cbPickUp5.setSelected(false);

			        cbDelivery.setText(res.getString("cbNoDelivery"));
			        cbPickUp1.setText(res.getString("cbNoPickUp"));
			        cbPickUp2.setText(res.getString("cbNoPickUp"));
			        cbPickUp3.setText(res.getString("cbNoPickUp"));
			        cbPickUp4.setText(res.getString("cbNoPickUp"));
			        cbPickUp5.setText(res.getString("cbNoPickUp"));
			        
			        cbDelivery.setEnabled(false);
			        cbPickUp1.setEnabled(false);
			        cbPickUp2.setEnabled(false);
			        cbPickUp3.setEnabled(false);
			        cbPickUp4.setEnabled(false);
			        cbPickUp5.setEnabled(false);
			        
				// With no dates, the method returns here, so the setSomethingChanged call at the
				// end is skipped.
				if (deliveryDates == null || deliveryDates.size() == 0){
					return;
				}
					Date date = null;
					if (deliveryDates.size() > 0) {
						date = (Date)deliveryDates.get(0);
				        // Delivery is pre-selected only when its date is strictly before the count
				        // date. A delivery on the count date itself stays unchecked, and pick-up
				        // boxes always start unchecked.
				        cbDelivery.setSelected(ABSUtil.compareSQLDates(date, dfCountDate.getSQLDate()) < 0);
				        cbDelivery.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", date));
				        cbDelivery.setEnabled(true);
					} 
					
					if (deliveryDates.size() > 1) {
						date = (Date)deliveryDates.get(1);
				        cbPickUp1.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", date));
				        cbPickUp1.setEnabled(true);
					}
					
					if (deliveryDates.size() > 2) {
						date = (Date)deliveryDates.get(2);
				        cbPickUp2.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", date));
				        cbPickUp2.setEnabled(true);
					}
					if (deliveryDates.size() > 3) {
						date = (Date)deliveryDates.get(3);
				        cbPickUp3.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", date));
				        cbPickUp3.setEnabled(true);
					}

					if (deliveryDates.size() > 4) {
						date = (Date)deliveryDates.get(4);
				        cbPickUp4.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", date));
				        cbPickUp4.setEnabled(true);
					}
					
					if (deliveryDates.size() > 5) {
						date = (Date)deliveryDates.get(5);
				        cbPickUp5.setText(ABSUtil.getABSDateFormatted(Locale.getDefault(), "dd-MM-yyyy", date));
				        cbPickUp5.setEnabled(true);
					}

				        // Marks the form unchanged, because every update above was made by the
				        // program rather than the user.
				        setSomethingChanged(false);
	}
	
	/**
	 * Reloads only when the selected customer's ID differs from currCustomer. Unlike the date
	 * handler, it also sets currDate to the field's date, so a later pick of the same date does
	 * not reload.
	 */
	protected void actionCustomerSelected(){		
		if (dfCountDate.getSQLDate() != null) {
			srfCustomer.setFilterForActiveOnSpecificDate(dfCountDate
					.getSQLDate());
		}
		if (dfCountDate.getSQLDate() != null
				&& srfCustomer.getSelectedCustomer() != null) {
			
			if(currCustomer != null && currCustomer.getID() == srfCustomer.getSelectedCustomer().getID()){
				return;
			}
			
			currDate = dfCountDate.getSQLDate();
			table.setSomethingToSave(false);
			table.setSomethingToProcess(false);
			currCustomer = srfCustomer.getSelectedCustomer(); 
			try {
				deliveryDates = new ArrayList<Date>();
				deliveryDates = ABSUtil.fromLongListToDateList(ProxyAppServer.getInstance().getStockCountingMgr().getLast6BagTagsDatesForCustomer(srfCustomer.getSelectedCustomer().getID(), ABSUtil.fromDateToLong(dfCountDate.getSQLDate())));
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
			}
			configure(deliveryDates);
			actionCheckBox();
			
		}
	}
	
	@Override
	public boolean isSomethingChanged(){
		// Whether the form has changes is decided by the table alone; the checkbox states are not
		// consulted here.
		return table.isSomethingChanged();
	}

	public void setDataChecked(boolean cbChecked) {
		this.cbChecked = cbChecked;
	}
}
