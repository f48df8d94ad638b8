package obvatia.forms.scan;

import obvatia.bl.garment.Flag;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * The flags that make a component of a signal lights set go on (event "flag specific"); they are
 * kept in the component and stored with it.
 */
public class SignalLightsSetComponentFlagTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("SignalLightsSet_Res");

	public SignalLightsSetComponentFlagTable(JSignalLightsSetComponent parent) {
		super(false, CONFIG_ADD | CONFIG_DELETE);
		setParentPresentationObject(parent);
		setDelFromDatabase(false);
		setTitle(res.getString("optFlagSpecific"));
	}

	/** Shows the given flags. */
	public void populate(ArrayList flags) {
		tableModel.setDataArray(flags == null ? new ArrayList() : flags);
	}

	/** Adds a flag chosen from the flags not in the list yet. */
	@Override
	public void actionAdd() {
		try {
			ArrayList choices = new ArrayList();
			for (Object o : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, Flag.class)) {
				if (!tableModel.getDataArray().contains(o)) {
					choices.add(o);
				}
			}
			Object chosen = JOptionPane.showInputDialog(this, res.getString("optFlagSpecific"), getTitle(),
					JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), null);
			if (chosen != null) {
				ArrayList flags = new ArrayList(tableModel.getDataArray());
				flags.add(chosen);
				tableModel.setDataArray(flags);
				getParentPresentationObject().setSomethingChanged(true);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new FlagModel();
	}

	/** Code and description of each flag. */
	private class FlagModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int row, int col) {
			Flag flag = (Flag) getObjectAt(row);
			return col == 0 ? flag.getCode() : flag.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: flag.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		}

		public String getColumnName(int col) {
			return col == 0 ? res.getString("lblCode") : res.getString("lblDescription");
		}
	}
}
