package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.models.applicationaccess.ViewAbsLogTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes the log lines of a part of a process job to a text file, one line each (time, priority,
 * message), and shows them in the progress window while it goes.
 */
public class ViewProcessLogFromClient {

    private final ViewAbsLogTableModel.PriorityRBBtnGroup priorities = new ViewAbsLogTableModel.PriorityRBBtnGroup();

    /**
     * @return the text file with the lines
     * @throws ProcessCancelledException when the user cancels in the progress window
     */
    public File viewProcessLog(JGenerationProgress progress, AbsLogProcessJobPart part) throws Exception {
        progress.startProcess();
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("ABSLOGPROCESSJOBPART", 1, Long.valueOf(part.getID()), 9);
        ArrayList lines = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, AbsLogProcessJobLine.class);
        progress.setNoOfUnitsBar(lines == null ? 0 : lines.size());
        File file = File.createTempFile("processlog" + part.getID() + "_", ".txt");
        ArrayList<String> shown = new ArrayList<String>();
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
            for (Object o : lines == null ? new ArrayList() : lines) {
                if (progress.isProcessCancelled()) {
                    throw new ProcessCancelledException();
                }
                AbsLogProcessJobLine line = (AbsLogProcessJobLine) o;
                String text = line.getTimestamp() + "  " + priorities.getOptionText(line.getPriority()) + "  "
                        + line.getMessage();
                out.println(text);
                shown.add(text);
                progress.incrementBar();
            }
        } catch (Exception e) {
            file.delete();
            progress.endProcess();
            throw e;
        }
        progress.appendMessagesToWindow(shown);
        progress.endProcess();
        return file;
    }
}
