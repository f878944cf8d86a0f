// Stand-in for the Baidu map SDK's BitmapDescriptor (a marker or window image); the stand-in map draws nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
