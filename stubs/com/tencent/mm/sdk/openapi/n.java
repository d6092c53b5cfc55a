// Stand-in for the outside messaging SDK's API factory (shrunk name as the app calls it); not the
// vendor's code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class n {
    private n() {
    }

    public static e a(Context context, String appId) {
        return new e();
    }
}
