/*
 * Loads Gantt activities in the background for a time range. Each request is widened to whole
 * London-time months, and only the parts an interval tree reports as unused are fetched. load
 * stores those intervals in a shared field and restart runs a task over them. The success handler
 * then records them in the tree so later requests skip them; reload clears the tree first.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

import com.flexganttfx.model.Activity;
import com.flexganttfx.model.util.TimeInterval;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.util.Callback;

import org.apache.logging.log4j.util.Strings;

import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class LazyLoader<T extends Activity> extends Service<Collection<T>> {
    private final IntervalTree intervalTree = new IntervalTree();

    private final Callback<TimeInterval, Collection<T>> supplier;

    /**
     * Intervals of the latest request; read by createTask and again by the success handler.
     */
    private Collection<TimeInterval> timeIntervals;

    public LazyLoader(Callback<TimeInterval, Collection<T>> supplier) {
        this.supplier = supplier;

        addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, evt -> {
            LoggingDomain.SERVICE.info("lazy loading succeeded, adding time intervals to cache: {}", prettyPrint(timeIntervals));
            intervalTree.addAll(timeIntervals);
        });
    }

    public void load(TimeInterval interval) {
        if (interval == null) {
            return;
        }
        // align the interval to whole months so that cached segments line up
        ZonedDateTime startTime = ZonedDateTime.ofInstant(interval.getStartTime(), TimeUtils.LONDON_ZONE_ID);
        ZonedDateTime endTime = ZonedDateTime.ofInstant(interval.getEndTime(), TimeUtils.LONDON_ZONE_ID);
        // For 10 March to 5 May this gives 1 March 00:00 through 31 May 23:59:59.999999999, London
        // time.
        startTime = startTime.withDayOfMonth(1).with(LocalTime.MIN);
        endTime = endTime.with(TemporalAdjusters.lastDayOfMonth()).with(LocalTime.MAX);
        interval = new TimeInterval(startTime.toInstant(), endTime.toInstant());

        Collection<TimeInterval> unusedIntervals = intervalTree.getUnusedTimeIntervals(interval);

        // An empty result means the tree reports the whole month range as used, so nothing runs.
        if (unusedIntervals.isEmpty()) {
            return;
        }
        timeIntervals = unusedIntervals;
        LoggingDomain.SERVICE.info("loading intervals {}", prettyPrint(timeIntervals));
        // Service.restart cancels any running task before starting a new one for these intervals.
        restart();
    }

    public void reload(TimeInterval interval) {
        intervalTree.clear();
        load(interval);
    }

    private String prettyPrint(Collection<TimeInterval> intervals) {
        return Strings.join(intervals, ',');
    }

    @Override
    protected Task<Collection<T>> createTask() {
        return new LazyLoaderTask(timeIntervals);
    }

    class LazyLoaderTask extends Task<Collection<T>> {
        private final Collection<TimeInterval> intervals;

        public LazyLoaderTask(Collection<TimeInterval> intervals) {
            this.intervals = intervals;
        }

        @Override
        protected Collection<T> call() throws Exception {
            // A restart within this pause cancels the task before any supplier call.
            Thread.sleep(100);
            if (!isCancelled()) {
                List<T> activities = new ArrayList<>();
                intervals.forEach(interval -> activities.addAll(supplier.call(interval)));
                return activities;
            }
            // A cancelled task returns null instead of a partial list.
            return null;
        }
    }
}
