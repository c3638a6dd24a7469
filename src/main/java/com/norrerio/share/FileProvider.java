/*
 * Subclasses the AndroidX FileProvider unchanged, giving this package its own provider class name.
 */
package com.norrerio.share;

public class FileProvider extends androidx.core.content.FileProvider {

}
