/*
 * Dialog that copies each active stock location of a section into a section named by the user. On
 * OK it checks the new name and loads the locations whose section is the source section from the
 * scan manager. It then creates a fresh ActiveStockLocation for each one, copying its settings
 * field by field.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Copies the active stock locations of a section to a new section: each location is created again
 * with the same settings under the section name entered.
 */
public class CopyActiveStockLocationForSection extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private final String fromSection;
	private final JABSStringTextField txtToSection = new JABSStringTextField();

	public CopyActiveStockLocationForSection(Frame parentFrame, String fromSection, ActiveStockLocationTable table) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleCopySection"));
		this.fromSection = fromSection;
		txtToSection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		fieldsPanel.addComponent(new JLabel(res.getString("lblFromSection") + " " + fromSection), 1, 1);
		fieldsPanel.addComponent(new JLabel(res.getString("lblToSection")), 2, 1);
		fieldsPanel.addComponent(txtToSection, 2, 2);
		pack();
		setLocationRelativeTo(parentFrame);
	}

	@Override
	public boolean actionOk() {
		String toSection = txtToSection.getText();
		// A blank name, or one equal to the source after trimming, is refused and keeps the dialog
		// open. For example, " A1 " when copying from "A1" is refused.
		if (toSection == null || toSection.trim().length() == 0 || toSection.trim().equals(fromSection)) {
			JOptionPane.showMessageDialog(this, res.getString("msgSectionMissing"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("section", 1, fromSection, 9);
			for (Object o : ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, ActiveStockLocation.class)) {
				ActiveStockLocation from = (ActiveStockLocation) o;
				// A new object is built instead of changing the loaded one, so the source location
				// is left as it was.
				ActiveStockLocation copy = new ActiveStockLocation();
				// The trimmed name is stored, so " B2 " is saved as "B2".
				copy.setSection(toSection.trim());
				copy.setLocation(from.getLocation());
				copy.setBusinessUnit(from.getBusinessUnit());
				copy.setActive(from.isActive());
				copy.setPriority(from.getPriority());
				copy.setMaximumLength(from.getMaximumLength());
				copy.setMaximumWidth(from.getMaximumWidth());
				copy.setMultipleCustomersAllowed(from.isMultipleCustomersAllowed());
				copy.setMultipleProductSizeAllowed(from.isMultipleProductSizeAllowed());
				copy.setMultipleStorageAllowed(from.isMultipleStorageAllowed());
				copy.setAllDays(from.getAllDays());
				copy.setAllDelSchemes(from.getAllDelSchemes());
				// The loop stops at the first failing create: the error is shown and OK returns
				// false, so the dialog stays open. Creates that already succeeded in the loop are
				// not undone here.
				ProxyAppServer.getInstance().getScanMgr().genericCreate(copy);
			}
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
}
