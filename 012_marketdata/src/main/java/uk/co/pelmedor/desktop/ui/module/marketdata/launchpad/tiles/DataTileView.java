/*
 * Base launch pad tile: a title and a Details button across the top, a label at the bottom saying
 * how long ago the data was updated, and subclasses fill the centre and right. Subclasses override
 * loadDataAndUpdateView and call setData, and loaders use the shell given through setShell. Each
 * data change refreshes the age label, and refreshTimeGap can be called again to keep the age
 * current.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import java.time.Duration;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.Timestamp;

/**
 * Launch pad tile: a title with a details button on top, the subclass's content in the centre and
 * right, and below it how long ago the data was updated.
 */
public class DataTileView<T extends Timestamp> extends BorderPane {

    private final Label titleLabel = new Label();
    private final Label timeGapLabel = new Label();
    private final ObjectProperty<T> data = new SimpleObjectProperty<>(this, "data");
    /**
     * May be null, and the button then does nothing.
     */
    private Runnable onDetail;
    private CrmShell shell;

    public DataTileView() {
        getStyleClass().add("data-tile-view");
        titleLabel.getStyleClass().add("title-label");
        timeGapLabel.getStyleClass().add("time-gap-label");

        Button detailButton = new Button("Details");
        detailButton.getStyleClass().add("detail-button");
        detailButton.setOnAction(_ -> {
            if (onDetail != null) {
                onDetail.run();
            }
        });

        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        setTop(new HBox(10, titleLabel, spacer, detailButton));
        setBottom(timeGapLabel);

        // Re-runs refreshTimeGap whenever the data changes, so a new value restarts the age text.
        data.subscribe(this::refreshTimeGap);
    }

    /**
     * Tiles that load nothing keep their empty state.
     */
    public void loadDataAndUpdateView() {
    }

    public void refreshTimeGap() {
        T value = getData();
        // No data blanks the label.
        if (value == null) {
            timeGapLabel.setText("");
            return;
        }
        // Age is now minus the update timestamp, read as epoch millis. For example 45000 ms gives
        // "Updated 45 s ago", while 95000 ms gives 95 s and, by integer division, "Updated 1 min
        // ago".
        long seconds = Duration.ofMillis(System.currentTimeMillis() - value.getUpdateTimestamp()).toSeconds();
        timeGapLabel.setText("Updated " + (seconds < 60 ? seconds + " s" : seconds / 60 + " min") + " ago");
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setOnDetail(Runnable onDetail) {
        this.onDetail = onDetail;
    }

    public CrmShell getShell() {
        return shell;
    }

    public void setShell(CrmShell shell) {
        this.shell = shell;
    }

    public T getData() {
        return data.get();
    }

    public ObjectProperty<T> dataProperty() {
        return data;
    }

    public void setData(T data) {
        this.data.set(data);
    }
}
