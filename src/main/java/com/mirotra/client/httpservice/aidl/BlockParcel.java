package com.mirotra.client.httpservice.aidl;

/**
 * A block result sent back through IRemoteCallBack: the block's action and its data. It is written
 * as a RemoteRequest (action, then extras), the order BlockParcelCreator reads back.
 */
public class BlockParcel extends RemoteRequest {
    public static final Creator CREATOR = new BlockParcelCreator();

    public BlockParcel(String action) {
        this.action = action;
    }
}
