package com.lornelia.cloud.bean;

/**
 * One entry of the discover list.
 */
public class Found {
}
