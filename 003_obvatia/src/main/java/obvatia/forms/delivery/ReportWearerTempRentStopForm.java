/*
 * Shows a Swing dialog for choosing date, customer, department, wearer, product, size and
 * finishing-method ranges plus a few options, and when OK is pressed it checks them and runs the
 * WearerTemporaryRentStop.rpt report on a background thread. initializeMainPanel builds and lays
 * out paired from/to fields and then calls fillDefaults to seed them. Listeners tie the pairs
 * together. The department and wearer filters can be opened only when the same customer is chosen
 * at both ends. The size and finishing-method filters can be opened only when the same product is
 * chosen at both ends. actionOk turns each pair into a min/max bound, using wide catch-all bounds
 * where All is ticked, and hands them to MyThread, which fills the report parameters, stores week
 * data on the server and prints or previews the report.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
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
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog whose OK handling lives in actionOk. Each from/to pair is registered
 * through linkFromToField. Each All box switches its pair between a catch-all range and an
 * explicit range.
 */
public class ReportWearerTempRentStopForm extends ABSReportFormSelectionDialog {
  /**
   * Bundle for every label and error text. It is assigned at the start of initializeMainPanel, so
   * no text can be read before that method has run.
   */
  ABSResourceBundle res;

  /**
   * Section headings placed across the full width of the grid, above the date, customer, product
   * and miscellaneous groups.
   */
  JABSFaddingLabel lblDateSelection;
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblProductSelection;
  JABSFaddingLabel lblMiscellaneousSelection;

  private JLabel lblFromDate;
  private JLabel lblToDate;
  private JABSDateField dfFromDate;
  private JABSDateField dfToDate;
  private JABSRedisplayDate rdFromDate;
  private JABSRedisplayDate rdToDate;
  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  /**
   * Each cbAll box works the same way: when ticked, its pair is cleared and disabled, and actionOk
   * substitutes fixed catch-all bounds for that pair.
   */
  private JABSCheckBox cbAllCustomers;
  private JLabel lblFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;
  private JLabel lblFromWearer;
  private JLabel lblToWearer;
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  private JLabel lblFromSize;
  private JLabel lblToSize;
  private SizeDefinitionComboBox cmbFromSize;
  private SizeDefinitionComboBox cmbToSize;
  private JABSCheckBox cbAllSizes;
  private JLabel lblFromFinishingMethod;
  private JLabel lblToFinishingMethod;
  private FinishingMethodComboBox cmbFromFinishingMethod;
  private FinishingMethodComboBox cmbToFinishingMethod;
  private JABSCheckBox cbAllFinishingMethods;
  /**
   * cbSelections is sent to the report as PARAM_PRINT_SELECTIONS. cbPreview decides whether
   * MyThread prints directly or opens a preview.
   */
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;
  /**
   * When ticked, cmbLanguage becomes required and its code is sent along with the filter flag.
   * When not ticked, actionOk derives the language from the session settings instead.
   */
  private JABSCheckBox cbCustomerLanguage;
  private LanguageComboBox cmbLanguage;

  /**
   * Lowest and highest customer, fetched from the server in fillDefaults and reused whenever the
   * All-customers box is unticked. Both start as null and stay null if the fetch fails.
   */
  private Customer minCustomer;
  private Customer maxCustomer;

  public ReportWearerTempRentStopForm(Frame f) throws Exception {
    super(f);
    // res is assigned only in initializeMainPanel, so this line depends on that method having run
    // inside super(f). No field in this class has an initializer, so what that call created is not
    // reset before this point.
    setTitle(res.getString("titleReport"));
  }

  /**
   * Seeds every control for a fresh dialog. Customers get an explicit range from the lowest to the
   * highest customer. Departments, wearers, products, sizes and finishing methods all start at
   * All. Selections and preview start ticked, and no language is set.
   */
  private void fillDefaults() {
    cbAllCustomers.setSelected(false);

    // If either server call throws, the error is reported and the rest of this block is skipped.
    // The department and wearer boxes then keep their construction state, while the product and
    // option defaults below are still applied.
    try {
      minCustomer =
        (Customer) ProxyAppServer.getInstance().getCustomerMgr().
        getMinCustomer(true, false,
                       ABSSettings.getCurrentBusinessUnit().getID(),
                       true, null);
      maxCustomer =
        (Customer) ProxyAppServer.getInstance().getCustomerMgr().
        getMaxCustomer(true, false,
                       ABSSettings.getCurrentBusinessUnit().getID(), true,
                       null);
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      cbAllDepartments.setSelected(true);
      cbAllWearers.setSelected(true);
      // Department and wearer lists are loaded for a single customer. Their All boxes are
      // therefore unlocked only when the lowest and highest customer are the same one, for example
      // when the business unit has just one customer.
      cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null &&
                                  minCustomer.equals(maxCustomer));
      cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null &&
                              minCustomer.equals(maxCustomer));

