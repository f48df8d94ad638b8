/*
 * Keeps the multi-read stack check settings in a properties file named
 * multireadstackcheck.properties in the user config folder, and converts between that file and a
 * StackCheckProperties object. One entry point creates the file with default values when it is
 * absent. A second rewrites it from the settings held by the configuration manager plus a chosen
 * stack size mode. A third reads it into a fresh default-filled StackCheckProperties and publishes
 * the result through ABSSettings. Both writers build an insertion-ordered map from groups of keys
 * to each group's header text, and one private helper stores the groups in that order; loading
 * does nothing while the file is absent, so creating it first is what lets settings be published.
 */
package obvatia.scan.multiread.configuration;

import obvatia.bl.uhf.StackCheckProperties;
import obvatia.forms.scan.OrderedProperties;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSFolders;
import obvatia.util.ExceptionHandler;
import obvatia.util.FileEncodingWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

/**
 * Holds no state: each static method builds the file path itself from the user config folder. No
 * method depends on an earlier call, except that loading publishes nothing until the file exists.
 */
public class StackCheckPropertiesBuilder {

    /**
     * Creates the settings file with default values only when it does not exist yet; an existing
     * file is left exactly as it is, even when it lacks keys that the save method writes. Keys
     * this method does not write, such as ConfirmValidStacksYN, AllowConfirmIncompleteStacksYN,
     * OutputPortNumberErrorBuzzer and DelayForInputSensor, keep the StackCheckProperties defaults
     * when the file is loaded.
     */
    public static void checkMultiReadStackCheckPropertiesFile() {
        //check if multiread property file exists and if not create it
        String configFolderPath = ABSFolders.getInstance().getUserConfigFolder();
        // A separator is appended only when the config folder path does not already end with one,
        // so on Windows "C:\cfg" and "C:\cfg\" both yield "C:\cfg\multireadstackcheck.properties".
        // The same expression appears in the save and load methods, so all three address one file.
        File file = new File(configFolderPath + "" + (configFolderPath.endsWith(String.valueOf(File.separatorChar)) ? "" : File.separatorChar) + "multireadstackcheck.properties");
        try {

            // Everything below runs once per missing file; after a successful write the next call
            // finds the file and does nothing.
            if (!file.exists()) {

                // Each key of this map is one group of settings and its value is the header
                // comment written above that group; the LinkedHashMap keeps insertion order, which
                // fixes the order of the groups in the file. A fresh OrderedProperties is created
                // for every group, because reusing the previous object would change a group the
                // map already holds.
                LinkedHashMap<Properties, String> propertiesMap = new LinkedHashMap<Properties, String>();

                Properties multiReadStackCheckProperties;

                multiReadStackCheckProperties = new OrderedProperties();
                // Yes/no settings are written as "Y" or "N"; on load only a value equal to Y,
                // ignoring case and surrounding spaces, counts as true, so "y" is on while "yes"
                // or "1" is off.
                multiReadStackCheckProperties.put("AllowNoStackSizeCheck", "Y");
                multiReadStackCheckProperties.put("AllowAutoStackSizeCheck", "Y");
                // The stack sizes are stored as one comma-separated string; the load method copies
                // it back trimmed but unsplit, and this class never splits it.
                multiReadStackCheckProperties.put("AvailableStackSizes", "5,10,15,20,25");
                // "Auto" is the same text the save method writes for stack check mode 2, while
                // mode 1 writes "No" and mode 3 a plain number.
                multiReadStackCheckProperties.put("DefaultStackSize", "Auto");

                // Written as text and parsed back with Integer.parseInt on load; once the file is
                // loaded, this value replaces whatever fillDefaultValues set.
                multiReadStackCheckProperties.put("GridRefreshRateMilliseconds", "1500");

                // The first group's header carries the creation time from Date.toString; the
                // embedded line break is written by Properties.store as a second comment line.
                propertiesMap.put(multiReadStackCheckProperties, "Multi Read Stack Check Properties \n" + new Date().toString());

                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("AutoReleaseNoButton", "N");
                propertiesMap.put(multiReadStackCheckProperties, "When AutoReleaseNoButton=Y then the No button will be selected for the next stack only. Once that has passed, it will revert back to the previous selection. In this case the No button is used for incidental differently sized stacks");

                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("RefreshUponRemovedItems", "Y");
                propertiesMap.put(multiReadStackCheckProperties, "RefreshUponRemovedItems defines if removed items from the stack are also removed from the screen");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("NoStackTimeOutMilliseconds", "3000");
                propertiesMap.put(multiReadStackCheckProperties, "No Stack Time Out, should be less than the time between two stacks");

                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("CreateBundles", "N");
                propertiesMap.put(multiReadStackCheckProperties, "Create bundles setting only relevant for module UHFCOMPLETEBUNDLEOUTSCAN. \nOnly works when reader on/off  is controled by a sensor");

                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("CreateBundlesNoStackSizeCheck", "N");
                propertiesMap.put(multiReadStackCheckProperties, "Create bundles also in case no stack size check is done  (the No button for stack size check was active) \nOnly works when CreateBundles=Y");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("PrintStackLabel", "N");
                propertiesMap.put(multiReadStackCheckProperties, "Uses label printing");
                
                
                multiReadStackCheckProperties = new OrderedProperties();
                // The trigger code is stored as text and parsed back as an int on load; 0 leaves
                // the output uncontrolled, as the header text built below lists.
                multiReadStackCheckProperties.put("OutputATrigger", "0");
                StringBuilder tdescr = new StringBuilder();
                tdescr.append("Possible triggers options\n").append("0=Not applicable (output not controlled)\n")
                .append("1=Approved Stacks\n")
                .append("2=Rejected stacks for any reason\n")
                .append("3=Rejected stacks because stack size not matching as only reason\n")
                .append("4=Rejected stacks for any reason but not stack size mismatch");
                propertiesMap.put(multiReadStackCheckProperties, tdescr.toString());


                multiReadStackCheckProperties = new OrderedProperties();
                // Output A is the only output that gets one group per setting, each with an
                // explanatory header; outputs B to D further down use the same meanings without
                // headers.
                multiReadStackCheckProperties.put("OutputAPortNumber", "1");
                propertiesMap.put(multiReadStackCheckProperties, "Valid portnumbers: 1,2,3,4");



                multiReadStackCheckProperties = new OrderedProperties();
                // A delay start of 1 combined with a pulse time of -1 on the same output switches
                // the loaded settings into the PED configuration, see isPEDfunctionality.
                multiReadStackCheckProperties.put("OutputADelayStart", "0"); // possible values 0,1
                propertiesMap.put(multiReadStackCheckProperties, "DelayStart defines the moment the output trigger delay starts. \nPossible options \n0= stack detected by sensor (input pulse goes high) \n1= stack no longer detected by sensor (input pulse goes low).");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputADelay", "0");
                propertiesMap.put(multiReadStackCheckProperties, "Define time delay in milliseconds after  sensor pulse rising or falling (OutputADelayStart setting). Time is related to conveyor speed");

                multiReadStackCheckProperties = new OrderedProperties();
                // The default 0 does not match the PED check, which needs -1 here together with
                // delay start 1 and a delay of 0 or more.
                multiReadStackCheckProperties.put("OutputAPulseHighTime", "0");
                propertiesMap.put(multiReadStackCheckProperties, "Define for how many milliseconds the output pulse should remain high \nValue 0 means to leave output high until a next stack passes that requires this output to be low \nValue -1 means to leave output high until user presses accept button.");


                // Outputs B, C and D are each one group holding all five of their settings; their
                // ports default to 2, 3 and 4, so with A on port 1 each output starts on its own
                // port.
                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputBTrigger", "0");
                multiReadStackCheckProperties.put("OutputBPortNumber", "2");
                multiReadStackCheckProperties.put("OutputBDelayStart", "0");
                multiReadStackCheckProperties.put("OutputBDelay", "0");
                multiReadStackCheckProperties.put("OutputBPulseHighTime", "0");
                // A null header gives this group no descriptive comment, so it follows the
                // previous block directly.
                propertiesMap.put(multiReadStackCheckProperties, null);



                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputCTrigger", "0");
                multiReadStackCheckProperties.put("OutputCPortNumber", "3");
                multiReadStackCheckProperties.put("OutputCDelayStart", "0");
                multiReadStackCheckProperties.put("OutputCDelay", "0");
                multiReadStackCheckProperties.put("OutputCPulseHighTime", "0");
                propertiesMap.put(multiReadStackCheckProperties, null);



                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputDTrigger", "0");
                multiReadStackCheckProperties.put("OutputDPortNumber", "4");
                multiReadStackCheckProperties.put("OutputDDelayStart", "0");
                multiReadStackCheckProperties.put("OutputDDelay", "0");
                multiReadStackCheckProperties.put("OutputDPulseHighTime", "0");
                propertiesMap.put(multiReadStackCheckProperties, null);
                

                multiReadStackCheckProperties = new OrderedProperties();
                // A default-filled StackCheckProperties supplies the input confirm and OK buzzer
                // ports, so these two values in the file match the in-code defaults that loading
                // also starts from.
                StackCheckProperties defaultProp = new StackCheckProperties();
                defaultProp.fillDefaultValues();
                // String.valueOf turns the int default into decimal text that the load method
                // parses back with Integer.parseInt.
                multiReadStackCheckProperties.put("InputConfirmPortNumber", String.valueOf(defaultProp.getInputConfirmPortNumber()));
                StringBuilder idescr = new StringBuilder();
                idescr.append("Define if valid stack confirmation can come from GPIO signal and, if so, which port\n")
                        .append("Valid portnumbers: 1,2,3,4.  0 means 'not applicable'");
                propertiesMap.put(multiReadStackCheckProperties, idescr.toString());


				multiReadStackCheckProperties = new OrderedProperties();
				multiReadStackCheckProperties.put("OutputPortNumberOkBuzzer", String.valueOf(defaultProp.getOutputPortNumberOkBuzzer()));
				StringBuilder obDescr = new StringBuilder();
				obDescr.append("Defines if buzzer that signals a valid stack is connected to a GPIO port and, if so, which port\n")
						.append("Valid portnumbers: 1,2,3,4.  0 means no external buzzer, but PC speaker");
				propertiesMap.put(multiReadStackCheckProperties, obDescr.toString());


				multiReadStackCheckProperties = new OrderedProperties();
                // The Wilgengroep and Jensen groups start with the same host, port, conveyor and
                // timeout defaults and are both switched off with N.
                multiReadStackCheckProperties.put("WilgengroepInterface", "N"); // Y om te activeren
                multiReadStackCheckProperties.put("WilgengroepHost", "127.0.0.1");
                multiReadStackCheckProperties.put("WilgengroepPort", "4444");
                // ConveyorIdentifier and ReadTagsTimeout carry no prefix but belong to this
                // Wilgengroep group and are read back into its fields; the Jensen group uses
                // prefixed copies of both.
                multiReadStackCheckProperties.put("ConveyorIdentifier", "1");
                multiReadStackCheckProperties.put("ReadTagsTimeout", "15000");
                StringBuilder wgiDescr = new StringBuilder();
                wgiDescr.append("Configuration for Wilgengroep Interface");
                propertiesMap.put(multiReadStackCheckProperties, wgiDescr.toString());

                
                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("FindPackYN", "N");
                StringBuilder fpDescr = new StringBuilder();
                fpDescr.append("Defines if the system should try to find the pack product in case there are distinct products scanned\n")
                		.append("Possible values: Y or N. Default N");
                propertiesMap.put(multiReadStackCheckProperties,fpDescr.toString() );
                
                
                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("JensenInterface", "N"); // Y om te activeren
                multiReadStackCheckProperties.put("JensenHost", "127.0.0.1");
                multiReadStackCheckProperties.put("JensenPort", "4444");
                multiReadStackCheckProperties.put("JensenConveyorIdentifier", "1");
                multiReadStackCheckProperties.put("JensenReadTagsTimeout", "15000");
                StringBuilder jsiDescr = new StringBuilder();
                jsiDescr.append("Configuration for Jensen Interface");
                propertiesMap.put(multiReadStackCheckProperties, jsiDescr.toString());
                
                
                // Nothing is written until every group has been assembled; any failure while
                // writing is passed to the catch below.
                savePropertiesToFileWithComments(propertiesMap, file);

            }


        } catch (Exception e) {
            // Errors are only reported through ExceptionHandler and not rethrown, so the caller
            // cannot tell whether the file was created.
            ExceptionHandler.handle(e);
        }


    }

