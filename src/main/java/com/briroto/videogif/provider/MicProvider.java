/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package com.briroto.videogif.provider;

import android.support.v4.content.FileProvider;

public class MicProvider extends FileProvider {

}
