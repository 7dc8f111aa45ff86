/*
 * Extends the bar chart so each bar carries a tag node, by default a label with the bar's Y value,
 * placed over, inside or at the foot of the bar. Changes to the series list, to any series' item
 * list, to a single item's values or to the provider or factory properties each funnel into
 * updateTagNodes. That method throws away every cached tag and builds fresh ones. Each new tag is
 * added beside its bar in the bar's parent and its position is bound to the bar's bounds. Gap,
 * vertical position and visibility can be set from code or from CSS.
 */
package uk.co.pelmedor.desktop.crmshell.view.charts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import javafx.beans.InvalidationListener;
import javafx.beans.NamedArg;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.Styleable;
import javafx.css.StyleableBooleanProperty;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.BooleanConverter;
import javafx.css.converter.EnumConverter;
import javafx.css.converter.SizeConverter;
import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.util.Callback;

public class TagBarChart<X, Y> extends BarChart<X, Y> {

    private static final String DEFAULT_STYLE_CLASS = "tag-bar-chart";

    private static final double DEFAULT_TAG_BAR_GAP = 5;

    private static final VPos DEFAULT_TAG_VPOS = VPos.TOP;

    private static final boolean DEFAULT_SHOW_TAG = true;

    /**
     * Every tag node currently on the chart, so a rebuild or a visibility change can reach them
     * without walking the plot's children.
     */
    private final List<Node> tagNodesCache = new ArrayList<>();

    /**
     * Shared by all series so that detachListenerFromSeries can remove the very instance it added;
     * any change to a series' item list rebuilds all tags.
     */
    private final ListChangeListener<Data<X, Y>> dataListChangeListener = c -> updateTagNodes();

    /**
     * Maps a series index and an item index to the value a tag shows; the default looks both up in
     * getData() and returns the item's Y value, so indices must be in range.
     */
    private final ObjectProperty<BiFunction<Integer, Integer, Object>> tagDataProvider =
        new SimpleObjectProperty<>(this, "tagDataProvider", (BiFunction<Integer, Integer, Object>) (seriesIndex, dataIndex) -> {
            XYChart.Series<X, Y> series = getData().get(seriesIndex);
            Data<X, Y> data1 = series.getData().get(dataIndex);
            return data1.getYValue();
        });

    /**
     * Turns the provider's value into a node; a null value gives an empty label. A min width of
     * Double.NEGATIVE_INFINITY (Region.USE_PREF_SIZE) keeps the text from being cut short. The
     * Group wrapper sizes the label to its preferred size.
     */
    private final ObjectProperty<Callback<Object, Node>> tagNodeFactory = new SimpleObjectProperty<>(
        this, "tagNodeFactory", (Callback<Object, Node>) tagData -> {
        Label label = new Label();
        label.setText(tagData == null ? "" : tagData.toString());
        label.setMinWidth(Double.NEGATIVE_INFINITY);
        return new Group(label);
    });

    /**
     * Distance in pixels between a tag and the bar edge it is placed against; a change only asks
     * for layout because the y bindings already depend on this property.
     */
    private final DoubleProperty tagGap = new StyleableDoubleProperty(DEFAULT_TAG_BAR_GAP) {
        @Override
        protected void invalidated() {
            requestLayout();
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "tagGap";
        }

        @Override
        public CssMetaData<? extends Styleable, Number> getCssMetaData() {
            return StyleableProperties.TAG_GAP;
        }
    };

    /**
     * Chooses TOP, CENTER or another value (treated as bottom) for where on the bar the tag sits.
     */
    private final ObjectProperty<VPos> tagVPos = new StyleableObjectProperty<>(DEFAULT_TAG_VPOS) {
        @Override
        protected void invalidated() {
            requestLayout();
        }

        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "tagVPos";
        }

