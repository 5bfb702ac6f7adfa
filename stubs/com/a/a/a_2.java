/*
 * Plain stand-in for unidentified outside code that FragmentCategoryList calls as
 * a_2.a().a(String) and whose results it never uses. Only those two members; see README.
 */
package com.a.a;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    /** Takes the first letter of a category name; the caller uses nothing from it. */
    public void a(String letter) {
    }
}
