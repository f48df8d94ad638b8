/*
 * Attaches a secondary ID code to one of three targets: a unique item, a unique residential item
 * or a container. Each constructor stores its target, drops a generator config that produces
 * primary IDs, and usually shows the dialog at once; the residential and container constructors
 * also set packageType. When a code is entered, processForIDCode dispatches on packageType (1
 * unique item, 5 residential item, anything else container) to an add method, which calls the
 * server, may print a code label, and refreshes a listener of the matching form type. The
 * print-label checkbox preset lives in a static field that every instance shares.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.delivery.Container;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.MainFrame;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import obvatia.forms.delivery.JContainerReg;
import obvatia.forms.pwb.JUniqueResidentialItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Dialog for adding a secondary ID code to a unique item,
 * a residential item or a container.
 */
public class AddSecondaryIDCode extends IDCodesSelectionDialog
{
  /**
   * Assigned in initializeMainPanel and used afterwards for every title and message.
   */
  ABSResourceBundle res;
  private JLabel lblPrimaryIDCode;
  private JLabel lblPrimaryID;
  private UniqueItem currentUniqueItem;
  /**
   * When true, addSecondaryIDForUniqueItem returns before contacting the server.
   */
  private boolean insertLater;
  private Container currentContainer;
  private UniqueResidentialItem currentUniqueResidentialItem;
  /**
   * Static, so the checkbox state at OK or Cancel becomes the preset for later instances whenever
   * a workstation printer exists.
   */
  private static boolean PRINTNEWCODELABEL_DEFAULT = true;
  /**
   * When non-null, fillFields shows this instead of the unique item's own primary ID.
   */
  private String uriCode;
  /**
   * Holds the code the server returns after adding to a unique item; the other targets leave it
   * unchanged.
   */
  private String secondaryIDCode;

  public String getSecondaryIDCode()
  {
    return secondaryIDCode;
  }

  public void setSecondaryIDCode(String secondaryIDCode)
  {
    this.secondaryIDCode = secondaryIDCode;
  }


  /**
   * Builds around a new residential item with ID -1 and passes false for showDialog, so the dialog
   * is set up but not displayed.
   */
  public AddSecondaryIDCode() throws Exception
  {
    this(MainFrame.getInstance(), null, null,
      new UniqueResidentialItem(-1L), null, false);
  }

  public AddSecondaryIDCode(Frame f,
    ABSProcessListener processListener,
    ArrayList configurations,
    UniqueItem currentUniqueItem,
    LabelPrinter labelPrinter, boolean insertLater, String uriCode) throws Exception
  {
    super(f, processListener, configurations, labelPrinter, false);
    setShowProgressDlg(false);
    // Dropping such a generator leaves only scanning, so afterInitializeMainPanel takes its
    // scan-only layout.
    if (genConfig != null && genConfig.isPrimaryID())
    {
      genConfig = null; //the code for unique item generator is same as primary_id on BA level
    }
    this.currentUniqueItem = currentUniqueItem;
    this.insertLater = insertLater;
    this.uriCode = uriCode;
    setTitle(res.getString("titleAdd_Secondary_ID_Code"));
    enablePrintNewCodeLabel();
    showDialog();
  }

  public AddSecondaryIDCode(Frame f,
    ABSProcessListener processListener,
    ArrayList configurations,
    UniqueResidentialItem currentUniqueResidentialItem,
    LabelPrinter labelPrinter) throws Exception
  {
    // Same as the next constructor with showDialog set to true.
    this(f, processListener, configurations, currentUniqueResidentialItem,
      labelPrinter, true);
  }

  public AddSecondaryIDCode(Frame f,
    ABSProcessListener processListener,
    ArrayList configurations, UniqueResidentialItem currentUniqueResidentialItem,
    LabelPrinter labelPrinter, boolean showDialog) throws Exception
  {
    super(f, processListener, configurations, labelPrinter, false);
    setShowProgressDlg(false);
    if (genConfig != null && genConfig.isPrimaryID())
    {
      genConfig = null; //the code for residential item generator is same as primary_id on BA level
    }
    this.currentUniqueResidentialItem = currentUniqueResidentialItem;
    setTitle(res.getString("titleAdd_Secondary_ID_Code"));
    // 5 sends processForIDCode and fillFields to the residential item branch.
    packageType = 5;
    enablePrintNewCodeLabel();
    if (showDialog)
    {
      showDialog();
    }
  }


