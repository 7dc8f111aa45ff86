// Stand-in data flow service: reads and writes pipe-separated DTC flow files (a ZHV header line, data
// lines, a ZPT trailer line) and keeps the files sent or received for the life of the program.
package uk.co.pelmedor.crm.processingpath.dflows.service.client;

import retrofit2.Call;
import uk.co.pelmedor.crm.common.connection.Answers;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.DTCFlowFile;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.LineColumn;
import uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows.SubmissionRequest;
import uk.co.pelmedor.crm.processing.path.service.model.generation.FlowGenerationRequest;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class InMemoryProcessingPathDflowsServices implements ProcessingPathDflowsServices {

    private static final String[] HEADER = {"RecordType", "FileIdentifier", "DataFlowAndVersionNumber", "FromMarketParticipantRoleCode",
            "FromMarketParticipantId", "ToMarketParticipantRoleCode", "ToMarketParticipantId", "FileCreationTimestamp"};
    private static final String[] TRAILER = {"RecordType", "TotalGroupCount", "Checksum"};

    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public Call<List<DTCFlowFile>> parseFile(String data) {
        List<DTCFlowFile> files = new ArrayList<>();
        DTCFlowFile file = null;
        for (String line : data.split("\\R")) {
            String[] values = line.split("\\|");
            if (line.startsWith("ZHV")) {
                file = new DTCFlowFile();
                files.add(file);
                file.getHeaderLine().addAll(columns(HEADER, values));
            } else if (file == null || line.isBlank()) {
                continue;
            } else if (line.startsWith("ZPT")) {
                file.getTrailerLine().addAll(columns(TRAILER, values));
            } else {
                TreeSet<LineColumn> columns = new TreeSet<>();
                for (int i = 0; i < values.length; i++) {
                    columns.add(new LineColumn(i, i == 0 ? "Group" : values[0] + " item " + i, "O", values[i]));
                }
                file.getDataLines().put(file.getDataLines().size() + 1, columns);
            }
        }
        return files.isEmpty() ? Answers.error(400, "No ZHV header line found") : Answers.ok(files);
    }

    @Override
    public Call<DTCFlowFile> createDflowTemplate(SubmissionRequest request) {
        DTCFlowFile file = new DTCFlowFile();
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        file.getHeaderLine().addAll(columns(HEADER, new String[]{"ZHV", "", String.format("D%04d001", request.getFlowCounter()), "", "", "", "", timestamp}));
        file.getTrailerLine().addAll(columns(TRAILER, new String[]{"ZPT", "0", ""}));
        return Answers.ok(file);
    }

    @Override
    public Call<String> sendDflowFile(FlowGenerationRequest request) {
        return sendDflowFileRaw(format(request.getFlowFile()));
    }

    @Override
    public Call<String> receiveDflowFile(FlowGenerationRequest request) {
        return receiveDflowFileRaw(format(request.getFlowFile()));
    }

    @Override
    public Call<String> sendDflowFileRaw(String data) {
        sent.add(data);
        return Answers.ok("Flow file queued for sending (" + sent.size() + " sent)");
    }

    @Override
    public Call<String> receiveDflowFileRaw(String data) {
        received.add(data);
        return Answers.ok("Flow file received (" + received.size() + " received)");
    }

    private static List<LineColumn> columns(String[] names, String[] values) {
        List<LineColumn> columns = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            columns.add(new LineColumn(i, names[i], i < 3 ? "M" : "O", i < values.length ? values[i] : ""));
        }
        return columns;
    }

    private static String format(DTCFlowFile file) {
        List<Collection<LineColumn>> lines = new ArrayList<>();
        lines.add(file.getHeaderLine());
        lines.addAll(file.getDataLines().values());
        lines.add(file.getTrailerLine());
        return lines.stream().map(line -> line.stream().map(c -> c.getValue() == null ? "" : c.getValue().toString())
                .collect(Collectors.joining("|", "", "|"))).collect(Collectors.joining("\n"));
    }
}
