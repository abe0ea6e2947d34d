/*
 * Subclasses FileProvider with no added behaviour, giving the app its own distinct provider class.
 */
package com.brarolia.sbpf.fileprovider;

import androidx.core.content.FileProvider;

public class H5PhotoFileProvider extends FileProvider {
}