  public AddSecondaryIDCode(Frame f,
    ABSProcessListener processListener,
    ArrayList configurations, Container currentContainer) throws Exception
  {
    super(f, processListener, configurations, null, false);
    setShowProgressDlg(false);
    if (genConfig != null && genConfig.isPrimaryID())
    {
      genConfig = null; //the code from containers generator is same as primary_id on BA level
    }
    this.currentContainer = currentContainer;
    setTitle(res.getString("titleAdd_Secondary_ID_Code"));
    // 3 falls into the container branch; containers print no label, so the checkbox is cleared and
    // hidden before enablePrintNewCodeLabel runs.
    packageType = 3;
    cbPrintNewCodeLabel.setSelected(false);
    cbPrintNewCodeLabel.setVisible(false);
    enablePrintNewCodeLabel();
    showDialog();
  }

  /**
   * Lets descendants restrict the options through showOnlyScanOption()
   * before the dialog is shown.
   */
  public void showDialog() throws Exception
  {
    // The hook runs before the base shows the dialog; here it does nothing, leaving restrictions
    // to subclasses.
    showOnlyScanOption();
    super.showDialog();
  }

  public void showOnlyScanOption() throws Exception
  {
    return;
  }

  protected void actionAfterPressingRBScanOrGenerate()
  {
    // The checkbox preset is reapplied every time the scan/generate choice changes.
    super.actionAfterPressingRBScanOrGenerate();
    enablePrintNewCodeLabel();
  }

  protected void enablePrintNewCodeLabel()
  {
    // Printing needs a workstation printer; without one the checkbox is forced off and disabled.
    if (isPrinterDefinedPerWorkStation)
    {
      cbPrintNewCodeLabel.setSelected(PRINTNEWCODELABEL_DEFAULT);
      cbPrintNewCodeLabel.setEnabled(true);
    } else
    {
      cbPrintNewCodeLabel.setSelected(false);
      cbPrintNewCodeLabel.setEnabled(false);
    }
  }

  protected void processForIDCode(String newIDCode)
  {
    // Unique items are matched first, residential items next, and every other packageType value is
    // treated as a container.
    if (packageType == 1)
    {
      addSecondaryIDForUniqueItem(newIDCode);
    } else if (packageType == 5)
    {
      addSecondaryIDForPWB(newIDCode);
    } else
    {
      addSecondaryIDForContainer(newIDCode);
    }
  }

  public boolean actionOk()
  {
    // The checkbox state is remembered on both OK and Cancel, before the base handles the action.
    PRINTNEWCODELABEL_DEFAULT = cbPrintNewCodeLabel.isSelected();
    return super.actionOk();
  }

  public void actionCancel()
  {
    PRINTNEWCODELABEL_DEFAULT = cbPrintNewCodeLabel.isSelected();
    super.actionCancel();
  }

  protected void addSecondaryIDForUniqueItem(String newIDCode)
  {
    // With insertLater set, nothing is sent to the server here and secondaryIDCode keeps its
    // current value.
    if (insertLater)
    {
      return;
    }
    // Generation counts only when a generator exists and the radio group's selected value is 2;
    // isGenerate is only ever set to true here, so once set it stays true for this instance.
    if (genConfig != null && rbScanOrGenerate.getSelectedValue() == 2)
    {
      isGenerate = true;
    }
    try
    {
      secondaryIDCode =  ProxyAppServer.getInstance().getScanMgr().addSecondaryID(currentUniqueItem,
        newIDCode, isGenerate);
      // Prints when the checkbox is on and the item either has no customer or has a code label
      // layout; a customer without a layout skips printing.
      if (cbPrintNewCodeLabel.isSelected() &&
        (currentUniqueItem.getCustomer() == null ||
        (currentUniqueItem.getCustomer() != null &&
        currentUniqueItem.getCodeLabelLayout() != null)))
      {
        new PrintLabelPreviewDialog(this, currentUniqueItem,
          1,
          labelPrinter, currentUniqueItem.getCodeLabelLayout(), 1);
      }
      // Only a JUniqueItem listener is refreshed; any other listener is left as it is.
      if (processListener instanceof JUniqueItem)
      {
        ((JUniqueItem) processListener).refreshAfterAddingSecondaryID();
      }
    } catch (Exception e)
    {
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_add"));
    }

  }

