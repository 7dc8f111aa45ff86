/*
 * A row of star icons rebuilt whenever the star count or the rating changes. The first "rating"
 * stars get the "active" style class.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

/**
 * A star rating view.
 */
public class StarRatingView extends HBox {

    public StarRatingView() {
        this(5);
    }

    /**
     * The listener is added before setNumberOfStars so the count change rebuilds the row. The
     * explicit call still covers a count equal to the default of 3, where set does not fire
     * because the value is unchanged.
     */
    public StarRatingView(int maxNumberOfStars) {
        getStyleClass().add("star-rating-view");
        InvalidationListener updateListener = (it) -> updateView();
        numberOfStars.addListener(updateListener);
        rating.addListener(updateListener);
        setNumberOfStars(maxNumberOfStars);
        updateView();
    }

    /**
     * All icons are recreated on each change. For example, rating 2 of 5 marks stars 0 and 1
     * active. A rating at or above the count marks all stars active, and zero or a negative rating
     * marks none.
     */
    private void updateView() {
        getChildren().clear();
        for (int i = 0; i < getNumberOfStars(); i++) {
            FontIcon starIcon = new FontIcon(MaterialDesign.MDI_STAR);
            if (i < getRating()) {
                starIcon.getStyleClass().add("active");
            }
            getChildren().add(starIcon);
        }
    }

    private final IntegerProperty numberOfStars = new SimpleIntegerProperty(this, "numberOfStars", 3);

    public int getNumberOfStars() {
        return numberOfStars.get();
    }

    public IntegerProperty numberOfStarsProperty() {
        return numberOfStars;
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars.set(numberOfStars);
    }

    private final IntegerProperty rating = new SimpleIntegerProperty(this, "rating");

    public int getRating() {
        return rating.get();
    }

    public IntegerProperty ratingProperty() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating.set(rating);
    }

}
