// Stand-in for the Baidu map SDK's overlay description (SDK not served by any registry).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Object createOverlay();
}
