package obvatia.bl;

import java.util.ArrayList;

/**
 * A plant of the licence with the modules licensed for it. Its ID is the ID of the plant row,
 * once known.
 */
public class PlantInfo extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private ArrayList<Module> moduleList = new ArrayList<Module>();

	public PlantInfo() {
		super(0);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Module> getModuleList() {
		return moduleList;
	}

	public Module getModule(int index) {
		return moduleList.get(index);
	}

	public void addModule(Module module) {
		moduleList.add(module);
	}
}
