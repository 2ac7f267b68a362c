/*
 * Provides an Html.TagHandler whose handleTag ignores every tag it receives, leaving the output
 * untouched.
 */
package com.synorel.junzhuan.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

class MyTagHandler2 implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {

	}
}