      // Called after the All boxes are ticked, so the explicit fields start cleared and disabled
      // to match the ticked state.
      setDepartmentSelectionEnabled(false);
      setWearerSelectionEnabled(false);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    // No explicit product pair exists yet, so sizes and finishing methods start at All and their
    // boxes are locked until checkProductSelection unlocks them.
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    cbAllSizes.setSelected(true);
    cbAllSizes.setEnabled(false);
    setSizeSelectionEnabled(false);
    cbAllFinishingMethods.setSelected(true);
    cbAllFinishingMethods.setEnabled(false);
    setFinishingMethodSelectionEnabled(false);
    cbSelections.setSelected(true);

    cbPreview.setSelected(true);

    // Language starts optional and empty. Only the cbCustomerLanguage listener switches it to
    // required.
    cbCustomerLanguage.setSelected(false);
    cmbLanguage.setNotNull(false);
    cmbLanguage.setSelectedItem(null);
    cmbLanguage.setEnabled(false);

  }

  /**
   * Toggles the explicit size range. Disabling clears both combos. Enabling reloads both from the
   * from product and preselects the first and last entries, so the opened range spans the whole
   * list. If either product is missing, the combos are enabled but not reloaded.
   */
  private void setSizeSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromSize.clearField();
      cmbToSize.clearField();
    }
    cmbFromSize.setEnabled(enabled);
    cmbToSize.setEnabled(enabled);
    if (enabled) {
      if (srfFromProduct.getSelectedProduct() == null ||
          srfToProduct.getSelectedProduct() == null) {
        return;
      }
      // Only the from product's ID is used. The All-sizes box that leads here is unlocked only
      // when both products are equal, so that one ID stands for both ends.
      cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
      cmbFromSize.setSelectedIndex(0);
      cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
      // Index size - 1 is the last entry; with 5 sizes it is index 4, making the default range run
      // from the first size to the last.
      cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize() - 1);
    }
  }

  /**
   * Same pattern as setSizeSelectionEnabled, applied to the finishing methods of the from product:
   * clear on disable, and reload and preselect the first and last entries on enable.
   */
  private void setFinishingMethodSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromFinishingMethod.clearField();
      cmbToFinishingMethod.clearField();
    }
    cmbFromFinishingMethod.setEnabled(enabled);
    cmbToFinishingMethod.setEnabled(enabled);
    if (enabled) {
      if (srfFromProduct.getSelectedProduct() == null ||
          srfToProduct.getSelectedProduct() == null) {
        return;
      }
      cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().
                                     getID());
      cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());

      // Selection happens after both refreshes, so each combo is indexed into its freshly loaded
      // list.
      cmbFromFinishingMethod.setSelectedIndex(0);
      cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().
                                            getSize() - 1);
    }
  }

  /**
   * Driven by the All-customers box. Disabling also forces departments and wearers back to All and
   * locks their boxes, because those filters need one explicit customer at both ends.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllDepartments.setSelected(true);
      cbAllWearers.setSelected(true);
      cbAllDepartments.setEnabled(false);
      cbAllWearers.setEnabled(false);
      setDepartmentSelectionEnabled(false);
      setWearerSelectionEnabled(false);
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);

    // Re-enabling restores the cached lowest and highest customers instead of asking the server
    // again, so the range reopens at its widest.
    if (enabled) {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    }
  }

  /**
   * Toggles the explicit wearer range. On enable, both search fields are restricted to the from
   * customer, which covers both ends because All-wearers is unlocked only when both customers
   * match. If either customer is missing, the fields are enabled without a new customer filter
   * being set.
   */
  private void setWearerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromWearer.clearField();
      srfToWearer.clearField();
    }
    srfFromWearer.setEnabled(enabled);
    srfToWearer.setEnabled(enabled);

    if (enabled) {
      if (srfFromCustomer.getSelectedCustomer() == null ||
          srfToCustomer.getSelectedCustomer() == null) {
        return;
      }

      srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
      srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
    }
  }

  /**
   * Toggles the explicit department range. On enable, both combos are reloaded with the from
   * customer's departments and preselected to the first and last entries, so the opened range
   * covers every department of that customer.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromDepartment.clearField();
      cmbToDepartment.clearField();
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);

    if (enabled) {
      if (srfFromCustomer.getSelectedCustomer() == null ||
          srfToCustomer.getSelectedCustomer() == null) {
        return;
      }

      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),
                                true);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),
                              true);

      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() -
                                       1);
    }
  }

  /**
   * Toggles the explicit product range. It then hands over to checkProductSelection to reset sizes
   * and finishing methods. Disabling clears both products first, so that check sees them as
   * missing and keeps those boxes locked.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromProduct.clearField();
      srfToProduct.clearField();
    }
    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);

    checkProductSelection();

  }

  /**
   * Runs when either customer field fires an action. It resets departments and wearers to All,
   * then unlocks their boxes only if both ends name the same customer: 100 to 100 unlocks them,
   * while 100 to 200 keeps them locked. While either end is empty it returns without changing
   * anything.
   */
  public void checkCustomerSelection() {
    if (srfFromCustomer.getSelectedCustomer() == null ||
        srfToCustomer.getSelectedCustomer() == null) {
      return;
    }
    cbAllDepartments.setSelected(true);
    cbAllWearers.setSelected(true);
    if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.
        getSelectedCustomer())) {
      cbAllDepartments.setEnabled(true);
      cbAllWearers.setEnabled(true);
    }
    else {
      cbAllDepartments.setEnabled(false);
      cbAllWearers.setEnabled(false);
    }
    // Clears and disables the explicit fields, so a department or wearer chosen for an earlier
    // customer cannot survive the change.
    setDepartmentSelectionEnabled(false);
    setWearerSelectionEnabled(false);
  }

  /**
   * Runs on any product change and from setProductSelectionEnabled. It first resets sizes and
   * finishing methods to All, cleared and disabled. It then unlocks their boxes only when both
   * ends are the same product, since those lists are loaded for one product.
   */
  public void checkProductSelection() {
    cbAllSizes.setSelected(true);
    setSizeSelectionEnabled(false);
    cbAllFinishingMethods.setSelected(true);
    setFinishingMethodSelectionEnabled(false);

    if (srfFromProduct.getSelectedProduct() == null ||
        srfToProduct.getSelectedProduct() == null) {
      cbAllSizes.setEnabled(false);
      cbAllFinishingMethods.setEnabled(false);
    }
    else {
      cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().
                            equals(srfToProduct.getSelectedProduct()));
      cbAllFinishingMethods.setEnabled(srfFromProduct.getSelectedProduct().
                                       equals(srfToProduct.getSelectedProduct()));
    }
  }

  /**
   * Creates every control, wires its listeners and lays it out. res must be loaded first because
   * every text below comes from it. fillDefaults must run last because it reads and changes fields
   * created here.
   */
  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("ReportWearerTempRentStopForm_Res");
    lblDateSelection = new JABSFaddingLabel();
    lblDateSelection.setText(res.getString("lblDateSelection_Text"));
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));
    dfFromDate = new JABSDateField();
    // Both date fields are marked not-null, yet actionOk still checks each for null before reading
    // it.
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

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setNotNull(true);
    // Any change at either customer end re-evaluates whether department and wearer filtering may
    // be opened.
    srfFromCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setNotNull(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("cbAll"));
    // Unticking opens the explicit customer range. Ticking clears it and locks the dependent
    // department and wearer filters.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setNotNull(true);
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblTo"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("cbAll"));
    cbAllDepartments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });
    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfFromWearer = new JABSWearerEmploymentSearchField();
    srfFromWearer.setNotNull(true);
    srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromWearer.setFilterForActive(false);
    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblTo"));
    srfToWearer = new JABSWearerEmploymentSearchField();
    srfToWearer.setNotNull(true);
    srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToWearer.setFilterForActive(false);
    linkFromToField(srfFromWearer, srfToWearer);
    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("cbAll"));
    cbAllWearers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setWearerSelectionEnabled(!cbAllWearers.isSelected());
      }
    });
    lblProductSelection = new JABSFaddingLabel();
    lblProductSelection.setText(res.getString("lblProductSelection_Text"));
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setNotNull(true);
    // Both product fields get identical type settings, so the from and to ends search the same set
    // of products.
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // A product change resets sizes and finishing methods, whose lists depend on a single product.
    srfFromProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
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
    srfToProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkProductSelection();
      }
    });

    linkFromToField(srfFromProduct, srfToProduct);
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("cbAll"));
    cbAllProducts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });
    lblFromSize = new JLabel();
    lblFromSize.setText(res.getString("lblFromSize_Text"));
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
    cbAllSizes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setSizeSelectionEnabled(!cbAllSizes.isSelected());
      }
    });

    lblFromFinishingMethod = new JLabel();
    lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
    cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFromFinishingMethod.setNotNull(true);
    cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToFinishingMethod = new JLabel();
    lblToFinishingMethod.setText(res.getString("lblTo"));
    cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbToFinishingMethod.setNotNull(true);
    cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
    cbAllFinishingMethods = new JABSCheckBox();
    cbAllFinishingMethods.setText(res.getString("cbAll"));
    cbAllFinishingMethods.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
      }
    });
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString(
        "lblMiscellaneousSelection_Text"));
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    cbCustomerLanguage = new JABSCheckBox();
    cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
    // Ticking loads the languages and preselects the session language if it has
    // isTranslateDescription, otherwise the plant's language. Unticking empties and disables the
    // combo. The listener reads cmbLanguage only when it fires, so the combo can be created after
    // this line.
    cbCustomerLanguage.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cbCustomerLanguage.isSelected()) {
          cmbLanguage.setEnabled(true);
          cmbLanguage.setNotNull(true);

          cmbLanguage.refresh(new SelectionCriteria());

          if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
          }
          else {
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().
                                        getPlant().getLanguage());
          }
        }
        else {
          cmbLanguage.setNotNull(false);
          cmbLanguage.setSelectedItem(null);
          cmbLanguage.setEnabled(false);
        }
      }
    });

    // Must exist before fillDefaults runs, because fillDefaults sets and disables it.
    cmbLanguage = LanguageComboBox.createComboBox();
    cmbLanguage.setNotNull(false);
    cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    // Headings use a width of 9 starting at 1. Each selection row places the label at 1, the from
    // field at 2 with width 3, the to label at 5, the to field at 6 with width 3, and the All box
    // at 9.
    mainPanel = new ABSGridBagPanel();
    mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1,
                                 GridBagConstraints.HORIZONTAL);

    mainPanel.addComponent(lblFromDate, 2, 1);
    mainPanel.addComponent(dfFromDate, 2, 2, 1, 1);
    mainPanel.addComponent(rdFromDate, 2, 3, 2, 1);
    mainPanel.addComponent(lblToDate, 2, 5);
    mainPanel.addComponent(dfToDate, 2, 6, 1, 1);
    mainPanel.addComponent(rdToDate, 2, 7, 2, 1);

    mainPanel.addFilledComponent(lblCustomerSelection, 3, 1, 9, 1,
                                 GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblFromCustomer, 4, 1);
    mainPanel.addComponent(srfFromCustomer, 4, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, 4, 5);
    mainPanel.addComponent(srfToCustomer, 4, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);
    mainPanel.addComponent(lblFromDepartment, 5, 1);
    mainPanel.addComponent(cmbFromDepartment, 5, 2, 3, 1);
    mainPanel.addComponent(lblToDepartment, 5, 5);
    mainPanel.addComponent(cmbToDepartment, 5, 6, 3, 1);
    mainPanel.addComponent(cbAllDepartments, 5, 9, 1, 1);
    mainPanel.addComponent(lblFromWearer, 6, 1);
    mainPanel.addComponent(srfFromWearer, 6, 2, 3, 1);
    mainPanel.addComponent(lblToWearer, 6, 5);
    mainPanel.addComponent(srfToWearer, 6, 6, 3, 1);
    mainPanel.addComponent(cbAllWearers, 6, 9, 1, 1);

    mainPanel.addFilledComponent(lblProductSelection, 7, 1, 9, 1,
                                 GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblFromProduct, 8, 1);
    mainPanel.addComponent(srfFromProduct, 8, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, 8, 5);
    mainPanel.addComponent(srfToProduct, 8, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, 8, 9, 1, 1);
    mainPanel.addComponent(lblFromSize, 9, 1);
    mainPanel.addComponent(cmbFromSize, 9, 2, 3, 1);
    mainPanel.addComponent(lblToSize, 9, 5);
    mainPanel.addComponent(cmbToSize, 9, 6, 3, 1);
    mainPanel.addComponent(cbAllSizes, 9, 9);
    mainPanel.addComponent(lblFromFinishingMethod, 10, 1);
    mainPanel.addComponent(cmbFromFinishingMethod, 10, 2, 3, 1);
    mainPanel.addComponent(lblToFinishingMethod, 10, 5);
    mainPanel.addComponent(cmbToFinishingMethod, 10, 6, 3, 1);
    mainPanel.addComponent(cbAllFinishingMethods, 10, 9, 1, 1);

    mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1,
                                 GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(cbSelections, 12, 2, 3, 1);

    mainPanel.addComponent(cbCustomerLanguage, 12, 6, 3, 1);

    mainPanel.addComponent(cbPreview, 13, 2, 3, 1);
    mainPanel.addComponent(cmbLanguage, 13, 6, 3, 1);

    fillDefaults();
  }

  /**
   * Checks the ranges in screen order and stops at the first problem, showing an error dialog and
   * returning false. If all checks pass, it starts MyThread with the collected bounds and returns
   * true. A range whose All box is ticked is replaced by fixed bounds rather than read from its
   * fields.
   */
  public boolean actionOk() {
    Date minDate, maxDate;
    long minCustomerNo, maxCustomerNo;
    long minDepartmentCode, maxDepartmentCode;
    long minWearerNo, maxWearerNo;
    String minProduct, maxProduct;
    String minSize, maxSize;
    String minFinishingMethod, maxFinishingMethod;
    boolean selections;
    boolean preview;
    boolean useCustomerLanguage;
    String languageCode;

    // -------------------------------------- Date selection ----------------------------------------
    if (dfFromDate.getDate() == null) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgMinimum_date"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    minDate = dfFromDate.getSQLDate();

    if (dfToDate.getDate() == null) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgMaximum_date"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    maxDate = dfToDate.getSQLDate();

    // compareTo > 0 means the from date is after the to date. Equal dates pass, so a one-day range
    // is allowed.
    if (minDate.compareTo(maxDate) > 0) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgMaximum_date1"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // -------------------------------------- Customer selection ----------------------------------------
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinCustomer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Customers are compared by number, so from 250 to 120 is rejected below while 120 to 120
      // passes as a single-customer range.
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxCustomer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

      if (maxCustomerNo < minCustomerNo) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxCustomer1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Catch-all customer bounds used when All is ticked: from 0 up to the largest 12-digit
      // number.
      minCustomerNo = 0L;
      maxCustomerNo = 999999999999L; // 12 nines
    }

    // -------------------------------------- Department selection ----------------------------------------
    if (!cbAllDepartments.isSelected()) {
      if (cmbFromDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinDepartment"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The selected item is cast to Department and its number is used. The check below is
      // numeric, so 30 to 10 is rejected.
      minDepartmentCode = ( (Department) cmbFromDepartment.getSelectedItem()).
          getNumber();

      if (cmbToDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxDepartment"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDepartmentCode = ( (Department) cmbToDepartment.getSelectedItem()).
          getNumber();

      if (maxDepartmentCode < minDepartmentCode) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxDepartment1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Catch-all department bounds: 0 up to the largest 6-digit number.
      minDepartmentCode = 0L;
      maxDepartmentCode = 999999L; // 6 nines
    }

    // -------------------------------------- Wearer selection ----------------------------------------
    if (!cbAllWearers.isSelected()) {
      // Wearer bounds come from the wearer behind each selected WearerEmployment, not from the
      // employment object itself.
      if (srfFromWearer.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinWearer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minWearerNo = ( (WearerEmployment) srfFromWearer.getPersistentObject()).
          getWearer().getWearerNumber();

      if (srfToWearer.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxWearer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxWearerNo = ( (WearerEmployment) srfToWearer.getPersistentObject()).
          getWearer().getWearerNumber();

      if (maxWearerNo < minWearerNo) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxWearer1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Catch-all wearer bounds, the same width as the customer bounds.
      minWearerNo = 0L;
      maxWearerNo = 999999999999L; // 12 nines
    }

    // -------------------------------------- Product selection ----------------------------------------
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinimum_Product"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Product codes are compared as strings, character by character. A100 to B200 passes, B200
      // to A100 is rejected, and 9 sorts after 10.
      minProduct = srfFromProduct.getSelectedProduct().getCode();
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximum_Product"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();
      if (minProduct.compareTo(maxProduct) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximum_Product1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Under plain character-code order, a single space sorts below digits and letters, and a run
      // of Z's sorts above digits and capital letters. These bounds therefore cover such codes up
      // to 12 characters long.
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ"; // 12 z's
    }

    // -------------------------------------- Size selection ----------------------------------------
    if (!cbAllSizes.isSelected()) {
      if (cmbFromSize.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinSize"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minSize = ( (SizeDefinition) cmbFromSize.getSelectedItem()).getCode();

      if (cmbToSize.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxSize"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxSize = ( (SizeDefinition) cmbToSize.getSelectedItem()).getCode();

      // Same string ordering as products. L to M passes, while XL to M is rejected because X sorts
      // after M.
      if (minSize.compareTo(maxSize) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxSize1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Catch-all size bounds, built like the product bounds but six characters long.
      minSize = " ";
      maxSize = "ZZZZZZ"; // 6 z's
    }

    // -------------------------------------- FinishingMethod selection ----------------------------------------
    if (!cbAllFinishingMethods.isSelected()) {
      if (cmbFromFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinFinishingMethod"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minFinishingMethod = ( (FinishingMethod) cmbFromFinishingMethod.
                            getSelectedItem()).getCode();

      if (cmbToFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxFinishingMethod"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxFinishingMethod
          = ( (FinishingMethod) cmbToFinishingMethod.getSelectedItem()).
          getCode();

      if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxFinishingMethod1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // Same six-character catch-all as for sizes.
      minFinishingMethod = " ";
      maxFinishingMethod = "ZZZZZZ"; // 6 z's
    }

    // ------------------ Select miscellaneous options ----------------------------
    selections = cbSelections.isSelected();

    preview = cbPreview.isSelected();

    // useCustomerLanguage goes to the report as a filter flag. A language code is sent in both
    // cases: from the combo when the flag is on, and from the session settings when it is off.
    useCustomerLanguage = cbCustomerLanguage.isSelected();
    if (cbCustomerLanguage.isSelected()) {
      /**check selection**/
      if (cmbLanguage.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgLanguage"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      languageCode = ( (Language) cmbLanguage.getSelectedItem()).getCode();
    }
    else {
      // Without the option, the same rule the listener uses to preselect the combo applies: the
      // session language if it has isTranslateDescription, otherwise the plant's language.
      Language language = null;
      if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        language = ABSSettings.getCurrentLanguage();
      else
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

      // Reloads the language by ID before its code is read. If the load throws, the error is
      // reported and the code of the object taken from the settings is used instead.
      try {
        language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
                   genericLoad(language.getID(),
                               Language.class);
      }
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }

      languageCode = language.getCode();
    }

    // The report runs on its own thread, so this handler returns true at once. Only failures in
    // creating or starting the thread are caught here, and they make the method return false.
    try {
      new MyThread(minDate, maxDate, minCustomerNo, maxCustomerNo,
                   minDepartmentCode, maxDepartmentCode, minWearerNo,
                   maxWearerNo,
                   minProduct, maxProduct, minSize, maxSize, minFinishingMethod,
                   maxFinishingMethod, selections, preview, useCustomerLanguage,
                   languageCode).start();
      return true;
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
  }

  /**
   * Worker holding a copy of the validated bounds. run passes them to the report engine as text
   * parameters, stores week information on the server, and then prints or previews the report.
   */
  private class MyThread
      extends Thread {
    Date minDate;
    Date maxDate;
    long minCustomerNo;
    long maxCustomerNo;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minWearerNo;
    long maxWearerNo;
    String minProduct;
    String maxProduct;
    String minSize;
    String maxSize;
    String minFinishingMethod;
    String maxFinishingMethod;
    boolean selections;
    boolean preview;
    boolean useCustomerLanguage;
    String languageCode;

    MyThread(Date minDate, Date maxDate, long minCustomerNo,
             long maxCustomerNo,
             long minDepartmentCode, long maxDepartmentCode, long minWearerNo,
             long maxWearerNo, String minProduct,
             String maxProduct, String minSize, String maxSize,
             String minFinishingMethod,
             String maxFinishingMethod, boolean selections, boolean preview,
             boolean useCustomerLanguage,
             String languageCode) throws RemoteException {
      // As a daemon thread it does not by itself keep the JVM alive once all other non-daemon
      // threads have ended.
      setDaemon(true);
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode;
      this.minWearerNo = minWearerNo;
      this.maxWearerNo = maxWearerNo;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.minSize = minSize;
      this.maxSize = maxSize;
      this.minFinishingMethod = minFinishingMethod;
      this.maxFinishingMethod = maxFinishingMethod;
      this.selections = selections;

      this.preview = preview;

      this.useCustomerLanguage = useCustomerLanguage;
      this.languageCode = languageCode;

    }

    /**
     * All steps share one try block. Any failure, such as a server error while storing parameters,
     * is reported through ExceptionHandler, and the report is then neither printed nor previewed.
     */
    public void run() {
      try {
        ReportEngineNew ren = new ReportEngineNew(
            "WearerTemporaryRentStop.rpt");

        // The plant name is read from the current business unit when the thread runs, not taken
        // from the dialog.
        ren.setParameter("{?PARAM_PLANT}",
                         ABSSettings.getCurrentBusinessUnit().getPlant().
                         getName());
        // java.sql.Date.toString gives yyyy-mm-dd, so both dates reach the report in that form.
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_MIN_CUSTOMERNUMBER}",
                         String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMERNUMBER}",
                         String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_DEPARTMENTNUMBER}",
                         String.valueOf(minDepartmentCode));
        ren.setParameter("{?PARAM_MAX_DEPARTMENTNUMBER}",
                         String.valueOf(maxDepartmentCode));
        ren.setParameter("{?PARAM_MIN_WEARERNUMBER}",
                         String.valueOf(minWearerNo));
        ren.setParameter("{?PARAM_MAX_WEARERNUMBER}",
                         String.valueOf(maxWearerNo));
        ren.setParameter("{?PARAM_MIN_PRODUCTCODE}",
                         String.valueOf(minProduct));
        ren.setParameter("{?PARAM_MAX_PRODUCTCODE}",
                         String.valueOf(maxProduct));
        // Size and finishing-method codes are already strings and are passed unchanged.
        ren.setParameter("{?PARAM_MIN_SIZECODE}", minSize);
        ren.setParameter("{?PARAM_MAX_SIZECODE}", maxSize);
        ren.setParameter("{?PARAM_MIN_FINISHINGMETHODCODE}",
                         minFinishingMethod);
        ren.setParameter("{?PARAM_MAX_FINISHINGMETHODCODE}",
                         maxFinishingMethod);
        ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));

        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",
                         String.valueOf(useCustomerLanguage));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));


        // Week numbers of both dates are sent alongside the dates. A range from week 50 to week 2
        // of the next year gives minWeek 50 and maxWeek 2.
        int minWeek, maxWeek;
        minWeek = ABSUtil.getWeekNumber(minDate);
        maxWeek = ABSUtil.getWeekNumber(maxDate);

        ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
        ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));

        // lastWeek stays 0 unless the to date lies in a later week-year than the from date; in
        // that case it holds the number of weeks in the from date's year. Continuing the example,
        // a 52-week year gives lastWeek 52, and PARAM_ENDOFYEAR is sent as true.
        int lastWeek;
        lastWeek = 0;
        if (ABSUtil.getYearNumberOfWeek(maxDate) > ABSUtil.getYearNumberOfWeek(minDate))
          lastWeek = ABSUtil.getWeeksInYear(minDate);
        ren.setParameter("{?PARAM_ENDOFYEAR}", String.valueOf(lastWeek != 0));

        // The same week and date values, plus lastWeek, are stored on the server as one
        // ReportParam row. The ID returned by createReportParams is then passed as
        // PARAM_REPORT_RUN_ID, linking this run to that row.
        ArrayList parameters = new ArrayList();
        ReportParam rp = new ReportParam();
        rp.setNumber1Value(minWeek);
        rp.setNumber2Value(maxWeek);
        rp.setDateValue1(minDate);
        rp.setDateValue2(maxDate);
        rp.setNumber3Value(lastWeek);
        parameters.add(rp);
        long reportRunID;
        reportRunID = ProxyAppServer.getInstance().
            getApplicationAccessMgr().
            createReportParams(parameters);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                         String.valueOf(reportRunID));

        // preview, taken from cbPreview, chooses between sending the report straight to print and
        // opening a preview.
        if (!preview) PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }
  }
}
