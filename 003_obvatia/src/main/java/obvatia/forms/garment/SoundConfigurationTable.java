/*
 * Presents sound configurations on tabs: a standard tab always, and a sort tab only when the
 * current plant has the SORTINGSUPPORT module. The inner presentation object builds both
 * NormalSoundConfigurationTable instances in initialize, which jbInit calls after loading the
 * resource bundle and before adding the tabs, so the tables exist when placed. The two tables
 * differ through anonymous subclasses: isTypeSort returns false or true, and only the sort table
 * deletes records through the garment manager. The key-field and focus hooks are empty because the
 * panel has no input fields of its own.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.SoundConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JTabbedPane;

public class SoundConfigurationTable extends JDataEntryPanel {

	private ABSResourceBundle res;

	private NormalSoundConfigurationTable standardTable;
	private NormalSoundConfigurationTable sortTable;
	private boolean hasSortingSupport;
	
	public SoundConfigurationTable(Frame f) {
		// Without an explicit access type, 0 is used.
		this (0, f);
	}

	public SoundConfigurationTable(int accessType, Frame f) {
		super(accessType, f, "", false);
	}
	
	public void clearAllFields() {} // Must not delete content
	
	protected JABSPresentationObject createPresentationObject() {
		return new MyPresentation(this);
	}
	
	public void enableKeyFields() {} // Does not have keyfields 
	public void firstKeyFieldGetFocus() {} // Does not have keyfields 
	public void firstModifiableFieldGetFocus() {} // Cannot get focus

	protected void actionEnterPressed() { } // Suppressed

	private class MyPresentation extends JABSPresentationObject{
		public MyPresentation(DataEntryFormIC dataEntryFormIC) {
			super(dataEntryFormIC);
		}
		
		protected void initialize() {
			hasSortingSupport = false;
			try {
				// A failed module check is reported and leaves hasSortingSupport false, so the
				// sort tab is not built.
				hasSortingSupport = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSUPPORT");
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			standardTable = new NormalSoundConfigurationTable(98) {
				public boolean isTypeSort(){ return false; }
			};
			if (hasSortingSupport){
				// sortTable stays null without the module; jbInit checks the same flag before
				// adding it.
				sortTable = new NormalSoundConfigurationTable(111) {
					public boolean isTypeSort() { return true; }
					public void deleteRecord(long id) throws Exception {
						ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, SoundConfiguration.class);
					}
				};
			}
		}
		
		protected void jbInit() {
			SoundConfigurationTable.this.res = ABSResourceBundle.getBundle("SoundConfiguration_Res");
			initialize();
			
			JTabbedPane southPanel = new JTabbedPane();
			southPanel.addTab(SoundConfigurationTable.this.res.getString("tabStandard"), standardTable);
			if (hasSortingSupport){
				southPanel.addTab(SoundConfigurationTable.this.res.getString("tabSort"), sortTable);
			}
			
			// The tab pane fills the whole panel.
			setLayout(new BorderLayout());
			add(southPanel, BorderLayout.CENTER);
		}
	}

}
