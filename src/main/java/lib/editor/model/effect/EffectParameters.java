/*
 * Mutable pair of effect indexes that can be copied, compared and passed through a Parcel. reset
 * returns both to 0, set copies another instance's values, and differsFrom is true when either
 * index differs.
 */
package lib.editor.model.effect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The effect panel's choices: the light overlay and the texture, each an index where 0 is none.
 */
public class EffectParameters implements Parcelable {
    public int overlay;
    public int texture;

    public EffectParameters() {
    }

    /**
     * Reads in the same order writeToParcel writes, overlay then texture; changing one order
     * without the other swaps the two values.
     */
    EffectParameters(Parcel in) {
        overlay = in.readInt();
        texture = in.readInt();
    }

    public void reset() {
        overlay = 0;
        texture = 0;
    }

    public void set(EffectParameters parameters) {
        overlay = parameters.overlay;
        texture = parameters.texture;
    }

    public boolean differsFrom(EffectParameters parameters) {
        // E.g. overlay 2, texture 0 against overlay 2, texture 1 gives true.
        return overlay != parameters.overlay || texture != parameters.texture;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(overlay);
        dest.writeInt(texture);
    }

    public static final Creator<EffectParameters> CREATOR = new Creator<EffectParameters>() {
        @Override public EffectParameters createFromParcel(Parcel in) {
            return new EffectParameters(in);
        }

        @Override public EffectParameters[] newArray(int size) {
            return new EffectParameters[size];
        }
    };
}
