/*
 * A standalone JavaFX application that plots one fixed series on a line chart and draws crosshair
 * lines over it that follow the mouse. A pane stacked above the chart holds the two lines and is
 * clipped to the chart's plot background. A mouse event filter stores the latest scene
 * coordinates, and an animation timer moves the lines to them on each frame.
 */
package uk.co.pelmedor.desktop.shell;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

public class LineChartExperiments extends Application {

	/**
	 * Written by the event filter and read by the timer, both on the FX application thread.
	 */
	double mouseX = 0;
	double mouseY = 0;
	
	@Override
    public void start(Stage primaryStage) throws Exception{
		primaryStage.setTitle("LineChart Experiments");
		
		ValueAxis<Number> xAxis = new NumberAxis();
		xAxis.setLabel("No of employees");
		ValueAxis<Number> yAxis = new NumberAxis();
		yAxis.setLabel("Revenue per employee");
		
		LineChart<Number, Number> lineChart = new LineChart<Number, Number>(xAxis, yAxis);
		
		XYChart.Series<Number, Number> dataSeries1 = new XYChart.Series<>();
		dataSeries1.setName("2014");
		dataSeries1.getData().add(new XYChart.Data<Number, Number>(1, 567));
		dataSeries1.getData().add(new XYChart.Data<Number, Number>(5, 612));
		dataSeries1.getData().add(new XYChart.Data<Number, Number>(10, 800));
		dataSeries1.getData().add(new XYChart.Data<Number, Number>(20, 780));
		dataSeries1.getData().add(new XYChart.Data<Number, Number>(40, 810));
		dataSeries1.getData().add(new XYChart.Data<Number, Number>(80, 850));
		
		lineChart.getData().add(dataSeries1);
		
		// create animation and show markers
		
		Line verticleLine = new Line();
		verticleLine.setStrokeWidth(1);
		Line horizontalLine = new Line();
		horizontalLine.setStrokeWidth(1);
		Pane pane = new Pane(verticleLine, horizontalLine);
		Region node = (Region) lineChart.lookup(".chart-plot-background");
		//Constrain the overlay to the line chart region
		Rectangle clip = new Rectangle();
		// The clip copies the plot background's layout position and size through bindings, so it
		// keeps tracking them as the chart lays out.
		clip.layoutXProperty().bind(node.layoutXProperty());
		clip.layoutYProperty().bind(node.layoutYProperty());
		clip.widthProperty().bind(node.widthProperty());
		clip.heightProperty().bind(node.heightProperty());
		pane.setClip(clip);
		
		
		AnimationTimer loop = new AnimationTimer() {
			@Override
			public void handle(long now) {
				// Each line spans the whole pane along one axis: with mouseX at 120, the vertical
				// line runs from (120, 0) to (120, pane height).
				verticleLine.setStartY(0);
				verticleLine.setEndY(pane.getHeight());
				verticleLine.setEndX(mouseX);
				verticleLine.setStartX(mouseX);
				
				horizontalLine.setStartX(0);
				horizontalLine.setEndX(pane.getWidth());
				horizontalLine.setEndY(mouseY);
				horizontalLine.setStartY(mouseY);
				
			}
		};
		
		pane.addEventFilter(MouseEvent.ANY, event -> { 
			mouseX = event.getSceneX();
			mouseY = event.getSceneY();
			// Starting a timer that is already running has no further effect, so the first mouse
			// event starts the frame loop and later events only update the position.
			loop.start();
		});
		
		StackPane stackPane = new StackPane(lineChart, pane);
		
		// The stage size set below overrides this 400 by 200 scene size, so the window opens at
		// 700 by 500.
		Scene scene = new Scene(stackPane, 400,200);
		
		primaryStage.setScene(scene);
		primaryStage.setHeight(500);
		primaryStage.setWidth(700);
		primaryStage.show();
	}
	
	public static void main(String[] args) {
        launch(args);
    }
    
}
