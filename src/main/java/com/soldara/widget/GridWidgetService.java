/*
 * Creates a new GridWidgetFactory for each adapter intent, passing the application context and the
 * intent that carries the widget id.
 */
package com.soldara.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GridWidgetService extends RemoteViewsService
{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new GridWidgetFactory(this, getApplicationContext(), intent);
    }

}
