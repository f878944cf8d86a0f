package com.welveto.bean;

/**
 * An element of the per-province user count list on the home screen (AreaServlet getListNameCount).
 * The app only counts on the list being there and reads none of its values.
 */
public class AreaBean {

}
