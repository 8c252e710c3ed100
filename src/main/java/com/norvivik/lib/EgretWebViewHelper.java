package com.norvivik.lib;

/**
 * Web views over the games.
 */
public class EgretWebViewHelper {
}
