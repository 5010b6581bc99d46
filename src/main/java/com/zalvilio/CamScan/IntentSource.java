package com.zalvilio.CamScan;

/**
 * These values are used to record the source of the intent.
 */
enum IntentSource {
  NATIVE_APP_INTENT,   // The application came from a native app.
  PRODUCT_SEARCH_LINK, // A product search direct link.
  ZXING_LINK,          // A ZXing link.
  /**
   * Used when the intent came from none of the sources above.
   */
  NONE
}
