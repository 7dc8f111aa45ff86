/*
 * Shows the JMemoryBuddyLive report as a page. It gives counts of collected and uncollected
 * tracked entries, a list of the uncollected names, and buttons to request garbage collection or
 * write a heap dump. updateView rebuilds the whole page and runs at construction, whenever the
 * page gains a scene, and after each GC request.
 */
package uk.co.pelmedor.desktop.shell.preferences;

import com.sun.management.HotSpotDiagnosticMXBean;

import de.sandec.jmemorybuddy.JMemoryBuddyLive;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.shell.Shell;

public class MemoryView extends CategoryView {

    @Inject
    public MemoryView(Shell shell) {
        super(shell);

        updateView();

        // The listener also fires on removal, so the null check limits rebuilds to times when the
        // page is attached.
        sceneProperty().addListener(observable -> {
            if (getScene() != null) {
                updateView();
            }
        });
    }

    private void updateView() {
        // Clearing first stops each rebuild from stacking a second copy of the page.
        getChildren().clear();

        JMemoryBuddyLive.Report report = JMemoryBuddyLive.getReport();
        Label label1 = new Label("collected: " + report.collectedEntries);
        Label label2 = new Label("uncollected: " + report.uncollectedEntries.size());
        label1.setWrapText(true);
        label2.setWrapText(true);
        // In JavaFX, Double.NEGATIVE_INFINITY here means use the preferred size, so wrapped labels
        // keep their full height instead of being squeezed.
        label1.setMinHeight(Double.NEGATIVE_INFINITY);
        label2.setMinHeight(Double.NEGATIVE_INFINITY);
        getChildren().add(label1);
        getChildren().add(label2);

        ListView<String> listView = new ListView<>();
        listView.setCellFactory(view -> new ListCell<>() {
            {
                setWrapText(true);
                // A zero preferred width lets cells narrow to the list width, so long names wrap
                // instead of widening the list.
                setPrefWidth(0);
            }

            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);

                // Reused cells would otherwise keep the text of an earlier item.
                if (empty || item == null) {
                    setText("");
                } else {
                    setText(item);
                }
            }

        });
        getChildren().add(listView);
        VBox.setVgrow(listView, Priority.ALWAYS);
        for (JMemoryBuddyLive.CollectableEntry entry : report.uncollectedEntries) {
            listView.getItems().add(entry.name);
        }

        Button gcButton = new Button("Run GC");
        gcButton.setOnAction(evt -> {
            Runtime.getRuntime().gc();
            // gc only requests a collection, so the rebuilt report may still list entries.
            Platform.runLater(() -> updateView());
        });
        Button dumpButton = new Button("Create Heap Dump");
        dumpButton.setOnAction(evt -> createHeapDump());
        HBox hBox = new HBox(10, gcButton, dumpButton);
        getChildren().add(hBox);
    }

    public void createHeapDump() {
        try {
            // The timestamp has second resolution, and the file goes in the process working
            // directory.
            String dateString = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new java.util.Date());
            String fileName = "heapdump_jmemb_" + dateString + ".hprof";
            File outputFolder = new File(".");
            String heapDumpFile = new File(outputFolder, fileName).getAbsolutePath();
            System.out.println("Creating Heapdump at: " + heapDumpFile);
            // Passing true writes only reachable objects to the dump.
            getHotspotMBean().dumpHeap(heapDumpFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new proxy to the HotSpot diagnostic bean on the platform MBean server on each call.
     */
    private static HotSpotDiagnosticMXBean getHotspotMBean() throws IOException {
        return ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
    }
}
