package com.fenretix.spider.constant;

/**
 * Base of {@link Available}. It holds no values of its own.
 */
public class Constants {
}
