package com.dalrator.views.wheel;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers a WheelView registers and tells them of data changes.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/** Tells the registered wheels that the items changed. */
	public void notifyDataChangedEvent() {
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}
}
