/*
 * Overrides the media route chooser fragment so its dialog is built with the AppCompat dialog
 * theme, leaving route selection itself to the library.
 */
package com.melnovio.chromecast;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

public class ThemeableMediaRouterChooserDialogFragment extends MediaRouteChooserDialogFragment{
    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteChooserDialog(context, R.style.Theme_AppCompat_Dialog);
    }
}
