package com.lornelia.cloud.mode;

/**
 * swl 主机 (端口 9092) 的接口; 代码里还没有调用.
 */
public interface SwlApi {
}
