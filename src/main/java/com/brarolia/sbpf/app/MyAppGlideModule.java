/*
 * Empty Glide app module; its annotation makes Glide's annotation processor generate the app's
 * Glide API.
 */
package com.brarolia.sbpf.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
