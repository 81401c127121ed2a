package cn.soltetro.bean;

/**
 * One station of the station list read by GetRadio.
 */
public class RadioItemBean {
}
