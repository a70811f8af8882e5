/*
 * Gives each listed social network a distinct int code from 1 to 7, so networks can be passed and
 * compared as plain ints.
 */
package com.torvobex.constants;

public class SocialConstants {
    public static final int TWITTER = 1;
    public static final int LINKEDIN = 2;
    public static final int GOOGLE_PLUS = 3;
    public static final int FACEBOOK = 4;
    public static final int VKONTAKTE = 5;
    public static final int ODNOKLASSNIKI = 6;
    public static final int INSTAGRAM = 7;

}
