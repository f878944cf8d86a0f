package com.brilevan.component.http;

/**
 * Callback of a network call. Only held as a field (ShareCallBack); nothing implements or calls
 * it, so it declares no methods.
 */
public interface INetCallBack {
}
