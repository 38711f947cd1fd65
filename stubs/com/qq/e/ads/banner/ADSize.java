// Stand-in for the Tencent ad SDK's banner ADSize.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
