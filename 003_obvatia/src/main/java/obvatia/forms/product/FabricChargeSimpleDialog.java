/*
 * Wraps a FabricChargeTable locked to one fabric in a simple dialog titled from the Fabric_Res
 * bundle. The constructor stores the fabric before jbInit because jbInit hands it to the table,
 * and a failure in jbInit is only reported, so the dialog is still titled and packed.
 */
package obvatia.forms.product;

import obvatia.bl.product.Fabric;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;

/**
 * Dialog showing the charges of a fabric.
 * 
 */
public class FabricChargeSimpleDialog extends ABSSimpleDialog {

  private FabricChargeTable fabricChargeTable;

  private Fabric fabric;

  private Frame parentFrame;

  /**
   * Creates the dialog.
   * 
   * @param parentFrame
   *          the parent
   * @param fabric
   *          the fabric
   */
  public FabricChargeSimpleDialog(Frame parentFrame, Fabric fabric) {
    super(parentFrame);

    this.parentFrame = parentFrame;

    // Must be set before jbInit runs, since jbInit passes it to setFabric.
    this.fabric = fabric;

    ABSResourceBundle res = ABSResourceBundle.getBundle("Fabric_Res");

    try {
      jbInit();
    } catch (Exception e) {
      // Construction continues after the error is reported.
      ExceptionHandler.handle(e);
    }

    setTitleDialog(res.getString("titleFabricCharges"));

    pack();
    centerDialog();
  }

  /**
   * initializes the components.
   */
  public void jbInit() throws Exception {
    super.jbInit();

    fabricChargeTable = new FabricChargeTable(MainFrame.getInstance());
    // Selects the fabric in the table's combo, locks it and loads its charges.
    fabricChargeTable.setFabric(fabric);
    getContentPane().add(fabricChargeTable, BorderLayout.CENTER);
  }

  /**
   * Redefined function.
   * 
   * @return Window
   */
  public Window getParentWindow() {
    // Returns the frame given to the constructor.
    return parentFrame;
  }
}
