package uk.co.pelmedor.desktop.crmshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.model.PropertyDefinition;
import uk.co.pelmedor.desktop.crmshell.model.PropertySearchItem;
import uk.co.pelmedor.desktop.crmshell.model.SearchOperator;

class PropertySearchViewTest {

    private final PropertyDefinition firstName = new PropertyDefinition("First Name", "ACCOUNT DETAILS");
    private final PropertyDefinition mpxn = new PropertyDefinition("MPXN", "MPXN");

    @BeforeAll
    static void startFx() {
        try {
            Platform.startup(() -> {});
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test class
        }
    }

    private static Button addButton(PropertySearchView view, int index) {
        return (Button) view.getChildren().stream().filter(Button.class::isInstance).toList().get(index);
    }

    private static PropertySearchItemView row(PropertySearchView view, int index) {
        return (PropertySearchItemView) view.getChildren().stream().filter(PropertySearchItemView.class::isInstance).toList().get(index);
    }

    @SuppressWarnings("unchecked")
    private static <T> ComboBox<T> box(PropertySearchItemView row, int index) {
        return (ComboBox<T>) row.getChildren().get(index);
    }

    private static StackPane editor(PropertySearchItemView row) {
        return (StackPane) row.getChildren().get(2);
    }

    @Test
    void conditionCollectsPropertyOperatorAndTypedValue() {
        PropertySearchView view = new PropertySearchView();
        view.getAvailableProperties().setAll(firstName, mpxn);

        addButton(view, 0).fire();
        PropertySearchItemView row = row(view, 0);
        box(row, 0).setValue(firstName);
        box(row, 1).setValue(SearchOperator.EQUALS);
        ((TextField) editor(row).getChildren().getFirst()).setText("Jane");

        List<PropertySearchItem> query = view.getItemsUnmodifiable();
        assertEquals(1, query.size());
        assertEquals(firstName, query.getFirst().getProperty());
        assertEquals(SearchOperator.EQUALS, query.getFirst().getOperator());
        assertEquals("Jane", query.getFirst().getValue());
    }

    @Test
    void operatorWithoutValueOffersNoEditorAndDropsTheValue() {
        PropertySearchView view = new PropertySearchView();
        view.getAvailableProperties().setAll(firstName);
        addButton(view, 0).fire();
        PropertySearchItemView row = row(view, 0);
        box(row, 0).setValue(firstName);
        box(row, 1).setValue(SearchOperator.EQUALS);
        ((TextField) editor(row).getChildren().getFirst()).setText("Jane");

        box(row, 1).setValue(SearchOperator.IS_EMPTY);

        assertTrue(editor(row).getChildren().isEmpty());
        assertNull(view.getItemsUnmodifiable().getFirst().getValue());
    }

    @Test
    void groupedLayoutAddsConditionsForTheCategoryOfTheButton() {
        PropertySearchView view = new PropertySearchView();
        view.setLayoutType(PropertySearchView.LayoutType.GROUPED);
        view.getAvailableProperties().setAll(firstName, mpxn);

        addButton(view, 1).fire();

        assertEquals(mpxn, view.getItemsUnmodifiable().getFirst().getProperty());
        assertEquals(List.of(mpxn), box(row(view, 0), 0).getItems());
    }

    @Test
    void addingAConditionKeepsTheValuesOfTheOthers() {
        PropertySearchView view = new PropertySearchView();
        view.getAvailableProperties().setAll(firstName);
        addButton(view, 0).fire();
        PropertySearchItemView row = row(view, 0);
        box(row, 0).setValue(firstName);
        box(row, 1).setValue(SearchOperator.EQUALS);
        ((TextField) editor(row).getChildren().getFirst()).setText("Jane");

        addButton(view, 0).fire();

        assertEquals(2, view.getItemsUnmodifiable().size());
        assertEquals("Jane", view.getItemsUnmodifiable().getFirst().getValue());
        assertEquals(row, row(view, 0));
    }
}
