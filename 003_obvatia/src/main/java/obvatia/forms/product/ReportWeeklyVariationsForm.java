/*
 * Collects a date range, an optional product group range and an optional product range, then
 * starts a weekly variations export on the application server in the background.
 * initializeMainPanel builds the fields, wires their listeners and applies defaults. The All check
 * boxes and the group combos go through setProductGroupSelectionEnabled,
 * setProductSelectionEnabled and checkProductGroupSelection, which keep the product fields usable
 * only while one single group is chosen at both ends. actionOk validates the entries, puts wide
 * fixed bounds in place of any range marked All, and hands the values to MyThread. MyThread's
 * constructor shows a progress dialog, and its run makes the remote call.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductGroup;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportWeeklyVariationsForm extends ABSReportFormSelectionDialog{
	/**
	 * Resource bundle for every label and message; it is loaded in initializeMainPanel, not at
	 * declaration.
	 */
	ABSResourceBundle res;

	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	
	private JLabel lblFromProductGroup;
	private JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	
	
	public ReportWeeklyVariationsForm(Frame f) throws Exception {
		super(f);
		// res is only assigned in initializeMainPanel, so this line depends on that method having
		// already run inside super(f); otherwise getString is called on null.
		setTitle(res.getString("titleExportWeeklyVariations"));
	}

	/**
	 * Presets the dates to the whole previous week: go back one week from today, move to that
	 * week's first day as ABSUtil defines it, and end six days later. If that first day is day D,
	 * the range is D to D+6, seven days inclusive. All groups is then ticked; setSelected does not
	 * fire the box's ActionListener, so the disabling that listener would do is called directly.
	 */
	private void fillDefaults(){
		Date today = new Date (System.currentTimeMillis());
		// primer dia de la semana anterior
		today = ABSUtil.getDateFirstDayOfWeek(ABSUtil.getDatePlusWeeks(today, -1));
		dfFromDate.setDate(today);
		dfToDate.setDate(ABSUtil.getDatePlusDays(today, 6));
		
		cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		checkProductGroupSelection();
	}
	/**
	 * Creates every control, attaches the listeners, lays them out and applies the defaults last,
	 * because fillDefaults touches fields created earlier in this method.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportWeeklyVariationsForm_Res");
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblFromDate.setLabelFor(dfFromDate);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("to"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblToDate.setLabelFor(dfToDate);
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		// Both group combos re-run checkProductGroupSelection on every change, so editing either
		// end of the group range resets the product range to All.
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setNotNull(true);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromProductGroup.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				checkProductGroupSelection();
		}});
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("to"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setNotNull(true);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				checkProductGroupSelection();
		}});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		// Ticking All clears and locks the group range; unticking unlocks it and preselects its
		// ends.
		cbAllProductGroups.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
		}});
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct= new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("to"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				setProductSelectionEnabled(!cbAllProducts.isSelected());
		}});
		// idx advances once per line of the form, so the dates, the groups and the products each
		// share one idx value, and every All box sits in column 9 beside its range.
		mainPanel = new ABSGridBagPanel();
		int idx = 1;
		mainPanel.addComponent(lblFromDate, idx, 1);
		mainPanel.addComponent(dfFromDate, idx, 2, 3, 1);
		mainPanel.addComponent(lblToDate, idx, 5);
		mainPanel.addComponent(dfToDate, idx, 6, 3, 1);
		idx++;
		mainPanel.addComponent(lblFromProductGroup, idx, 1);
		mainPanel.addComponent(cmbFromProductGroup, idx, 2, 3, 1);
		mainPanel.addComponent(lblToProductGroup, idx, 5);
		mainPanel.addComponent(cmbToProductGroup, idx, 6, 3, 1);
		mainPanel.addComponent(cbAllProductGroups, idx, 9, 1, 1);
		idx++;
		mainPanel.addComponent(lblFromProduct, idx, 1);
		mainPanel.addComponent(srfFromProduct, idx, 2, 3, 1);
		mainPanel.addComponent(lblToProduct, idx, 5);
		mainPanel.addComponent(srfToProduct, idx, 6, 3, 1);
		mainPanel.addComponent(cbAllProducts, idx, 9, 1, 1);
		idx++;

		fillDefaults();
	}
	/**
	 * Disabling clears both group combos and forces the product range to All and locked, because a
	 * product range is only offered inside one chosen group. Enabling preselects the first and
	 * last groups. With two or more groups these differ, so checkProductGroupSelection keeps the
	 * product range locked until the user picks the same group at both ends.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled){
		if (!enabled){
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled) {
			// incializar con el primero y el ultimo
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			checkProductGroupSelection();
		}
	}
	/**
	 * Enabling needs a selected item in both group combos; if either is missing it returns and
	 * leaves the product fields untouched. Disabling sets the filter to -1L, then clears and locks
	 * both search fields.
	 */
	private void setProductSelectionEnabled(boolean enabled){
		if (enabled){
			if (cmbFromProductGroup.getSelectedItem()==null || cmbToProductGroup.getSelectedItem()==null)
					return;
			
			// The caller that enables is the All products box, which checkProductGroupSelection
			// only enables while both group ends are equal. So the from group here is the single
			// chosen group.
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else{
			srfFromProduct.setFilterForProductGroup(-1L);
			srfToProduct.setFilterForProductGroup(-1L);
			srfFromProduct.clearField();
			srfToProduct.clearField();
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
	}
	/**
	 * Allows a product range only when both group combos hold equal items. In that case the search
	 * filter is set to that group's ID and the All products box is enabled. Any other case sets
	 * the filter to -1L and disables the box. Either way All products is ticked and the product
	 * fields are locked, called directly because setSelected does not fire the box's listener.
	 */
	public void checkProductGroupSelection(){
		boolean enable = true;
		if (cmbFromProductGroup.getSelectedItem()==null || cmbToProductGroup.getSelectedItem()==null)
			enable = false;
		if (enable)
			enable = cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem());
		if (enable) {
			srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
			srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
		 } else {
			srfFromProduct.setFilterForProductGroup(-1L);
			srfToProduct.setFilterForProductGroup(-1L);
		}
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(enable);
		setProductSelectionEnabled(false);
	}

	/**
	 * Validates in form order and stops at the first problem with an error dialog and false.
	 * Ranges marked All get fixed bounds: a single space below and a run of Z above. Codes compare
	 * as strings, so a group range from A9 to A10 is rejected, because A10 sorts before A9. On
	 * success the export starts on MyThread, and true is returned without waiting for it.
	 */
	public boolean actionOk() {
 		Date minDate,maxDate;
		String minProductGroup, maxProductGroup;
		String minProduct, maxProduct;
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,
				res.getString("msgMinDate"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,
				res.getString("msgMaxDate"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Both getDate results were checked for null above; the SQL forms are what get compared
		// and sent.
		minDate = dfFromDate.getSQLDate();
		maxDate = dfToDate.getSQLDate();
		// Equal dates pass, giving a one-day range.
		if (minDate.compareTo(maxDate)>0) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMaxDate1"), 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!cbAllProductGroups.isSelected()){
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinProductGroup"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxProductGroup"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0){
				JOptionPane.showMessageDialog(this, 
						res.getString("msgMaxProductGroup1"), 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		if (!cbAllProducts.isSelected()){
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinProduct"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxProduct"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0){
				JOptionPane.showMessageDialog(this, 
						res.getString("msgMaxProduct1"), 
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
		try {
			// The MyThread constructor already shows the progress dialog and declares
			// RemoteException. Any exception here is handled and the method returns false.
			MyThread t = new MyThread(minDate, maxDate,	minProductGroup, maxProductGroup, minProduct, maxProduct);
			t.start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	/**
	 * Carries the validated bounds to the server. The constructor runs on the thread that calls
	 * actionOk and sets up the progress display, while run makes the remote call on the new
	 * thread.
	 */
	private class MyThread extends Thread implements ABSProcessListener {
		Date minDate, maxDate;
		String minProductGroup, maxProductGroup;
		String minProduct, maxProduct;
		JGenerationProgress progressDlg;
		
		MyThread (Date minDate, Date maxDate, 
				String minProductGroup, String maxProductGroup,
				String minProduct, String maxProduct) throws RemoteException{
			// As a daemon, an export still running does not keep the JVM alive once all other
			// threads end.
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			
			// The progress dialog is shown before the thread starts. One CallbackObject, keyed by
			// this thread's hashCode, goes to the dialog, to a CallbackThread, and through
			// getCallbackObject to the server call in run, tying that call to the dialog.
			progressDlg = new JGenerationProgress(res.getString("titleExportWeeklyVariations"),true);
			progressDlg.setSize(600,300);
			progressDlg.setVisible(true);
			progressDlg.setVisible(true);
			CallbackObject callbackObj = 
				new CallbackObject(""+hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = 
				new CallbackThread(progressDlg,callbackObj);
			callbackThread.start();
		}
	
		/**
		 * Dates are sent as longs through ABSUtil.fromDateToLong. A ProcessCancelledException ends
		 * the thread quietly. Any other exception closes the progress dialog and shows
		 * msgCannotExport. A normal return leaves the dialog alone here.
		 */
		public void run() {
			try {
				ProxyAppServer.getInstance().getProductMgr().exportWeeklyVariations(
					progressDlg.getCallbackObject(),
					ABSUtil.fromDateToLong(minDate), ABSUtil.fromDateToLong(maxDate),
					minProductGroup, maxProductGroup,
					minProduct, maxProduct);
			}  catch (ProcessCancelledException e){	
				// NO HACER NADA
				// El cancelar el proceso no es un error
			}  catch (Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgCannotExport"));
			}
		}
		
		/**
		 * Both ABSProcessListener callbacks are empty.
		 */
		public void processFinished(){}
		public void processStarted(){}
	}
}
