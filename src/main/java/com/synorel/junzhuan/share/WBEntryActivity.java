/*
 * Reuses the share SDK's callback activity as is, adding nothing.
 */
package com.synorel.junzhuan.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBEntryActivity extends WBShareCallBackActivity {
	
}
