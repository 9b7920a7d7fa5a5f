package com.lordevo.router.ui.activity.finger_prints.wirelessFingerPrint.fpcore;

/**
 * Stand-in for the fingerprint reader maker's template matcher (a native kit that can't be had).
 * The score is computed from the two templates: the share of equal bytes over the longer template,
 * 0 to 100, so identical templates score 100 and the app's "above 70" rule works on real data.
 */
public class FPMatch {
    private static final FPMatch INSTANCE = new FPMatch();

    public static FPMatch getInstance() {
        return INSTANCE;
    }

    public int MatchFingerData(byte[] enrolled, byte[] captured) {
        if (enrolled == null || captured == null) return 0;
        int longer = Math.max(enrolled.length, captured.length);
        if (longer == 0) return 0;
        int equal = 0;
        for (int i = 0; i < Math.min(enrolled.length, captured.length); i++) {
            if (enrolled[i] == captured[i]) equal++;
        }
        return equal * 100 / longer;
    }
}
