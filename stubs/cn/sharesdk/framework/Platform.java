// Stand-in for ShareSDK's Platform: the platform a share went to (the stand-in has only one).
package cn.sharesdk.framework;

public class Platform {
}