        @Override
        public CssMetaData<? extends Styleable, VPos> getCssMetaData() {
            return StyleableProperties.TAG_VPOS;
        }
    };

    /**
     * Has no invalidated hook; tag visibility follows it through the listener added in
     * initializeDataListeners.
     */
    private final BooleanProperty showTag = new StyleableBooleanProperty(DEFAULT_SHOW_TAG) {
        @Override
        public Object getBean() {
            return this;
        }

        @Override
        public String getName() {
            return "showTag";
        }

        @Override
        public CssMetaData<? extends Styleable, Boolean> getCssMetaData() {
            return StyleableProperties.SHOW_TAG;
        }
    };

    public TagBarChart(@NamedArg("xAxis") Axis<X> xAxis, @NamedArg("yAxis") Axis<Y> yAxis) {
        this(xAxis, yAxis, FXCollections.observableArrayList());
    }

    public TagBarChart(@NamedArg("xAxis") Axis<X> xAxis, @NamedArg("yAxis") Axis<Y> yAxis,
                       @NamedArg("data") ObservableList<Series<X, Y>> data) {
        super(xAxis, yAxis, data);

        getStyleClass().add(DEFAULT_STYLE_CLASS);

        // Must run after super so that getData() already holds the list passed in and its series
        // can be wired up.
        initializeDataListeners();
    }

    /**
     * Wires the tag rebuild to provider, factory, series-list and data-list changes. Called once
     * from the constructor. showTag only toggles visibility of existing tags instead of rebuilding
     * them.
     */
    public void initializeDataListeners() {

        tagDataProviderProperty().addListener((ChangeListener<BiFunction<Integer, Integer, Object>>) (obs, oldCreator, newCreator) -> updateTagNodes());
        tagNodeFactoryProperty().addListener((ChangeListener<Callback<Object, Node>>) (obs, oldFactory, newFactory) -> updateTagNodes());
        showTagProperty().addListener(((ChangeListener<Boolean>) (obs, oldShow, newShow) ->
            tagNodesCache.forEach(node -> node.setVisible(newShow))));

        ObservableList<Series<X, Y>> seriesList = getData();

        // re-draw the tags whenever a series is added or removed
        ListChangeListener<XYChart.Series<X, Y>> seriesListChangeListener = change -> {
            // A single change can hold several sub-changes; each added series gets the data
            // listener and each removed one loses it, then the tags are rebuilt once after all of
            // them.
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(this::attachListenerToSeries);
                }

                if (change.wasRemoved()) {
                    change.getRemoved().forEach(this::detachListenerFromSeries);
                }
            }
            updateTagNodes();
        };
        seriesList.addListener(seriesListChangeListener);

        // a list set with setData takes the listeners over from the list it replaces (an
        // invalidation listener, as a change listener misses a new list equal to the old one)
        dataProperty().addListener(new InvalidationListener() {
            // The list the series listener currently sits on, starting with the constructor's
            // list, so it can be unhooked when replaced.
            private ObservableList<Series<X, Y>> list = seriesList;

            @Override
            public void invalidated(Observable observable) {
                if (list != null) {
                    list.removeListener(seriesListChangeListener);
                    list.forEach(TagBarChart.this::detachListenerFromSeries);
                }
                // Reading the property here also makes it valid again, which an invalidation
                // listener needs to be told about the next setData.
                list = getData();
                if (list != null) {
                    list.addListener(seriesListChangeListener);
                    list.forEach(TagBarChart.this::attachListenerToSeries);
                }
                updateTagNodes();
            }
        });

        // re-draw the tags whenever the data list of an existing series changes
        seriesList.forEach(this::attachListenerToSeries);

        // Matches any already cached tags to the current showTag value.
        tagNodesCache.forEach(node -> node.setVisible(isShowTag()));
    }

    /**
     * A changed X or Y value of a data item fires no list change, so the chart's own notice of it
     * rebuilds the tags.
     */
    @Override
    protected void dataItemChanged(Data<X, Y> item) {
        super.dataItemChanged(item);
        updateTagNodes();
    }

    /**
     * Lets changes inside an existing series, such as adding or removing items, rebuild the tags.
     */
    private void attachListenerToSeries(Series<X, Y> series) {
        series.getData().addListener(dataListChangeListener);
    }

    private void detachListenerFromSeries(Series<X, Y> series) {
        series.getData().removeListener(dataListChangeListener);
    }

    /**
     * Rebuilds from scratch: all old tags are removed first, so repeated calls never stack
     * duplicates. Each item is then visited by its series index i and item index j, which are the
     * arguments the provider gets. A null or empty chart list leaves no tags, and series with a
     * null or empty item list are skipped.
     */
    public void updateTagNodes() {
        deleteTagNodes();
        if (getData() == null || getData().isEmpty()) {
            return;
        }
        int seriesSize = getData().size();
        for (int i = 0; i < seriesSize; i++) {
            Series<X, Y> series = getData().get(i);
            ObservableList<Data<X, Y>> data = series.getData();
            if (null == data || data.isEmpty()) {
                continue;
            }
            int dataSize = data.size();
            for (int j = 0; j < dataSize; j++) {
                displayTagNodeForData(i, j);
            }
        }
    }

    /**
     * Only detaches tags whose parent is a Group, which is where displayTagNodeForData puts them,
     * then empties the cache.
     */
    private void deleteTagNodes() {
        tagNodesCache.forEach(node -> {
            Parent parent = node.getParent();
            if (parent instanceof Group group) {
                group.getChildren().remove(node);
            }
        });
        tagNodesCache.clear();
    }

    /**
     * Items without a bar node yet, or a null provider or factory, get no tag; a factory returning
     * null also adds nothing.
     */
    protected void displayTagNodeForData(int seriesIndex, int dataIndex) {
        XYChart.Series<X, Y> xySeries = getData().get(seriesIndex);
        Data<X, Y> data = xySeries.getData().get(dataIndex);
        Node dataNode = data.getNode();

        if (dataNode == null || getTagDataProvider() == null || getTagNodeFactory() == null) {
            return;
        }

        Object value = getTagDataProvider().apply(seriesIndex, dataIndex);
        Node tagNode = getTagNodeFactory().call(value);

        if (tagNode != null) {
            // Cached before it joins the scene so the next deleteTagNodes call will remove it.
            tagNodesCache.add(tagNode);
            tagNode.setVisible(isShowTag());
            // The tag joins the bar's own parent so both share one coordinate space, which the
            // bindings in layoutTagNode rely on when they read boundsInParent.
            Group group = (Group) dataNode.getParent();
            group.getChildren().add(tagNode);
            layoutTagNode(tagNode, dataNode);
        }
    }

    /**
     * Binds rather than sets the tag's layout position, so the tag follows its bar when the bar
     * moves or resizes and when the tag's own size changes.
     */
    protected void layoutTagNode(Node tagNode, Node dataNode) {
        ReadOnlyObjectProperty<Bounds> dataNodeBoundsProperty = dataNode.boundsInParentProperty();
        ReadOnlyObjectProperty<Bounds> tagNodeBoundsProperty = tagNode.boundsInLocalProperty();

        tagNode.layoutXProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds dataNodeBounds = dataNodeBoundsProperty.get();
            Bounds tagNodeBounds = tagNodeBoundsProperty.get();

            if (null == dataNodeBounds || null == tagNodeBounds) {
                return 0d;
            }

            // Centres the tag over the bar: a bar at minX 40 with width 20 and a tag 30 wide gives
            // 40 + 10 - 15 = 35, so both centres sit at 50.
            return dataNodeBounds.getMinX() + dataNodeBounds.getWidth() / 2 - tagNodeBounds.getWidth() / 2;
        }, dataNodeBoundsProperty, tagNodeBoundsProperty));

        tagNode.layoutYProperty().bind(Bindings.createDoubleBinding(() -> {
            Bounds dataNodeBounds = dataNodeBoundsProperty.get();
            Bounds tagNodeBounds = tagNodeBoundsProperty.get();

            if (null == dataNodeBounds || null == tagNodeBounds) {
                return 0d;
            }

            double tagVGap = getTagGap();
            VPos tagVpos = getTagVPos();

            // With bar minY 100, height 60, tag height 16 and gap 5, TOP gives 100 - 16 - 5 = 79,
            // leaving the tag's bottom 5 above the bar.
            if (tagVpos == VPos.TOP) {
                return dataNodeBounds.getMinY() - tagNodeBounds.getHeight() - tagVGap;
            }
            if (tagVpos == VPos.CENTER) {
                // Same numbers for CENTER give 100 + 30 - 8 - 5 = 117, the gap shifting the
                // centred tag upward.
                return dataNodeBounds.getMinY() + dataNodeBounds.getHeight() / 2 - tagNodeBounds.getHeight() / 2 - tagVGap;
            }
            // Any other VPos aligns to the bar's bottom edge: 160 - 16 - 5 = 139, so the tag sits
            // inside the bar, 5 above its foot.
            return dataNodeBounds.getMaxY() - tagNodeBounds.getHeight() - tagVGap;
        }, dataNodeBoundsProperty, tagNodeBoundsProperty, tagGapProperty(), tagVPosProperty()));
    }

    public BiFunction<Integer, Integer, Object> getTagDataProvider() {
        return tagDataProvider.get();
    }

    public ObjectProperty<BiFunction<Integer, Integer, Object>> tagDataProviderProperty() {
        return tagDataProvider;
    }

    public void setTagDataProvider(BiFunction<Integer, Integer, Object> tagDataProvider) {
        this.tagDataProvider.set(tagDataProvider);
    }

    public Callback<Object, Node> getTagNodeFactory() {
        return tagNodeFactory.get();
    }

    public ObjectProperty<Callback<Object, Node>> tagNodeFactoryProperty() {
        return tagNodeFactory;
    }

    public void setTagNodeFactory(Callback<Object, Node> tagNodeFactory) {
        this.tagNodeFactory.set(tagNodeFactory);
    }

    public double getTagGap() {
        return tagGap.get();
    }

    public DoubleProperty tagGapProperty() {
        return tagGap;
    }

    public void setTagGap(double tagGap) {
        this.tagGap.set(tagGap);
    }

    public VPos getTagVPos() {
        return tagVPos.get();
    }

    public ObjectProperty<VPos> tagVPosProperty() {
        return tagVPos;
    }

    public void setTagVPos(VPos tagVPos) {
        this.tagVPos.set(tagVPos);
    }

    public boolean isShowTag() {
        return showTag.get();
    }

    public BooleanProperty showTagProperty() {
        return showTag;
    }

    public void setShowTag(boolean showTag) {
        this.showTag.set(showTag);
    }

    /**
     * Reports BarChart's CSS properties plus the three tag properties, so a stylesheet can set
     * them on this chart.
     */
    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getClassCssMetaData();
    }

    @SuppressWarnings("unchecked")
    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return StyleableProperties.STYLEABLES;
    }

    /**
     * CSS metadata for the tag properties; each one counts as settable only while unbound, so a
     * stylesheet never overrides a binding.
     */
    private static class StyleableProperties {

        private static final CssMetaData<TagBarChart, VPos> TAG_VPOS =
            new CssMetaData<>("-fx-tag-vpos", new EnumConverter<>(VPos.class), DEFAULT_TAG_VPOS) {

                @Override
                public boolean isSettable(TagBarChart node) {
                    return !node.tagVPos.isBound();
                }

                @Override
                public StyleableProperty<VPos> getStyleableProperty(TagBarChart node) {
                    return (StyleableProperty<VPos>) node.tagVPosProperty();
                }
            };

        private static final CssMetaData<TagBarChart, Number> TAG_GAP =
            new CssMetaData<>("-fx-tag-gap", SizeConverter.getInstance(), DEFAULT_TAG_BAR_GAP) {

                @Override
                public boolean isSettable(TagBarChart n) {
                    return !n.tagGap.isBound();
                }

                @Override
                public StyleableProperty<Number> getStyleableProperty(TagBarChart n) {
                    return (StyleableProperty<Number>) n.tagGapProperty();
                }
            };

        private static final CssMetaData<TagBarChart, Boolean> SHOW_TAG =
            new CssMetaData<>("-fx-show-tag", BooleanConverter.getInstance(), DEFAULT_SHOW_TAG) {

                @Override
                public boolean isSettable(TagBarChart node) {
                    return !node.showTag.isBound();
                }

                @Override
                public StyleableProperty<Boolean> getStyleableProperty(TagBarChart node) {
                    return (StyleableProperty<Boolean>) node.showTagProperty();
                }
            };


        private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

        static {
            // BarChart's own entries come first, then the tag ones, and the result is made
            // read-only because every instance returns it.
            List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(BarChart.getClassCssMetaData());
            Collections.addAll(styleables, TAG_GAP, TAG_VPOS, SHOW_TAG);
            STYLEABLES = Collections.unmodifiableList(styleables);
        }
    }

}
