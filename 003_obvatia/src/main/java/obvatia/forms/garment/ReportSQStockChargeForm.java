/*
 * A Swing dialog that collects a customer range, a product range, a starting year and week, a
 * number of weeks and display options, checks them and runs the StatusQuoStockCharge report.
 * initializeMainPanel builds and lays out the widgets, then calls fillDefaults. The checkbox
 * listeners switch the range fields on and off. actionOk validates the input and turns it into
 * report bounds, including a week range that may cross into the next year. It then hands copies of
 * all values to a daemon thread, which sets the report parameters and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSQStockChargeForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel. The constructor reads it right after super(f), so that
	 * method must already have run during super(f). It keeps its value only because it has no
	 * field initializer, so adding "= null" here would reset it after the super constructor.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblFromWeek;
	private JABSSpinField dfMinWeek;
	private JLabel lblNoOfWeeks;
	private JABSSpinField dfNoOfWeeks;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JABSCheckBox cbShowProduct;
	private JABSCheckBox cbShowSize;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	/**
	 * Server-side lowest and highest customers, cached by fillDefaults.
	 * setCustomerSelectionEnabled puts them back when the range fields are switched on again.
	 */
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Also used as the key when looking up the stored print configuration in fillDefaults.
	 */
	private static final String reportName = "StatusQuoStockCharge.rpt";
	public ReportSQStockChargeForm(Frame f) throws Exception
	{
		super(f);
		// Looks up a key in res, which must be non-null by now; see the note on res.
		setTitle(res.getString("titleSQStockCharge"));
	}
	
	/**
	 * Must run after every widget exists, which is why initializeMainPanel calls it last.
	 */
	private void fillDefaults() {
		Date mewDate = new Date(Calendar.getInstance().getTime().getTime());
		// The start date is five weeks before today. With dfNoOfWeeks set to 5 below, the default
		// range covers the five weeks ending with the current one.
		Date minDate = ABSUtil.getDatePlusWeeks(mewDate, -5);
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(minDate));
		// Year and week come from the same shifted date. A week early in January can then land in
		// the previous year: week 2 minus five weeks gives a week near the end of the year before,
		// with that earlier year.
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(minDate));
		dfNoOfWeeks.setIntValue(5);
		try {
			// If either server call fails, the handler reports it and the customer fields stay
			// empty. The cached min/max fields can also stay null.
			minCustomer = (Customer) (ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null));
			maxCustomer = (Customer) (ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null));
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(false);
		cbAllProducts.setSelected(true);
		// Matches cbAllProducts being ticked: the product fields start cleared and disabled.
		setProductSelectionEnabled(false);
		cbSelections.setSelected(true);
		
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSQStockCharge", reportName, ABSSettings.getWorkstationSettings());
		// With no stored configuration for this workstation, preview is the default.
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}
	
	private void setProductSelectionEnabled(boolean enabled)
	{
		// Fields are cleared before being disabled, so actionOk never sees a stale product once
		// "All" is ticked. actionOk ignores these fields in that case anyway.
		if(enabled == false)
		{
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
	}
	
	private void setCustomerSelectionEnabled(boolean enabled)
	{
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		// Switching the range back on restores the cached server min/max customers, not whatever
		// the user had picked before.
		if(!enabled)
		{
			srfFromCustomer.setPersistentObject(null);
			srfToCustomer.setPersistentObject(null);
		}
		else
		{
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}
	
	/**
	 * Builds every widget and lays it out in mainPanel, then applies the defaults. Widgets must
	 * exist before fillDefaults and the listeners touch them.
	 */
	public void initializeMainPanel() throws Exception{
		res = ABSResourceBundle.getBundle("ReportSQStockChargeForm_Res");
		lblMainSelection = new JABSFaddingLabel();
	    lblMainSelection.setText(res.getString("lblMainSelection_Text")); // NOI18N
	    lblFromCustomer = new JLabel();
	    lblFromCustomer.setText(res.getString("lblFromCustomer_Text")); // NOI18N	        
	    srfFromCustomer = new JABSCustomerSearchField();
	    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfFromCustomer.setNotNull(true);        
	    
	    lblToCustomer = new JLabel();
	    lblToCustomer.setText(res.getString("to")); 
	    srfToCustomer = new JABSCustomerSearchField();
	    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfToCustomer.setNotNull(true);
	    linkFromToField(srfFromCustomer, srfToCustomer);
	    cbAllCustomers = new JABSCheckBox();
	    cbAllCustomers.setText(res.getString("All"));
	    cbAllCustomers.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Ticking "All" disables and empties the customer range; unticking restores the
				// full min/max range.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
				
			}		
	    });
	    
	    lblFromProduct = new JLabel();
	    lblFromProduct.setText(res.getString("lblFromProduct_Text")); // NOI18N	        
	    srfFromProduct = new JABSProductSearchField();
	    srfFromProduct.setNotNull(true);
	    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD); 
	    lblToProduct = new JLabel();
	    lblToProduct.setText(res.getString("to")); 
	    srfToProduct = new JABSProductSearchField();
	    srfToProduct.setNotNull(true);
	    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    linkFromToField(srfFromProduct, srfToProduct);
	    cbAllProducts = new JABSCheckBox();
	    cbAllProducts.setText(res.getString("All"));
	    cbAllProducts.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
				
			}		
	    });
	    
	    lblYear = new JLabel();
	    lblYear.setText(res.getString("lblYear_Text")); // NOI18N	
	    dfYear = new JABSSpinField();
	    dfYear.setNotNull(true);
	    dfYear.setMinMaxValues(1980, 2099);
	    lblYear.setLabelFor(dfYear);
	    
	    lblFromWeek = new JLabel();
	    lblFromWeek.setText(res.getString("lblFromWeek_Text")); // NOI18N	
	    dfMinWeek = new JABSSpinField();
	    dfMinWeek.setNotNull(true);
	    dfMinWeek.setMinMaxValues(1, 53);
	    lblFromWeek.setLabelFor(dfMinWeek);
	    
	    lblNoOfWeeks = new JLabel();
	    lblNoOfWeeks.setText(res.getString("lblNoOfWeeks_Text")); // NOI18N	
	    dfNoOfWeeks = new JABSSpinField();
	    dfNoOfWeeks.setNotNull(true);
	    // At most five weeks can be chosen; actionOk repeats this 1–5 check.
	    dfNoOfWeeks.setMinMaxValues(1, 5);
	    lblNoOfWeeks.setLabelFor(dfNoOfWeeks);
	    
	    
	    lblMiscellaneousSelection = new JABSFaddingLabel();
	    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text")); // NOI18N
	    
	    cbShowProduct = new JABSCheckBox();
	    cbShowProduct.setText(res.getString("cbShowProduct_Text")); // NOI18N
	    cbShowProduct.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Keeps the rule that size is shown only together with product: clearing product
				// also clears size.
				if(!cbShowProduct.isSelected())
				{
					cbShowSize.setSelected(false);
				}
			}		
	    });
	    
	    cbShowSize = new JABSCheckBox();
	    cbShowSize.setText(res.getString("cbShowSize_Text")); // NOI18N
	    cbShowSize.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
			
					// The other half of the same rule: choosing size forces product on.
					if(cbShowSize.isSelected())
					{
						cbShowProduct.setSelected(true);
					}
			}		
	    });
		    
	    cbSelections = new JABSCheckBox();
	    cbSelections.setText(res.getString("cbSelections_Text")); // NOI18N
	    
	    cbPreview = new JABSCheckBox();
	    cbPreview.setText(res.getString("cbPreview_Text")); // NOI18N
	    
		// The first two numbers give the row and column of each widget. The two section headers
		// span all nine columns and fill horizontally.
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromCustomer, 2, 1);
		mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, 2, 5);
		mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, 2, 9, 1, 1);	
		mainPanel.addComponent(lblFromProduct, 3, 1);
		mainPanel.addComponent(srfFromProduct, 3, 2,3,1);
		mainPanel.addComponent(lblToProduct, 3, 5);
		mainPanel.addComponent(srfToProduct, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, 3, 9, 1, 1);
		mainPanel.addComponent(lblYear, 4 , 1);
		mainPanel.addComponent(dfYear, 4, 2, 1, 1);
		mainPanel.addComponent(lblFromWeek, 5 , 1);
		mainPanel.addComponent(dfMinWeek, 5, 2, 1, 1);
		mainPanel.addComponent(lblNoOfWeeks , 5, 3);
		mainPanel.addComponent(dfNoOfWeeks, 5, 4, 1, 1);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbShowProduct, 7, 1, 2, 1);
		mainPanel.addComponent(cbSelections, 7, 6, 2, 1);
		mainPanel.addComponent(cbShowSize, 8, 1, 2, 1);
		mainPanel.addComponent(cbPreview, 8, 6, 2, 1);

		fillDefaults();
	}
	
	/**
	 * Returns false after showing the first validation error it finds. Returns true once the
	 * report thread has started; report errors after that are handled on the thread and do not
	 * change the result.
	 */
	public boolean actionOk()
	{
		long minCustomerNo;
		long maxCustomerNo;
		if(!cbAllCustomers.isSelected())
		{
			if(srfFromCustomer.getSelectedCustomer()==null) 
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if(srfToCustomer.getSelectedCustomer()==null) 
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			if(minCustomerNo > maxCustomerNo) 
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// With "All" ticked, fixed numeric bounds stand in for the whole customer range
			// instead of the server min/max.
			minCustomerNo=0;
			maxCustomerNo=999999999999L;
		}
		
		String minProduct;
		String maxProduct;
		if(!cbAllProducts.isSelected())
		{
			if(srfFromProduct.getSelectedProduct()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if(srfToProduct.getSelectedProduct()==null) 
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if(minProduct.compareTo(maxProduct) > 0) 
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// With "All" ticked, the product bounds are fixed strings. Codes are compared as
			// strings, as in the compareTo check above.
			minProduct=" ";
			maxProduct="ZZZZZZZZZZZZ";
		}
		

		if(dfYear.getIntValue()==0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Repeats the spin field limits, so a value typed past them is still rejected.
		if(dfYear.getIntValue()<1980 || dfYear.getIntValue()>2099)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYear1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int minyear = dfYear.getIntValue();
		// The upper limit for the start week depends on the chosen year, so this has to be
		// computed before the week check.
		int weeksinyear =  ABSUtil.getWeeksInYear(minyear);
		
		if(dfMinWeek.getIntValue()==0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(dfMinWeek.getIntValue()<1 || dfMinWeek.getIntValue()>weeksinyear)
		{
			// The error text includes the actual week count of the chosen year.
			JOptionPane.showMessageDialog(this, res.getString("msgMinWeek1") + String.valueOf(weeksinyear) + " " + res.getString("KEY"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int minweek = dfMinWeek.getIntValue();
		
		if(dfNoOfWeeks.getIntValue()==0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(dfNoOfWeeks.getIntValue()>5 || dfNoOfWeeks.getIntValue()<1)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int noofweeks = dfNoOfWeeks.getIntValue();
		
		int maxweek;
		int maxyear; 
		// Decides whether the range runs past the last week of the year. Example with 52 weeks:
		// start 50 and 5 weeks gives 50+5-52 = 3 > 1, so the range ends at week 2 of the next year
		// (weeks 50, 51, 52, 1, 2).
		if(minweek + noofweeks -weeksinyear > 1)
		{
			maxweek = minweek + noofweeks - weeksinyear - 1;
			maxyear = minyear + 1;
		}
		else{
			// Start 48 and 5 weeks gives 48+5-52 = 1, so the range ends at week 52 in the same
			// year. The test is "> 1" because a result of exactly 1 still ends on the year's last
			// week.
			maxyear=minyear;
			maxweek = minweek + noofweeks - 1;
		}
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		boolean showProduct = cbShowProduct.isSelected();
		boolean showSize = cbShowSize.isSelected();
		String languageCode;
		Language language=null;
		// The current user language is used only when it translates descriptions; otherwise the
		// plant's language is used.
		if (((Language)(ABSSettings.getCurrentLanguage())).isTranslateDescription()){
			language = (Language)ABSSettings.getCurrentLanguage();
		}
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}				
		try {
			// The language is reloaded from the server by its ID. If that fails, the error is
			// handled and the object already chosen is used for its code.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		languageCode = language.getCode();
		try {
			// Only plain values are passed on, so the background thread never reads Swing widgets.
			new MyThread(minyear, maxyear,
					minweek, maxweek, 
					noofweeks, weeksinyear,
					minCustomerNo, maxCustomerNo,
					minProduct, maxProduct,
					selections, preview, showProduct, showSize, languageCode).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	/**
	 * Holds a snapshot of the validated report bounds and options, and runs the report away from
	 * the event thread.
	 */
	private class MyThread extends Thread 
	{
		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		int noofweeks;
		int weeksinyear;
		long minCustomerNo;
		long maxCustomerNo;
		String minProduct;
		String maxProduct;
		boolean selections;
		boolean preview;
		boolean showProduct;
		boolean showSize;
		String languageCode;
		
		MyThread(int minyear, int maxyear, 
				int minweek, int maxweek,
				int noofweeks, int weeksinyear, 
				long minCustomerNo, long maxCustomerNo,
				String minProduct, String maxProduct,
				boolean selections, boolean preview,
				boolean showProduct, boolean showSize,
				String languageCode) throws RemoteException {
				
			// A daemon thread does not keep the JVM alive if the application exits while the
			// report is still running.
			setDaemon(true);
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.noofweeks = noofweeks;
			this.weeksinyear = weeksinyear;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.selections = selections;
			this.preview = preview;
			this.showProduct = showProduct;
			this.showSize = showSize;
			this.languageCode = languageCode;
			
		}			
		/**
		 * Every parameter is sent as a string, booleans as "true" or "false". Any failure in
		 * building or printing goes to the exception handler instead of ending the thread
		 * silently.
		 */
		public void run(){		
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", 	 	String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",  		String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_PRODUCT}",  		minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}",  		maxProduct);
				ren.setParameter("{?PARAM_MIN_YEAR}",  			String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}",  			String.valueOf(maxyear));
				ren.setParameter("{?PARAM_MIN_WEEK}",  			String.valueOf(minweek));
				ren.setParameter("{?PARAM_MAX_WEEK}",  			String.valueOf(maxweek));
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}",  	String.valueOf(noofweeks));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}",  	String.valueOf(weeksinyear));
				// The plant name is read when the thread runs, not taken from the snapshot.
				ren.setParameter("{?PARAM_PLANT}",  			ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}",  	String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				ren.setParameter("{?PARAM_SHOW_PRODUCT}",  	String.valueOf(showProduct));
				ren.setParameter("{?PARAM_SHOW_SIZE}",  	String.valueOf(showSize));
				// The preview flag decides between direct printing and an on-screen preview.
				if (!preview){
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			} 
		}
	}
}
