/*
 * Builds a factory for each list adapter intent, passing on the application context and that
 * intent.
 */
package com.wellania.tubeapp.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends  RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent i) {

        return new WidgetRemoteViewsFactory(this.getApplicationContext(), i);

    }
}
