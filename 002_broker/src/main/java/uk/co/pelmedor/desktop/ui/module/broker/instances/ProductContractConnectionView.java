/*
 * Builds an editing form for one product contract connection on a grid. It rebuilds the form
 * whenever the broker instance, the connection or the logical connection type changes, or when the
 * view gains a scene. updateView looks up the parameter keys that the instance's broker defines
 * for the connection's type. It lays out a type selector, then an upload control for manual
 * uploads or a connection-style selector otherwise, then a labelled input for each String and
 * Integer parameter. Inputs write edits straight into the connection object's parameter map and
 * set the dirty flag, and chosen files go to the onFileUpload consumer.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import com.jpro.webapi.WebAPI;

import java.io.File;
import java.text.NumberFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.ConnectionParameterKey;
import uk.co.pelmedor.crm.broker.management.model.ConnectionStyle;
import uk.co.pelmedor.crm.broker.management.model.LogicalConnectionType;
import uk.co.pelmedor.crm.broker.management.model.ProductContractConnection;
import uk.co.pelmedor.desktop.crmshell.fields.IntegerNumberTextField;
import uk.co.pelmedor.desktop.shell.controls.FileUploadLabel;

public class ProductContractConnectionView extends GridPane {

	/**
	 * Created on the first click of the desktop upload button and reused for later clicks.
	 */
	private FileChooser fileChooser;
    /**
     * Set to true by every edit made through the type box, the mode box or the parameter inputs.
     * Nothing here sets it back to false, so the owner resets it through setDirty.
     */
    private final BooleanProperty dirty = new SimpleBooleanProperty(this, "dirty");

    /**
     * Receives each file that is picked, dropped or uploaded in the manual-upload row. It is read
     * at the moment of the upload, so it may be set after the form is built.
     */
    private final ObjectProperty<Consumer<File>> onFileUpload = new SimpleObjectProperty<>(this, "onFileUpload");
	/**
	 * Mirrors the shown connection's type: updateView writes it from the connection, and the type
	 * box is bound to it both ways, so a change from either side triggers a rebuild.
	 */
	private final ObjectProperty<LogicalConnectionType> logicalConnectionType
			= new SimpleObjectProperty<>(this, "logicalConnectionType");
	private final ObjectProperty<BrokerInstance> brokerInstance = new SimpleObjectProperty<>(this, "brokerInstance");
	private final ObjectProperty<ProductContractConnection> connection
			= new SimpleObjectProperty<>(this, "connection");

	/**
	 * Three columns: labels at their preferred width, a growing input column, and a fixed column
	 * for the upload or mode control beside the type box.
	 */
	public ProductContractConnectionView() {
		getStyleClass().add("connection-view");

		ColumnConstraints col1 = new ColumnConstraints();
		col1.setHgrow(Priority.NEVER);
		col1.setFillWidth(true);

		ColumnConstraints col2 = new ColumnConstraints();
		col2.setHgrow(Priority.ALWAYS);
		col2.setFillWidth(true);

		ColumnConstraints col3 = new ColumnConstraints();
		col3.setHgrow(Priority.NEVER);
		col3.setFillWidth(true);
		getColumnConstraints().setAll(col1, col2, col3);

		// One listener is shared by the three properties, so changing the broker instance, the
		// connection or the type each rebuilds the whole form.
		InvalidationListener updateViewListener = it -> {
			updateView();
		};
		brokerInstanceProperty().addListener(updateViewListener);
		connectionProperty().addListener(updateViewListener);
		logicalConnectionTypeProperty().addListener(updateViewListener);

		// A rebuild once the view has a scene is needed because the browser upload label can only
		// be created while getScene() is non-null.
		sceneProperty().addListener(it -> {
			if (getScene() != null) {
				updateView();
			}
		});
	}

    public boolean isDirty() {
        return dirty.get();
    }

    /**
     * Lets an owner bind to or listen for unsaved changes.
     */
    public BooleanProperty dirtyProperty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty.set(dirty);
    }

	/**
	 * Rebuilds the form from scratch: row 1 holds the type box plus either the upload control or
	 * the mode box, and parameter rows follow from row 2 down. Row 0 is left empty.
	 */
	private void updateView() {
		// Children are removed first, so each early return below leaves an empty form rather than
		// a stale one.
		getChildren().clear();

		BrokerInstance brokerInstance = getBrokerInstance();
		if (brokerInstance == null) {
			return;
		}

		Broker broker = brokerInstance.getBroker();
		EnumMap<LogicalConnectionType, List<ConnectionParameterKey>> connectionTypeParameterKeys = broker.getConnectionTypeParameterKeys();
		ProductContractConnection connection = getConnection();
		if (connection == null) {
			return;
		}

		// A connection without a parameter map gets an empty one, so that the inputs below have a
		// map to write their edits into.
		if (connection.getConnectionParameters() == null) {
			connection.setConnectionParameters(new HashMap<>());
		}

		LogicalConnectionType logicalConnectionType = connection.getLogicalConnectionType();
		// Keeps the type property in step with the connection before the type box is bound to it.
		setLogicalConnectionType(logicalConnectionType);

		int row = 1;

		List<ConnectionParameterKey> connectionParameterKeys = connectionTypeParameterKeys.get(logicalConnectionType);
		// A null type, or a type the broker lists no keys for, leaves an empty form, because
		// EnumMap.get returns null in both cases.
		if (connectionParameterKeys == null) {
			return;
		}

		Label typeLabel = new Label("Type:");
		typeLabel.setMinWidth(Region.USE_PREF_SIZE);
		add(typeLabel, 0, row);

		ComboBox<LogicalConnectionType> typeBox = new ComboBox<>();
		// The choices are exactly the types the broker has a key list for.
		typeBox.getItems().setAll(connectionTypeParameterKeys.keySet());
		// Added before the binding, so when the user picks a type the connection is updated first,
		// and the rebuild triggered through the bound property then reads the new type from it.
		typeBox.valueProperty().addListener(it -> {
			if (getConnection() != null) {
				getConnection().setLogicalConnectionType(typeBox.getValue());
			}
		});
		typeBox.valueProperty().bindBidirectional(logicalConnectionTypeProperty());
        // Added after bindBidirectional, so the value copied in by the binding does not mark the
        // form dirty; only later picks do.
        typeBox.valueProperty().addListener(it -> setDirty(true));
		typeBox.setMaxWidth(Double.MAX_VALUE);

		add(typeBox, 1, row);

		if (logicalConnectionType.equals(LogicalConnectionType.MANUAL_UPLOAD)) {
			// The browser upload label needs the scene's WebAPI; without a scene, the button is
			// used instead.
			if (WebAPI.isBrowser() && getScene() != null) {
				FileUploadLabel fileUploadLabel = new FileUploadLabel(WebAPI.getWebAPI(getScene()));
				fileUploadLabel.setMaxHeight(Double.MAX_VALUE);
				// Each newly uploaded file is passed to the onFileUpload consumer.
				fileUploadLabel.getFileHandler().uploadedFileProperty().addListener(it -> {
					getOnFileUpload().accept(fileUploadLabel.getFileHandler().getUploadedFile());
				});
				add(fileUploadLabel, 2, row);
			} else {
				Button uploadButton = new Button("Upload File");
				uploadButton.getStyleClass().add("file-upload-button");
				uploadButton.setMaxHeight(Double.MAX_VALUE);
				// Drags that carry files are accepted in any transfer mode; other drags are
				// ignored.
				uploadButton.setOnDragOver(evt -> {
					Dragboard dragboard = evt.getDragboard();
					if (dragboard.hasContent(DataFormat.FILES)) {
						evt.acceptTransferModes(TransferMode.ANY);
					}
				});
				uploadButton.setOnDragDropped(evt -> {
					Dragboard dragboard = evt.getDragboard();
					// Only the first dropped file is passed on; any further files in the same drop
					// are ignored.
					getOnFileUpload().accept(dragboard.getFiles().getFirst());
				});
				add(uploadButton, 2, row);
				uploadButton.setOnAction(evt -> {
					if (fileChooser == null) {
						fileChooser = new FileChooser();
					}
					// A cancelled dialog returns null, and then nothing is passed on.
					File file = fileChooser.showOpenDialog(getScene().getWindow());
					if (file != null) {
						getOnFileUpload().accept(file);
					}
				});
			}
		} else {
			ComboBox<ConnectionStyle> modeBox = new ComboBox<>();
			modeBox.getItems().setAll(ConnectionStyle.values());
			// The current style is set before the listeners are added, so filling the box does not
			// count as an edit.
			modeBox.setValue(connection.getConnectionStyle());
			modeBox.valueProperty().addListener(it -> connection.setConnectionStyle(modeBox.getValue()));
            modeBox.valueProperty().addListener(it -> setDirty(true));
			add(modeBox, 2, row);
		}

		// Parameter rows start on the row after the type row.
		row++;

		for (ConnectionParameterKey key : connectionParameterKeys) {
			String parameterName = key.getParameterName();
			Class<?> parameterType = key.getParameterType();

			javafx.scene.control.Label parameterNameLabel = new javafx.scene.control.Label(parameterName + ":");
			parameterNameLabel.setMinWidth(Region.USE_PREF_SIZE);
			add(parameterNameLabel, 0, row);

			Node inputNode = null;
			if (parameterType == String.class) {
				TextField input;
				// A name containing "password" in any case, such as "ApiPassword", gets a masked
				// field.
				if (parameterName.toLowerCase().contains("password")) {
					input = new PasswordField();
				} else {
					input = new TextField();
				}
				Object value = null;

				Map<String, Object> connectionParameters = connection.getConnectionParameters();
				if (connectionParameters != null) {
					value = connectionParameters.get(parameterName);
				}

				// The text is set before the listener below is added, so loading a stored value
				// does not mark the form dirty.
				if (value != null) {
					input.setText((String) connection.getConnectionParameters().get(parameterName));
				}

				// On every text change, writes the full text into the current connection's
				// parameter map under the key's name.
				input.textProperty().addListener(it -> {
					getConnection().getConnectionParameters().put(key.getParameterName(), input.getText());
                    setDirty(true);
				});

				inputNode = input;
			} else if (parameterType == Integer.class) {
				// Integer format without grouping, so 12345 is shown as "12345" rather than
				// "12,345".
				IntegerNumberTextField field = new IntegerNumberTextField() {
					@Override
					protected NumberFormat getNumberFormat() {
						var integerInstance = NumberFormat.getIntegerInstance();
						integerInstance.setGroupingUsed(false);
						return integerInstance;
					}
				};

				// Unlike the String branch, this reads the parameter map without a null check; the map
				// is set above.
				Object value = connection.getConnectionParameters().get(parameterName);
				if (value != null) {
					field.setValue((Integer) value);
				}

				// On every text change, writes the field's current value into the parameter map
				// under the key's name.
				field.textProperty().addListener(it -> {
					getConnection().getConnectionParameters().put(key.getParameterName(), field.getValue());
                    setDirty(true);
				});

				inputNode = field;
			}

			// The input spans columns 1 and 2, the same width the type row splits between the type
			// box and its side control.
			GridPane.setColumnSpan(inputNode, 2);
			add(inputNode, 1, row++);
		}
	}

	/*
	 * Getters and Setters
	 * --------------------------------------------------------------------------------------------
	 */

	public Consumer<File> getOnFileUpload() {
		return onFileUpload.get();
	}

	public ObjectProperty<Consumer<File>> onFileUploadProperty() {
		return onFileUpload;
	}

	public void setOnFileUpload(Consumer<File> onFileUpload) {
		this.onFileUpload.set(onFileUpload);
	}

	public LogicalConnectionType getLogicalConnectionType() {
		return logicalConnectionType.get();
	}

	public ObjectProperty<LogicalConnectionType> logicalConnectionTypeProperty() {
		return logicalConnectionType;
	}

	public void setLogicalConnectionType(LogicalConnectionType logicalConnectionType) {
		this.logicalConnectionType.set(logicalConnectionType);
	}

	public BrokerInstance getBrokerInstance() {
		return brokerInstance.get();
	}

	public ObjectProperty<BrokerInstance> brokerInstanceProperty() {
		return brokerInstance;
	}

	public void setBrokerInstance(BrokerInstance brokerInstance) {
		this.brokerInstance.set(brokerInstance);
	}

	public ProductContractConnection getConnection() {
		return connection.get();
	}

	public ObjectProperty<ProductContractConnection> connectionProperty() {
		return connection;
	}

	public void setConnection(ProductContractConnection connection) {
		this.connection.set(connection);
	}
}
