/*
 * Reuses the embroidery color table for colors attached to a contract, changing only the title,
 * the server delete target and the data entry dialog. The dialog edits through a
 * JContractEmbroideryColor form and decides modify mode by walking up the chain of presentation
 * objects.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractEmbroideryColor;
import obvatia.forms.garment.EmbroideryColorTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ContractEmbroideryColorTable extends EmbroideryColorTable {
	/**
	 * Initialised with the field, which happens after the superclass constructor returns, so it is
	 * ready for the title lookup in this class's constructor.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");

	public ContractEmbroideryColorTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
		setTitle(res.getString("titleContractEmbroideryColors"));
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, ContractEmbroideryColor.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ContractEmbroideryColorDialog(getAccessLevel(), tableModel);
	}

	private class ContractEmbroideryColorDialog extends JDataEntryDialog {

		public ContractEmbroideryColorDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(ContractEmbroideryColorTable.this.res.getString("contractEmroideryColor"));
		}

		@Override
		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JContractEmbroideryColor();
		}

		@Override
		public boolean isRootParentInModifyMode() {
			// walk up to the root presentation object; any ancestor in add mode (1) means no
			JABSPresentationObject presObj = getPresentationObject();
			// The loop stops at the root, the object with no parent. Each object passed on the
			// way, including the starting one, must not be in mode 1.
			while (presObj != null && presObj.getParentPresObj() != null) {
				if (presObj.getMode() == 1) {
					return false;
				}
				presObj = presObj.getParentPresObj();
			}
			// Only the root's own mode decides the result here. A child in mode 2 under a root in
			// mode 2 gives true, and a null starting object gives false.
			return presObj != null && presObj.getMode() == 2;
		}
	}
}
