/*
 * A clickable day tile for one DailyWeather that shows a date, a weather image, a temperature
 * range and a wind speed, and acts as a JavaFX Toggle so it can join a ToggleGroup. Setting
 * dailyWeather refreshes all four views through updateView, and null blanks them. The toggleGroup
 * and selected properties are created on first use. selected drives the "selected" CSS
 * pseudo-class and pushes the selection into the group, while toggleGroup keeps this cell in the
 * current group's toggle list.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.weather;

import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.AccessibleAttribute;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.ui.module.marketdata.model.DailyWeather;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.NumberUtil;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.WeatherUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class DailyWeatherCell extends VBox implements Toggle {

    /**
     * Uses the default locale; for a Tuesday on the 5th in an English locale it gives "Tue 05".
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("EEE dd");
    private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");

    private final Label dateLabel;
    private final Label windLabel;
    private final Label tempRangeLabel;
    private final ImageView imageView;
    private final ObjectProperty<DailyWeather> dailyWeather;

    public DailyWeatherCell() {
        this.dailyWeather = new SimpleObjectProperty<>(this, "dailyWeather");

        getStyleClass().add("daily-weather-cell");

        dateLabel = new Label();
        dateLabel.getStyleClass().addAll("font21", "charcoal-medium-label");

        imageView = new ImageView();
        imageView.setFitWidth(52);
        imageView.setFitHeight(40);
        imageView.setPreserveRatio(true);

        StackPane imageViewWrapper = new StackPane(imageView);
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the wrapper stays at its preferred width
        // instead of stretching across the cell.
        imageViewWrapper.setMaxWidth(Double.NEGATIVE_INFINITY);
        imageViewWrapper.getStyleClass().add("weather-image-wrapper");

        windLabel = new Label();
        windLabel.getStyleClass().add("wind-label");
        windLabel.setGraphic(new FontIcon(CrmIcon.WIND));
        // Pinning the minimum width to the preferred width keeps the text from being cut short
        // when space is tight.
        windLabel.setMinWidth(Double.NEGATIVE_INFINITY);

        tempRangeLabel = new Label();
        tempRangeLabel.getStyleClass().add("temp-range-label");
        tempRangeLabel.setMinWidth(Double.NEGATIVE_INFINITY);

        getChildren().addAll(dateLabel, imageViewWrapper, tempRangeLabel, windLabel);

        // Lets the cell take extra width when its parent offers it, such as through a grow
        // priority in an HBox.
        setMaxWidth(Double.MAX_VALUE);

        // A click only ever selects; clicking a cell that is already selected leaves it selected,
        // so deselection has to come from the group or from code.
        setOnMouseClicked(event -> {
            if (!isSelected()) {
                setSelected(true);
            }
        });

        dailyWeatherProperty().addListener((InvalidationListener) it -> updateView());
    }

    public DailyWeather getDailyWeather() {
        return dailyWeather.get();
    }

    public ObjectProperty<DailyWeather> dailyWeatherProperty() {
        return dailyWeather;
    }

    public void setDailyWeather(DailyWeather dailyWeather) {
        this.dailyWeather.set(dailyWeather);
    }

    private void updateView() {
        DailyWeather weather = getDailyWeather();

        if (weather == null) {
            dateLabel.setText(null);
            imageView.setImage(null);
            windLabel.setText(null);
            tempRangeLabel.setText(null);
        } else {
            dateLabel.setText(DATE_FORMATTER.format(weather.getDateTime()));

            Image weatherImage = WeatherUtil.getWeatherImage(weather.getWeatherCode());

            imageView.setImage(weatherImage);

            // Passes 1 as the precision to NumberUtil.roundToStr before the unit is appended.
            windLabel.setText(NumberUtil.roundToStr(weather.getWindSpeed(), 1) + " m/s");

            double minTemperature = weather.getMinTemperature();
            double maxTemperature = weather.getMaxTemperature();

            // A bound equal to exactly -1000 is shown as "--"; for example, min -1000 with max 18
            // gives "-- ~ " followed by temperatureToStr(18).
            if (minTemperature == -1000 && maxTemperature == -1000) {
                tempRangeLabel.setText("-- ~ --");
            } else if (minTemperature == -1000) {
                tempRangeLabel.setText("-- ~ " + temperatureToStr(maxTemperature));
            } else if (maxTemperature == -1000) {
                tempRangeLabel.setText(temperatureToStr(minTemperature) + " ~ --");
            } else {
                tempRangeLabel.setText(temperatureToStr(minTemperature) + " ~ " + temperatureToStr(maxTemperature));
            }
        }
    }

    private String temperatureToStr(double temperature) {
        // Passes 0 as the precision to NumberUtil.roundToStr and appends a degree sign with no
        // unit letter.
        return NumberUtil.roundToStr(temperature, 0) + "°";
    }

    public final void setToggleGroup(ToggleGroup value) {
        toggleGroupProperty().set(value);
    }

    public final ToggleGroup getToggleGroup() {
        // Returns null without creating the property, so reading the group never allocates it.
        return this.toggleGroup == null ? null : this.toggleGroup.get();
    }

    private ObjectProperty<ToggleGroup> toggleGroup;

    public final ObjectProperty<ToggleGroup> toggleGroupProperty() {
        if (this.toggleGroup == null) {
            this.toggleGroup = new ObjectPropertyBase<>() {
                // Remembers the previous group so the cell can be taken out of that group's list
                // when the group changes.
                private ToggleGroup old;

                @Override
                protected void invalidated() {
                    final ToggleGroup tg = get();
                    // The contains check stops a second add when the cell is already in the
                    // group's list, for example when it was first added through the group's own
                    // toggles.
                    if (tg != null && !tg.getToggles().contains(DailyWeatherCell.this)) {
                        if (old != null) {
                            old.getToggles().remove(DailyWeatherCell.this);
                        }
                        tg.getToggles().add(DailyWeatherCell.this);
                    } else if (tg == null) {
                        old.getToggles().remove(DailyWeatherCell.this);
                    }
                    old = tg;
                }

                @Override
                public Object getBean() {
                    return DailyWeatherCell.this;
                }

                @Override
                public String getName() {
                    return "toggleGroup";
                }
            };
        }
        return this.toggleGroup;
    }

    private BooleanProperty selected;

    @Override
    public boolean isSelected() {
        // Returns false without creating the property while nothing has set it.
        return (selected == null) ? false : selected.get();
    }

    @Override
    public void setSelected(boolean select) {
        selectedProperty().set(select);
    }

    @Override
    public BooleanProperty selectedProperty() {
        if (selected == null) {
            selected = new BooleanPropertyBase() {
                @Override
                protected void invalidated() {
                    final boolean selected = get();
                    final ToggleGroup tg = getToggleGroup();

                    // The CSS state and the accessibility notification are updated before the
                    // group is touched, so both happen even when there is no group.
                    pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, selected);
                    notifyAccessibleAttributeChanged(AccessibleAttribute.SELECTED);

                    if (tg != null) {
                        if (selected) {
                            // Selecting through the group lets the group deselect whichever toggle
                            // was selected before.
                            tg.selectToggle(DailyWeatherCell.this);
                        } else if (tg.getSelectedToggle() == DailyWeatherCell.this) {
                            if (tg.getSelectedToggle().isSelected()) {
                                for (Toggle toggle : tg.getToggles()) {
                                    if (toggle.isSelected()) {
                                        return;
                                    }
                                }
                            }
                            // No toggle is selected any more, so clear the group's selection
                            tg.selectToggle(null);
                        }
                    }
                }

                @Override
                public Object getBean() {
                    return DailyWeatherCell.this;
                }

                @Override
                public String getName() {
                    return "selected";
                }
            };
        }
        return selected;
    }
}
