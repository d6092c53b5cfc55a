// Stand-in for the outside speech SDK's init listener; not the vendor's code.
package com.iflytek.cloud;

public interface InitListener {
    /** 0 when the speech engine is ready, else an error code. */
    void onInit(int code);
}