  protected void addSecondaryIDForContainer(String newIDCode)
  {
    try
    {
      // Containers get no generation and no label; only the entered code goes to the delivery
      // manager.
      ProxyAppServer.getInstance().getDeliveryMgr().addContainerSecondaryID(currentContainer, newIDCode);
      if (processListener instanceof JContainerReg)
      {
        ((JContainerReg) processListener).refreshAfterAddingSecondaryID();
      }
    } catch (Exception e)
    {
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_add"));
    }

  }

  protected void addSecondaryIDForPWB(String newIDCode)
  {
    if (genConfig != null && rbScanOrGenerate.getSelectedValue() == 2)
    {
      isGenerate = true;
    }
    try
    {
      ProxyAppServer.getInstance().getPWBMgr().addSecondaryID(
        currentUniqueResidentialItem, newIDCode, isGenerate);

      // Printing also needs a client. The layout is fetched separately, and a failure there goes
      // to ExceptionHandler.handle and only skips the label, so the code added above stays.
      if (cbPrintNewCodeLabel.isSelected() &&
        currentUniqueResidentialItem.getClient() != null)
      {
        LabelLayout codeLabelLayout = null;
        try
        {
          codeLabelLayout = ProxyAppServer.getInstance().getPWBMgr().
            getCodeLabelLayoutForResidentialItem(
              currentUniqueResidentialItem.getID(), false);
        } catch (Exception ex)
        {
          ExceptionHandler.handle(ex);
          codeLabelLayout = null;
        }

        if (codeLabelLayout != null)
        {
          new PrintLabelPreviewDialog(this, currentUniqueResidentialItem,
            3,
            labelPrinter, codeLabelLayout, 1);
        }
      }
      if (processListener instanceof JUniqueResidentialItem)
      {
        ((JUniqueResidentialItem) processListener).
          refreshAfterAddingSecondaryID();
      }
    } catch (Exception e)
    {
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_add"));
    }

  }

//******************* panel fields ***************
  public void initializeMainPanel() throws Exception
  {
    super.initializeMainPanel();
    // res is assigned after the base initialization has finished, so that part cannot use this
    // bundle.
    res = ABSResourceBundle.getBundle("MaintainUnique_Res");

    lblPrimaryIDCode = new JLabel(res.getString("lblPrimary_ID_Code"));
    lblPrimaryID = new JLabel();
  }

  public void fillFields()
  {
    if (packageType == 1)
    {
      if (currentUniqueItem != null)
      {
        // A given uriCode takes precedence over the unique item's own primary ID.
        lblPrimaryID.setText(uriCode != null ? uriCode : currentUniqueItem.getPrimaryID());
      }
    } else if (packageType == 5)
    {
      if (currentUniqueResidentialItem != null)
      {
        lblPrimaryID.setText(currentUniqueResidentialItem.getPrimaryid());
      }
    } else
    {
      if (currentContainer != null)
      {
        lblPrimaryID.setText(currentContainer.getPrimaryID());
      }
    }
  }

  protected void afterInitializeMainPanel()
  {
    int lineNo = 1;
    mainPanel.addComponent(lblPrimaryIDCode, lineNo, 1);
    mainPanel.addComponent(lblPrimaryID, lineNo, 2);
    lineNo++;
    // Without a generator the rows are the code field and then the checkbox; with one, radio value
    // 1 heads the code-field row, the checkbox follows, and radio value 2 sits on the line below.
    if (genConfig == null)
    {
      mainPanel.addComponent(lblScanIDCode, lineNo, 1);
      mainPanel.addFilledComponent(txtIDCode, lineNo, 2, 1);
      lineNo++;
      mainPanel.addComponent(cbPrintNewCodeLabel, lineNo, 2);
    } else
    {
      mainPanel.addComponent(rbScanOrGenerate.getRBButton(
        1),
        lineNo, 1);
      mainPanel.addFilledComponent(txtIDCode, lineNo, 2, 1);
      lineNo++;
      mainPanel.addComponent(cbPrintNewCodeLabel, lineNo, 2);
      lineNo++;
      mainPanel.addComponent(rbScanOrGenerate.getRBButton(
        2),
        lineNo, 1);
    }
    getContentPane().add(mainPanel, BorderLayout.CENTER);
  }

  public boolean isOpenComportsOnCurrentForm()
  {
    // Reports that comports are not opened on this form.
    return false;
  }


  public void stopReading()
  {
    // Does nothing until txtIDCode has been created.
    if (txtIDCode != null)
    {
      txtIDCode.stopReading();
    }
  }

}
