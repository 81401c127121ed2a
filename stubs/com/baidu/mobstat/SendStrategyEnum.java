/*
 * Stand-in for Baidu Mobile Stat's SendStrategyEnum (not the real analytics service): the send
 * strategy MainActivity.initBaiduTongji picks.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
