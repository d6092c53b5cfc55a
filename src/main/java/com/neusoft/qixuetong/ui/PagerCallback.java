/*
 * An empty interface with no methods, so implementing it requires no behaviour.
 */
package com.neusoft.qixuetong.ui;

interface PagerCallback {
}
