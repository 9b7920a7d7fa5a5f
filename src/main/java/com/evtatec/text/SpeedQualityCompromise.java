package com.evtatec.text;

import com.evtatec.internal.engine.TypeSafeEnum;

/**
 * Trade-off of a recognizer between speed and quality, a value from 0 (fastest) to 255 (best
 * quality). The constants name three points of the scale; {@link #make(short)} gives any other.
 */
public final class SpeedQualityCompromise extends TypeSafeEnum {

    public static final SpeedQualityCompromise FASTEST = new SpeedQualityCompromise(0);

    public static final SpeedQualityCompromise BALANCED = new SpeedQualityCompromise(128);

    public static final SpeedQualityCompromise BEST_QUALITY = new SpeedQualityCompromise(255);

    private SpeedQualityCompromise(int value) {
        super(value);
    }

    /**
     * @return the compromise of the given value: the constant when one has it.
     * @throws IllegalArgumentException if {@code value} is out of the 0...255 range.
     */
    public static SpeedQualityCompromise make(short value) throws IllegalArgumentException {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("invalid compromise: must lie in the 0...255 range");
        }
        TypeSafeEnum[] constants = valueOf(SpeedQualityCompromise.class, value);
        return constants.length > 0 ? (SpeedQualityCompromise) constants[0] : new SpeedQualityCompromise(value);
    }
}
