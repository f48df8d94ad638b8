/*
 * Builds a Swing selection dialog for a stock-transaction analysis report, checks the chosen
 * ranges and runs the report on a background thread. initializeMainPanel creates every control,
 * wires the listeners that enable or narrow dependent fields, lays the controls out and ends with
 * fillDefaults. The constructor then reads res, so initializeMainPanel must have run by that
 * point. Each filter pairs a from/to control with an all checkbox: unticking it enables the pair
 * and preselects its first and last entries, while ticking it clears the pair and disables it.
 * Several filters depend on another one. Transactions depend on the group, grades on matching
 * categories, products on matching product groups and sizes on matching products. actionOk turns
 * the selections into concrete bounds, using wide defaults where all is ticked, and hands them to
 * MyThread, which fills the report parameters and then prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.forms.scan.TransactionTypeComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportAnalysisStockTransactionForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for every label and message. It is assigned only in initializeMainPanel, so
	 * the constructor's setTitle call and every error dialog in actionOk depend on that method
	 * having run first.
	 */
	ABSResourceBundle	res;
	
	JABSFaddingLabel				lblMainSelection;
	
	private JLabel					lblFromDate;
	private JLabel					lblToDate;
	private JABSDateField			dfFromDate;
	private JABSDateField			dfToDate;
	private JABSRedisplayDate		rdFromDate;
	private JABSRedisplayDate		rdToDate;
	
	private JLabel					lblBusinessUnit;
	private BusinessUnitComboBox	cmbBusinessUnit;
	
	private JLabel					lblStockroom;
	private StockRoomComboBox		cmbStockroom;
	
	private JLabel					lblStockTransactionGroup;
	/**
	 * Holds the option values 1 to 3 from StockTransactionGroupComboModel. The chosen value
	 * filters both transaction combos and is passed as the group parameter; 0 is sent when all
	 * groups is ticked.
	 */
	private JABSOptionsComboBox     cmbStockTransactionGroup;
	private JABSCheckBox			cbAllStockTransactionGroups;

	private JLabel					lblFromStockTransaction;
	private JLabel					lblToStockTransaction;
	/**
	 * From/to transaction types. Their contents are replaced by
	 * actionStockTransactionGroupSelected, and actionOk compares only their IDs.
	 */
	private TransactionTypeComboBox cmbFromStockTransaction;
	private TransactionTypeComboBox cmbToStockTransaction;
	private JABSCheckBox			cbAllStockTransactions;
			
	private JLabel					lblFromQualityCategory;
	private JLabel					lblToQualityCategory;
	/**
	 * Option values 1 to 3 from QualityCategoryComboModel. When from and to hold the same value,
	 * actionQualityCategorySelected refills the grade combos for that category.
	 */
	private JABSOptionsComboBox		cmbFromQualityCategory;
	private JABSOptionsComboBox		cmbToQualityCategory;
	private JABSCheckBox			cbAllQualityCategories;

	private JLabel					lblFromQualityGrade;
	private JLabel					lblToQualityGrade;
	/**
	 * actionOk compares quality grades by priority, not by ID or code, when it builds the grade
	 * range.
	 */
	private QualityGradeComboBox	cmbFromQualityGrade;
	private QualityGradeComboBox	cmbToQualityGrade;
	private JABSCheckBox			cbAllQualityGrades;
	
	private JLabel					lblFromReasonCode;
	private JLabel					lblToReasonCode;
	private ReasonCodeComboBox		cmbFromReasonCode;
	private ReasonCodeComboBox		cmbToReasonCode;
	private JABSCheckBox			cbAllReasonCodes;

	JABSFaddingLabel				lblProductSelection;
	
	private JLabel					lblFromProductGroup;
	private JLabel					lblToProductGroup;
	private ProductGroupComboBox	cmbFromProductGroup;
	private ProductGroupComboBox	cmbToProductGroup;
	private JABSCheckBox			cbAllProductGroups;		
	
	private JLabel					lblFromProduct;
	private JLabel					lblToProduct;
	/**
	 * Product search fields. Whether both hold the same product decides whether the size filter
	 * can be opened.
	 */
	private JABSProductSearchField  srfFromProduct;
	private JABSProductSearchField  srfToProduct;
	private JABSCheckBox			cbAllProducts;
	
	private JLabel					lblFromSize;
	private JLabel					lblToSize;
	private SizeDefinitionComboBox	cmbFromSize;
	private SizeDefinitionComboBox	cmbToSize;
	private JABSCheckBox			cbAllSizes;
		
		
	JABSFaddingLabel			lblMiscellaneousSelection;
	private JLabel				lblLayout;
	/**
	 * Its state is sent unchanged as the print-selections parameter.
	 */
	private JABSCheckBox		cbPrintSelection;
	/**
	 * MyThread.run reads this flag to choose between printPreview and a direct print.
	 */
	private JABSCheckBox		cbPreview;
	/**
	 * Five buttons with values 1 to 5 from LayoutRBBtnGroup. The selected value goes to the report
	 * unchanged as its layout parameter.
	 */
	private ABSRBBtnGroup       rbLayout;
	
	
	public ReportAnalysisStockTransactionForm(Frame f) throws Exception
	{
		super(f);
		// Relies on res having been assigned by initializeMainPanel by this point. The field has
		// no other assignment, so a null bundle here would throw.
		this.setTitle(res.getString("titleReport_Analysis"));
	}
	
	
	/**
	 * Puts the dialog in its starting state: both dates today, the current business unit and its
	 * stockrooms, and every filter set to all and locked. Each box is ticked and its helper is
	 * then called directly, so the paired fields are cleared and disabled here rather than through
	 * a checkbox listener.
	 */
	private void fillDefaults()
	{
		// Builds a java.sql.Date for the current moment and uses it as both the from and the to
		// date, so the default range is a single day.
		Calendar cal = Calendar.getInstance();	
		java.sql.Date d2 = new java.sql.Date(cal.getTime().getTime());
		cal.setTime(d2);
		dfFromDate.setDate(d2);
		dfToDate.setDate(d2);	
		// Preselects the business unit held in ABSSettings, then refreshes the stockroom combo for
		// the current business unit.
		cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		cmbStockroom.refreshCurrentBU();
		
		cbAllStockTransactionGroups.setSelected(true);
		// Disabling the group also forces transactions to all and disables their checkbox, so the
		// transaction range stays locked until a group is chosen.
		setStockTransactionGroupEnabled(false);
		cbAllStockTransactions.setSelected(true);
		setStockTransactionEnabled(false);
		cbAllQualityCategories.setSelected(true);
		// This call also resets quality grades to all and disables cbAllQualityGrades; the next
		// two lines set the same state again.
		setQualityCategorySelectionEnabled(false);
		cbAllQualityGrades.setSelected(true);
		setQualityGradeSelectionEnabled(false);		
		cbAllReasonCodes.setSelected(true);
		setReasonCodeSelectionEnabled(false);	
		
		// Product group and size combos are refreshed here so their lists are loaded when the user
		// later unticks all.
		cmbFromProductGroup.refresh();
		cmbToProductGroup.refresh();
		cbAllProductGroups.setSelected(true);	
		setProductGroupSelectionEnabled(false);			
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		cmbFromSize.refresh();
		cmbToSize.refresh();
		cbAllSizes.setSelected(true);	
		// Size selection starts locked because no products are chosen yet. setSizeSelectionEnabled
		// below recomputes this box's enabled state from the two product fields, which
		// setProductSelectionEnabled has just emptied, so the box stays disabled.
		cbAllSizes.setEnabled(false);	
		setSizeSelectionEnabled(false);
		
	    // Value 1 is the first LayoutRBBtnGroup option. Printing the selections and preview both
	    // start ticked.
	    rbLayout.setSelectedValue(1);
		cbPrintSelection.setSelected(true);
		cbPreview.setSelected(true);					
	}
	
	
	/**
	 * Enabling selects the first and last category, so the range starts across all three.
	 * Disabling clears both combos.
	 */
	private void setQualityCategorySelectionEnabled(boolean enabled)
	{
		cmbFromQualityCategory.setEnabled(enabled);
		cmbToQualityCategory.setEnabled(enabled);

		if (!enabled)
		{
			cmbFromQualityCategory.clearField();
			cmbToQualityCategory.clearField();
		}
		if (enabled)
		{
			// Both category combos also run actionQualityCategorySelected from their listeners, so
			// selecting items here can trigger that handler.
			cmbFromQualityCategory.setSelectedItem(cmbFromQualityCategory.getModel().getElementAt(0));
			cmbToQualityCategory.setSelectedItem(cmbToQualityCategory.getModel().getElementAt(
					cmbToQualityCategory.getModel().getSize()-1));
		}
		
		// These lines run after any selection above. Whatever the category listener did, grades
		// end up set to all and locked. They reopen only when actionQualityCategorySelected later
		// finds matching categories.
		cbAllQualityGrades.setSelected(true);
		cbAllQualityGrades.setEnabled(false);
		setQualityGradeSelectionEnabled(false);
	}	
	
	
	/**
	 * Enabling preselects the first and last grade of whatever list the combos currently hold, and
	 * actionQualityCategorySelected may have narrowed that list to one category.
	 */
	private void setQualityGradeSelectionEnabled(boolean enabled)
	{
		cmbFromQualityGrade.setEnabled(enabled);
		cmbToQualityGrade.setEnabled(enabled);

		if (!enabled)
		{
			cmbFromQualityGrade.clearField();
			cmbToQualityGrade.clearField();
			cmbFromQualityGrade.clearField();			
		}
		if (enabled)
		{
			cmbFromQualityGrade.setSelectedIndex(0);
			cmbToQualityGrade.setSelectedIndex(
					cmbToQualityGrade.getModel().getSize()-1);
		}		
	}	
		
	
	/**
	 * Same pattern as the other range helpers: enabling preselects the first and last reason code,
	 * disabling clears both combos.
	 */
	private void setReasonCodeSelectionEnabled(boolean enabled)
	{
		cmbFromReasonCode.setEnabled(enabled);
		cmbToReasonCode.setEnabled(enabled);

		if (!enabled)
		{
			cmbFromReasonCode.clearField();
			cmbToReasonCode.clearField();
		}
		if (enabled)
		{
			cmbFromReasonCode.setSelectedIndex(0);
			cmbToReasonCode.setSelectedIndex(
					cmbToReasonCode.getModel().getSize()-1);
		}
	}	
		
	/**
	 * Enabling spans the transaction list as it is currently filtered by the chosen group, from
	 * its first entry to its last.
	 */
	private void setStockTransactionEnabled(boolean enabled)
	{
		cmbFromStockTransaction.setEnabled(enabled);
		cmbToStockTransaction.setEnabled(enabled);

		if (!enabled)
		{
			cmbFromStockTransaction.clearField();
			cmbToStockTransaction.clearField();
			
		}
		if (enabled)
		{
			cmbFromStockTransaction.setSelectedIndex(0);
			cmbToStockTransaction.setSelectedIndex(
					cmbToStockTransaction.getModel().getSize()-1);
		}
	}	
	
	private void setStockTransactionGroupEnabled(boolean enabled)
	{
		cmbStockTransactionGroup.setEnabled(enabled);
		// Besides the group combo, this toggles the transactions checkbox, so transactions can be
		// narrowed only while a group is chosen.
		cbAllStockTransactions.setEnabled(enabled);

		
		if (!enabled)
		{
			cmbStockTransactionGroup.clearField();
			// Disabling the group returns transactions to all before locking them, so actionOk
			// falls back to the 0 to 999 default.
			cbAllStockTransactions.setSelected(true);
			setStockTransactionEnabled(false);	
		}
		if (enabled)
		{
			cmbStockTransactionGroup.setSelectedIndex(0);
			// The explicit call filters the transaction combos for the first group here, instead
			// of depending on whether setSelectedIndex fires the combo's listener.
			actionStockTransactionGroupSelected(cmbStockTransactionGroup.getSelectedOption());
		}
	}	
		
	
	/**
	 * Both search fields are emptied whether enabling or disabling. A newly opened range therefore
	 * starts with no products, and the size filter, which needs two equal products, is locked
	 * again.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);
		setSizeSelectionEnabled(false);
	}	

	
	/**
	 * Runs whenever either product group changes and ignores the event until both groups are set.
	 * It then resets products to all and allows narrowing them only when both ends are the same
	 * group. For example, A to A unlocks the product checkbox, while A to B keeps products at all.
	 */
	public void checkProductGroupSelection()
	{
		if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
			return;
		cbAllProducts.setSelected(true);
		cbAllProducts.setEnabled(
			cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));		
		setProductSelectionEnabled(false);
	}	
	
	
	
	/**
	 * Clearing happens before disabling. Enabling selects the first and last group and then
	 * enables cbAllProducts only if those two have the same ID, which is the case, for example,
	 * when the list holds a single group.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);

		if (enabled)
		{
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
			ProductGroup fromPD = (ProductGroup)cmbFromProductGroup.getSelectedItem();
			ProductGroup toPD = (ProductGroup)cmbToProductGroup.getSelectedItem();
			if (fromPD.getID() == toPD.getID())
				cbAllProducts.setEnabled(true);
			else
				cbAllProducts.setEnabled(false);
		}
	}	
	
	
	/**
	 * Disabling puts both size combos on their null item and ticks all. The checkbox's enabled
	 * state is then recomputed from the product fields whatever the argument.
	 */
	private void setSizeSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromSize.setSelectedNullItem();
			cmbToSize.setSelectedNullItem();
			cbAllSizes.setSelected(true);
		}		
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		// The checkbox is enabled only when both product fields hold the same product.
		cbAllSizes.setEnabled(
			srfFromProduct.getSelectedProduct() != null &&
			srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
		if (enabled)
		{
			// Returns without loading sizes when either product field is empty.
			if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
				return;
			// With two different products, for example P1 and P2, the combos are enabled but stay
			// on the null item.
			if (!srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
			{
				cmbFromSize.setSelectedNullItem();
				cmbToSize.setSelectedNullItem();
				return;
			}
			// Both combos are loaded with the from product's ID, which at this point equals the to
			// product's ID, and then span its first to last size.
			cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbFromSize.setSelectedIndex(0);
			cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
			// Keeps cbAllSizes unticked to match the loaded range, because actionOk reads this box
			// to choose between these sizes and the space-to-Z defaults.
			cbAllSizes.setSelected(false);
		}		
	}
	
	
	/**
	 * Builds every control, wires the listeners, lays out the panel and finally applies
	 * fillDefaults. The defaults must come last because the helpers they call touch every field.
	 */
	public void initializeMainPanel() throws Exception 
	{	
		// Loaded first because every label below, and the constructor's title, read this bundle.
		res = ABSResourceBundle.getBundle("ReportAnalysisStockTransactionForm_Res");
		
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		
		lblFromDate = new JLabel();						
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		// Both date fields are marked not null, and actionOk still checks each one for null before
		// reading it.
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);	

		lblToDate = new JLabel();						
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);
		
		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setNotNull(true);			
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The combo lists the business units for the system user. Each selection refreshes the
		// stockroom combo for the chosen unit.
		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbBusinessUnit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionBusinessUnitSelected();
			}
		});
		
		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setNotNull(true);			
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		

		lblStockTransactionGroup = new JLabel();
		lblStockTransactionGroup.setText(res.getString("lblStockTransactionGroup_Text"));
		// The switch in actionStockTransactionGroupSelected matches this combo's getSelectedOption
		// value against 1, 2 and 3.
		cmbStockTransactionGroup = new StockTransactionGroupComboModel().createComboBox();
		cmbStockTransactionGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);	
		cmbStockTransactionGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionStockTransactionGroupSelected(cmbStockTransactionGroup.getSelectedOption());
			}
		});
		lblStockTransactionGroup.setLabelFor(cmbStockTransactionGroup);			

		cbAllStockTransactionGroups= new JABSCheckBox();
		cbAllStockTransactionGroups.setText(res.getString("cbAll"));
		cbAllStockTransactionGroups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The checkbox logic is inverted: ticked means all, so the group controls are
				// enabled only while it is unticked. Every other all checkbox below uses the same
				// inversion.
				setStockTransactionGroupEnabled(!cbAllStockTransactionGroups.isSelected());
			}
		});
				
		
		lblFromStockTransaction = new JLabel();
		lblFromStockTransaction.setText(res.getString("lblFromStockTransaction"));
		cmbFromStockTransaction = TransactionTypeComboBox.createComboBox();
		cmbFromStockTransaction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromStockTransaction.setNotNull(true);
		
		lblToStockTransaction = new JLabel();
		lblToStockTransaction.setText(res.getString("lblTo"));
		cmbToStockTransaction = TransactionTypeComboBox.createComboBox();
		cmbToStockTransaction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToStockTransaction.setNotNull(true);
		linkFromToField(cmbFromStockTransaction, cmbToStockTransaction);		
		
		cbAllStockTransactions = new JABSCheckBox();
		cbAllStockTransactions.setText(res.getString("cbAll"));
		cbAllStockTransactions.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setStockTransactionEnabled(!cbAllStockTransactions.isSelected());
			}
		});		
				
		lblFromQualityCategory = new JLabel();
		lblFromQualityCategory.setText(res.getString("lblFromQualityCategory"));
		cmbFromQualityCategory = new QualityCategoryComboModel().createComboBox();
		cmbFromQualityCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromQualityCategory.setNotNull(true);		
		// Both category combos call the same handler, so changing either end rechecks whether from
		// and to match.
		cmbFromQualityCategory.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionQualityCategorySelected();
			}
		});		
				
		lblToQualityCategory = new JLabel();
		lblToQualityCategory.setText(res.getString("lblTo"));
		cmbToQualityCategory = new QualityCategoryComboModel().createComboBox();
		cmbToQualityCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToQualityCategory.setNotNull(true);		
		cmbToQualityCategory.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				actionQualityCategorySelected();
			}
		});					
		linkFromToField(cmbFromQualityCategory, cmbToQualityCategory);		
		
		cbAllQualityCategories = new JABSCheckBox();
		cbAllQualityCategories.setText(res.getString("cbAll"));
		cbAllQualityCategories.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setQualityCategorySelectionEnabled(!cbAllQualityCategories.isSelected());
			}
		});
						
		lblFromQualityGrade = new JLabel();
		lblFromQualityGrade.setText(res.getString("lblFromQualityGrade"));
		cmbFromQualityGrade = QualityGradeComboBox.createComboBox();
		cmbFromQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToQualityGrade = new JLabel();
		lblToQualityGrade.setText(res.getString("lblTo"));
		cmbToQualityGrade = QualityGradeComboBox.createComboBox();
		cmbToQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromQualityGrade, cmbToQualityGrade);
		
		cbAllQualityGrades = new JABSCheckBox();
		cbAllQualityGrades.setText(res.getString("cbAll"));
		cbAllQualityGrades.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setQualityGradeSelectionEnabled(!cbAllQualityGrades.isSelected());
			}
		});
		
		lblFromReasonCode = new JLabel();
		lblFromReasonCode.setText(res.getString("lblFromReasonCode"));
		cmbFromReasonCode = ReasonCodeComboBox.createComboBox();
		cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);	
		cmbFromReasonCode.setNotNull(true);
		
		lblToReasonCode = new JLabel();
		lblToReasonCode.setText(res.getString("lblTo"));
		cmbToReasonCode = ReasonCodeComboBox.createComboBox();
		cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReasonCode.setNotNull(true);
		linkFromToField(cmbFromReasonCode, cmbToReasonCode);
		
		cbAllReasonCodes = new JABSCheckBox();
		cbAllReasonCodes.setText(res.getString("cbAll"));
		cbAllReasonCodes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
			}
		});	

		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));
		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProdGroup"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox();
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Each end of the group range triggers checkProductGroupSelection, which resets the
		// product filter on every change.
		cmbFromProductGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox();
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);	
		
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("cbAll"));
		cbAllProductGroups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});		

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// A change to either product rechecks whether both ends match, which decides whether sizes
		// can be narrowed.
		srfFromProduct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkProductSelection();
			}
		});
				
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);		
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToProduct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkProductSelection();
			}
		});		
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});			
		

		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize"));
		cmbFromSize = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);	
		cmbFromSize.setNotNull(true);

		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));
		cmbToSize = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		linkFromToField(cmbFromSize, cmbToSize);
				
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("cbAll"));		
		// Sizes use the same inverted checkbox. Unticking it while both fields hold the same
		// product loads that product's sizes.
		cbAllSizes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setSizeSelectionEnabled(!cbAllSizes.isSelected());
			}
		});	
		
		
		lblLayout = new JLabel();
		lblLayout.setText(res.getString("lblLayout_Text"));
		// The layout below fetches the buttons by value, from getRBButton(1) to getRBButton(5).
		rbLayout = new LayoutRBBtnGroup().createABSRBBtnGroup();
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		cbPrintSelection = new JABSCheckBox();
		cbPrintSelection.setText(res.getString("cbPrintSelection_Text"));

		
		mainPanel = new ABSGridBagPanel();
		// line is the grid row. The component that ends each row is added with line++, so the next
		// row starts one lower, and moving a control to another row means moving that increment as
		// well.
		int line = 1;
		mainPanel.addFilledComponent(lblMainSelection,line++,1,9,1,2);
			mainPanel.addComponent(lblFromDate,line,1);
			mainPanel.addComponent(dfFromDate,line,2,1,1);
			mainPanel.addComponent(rdFromDate,line,3,2,1);
			mainPanel.addComponent(lblToDate,line,5);
			mainPanel.addComponent(dfToDate,line,6,1,1);
			mainPanel.addComponent(rdToDate,line++,7,2,1);
			mainPanel.addComponent(lblBusinessUnit,line,1);			
			mainPanel.addComponent(cmbBusinessUnit,line++,2,3,1);
			mainPanel.addComponent(lblStockroom,line,1);
			mainPanel.addComponent(cmbStockroom,line++,2,3,1);
			mainPanel.addComponent(lblStockTransactionGroup, line, 1);
			mainPanel.addComponent(cmbStockTransactionGroup, line, 2, 3, 1);
			mainPanel.addComponent(cbAllStockTransactionGroups, line++, 5,2,1);
			mainPanel.addComponent(lblFromStockTransaction, line,1);
			mainPanel.addComponent(cmbFromStockTransaction, line, 2,3,1);
			mainPanel.addComponent(lblToStockTransaction, line,5);
			mainPanel.addComponent(cmbToStockTransaction, line, 6,3,1);
			mainPanel.addComponent(cbAllStockTransactions, line++,9,1,1);
			mainPanel.addComponent(lblFromQualityCategory, line,1);
			mainPanel.addComponent(cmbFromQualityCategory, line, 2,3,1);
			mainPanel.addComponent(lblToQualityCategory, line,5);
			mainPanel.addComponent(cmbToQualityCategory, line, 6,3,1);
			mainPanel.addComponent(cbAllQualityCategories, line++,9,1,1);
			mainPanel.addComponent(lblFromQualityGrade, line,1);
			mainPanel.addComponent(cmbFromQualityGrade, line, 2,3,1);
			mainPanel.addComponent(lblToQualityGrade, line,5);
			mainPanel.addComponent(cmbToQualityGrade, line, 6,3,1);
			mainPanel.addComponent(cbAllQualityGrades, line++,9,1,1);
			mainPanel.addComponent(lblFromReasonCode, line, 1);
			mainPanel.addComponent(cmbFromReasonCode, line, 2,3,1);
			mainPanel.addComponent(lblToReasonCode, line, 5);
			mainPanel.addComponent(cmbToReasonCode, line, 6,3,1);
			mainPanel.addComponent(cbAllReasonCodes, line++, 9,1,1);
					

		mainPanel.addFilledComponent(lblProductSelection,line++,1,9,1,2);
			mainPanel.addComponent(lblFromProductGroup,line,1);
			mainPanel.addComponent(cmbFromProductGroup,line,2,3,1);
			mainPanel.addComponent(lblToProductGroup,line,5);
			mainPanel.addComponent(cmbToProductGroup,line,6,3,1);
			mainPanel.addComponent(cbAllProductGroups,line++,9,1,1);
			mainPanel.addComponent(lblFromProduct,line,1);
			mainPanel.addComponent(srfFromProduct,line,2,3,1);
			mainPanel.addComponent(lblToProduct,line,5);
			mainPanel.addComponent(srfToProduct,line,6,3,1);
			mainPanel.addComponent(cbAllProducts,line++,9,1,1);
			mainPanel.addComponent(lblFromSize,line,1);
			mainPanel.addComponent(cmbFromSize,line,2,3,1);
			mainPanel.addComponent(lblToSize,line,5);
			mainPanel.addComponent(cmbToSize,line,6,3,1);
			mainPanel.addComponent(cbAllSizes,line++,9,1,1);

		// The first two layout buttons share rows with the print-selection and preview checkboxes;
		// the other three each take a row of their own.
		mainPanel.addFilledComponent(lblMiscellaneousSelection,line++,1,9,1,2);
			mainPanel.addComponent(lblLayout,line,1);
			mainPanel.addComponent(rbLayout.getRBButton(1),line,2,3,1);
			mainPanel.addComponent(cbPrintSelection,line++,6,3,1);			
			mainPanel.addComponent(rbLayout.getRBButton(2),line,2,3,1);
			mainPanel.addComponent(cbPreview,line++,6,3,1);
			mainPanel.addComponent(rbLayout.getRBButton(3),line++,2,3,1);	
			mainPanel.addComponent(rbLayout.getRBButton(4),line++,2,3,1);
			mainPanel.addComponent(rbLayout.getRBButton(5),line++,2,3,1);

		// Defaults are applied only after every control exists and has been placed on the panel.
		fillDefaults();
	}
	/**
	 * Option values 1 to 3 go with the in, out and rest texts and select the transaction-ID lists
	 * in actionStockTransactionGroupSelected. The bundle is loaded in a field initializer, which
	 * runs before the constructor body reads it.
	 */
	private class StockTransactionGroupComboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportAnalysisStockTransactionForm_Res");
		
		StockTransactionGroupComboModel()
		{
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("STGroup_in");
			optionValues[1] = 2;
			optionText[1] = res.getString("STGroup_out");
			optionValues[2] = 3;
			optionText[2] = res.getString("STGroup_rest");
		}
	}	
	/**
	 * Values 1 to 3 are the categories matched in the switch of actionQualityCategorySelected and
	 * compared as numbers in actionOk.
	 */
	private class QualityCategoryComboModel extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportAnalysisStockTransactionForm_Res");
		
		QualityCategoryComboModel()
		{
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("QualityCategory_New");
			optionValues[1] = 2;
			optionText[1] = res.getString("QualityCategory_Used");
			optionValues[2] = 3;
			optionText[2] = res.getString("QualityCategory_Defect");			
		}
	}
	/**
	 * Values 1 to 5 are sent as the report layout; fillDefaults selects 1.
	 */
	private class LayoutRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportAnalysisStockTransactionForm_Res");
		
		LayoutRBBtnGroup()
		{
			optionValues = new int[5];
			optionText = new String[5];
						
			optionValues[0] = 1;
			optionText[0] = res.getString("rbProduct_Text");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbProductSize_Text");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbQualityCategory_Text");
			optionValues[3] = 4;
			optionText[3] = res.getString("rbQualityGrade_Text");
			optionValues[4] = 5;
			optionText[4] = res.getString("rbReasonCode_Text");			
		}
	}	

	
	
	/**
	 * Requires a selected business unit, whose ID narrows the stockroom list to that unit.
	 */
	private void actionBusinessUnitSelected()
	{
		cmbStockroom.refreshForManagedBU(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
		
	}
	
	
	/**
	 * When the two categories differ, grades are reset to all and locked. When they match, both
	 * grade combos are refilled with grades whose newGarment and defectItem flags fit the
	 * category. Value 1 asks for newGarment Y, 2 for newGarment N with defectItem N, and 3 for
	 * newGarment N with defectItem Y. Any other value leaves the criteria without conditions.
	 */
	private void actionQualityCategorySelected()
	{
		// Option values are ints (they are switched on here and stored as int in actionOk), so !=
		// compares the values directly.
		if (cmbFromQualityCategory.getSelectedOption() != 
			cmbToQualityCategory.getSelectedOption())
		{
			cbAllQualityGrades.setSelected(true);
			cbAllQualityGrades.setEnabled(false);
			setQualityGradeSelectionEnabled(false);
		}
		else
		{
			SelectionCriteria sc = new SelectionCriteria();
			switch (cmbFromQualityCategory.getSelectedOption())
			{
				case 1 :
					sc.addCondition("newGarment", 1, "Y", 9);
					break;
				case 2 :
					sc.addCondition("newGarment", 1, "N", 9);	
					sc.addCondition("defectItem", 1, "N", 9);				
					break;
				case 3 :
					sc.addCondition("newGarment", 1, "N", 9);	
					sc.addCondition("defectItem", 1, "Y", 9);				
					break;
				default:
					break;
			}	
			
			cmbFromQualityGrade.refreshForSelectionCiteria(sc);
			cmbToQualityGrade.refreshForSelectionCiteria(sc);		
			// Only the checkbox is enabled here; the grade combos themselves are enabled through
			// the checkbox listener when the user unticks all.
			cbAllQualityGrades.setEnabled(true);	
		}
	}
	
	
	/**
	 * Does nothing until both products are set. In either case sizes are reset to all, and the
	 * checkbox stays usable only when both fields name the same product;
	 * setSizeSelectionEnabled(false) then recomputes the checkbox with the same test.
	 */
	public void checkProductSelection()
	{
		if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
			return;
		if (srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
		{
			cbAllSizes.setSelected(true);	
			cbAllSizes.setEnabled(true);	
			setSizeSelectionEnabled(false);	
		}
		else
		{
			cbAllSizes.setSelected(true);	
			cbAllSizes.setEnabled(false);	
			setSizeSelectionEnabled(false);	
		}	
	}	
	
	
	/**
	 * Builds one criteria object holding a fixed list of transaction type IDs for the chosen group
	 * and refreshes both transaction combos with it. An option outside 1 to 3 leaves the criteria
	 * without conditions.
	 */
	private void actionStockTransactionGroupSelected(int option)
	{
		SelectionCriteria sc = new SelectionCriteria();

		// Each ID is added as its own condition. The same ID can be listed for more than one
		// group, as 84 is for groups 1 and 2.
		switch(option)
		{
		case 1: 
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(10L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(12L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(13L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(15L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(16L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(53L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(84L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(400L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(401L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(402L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(411L), 10);

			break;	
		case 2: 
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(22L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(32L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(40L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(41L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(44L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(50L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(54L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(84L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(102L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(409L), 10);
			break;
			
		case 3: 
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(80L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(81L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(82L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(93L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(403L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(404L), 10);
			sc.addCondition("TRANSACTIONTYPE_ID", 1, Long.valueOf(490L), 10);
			break;
		default:
			break;
		}

		// Both ends receive the same filtered list, so the from/to range can span only
		// transactions of the chosen group.
		cmbFromStockTransaction.refresh(sc);
		cmbToStockTransaction.refresh(sc);
	}	
	
	
	/**
	 * Checks each filter in turn and returns false at the first problem, after showing an error
	 * dialog. For every filter set to all it uses a fixed wide range instead. Returning true means
	 * the report thread has started, not that the report succeeded; failures inside the thread go
	 * to ExceptionHandler.
	 */
	public boolean actionOk() 
	{
		// check minimum date
		if (dfFromDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMinimum_date"),
				res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaximum_date"),
				res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}		
		java.sql.Date maxDate = dfToDate.getSQLDate();
		// Equal dates pass, so the default range of today to today is accepted.
		if ((minDate.compareTo(maxDate)) > 0)
		{
			JOptionPane.showMessageDialog(this,res.getString("msgMaximum_date1"),
				res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// business unit
		long buId = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID();
		
		// stockroom
		long stockroomId = ((StockRoom)cmbStockroom.getSelectedItem()).getID();	
		
		// check stock transaction group
		int stockTransGrp;
		// A group value of 0 means no group restriction; otherwise the group's option value, 1 to
		// 3, is sent.
		if (!cbAllStockTransactionGroups.isSelected())
		{
		    if (cmbStockTransactionGroup.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgStockTrans_Group_should"),
					res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    stockTransGrp = cmbStockTransactionGroup.getSelectedOption();
		}
		else
		{
			stockTransGrp = 0;
		}
		
		// check stock transaction
		long minStockTransId;
		long maxStockTransId;
		// Transaction IDs are compared as numbers, so a range from 20 to 10 is rejected. All
		// transactions sends the range 0 to 999.
		if (!cbAllStockTransactions.isSelected())
		{
			if (cmbFromStockTransaction.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_StockTransaction"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;				
			}
			minStockTransId = ((TransactionType)cmbFromStockTransaction.getSelectedItem()).getID();
			
			if (cmbToStockTransaction.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_StockTransaction"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;				
			}
			maxStockTransId = ((TransactionType)cmbToStockTransaction.getSelectedItem()).getID();
			
			if (minStockTransId > maxStockTransId)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_StockTransaction1"),
						res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;				
			}
		}
		else
		{
			minStockTransId = 0;
			maxStockTransId = 999;
		}
		
		// check quality category
		int minQualityCateg;
		int maxQualityCateg;
		// Categories are compared by option value, so New (1) to Defect (3) passes but Defect (3)
		// to New (1) is rejected. All categories sends 0 to 9.
		if (!cbAllQualityCategories.isSelected())
		{
		    if (cmbFromQualityCategory.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_QualityCategory"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    minQualityCateg = cmbFromQualityCategory.getSelectedOption();
		    
		    if (cmbToQualityCategory.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_QualityCategory"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    maxQualityCateg = cmbToQualityCategory.getSelectedOption();
		    
			if (minQualityCateg > maxQualityCateg)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_QualityCategory1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minQualityCateg = 0;
			maxQualityCateg = 9;
		}
		
		// check quality grade
		int minGradePriority;
		int maxGradePriority;
		// Grades are bounded by priority, and all grades sends 0 to 90. When the categories
		// differ, this box was forced to all, so the defaults apply.
		if (!cbAllQualityGrades.isSelected())
		{
		    if (cmbFromQualityGrade.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_QualityGrade"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    minGradePriority = ((QualityGrade)cmbFromQualityGrade.getSelectedItem()).getPriority();
		    
		    if (cmbToQualityGrade.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_QualityGrade"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    maxGradePriority = ((QualityGrade)cmbToQualityGrade.getSelectedItem()).getPriority();
		    
			if (minGradePriority > maxGradePriority)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_QualityGrade1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minGradePriority = 0;
			maxGradePriority = 90;
		}		

		// check product group
		String minProductGroup;
		String maxProductGroup;
		// Product group codes are compared as strings, so B10 sorts before B2 because the
		// character 1 comes before 2. All groups sends a single space as the lower bound, which
		// sorts before letters and digits, and ZZZZZZ as the upper bound.
		if (!cbAllProductGroups.isSelected())
		{
		    if (cmbFromProductGroup.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_ProductGroup"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
		    if (cmbToProductGroup.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_ProductGroup"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
			if ((minProductGroup.compareTo(maxProductGroup)) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_ProductGroup1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}		
		}
		else
		{
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		

		// check product 
		String minProduct;
		String maxProduct;
		if (!cbAllProducts.isSelected())
		{
		    if (srfFromProduct.getSelectedProduct() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Product"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    // Both ends must be set even when only one product is meant. A range from P to P is
		    // valid because compareTo returns 0.
		    minProduct = srfFromProduct.getSelectedProduct().getCode();
		    if (srfToProduct.getSelectedProduct() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Product"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    maxProduct = srfToProduct.getSelectedProduct().getCode();
			if ((minProduct.compareTo(maxProduct)) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Product1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}				
		}
		else
		{
			// Product codes use the same string comparison, with a longer run of Z characters as
			// the upper bound than the group default.
			minProduct = " ";
			maxProduct = "ZZZZZZZZZZZZ";
		}
	
		// check size
		String minSize;
		String maxSize;
		// Sizes can be narrowed only after one product's sizes have been loaded, so both codes
		// come from that product.
		if (!cbAllSizes.isSelected())
		{
		    if (cmbFromSize.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimum_Size"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
		    if (cmbToSize.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Size"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
			if ((minSize.compareTo(maxSize)) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximum_Size1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}				
		}
		else
		{
			minSize = " ";
			maxSize = "ZZZZZZZZZZZZ";
		}	
		
		// check reason code
		String minReason;
		String maxReason;
		// Reason codes are also compared as strings; all reasons sends a space to ZZZZZZ.
		if (!cbAllReasonCodes.isSelected())
		{
		    if (cmbFromReasonCode.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMinimumReason"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    minReason = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();
		    if (cmbToReasonCode.getSelectedItem() == null)
		    {
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;	    	
		    }
		    maxReason = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();
			if ((minReason.compareTo(maxReason)) > 0)
			{
				JOptionPane.showMessageDialog(this,res.getString("msgMaximumReason1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minReason = " ";
			maxReason = "ZZZZZZ";
		}
		
		// misc
		int layout = rbLayout.getSelectedValue();
		boolean selections = cbPrintSelection.isSelected();
		boolean preview = cbPreview.isSelected();
		
		Language language = null;
		// Uses the current language when it translates descriptions, and otherwise the language of
		// the current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else	
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try
		{
			// Reloads the language from the application server by its ID. If that fails, the error
			// is reported and the language chosen above is kept, so getCode still has an object to
			// read.
			language =
			(Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);		
		}
		catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		String languageCode	= language.getCode();				

		try
		{
			// All values are passed by position, so the order here must match the MyThread
			// constructor. Note that the reason codes come before the product groups.
			MyThread t = new MyThread(minDate,maxDate,buId,stockroomId,stockTransGrp,minStockTransId,maxStockTransId,
					minQualityCateg,maxQualityCateg,minGradePriority,
					maxGradePriority,minReason,maxReason,minProductGroup,
					maxProductGroup,minProduct,maxProduct,minSize,maxSize,
					layout,selections,preview,languageCode);
			// start runs the report on its own thread, so actionOk returns without waiting for
			// printing.
			t.start();
			return true;
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
	    
	    return false;
	}
	
	/**
	 * Carries one snapshot of the checked selection to a background thread. Each field is set once
	 * in the constructor and read only in run.
	 */
	private class MyThread extends Thread
	{
		java.sql.Date minDate;
		java.sql.Date maxDate;
		long buId;
		long stockroomId;
		int stockTransGrp;
		long minStockTransId;
		long maxStockTransId;
		int minQualityCateg;
		int maxQualityCateg;
		int minGradePriority;
		int maxGradePriority;
		String minRcCode;
		String maxRcCode;
		String minProdGroupCode;
		String maxProdGroupCode;
		String minProdCode;
		String maxProdCode;
		String minSizeCode;
		String maxSizeCode;
		int layout;
		boolean selections;
		boolean preview;
		String languageCode;

		
		
		MyThread(java.sql.Date minDate, java.sql.Date maxDate,long buId,long stockroomId,int stockTransGrp,
				long minStockTransId,long maxStockTransId,int minQualityCateg,int maxQualityCateg,
				int minGradePriority,int maxGradePriority,String minRcCode,String maxRcCode,String minProdGroupCode,
				String maxProdGroupCode, String minProdCode, String maxProdCode,String minSizeCode, String maxSizeCode,
				int layout,boolean selections,boolean preview, String languageCode) throws RemoteException
		{
			super();
			// As a daemon thread it does not keep the JVM alive, so a report still running when
			// the application exits is dropped.
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.buId = buId;
			this.stockroomId = stockroomId;
			this.stockTransGrp = stockTransGrp;
			this.minStockTransId = minStockTransId;
			this.maxStockTransId = maxStockTransId;
			this.minQualityCateg = minQualityCateg;
			this.maxQualityCateg = maxQualityCateg;
			this.minGradePriority = minGradePriority;
			this.maxGradePriority = maxGradePriority;
			this.minRcCode = minRcCode;
			this.maxRcCode = maxRcCode;
			this.minProdGroupCode = minProdGroupCode;
			this.maxProdGroupCode = maxProdGroupCode;
			this.minProdCode = minProdCode;
			this.maxProdCode = maxProdCode;
			this.minSizeCode = minSizeCode;
			this.maxSizeCode = maxSizeCode;
			this.layout =layout;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}
		
		/**
		 * Opens the report definition, sets every parameter as a string, and then prints directly
		 * or opens a preview depending on the preview flag. Dates become yyyy-mm-dd through
		 * java.sql.Date.toString, and booleans become true or false. Any exception from loading,
		 * setting parameters or printing is passed to ExceptionHandler.
		 */
		public void run()
		{
	    	try
        	{
	    		ReportEngineNew r1 = new ReportEngineNew("AnalysisStockTransaction.rpt");
	    		r1.setParameter("{?PARAM_FROM_DATE}",String.valueOf(minDate));
				r1.setParameter("{?PARAM_TO_DATE}",String.valueOf(maxDate));
				r1.setParameter("{?PARAM_BUSINESSUNIT_ID}",String.valueOf(buId));	
				r1.setParameter("{?PARAM_STOCKROOM_ID}",String.valueOf(stockroomId));
				// 0 here means no group restriction, as set in actionOk when all groups is ticked.
				r1.setParameter("{?PARAM_STOCKTRGRP}",String.valueOf(stockTransGrp));
				r1.setParameter("{?PARAM_MINSTOCKTRANS_ID}",String.valueOf(minStockTransId));
				r1.setParameter("{?PARAM_MAXSTOCKTRANS_ID}",String.valueOf(maxStockTransId));					
				r1.setParameter("{?PARAM_MINQUALITYCATEG}",String.valueOf(minQualityCateg));
				r1.setParameter("{?PARAM_MAXQUALITYCATEG}",String.valueOf(maxQualityCateg));
				r1.setParameter("{?PARAM_MINGRADEPRIORITY}",String.valueOf(minGradePriority));
				r1.setParameter("{?PARAM_MAXGRADEPRIORITY}",String.valueOf(maxGradePriority));
				r1.setParameter("{?PARAM_MINRCCODE}",String.valueOf(minRcCode));
				r1.setParameter("{?PARAM_MAXRCCODE}",String.valueOf(maxRcCode));
				r1.setParameter("{?PARAM_MINPRODGROUPCODE}",String.valueOf(minProdGroupCode));
				r1.setParameter("{?PARAM_MAXPRODGROUPCODE}",String.valueOf(maxProdGroupCode));
				r1.setParameter("{?PARAM_MINPRODCODE}",String.valueOf(minProdCode));
				r1.setParameter("{?PARAM_MAXPRODCODE}",String.valueOf(maxProdCode));
				r1.setParameter("{?PARAM_MINSIZECODE}",String.valueOf(minSizeCode));
				r1.setParameter("{?PARAM_MAXSIZECODE}",String.valueOf(maxSizeCode));				
				r1.setParameter("{?PARAM_LAYOUT}",String.valueOf(layout));
				r1.setParameter("{?PARAM_PRINT_SELECTIONS}",String.valueOf(selections));
				r1.setParameter("{?PARAM_LANGUAGE_CODE}",String.valueOf(languageCode));
				
				if(!preview){
					PrintingEngineManager.getInstance().print(r1);
				}
				else
				{
					PrintingEngineManager.getInstance().printPreview(r1);
				}
        	}
        	catch(Exception e)
        	{
        		ExceptionHandler.handle(e);
        	}						
		}
	}
}
