/*
 * Wraps a RateBlock in JavaFX properties for a start time block, an end time block, a rate and an
 * effective rate, so that a UI can bind to them. The constructor takes its starting values from
 * the rate block. Each later change to any of the four properties is logged and written straight
 * back into the same RateBlock instance, so the wrapped object always reflects the current edits.
 * Blocks sort by their start time block.
 */
package uk.co.pelmedor.desktop.ui.module.product.util;

import static java.util.Objects.requireNonNull;
import static uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks.SETTLEMENT_PERIOD_01;
import static uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks.SETTLEMENT_PERIOD_48;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.market.model.SettlementPeriodTimeBlocks;
import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.crm.product.management.model.RateBlock;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public final class Block implements Comparable<Block> {

  /**
   * Both time defaults are replaced by the constructor, which requires non-null start and end
   * times on the rate block.
   */
  private final ObjectProperty<TimeBlock> startTime = new SimpleObjectProperty<>(this, "startTime",
      SETTLEMENT_PERIOD_01);
  private final ObjectProperty<TimeBlock> endTime = new SimpleObjectProperty<>(this, "endTime",
      SETTLEMENT_PERIOD_48);
  private final ObjectProperty<Double> rate = new SimpleObjectProperty<>(this, "rate", 0.0);
  private final ObjectProperty<Double> effectiveRate = new SimpleObjectProperty<>(this,
      "effectiveRate", 0.0);
  /**
   * Shared with the caller rather than copied, so updateRateBlock changes the caller's object.
   */
  private final RateBlock rateBlock;

  public Block(RateBlock rateBlock) {
    this.rateBlock = requireNonNull(rateBlock, "rate block can not be null");
    requireNonNull(rateBlock.getStartTime(), "start time can not be null");
    requireNonNull(rateBlock.getEndTime(), "end time can not be null");
    startTime.set(SettlementPeriodTimeBlocks.getMatchingStartBlock(rateBlock.getStartTime()));
    endTime.set(SettlementPeriodTimeBlocks.getMatchingEndBlock(rateBlock.getEndTime()));
    // Only the first stored rate is used, and an empty list gives 0.0. For example, rates [1.2,
    // 3.4] show as 1.2, and a null first element throws.
    rate.set(
        requireNonNull(rateBlock.getRates().isEmpty() ? 0.0 : rateBlock.getRates().getFirst(),
            "rate can not be null"));
    effectiveRate.set(requireNonNull(rateBlock.getEffectiveRates().isEmpty() ? 0.0
            : rateBlock.getEffectiveRates().getFirst(),
        "effective rate can not be null"));
    // Listeners are attached only after the initial values are set, so building a Block does not
    // rewrite its rate block.
    startTimeProperty().addListener((InvalidationListener) it -> {
      LoggingDomain.MODEL.debug("start time changed, new time = " + getStartTime());
      updateRateBlock();
    });
    endTimeProperty().addListener((InvalidationListener) it -> {
      LoggingDomain.MODEL.debug("end time changed, new time = " + getEndTime());
      updateRateBlock();
    });
    rateProperty().addListener((InvalidationListener) it -> {
      LoggingDomain.MODEL.debug("rate changed, new rate = " + getRate());
      updateRateBlock();
    });
    effectiveRateProperty().addListener((InvalidationListener) it -> {
      LoggingDomain.MODEL.debug("effective rate changed, new rate = " + getEffectiveRate());
      updateRateBlock();
    });
  }

  public RateBlock getRateBlock() {
    return rateBlock;
  }

  /**
   * Writes the start of the start block, the end of the end block, and the rates list reduced to
   * the single current rate. Rates [1.2, 3.4] with rate 5.0 become [5.0], and a null rate property
   * is stored as 0.0. Only these three values are written, even when the effective rate is the one
   * that changed.
   */
  private void updateRateBlock() {
    rateBlock.setStartTime(getStartTime().getStartTime());
    rateBlock.setEndTime(getEndTime().getEndTime());
    rateBlock.getRates().clear();
    rateBlock.getRates().add(rate.get() != null ? rate.get() : 0.0);
  }

  public TimeBlock getStartTime() {
    return startTime.get();
  }

  public ObjectProperty<TimeBlock> startTimeProperty() {
    return startTime;
  }

  public void setStartTime(TimeBlock startTime) {
    this.startTime.set(startTime);
  }

  public TimeBlock getEndTime() {
    return endTime.get();
  }

  public ObjectProperty<TimeBlock> endTimeProperty() {
    return endTime;
  }

  public void setEndTime(TimeBlock endTime) {
    this.endTime.set(endTime);
  }

  /**
   * The property can be set to null through rateProperty(), and this getter then reports 0.
   */
  public double getRate() {
    if (rate.get() != null) {
      return rate.get();
    } else {
      return 0;
    }
  }

  public ObjectProperty<Double> rateProperty() {
    return rate;
  }

  public void setRate(double rate) {
    requireNonNull(rate, "rate can not be null");
    this.rate.set(rate);
  }

  public ObjectProperty<Double> effectiveRateProperty() {
    return effectiveRate;
  }

  /**
   * Unlike getRate, this returns the boxed value, which may be null if the property was set to
   * null.
   */
  public Double getEffectiveRate() {
    return effectiveRate.get();
  }

  /**
   * Compares by start time block only, so blocks with equal starts, or with a null start on either
   * side, compare as 0.
   */
  @Override
  public int compareTo(Block o) {
    TimeBlock startTime1 = getStartTime();
    TimeBlock startTime2 = o.getStartTime();
    if (startTime1 != null && startTime2 != null) {
      return startTime1.compareTo(startTime2);
    }
    return 0;
  }

}
