// Stand-in for the Android support library's android.support.media.ExifInterface, which Picasso 2.71828's
// FileRequestHandler calls for file:// images; it delegates to androidx.exifinterface. This is a stand-in.
package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the pre-AndroidX support-library class that Picasso 2.71828 calls (the 27.1.0
 * com.android.support artifacts it names are not served, with the served 28.0.0 one a file://
 * image never loaded under Robolectric, and there is no Jetifier in a Maven build).
 */
public class ExifInterface {
  private final androidx.exifinterface.media.ExifInterface delegate;

  public ExifInterface(String filename) throws IOException {
    delegate = new androidx.exifinterface.media.ExifInterface(filename);
  }

  public int getAttributeInt(String tag, int defaultValue) {
    return delegate.getAttributeInt(tag, defaultValue);
  }
}
