// Stand-in for the outside messaging SDK's API object (shrunk name as the app calls it); not the
// vendor's code.
package com.tencent.mm.sdk.openapi;

/** Sharing to that app is not rebuilt. */
public class e {
    e() {
    }

    /** Whether the messaging app is there to share to: never, in this build. */
    public boolean a() {
        return false;
    }
}
