/*
 * A control that edits a YearMonth value with two combo boxes, one for the month and one for the
 * year. The default skin is an inner class that keeps the combos and the control's value in step,
 * in both directions. A change to the value pushes its month and year into the combos through
 * updateFromValue. A combo change builds a new YearMonth through updateFromCombo, but only once
 * both combos hold a choice. The updatingFromValue flag stops the combo listeners from writing
 * back while the value is being copied into them.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.google.common.collect.Lists;

import java.time.Month;
import java.time.Year;
import java.time.YearMonth;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;

public class FormEngineYearMonthPicker extends Control
{
    

    @Override
    protected Skin<?> createDefaultSkin()
    {
        return new FormEngineYearMonthPickerSkin(this);
    }
    
    /**
     * The skin is an inner, non-static class, so it reaches the enclosing control through
     * FormEngineYearMonthPicker.this to read its disabled and value properties.
     */
    class FormEngineYearMonthPickerSkin extends SkinBase<FormEngineYearMonthPicker>
    {
    
        private final ComboBox<Month> monthsCombo = new ComboBox<Month>();
        private final ComboBox<Integer> yearsCombo;
        /**
         * True only inside updateFromValue. Suppose the value changes from March of one year to
         * July of the next. Setting the month combo to JULY fires updateFromCombo while the year
         * combo still holds the old year. Without this flag, that call would write July of the old
         * year back into the value.
         */
        private boolean updatingFromValue;
    
        public FormEngineYearMonthPickerSkin(FormEngineYearMonthPicker control)
        {
            super(control);
            monthsCombo.getItems().setAll(Month.values());
            // The listener takes only the Observable argument, so it reacts to any invalidation of
            // the combo's value.
            monthsCombo.valueProperty().addListener(obs -> updateFromCombo());
            monthsCombo.disableProperty().bind(FormEngineYearMonthPicker.this.disabledProperty());
            monthsCombo.setPromptText("Month");
            yearsCombo = new ComboBox<Integer>();
            // The year list is computed once, when the skin is built, and is not refreshed later.
            yearsCombo.getItems().addAll(calculateAvailableYears());
            yearsCombo.valueProperty().addListener(obs -> updateFromCombo());
            yearsCombo.disableProperty().bind(FormEngineYearMonthPicker.this.disabledProperty());
            yearsCombo.setPromptText("Year");
            
            // Any later change to the control's value is copied into the combos.
            FormEngineYearMonthPicker.this.valueProperty().addListener(obs -> updateFromValue());
            
            HBox hBox = new HBox(monthsCombo, yearsCombo);
            hBox.getStyleClass().add("old-year-month-picker");
            
            // Copies the current value into the combos once, so a value set before the skin
            // existed is shown.
            updateFromValue();
            
            getChildren().add(hBox);
        }
        
        private List<Integer> calculateAvailableYears()
        {
            List<Integer> years = Lists.newArrayList();
            // For the current year Y, the list runs from Y to Y+20 inclusive, which is 21 entries.
            int current = Year.now().getValue();
            
            for (int i=current, end=current+20; i<=end; i++)
            {
                years.add(i);
            }
            return years;
        }
        
        /**
         * The try/finally makes sure the flag is reset even if setting a combo value throws.
         */
        private void updateFromValue()
        {
            try
            {
                updatingFromValue = true;
                final YearMonth yearMonth = getSkinnable().getValue();
                if(yearMonth != null)
                {
                    monthsCombo.setValue(yearMonth.getMonth());
                    yearsCombo.setValue(yearMonth.getYear());
                }
                else
                {
                    // A null value clears both combos, so their prompt texts show again.
                    monthsCombo.setValue(null);
                    yearsCombo.setValue(null);
                }
            }
            finally
            {
                updatingFromValue = false;
            }
        }
        
        private void updateFromCombo()
        {
            if (!updatingFromValue)
            {
                final Month month = monthsCombo.getValue();
                final Integer year = yearsCombo.getValue();
                // Choosing only a month, or clearing one combo, leaves the control's value
                // unchanged. A YearMonth is built only when both parts are present.
                if(month != null && year != null)
                {
                    getSkinnable().setValue(YearMonth.of(year, month));
                }
            }
        }
    }
    
    /**
     * The stored year-month value. Default value is null.
     */
    private final ObjectProperty<YearMonth> value = new SimpleObjectProperty<>(this, "value");

    public final ObjectProperty<YearMonth> valueProperty()
    {
        return value;
    }

    public final YearMonth getValue()
    {
        return valueProperty().get();
    }

    public final void setValue(YearMonth value)
    {
        valueProperty().set(value);
    }
}
