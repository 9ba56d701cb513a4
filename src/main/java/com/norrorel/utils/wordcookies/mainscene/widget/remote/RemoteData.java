/*
 * Holds one slot's type, index, rectangle and scale so it can pass between Android components as a
 * Parcelable. setSlotRect keeps both the given RectF and a copy of its four edges. Only the edges
 * and the scalars are written to the parcel. On the receiving side rect starts out null, and
 * getRect rebuilds it from the edges.
 */
package com.norrorel.utils.wordcookies.mainscene.widget.remote;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 远控数据
 *
 */

public class RemoteData implements Parcelable {
    private int type; // 数据类型

    private int slot; // 槽索引

    // 矩形坐标，序列化后用于重建 rect
    private float left;
    private float top;
    private float right;
    private float bottom;

    private float scale; // 缩放大小
    /**
     * Holds whatever RectF setSlotRect was given, and is null after unparcelling until getRect
     * builds one.
     */
    private RectF rect; // 槽位置大小

    public RemoteData(int type) {
        this.type = type;
        this.rect = new RectF();
        this.scale = 0.0f;
    }

    /**
     * Keeps the caller's RectF itself, so later edits to it show through getRect, while the four
     * edge floats are a snapshot taken now and are what writeToParcel sends.
     */
    public final void setSlotRect(int slot, RectF rect) {
        this.slot = slot;
        this.rect = rect;
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }

    public final int getType() {
        return type;
    }

    public final int getSlot() {
        return slot;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift every
     * later value. rect is left null here on purpose so getRect can rebuild it.
     */
    protected RemoteData(Parcel in) {
        type = in.readInt();
        slot = in.readInt();
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        scale = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(slot);
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
        dest.writeFloat(scale);
    }

    public static final Creator<RemoteData> CREATOR = new Creator<RemoteData>() {
        @Override
        public RemoteData createFromParcel(Parcel in) {
            return new RemoteData(in);
        }

        @Override
        public RemoteData[] newArray(int size) {
            return new RemoteData[size];
        }
    };

    /**
     * Lazy rebuild from the parcelled edges, e.g. 10,20,110,70 gives a 100 by 50 RectF, created
     * once and then reused.
     */
    public final RectF getRect() {
        if (rect == null) {
            rect = new RectF(left, top, right, bottom);
        }
        return rect;
    }

    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }
}
