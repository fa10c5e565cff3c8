/*
 * Maps each payment channel to a fixed integer code and converts codes back into constants, so
 * channels can be stored or sent as plain ints and restored later.
 */
package com.galnotra.sdk.common.constant;

import java.io.Serializable;

public enum PayType implements Serializable {
    TYPE_NONE(-1),
    TYPE_GOOGLE(2),
    TYPE_ALI(3),
    TYPE_WECHAT(4),
    @Deprecated TYPE_UNION(5),
    @Deprecated TYPE_PLAY_PHONE(6),
    TYPE_MY_CARD(7),
    TYPE_VOUCHER(100),
    TYPE_ALI_ACL(101),
    TYPE_VIRTUAL(102),
    TYPE_ALI_SCAN(1001),
    TYPE_WECHAT_SCAN(1002),
    TYPE_ALI_SIGN_CONTRACT(1003),
    TYPE_DOUYIN(100033),
    TYPE_DOUYIN_CLOUD_GAME(600033),
    TYPE_OPPO(100046)
    ;

    private int payType;

    PayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals pt, or null
     * when none does; for example 4 gives TYPE_WECHAT while 1 gives null.
     */
    public static PayType parseValue(int pt) {
        PayType payType = null;
        PayType[] pts = PayType.values();
        if (pts == null) {
            return payType;
        }

        for (PayType pt0 : pts) {
            if (pt0.getPayType() == pt) {
                payType = pt0;
                break;
            }
        }

        return payType;
    }
}
