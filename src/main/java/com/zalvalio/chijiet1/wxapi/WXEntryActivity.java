/*
 * Declares the wxapi entry activity with no members of its own.
 */
package com.zalvalio.chijiet1.wxapi;

import Fast.Activity.Interface_WXEntryActivity;

public class WXEntryActivity extends Interface_WXEntryActivity{

}
