/*
 * Presents a selection dialog for the customer product usage report and runs that report in the
 * background. initializeMainPanel builds the widgets, wires each "All" checkbox to its enable
 * helper, lays the widgets out and then calls fillDefaults, which starts every range at "All" and
 * the date at the end of the previous week. actionOk checks each from/to range, puts fixed bounds
 * in place where "All" is checked, derives two week-end dates and hands everything to MyThread.
 * MyThread fills the report's parameters, stores the dates on the application server under a run
 * ID and opens the report through PrintingEngineManager. Size ranges depend on the products: they
 * can be narrowed only when both product fields hold the same product.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.ColorComboBox;
import obvatia.forms.product.FabricComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Supplies the main panel and the OK handling to ABSReportFormSelectionDialog; mainPanel and
 * linkFromToField come from that base class.
 */
public class ReportCustomerProductUsageForm extends ABSReportFormSelectionDialog
{
    /**
     * Resource bundle for every label and message; it stays null until initializeMainPanel loads
     * it, so any code reading it must run after that method.
     */
    ABSResourceBundle res;
	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;
	
	// business unit
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	
	// date
	private JLabel      		lblDate;
	private JABSDateField       dfDate;

	// fabrics
	private JLabel lblFromFabric;
	private JLabel lblToFabric;
	private FabricComboBox cmbFromFabric;
	private FabricComboBox cmbToFabric;
	private JABSCheckBox cbAllFabrics;

	// products
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;

	// sizes
	private JLabel lblFromSize;
	private JLabel lblToSize;
	private SizeDefinitionComboBox cmbFromSize;
	private SizeDefinitionComboBox cmbToSize;
	private JABSCheckBox cbAllSizes;

	// colors
	private JLabel lblFromColor;
	private JLabel lblToColor;
	private ColorComboBox cmbFromColor;
	private ColorComboBox cmbToColor;
	private JABSCheckBox cbAllColors;

	/**
	 * Its initial state comes from the saved print configuration looked up in fillDefaults.
	 */
	private JABSCheckBox cbPreview;
	
	/**
	 * Report file name shared by the print-configuration lookup in fillDefaults and the
	 * ReportEngineNew created in MyThread.run, so both refer to the same report.
	 */
	private static final String reportName="CustomerProductUsage.rpt";
	
	/**
	 * setTitle reads res, which only initializeMainPanel assigns, so this line relies on that
	 * method having run during super(f).
	 */
	public ReportCustomerProductUsageForm(Frame f) throws Exception
	{
		super(f);
        setTitle(res.getString("titleCustomerProductUsage"));
	}

	/**
	 * Resets every criterion to its starting state and needs all components already built, which
	 * is why initializeMainPanel calls it last. Each range is marked "All" and then passed to its
	 * helper with false, which clears and locks the from/to pair.
	 */
	private void fillDefaults() {
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cbAllBusinessUnits.setSelected(true);
		setBusinessUnitSelectionEnabled(false);
                
                // The default date is the last day of the week before the current one: today gives
                // a week number and the year of that week, d1 is that week's last day and d2 steps
                // back seven days. If today lies in week 10, d1 is the last day of week 10 and d2
                // the last day of week 9.
                Date today = new Date(System.currentTimeMillis());
                int year = ABSUtil.getYearNumberOfWeek(today);
                int week = ABSUtil.getWeekNumber(today);
                Date d1 = ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.getLastDayOfWeek());	
                Date d2 = ABSUtil.getDatePlusDays(d1, -7);
		dfDate.setDate(d2);

		cmbFromFabric.refresh();
		cmbToFabric.refresh();
		cbAllFabrics.setSelected(true);
		setFabricSelectionEnabled(false);

		// Products have no list to refresh; setProductSelectionEnabled(false) also resets the size
		// controls through checkProductSelection.
		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		
		cbAllSizes.setSelected(true);
		setSizeDefinitionSelectionEnabled(false);
		
		cmbFromColor.refresh();
		cmbToColor.refresh();
		cbAllColors.setSelected(true);
		setColorSelectionEnabled(false);
		
