/*
 * Hosts a multi-read scanning panel. jbInit builds it through MultiReadPanelFactory with a
 * ClientConfigurationManager, starts its controller and adds it to the form. The panel is shut
 * down when the form closes or is destroyed.
 */
package obvatia.forms.scan;

import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JReceiveFromLaundry extends JABSPresentationObject {

  private GeneralMultiReadPanel multiReadPanel;
  
  public JReceiveFromLaundry() {
    super();
  }
  
  public JReceiveFromLaundry(DataEntryFormIC dataEntryFormIC) {
    super(dataEntryFormIC);
  }
  
  @Override
  protected void jbInit() {
    this.setLayout(new BorderLayout());
    MultiReadPanelFactory panelFactory = new MultiReadPanelFactory(new ClientConfigurationManager());
    // 11 selects the multi-read panel type used by this form
    this.multiReadPanel = panelFactory.getMultiReadPanel(11);
    // The controller is initialized with the same type value as the panel, before the panel is
    // added to the form.
    multiReadPanel.initializeMultiReadController(11);
    this.add(multiReadPanel);
  }

  /**
   * Valid only after jbInit has created multiReadPanel.
   */
  public JPanel getCOMDevicesPanel() {
    return multiReadPanel.getAddressDevicePanel();
  }
  
  /**
   * Shuts down the panel on closing and returns false.
   */
  public boolean actionBeforeClosing() {
    multiReadPanel.shutdown();
    return false;
  }

  @Override
  public void actionDestroy() {
    // Shuts down the panel before the base class's own destroy logic runs.
    multiReadPanel.shutdown();
    super.actionDestroy();
  }
}
