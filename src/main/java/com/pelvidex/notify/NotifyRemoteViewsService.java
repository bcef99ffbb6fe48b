/*
 * Hands the widget host a NotifyRemoteViewsFactory built on the application context; the factory
 * ignores the intent.
 */
package com.pelvidex.notify;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NotifyRemoteViewsService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new NotifyRemoteViewsFactory(getApplicationContext(), intent));
	}
}
