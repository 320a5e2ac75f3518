package com.hf.csyxzs.event;

/***
 * App包安装或卸载事件
 *
 */
public class PackageChangeEvent {
}
