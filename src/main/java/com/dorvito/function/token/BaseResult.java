package com.dorvito.function.token;

/**
 * Base type of the results handed to APIUtil.CallBack.
 */
public class BaseResult {
}
