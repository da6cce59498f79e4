package com.soldara.views;

/**
 * Holds a start and end value for a StartStopTransformView.
 */
public class TransformTarget {
	public float startValue,
		endValue;
	
	final StartStopTransformView view;
	
	public TransformTarget(StartStopTransformView view) {
		this.view = view;
	}
}
