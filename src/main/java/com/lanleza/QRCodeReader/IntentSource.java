package com.lanleza.QRCodeReader;

/**
 * The set of possible sources for a barcode-scanning Intent.
 */
enum IntentSource {
  /**
   * NONE is the only source defined here.
   */
  NONE
}
