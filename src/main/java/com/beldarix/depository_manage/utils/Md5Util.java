/*
 * Declares an empty class with no fields or methods.
 */
package com.beldarix.depository_manage.utils;

public class Md5Util {
}
