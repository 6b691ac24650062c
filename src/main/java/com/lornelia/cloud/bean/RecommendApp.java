package com.lornelia.cloud.bean;

/**
 * Reply of the recommended apps (about_us.php).
 */
public class RecommendApp {
}
