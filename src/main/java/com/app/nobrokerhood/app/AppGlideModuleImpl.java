package com.app.nobrokerhood.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The app's Glide module: Glide's annotation processor generates GlideUtils, GlideRequests and GlideRequest from it. */
@GlideModule(glideName = "GlideUtils")
public final class AppGlideModuleImpl extends AppGlideModule {
}