    	// Preview starts as true unless a saved print configuration for this form, this report and
    	// this workstation gives its own preview flag.
    	FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportCustomerProductUsage", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc!=null ? fpc.isPreview() : true);
	}
	
	/**
	 * Enabling selects the first entry as lower bound and the last entry as upper bound, so the
	 * starting range spans the whole list; disabling clears both fields before locking them, so no
	 * old selection is left behind.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if(enabled)
		{
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
		}
	}

	/**
	 * Same steps as the business unit helper, applied to the fabric pair; the color helper below
	 * follows them as well.
	 */
	private void setFabricSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromFabric.clearField();
			cmbToFabric.clearField();
		}
		cmbFromFabric.setEnabled(enabled);
		cmbToFabric.setEnabled(enabled);
		if(enabled)
		{
			cmbFromFabric.setSelectedIndex(0);
			cmbToFabric.setSelectedIndex(cmbToFabric.getModel().getSize()-1);
		}
	}

	/**
	 * Unlike the other helpers, enabling here depends on the products: it goes on only when both
	 * product fields are filled, and it reloads both size lists for that product's ID only when
	 * the two products are equal. If the products differ, it keeps the current lists and still
	 * selects the first and last entries.
	 */
	private void setSizeDefinitionSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromSize.clearField();
			cmbToSize.clearField();
		}
		cmbFromSize.setEnabled(enabled);
		cmbToSize.setEnabled(enabled);
		if(enabled)
		{
			// Returning here leaves the size pair enabled but with nothing selected.
			if(srfFromProduct.getSelectedProduct()==null) return;
			if(srfToProduct.getSelectedProduct()==null) return;

			if(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
			{
				// Both lists are loaded from the from-product's ID; the products are equal at this
				// point, so that is also the to-product.
				cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
				cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
			}

			cmbFromSize.setSelectedIndex(0);
			cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
		}
	}

	private void setColorSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromColor.clearField();
			cmbToColor.clearField();
		}
		cmbFromColor.setEnabled(enabled);
		cmbToColor.setEnabled(enabled);
		if(enabled)
		{
			cmbFromColor.setSelectedIndex(0);
			cmbToColor.setSelectedIndex(cmbToColor.getModel().getSize()-1);
		}
	}

	/**
	 * Runs whenever either product field fires an action and whenever product selection is turned
	 * off. It forces sizes back to "All" and locks that checkbox, then unlocks it only when both
	 * fields hold equal products, so a size range can be chosen for one product only: from A to A
	 * unlocks it, from A to B keeps it locked.
	 */
	public void checkProductSelection() 
	{
		cbAllSizes.setSelected(true);
		setSizeDefinitionSelectionEnabled(false);
		// Locked before the null checks, so an empty product field leaves the checkbox locked.
		cbAllSizes.setEnabled(false);
		if(srfFromProduct.getSelectedProduct()==null) return;
		if(srfToProduct.getSelectedProduct()==null) return;

		cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
	}	
	
	/**
	 * Enabling only unlocks the two search fields; disabling clears them, locks them and runs
	 * checkProductSelection again, so the size controls follow the now-empty product range.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		if(enabled)
		{
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else
		{
			srfFromProduct.clearField();
			srfToProduct.clearField();

			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
			checkProductSelection();
		}
	}

	/**
	 * Builds every widget, wires the listeners and places the widgets on mainPanel; res is loaded
	 * first because every label text below reads from it.
	 */
	public void initializeMainPanel() throws Exception
	{
        res = ABSResourceBundle.getBundle("ReportCustomerProductUsageForm_Res");

        lblMainSelections =new JABSFaddingLabel();
        lblMainSelections.setText(res.getString("lblMainSelections_Text"));

        lblMiscSelections =new JABSFaddingLabel();
        lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();
		
		// Section heading placed above the criteria rows.
		mainPanel.addFilledComponent(lblMainSelections, 1,1,9,1,2);

		// business unit
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
		cmbFromBusinessUnit  = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);
		
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit  = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);
		
		super.linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// Checking "All" clears and locks the pair; unchecking unlocks it with the full list
		// selected.
		cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		dfDate = new JABSDateField();
		// The date is required because actionOk derives both week-end dates from it.
		dfDate.setNotNull(true);
		dfDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		// fabric
		lblFromFabric = new JLabel();
		lblFromFabric.setText(res.getString("lblFromFabric_Text"));
		cmbFromFabric  = FabricComboBox.createComboBox();
		cmbFromFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFabric.setNotNull(true);
		
		lblToFabric = new JLabel();
		lblToFabric.setText(res.getString("lblTo"));
		cmbToFabric  = FabricComboBox.createComboBox();
		cmbToFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFabric.setNotNull(true);
		
		super.linkFromToField(cmbFromFabric, cmbToFabric);
		
		cbAllFabrics = new JABSCheckBox();
		cbAllFabrics.setText(res.getString("lblAll"));
		cbAllFabrics.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				setFabricSelectionEnabled(!cbAllFabrics.isSelected());
			}
		});
		
		// product
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		// Both product fields get the same type and merchandise filter, so the two ends of the
		// range search the same set of products.
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromProduct.setNotNull(true);
		// A change in either product field checks again whether the size range may be narrowed.
		srfFromProduct.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				checkProductSelection();
			}
		});
		
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
	    srfToProduct = new JABSProductSearchField();
	    srfToProduct.setType('B');
	    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
	    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    srfToProduct.setNotNull(true);
	    srfToProduct.addActionListener(new java.awt.event.ActionListener()
	        {
	        	public void actionPerformed(java.awt.event.ActionEvent e)
				{
					checkProductSelection();
				}
	        });
		super.linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		// size
		lblFromSize = new JLabel();
		lblFromSize.setText(res.getString("lblFromSize_Text"));
		cmbFromSize  = SizeDefinitionComboBox.createComboBox();
		cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSize.setNotNull(true);
		
		lblToSize = new JLabel();
		lblToSize.setText(res.getString("lblTo"));
		cmbToSize  = SizeDefinitionComboBox.createComboBox();
		cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSize.setNotNull(true);
		
		super.linkFromToField(cmbFromSize, cmbToSize);
		
		cbAllSizes = new JABSCheckBox();
		cbAllSizes.setText(res.getString("lblAll"));
		// The user can click this only after checkProductSelection has unlocked it, that is, when
		// both products are the same.
		cbAllSizes.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				setSizeDefinitionSelectionEnabled(!cbAllSizes.isSelected());
			}
		});
		
		// color
		lblFromColor = new JLabel();
		lblFromColor.setText(res.getString("lblFromColor_Text"));
		cmbFromColor = ColorComboBox.createComboBox();
		cmbFromColor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromColor.setNotNull(true);
		
		lblToColor = new JLabel();
		lblToColor.setText(res.getString("lblTo"));
		cmbToColor = ColorComboBox.createComboBox();
		cmbToColor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToColor.setNotNull(true);
		
		super.linkFromToField(cmbFromColor, cmbToColor);
		
		cbAllColors = new JABSCheckBox();
		cbAllColors.setText(res.getString("lblAll"));
		cbAllColors.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				setColorSelectionEnabled(!cbAllColors.isSelected());
			}
		});
		
		// start components
		mainPanel.addComponent(lblFromBusinessUnit, 	3,1);
		// Each group of calls sharing a first coordinate holds one criterion in the same order:
		// from label, from field, to label, to field and its "All" checkbox; the date group has
		// only a label and a field.
		mainPanel.addComponent(cmbFromBusinessUnit, 	3,2,3,1);
		mainPanel.addComponent(lblToBusinessUnit, 	3,5);
		mainPanel.addComponent(cmbToBusinessUnit, 	3,6,3,1);
		mainPanel.addComponent(cbAllBusinessUnits, 	3,9,1,1);

		mainPanel.addComponent(lblDate, 			4,1);
		mainPanel.addComponent(dfDate, 				4,2,3,1);
		
		mainPanel.addComponent(lblFromFabric, 		5,1);
		mainPanel.addComponent(cmbFromFabric, 		5,2,3,1);
		mainPanel.addComponent(lblToFabric, 		5,5);
		mainPanel.addComponent(cmbToFabric, 		5,6,3,1);
		mainPanel.addComponent(cbAllFabrics, 		5,9,1,1);

		mainPanel.addComponent(lblFromProduct, 		6,1);
		mainPanel.addComponent(srfFromProduct, 		6,2,3,1);
		mainPanel.addComponent(lblToProduct, 		6,5);
		mainPanel.addComponent(srfToProduct, 		6,6,3,1);
		mainPanel.addComponent(cbAllProducts, 		6,9,1,1);

		mainPanel.addComponent(lblFromSize, 		7,1);
		mainPanel.addComponent(cmbFromSize, 		7,2,3,1);
		mainPanel.addComponent(lblToSize, 			7,5);
		mainPanel.addComponent(cmbToSize, 			7,6,3,1);
		mainPanel.addComponent(cbAllSizes, 			7,9,1,1);

		mainPanel.addComponent(lblFromColor, 		8,1);
		mainPanel.addComponent(cmbFromColor,		8,2,3,1);
		mainPanel.addComponent(lblToColor, 			8,5);
		mainPanel.addComponent(cmbToColor,			8,6,3,1);
		mainPanel.addComponent(cbAllColors, 		8,9,1,1);

		mainPanel.addFilledComponent(lblMiscSelections,9,1,9,1,2);

		mainPanel.addComponent(cbPreview,			10,2,9,1);
		
		// Must stay last: it populates, selects and locks components created above.
		fillDefaults();
	}

	/**
	 * Checks the selection and starts the report. At the first invalid range it shows an error
	 * dialog and returns false. It returns true once the background thread has started, before the
	 * report itself has run.
	 */
	public boolean actionOk()
	{
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		String minFabric;
		String maxFabric;
		String minProduct;
		String maxProduct;
		String minSizeDefinition;
		String maxSizeDefinition;
		String minColor;
		String maxColor;

		// Descriptions use the user's language only when that language is marked for translation;
		// otherwise the language of the current business unit's plant is used.
		Language language = null;
		if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
			language = ABSSettings.getCurrentLanguage();
		}else{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		
		// Reloads the chosen language from the server by ID and takes its code from the loaded
		// object; if the load throws, the handler reports it and the language picked above is used
		// unchanged.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		// business unit
		if(!cbAllBusinessUnits.isSelected())
		{
			// In a narrowed range, both ends must be selected and the from code must not sort
			// after the to code.
			if(cmbFromBusinessUnit.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minBusinessUnitCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
			}

			if(cmbToBusinessUnit.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				maxBusinessUnitCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
			}

			// Business unit codes are compared case-sensitively with compareTo, so "a" to "B" is
			// rejected here because 'a' (97) sorts after 'B' (66); compareToIgnoreCase, used for
			// products, sizes and colors, would accept that pair.
			if(minBusinessUnitCode.compareTo(maxBusinessUnitCode)>0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// With "All", the report gets a single space as lower bound and a run of Z's as upper
			// bound in place of real codes; in String comparison a space sorts before digits and
			// letters.
			minBusinessUnitCode = " ";
			maxBusinessUnitCode = "ZZZZZZ";
		}
                
         // Both dates are derived here, on the dialog's side: endDate_currWeek is the last day of
         // the week containing the chosen date, and endDate_prevWeek is the same weekday one week
         // earlier. Choosing any day in week 12 gives the last days of weeks 12 and 11.
         Date date = dfDate.getSQLDate();
         int year = ABSUtil.getYearNumberOfWeek(date);
         int week = ABSUtil.getWeekNumber(date);
         Date endDate_currWeek = ABSUtil.getDateFromYearWeekDay(year, week, ABSUtil.getLastDayOfWeek());	
         Date endDate_prevWeek = ABSUtil.getDatePlusDays(endDate_currWeek, -7);

		// fabric
		if(!cbAllFabrics.isSelected())
		{
			if(cmbFromFabric.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinFabric"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minFabric = ((Fabric)cmbFromFabric.getModel().getSelectedItem()).getCode();
			}

			if(cmbToFabric.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFabric"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				maxFabric = ((Fabric)cmbToFabric.getModel().getSelectedItem()).getCode();
			}

			if(minFabric.compareTo(maxFabric)>0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFabric1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minFabric = " ";
			maxFabric = "ZZZZZZ";
		}

		// product
		if(!cbAllProducts.isSelected())
		{
			if(srfFromProduct.getSelectedProduct()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minProduct = srfFromProduct.getSelectedProduct().getCode();
			}

			if(srfToProduct.getSelectedProduct()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				maxProduct = srfToProduct.getSelectedProduct().getCode();
			}

			// Products are checked from the upper end with compareToIgnoreCase: the to-code must
			// not sort below the from-code when case is ignored, so "abc" to "ABC" passes.
			if(maxProduct.compareToIgnoreCase(minProduct)<0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minProduct = " ";
			// The upper bound for all products is a longer run of Z's than the bounds used for the
			// other criteria.
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		// size
		if(!cbAllSizes.isSelected())
		{
			if(cmbFromSize.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minSizeDefinition = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
			}

			if(cmbToSize.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				maxSizeDefinition = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
			}

			if(maxSizeDefinition.compareToIgnoreCase(minSizeDefinition)<0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minSizeDefinition = " ";
			maxSizeDefinition = "ZZZZZZ";
		}
		
		// color
		if(!cbAllColors.isSelected())
		{
			if(cmbFromColor.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinColor"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				minColor = ((Color)cmbFromColor.getModel().getSelectedItem()).getCode();
			}

			if(cmbToColor.getSelectedItem()==null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxColor"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else
			{
				maxColor = ((Color)cmbToColor.getModel().getSelectedItem()).getCode();
			}

			// Colors use the same case-insensitive check as sizes and products.
			if(maxColor.compareToIgnoreCase(minColor)<0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgColor1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minColor = " ";
			maxColor = "ZZZZZZ";
		}

		boolean preview = cbPreview.isSelected();

		try
		{
			// Every value is passed as a constructor argument, so later edits in the dialog do not
			// change a report that has already started.
			new MyThread(minBusinessUnitCode, maxBusinessUnitCode, endDate_currWeek, endDate_prevWeek, minFabric, maxFabric, minProduct, maxProduct, minSizeDefinition, maxSizeDefinition, minColor, maxColor, preview, languageCode).start();
		}
		catch (Exception e)
		{
			// Only failures while creating or starting the thread reach this handler; errors
			// during the report run are handled inside MyThread.run.
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}

	/**
	 * Runs the report away from the event thread, so the dialog can return at once; its fields
	 * hold the bounds and dates that actionOk computed.
	 */
	private class MyThread extends Thread
	{
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		String minFabric;
		String maxFabric;
		String minProduct;
		String maxProduct;
		String minSizeDefinition;
		String maxSizeDefinition;
		String minColor;
		String maxColor;
		String languageCode;
		
        Date endDate_currWeek;
        Date endDate_prevWeek;
        

		MyThread(	String minBusinessUnitCode, 
					String maxBusinessUnitCode, 
                                        Date endDate_currWeek,
                                        Date endDate_prevWeek,
					String minFabric, 
					String maxFabric, 
					String minProduct, 
					String maxProduct, 
					String minSizeDefinition,
					String maxSizeDefinition,
					String minColor,
					String maxColor,
					boolean preview,
					String languageCode) throws RemoteException
		{
			// As a daemon thread it does not keep the JVM alive if the application exits while a
			// report is still running.
			setDaemon(true);

			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			
                        this.endDate_currWeek = endDate_currWeek;
                        this.endDate_prevWeek = endDate_prevWeek;
			
			this.minFabric = minFabric;
			this.maxFabric = maxFabric;
			
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			
			this.minSizeDefinition = minSizeDefinition;
			this.maxSizeDefinition = maxSizeDefinition;
			
			this.minColor = minColor;
			this.maxColor = maxColor;
			
			this.languageCode = languageCode;
		}

		/**
		 * Sets each report parameter by name, then stores the two dates on the application server
		 * and passes the returned run ID as one more parameter before opening the report. Any
		 * exception goes to ExceptionHandler and ends the run without output.
		 */
		public void run()
		{
			try
			{
				ReportEngineNew ren = new ReportEngineNew(ReportCustomerProductUsageForm.reportName);
				
				// Parameter names must match the ones defined in the report file named by
				// reportName.
				ren.setParameter("{?PARAM_MIN_BUCODE}", 			String.valueOf(minBusinessUnitCode));
				ren.setParameter("{?PARAM_MAX_BUCODE}",      		String.valueOf(maxBusinessUnitCode));
				ren.setParameter("{?PARAM_LANGUAGECODE}",      		String.valueOf(languageCode));
				
				ren.setParameter("{?PARAM_MIN_FABRIC}",      		String.valueOf(minFabric));
				ren.setParameter("{?PARAM_MAX_FABRIC}",      		String.valueOf(maxFabric));
				
				ren.setParameter("{?PARAM_MIN_PRODUCT_CODE}",      	minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT_CODE}",      	maxProduct);
				
				ren.setParameter("{?PARAM_MIN_SIZEDEFINITION_CODE}",String.valueOf(minSizeDefinition));
				ren.setParameter("{?PARAM_MAX_SIZEDEFINITION_CODE}",String.valueOf(maxSizeDefinition));
				
				ren.setParameter("{?PARAM_MIN_COLOR}",      		String.valueOf(minColor));
				ren.setParameter("{?PARAM_MAX_COLOR}",      		String.valueOf(maxColor));
				
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd text of Date.toString.
				ren.setParameter("{?PARAM_ENDDATE_CURRWEEK}",   	String.valueOf(endDate_currWeek));
				ren.setParameter("{?PARAM_ENDDATE_PREVWEEK}",   	String.valueOf(endDate_prevWeek));
                                
				// The same two dates also go into a ReportParam kept on the server side;
				// createReportParams returns the ID under which this one-element list was stored.
				ReportParam rp = new ReportParam();
		    	rp.setDateValue1(endDate_currWeek);
                                rp.setDateValue2(endDate_prevWeek);
		    	ArrayList parameters = new ArrayList();
		    	parameters.add(rp);
		    	long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				// Set after createReportParams, since its value exists only once that server call
				// returns.
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
				
				// Hands the engine, with all its parameters set, to the printing manager; the
				// thread ends when this call returns.
				PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}
}
