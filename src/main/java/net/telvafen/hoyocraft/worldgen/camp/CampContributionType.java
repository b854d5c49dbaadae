package net.telvafen.hoyocraft.worldgen.camp;

public enum CampContributionType {
    HAY_BALE,           // 草捆
    LEASHED_ANIMAL,     // 拴起来的动物
    HILICHURL_CAMPFIRE, // 丘丘人营火
    LOG_PILE,           // 原木堆
    LARGE_CRATE,        // 大板条箱
    HILICHURL_BARREL,   // 丘丘人桶

    FENCE_STRAIGHT,     // 直栅栏
    FENCE_L_SHAPE,      // L栅栏
    FENCE_U_SHAPE,      // U栅栏
    FENCE_ZIG_ZAG     // Z栅栏
}
