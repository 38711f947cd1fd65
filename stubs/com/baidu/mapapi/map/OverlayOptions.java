// Stand-in for the Baidu map SDK's OverlayOptions: what addOverlays is given.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