    /**
     * Rewrites the whole settings file from the settings returned by the configuration manager,
     * and takes only DefaultStackSize from the two arguments. Unlike the creation method, it also
     * writes ConfirmValidStacksYN, AllowConfirmIncompleteStacksYN, OutputPortNumberErrorBuzzer and
     * DelayForInputSensor, so after a save the file carries every key that the load method reads.
     */
    public static void saveStackCheckProperties(int currentStackCheckMode, int currentStackCheckNumberValue) {


        // Starts as null, so any mode outside 1 to 3 passes through the switch without a value.
        String defaultStackSize = null;
        // 1 : No Stack Size
        //2 : Auto Stack Size
        //3 : Counter Stack Size
        switch (currentStackCheckMode) {
            case 1:
                defaultStackSize = "No";
                break;
            case 2:
                defaultStackSize = "Auto";
                break;
            case 3:
                defaultStackSize = String.valueOf(currentStackCheckNumberValue);
                break;
        }

        String configFolderPath = ABSFolders.getInstance().getUserConfigFolder();
        File file = new File(configFolderPath + "" + (configFolderPath.endsWith(String.valueOf(File.separatorChar)) ? "" : File.separatorChar) + "multireadstackcheck.properties");


        try {

                // All values except DefaultStackSize are taken from this object; if it were null,
                // the first dereference would throw, and the catch would report it before anything
                // is written.
                StackCheckProperties prop = ConfigurationFactory.getConfigurationManager().getStackCheckProperties();

                LinkedHashMap<Properties, String> propertiesMap = new LinkedHashMap<Properties, String>();

                Properties multiReadStackCheckProperties;
                multiReadStackCheckProperties = new OrderedProperties();

                // Booleans are written back as Y or N so that the load method's
                // equalsIgnoreCase("Y") check restores the same value.
                multiReadStackCheckProperties.put("AllowNoStackSizeCheck", (prop.isAllowNOStackSizeCheck() ? "Y" : "N"));
                multiReadStackCheckProperties.put("AllowAutoStackSizeCheck", (prop.isAllowAutoStackSizeCheck() ? "Y" : "N"));
                multiReadStackCheckProperties.put("AvailableStackSizes", prop.getAvailableStackSizes());
                multiReadStackCheckProperties.put("DefaultStackSize", String.valueOf(defaultStackSize));

                // Numbers are written with String.valueOf, giving the plain decimal form that
                // Integer.parseInt reads back on load.
                multiReadStackCheckProperties.put("GridRefreshRateMilliseconds", String.valueOf(prop.getGridRefreshRateMilliseconds()));


                // Every save places a new timestamp in the first header.
                propertiesMap.put(multiReadStackCheckProperties, "Multi Read Stack Check Properties \n" + new Date().toString());


                // The group order and header texts repeat those of the creation method, with four
                // extra groups placed between the OK buzzer group and the Wilgengroep group.
                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("AutoReleaseNoButton", (prop.isAutoReleaseNoButton() ? "Y" : "N"));
                propertiesMap.put(multiReadStackCheckProperties, "When AutoReleaseNoButton=Y then the No button will be selected for the next stack only. Once that has passed, it will revert back to the previous selection. In this case the No button is used for incidental differently sized stacks");

                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("RefreshUponRemovedItems", (prop.isRefreshUponRemovedItems() ? "Y" : "N"));
                propertiesMap.put(multiReadStackCheckProperties, "RefreshUponRemovedItems defines if removed items from the stack are also removed from the screen");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("NoStackTimeOutMilliseconds", String.valueOf(prop.getNoStackTimeOutMilliseconds()));
                propertiesMap.put(multiReadStackCheckProperties, "No Stack Time Out, should be less than the time between two stacks");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("CreateBundles", (prop.isCreateBundles() ? "Y" : "N"));

                propertiesMap.put(multiReadStackCheckProperties, "Create bundles setting only relevant for module UHFCOMPLETEBUNDLEOUTSCAN. \nOnly works when reader on/off  is controled by a sensor");

                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("CreateBundlesNoStackSizeCheck", (prop.isCreateBundlesNoStackSizeCheck() ? "Y" : "N"));
                propertiesMap.put(multiReadStackCheckProperties, "Create bundles also in case no stack size check is done  (the No button for stack size check was active) \nOnly works when CreateBundles=Y");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("PrintStackLabel", (prop.isPrintStackLabel() ? "Y" : "N"));
                propertiesMap.put(multiReadStackCheckProperties, "Uses label printing");


                multiReadStackCheckProperties = new OrderedProperties();//OutputTriggerConfiguration
                multiReadStackCheckProperties.put("OutputATrigger", String.valueOf(prop.getOutputATrigger()));
                StringBuilder tdescr = new StringBuilder();
                tdescr.append("Possible triggers options\n").append("0=Not applicable (output not controlled)\n")
                .append("1=Approved Stacks\n")
                .append("2=Rejected stacks for any reason\n")
                .append("3=Rejected stacks because stack size not matching as only reason\n")
                .append("4=Rejected stacks for any reason but not stack size mismatch");
                propertiesMap.put(multiReadStackCheckProperties, tdescr.toString());


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputAPortNumber", String.valueOf(prop.getOutputAPortNumber())); //1 to 4
                propertiesMap.put(multiReadStackCheckProperties, "Valid portnumbers: 1,2,3,4");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputADelayStart", String.valueOf(prop.getOutputADelayStart())); // possible values 0,1
                propertiesMap.put(multiReadStackCheckProperties, "DelayStart defines the moment the output trigger delay starts. \nPossible options \n0= stack detected by sensor (input pulse goes high) \n1= stack no longer detected by sensor (input pulse goes low).");


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputADelay", String.valueOf(prop.getOutputADelay()));

                propertiesMap.put(multiReadStackCheckProperties, "Define time delay in milliseconds after  sensor pulse rising or falling (OutputADelayStart setting). Time is related to conveyor speed");

                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputAPulseHighTime", String.valueOf(prop.getOutputAPulseHighTime()));

                propertiesMap.put(multiReadStackCheckProperties, "Define for how many milliseconds the output pulse should remain high \nValue 0 means to leave output high until a next stack passes that requires this output to be low \nValue -1 means to leave output high until user presses accept button.");


                // Outputs B, C and D are again one headerless group each, holding trigger, port,
                // delay start, delay and pulse time in that order.
                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputBTrigger", String.valueOf(prop.getOutputBTrigger()));
                multiReadStackCheckProperties.put("OutputBPortNumber", String.valueOf(prop.getOutputBPortNumber()));
                multiReadStackCheckProperties.put("OutputBDelayStart", String.valueOf(prop.getOutputBDelayStart()));
                multiReadStackCheckProperties.put("OutputBDelay", String.valueOf(prop.getOutputBDelay()));
                multiReadStackCheckProperties.put("OutputBPulseHighTime", String.valueOf(prop.getOutputBPulseHighTime()));
                propertiesMap.put(multiReadStackCheckProperties, null);


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputCTrigger", String.valueOf(prop.getOutputCTrigger()));
                multiReadStackCheckProperties.put("OutputCPortNumber", String.valueOf(prop.getOutputCPortNumber()));
                multiReadStackCheckProperties.put("OutputCDelayStart", String.valueOf(prop.getOutputCDelayStart()));
                multiReadStackCheckProperties.put("OutputCDelay", String.valueOf(prop.getOutputCDelay()));
                multiReadStackCheckProperties.put("OutputCPulseHighTime", String.valueOf(prop.getOutputCPulseHighTime()));
                propertiesMap.put(multiReadStackCheckProperties, null);


                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("OutputDTrigger", String.valueOf(prop.getOutputDTrigger()));
                multiReadStackCheckProperties.put("OutputDPortNumber", String.valueOf(prop.getOutputDPortNumber()));
                multiReadStackCheckProperties.put("OutputDDelayStart", String.valueOf(prop.getOutputDDelayStart()));
                multiReadStackCheckProperties.put("OutputDDelay", String.valueOf(prop.getOutputDDelay()));
                multiReadStackCheckProperties.put("OutputDPulseHighTime", String.valueOf(prop.getOutputDPulseHighTime()));
                propertiesMap.put(multiReadStackCheckProperties, null);
                

                multiReadStackCheckProperties = new OrderedProperties();
                // Unlike the creation method, these port values come from the current settings
                // rather than from fillDefaultValues.
                multiReadStackCheckProperties.put("InputConfirmPortNumber", String.valueOf(prop.getInputConfirmPortNumber()));
                StringBuilder idescr = new StringBuilder();
                idescr.append("Define if valid stack confirmation can come from GPIO signal and, if so, which port\n")
                        .append("Valid portnumbers: 1,2,3,4.  0 means 'not applicable'");
                propertiesMap.put(multiReadStackCheckProperties, idescr.toString());


                multiReadStackCheckProperties = new OrderedProperties();
				multiReadStackCheckProperties.put("OutputPortNumberOkBuzzer", String.valueOf(prop.getOutputPortNumberOkBuzzer()));
				StringBuilder obDescr = new StringBuilder();
				obDescr.append("Defines if buzzer that signals a valid stack is connected to a GPIO port and, if so, which port\n")
						.append("Valid portnumbers: 1,2,3,4.  0 means no external buzzer, but PC speaker");
				propertiesMap.put(multiReadStackCheckProperties, obDescr.toString());

				
				multiReadStackCheckProperties = new OrderedProperties();
				// This group and the next three are written only by the save method; when they are
				// absent, loading keeps the defaults from fillDefaultValues.
				multiReadStackCheckProperties.put("ConfirmValidStacksYN", (prop.isConfirmValidStacks() ? "Y" : "N"));
				StringBuilder cvsDescr = new StringBuilder();
				cvsDescr.append("Defines if valid stacks should be confirmed\n")
						.append("Possible values: Y or N. Default N");
				propertiesMap.put(multiReadStackCheckProperties, cvsDescr.toString());
				

				multiReadStackCheckProperties = new OrderedProperties();
				multiReadStackCheckProperties.put("AllowConfirmIncompleteStacksYN", (prop.isAllowConfirmIncompleteStacks() ? "Y" : "N"));
				StringBuilder acisDescr = new StringBuilder();
				acisDescr.append("Defines if it is possible to confirm stacks that do not match the configured stack size\n")
						.append("Possible values: Y or N. Default N");
				propertiesMap.put(multiReadStackCheckProperties, acisDescr.toString());
				

				multiReadStackCheckProperties = new OrderedProperties();
				multiReadStackCheckProperties.put("OutputPortNumberErrorBuzzer", String.valueOf(prop.getOutputPortNumberErrorBuzzer()));
				StringBuilder obeDescr = new StringBuilder();
				obeDescr.append("Defines if buzzer that signals an error is connected to a GPIO port and, if so, which port\n")
						.append("Valid portnumbers: 1,2,3,4.  0 means no external buzzer, but PC speaker");
				propertiesMap.put(multiReadStackCheckProperties, obeDescr.toString());

				multiReadStackCheckProperties = new OrderedProperties();
				// Written as a whole number and parsed with Integer.parseInt on load; per the
				// header, 0 turns the timeout off.
				multiReadStackCheckProperties.put("DelayForInputSensor", String.valueOf(prop.getDelayForInputSensor()));
				StringBuilder difsDescr = new StringBuilder();
				difsDescr.append("Defines a timeout in which a new input from any sensor will not be taken\n")
						.append("If 0 then the timeout is disabled");
				propertiesMap.put(multiReadStackCheckProperties, difsDescr.toString());
				
				
				
				multiReadStackCheckProperties = new OrderedProperties();
				// While the Jensen interface is on, the load method has copied the Jensen values
				// into the Wilgengroep fields. This group therefore writes N and fixed defaults in
				// that case, so Jensen values are not stored under Wilgengroep keys. With Jensen
				// off, the real Wilgengroep settings are written.
				multiReadStackCheckProperties.put("WilgengroepInterface", (prop.isJensenInterface() ? "N" : (prop.isWilgengroepInterface() ? "Y" : "N"))); // Y om te activeren
                multiReadStackCheckProperties.put("WilgengroepHost", (!prop.isJensenInterface() ? String.valueOf(prop.getWilgengroepHost()): "127.0.0.1") );
                multiReadStackCheckProperties.put("WilgengroepPort", (!prop.isJensenInterface() ? String.valueOf(prop.getWilgengroepPort()): "4444"));
                multiReadStackCheckProperties.put("ConveyorIdentifier", (!prop.isJensenInterface() ? String.valueOf(prop.getWilgengroepConveyorIdentifier()): "1"));
                multiReadStackCheckProperties.put("ReadTagsTimeout", (!prop.isJensenInterface() ? String.valueOf(prop.getWilgengroepReadTagsTimeout()): "15000"));
                StringBuilder wgiDescr = new StringBuilder();
                wgiDescr.append("Configuration for Wilgengroep Interface");
                propertiesMap.put(multiReadStackCheckProperties, wgiDescr.toString());
                
                multiReadStackCheckProperties = new OrderedProperties();
                multiReadStackCheckProperties.put("FindPackYN", (prop.isFindPackYN() ? "Y" : "N"));
                StringBuilder fpDescr = new StringBuilder();
                fpDescr.append("Defines if the system should try to find the pack product in case there are distinct products scanned\n")
                		.append("Possible values: Y or N. Default N");
                propertiesMap.put(multiReadStackCheckProperties,fpDescr.toString() );
                
                
                multiReadStackCheckProperties = new OrderedProperties();
                // The Jensen values are written as held, whatever the Wilgengroep flag says; on
                // the next load they are applied only when this flag is Y.
                multiReadStackCheckProperties.put("JensenInterface", (prop.isJensenInterface() ? "Y" : "N")); // Y om te activeren
                multiReadStackCheckProperties.put("JensenHost", String.valueOf(prop.getJensenHost()));
                multiReadStackCheckProperties.put("JensenPort", String.valueOf(prop.getJensenPort()));
                multiReadStackCheckProperties.put("JensenConveyorIdentifier", String.valueOf(prop.getJensenConveyorIdentifier()));
                multiReadStackCheckProperties.put("JensenReadTagsTimeout", String.valueOf(prop.getJensenReadTagsTimeout()));
                StringBuilder jsiDescr = new StringBuilder();
                jsiDescr.append("Configuration for Jensen Interface");
                propertiesMap.put(multiReadStackCheckProperties, jsiDescr.toString());

                

                // The file is written only after all groups are built; any exception from building
                // or writing goes to the catch below and is only reported.
                savePropertiesToFileWithComments(propertiesMap, file);


        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * Reads the settings file, if present, into a new StackCheckProperties seeded with defaults,
     * then publishes it through ABSSettings. Keys absent from the file keep their defaults, so a
     * file made by the creation method still loads. A number that fails to parse outside the
     * output groups ends loading before publishing, so none of the file's values take effect and
     * ABSSettings is left as it was.
     */
    public static void loadMultiReadStackCheckProperties() {

        FileInputStream input = null;
        try {
            String configFolderPath = ABSFolders.getInstance().getUserConfigFolder();
            File file = new File(configFolderPath + "" + (configFolderPath.endsWith(String.valueOf(File.separatorChar)) ? "" : File.separatorChar) + "multireadstackcheck.properties");
            // When the file is missing, the method returns without touching ABSSettings.
            if (file.exists()) {

                OrderedProperties multiReadStackCheckProperties = new OrderedProperties();
                input = new FileInputStream(file);
                // The stream is closed in the finally block, also when loading fails.
                multiReadStackCheckProperties.load(input);
                StackCheckProperties prop = new StackCheckProperties();
                // Defaults go in first, so every value the file lacks, or that a failing output
                // group skips, keeps its default.
                prop.fillDefaultValues();



                // Each output group is read in its own try, whose empty catch swallows both a
                // missing key and a non-numeric value. The setters run in the order trigger, port,
                // delay, pulse time, delay start, so a failure keeps the earlier values and skips
                // the later ones; for example, with OutputADelay missing, trigger and port come
                // from the file while delay, pulse time and delay start keep their defaults.
                try {
                    prop.setOutputATrigger(Integer.parseInt(multiReadStackCheckProperties.get("OutputATrigger").trim()));
                    prop.setOutputAPortNumber(Integer.parseInt(multiReadStackCheckProperties.get("OutputAPortNumber").trim()));
                    prop.setOutputADelay(Integer.parseInt(multiReadStackCheckProperties.get("OutputADelay").trim()));
                    prop.setOutputAPulseHighTime(Integer.parseInt(multiReadStackCheckProperties.get("OutputAPulseHighTime").trim()));
                    prop.setOutputADelayStart(Integer.parseInt(multiReadStackCheckProperties.get("OutputADelayStart").trim()));
                } catch (Exception e) {
                }


                // Outputs B, C and D are read the same way; a failure in one group does not stop
                // the others.
                try {
                    prop.setOutputBTrigger(Integer.parseInt(multiReadStackCheckProperties.get("OutputBTrigger").trim()));
                    prop.setOutputBPortNumber(Integer.parseInt(multiReadStackCheckProperties.get("OutputBPortNumber").trim()));
                    prop.setOutputBDelay(Integer.parseInt(multiReadStackCheckProperties.get("OutputBDelay").trim()));
                    prop.setOutputBPulseHighTime(Integer.parseInt(multiReadStackCheckProperties.get("OutputBPulseHighTime").trim()));
                    prop.setOutputBDelayStart(Integer.parseInt(multiReadStackCheckProperties.get("OutputBDelayStart").trim()));
                } catch (Exception e) {
                }

                try {
                    prop.setOutputCTrigger(Integer.parseInt(multiReadStackCheckProperties.get("OutputCTrigger").trim()));
                    prop.setOutputCPortNumber(Integer.parseInt(multiReadStackCheckProperties.get("OutputCPortNumber").trim()));
                    prop.setOutputCDelay(Integer.parseInt(multiReadStackCheckProperties.get("OutputCDelay").trim()));
                    prop.setOutputCPulseHighTime(Integer.parseInt(multiReadStackCheckProperties.get("OutputCPulseHighTime").trim()));
                    prop.setOutputCDelayStart(Integer.parseInt(multiReadStackCheckProperties.get("OutputCDelayStart").trim()));
                } catch (Exception e) {
                }

                try {
                    prop.setOutputDTrigger(Integer.parseInt(multiReadStackCheckProperties.get("OutputDTrigger").trim()));
                    prop.setOutputDPortNumber(Integer.parseInt(multiReadStackCheckProperties.get("OutputDPortNumber").trim()));
                    prop.setOutputDDelay(Integer.parseInt(multiReadStackCheckProperties.get("OutputDDelay").trim()));
                    prop.setOutputDPulseHighTime(Integer.parseInt(multiReadStackCheckProperties.get("OutputDPulseHighTime").trim()));
                    prop.setOutputDDelayStart(Integer.parseInt(multiReadStackCheckProperties.get("OutputDDelayStart").trim()));
                } catch (Exception e) {
                }



                // Each remaining key is applied only when present, so an older file keeps the
                // defaults for keys it lacks; yes/no values are true only for Y, in any case,
                // after trimming.
                if (multiReadStackCheckProperties.get("AllowNoStackSizeCheck") != null) {
                    prop.setAllowNOStackSizeCheck(multiReadStackCheckProperties.get("AllowNoStackSizeCheck").trim().equalsIgnoreCase("Y"));
                }

                if (multiReadStackCheckProperties.get("AllowAutoStackSizeCheck") != null) {
                    prop.setAllowAutoStackSizeCheck(multiReadStackCheckProperties.get("AllowAutoStackSizeCheck").trim().equalsIgnoreCase("Y"));
                }

                // AvailableStackSizes and DefaultStackSize are kept as trimmed text;
                // DefaultStackSize holds whatever the save method wrote, such as "No", "Auto" or a
                // number.
                if (multiReadStackCheckProperties.get("AvailableStackSizes") != null) {
                    prop.setAvailableStackSizes(multiReadStackCheckProperties.get("AvailableStackSizes").trim());
                }

                if (multiReadStackCheckProperties.get("DefaultStackSize") != null) {
                    prop.setDefaultStackSize(multiReadStackCheckProperties.get("DefaultStackSize").trim());
                }

                // Numeric keys are guarded only against absence: a present but non-numeric value
                // throws NumberFormatException, which ends the method at the outer catch before
                // ABSSettings is updated.
                if (multiReadStackCheckProperties.get("GridRefreshRateMilliseconds") != null) {
                    prop.setGridRefreshRateMilliseconds(Integer.parseInt(multiReadStackCheckProperties.get("GridRefreshRateMilliseconds").trim()));
                }

                if (multiReadStackCheckProperties.get("NoStackTimeOutMilliseconds") != null) {
                    prop.setNoStackTimeOutMilliseconds(Integer.parseInt(multiReadStackCheckProperties.get("NoStackTimeOutMilliseconds").trim()));
                }

                if (multiReadStackCheckProperties.get("CreateBundles") != null) {
                    prop.setCreateBundles(multiReadStackCheckProperties.get("CreateBundles").trim().equalsIgnoreCase("Y"));
                }

                if (multiReadStackCheckProperties.get("CreateBundlesNoStackSizeCheck") != null) {
                    prop.setCreateBundlesNoStackSizeCheck(multiReadStackCheckProperties.get("CreateBundlesNoStackSizeCheck").trim().equalsIgnoreCase("Y"));
                }

                if (multiReadStackCheckProperties.get("PrintStackLabel") != null) {
                    prop.setPrintStackLabel(multiReadStackCheckProperties.get("PrintStackLabel").trim().equalsIgnoreCase("Y"));
                }

                if (multiReadStackCheckProperties.get("AutoReleaseNoButton") != null) {
                    prop.setAutoReleaseNoButton(multiReadStackCheckProperties.get("AutoReleaseNoButton").trim().equalsIgnoreCase("Y"));
                }

                if (multiReadStackCheckProperties.get("RefreshUponRemovedItems") != null) {
                    prop.setRefreshUponRemovedItems(multiReadStackCheckProperties.get("RefreshUponRemovedItems").trim().equalsIgnoreCase("Y"));
                }



                // No range check is applied here; any integer in the file is passed to the setter.
                if (multiReadStackCheckProperties.get("InputConfirmPortNumber") != null) {
                    prop.setInputConfirmPortNumber(Integer.parseInt(multiReadStackCheckProperties.get("InputConfirmPortNumber").trim()));
                }

                if (multiReadStackCheckProperties.get("OutputPortNumberOkBuzzer") != null) {
                    prop.setOutputPortNumberOkBuzzer(Integer.parseInt(multiReadStackCheckProperties.get("OutputPortNumberOkBuzzer").trim()));
                }
                
                if (multiReadStackCheckProperties.get("ConfirmValidStacksYN") != null) {
                    prop.setConfirmValidStacks(multiReadStackCheckProperties.get("ConfirmValidStacksYN").trim().equalsIgnoreCase("Y"));
                }

                if (multiReadStackCheckProperties.get("AllowConfirmIncompleteStacksYN") != null) {
                    prop.setAllowConfirmIncompleteStacks(multiReadStackCheckProperties.get("AllowConfirmIncompleteStacksYN").trim().equalsIgnoreCase("Y"));
                }
                
                if (multiReadStackCheckProperties.get("OutputPortNumberErrorBuzzer") != null) {
                    prop.setOutputPortNumberErrorBuzzer(Integer.parseInt(multiReadStackCheckProperties.get("OutputPortNumberErrorBuzzer").trim()));
                }
                
                if (multiReadStackCheckProperties.get("DelayForInputSensor") != null) {
                    prop.setDelayForInputSensor(Integer.parseInt(multiReadStackCheckProperties.get("DelayForInputSensor").trim()));
                }
                

                // The Wilgengroep keys are applied first, and the Jensen block below may overwrite
                // them.
                if (multiReadStackCheckProperties.get("WilgengroepInterface") != null) {
                    prop.setWilgengroepInterface(multiReadStackCheckProperties.get("WilgengroepInterface").trim().equalsIgnoreCase("Y"));
                }

                if (multiReadStackCheckProperties.get("WilgengroepHost") != null) {
                    prop.setWilgengroepHost(multiReadStackCheckProperties.get("WilgengroepHost").trim());

                }

                if (multiReadStackCheckProperties.get("WilgengroepPort") != null) {
                    prop.setWilgengroepPort(Integer.parseInt(multiReadStackCheckProperties.get("WilgengroepPort").trim()));

                }

                // The unprefixed ConveyorIdentifier and ReadTagsTimeout keys fill the Wilgengroep
                // conveyor and timeout fields.
                if (multiReadStackCheckProperties.get("ConveyorIdentifier") != null) {
                    prop.setWilgengroepConveyorIdentifier(Integer.parseInt(multiReadStackCheckProperties.get("ConveyorIdentifier").trim()));
                }

                if (multiReadStackCheckProperties.get("ReadTagsTimeout") != null) {
                    prop.setWilgengroepReadTagsTimeout(Integer.parseInt(multiReadStackCheckProperties.get("ReadTagsTimeout").trim()));
                }
                
                if (multiReadStackCheckProperties.get("FindPackYN") != null) {
                    prop.setFindPackYN(multiReadStackCheckProperties.get("FindPackYN").trim().equalsIgnoreCase("Y"));
                }
                
                // Stays false when JensenInterface is missing or not Y; in that case none of the
                // Jensen keys below change prop, and the Jensen fields keep their defaults.
                boolean hasJensenInterface = false;
                
                // When JensenInterface is Y, both interface flags are set true, and each Jensen
                // value below is written both to its Jensen field and to the matching Wilgengroep
                // field, overriding what the Wilgengroep keys set. For example, JensenPort 5000
                // sets both ports to 5000 whatever WilgengroepPort says; a missing Jensen key
                // leaves the Wilgengroep value as read above. The save method mirrors this by
                // writing the Wilgengroep group as N with fixed defaults while Jensen is on.
                if (multiReadStackCheckProperties.get("JensenInterface") != null) {
                	hasJensenInterface = multiReadStackCheckProperties.get("JensenInterface").trim().equalsIgnoreCase("Y");
                	if (hasJensenInterface) {
                		// De waardes van de Wilgengroep Interface worden a.h.v. deze Jensen property gevuld
                		prop.setWilgengroepInterface(hasJensenInterface);
                		prop.setJensenInterface(hasJensenInterface);
                	}
                } else {    
                    multiReadStackCheckProperties.put("JensenInterface", "N"); // Y om te activeren
                }
                
                if (multiReadStackCheckProperties.get("JensenHost") != null) {
                	if (hasJensenInterface) {
                		prop.setWilgengroepHost(multiReadStackCheckProperties.get("JensenHost").trim());
                		prop.setJensenHost(multiReadStackCheckProperties.get("JensenHost").trim());
                	}
                } else {
                    multiReadStackCheckProperties.put("JensenHost", "127.0.0.1");
                }
                
                if (multiReadStackCheckProperties.get("JensenPort") != null) {
                	if (hasJensenInterface) {
                		prop.setWilgengroepPort(Integer.parseInt(multiReadStackCheckProperties.get("JensenPort").trim()));
                		prop.setJensenPort(Integer.parseInt(multiReadStackCheckProperties.get("JensenPort").trim()));
                	}
                } else {
                    multiReadStackCheckProperties.put("JensenPort", "4444");
                }
                
                if (multiReadStackCheckProperties.get("JensenConveyorIdentifier") != null) {
                	if (hasJensenInterface) {
                		prop.setWilgengroepConveyorIdentifier(Integer.parseInt(multiReadStackCheckProperties.get("JensenConveyorIdentifier").trim()));
                		prop.setJensenConveyorIdentifier(Integer.parseInt(multiReadStackCheckProperties.get("JensenConveyorIdentifier").trim()));
                	}
                } else {
                    multiReadStackCheckProperties.put("JensenConveyorIdentifier", "1");
                }
                
                if (multiReadStackCheckProperties.get("JensenReadTagsTimeout") != null) {
                   	if (hasJensenInterface) {
                		prop.setWilgengroepReadTagsTimeout(Integer.parseInt(multiReadStackCheckProperties.get("JensenReadTagsTimeout").trim()));
                		prop.setJensenReadTagsTimeout(Integer.parseInt(multiReadStackCheckProperties.get("JensenReadTagsTimeout").trim()));
                	}
                } else {
                    multiReadStackCheckProperties.put("JensenReadTagsTimeout", "5000");
                }
                
                // When an output is set up to wait for the accept button (the PED configuration), the valid-stack
                // confirmation flag is switched off and incomplete stacks may be confirmed,
                // whatever the file says. This runs after every other key is read, so it overrides
                // them.
                if ( isPEDfunctionality(prop)) {
                    // This method never sets the PED flag to false; when no output matches, it
                    // keeps the value from fillDefaultValues.
                    prop.setPEDConfiguration(true);
                    prop.setConfirmValidStacks(false);
                    prop.setAllowConfirmIncompleteStacks(true);
                }
                

                // Reached only when no exception occurred above, and it hands over the freshly
                // built object.
                ABSSettings.setStackCheckProperties(prop);


            }
        } catch (FileNotFoundException fnfe) {
            ExceptionHandler.handle(fnfe);
        } catch (IOException ie) {
            ExceptionHandler.handle(ie);
        } catch (NumberFormatException nfe) {
            ExceptionHandler.handle(nfe);
        } finally {
            // Closing happens whether loading succeeded or not; a failure to close is reported but
            // does not undo settings already published.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException iox) {
                ExceptionHandler.handle(iox);
            }
        }



    }
    
    /**
     * Writes each group with Properties.store in the map's insertion order, using the map value as
     * that group's header comment, so one file holds several stored blocks one after another.
     * Exceptions are not handled here; they pass to the calling method's catch.
     */
    private static void savePropertiesToFileWithComments(LinkedHashMap<Properties, String> properties, File file) throws Exception{

        // The try-with-resources closes the PrintWriter and then the FileEncodingWriter, also when
        // a store call throws.
        try (FileWriter mFileWriter = new FileEncodingWriter(file); PrintWriter prWriter = new PrintWriter(mFileWriter);) {
            Set<Properties> propertiesSet = properties.keySet();


            // Iterating the key set of a LinkedHashMap follows insertion order, which gives the
            // group order in the file.
            for (Properties p : propertiesSet) {
                // A null map value gives the group no header text; flushing after each group
                // pushes that block through to the file writer before the next one starts.
                p.store(prWriter, properties.get(p));
                prWriter.flush();
            }


        }
    }
    
    /**
     * Returns true when at least one of outputs A to D meets three conditions: its output stays
     * high until the accept button (pulse time -1), its delay starts when the sensor goes low
     * (delay start 1), and its delay is 0 or more. For example, output C with pulse time -1, delay
     * start 1 and delay 200 gives true even if A, B and D keep their defaults, while output A with
     * pulse time -1 but delay start 0 does not count.
     */
    private static boolean isPEDfunctionality( StackCheckProperties prop ) {

        
        int outputAPulseHighTime = prop.getOutputAPulseHighTime();
        int outputBPulseHighTime = prop.getOutputBPulseHighTime();
        int outputCPulseHighTime = prop.getOutputCPulseHighTime();
        int outputDPulseHighTime = prop.getOutputDPulseHighTime();
        
        int outputADelayStart = prop.getOutputADelayStart();
        int outputBDelayStart = prop.getOutputBDelayStart();
        int outputCDelayStart = prop.getOutputCDelayStart();
        int outputDDelayStart = prop.getOutputDDelayStart();

        
        int outputADelay = prop.getOutputADelay();
        int outputBDelay = prop.getOutputBDelay();
        int outputCDelay = prop.getOutputCDelay();
        int outputDDelay = prop.getOutputDDelay();


        // The four outputs are checked with the same three conditions and combined with OR, so one
        // match is enough; a negative delay on an otherwise matching output excludes only that
        // output.
        return ( ( outputAPulseHighTime == -1 && outputADelayStart == 1 && outputADelay > -1 ) 
                    || ( outputBPulseHighTime == -1 && outputBDelayStart == 1 && outputBDelay > -1 )
                     || ( outputCPulseHighTime == -1 && outputCDelayStart == 1 && outputCDelay > -1 )
                         || ( outputDPulseHighTime == -1 && outputDDelayStart == 1 && outputDDelay > -1 ) );
        

    }
}
