// Stand-in for the share SDK, written for this app: the platforms a share can be offered on.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
