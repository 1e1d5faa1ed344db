/*
 * Stand-in for the Facebook SDK's com.facebook.internal.FacebookDialogBase under its obfuscated name
 * com.facebook.internal.i_2: a dialog that shows a content.
 */
package com.facebook.internal;

public abstract class i_2<CONTENT, RESULT> {

    /** show(content) */
    public abstract void a(CONTENT content);
}
