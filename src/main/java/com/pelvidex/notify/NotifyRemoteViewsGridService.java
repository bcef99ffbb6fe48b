/*
 * Hands the widget host a NotifyRemoteViewsGridFactory built on the application context; the
 * factory ignores the intent.
 */
package com.pelvidex.notify;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NotifyRemoteViewsGridService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return (new NotifyRemoteViewsGridFactory(getApplicationContext(), intent));
	}
}
