/*
 * Empty FileProvider subclass that inherits all of its file-sharing behaviour unchanged.
 */
package br.org.galnonix.ici.appcuritiba;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
