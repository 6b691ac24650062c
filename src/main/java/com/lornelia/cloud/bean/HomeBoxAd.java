package com.lornelia.cloud.bean;

/**
 * The home page's box ad, kept in the cache.
 */
public class HomeBoxAd {
}
