package com.soldara.views;

/**
 * One corner point (x, y) of the shape a StartStopTransformView draws.
 */
public class TransformTarget {
	public float x,
		y;
	
	final StartStopTransformView view;
	
	public TransformTarget(StartStopTransformView view) {
		this.view = view;
	}
}
