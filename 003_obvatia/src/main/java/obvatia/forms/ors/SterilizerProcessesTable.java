/*
 * Lists a sterilizer's processes from a list that the parent form hands to populate, rather than
 * from its own server load. Adding opens AvailableSterilizerProcesses with this table, and a
 * removal is not sent to the database, because delFromDatabase is false. Each row shows the
 * process code, its description in the current language, and its cool-down time.
 */
package obvatia.forms.ors;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.ors.SterilizerProcess;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The processes (treatment types) a sterilizer runs, chosen in AvailableSterilizerProcesses and
 * saved with the sterilizer; a removed process stays as a 'D' row until then.
 */
public class SterilizerProcessesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	public SterilizerProcessesTable(JABSPresentationObject parent) {
		super(false, CONFIG_ADD | CONFIG_DELETE);
		setParentPresentationObject(parent);
		setDelFromDatabase(false);
		setTitle(ABSResourceBundle.getBundle("Sterilizer_Res").getString("lblSterilizerProcesses"));
	}

	public void populate(ArrayList processes) {
		// A null list is replaced with an empty one, so the grid is cleared instead of failing.
		getTableModel().populate(processes != null ? processes : new ArrayList());
		// The tool bar is refreshed after every repopulation.
		refreshToolbar();
	}

	protected IABSTableModel initTableModel() {
		return new ProcessesTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableSterilizerProcesses(getAccessLevel(), this);
	}

	/** Code, description and cool-down time of each process. */
	private static class ProcessesTableModel extends ABSPOChildTableModel {

		private static final long serialVersionUID = 1L;
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Sterilizer_Res");

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("lblCode");
			case 1: return res.getString("lblDescription");
			case 2: return res.getString("lblSterTime");
			// Any column outside 0 to 2 gets an empty heading.
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			return col == 2 ? Integer.class : String.class;
		}

		protected Object getValueAtColumn(IPOChild poChild, int col) {
			SterilizerProcess process = (SterilizerProcess) poChild;
			switch (col) {
			case 0:
				return process.getCode();
			case 1:
				// The first description in the current language is shown. If there is no such
				// description, or no description list at all, the cell is empty.
				if (process.getAllDescriptions() != null) {
					for (Iterator<DescriptionObject> it = process.getAllDescriptions().iterator(); it.hasNext();) {
						DescriptionObject description = it.next();
						if (description.isInLanguage(ABSSettings.getCurrentLanguage())) {
							return description.getDescription();
						}
					}
				}
				return null;
			case 2:
				// Column 2 is declared as Integer, so the renderer treats this value as a number.
				return process.getCooldowntime();
			default:
				return null;
			}
		}
	}
}
