package com.cq.event;

/**
 * The app's event bus: every call goes to greenrobot's default bus, so subscribers receive events
 * in their public onEventMainThread(X) methods.
 */
public class EventBus {
	private static final EventBus instance = new EventBus();

	public static EventBus getDefault() {
		return instance;
	}

	public void register(Object subscriber) {
		de.greenrobot.event.EventBus.getDefault().register(subscriber);
	}

	public void unregister(Object subscriber) {
		de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
	}

	public void post(Object event) {
		de.greenrobot.event.EventBus.getDefault().post(event);
	}
}
