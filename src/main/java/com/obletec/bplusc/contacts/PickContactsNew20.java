package com.obletec.bplusc.contacts;

/**
 * 描述：新版系统上的联系人选择，与PickContactsNew相同
 */
public class PickContactsNew20 extends PickContactsNew {
}
