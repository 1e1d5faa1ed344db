/*
 * Stand-in for the Facebook SDK's com.facebook.internal.FacebookDialogBase: a dialog that shows a content.
 */
package com.facebook.internal;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    public abstract void show(CONTENT content);
}
