/*
 * Shows scans grouped by route for one chosen date at the current plant, and two radio buttons
 * switch between pickup and delivery routes. createHeaderPanel builds the date field and radio
 * group and adds a focus listener to the table. Each time the table gains focus, populate reloads
 * the grid, but only once a date is set. getCollection turns the date and the radio choice into
 * selection conditions and asks the delivery manager for the rows; failures go to ExceptionHandler
 * and yield null. No delete or data entry is offered: deleteRecord does nothing and
 * createDataEntryDialog returns null.
 */
package obvatia.forms.delivery;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ScansByRouteTable extends JABSTablePanel{
	
	private ABSResourceBundle res;
	/**
	 * The two option constants serve as array positions and as radio values in SelectScanByRoute,
	 * so they must stay within 0 to NO_OF_SELECTIONS-1.
	 */
	protected static final int NO_OF_SELECTIONS = 2;
	protected static final int PICKUPROUTE = 0;
	protected static final int DELIVERYROUTE = 1;
		
	private JLabel lblDate;
	private JABSDateField dfDate;

	private ABSRBBtnGroup rbSelection;
	private JABSFaddingLabel lblRoute;
	
	public ScansByRouteTable(Frame f)
	{
		super(true, 112, false, true, false);
		setTitle(res.getString("ScanByRoute_Text"));
	}

	@Override
	protected void createHeaderPanel(){
		// The bundle is loaded here, and SelectScanByRoute also loads it if res is still null, so
		// the radio texts resolve whichever of the two runs first.
		res = ABSResourceBundle.getBundle("ScanByRoute_Res");
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));
		dfDate = new JABSDateField(); 
        getTable().addFocusListener(new FocusListener(){
        	@Override
        	public void focusGained(FocusEvent e){
        		populate();
        	}
        	@Override
			public void focusLost(FocusEvent e){
							
			}
        });
		
		lblDate.setLabelFor(dfDate);
		
		rbSelection = new SelectScanByRoute().createABSRBBtnGroup();
		// The delivery route is the default choice.
		rbSelection.setSelectedValue(DELIVERYROUTE);
		
		lblRoute = new JABSFaddingLabel();
		lblRoute.setText(res.getString("lblRoute_Text"));
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		headerPanel = new JPanel(new BorderLayout());
		// The header sits in grid row 1, with the date label, date field and the two radio buttons
		// at columns 1, 3, 5 and 7.
		gridBagPanel.addComponent(lblDate,1,1);
		gridBagPanel.addComponent(dfDate,1,3);
		gridBagPanel.addComponent(rbSelection.getRBButton(PICKUPROUTE),1,5);
		gridBagPanel.addComponent(rbSelection.getRBButton(DELIVERYROUTE),1,7);
		headerPanel.add(gridBagPanel, BorderLayout.WEST);
	}
	
	public void deleteRecord(long id) throws Exception{
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
		
	}
	

	protected IABSTableModel initTableModel() 
	{
		return new ScanByRouteTableModel();
	}

	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 60));
		tcm.addColumn(new TableColumn(2, 60));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		

		return tcm;
	}

	public Collection getCollection(SelectionCriteria sc) {
		ArrayList data = null;
		
		if (sc == null)
			sc = new SelectionCriteria();

		sc.addCondition("PLANT", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 9);
		// DRIVINGDAY is derived from the same date field through ABSUtil.getABSDayOfWeek, so the
		// day condition and the date condition always describe the same day.
		sc.addCondition("DRIVINGDAY", 1, ABSUtil.getABSDayOfWeek(dfDate.getSQLDate()), 9);
		sc.addCondition("date", 1, dfDate.getSQLDate(), 9);
		// The pickup choice filters on the last incoming route, and any other value filters on the
		// planned outgoing route. Both conditions are added with a null value.
		if (rbSelection.getSelectedValue() == PICKUPROUTE)
			sc.addCondition("selectionOnLastInRoute", 1, null, 9);
		else
			sc.addCondition("selectionOnPlannedOutRoute", 1, null, 9);
		// Exceptions are reported and swallowed, so callers receive null instead of a thrown
		// error.
		try {
			data = ProxyAppServer.getInstance().getDeliveryMgr().getAllScansByRoute(sc);
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return data;
	}

	public void populate(){
		// Nothing is loaded until a date is chosen, and the grid keeps whatever rows it already
		// shows.
		if (dfDate.getSQLDate() == null)
			return;
 		populate(null);
	}
	
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The print header is one row showing the selected date.
		header.add(new ABSPrintGridHeaderRow(res.getString("Show_date"),String.valueOf(dfDate.getDate())));
		return header;
	}
	
	public class SelectScanByRoute extends ABSRBBtnGroupModel{
		/**
		 * Fills the two-option model, loading the bundle here if the header panel has not loaded
		 * it yet.
		 */
		public SelectScanByRoute(){
			if (res == null)
				res = ABSResourceBundle.getBundle("ScanByRoute_Res");
			optionValues = new int[NO_OF_SELECTIONS];
			optionText = new String[NO_OF_SELECTIONS];
			optionValues[PICKUPROUTE] = PICKUPROUTE;
			optionText[PICKUPROUTE] = res.getString("PickUpRoute_Text");
			optionValues[DELIVERYROUTE] = DELIVERYROUTE;
			optionText[DELIVERYROUTE] = res.getString("DeliveryRoute_Text");
		}
		
	}
	
}
