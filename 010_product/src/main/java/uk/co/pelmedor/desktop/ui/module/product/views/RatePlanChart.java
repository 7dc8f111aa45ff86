/*
 * Draws a step-shaped line chart of tariff price against time of day, with one series per profile
 * class in the rates map. update clears the chart and sorts the profile classes by id. For each
 * class it looks up the chosen rate id in the selected-rates map and draws only the rate with that
 * id, sampling 48 half-hour slots. Each slot takes the first effective rate of every block that
 * contains it, or the rate's base rate when no block does, and addPoint adds an extra point
 * wherever the value changes. Setting a new rates value, or changing the current selected-rates
 * map, triggers update; replacing that map through setSelectedRates does not.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import com.google.common.collect.Lists;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.RateBlock;
import uk.co.pelmedor.desktop.crmshell.view.charts.CrmChartView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class RatePlanChart extends CrmChartView {

	private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");
	private final LineChart<String, Number> chart;

	/**
	 * Builds the axes and the chart and hands the chart to the inherited view; the chart's own
	 * legend is hidden, and the inherited legend is refreshed from the series at the end of
	 * update.
	 */
	public RatePlanChart() {
		getStyleClass().add("rate-plan-chart");

		NumberAxis numberAxis = new NumberAxis();
		numberAxis.setLabel("Tariff price (pence per kWh)");
		numberAxis.setLowerBound(0);
		numberAxis.setUpperBound(3);
		numberAxis.setTickUnit(1);
		numberAxis.setTickMarkVisible(false);

		CategoryAxis categoryAxis = new CategoryAxis();
		categoryAxis.setLabel("Time of Day");
		categoryAxis.setTickMarkVisible(false);

		chart = new LineChart<>(categoryAxis, numberAxis);
		chart.setVerticalGridLinesVisible(false);
		chart.setLegendVisible(false);
		chart.setCreateSymbols(false);

		setChart(chart);

		// only offer "clear / select all" in the legend when there are more than two items
		this.getLegend()
				.showClearAndSelectAllProperty()
				.bind(Bindings.createBooleanBinding(
						() -> getLegend().getItems().size() > 2,
				getLegend().getItems()
				));

		// listeners
		rates.addListener((InvalidationListener) it -> update("rate map changed"));
		// This listener is moved to any map later passed to setSelectedRates.
		selectedRates.addListener(selectedRatesListener);
	}

	/**
	 * Maps each profile class to its candidate rates; the constructor's listener fires when a
	 * different map is set, not when the contents of the current map change.
	 */
	private final ObjectProperty<Map<ProfileClass, List<Rate>>> rates = new SimpleObjectProperty<>(this, "rates");
	public Map<ProfileClass, List<Rate>> getRates() { return rates.get(); }
	public ObjectProperty<Map<ProfileClass, List<Rate>>> ratesProperty() { return rates; }
	public void setRates(Map<ProfileClass, List<Rate>> rates) { this.rates.set(rates); }


	/**
	 * Holds the chosen rate id for each profile class; it is not final because setSelectedRates
	 * swaps it, and a class missing from it is looked up with id 0.
	 */
	private ObservableMap<ProfileClass, Integer> selectedRates = FXCollections.observableHashMap();
	private final InvalidationListener selectedRatesListener = it -> update("selected rates changed");

	/**
	 * Swaps the map and moves the listener to it without redrawing, so callers must call update
	 * themselves after replacing it.
	 */
	public void setSelectedRates(ObservableMap<ProfileClass, Integer> selectedRates) {
		this.selectedRates.removeListener(selectedRatesListener);
		this.selectedRates = selectedRates;
		this.selectedRates.addListener(selectedRatesListener);
	}

	public ObservableMap<ProfileClass, Integer> getSelectedRates() {
		return selectedRates;
	}

	public void update(String reason) {
		LoggingDomain.VIEW.debug("updating chart, reason = " + reason);
		chart.getData().clear();

		Map<ProfileClass, List<Rate>> ratesMap = this.rates.get();
		// A null or empty rates map leaves the chart with no series and returns before the legend
		// refresh.
		if(ratesMap == null || ratesMap.isEmpty()) {
			return;
		}

		ArrayList<ProfileClass> profileClasses = Lists.newArrayList(ratesMap.keySet());
		profileClasses.sort(Comparator.comparing(ProfileClass::getId));


		LoggingDomain.VIEW.debug("drawing " + profileClasses.size() + " profile classes" );
		for(ProfileClass profileClass : profileClasses) {

			LoggingDomain.VIEW.trace("drawing profile class " + profileClass.getId() );

			int selectedProfileClassRateId = getSelectedRates().getOrDefault(profileClass, 0);

            // Only the first rate whose id equals the selected id is drawn; when none matches, the
            // class is skipped and gets no series.
            Optional<Rate> rateOptional = ratesMap.get(profileClass).stream()
					.filter(r -> r.getId() == selectedProfileClassRateId)
					.findFirst();


            if(! rateOptional.isPresent()) continue;

            Rate rate = rateOptional.get();
            LoggingDomain.VIEW.trace("rate contains " + rate.getRateBlocks().size() + " blocks");

            // Sorting acts on the copy returned by getRateBlocksForType, after any trimming, so
            // the rate's own block list keeps its order.
            final List<RateBlock> blocks = getRateBlocksForType(rate);
            blocks.sort(Comparator.comparing(RateBlock::getStartTime));

            LoggingDomain.VIEW.trace("rates sorted" );

            if(LoggingDomain.VIEW.isDebugEnabled()) {
                blocks.forEach(block -> {
                    LoggingDomain.VIEW.trace("block: start = " + block.getStartTime() + ", end = " + block.getEndTime());
                    if(! block.getEffectiveRates().isEmpty()) {
                        LoggingDomain.VIEW.trace("       value = " + block.getEffectiveRates().getFirst());
                    } else {
                        LoggingDomain.VIEW.error("       no block rates found!");
                    }
                });
            }

            XYChart.Series<String, Number> rateSeries = new XYChart.Series<>();
			String tierName = "Default Tier";
            // A selected id above zero is named as a tier: a class with id 5 and selected id 2
            // gives "Profile class 5" with "Tier 2" on a second line, while zero or below gives
            // "Default Tier".
            if (selectedProfileClassRateId > 0) {
            	tierName = "Tier " + selectedProfileClassRateId;
			}
            rateSeries.setName("Profile class " + profileClass.getId() + "\n" + tierName);
            chart.getData().add(rateSeries);


            LocalTime time = LocalTime.MIN;
            Double baseRate = rate.getEffectiveBaseRate();
            // A missing base rate is drawn as zero for every slot that no block covers.
            if(baseRate == null) baseRate = 0d;
            double baseRateValue = baseRate;

			// -1 marks that no point has been added yet, so the first slot gets no extra step
			// point.
			double lastValue = -1;

			// iterate over every half-hour slot (48 slots in a day)
			for (int i = 0; i < 48; i++) {
				boolean found = false;

				// attempt to find a rate block that contains the time

				if (! blocks.isEmpty()) {
					for (RateBlock block : blocks) {
						if (block.contains(time)) {
							double blockRate = baseRateValue;
							if (LoggingDomain.VIEW.isDebugEnabled()) {
								LoggingDomain.VIEW.trace("found block for time " + time + ", block rate defaults to base rate = " + blockRate);
							}
							if (!block.getEffectiveRates().isEmpty()) {
								blockRate = block.getEffectiveRates().getFirst();
								if (LoggingDomain.VIEW.isDebugEnabled()) {
									LoggingDomain.VIEW.trace("found a block rate = " + blockRate);
								}
							} else {
								LoggingDomain.VIEW.trace("no block rates found");
							}
							// add the point to the chart

							lastValue = addPoint(rateSeries, time, lastValue, blockRate);

							// mark as found; any further matching blocks still add their points
							found = true;
						}
					}
				}

				// using the base rate value

				if (! found) {
					LoggingDomain.VIEW.trace("no block found, using base rate value");
					lastValue = addPoint(rateSeries, time, lastValue, baseRateValue);
				}
				LoggingDomain.VIEW.trace("last value now " + lastValue );
                // Slot times run 00:00, 00:30 and so on up to 23:30; the last step wraps back to
                // 00:00, but the loop has ended by then.
                time = time.plusMinutes(30);
            }
        }

		// update the legend
		getLegend().updateLegend(chart);
	}

	/**
	 * Copies the rate's blocks, then keeps exactly one for ECONOMY_SEVEN and exactly three for
	 * ECONOMY_TEN, first padding with empty RateBlocks when too few exist; other plan types keep
	 * all blocks. Trimming happens before update sorts, so the blocks kept are the first in the
	 * rate's own order, not the earliest by start time. For example, an ECONOMY_TEN rate with one
	 * block gets two empty blocks appended.
	 */
	private List<RateBlock> getRateBlocksForType(Rate rate) {
		List<RateBlock> blocks = new ArrayList<>(rate.getRateBlocks());
		switch(rate.getRatePlanType()) {
			case ECONOMY_SEVEN:
				ensureBlocks(blocks, 1);
				blocks = blocks.subList(0,1);
				break;
			case ECONOMY_TEN:
				ensureBlocks(blocks, 3);
				blocks = blocks.subList(0,3);
				break;
			default:
				break;
		}
		return blocks;
	}

	/**
	 * Appends empty RateBlocks until the list holds at least count entries; a list already that
	 * long is left as it is.
	 */
	private void ensureBlocks(List<RateBlock> blocks, int count) {
        int s = blocks.size();
		if(s < count) {
			for(int i=0; i < Math.max(0,count - s); i++) {
				blocks.add(new RateBlock());
			}
		}
	}

	/**
	 * Adds the point for one slot and returns the new last value. On a change, the previous value
	 * is first repeated under the same time label to give a vertical step: with lastValue 12.0 and
	 * rate 15.0 at 07:00, it adds 07:00 at 12.0, then 07:00 at 15.0, and returns 15.0.
	 */
	private double addPoint(XYChart.Series<String, Number> rateSeries, LocalTime time, double lastValue, double rate) {
		// on a rate change, repeat the previous value at this time to draw a step
		if (lastValue != -1 && rate != lastValue) {
            rateSeries.getData().add(new XYChart.Data<>(TIME_FORMATTER.format(time), lastValue));
        }
        lastValue = rate;
        rateSeries.getData().add(new XYChart.Data<>(TIME_FORMATTER.format(time), rate));
		return lastValue;
	}
}
