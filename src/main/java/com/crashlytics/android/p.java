/*
 * Checked I/O exception raised when a flat byte array output buffer runs out of space.
 */
package com.crashlytics.android;

import java.io.IOException;

final class p extends IOException {
    
    p() {
        super("CodedOutputStream was writing to a flat byte array and ran out of space.");
    }
   
}
